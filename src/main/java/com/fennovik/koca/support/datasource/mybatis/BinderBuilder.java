/*
 * Builds a Spring Boot Binder over an ApplicationContext's environment property sources, for
 * binding configuration from code that only holds the context. The same property sources feed both
 * the bindable sources and the placeholder resolver, so ${...} references resolve against what is
 * being bound.
 */
package com.fennovik.koca.support.datasource.mybatis;

import java.util.Collections;

import org.springframework.boot.context.properties.bind.BindConstructorProvider;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.boot.context.properties.bind.PropertySourcesPlaceholdersResolver;
import org.springframework.boot.context.properties.source.ConfigurationPropertySource;
import org.springframework.boot.context.properties.source.ConfigurationPropertySources;
import org.springframework.boot.convert.ApplicationConversionService;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MutablePropertySources;

public final class BinderBuilder {

    private BinderBuilder() {
    }

    public static Binder getBinder(ApplicationContext context) {
        MutablePropertySources propertySources = extractEnvironmentPropertySources(context);
        Iterable<ConfigurationPropertySource> configurationPropertySources = ConfigurationPropertySources.from(
            propertySources != null ? propertySources : Collections.emptyList());

        PropertySourcesPlaceholdersResolver placeholdersResolver = new PropertySourcesPlaceholdersResolver(propertySources);

        // The shared ApplicationConversionService handles conversions such as durations and data
        // sizes. The two nulls leave out a property editor initializer and a default bind handler.
        return new Binder(configurationPropertySources,
            placeholdersResolver,
            ApplicationConversionService.getSharedInstance(),
            null,
            null, BindConstructorProvider.DEFAULT);
    }

    private static MutablePropertySources extractEnvironmentPropertySources(ApplicationContext context) {
        Environment environment = context.getEnvironment();
        if (environment instanceof ConfigurableEnvironment) {
            return ((ConfigurableEnvironment) environment).getPropertySources();
        }
        // Null tells getBinder there are no mutable property sources to read.
        return null;
    }

}
