/*
 * Marks a method or class with a data source id for DataSourceSetAspect. A method's annotation
 * wins over its class's, and @Inherited passes a class-level value to subclasses.
 */
package com.fennovik.koca.support.datasource.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * DataSource注解，在方法或类上指定dataSourceId，即可在执行该方法时切换到指定的数据源。
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
@Documented
@Inherited
public @interface DataSource {
	// The data source id, not a bean name. The aspect maps it through
	// DataSourceNameUtils.getDataSourceName.
	String value();
}
