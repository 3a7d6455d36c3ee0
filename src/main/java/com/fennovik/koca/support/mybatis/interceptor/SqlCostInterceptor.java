/*
 * Times each query, update and batch call of the statement handler, and logs the SQL text with the
 * elapsed milliseconds, also when the call throws.
 */
package com.fennovik.koca.support.mybatis.interceptor;

import com.fennovik.koca.core.util.LogUtils;

import java.sql.Statement;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;

/**
 * 作用：记录每条语句的SQL和执行耗时
 */
@Intercepts({
		@Signature(type = StatementHandler.class, method = "query", args = {Statement.class, ResultHandler.class}),
		@Signature(type = StatementHandler.class, method = "update", args = {Statement.class}),
		@Signature(type = StatementHandler.class, method = "batch", args = {Statement.class})
})
public class SqlCostInterceptor implements Interceptor {

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		// Read before proceeding, so the log shows the SQL after any prepare-time rewrites, with ?
		// placeholders rather than values.
		String sql = ((StatementHandler) invocation.getTarget()).getBoundSql().getSql();
		// currentTimeMillis is wall-clock time in milliseconds, so a call shorter than one
		// millisecond can log 0.
		long startTime = System.currentTimeMillis();
		try {
			return invocation.proceed();
		} finally {
			LogUtils.info("执行 sql: {}，执行耗时 : [ {} ms ]", sql, System.currentTimeMillis() - startTime);
		}
	}
}
