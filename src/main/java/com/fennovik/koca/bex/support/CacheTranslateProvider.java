package com.fennovik.koca.bex.support;

/**
 * 缓存翻译：取缓存中该键一项的某字段作为文本
 */
public interface CacheTranslateProvider {

    /**
     * @return 文本，无对应时为 null
     */
    String translate(String cacheName, Object key, String field);
}
