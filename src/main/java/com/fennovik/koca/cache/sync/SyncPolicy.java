package com.fennovik.koca.cache.sync;

/**
 * 缓存变更的同步方式
 */
public interface SyncPolicy {

    /**
     * @param cacheName 变更了的缓存
     */
    void sync(String cacheName);
}
