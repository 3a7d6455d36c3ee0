package com.fennovik.koca.support.datasource.mybatis;

import java.lang.reflect.Constructor;

import org.springframework.boot.context.properties.bind.BindConstructorProvider;
import org.springframework.boot.context.properties.bind.Bindable;

/**
 * Hands constructor lookup on to Spring Boot's default provider.
 */
public class DefaultBindConstructorProvider implements BindConstructorProvider {

    @Override
    public Constructor<?> getBindConstructor(Bindable<?> bindable, boolean isNestedConstructorBinding) {
        return BindConstructorProvider.DEFAULT.getBindConstructor(bindable, isNestedConstructorBinding);
    }
}
