package com.fennovik.koca.jdbc.support;

import com.fennovik.koca.core.context.AppContext;
import com.fennovik.koca.hdb.function.CompositeFunctionSqlParser;
import com.fennovik.koca.jdbc.util.SqlUtil;

import javax.sql.DataSource;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.ParsedSql;

/**
 * 执行前按数据源的数据库类型替换SQL函数（koca.jdbc.sql-function.replace.enabled 开启时）
 */
public class ExpandNamedParameterJdbcTemplate extends NamedParameterJdbcTemplate {

	private static final String SQL_FUNCTION_REPLACE_KEY = "koca.jdbc.sql-function.replace.enabled";

	public ExpandNamedParameterJdbcTemplate(DataSource dataSource) {
		super(dataSource);
	}

	@Override
	protected ParsedSql getParsedSql(String sql) {
		return super.getParsedSql(parseFunction(sql, getJdbcTemplate().getDataSource()));
	}

	/**
	 * 按数据源的数据库类型替换SQL中的函数
	 * @param sql SQL
	 * @param dataSource 数据源
	 * @return 替换后的SQL；未开启时原样返回
	 */
	public static String parseFunction(String sql, DataSource dataSource) {
		if (!AppContext.getBoolean(SQL_FUNCTION_REPLACE_KEY)) {
			return sql;
		}
		CompositeFunctionSqlParser parser = AppContext.getBean(CompositeFunctionSqlParser.class);
		String dbType = SqlUtil.getDbName(dataSource);
		if (!parser.doFilter(sql, dbType)) {
			return sql;
		}
		return parser.parser(sql, dbType);
	}
}
