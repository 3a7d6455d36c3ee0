/*
 * Collects every ServiceExecutor bean from the Spring context at startup and indexes it by the
 * type string it reports, so a caller can find the executor for an API type. setApplicationContext
 * must run before load, and getExecutor returns null until load has run or when no executor
 * reports the requested type.
 */
package com.fennovik.koca.bex.init;

import com.fennovik.koca.bex.config.BexApi;
import com.fennovik.koca.bex.executor.ServiceExecutor;
import com.fennovik.koca.core.context.AppLoader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 启动时按类型收集执行器 bean
 */
public class BexExecutorLoader implements AppLoader, ApplicationContextAware {
    public static final int ORDER = 100;

    private final Map<String, ServiceExecutor<?>> executors = new ConcurrentHashMap<>();

    private ApplicationContext applicationContext;

    @Override
    public int getOrder() {
        return ORDER;
    }

    @Override
    public void load() {
        // When two executors report the same type, the one iterated later replaces the earlier one
        // in the map.
        for (ServiceExecutor<?> executor : applicationContext.getBeansOfType(ServiceExecutor.class).values()) {
            executors.put(executor.getType(), executor);
        }
    }

    /**
     * @return 该类型接口的执行器，不存在时为 null
     */
    @SuppressWarnings("unchecked")
    public ServiceExecutor<BexApi> getExecutor(String type) {
        return (ServiceExecutor<BexApi>) executors.get(type);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }
}
