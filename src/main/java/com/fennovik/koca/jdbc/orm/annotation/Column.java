package com.fennovik.koca.jdbc.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段注解
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

  /**
   * 字段名
   */
  String value();

  /**
   * 别名
   */
  String name() default "";

  /**
   * java.sql.types.int
   */
  int type() default -100000;
}
