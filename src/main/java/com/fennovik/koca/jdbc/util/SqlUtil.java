package com.fennovik.koca.jdbc.util;

import com.alibaba.druid.DbType;
import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.sql.SQLUtils;
import com.alibaba.druid.util.JdbcUtils;
import com.fennovik.koca.hdb.function.DbTypeEnum;

import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameterValue;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterUtils;
import org.springframework.jdbc.core.namedparam.ParsedSql;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.support.MetaDataAccessException;

/**
 * SQL 工具：日志用的可执行SQL、数据库类型、Map参数
 */
public final class SqlUtil {

	private static final SQLUtils.FormatOption LOG_FORMAT = new SQLUtils.FormatOption(true, false);

	private SqlUtil() {
	}

	/**
	 * 将参数值写入SQL，用于日志
	 * @param sql 命名参数SQL
	 * @param paramSource 参数
	 * @param jdbcTemplate 执行的模板，据其数据源确定数据库类型
	 * @return 带参数值的SQL
	 */
	public static String getExecuteSql(String sql, SqlParameterSource paramSource, NamedParameterJdbcTemplate jdbcTemplate) {
		return getExecuteSql(sql, paramSource, getDbName(jdbcTemplate.getJdbcTemplate().getDataSource()));
	}

	/**
	 * 将参数值写入SQL，用于日志
	 * @param sql 命名参数SQL
	 * @param paramSource 参数
	 * @param dbName 数据库类型
	 * @return 带参数值的SQL；没有命名参数时原样返回
	 */
	public static String getExecuteSql(String sql, SqlParameterSource paramSource, String dbName) {
		ParsedSql parsedSql = NamedParameterUtils.parseSqlStatement(sql);
		if (NamedParameterUtils.buildSqlParameterList(parsedSql, paramSource).isEmpty()) {
			return sql;
		}
		String sqlToUse = NamedParameterUtils.substituteNamedParameters(parsedSql, paramSource);
		List<Object> values = new ArrayList<>();
		for (Object value : NamedParameterUtils.buildValueArray(parsedSql, paramSource, null)) {
			addValue(values, value);
		}
		return SQLUtils.format(sqlToUse, DbType.of(dbName), values, LOG_FORMAT);
	}

	/**
	 * 集合参数按展开后的占位符逐个取值
	 */
	private static void addValue(List<Object> values, Object value) {
		if (value instanceof SqlParameterValue) {
			value = ((SqlParameterValue) value).getValue();
		}
		if (value instanceof Iterable) {
			for (Object entry : (Iterable<?>) value) {
				if (entry instanceof Object[]) {
					for (Object item : (Object[]) entry) {
						values.add(item);
					}
				} else {
					values.add(entry);
				}
			}
		} else {
			values.add(value);
		}
	}

	/**
	 * 数据库类型，用于SQL函数替换：mysql、oracle、sqlserver、postgresql，其他库为其方言别名
	 * @param dataSource 数据源
	 * @return 数据库类型
	 */
	public static String getDbName(DataSource dataSource) {
		String dialect = getDialect(dataSource);
		if (JdbcUtils.isMysqlDbType(dialect)) {
			return DbTypeEnum.mysql.name();
		} else if (JdbcUtils.isOracleDbType(dialect)) {
			return DbTypeEnum.oracle.name();
		} else if (JdbcUtils.isSqlserverDbType(dialect)) {
			return DbTypeEnum.sqlserver.name();
		} else if (JdbcUtils.isPgsqlDbType(dialect)) {
			return DbTypeEnum.postgresql.name();
		}
		return dialect;
	}

	/**
	 * 方言别名（按连接URL识别的数据库类型，如 mysql、mariadb、postgresql、oracle、h2）
	 * @param dataSource 数据源
	 * @return 方言别名，无法识别时为null
	 */
	public static String getDialect(DataSource dataSource) {
		String url;
		if (dataSource instanceof DruidDataSource) {
			url = ((DruidDataSource) dataSource).getUrl();
		} else {
			try {
				url = org.springframework.jdbc.support.JdbcUtils.extractDatabaseMetaData(dataSource, DatabaseMetaData::getURL);
			} catch (MetaDataAccessException e) {
				throw new IllegalStateException("获取数据库类型失败", e);
			}
		}
		return JdbcUtils.getDbType(url, null);
	}

	/**
	 * Map参数转 SqlParameterSource
	 * @param param 参数
	 * @return SqlParameterSource
	 */
	public static SqlParameterSource rebuildSqlMapParam(Map<String, ?> param) {
		return new MapSqlParameterSource(param);
	}
}
