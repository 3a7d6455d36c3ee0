/*
 * Registers the aspect that refreshes bex caches. It needs bex to be enabled, BexConfigLoader on
 * the classpath, and at least one of the two nested conditions in ExistBexCacheCondition: a first
 * bex cache name is configured, or a BexCacheProvider bean exists. Because the nested conditions
 * are combined with AnyNestedCondition, either one alone is enough.
 */
package com.fennovik.koca.boot.autoconfigure.cache;

import com.fennovik.koca.bex.init.BexConfigLoader;
import com.fennovik.koca.boot.autoconfigure.bex.ConditionalOnBexEnabled;
import com.fennovik.koca.cache.bex.BexCacheProvider;
import com.fennovik.koca.cache.bex.BexCacheRefreshAspect;
import com.fennovik.koca.core.config.NotEmptyCondition;

import org.springframework.boot.autoconfigure.condition.AnyNestedCondition;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ConfigurationCondition;

/**
 * 用于启动bex缓存自动刷新
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnClass({BexConfigLoader.class})
@ConditionalOnBexEnabled
@Conditional(BexCacheAutoConfiguration.ExistBexCacheCondition.class)
public class BexCacheAutoConfiguration {

    /**
     * 实现bex缓存自动刷新的功能
     */
    @Bean("koca-bex-cache-refresher")
    public BexCacheRefreshAspect bexCacheRefreshAspect() {
        // The bean is named explicitly and has no missing-bean guard, so an application cannot
        // swap it out by type.
        return new BexCacheRefreshAspect();
    }

    // 自定义条件 Koca配置中有 koca.cache.bex-caches 或 容器有 BexCacheProvider 实例
    public static class ExistBexCacheCondition extends AnyNestedCondition {

        public ExistBexCacheCondition() {
            // The REGISTER_BEAN phase evaluates the nested conditions while beans are being
            // registered rather than while configuration classes are parsed, which
            // ConditionalOnBean needs in order to see already-defined provider beans.
            super(ConfigurationCondition.ConfigurationPhase.REGISTER_BEAN);
        }

        // 判断配置中是否存在 koca.cache.bexCaches[0].cacheName
        @NotEmptyCondition("koca.cache.bexCaches[0].cacheName")
        static class OnBexCacheProperty {
        }

        // 容器中存在BexCacheProvider实例
        @ConditionalOnBean(BexCacheProvider.class)
        static class OnBexCacheProviderBean {
        }
    }
}
