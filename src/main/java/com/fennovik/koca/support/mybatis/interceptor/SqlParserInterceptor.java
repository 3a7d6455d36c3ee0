/*
 * Runs every configured SqlParser over the bound SQL while the statement is prepared. Each parser
 * decides through doFilter whether it applies and receives the output of the one before it. The
 * result is written into BoundSql's sql field by reflection, since BoundSql has no setter for it.
 */
package com.fennovik.koca.support.mybatis.interceptor;

import com.fennovik.koca.jdbc.util.SqlUtil;
import com.fennovik.koca.sqlparser.SqlParser;

import java.sql.Connection;
import java.util.List;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.util.CollectionUtils;

/**
 * 作用：执行前依次用各SqlParser改写SQL（按连接的数据库类型）
 */
@Intercepts({
		@Signature(type = StatementHandler.class, method = "prepare", args = {Connection.class, Integer.class})
})
public class SqlParserInterceptor implements Interceptor {

	// Applied in list order; null or empty makes the interceptor a pass-through.
	private final List<SqlParser> sqlParsers;

	public SqlParserInterceptor(List<SqlParser> sqlParsers) {
		this.sqlParsers = sqlParsers;
	}

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		if (CollectionUtils.isEmpty(sqlParsers)) {
			return invocation.proceed();
		}
		BoundSql boundSql = ((StatementHandler) invocation.getTarget()).getBoundSql();
		String dbType = getDbType((Connection) invocation.getArgs()[0]);
		String sql = boundSql.getSql();
		// Example: with parsers P1 and P2 both accepting, the SQL becomes P2's output on P1's
		// output, and P2's doFilter already sees P1's result.
		for (SqlParser sqlParser : sqlParsers) {
			if (sqlParser.doFilter(sql, dbType)) {
				sql = sqlParser.parser(sql, dbType);
			}
		}
		// Written back even when no parser changed the text.
		setSql(boundSql, sql);
		return invocation.proceed();
	}

	/**
	 * 连接的数据库类型，按DbTypeEnum命名（mysql、oracle、sqlserver、postgresql）
	 */
	static String getDbType(Connection connection) {
		// suppressClose: the metadata lookup must not close the statement's connection
		return SqlUtil.getDbName(new SingleConnectionDataSource(connection, true));
	}

	// Only the text changes, not the parameter mappings, so a rewrite must keep the ? placeholders
	// in the same number and order.
	static void setSql(BoundSql boundSql, String sql) {
		SystemMetaObject.forObject(boundSql).setValue("sql", sql);
	}
}
