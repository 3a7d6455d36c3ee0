/*
 * Gathers parameter handlers, result handlers and mask handlers from the Spring context at
 * startup. load builds all three collections in locals, sorts the two handler lists, and only then
 * publishes them to volatile fields, so a reader sees either the empty defaults or a fully built
 * set. Mask handlers are keyed by their getType value. BexResultEnhanceServiceImpl reads the
 * result handlers from here, and ResultMaskHandler looks up mask handlers here.
 */
package com.fennovik.koca.bex.init;

import com.fennovik.koca.bex.support.MaskHandler;
import com.fennovik.koca.bex.support.ParamHandler;
import com.fennovik.koca.bex.support.ResultHandler;
import com.fennovik.koca.core.context.AppLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.annotation.AnnotationAwareOrderComparator;

/**
 * 启动时收集参数处理器、结果处理器（按顺序）与按类型的脱敏处理器
 */
public class BexHandlerLoader implements AppLoader, ApplicationContextAware {
    public static final int ORDER = 101;

    private ApplicationContext applicationContext;

    private volatile List<ParamHandler> paramHandlers = Collections.emptyList();

    private volatile List<ResultHandler> resultHandlers = Collections.emptyList();

    private volatile Map<String, MaskHandler> maskHandlers = Collections.emptyMap();

    @Override
    public int getOrder() {
        return ORDER;
    }

    @Override
    public void load() {
        List<ParamHandler> params = new ArrayList<>(applicationContext.getBeansOfType(ParamHandler.class).values());
        // The comparator honours Ordered#getOrder, so result handlers run low to high: request
        // param 100, default 200, translate 300, format 400, scale 500, mask 600, alias 1000.
        AnnotationAwareOrderComparator.sort(params);
        List<ResultHandler> results = new ArrayList<>(applicationContext.getBeansOfType(ResultHandler.class).values());
        AnnotationAwareOrderComparator.sort(results);
        Map<String, MaskHandler> masks = new HashMap<>();
        for (MaskHandler maskHandler : applicationContext.getBeansOfType(MaskHandler.class).values()) {
            // A later mask handler reporting the same type replaces the earlier one.
            masks.put(maskHandler.getType(), maskHandler);
        }
        // The getters hand out these same list instances, so any change a caller makes is seen by
        // every later reader.
        paramHandlers = params;
        resultHandlers = results;
        maskHandlers = masks;
    }

    public List<ParamHandler> getParamHandlers() {
        return paramHandlers;
    }

    public List<ResultHandler> getResultHandlers() {
        return resultHandlers;
    }

    /**
     * @return 该类型的脱敏处理器，不存在时为 null
     */
    public MaskHandler getMaskHandler(String type) {
        return maskHandlers.get(type);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }
}
