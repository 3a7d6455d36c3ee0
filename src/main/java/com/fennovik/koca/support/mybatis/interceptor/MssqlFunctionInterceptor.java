/*
 * When a statement is prepared, has CompositeFunctionSqlParser rewrite the bound SQL for the
 * connection's database type, and writes the result back only if it differs. It reuses
 * SqlParserInterceptor's package-private helpers for both the type lookup and the reflective
 * write.
 */
package com.fennovik.koca.support.mybatis.interceptor;

import com.fennovik.koca.hdb.function.CompositeFunctionSqlParser;

import java.sql.Connection;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;

/**
 * 作用：执行前按语句所在数据库替换需最后处理的函数（裁剪、字符串聚合等）
 */
@Intercepts({
		@Signature(type = StatementHandler.class, method = "prepare", args = {Connection.class, Integer.class})
})
public class MssqlFunctionInterceptor implements Interceptor {

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		BoundSql boundSql = ((StatementHandler) invocation.getTarget()).getBoundSql();
		String dbType = SqlParserInterceptor.getDbType((Connection) invocation.getArgs()[0]);
		String sql = CompositeFunctionSqlParser.mybatisPreParser(boundSql.getSql(), dbType);
		// equals compares content, so an identical rewritten string skips the reflective write.
		if (!sql.equals(boundSql.getSql())) {
			SqlParserInterceptor.setSql(boundSql, sql);
		}
		return invocation.proceed();
	}
}
