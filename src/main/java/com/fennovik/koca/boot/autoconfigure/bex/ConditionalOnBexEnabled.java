package com.fennovik.koca.boot.autoconfigure.bex;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * 判断BEX功能是否加载及可用
 *
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@ConditionalOnProperty(name = "koca.bex.enabled", havingValue = "true", matchIfMissing = true)
public @interface ConditionalOnBexEnabled {
}
