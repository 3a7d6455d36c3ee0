/*
 * Sets up ciphertext request decryption for servlet web applications in two steps. One bean builds
 * the filter from the web encrypt properties. A second bean registers that same filter instance
 * with the servlet container, giving it a URL pattern, a name and a position in the filter chain.
 */
package com.fennovik.koca.boot.autoconfigure.web.servlet;

import com.fennovik.koca.boot.autoconfigure.web.WebEncryptProperties;
import com.fennovik.koca.web.servlet.decryption.ServletCiphertextRequestFilter;

import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;

@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
@EnableConfigurationProperties(WebEncryptProperties.class)
public class ServletWebEncryptConfiguration {
    @Bean("koca-support-cipher-text-filter")
    public ServletCiphertextRequestFilter servletCipherTextRequestFilter(WebEncryptProperties webEncryptProperties) {
        ServletCiphertextRequestFilter ciphertextRequestFilter = new ServletCiphertextRequestFilter();
        // The filter takes the same three settings as in the reactive setup: URLs to decrypt, URLs
        // to ignore, and the type.
        ciphertextRequestFilter.setNeedDecryptUrl(webEncryptProperties.getNeedDecryptUrl());
        ciphertextRequestFilter.setEncryptIgnoredUrl(webEncryptProperties.getIgnoredUrl());
        ciphertextRequestFilter.setType(webEncryptProperties.getType());
        return ciphertextRequestFilter;
    }

    @Bean("koca-support-cipher-text-filter-registration")
    public FilterRegistrationBean filterRegistration(ServletCiphertextRequestFilter servletCiphertextRequestFilter) {
        FilterRegistrationBean registration = new FilterRegistrationBean();
        registration.setFilter(servletCiphertextRequestFilter);
        registration.addUrlPatterns("/*");
        registration.setName("cipherTextRequestFilter");
        registration.setOrder(-101); // low order value so this filter runs early in the chain
        return registration;
    }
}
