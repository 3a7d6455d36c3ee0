/*
 * When koca.web.encrypt.enabled is explicitly true and DynamicKeyController is on the classpath,
 * binds WebEncryptProperties, imports the servlet and reactive encryption configurations, and
 * exposes a DynamicKeyController. Only the dynamicKey flag from the properties is passed to the
 * controller here.
 */
package com.fennovik.koca.boot.autoconfigure.web;

import com.fennovik.koca.boot.autoconfigure.web.reactive.ReactiveWebEncryptConfiguration;
import com.fennovik.koca.boot.autoconfigure.web.servlet.ServletWebEncryptConfiguration;
import com.fennovik.koca.web.DynamicKeyController;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * <p />
 * 〈web 应用加密自动配置类〉
 *
 */

@Configuration
@ConditionalOnClass({DynamicKeyController.class})
@ConditionalOnProperty(name = "koca.web.encrypt.enabled", havingValue = "true", matchIfMissing = false)
@EnableConfigurationProperties(WebEncryptProperties.class)
@Import({ServletWebEncryptConfiguration.class, ReactiveWebEncryptConfiguration.class})
public class WebEncryptAutoConfiguration {

    @Bean
    public DynamicKeyController dynamicKeyController(WebEncryptProperties webEncryptProperties) {
        final DynamicKeyController dynamicKeyController = new DynamicKeyController();
        // Copied once at bean creation, so later property changes are not seen; the value is false
        // unless configured.
        dynamicKeyController.setDynamicKey(webEncryptProperties.isDynamicKey());
        return dynamicKeyController;
    }
}
