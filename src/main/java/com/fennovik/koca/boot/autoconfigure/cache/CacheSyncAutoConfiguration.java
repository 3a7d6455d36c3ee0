/*
 * Enables cache synchronisation only when koca.cache.sync.enabled is true. It binds the
 * koca.cache.sync.* properties and, if a MessageSender bean exists, registers a KocaMqSyncPolicy
 * that sends through that sender using those properties. It is ordered after Spring's Redis
 * auto-configuration.
 */
package com.fennovik.koca.boot.autoconfigure.cache;

import com.fennovik.koca.cache.config.CacheSyncProperties;
import com.fennovik.koca.cache.sync.KocaMqSyncPolicy;
import com.fennovik.koca.cache.sync.SyncPolicy;
import com.fennovik.koca.mq.MessageSender;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnCacheSyncEnabled
@AutoConfigureAfter(RedisAutoConfiguration.class)
public class CacheSyncAutoConfiguration {

    @Bean
    @ConfigurationProperties(prefix = "koca.cache.sync")
    public CacheSyncProperties cacheSyncProperties() {
        return new CacheSyncProperties();
    }

    @Configuration
    @ConditionalOnClass(MessageSender.class)
    @ConditionalOnBean(MessageSender.class)
    protected static class KocaMqSyncPolicyConfiguration {

        @Bean("cache-sync-policy-koca")
        @ConditionalOnMissingBean(SyncPolicy.class)
        SyncPolicy kocaMqSyncPolicy(MessageSender messageSender, CacheSyncProperties cacheSyncProperties) {
            return new KocaMqSyncPolicy(messageSender, cacheSyncProperties);
        }
    }
}
