/*
 * Switches the thread's current data source around calls to methods that carry @DataSource or
 * belong to a class that carries it. before pushes the holder's current value onto a per-thread
 * stack, then sets the name derived from the annotation. clearDataSource pops that value and
 * restores it. Pushes and pops pair one to one because @After runs whether the method returns or
 * throws. @Order(-1) makes this advice run ahead of advice with larger order values.
 */
package com.fennovik.koca.support.datasource.aspect;

import com.fennovik.koca.core.util.LogUtils;
import com.fennovik.koca.support.datasource.DataSourceContextHolder;
import com.fennovik.koca.support.datasource.DataSourceNameUtils;
import com.fennovik.koca.support.datasource.annotation.DataSource;

import java.lang.reflect.Method;
import java.util.Deque;
import java.util.LinkedList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.core.annotation.Order;

@Order(-1)
@Aspect
public class DataSourceSetAspect {
	private static final String DATA_SOURCE_POINTCUT = "@annotation(com.fennovik.koca.support.datasource.annotation.DataSource)"
                                                + " || "
                                                + "@within(com.fennovik.koca.support.datasource.annotation.DataSource)";
	/**
	 * The holder's value before each annotated call on this thread, so a nested call gives the outer one its
	 * data source back.
	 */
	private static final ThreadLocal<Deque<String>> PREVIOUS = ThreadLocal.withInitial(LinkedList::new);

	@Before(DATA_SOURCE_POINTCUT)
	private void before(JoinPoint jp) {
		MethodSignature methodSignature = (MethodSignature) jp.getSignature();
		Method m  = methodSignature.getMethod();
		Class<?> clazz = methodSignature.getDeclaringType();
		// The push comes before the try, so a failed lookup still leaves an entry for
		// clearDataSource to pop.
		PREVIOUS.get().push(DataSourceContextHolder.getDataSource());

		try {
			DataSource anno = null;
			if (m.isAnnotationPresent(DataSource.class)) {
				// 优先使用方法上的注解
				anno = m.getAnnotation(DataSource.class);
			} else if  (clazz.isAnnotationPresent(DataSource.class)) {
				anno = clazz.getAnnotation(DataSource.class);
			}

			// No annotation is found on the method or its declaring type in some cases, for
			// example when @within matched through an inherited class annotation. The holder is
			// then unchanged, and the pop later restores the same value.
			if (null != anno) {
				String dataSourceName = DataSourceNameUtils.getDataSourceName(anno.value());
				DataSourceContextHolder.setDataSource(dataSourceName); // 数据源放入DataSourceContextHolder
				LogUtils.debug("dataSource [{}] set into DataSourceContextHolder.",dataSourceName);
			}
		} catch (Exception e) {
			// Errors are only logged, so the call proceeds on whatever data source was already
			// set.
			LogUtils.debug("change dataSource error. {}", e.getMessage(), e.getCause());
		}
	}

	@After(DATA_SOURCE_POINTCUT)
	private void clearDataSource() {
		String previous = PREVIOUS.get().pop();
		// Null means nothing was set before the outermost annotated call. Removing the entry
		// leaves the thread as it was rather than storing null.
		if (previous == null) {
			DataSourceContextHolder.remove();
		} else {
			DataSourceContextHolder.setDataSource(previous);
		}
	}
}
