/*
 * Sets up the cache layer when CacheManager is on the classpath. It binds the koca.cache
 * properties into a CacheProperties bean and builds a CacheLoader from those properties plus any
 * BexCacheProvider beans. It also imports the bex-refresh, sync and update-notify configurations,
 * whose own conditions decide whether they apply. Nested configurations add a Hazelcast instance
 * and a Redis template when those libraries are present.
 */
package com.fennovik.koca.boot.autoconfigure.cache;

import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.fennovik.koca.cache.bex.BexCacheProvider;
import com.fennovik.koca.cache.config.CacheProperties;
import com.fennovik.koca.cache.core.CacheLoader;
import com.fennovik.koca.cache.core.CacheManager;

import java.util.List;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnSingleCandidate;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;

/**
 * 加载缓存配置
 * 加载多种缓存方案自动配置类
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnClass({CacheManager.class})
@EnableConfigurationProperties
@Import({BexCacheAutoConfiguration.class, CacheSyncAutoConfiguration.class, CacheUpdateNotifyAutoConfiguration.class})
@AutoConfigureOrder(1)
public class CacheAutoConfiguration {


    // The @ConfigurationProperties on the bean method makes Spring bind koca.cache.* onto the
    // returned object after it is created, and cacheLoader below receives that bound instance.
    @Bean
    @ConfigurationProperties("koca.cache")
    public CacheProperties cacheProperties() {
        return new CacheProperties();
    }

    @Bean("koca-server-cache-loader")
    @ConditionalOnMissingBean
    public CacheLoader cacheLoader(CacheProperties cacheProperties, ObjectProvider<List<BexCacheProvider>> bexCacheProviders) {
        CacheLoader cacheLoader = new CacheLoader();
        cacheLoader.setCacheProperties(cacheProperties);
        cacheLoader.setBexCacheProviders(bexCacheProviders.getIfAvailable());
        return cacheLoader;
    }

    @Configuration(proxyBeanMethods = false)
    @ConditionalOnClass(Hazelcast.class)
    public class HazelcastAutoConfigure {
        @Bean("hazelcast-instance")
        @ConditionalOnMissingBean
        public HazelcastInstance hzInstance() {
            // newHazelcastInstance with no argument starts a new member using Hazelcast's default
            // configuration lookup; the missing-bean guard lets an application supply its own
            // HazelcastInstance instead.
            return Hazelcast.newHazelcastInstance();
        }
    }

    @Configuration(proxyBeanMethods = false)
    @ConditionalOnClass(RedisOperations.class)
    protected static class RedisCacheAutoConfigure {
        @Bean("cacheRedisTemplate")
        @ConditionalOnSingleCandidate(RedisConnectionFactory.class)
        public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory redisConnectionFactory) {
            RedisTemplate<String, Object> template = new RedisTemplate<>();
            template.setConnectionFactory(redisConnectionFactory);
            //set key serializer
            template.setKeySerializer(RedisSerializer.string());
            template.setHashKeySerializer(RedisSerializer.string());
            //set value serializer
            template.setValueSerializer(RedisSerializer.json());
            template.setHashValueSerializer(RedisSerializer.json());
            return template;
        }
    }

}
