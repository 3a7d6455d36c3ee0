/*
 * Runs each AppLoader bean in the Spring context during lifecycle startup, in ascending getOrder
 * order. start calls contextLoaded unless lazy is set, and contextLoaded looks up the AppLoader
 * bean names, fetches every bean, sorts them and calls load on each in turn. A lookup or load
 * failure is logged with its code and rethrown, so the remaining loaders do not run. The running
 * flag only records start and stop; stop undoes nothing.
 */
package com.fennovik.koca.core.context;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.SmartLifecycle;

/**
 * 在Spring容器生命周期启动时，获取Spring注入容器的所有类型为{@link AppLoader}的bean/对象(应当是某个初始化任务执行类)，
 * 按顺序执行对象的load接口。
 */
public class AppLoadListener implements SmartLifecycle {

    public static final String CONTEXT_APP_START_BEAN_CODE = "-1003001";
    public static final String CONTEXT_APP_START_BEAN_MSG  = "Spring容器中查找{0}错误：{1}";
	public static final String CONTEXT_APP_START_INIT_CODE = "-1003002";
    public static final String CONTEXT_APP_START_INIT_MSG = "初始化错误:{0}";

    private static final Logger log = LoggerFactory.getLogger(AppLoadListener.class);

    private AtomicBoolean running = new AtomicBoolean(false);

    private ApplicationContext context;

    /**
     * When true, start skips the loaders, and they run only if contextLoaded is called directly.
     */
    private boolean lazy = false;

    /** 生命周期阶段号，越小启动越早 */
    private int phase = -1;

    public AppLoadListener(ApplicationContext context) {
        this.context = context;
    }

    /**
     * 执行预加载初始化工作，{@link AppLoader#load()}接口实现类在响应预加载事件时被调用。
     * @param context 应用上下文
     */
    public void contextLoaded(ApplicationContext context) {
        String[] initNames = context.getBeanNamesForType(AppLoader.class);

        log.info("系统预计共初始化：" + initNames.length + "条");

        if (initNames.length > 0) {
            List<AppLoader> initList = new ArrayList<>();
            for (String initName : initNames) {
                if (log.isDebugEnabled()) {
                    log.debug("初始化beanName:" + initName);
                }
                try {
                    // All beans are fetched before any load runs, so a bean that cannot be created
                    // aborts startup before any loader has run.
                    AppLoader appInit = context.getBean(initName, AppLoader.class);
                    initList.add(appInit);
                } catch (BeansException e) {
                    // Logs the exception's cause rather than the exception itself, then rethrows
                    // the original.
                    log.error(CONTEXT_APP_START_BEAN_CODE + ":" + MessageFormat.format(CONTEXT_APP_START_BEAN_MSG, initName, e.getMessage()), e.getCause());
                    throw e;
                }
            }

            this.sortInit(initList);
            log.info("系统初始化开始...");

            for (AppLoader appInit : initList) {
                try {
                    // load declares no checked exceptions, so only unchecked ones reach this catch
                    // and rethrowing e needs no wrapping.
                    appInit.load();
                } catch (Exception e) {
                    log.error("应用初始化异常", e);
                    log.error(CONTEXT_APP_START_INIT_CODE + ":" + MessageFormat.format(CONTEXT_APP_START_INIT_MSG, e.getMessage()), e.getCause());
                    throw e;
                }
            }
            log.info("系统初始化结束...");
        }
    }

    /***
     * 对具体的需要启动加载任务的{@link AppLoader} 接口实现，根据{@link AppLoader#getOrder()}
     * 所声明的值依次执行，值越小的将先执行。
     * @param initList 待排序的加载任务
     */
    protected void sortInit(List<AppLoader> initList) {
        // List.sort is stable, so loaders with equal order keep the order in which the context
        // returned their names.
        initList.sort(Comparator.comparingInt(AppLoader::getOrder));
    }

    @Override
    public int getPhase() {
        return phase;
    }

    @Override
    public void start() {
        // 非lazy模式下在启动时执行初始化
        if (!lazy) {
            contextLoaded(context);
        }
        // Set only after loading succeeds, so an exception thrown by a loader leaves isRunning
        // false.
        running.set(true);
    }

    @Override
    public void stop() {
        running.set(false);
    }

    @Override
    public boolean isRunning() {
        return running.get();
    }

    public void setLazy(boolean lazy) {
        this.lazy = lazy;
    }

}
