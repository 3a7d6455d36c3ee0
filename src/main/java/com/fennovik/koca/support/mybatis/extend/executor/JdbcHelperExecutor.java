/*
 * Runs an XML-defined statement by calling a JdbcHelper method chosen through reflection. The
 * statement's TypeMethodEnum supplies the method name, and the parameter's shape and the fetch
 * size pick the overload. The data source id comes from the model or, when absent, from the
 * default config property. Reflection failures and exceptions thrown by JdbcHelper itself reach
 * the caller wrapped in RuntimeException.
 */
package com.fennovik.koca.support.mybatis.extend.executor;

import com.fennovik.koca.core.context.AppContext;
import com.fennovik.koca.jdbc.JdbcHelper;
import com.fennovik.koca.support.mybatis.model.XmlStatementModel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

public class JdbcHelperExecutor {
	
	private Class jdbcHelperClass = JdbcHelper.class;
	private final String DEFAULT_DS_ID_KEY = "koca.jdbc.default-data-source-id";
	
	public Object execute(XmlStatementModel xmlStatementModel, Object param) {
		String datasourceId = xmlStatementModel.getDataSourceId();
		if(datasourceId==null) datasourceId = AppContext.getDefaultConfigProperty(DEFAULT_DS_ID_KEY);
		String methodName = xmlStatementModel.getType().getMethodName();
		String sql = xmlStatementModel.getSql();
		Integer fetchSize = xmlStatementModel.getFetchSize();
		
		try {
			if (TypeMethodEnum.JDBCUPDATE.equals(xmlStatementModel.getType())) {
				if (param instanceof Object[]) {
					// Positional values for the ? go through JdbcHelper's positional batch as one row.
					Method method = jdbcHelperClass.getMethod(TypeMethodEnum.BATCH.getMethodName(), String.class, String.class, List.class);
					// batchUpdate returns one count per row; with a single row, element 0 is this
					// statement's update count.
					return ((int[]) method.invoke(jdbcHelperClass, datasourceId, sql, Collections.singletonList(param)))[0];
				}
				// Any other non-null parameter, such as a map or bean, goes to the three-argument
				// overload; null uses the overload without parameters.
				if (param != null) {
					Method method = jdbcHelperClass.getMethod(methodName, String.class, String.class, Object.class);
					return method.invoke(jdbcHelperClass, datasourceId, sql, param);
				}
				Method method = jdbcHelperClass.getMethod(methodName, String.class, String.class);
				return method.invoke(jdbcHelperClass, datasourceId, sql);
			
			} else if (TypeMethodEnum.BATCH.equals(xmlStatementModel.getType())) {
				// A fetch size selects the five-argument batchUpdate, which gets the size and the
				// flag true.
				if (fetchSize != null) {
					Method method = jdbcHelperClass.getMethod(methodName, String.class, String.class, List.class,
							int.class, boolean.class);
					return method.invoke(jdbcHelperClass, datasourceId, sql, param, fetchSize, true);
				}
				Method method = jdbcHelperClass.getMethod(methodName, String.class, String.class, List.class);
				return method.invoke(jdbcHelperClass, datasourceId, sql, param);
			}
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			// The wrapped cause holds the exception that JdbcHelper threw.
			throw new RuntimeException(e);
		}
		return null;
	}
}
