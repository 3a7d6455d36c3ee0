/*
 * Registers a CryptoAlgorithmProperties bean bound to the koca.crypto settings, but only when that
 * class is on the classpath. The configuration is ordered at HIGHEST_PRECEDENCE + 9999, which
 * places it ahead of auto-configurations that keep the default order.
 */
package com.fennovik.koca.boot.autoconfigure.crypto;

import com.fennovik.koca.core.crypto.CryptoAlgorithmProperties;

import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;

/**
 * <p />
 * 〈加密算法的自动配置类〉
 *
 */

@Configuration
@ConditionalOnClass(CryptoAlgorithmProperties.class)
@EnableConfigurationProperties
@AutoConfigureOrder(Ordered.HIGHEST_PRECEDENCE + 9999)
public class CryptoAutoConfiguration {

    @Bean
    @ConfigurationProperties(prefix = "koca.crypto")
    public CryptoAlgorithmProperties cryptoAlgorithmProperties() {
        return new CryptoAlgorithmProperties();
    }

}
