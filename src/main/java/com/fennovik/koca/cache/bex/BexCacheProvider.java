/*
 * Lets an application add bex caches, which CacheLoader.getBexCaches appends after the configured
 * ones.
 */
package com.fennovik.koca.cache.bex;

import com.fennovik.koca.cache.config.BexCacheConfig;

import java.util.List;

/**
 * 由应用提供的 bex 缓存，与配置中的一同加载
 */
public interface BexCacheProvider {

    List<BexCacheConfig> getBexCaches();
}
