/*
 * Registers a default AppContext bean, created with its no-argument constructor, but only when the
 * Spring context holds no AppContext bean yet.
 */
package com.fennovik.koca.jdbc.config;

import com.fennovik.koca.core.context.AppContext;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;

public class KocaJdbcAutoConfig {

    @Bean
    @ConditionalOnMissingBean(AppContext.class)
    public AppContext appContext() {
        return new AppContext();
    }
}
