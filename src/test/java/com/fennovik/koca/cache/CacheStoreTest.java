/*
 * Starts small Spring contexts without a web server, each with a bex cache whose id is
 * koca.dict.java, backed here by DictService and keyed by the code field, then reads the row for
 * code 2 from the chosen store. One test sets the cache through koca.cache.bexCaches properties
 * and reads a Hazelcast map. The other supplies a BexCacheProvider bean and reads a Redis hash, so
 * it needs Redis on the local host.
 */
package com.fennovik.koca.cache;

import static org.assertj.core.api.Assertions.assertThat;

import com.fennovik.koca.cache.bex.BexCacheProvider;
import com.fennovik.koca.cache.config.BexCacheConfig;
import com.hazelcast.core.HazelcastInstance;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * A bex cache (the koca.dict.java API) loads at start into Hazelcast and into Redis; the memory store is in BexApiTest.
 */
class CacheStoreTest {

    /**
     * Expected row for code 2, also returned by DictService, so the stored value is compared with
     * the very map the source gave.
     */
    private static final Map<String, String> FROZEN = Map.of("code", "2", "text", "冻结");

    @Test
    void bexCacheOfTheSettingsLoadsIntoHazelcast() {
        try (ConfigurableApplicationContext context = start(App.class, "koca.cache.store=hazelcast",
                "koca.cache.bexCaches[0].cacheName=koca_bex_hz", "koca.cache.bexCaches[0].bexId=koca.dict.java",
                "koca.cache.bexCaches[0].keyField=code")) {
            // The map is keyed by the keyField value, so key 2 holds the whole second row.
            assertThat(context.getBean(HazelcastInstance.class).getMap("koca_bex_hz").get("2")).isEqualTo(FROZEN);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void bexCacheOfAProviderLoadsIntoRedis() {
        try (ConfigurableApplicationContext context = start(Provider.class, "koca.cache.store=redis", "spring.redis.host=127.0.0.1")) {
            // The template is looked up by bean name as cacheRedisTemplate and cast to the String
            // and Object types used here.
            RedisTemplate<String, Object> template = context.getBean("cacheRedisTemplate", RedisTemplate.class);
            try {
                assertThat(template.opsForHash().get("koca_bex_redis", "2")).isEqualTo(FROZEN);
            } finally {
                // The hash is deleted even when the assertion fails, so later runs on the same
                // Redis server start without this entry.
                template.delete("koca_bex_redis");
            }
        }
    }

    /**
     * Callers close the returned context with try-with-resources, which shuts down the Hazelcast
     * instance or Redis connections after each test.
     */
    private static ConfigurableApplicationContext start(Class<?> source, String... properties) {
        return new SpringApplicationBuilder(source).web(WebApplicationType.NONE).properties(properties).run();
    }

    @Configuration
    @EnableAutoConfiguration
    static class App {
        /**
         * The bean name kocaBexDictService is kept as written because the bex cache needs this
         * service to load its rows.
         */
        @Bean
        DictService kocaBexDictService() {
            return new DictService();
        }
    }

    @Configuration
    static class Provider extends App {
        @Bean
        BexCacheProvider bexCacheProvider() {
            BexCacheConfig config = new BexCacheConfig();
            config.setCacheName("koca_bex_redis");
            config.setBexId("koca.dict.java");
            config.setKeyField("code");
            // BexCacheProvider is written as a lambda, so it has a single abstract method
            // returning the list of configs.
            return () -> List.of(config);
        }
    }

    public static class DictService {
        public List<Map<String, String>> dict() {
            // Two rows with different codes; only the second is read back.
            return List.of(Map.of("code", "1", "text", "正常"), FROZEN);
        }
    }
}
