/*
 * A case-insensitive map whose put and putIfAbsent lowercase each non-null key with the map's
 * locale before storing it. The keys it keeps and iterates are therefore lowercase, while lookups
 * stay case-insensitive through the parent class.
 */
package com.fennovik.koca.core.util;

import org.springframework.util.LinkedCaseInsensitiveMap;

/**
 * <p>字符大小写忽略java.util.Map. <code>源码: {@link LinkedCaseInsensitiveMap}</code></p>
 */
public class CaseInsensitiveMap<V> extends LinkedCaseInsensitiveMap<V> {

    @Override
    public V put(String key, V value) {
        key = (key == null ? null : key.toLowerCase(getLocale()));
        return super.put(key, value);
    }

    @Override
    public V putIfAbsent(String key, V value) {
        key = (key == null ? null : key.toLowerCase(getLocale()));
        return super.putIfAbsent(key, value);
    }

    @Override
    public V get(Object key) {
        V v = super.get(key);
        if (v == null && v instanceof String) {
            return (V) "";
        } else {
            return v;
        }
    }
}
