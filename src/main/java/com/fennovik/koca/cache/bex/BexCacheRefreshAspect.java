/*
 * Reloads bex caches after a successful ApiServiceFacade.execute call and then announces each
 * change. Each cache whose refreshBexIds list holds the executed bex id is reloaded through
 * CacheLoader, so it uses the same merged cache list and the same store as startup loading. After
 * a reload succeeds, the CacheUpdateNotifier, if one is registered, is told the cache name.
 */
package com.fennovik.koca.cache.bex;

import com.fennovik.koca.bex.BexMessage;
import com.fennovik.koca.cache.config.BexCacheConfig;
import com.fennovik.koca.cache.core.CacheLoader;
import com.fennovik.koca.cache.notify.CacheUpdateNotifier;
import com.fennovik.koca.core.protocol.Result;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 接口执行成功后，重新加载以其为 refreshBexIds 之一的 bex 缓存，并告知缓存变更
 */
@Aspect
public class BexCacheRefreshAspect {

    private static final Logger log = LoggerFactory.getLogger(BexCacheRefreshAspect.class);

    @Autowired
    private CacheLoader cacheLoader;

    @Autowired
    private ObjectProvider<CacheUpdateNotifier> cacheUpdateNotifiers;

    @AfterReturning(pointcut = "execution(* com.fennovik.koca.bex.facade.ApiServiceFacade.execute(..))", returning = "result")
    public void refresh(JoinPoint joinPoint, Result<?> result) {
        // A failed call changes no data, so no cache is reloaded.
        if (!BexMessage.SUCCESS.getCode().equals(result.getCode())) {
            return;
        }
        // The first argument of execute is the bex id, the same position in which
        // CacheLoader.loadCache passes it.
        Object bexId = joinPoint.getArgs()[0];
        for (BexCacheConfig bexCache : cacheLoader.getBexCaches()) {
            // A cache without refreshBexIds is never reloaded here. contains compares with equals,
            // so the argument must equal one of the listed strings.
            if (bexCache.getRefreshBexIds() == null || !bexCache.getRefreshBexIds().contains(bexId)) {
                continue;
            }
            // A failing reload is logged and skipped, so the remaining matching caches still
            // reload and no change is announced for this one.
            try {
                cacheLoader.loadCache(bexCache);
            } catch (RuntimeException e) {
                log.error("接口[{}]执行后缓存[{}]重新加载失败", bexId, bexCache.getCacheName(), e);
                continue;
            }
            // The notifier is looked up for each cache, so the aspect still works when no notifier
            // bean exists.
            CacheUpdateNotifier cacheUpdateNotifier = cacheUpdateNotifiers.getIfAvailable();
            if (cacheUpdateNotifier != null) {
                cacheUpdateNotifier.notifyUpdate(bexCache.getCacheName());
            }
        }
    }
}
