/*
 * Treats a dictionary as the cache of the same name, keyed by the code's string form. A Map entry
 * supplies its "text" value, a non-Map entry is itself the text, and a missing entry gives null.
 */
package com.fennovik.koca.bex.support.impl;

import com.fennovik.koca.bex.support.DictTranslateProvider;
import com.fennovik.koca.cache.core.CacheManager;

import java.util.Map;

/**
 * 字典即同名的缓存，以编码为键；文本为该项的 text 字段
 */
public class DefaultDictTranslateProvider implements DictTranslateProvider {
    public static final String TEXT_FIELD = "text";

    @Override
    public String translate(String dict, Object code) {
        Object entry = CacheManager.get(dict, String.valueOf(code));
        Object text = entry instanceof Map ? ((Map<?, ?>) entry).get(TEXT_FIELD) : entry;
        return text == null ? null : String.valueOf(text);
    }
}
