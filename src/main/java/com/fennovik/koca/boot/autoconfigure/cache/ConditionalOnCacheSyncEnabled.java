/*
 * Meta-annotation for configuration classes that should apply only when koca.cache.sync.enabled is
 * set to true; a missing property counts as disabled.
 */
package com.fennovik.koca.boot.autoconfigure.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@ConditionalOnProperty(prefix = "koca.cache.sync", name = "enabled", havingValue = "true", matchIfMissing = false)
public @interface ConditionalOnCacheSyncEnabled {
}
