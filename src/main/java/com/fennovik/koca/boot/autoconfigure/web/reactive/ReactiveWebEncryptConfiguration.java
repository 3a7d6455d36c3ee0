/*
 * Creates the reactive ciphertext request filter as a bean, only in reactive web applications. It
 * copies the decrypt URL list, the ignored URL list and the type from the bound web encrypt
 * properties onto the filter.
 */
package com.fennovik.koca.boot.autoconfigure.web.reactive;

import com.fennovik.koca.boot.autoconfigure.web.WebEncryptProperties;
import com.fennovik.koca.web.reactive.decryption.ReactiveCiphertextRequestFilter;

import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.REACTIVE)
@EnableConfigurationProperties(WebEncryptProperties.class)
public class ReactiveWebEncryptConfiguration {
    @Bean
    ReactiveCiphertextRequestFilter reactiveCiphertextRequestFilter(WebEncryptProperties webEncryptProperties) {
        // The filter is built with its no-argument constructor and then configured through
        // setters, so every value it uses comes from the injected properties bean.
        ReactiveCiphertextRequestFilter ciphertextRequestFilter = new ReactiveCiphertextRequestFilter();
        ciphertextRequestFilter.setNeedDecryptUrl(webEncryptProperties.getNeedDecryptUrl());
        ciphertextRequestFilter.setEncryptIgnoredUrl(webEncryptProperties.getIgnoredUrl());
        ciphertextRequestFilter.setType(webEncryptProperties.getType());
        return ciphertextRequestFilter;
    }
}
