/*
 * Composable marker, kept at runtime for types and methods, that carries NotEmptyCondition on the
 * koca.jdbc.default-data-source-id property, so anything it annotates inherits that condition.
 */
package com.fennovik.koca.support.datasource;

import com.fennovik.koca.core.config.NotEmptyCondition;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Documented
@NotEmptyCondition("koca.jdbc.default-data-source-id")
public @interface ConditionalOnMultiDataSourceEnabled {
}
