/*
 * Static access point over one selected cache store: a local map, Hazelcast maps, or Redis hashes,
 * with each cache named by its cache name. init sets the store and its client. put replaces a
 * whole cache and get reads one entry, and both branch on the current store. Until init runs, the
 * memory store is used.
 */
package com.fennovik.koca.cache.core;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.map.IMap;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.data.redis.core.RedisTemplate;

/**
 * 在选定的存储中读写缓存：本机内存，Hazelcast 的分布式 Map，或 Redis 的 hash（键为缓存名）。
 * 存储由 CacheLoader 在启动时按 koca.cache.store 选定
 */
public final class CacheManager {
    public static final String STORE_MEMORY = "memory";
    public static final String STORE_HAZELCAST = "hazelcast";
    public static final String STORE_REDIS = "redis";

    /**
     * In the memory store each cache is an unmodifiable copy, so a put swaps the whole map in one
     * step and readers see either the old content or the new.
     */
    private static final Map<String, Map<String, Object>> MEMORY = new ConcurrentHashMap<>();

    /**
     * These fields are volatile, so a store chosen by init on one thread is seen by readers on
     * other threads.
     */
    private static volatile String store = STORE_MEMORY;

    private static volatile HazelcastInstance hazelcastInstance;

    private static volatile RedisTemplate<String, Object> redisTemplate;

    private CacheManager() {
    }

    /**
     * 选定存储；hazelcast 存储须给出 hazelcastInstance，redis 存储须给出 redisTemplate
     */
    public static void init(String store, HazelcastInstance hazelcastInstance, RedisTemplate<String, Object> redisTemplate) {
        // A null or unknown name is rejected before any field changes, so a failed init leaves the
        // previous store in place.
        if (!STORE_MEMORY.equals(store) && !STORE_HAZELCAST.equals(store) && !STORE_REDIS.equals(store)) {
            throw new IllegalArgumentException("不支持的缓存存储:" + store);
        }
        // The clients are written before store, so a thread that reads the new store value also
        // sees its client.
        CacheManager.hazelcastInstance = hazelcastInstance;
        CacheManager.redisTemplate = redisTemplate;
        CacheManager.store = store;
    }

    /**
     * 以 values 替换整个缓存
     */
    public static void put(String cacheName, Map<String, Object> values) {
        switch (store) {
            case STORE_HAZELCAST:
                IMap<String, Object> map = hazelcastInstance.getMap(cacheName);
                // Clearing first removes keys that are absent from values. Between clear and
                // putAll, readers can see an empty or partly filled map.
                map.clear();
                map.putAll(values);
                break;
            case STORE_REDIS:
                // Deleting the hash drops entries that are missing from values. For empty input
                // putAll is skipped, so the cache key is simply absent.
                redisTemplate.delete(cacheName);
                if (!values.isEmpty()) {
                    redisTemplate.opsForHash().putAll(cacheName, values);
                }
                break;
            default:
                MEMORY.put(cacheName, Collections.unmodifiableMap(new LinkedHashMap<>(values)));
        }
    }

    /**
     * @return 缓存中该键的一项，没有时为 null
     */
    public static Object get(String cacheName, String key) {
        switch (store) {
            case STORE_HAZELCAST:
                return hazelcastInstance.getMap(cacheName).get(key);
            case STORE_REDIS:
                return redisTemplate.opsForHash().get(cacheName, key);
            default:
                // A cache that has never been loaded returns null, the same as a missing key.
                Map<String, Object> values = MEMORY.get(cacheName);
                return values == null ? null : values.get(key);
        }
    }
}
