/*
 * At startup, selects the cache store and fills every bex cache. Each cache's bex is run through
 * ApiServiceFacade, and each returned row is keyed by its keyField value. The cache list merges
 * configured entries with those from BexCacheProvider beans. BexCacheRefreshAspect reuses the same
 * loadCache for reloads. CacheManager.init must run before any loadCache, because put writes to
 * whatever store init selected.
 */
package com.fennovik.koca.cache.core;

import com.fennovik.koca.bex.BexMessage;
import com.fennovik.koca.bex.facade.ApiServiceFacade;
import com.fennovik.koca.cache.bex.BexCacheProvider;
import com.fennovik.koca.cache.config.BexCacheConfig;
import com.fennovik.koca.cache.config.CacheProperties;
import com.fennovik.koca.core.context.AppLoader;
import com.fennovik.koca.core.protocol.Result;
import com.hazelcast.core.HazelcastInstance;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * 启动时选定缓存存储，并加载配置中及 BexCacheProvider 给出的每个 bex 缓存：执行其接口，各行（复制为 LinkedHashMap，
 * 以便各存储序列化）以键字段的值为键存入缓存
 */
public class CacheLoader implements AppLoader, ApplicationContextAware {
    /** 在 BEX 的加载之后 */
    public static final int ORDER = 200;

    /**
     * Bean name of the RedisTemplate that is fetched only when the store is redis.
     */
    public static final String REDIS_TEMPLATE = "cacheRedisTemplate";

    private static final Logger log = LoggerFactory.getLogger(CacheLoader.class);

    private ApplicationContext applicationContext;

    private CacheProperties cacheProperties;

    private List<BexCacheProvider> bexCacheProviders;

    @Override
    public int getOrder() {
        return ORDER;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void load() {
        String store = cacheProperties.getStore();
        // Only the client for the chosen store is looked up, so a memory store needs neither a
        // Hazelcast nor a Redis bean. An unknown store name makes init throw before any cache
        // loads.
        CacheManager.init(store,
                CacheManager.STORE_HAZELCAST.equals(store) ? applicationContext.getBean(HazelcastInstance.class) : null,
                CacheManager.STORE_REDIS.equals(store) ? applicationContext.getBean(REDIS_TEMPLATE, RedisTemplate.class) : null);
        List<BexCacheConfig> bexCaches = getBexCaches();
        // When there are caches to load but no ApiServiceFacade bean, loading stops with a warning
        // instead of failing startup. The store is already initialized at this point.
        if (!bexCaches.isEmpty() && applicationContext.getBeanProvider(ApiServiceFacade.class).getIfAvailable() == null) {
            log.warn("BEX未启用，bex缓存不加载");
            return;
        }
        for (BexCacheConfig bexCache : bexCaches) {
            // A cache that fails to load throws out of load, and later caches in the list are not
            // loaded.
            loadCache(bexCache);
        }
    }

    /**
     * @return 配置中及 BexCacheProvider 给出的 bex 缓存
     */
    public List<BexCacheConfig> getBexCaches() {
        // A new list is built on each call, so provider caches never alter the configured list.
        // Providers are asked again on every call, including each refresh check.
        List<BexCacheConfig> bexCaches = new ArrayList<>(cacheProperties.getBexCaches());
        if (bexCacheProviders != null) {
            for (BexCacheProvider bexCacheProvider : bexCacheProviders) {
                bexCaches.addAll(bexCacheProvider.getBexCaches());
            }
        }
        return bexCaches;
    }

    /**
     * 执行缓存的接口，以其结果替换缓存
     */
    public void loadCache(BexCacheConfig bexCache) {
        // The bex runs with null as its second argument.
        Result<Object> result = applicationContext.getBean(ApiServiceFacade.class).execute(bexCache.getBexId(), null);
        if (!BexMessage.SUCCESS.getCode().equals(result.getCode())) {
            throw new IllegalStateException(MessageFormat.format("缓存[{0}]加载失败:{1}", bexCache.getCacheName(), result.getMsg()));
        }
        Map<String, Object> values = new LinkedHashMap<>();
        // Data that is not a Collection, including null, gives an empty map that still replaces
        // the cache, leaving it empty in every store.
        if (result.getData() instanceof Collection) {
            for (Object row : (Collection<?>) result.getData()) {
                // Each row must be a Map, or a ClassCastException is thrown. A row without the key
                // field gets the key "null". Rows sharing a key overwrite each other: rows {id:1}
                // and {id:1} leave one entry under "1".
                values.put(String.valueOf(((Map<?, ?>) row).get(bexCache.getKeyField())), new LinkedHashMap<>((Map<?, ?>) row));
            }
        }
        CacheManager.put(bexCache.getCacheName(), values);
        log.info("缓存[{}]加载完成，共{}项", bexCache.getCacheName(), values.size());
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public void setCacheProperties(CacheProperties cacheProperties) {
        this.cacheProperties = cacheProperties;
    }

    public void setBexCacheProviders(List<BexCacheProvider> bexCacheProviders) {
        this.bexCacheProviders = bexCacheProviders;
    }
}
