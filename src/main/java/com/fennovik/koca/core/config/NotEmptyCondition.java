/*
 * Conditional annotation that registers the annotated configuration class or bean method only when
 * the named environment property has text. OnNotEmptyCondition reads the value attribute from the
 * annotation metadata, resolves that property, and tests it with StringUtils.hasText.
 */
package com.fennovik.koca.core.config;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.util.StringUtils;

/**
 * <p>
 * 条件注解：指定的配置属性有值（非空白）时匹配
 * </p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
@Documented
@Conditional(NotEmptyCondition.OnNotEmptyCondition.class)
public @interface NotEmptyCondition {

    /** 配置属性名 */
    String value();

    class OnNotEmptyCondition implements Condition {

        @Override
        public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
            // Attributes are looked up by this annotation's name, so the condition only takes
            // effect through this annotation.
            Map<String, Object> attributes = metadata.getAnnotationAttributes(NotEmptyCondition.class.getName());
            String name = (String) attributes.get("value");
            // A missing, empty or whitespace-only property does not match: a value of "  " skips
            // the bean.
            return StringUtils.hasText(context.getEnvironment().getProperty(name));
        }
    }
}
