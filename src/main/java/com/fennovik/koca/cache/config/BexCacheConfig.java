/*
 * Describes one bex cache: its name, the bex that loads it, the row field used as the entry key,
 * and the bex ids whose successful calls trigger a reload.
 */
package com.fennovik.koca.cache.config;

import java.util.List;

/**
 * 一个 bex 缓存：缓存名，加载它的接口，作为键的字段，以及调用后会改变它的接口
 */
public class BexCacheConfig {
    private String cacheName;
    private String bexId;
    /**
     * Each row's value in this field is turned into text by String.valueOf and becomes the entry
     * key.
     */
    private String keyField;
    /**
     * A null list means the cache is never reloaded after startup.
     */
    private List<String> refreshBexIds;

    public String getCacheName() {
        return cacheName;
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    public String getBexId() {
        return bexId;
    }

    public void setBexId(String bexId) {
        this.bexId = bexId;
    }

    public String getKeyField() {
        return keyField;
    }

    public void setKeyField(String keyField) {
        this.keyField = keyField;
    }

    public List<String> getRefreshBexIds() {
        return refreshBexIds;
    }

    public void setRefreshBexIds(List<String> refreshBexIds) {
        this.refreshBexIds = refreshBexIds;
    }
}
