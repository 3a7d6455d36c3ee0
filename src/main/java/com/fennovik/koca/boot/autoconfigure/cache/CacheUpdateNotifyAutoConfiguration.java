/*
 * Registers the CacheUpdateNotifier bean when that class is present and koca.cache.updateNotify is
 * either true or not set at all; only an explicit value other than true turns it off.
 */
package com.fennovik.koca.boot.autoconfigure.cache;

import com.fennovik.koca.cache.notify.CacheUpdateNotifier;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration(proxyBeanMethods = false)
@ConditionalOnClass(CacheUpdateNotifier.class)
@ConditionalOnProperty(prefix = "koca.cache", name = "updateNotify", havingValue = "true",matchIfMissing = true)
public class CacheUpdateNotifyAutoConfiguration {

    @Bean("koca-cache-update-notifier")
    public CacheUpdateNotifier cacheUpdateNotifier() {
        return new CacheUpdateNotifier();
    }
}
