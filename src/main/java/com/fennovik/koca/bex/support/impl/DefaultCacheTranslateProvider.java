/*
 * Looks up the entry stored under the key's string form in the named cache. A Map entry yields the
 * value of the given field, any other entry is used itself, and both are converted with
 * String.valueOf, giving null when absent.
 */
package com.fennovik.koca.bex.support.impl;

import com.fennovik.koca.bex.support.CacheTranslateProvider;
import com.fennovik.koca.cache.core.CacheManager;

import java.util.Map;

/**
 * 取缓存 cacheName 中该键一项的 field 字段
 */
public class DefaultCacheTranslateProvider implements CacheTranslateProvider {

    @Override
    public String translate(String cacheName, Object key, String field) {
        Object entry = CacheManager.get(cacheName, String.valueOf(key));
        Object text = entry instanceof Map ? ((Map<?, ?>) entry).get(field) : entry;
        return text == null ? null : String.valueOf(text);
    }
}
