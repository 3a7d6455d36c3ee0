/*
 * Holds the cache store name, memory by default, and the configured bex caches. The store name
 * must be one of the CacheManager store constants, or CacheManager.init rejects it.
 */
package com.fennovik.koca.cache.config;

import com.fennovik.koca.cache.core.CacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * koca.cache：缓存的存储（memory、hazelcast 或 redis）与 bex 缓存
 */
public class CacheProperties {
    private String store = CacheManager.STORE_MEMORY;
    /**
     * Starts as an empty list, so having no configuration means no configured caches rather than
     * null.
     */
    private List<BexCacheConfig> bexCaches = new ArrayList<>();

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public List<BexCacheConfig> getBexCaches() {
        return bexCaches;
    }

    public void setBexCaches(List<BexCacheConfig> bexCaches) {
        this.bexCaches = bexCaches;
    }
}
