/*
 * Static helper that runs SQL through Spring's NamedParameterJdbcTemplate, addressing a data
 * source by id or, when the id is empty, the application's default one. Each call turns its
 * parameter into a parameter source (a Map through SqlUtil, any other object through its getters),
 * fetches or lazily registers a per-data-source template bean, logs the expanded SQL and the
 * elapsed milliseconds, and returns the driver's result. Paged queries pick a Dialect by the
 * database name SqlUtil reports, run a count query, then run dialect-built page SQL with start and
 * end row parameters added. Recursive queries rerun one SQL level by level, feeding each level's
 * key values back in as the parameter for the next.
 */
package com.fennovik.koca.jdbc;

import com.fennovik.koca.core.context.AppContext;
import com.fennovik.koca.core.exception.BizException;
import com.fennovik.koca.core.protocol.PageListResult;
import com.fennovik.koca.core.protocol.page.PageList;
import com.fennovik.koca.core.protocol.page.PageParam;
import com.fennovik.koca.core.util.LogUtils;
import com.fennovik.koca.jdbc.dialect.Dialect;
import com.fennovik.koca.jdbc.dialect.impl.MySqlDialect;
import com.fennovik.koca.jdbc.dialect.impl.OracleDialect;
import com.fennovik.koca.jdbc.dialect.impl.PostgresDialect;
import com.fennovik.koca.jdbc.dialect.impl.SqlServer2012Dialect;
import com.fennovik.koca.jdbc.dialect.impl.SqlServerDialect;
import com.fennovik.koca.jdbc.model.QueryPageParam;
import com.fennovik.koca.jdbc.orm.mapper.ColumnMapRowMapper;
import com.fennovik.koca.jdbc.support.ExpandNamedParameterJdbcTemplate;
import com.fennovik.koca.jdbc.support.RowCallbackHandler;
import com.fennovik.koca.jdbc.util.SqlUtil;
import com.fennovik.koca.support.datasource.DataSourceUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSourceUtils;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@SuppressWarnings({"Duplicates", "unchecked", "deprecation"})
public final class JdbcHelper {

	// Shared prefix for the configuration keys below; public so other code can build keys with the
	// same prefix.
	public static final String KOCA_PREFIX = "koca.";// 默认配置前缀
	private static final String DEFAULT_DS_ID_KEY = KOCA_PREFIX+"jdbc.default-data-source-id";// 默认数据源配置key
	// Key whose value, compared case-insensitively with SPRING_JDBC_ROW_MAPPER, picks the bean row
	// mapper in queryForList for every call, since it is read per query rather than cached.
	private static final String ROW_MAPPER_CONFIG = KOCA_PREFIX+"jdbc.rowmapper";// 使用spring的rowmapper, 用来获取java 属性和数据库字段名称自动关联配置
	private static final String SPRING_JDBC_ROW_MAPPER = "jdbc";// spring rowmapper
	private static final int TWO = 2;

	// 方言别名列表
	private static Map<String, Dialect> dialectAliasMap = new HashMap<>();

	static {
		// Keys must equal the names SqlUtil.getDialect returns; getDialect yields null for any
		// other name, and paging and counting then throw BizException PAGE-ERROR. Each alias gets
		// its own Dialect instance, even where several aliases share a class.
		registerDialectAlias("mysql", MySqlDialect.class);
		registerDialectAlias("mariadb", MySqlDialect.class);
		registerDialectAlias("sqlite", MySqlDialect.class);
		registerDialectAlias("h2", OracleDialect.class);
		registerDialectAlias("oracle", OracleDialect.class);
		registerDialectAlias("sqlserver", SqlServerDialect.class);
		registerDialectAlias("sqlserver2012", SqlServer2012Dialect.class);
		registerDialectAlias("dm", OracleDialect.class);
		registerDialectAlias("edb", OracleDialect.class);
		registerDialectAlias("postgresql", PostgresDialect.class);
		registerDialectAlias("oceanbase", MySqlDialect.class); // OceanBase 数据库,mysql mode
		registerDialectAlias("oceanbase_oracle", OracleDialect.class); // OceanBase 数据库,Oracle mode
	}

	// Only static members; the private constructor stops instances.
	private JdbcHelper() {

	}

	/**
	 * 注册方言别名
	 * @param alias 别名
	 * @param dialectClass 方言类
	 */
	private static void registerDialectAlias(String alias, Class<? extends Dialect> dialectClass) {
		// newInstance needs an accessible no-arg constructor; if it fails the error is logged and
		// the alias is simply left out of the map rather than failing class loading.
		try {
			dialectAliasMap.put(alias, dialectClass.newInstance());
		} catch (Exception e) {
			LogUtils.error("load dialect error", e);
		}
	}

	public static int update(String sql) {
		return update(getDefaultDataSourceId(), sql);
	}

	// Runs SQL with no bound parameters: an empty map is passed, so the SQL is logged as given
	// rather than expanded through SqlUtil.
	public static int update(String dataSourceId, String sql) {
		NamedParameterJdbcTemplate jdbcTemplate = getJdbcTemplate(dataSourceId);
		LogUtils.info("执行 sql: {}", sql);
		long startTime = System.currentTimeMillis();
		int rpc = jdbcTemplate.update(sql, new HashMap(4));
		long endTime = System.currentTimeMillis();
		long sqlCost = endTime - startTime;
		LogUtils.info("执行结果 = {}，执行耗时 : [ {} ms ]", rpc, sqlCost);
		return rpc;
	}

	public static int update(String sql, Object param) {
		return update(getDefaultDataSourceId(), sql, param);
	}

	// wrapperSqlParam runs first, so null or empty SQL throws before any data source or template
	// is looked up.
	public static int update(String dataSourceId, String sql, Object param) {
		SqlParameterSource sqlParameterSource = wrapperSqlParam(sql, param);
		NamedParameterJdbcTemplate jdbcTemplate = getJdbcTemplate(dataSourceId);
		LogUtils.info("执行 sql: {}", SqlUtil.getExecuteSql(sql, sqlParameterSource, jdbcTemplate));
		long startTime = System.currentTimeMillis();
		int rpc = jdbcTemplate.update(sql, sqlParameterSource);
		long endTime = System.currentTimeMillis();
		long sqlCost = endTime - startTime;
		LogUtils.info("执行结果 = {}，执行耗时 : [ {} ms ]", rpc, sqlCost);
		return rpc;
	}

	public static int[] batchUpdate(String sql, List<? extends Object> paramList) {
		return batchUpdate(getDefaultDataSourceId(), sql, paramList);
	}

	// Runs one JDBC batch and returns one update count per element. A null or empty list returns
	// an empty array before the SQL is checked, so empty SQL with no rows does not throw.
	public static int[] batchUpdate(String dataSourceId, String sql, List<? extends Object> paramList) {
		if (paramList == null || paramList.isEmpty()) {
			return new int[0];
		} else if (sql == null || sql.isEmpty()) {
			throw new RuntimeException("SQL语句不能为空");
		}
		NamedParameterJdbcTemplate jdbcTemplate = getJdbcTemplate(dataSourceId);
		// One source per element (Map or bean); it feeds the debug parameter log and the single
		// logged SQL, which shows only the first element's values.
		SqlParameterSource[] sqlParams = SqlParameterSourceUtils.createBatch(paramList.toArray());
		LogUtils.info("exec batch sql, param size:{}", sqlParams.length);
		printSqlParam(sqlParams);
		LogUtils.info("执行 sql: {}", SqlUtil.getExecuteSql(sql, sqlParams[0], jdbcTemplate));
		long startTime = System.currentTimeMillis();
		int[] rpcs;
		// The first element alone decides the path: Object[] rows go to the plain JdbcOperations
		// batch with positional placeholders, anything else to the named-parameter batch, so a
		// list must not mix the two kinds.
		if (paramList.get(0) instanceof Object[]) {
			rpcs = jdbcTemplate.getJdbcOperations().batchUpdate(sql, (List<Object[]>) paramList);
		} else {
			rpcs = jdbcTemplate.batchUpdate(sql, sqlParams);
		}
		long endTime = System.currentTimeMillis();
		long sqlCost = endTime - startTime;
		LogUtils.info("执行结果 = {}，执行耗时 : [ {} ms ]", rpcs[0], sqlCost);
		return rpcs;
	}

	public static void batchUpdate(String sql, List<? extends Object> paramList, int batchCommitRow) {
		batchUpdate(getDefaultDataSourceId(), sql, paramList, batchCommitRow);
	}

	public static void batchUpdate(String dataSourceId, String sql, List<? extends Object> paramList, int batchCommitRow) {
		batchUpdate(dataSourceId, sql, paramList, batchCommitRow, false);
	}

	// Splits the list into consecutive sublists of batchCommitRow rows and runs a separate
	// batchUpdate for each. Example: 2500 rows with batchCommitRow 1000 run [0,1000), [1000,2000),
	// [2000,2500), after which startIndex 2500 equals endIndex and the loop ends. A batchCommitRow
	// above the list size gives one chunk. Counts are merged in chunk order and returned only when
	// isCount is true; otherwise the result is null, which is why the four-argument overloads
	// return void.
	public static int[] batchUpdate(String dataSourceId, String sql, List<? extends Object> paramList, int batchCommitRow, boolean isCount) {
		int startIndex = 0;
		int endIndex = batchCommitRow > paramList.size() ? paramList.size() : batchCommitRow;
		List<Integer> count = new ArrayList<>();
		List<?> subBatchList = paramList.subList(startIndex, endIndex);
		while (true) {
			int[] ints = batchUpdate(dataSourceId, sql, subBatchList);
			if (isCount) {
				CollectionUtils.mergeArrayIntoCollection(ints, count);
			}
			startIndex = endIndex;
			// Clamps the next end to the list size; when the previous chunk already reached the
			// end, start equals end and the loop stops.
			endIndex = endIndex + batchCommitRow > paramList.size() ? paramList.size() : endIndex + batchCommitRow;
			if (startIndex >= endIndex) {
				break;
			}
			subBatchList = paramList.subList(startIndex, endIndex);
		}
		if (isCount) {
			return listToArray(count);
		}
		return null;
	}

	/**
	 * 递归查询，第一条为所需，后面的为子级数据，多级 顺序为递归层级顺序
	 * 
	 * @param sql  SQL
	 * @param param 参数
	 * @param propertyKey  主键字段名[根据主键字段名获取主键值]
	 * @param paramKey  主键参数名[设置主键值的参数名]
	 * @param depth  递归查询深度-递归查询时返回的最大层级，底层
	 * @return List<Map<String,Object>>
	 */
	protected static List<Map<String, Object>> recursiveQuery(String sql, Map<String, Object> param, String propertyKey, String paramKey,
															  int depth) {
		// Level 1 is the plain query; each later level, up to depth, issues one query per row of
		// the previous level, so the query count grows with the number of rows. Example: depth 3
		// returns the roots, then all their children, then all grandchildren, in that order. A
		// depth of 1 or less returns only the first level.
		List<Map<String, Object>> result = new ArrayList<>();
		List<Map<String, Object>> list = JdbcHelper.queryForList(sql, param);
		result.addAll(list);
		if (result.size() > 0) { // 有记录才去递归子项
			for (int i = 2; i <= depth; i++) { // 查询深度可控
				List<Map<String, Object>> allChildren = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> t : list) {// 树型递归查询
					Object propertyValue = t.get(propertyKey);
					// The caller's param map is modified in place and keeps the last key value set
					// here after the method returns.
					param.put(paramKey, propertyValue);
					List<Map<String, Object>> children = JdbcHelper.queryForList(sql, param);
					if (!CollectionUtils.isEmpty(children)) {
						allChildren.addAll(children);
					}
				}
				result.addAll(allChildren);
				list = allChildren;
			}
		}
		return result;
	}

	/**
	 * 递归查询，第一条为所需，后面的为子级数据，多级 顺序为递归层级顺序,该方法和上面的递归查询的区别是优化了SQL，在数据量大的时候好用,不过下一层级查询的key需要用list的形式表示
	 *
	 * @param sql SQL
	 * @param param 参数
	 * @param propertyKey 主键字段名[根据主键字段名获取主键值]
	 * @param paramKey 主键参数名[设置主键值的参数名]
	 * @param depth 递归查询深度-递归查询时返回的最大层级，底层
	 * @return List<Map<String, Object>>
	 */
	public static List<Map<String, Object>> recursiveQueryWithListKeyParam(String sql, Map<String, Object> param, String propertyKey, String paramKey,
													  int depth) {
		// Same level-by-level result as recursiveQuery, but each level's keys are bound as a list,
		// up to 1000 per query, so the SQL must accept a list for paramKey, such as an IN clause.
		// Example: 2500 parent rows issue queries with 1000, 1000 and 500 keys. The caller's param
		// map is modified and keeps the last key list.
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> list = JdbcHelper.queryForList(sql, param);
		result.addAll(list);
		// Stops early once a level returns no rows, unlike recursiveQuery, which keeps looping
		// over an empty level.
		for (int i = 2; i <= depth && list.size() > 0; i++) { // 查询深度可控
			List<Object> propertyValues = new ArrayList<>();
			List<Map<String, Object>> allChildren = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : list) {// 树型递归查询
				Object propertyValue = t.get(propertyKey);
				propertyValues.add(propertyValue);
				// 每满1000个key查询一次
				if(propertyValues.size() >= 1000){
					param.put(paramKey, propertyValues);
					List<Map<String, Object>> children = JdbcHelper.queryForList(sql, param);
					allChildren.addAll(children);
					// Clearing after the query lets the same list collect the next 1000 keys; the
					// leftovers are queried after the loop.
					propertyValues.clear();
				}
			}
			if(propertyValues.size() > 0){
				param.put(paramKey, propertyValues);
				List<Map<String, Object>> children = JdbcHelper.queryForList(sql, param);
				allChildren.addAll(children);
			}
			result.addAll(allChildren);
			list = allChildren;
		}
		return result;
	}

	/**
	 * 查询, 支持自定义rowMapper
	 * 
	 * @param sql
	 * @param param 参数
	 * @param clazz 返回类型
	 * @param callback rowmapper
	 * @return
	 */
	public static <T> List<T> queryForList(String sql, Object param, Class<T> clazz, RowCallbackHandler<T> callback) {
		return queryForList(getDefaultDataSourceId(), sql, param, clazz, callback);
	}

	/**
	 * 查询, 支持自定义rowMapper
	 * @param dataSourceId
	 * @param sql
	 * @param param 参数
	 * @param clazz 返回类型
	 * @param callback rowmapper
	 * @return
	 */
	public static <T> List<T> queryForList(String dataSourceId, String sql, Object param, Class<T> clazz, RowCallbackHandler<T> callback) {
		SqlParameterSource sqlParameterSource = wrapperSqlParam(sql, param);
		NamedParameterJdbcTemplate jdbcTemplate = getJdbcTemplate(dataSourceId);
		RowMapper<T> rowMapper = null;
		// 使用spring 默认的rowmapper, 根据java的属性名转下划线自动匹配数据库字段
		if (SPRING_JDBC_ROW_MAPPER.equalsIgnoreCase(AppContext.getString(ROW_MAPPER_CONFIG))) {
			rowMapper = new BeanPropertyRowMapper(clazz);
		} else { // 使用自定义的rowmapper, 数据库属性获取需要指定字段名称
			rowMapper = new com.fennovik.koca.jdbc.orm.mapper.BeanPropertyRowMapper<>(clazz, callback);
		}
		LogUtils.info("执行 sql: {}", SqlUtil.getExecuteSql(sql, sqlParameterSource, jdbcTemplate));
		long startTime = System.currentTimeMillis();
		List<T> list = jdbcTemplate.query(sql, sqlParameterSource, rowMapper);
		long endTime = System.currentTimeMillis();
		long sqlCost = endTime - startTime;
		// The first placeholder is always logged as 0; the row count is the meaningful figure.
		LogUtils.info("执行结果 = {} 行数 = {}, 执行耗时 : [ {} ms ]", 0, list.size(), sqlCost);
		return list;
	}

	/**
	 * 查询, 默认rowMapper
	 *
	 * @param sql
	 * @param param 参数
	 * @param clazz 返回类型
	 * @return
	 */
	public static <T> List<T> queryForList(String sql, Object param, Class<T> clazz) {
		return queryForList(getDefaultDataSourceId(), sql, param, clazz);
	}

	/**
	 * 查询, 默认rowMapper
	 *
	 * @param dataSourceId
	 * @param sql
	 * @param param 参数
	 * @param clazz 返回类型
	 * @return
	 */
	public static <T> List<T> queryForList(String dataSourceId, String sql, Object param, Class<T> clazz) {
		// A null callback leaves mapping entirely to the chosen row mapper.
		return queryForList(dataSourceId, sql, param, clazz, null);
	}

	/**
	 * 查询, 支持自定义rowMapper
	 *
	 * @param sql
	 * @param clazz 返回类型
	 * @param callback rowmapper
	 * @return
	 */
	public static <T> List<T> queryForList(String sql, Class<T> clazz, RowCallbackHandler<T> callback) {
		return queryForList(getDefaultDataSourceId(), sql, clazz, callback);
	}

	/**
	 * 查询, 支持自定义rowMapper
	 * @param dataSourceId
	 * @param sql
	 * @param clazz 返回类型
	 * @param callback rowmapper
	 * @return
	 */
	public static <T> List<T> queryForList(String dataSourceId, String sql, Class<T> clazz, RowCallbackHandler<T> callback) {
		// An empty map sends the call through the Map branch of wrapperSqlParam, so SQL without
		// placeholders still gets a parameter source.
		return queryForList(dataSourceId, sql, new HashMap(16), clazz, callback);
	}

	/**
	 * 查询
	 *
	 * @param sql
	 * @param clazz 返回类型
	 * @return
	 */
	public static <T> List<T> queryForList(String sql, Class<T> clazz) {
		return queryForList(getDefaultDataSourceId(), sql, clazz);
	}

	/**
	 * 查询
	 * @param dataSourceId
	 * @param sql
	 * @param clazz 返回类型
	 * @return
	 */
	public static <T> List<T> queryForList(String dataSourceId, String sql, Class<T> clazz) {
		return queryForList(dataSourceId, sql, new HashMap(16), clazz);
	}

	/**
	 * 查询Map,支持自定义rowMapper
	 *
	 * @param sql
	 * @param param 参数
	 * @return
	 */
	public static List<Map<String, Object>> queryForList(String sql, Object param, RowCallbackHandler<Map<String, Object>> callback) {
		return queryForList(getDefaultDataSourceId(), sql, param, callback);
	}

	/**
	 * 查询Map
	 * @param dataSourceId
	 * @param sql
	 * @param param 参数
	 * @return
	 */
	public static List<Map<String, Object>> queryForList(String dataSourceId, String sql, Object param, RowCallbackHandler<Map<String, Object>> callback) {
		// Every map-returning list query ends here; each row becomes a column-name map through
		// ColumnMapRowMapper, with the callback (possibly null) passed to it.
		SqlParameterSource sqlParameterSource = wrapperSqlParam(sql, param);
		NamedParameterJdbcTemplate jdbcTemplate = getJdbcTemplate(dataSourceId);
		ColumnMapRowMapper rowMapper = new ColumnMapRowMapper(callback);
		LogUtils.info("执行 sql: {}", SqlUtil.getExecuteSql(sql, sqlParameterSource, jdbcTemplate));
		long startTime = System.currentTimeMillis();
		List<Map<String, Object>> list = jdbcTemplate.query(sql, sqlParameterSource, rowMapper);
		long endTime = System.currentTimeMillis();
		long sqlCost = endTime - startTime;
		LogUtils.info("执行结果 = {} 行数 = {}, 执行耗时 : [ {} ms ]", 0, list.size(), sqlCost);
		return list;
	}

	/**
	 * 查询Map
	 *
	 * @param sql
	 * @param param 参数
	 * @return
	 */
	public static List<Map<String, Object>> queryForList(String sql, Object param) {
		return queryForList(getDefaultDataSourceId(), sql, param);
	}

	/**
	 * 查询Map
	 * @param dataSourceId
	 * @param sql
	 * @param param 参数
	 * @return
	 */
	public static List<Map<String, Object>> queryForList(String dataSourceId, String sql, Object param) {
		// The cast picks this map-returning overload; a bare null would match several
		// four-argument overloads.
		return queryForList(dataSourceId, sql, param, (RowCallbackHandler<Map<String, Object>>)null);
	}

	/**
	 * 查询Map,支持自定义rowMapper
	 *
	 * @param sql
	 * @param callback rowmapper
	 * @return
	 */
	public static List<Map<String, Object>> queryForList(String sql, RowCallbackHandler<Map<String, Object>> callback) {
		return queryForList(getDefaultDataSourceId(), sql, callback);
	}

	/**
	 * 查询Map
	 * @param dataSourceId
	 * @param sql
	 * @param callback rowmapper
	 * @return
	 */
	public static List<Map<String, Object>> queryForList(String dataSourceId, String sql, RowCallbackHandler<Map<String, Object>> callback) {
		return queryForList(dataSourceId, sql, new HashMap(16), callback);
	}

	/**
	 * 查询-bean
	 *
	 * @param sql
	 * @param param 参数
	 * @param clazz 返回类型
	 * @return
	 */
	public static <T> T queryForBean(String sql, Object param, Class<T> clazz) {
		return queryForBean(getDefaultDataSourceId(), sql, param, clazz);
	}

	/**
	 * 查询-bean
	 * @param dataSourceId
	 * @param sql
	 * @param param 参数
	 * @param clazz 返回类型
	 * @return
	 */
	public static <T> T queryForBean(String dataSourceId, String sql, Object param, Class<T> clazz) {
		// Loads all matching rows and then checks: no rows gives null, more than one throws a
		// RuntimeException naming the actual count.
		List<T> dbList = queryForList(dataSourceId, sql, param, clazz);
		if (dbList == null || dbList.size() == 0) {
			return null;
		} else if (dbList.size() > 1) {
			throw new RuntimeException("Incorrect result count: expected 1, actual " + dbList.size());
		}
		return dbList.get(0);
	}

	/**
	 * 查询-bean
	 *
	 * @param sql
	 * @param clazz 返回类型
	 * @return
	 */
	public static <T> T queryForBean(String sql, Class<T> clazz) {
		return queryForBean(getDefaultDataSourceId(), sql, clazz);
	}

	/**
	 * 查询-bean
	 * @param dataSourceId
	 * @param sql
	 * @param clazz 返回类型
	 * @return
	 */
	public static <T> T queryForBean(String dataSourceId, String sql, Class<T> clazz) {
		return queryForBean(dataSourceId, sql, new HashMap(16), clazz);
	}

	/**
	 * 查询-map
	 *
	 * @param sql
	 * @param param 参数
	 * @return
	 */
	public static Map queryForMap(String sql, Object param) {
		return queryForMap(getDefaultDataSourceId(), sql, param);
	}

	/**
	 * 查询-map
	 * @param dataSourceId
	 * @param sql
	 * @param param 参数
	 * @return
	 */
	public static Map queryForMap(String dataSourceId, String sql, Object param) {
		// Uses Spring's queryForObject, which throws when the query does not return exactly one
		// row, unlike queryForBean, which returns null for no rows.
		SqlParameterSource sqlParameterSource = wrapperSqlParam(sql, param);
		NamedParameterJdbcTemplate jdbcTemplate = getJdbcTemplate(dataSourceId);
		ColumnMapRowMapper rowMapper = new ColumnMapRowMapper(null);
		LogUtils.info("执行 sql: {}", SqlUtil.getExecuteSql(sql, sqlParameterSource, jdbcTemplate));
		long startTime = System.currentTimeMillis();
		Map<String, Object> objectMap = jdbcTemplate.queryForObject(sql, sqlParameterSource, rowMapper);
		long endTime = System.currentTimeMillis();
		long sqlCost = endTime - startTime;
		LogUtils.info("执行结果 = {}，执行耗时 : [ {} ms ]", 0, sqlCost);
		return objectMap;
	}

	/**
	 * 查询-map
	 *
	 * @param sql
	 * @return
	 */
	public static Map queryForMap(String sql) {
		return queryForMap(getDefaultDataSourceId(), sql);
	}

	/**
	 * 查询-map
	 * @param dataSourceId
	 * @param sql
	 * @return
	 */
	public static Map queryForMap(String dataSourceId, String sql) {
		return queryForMap(dataSourceId, sql, new HashMap(16));
	}

	public static <T> PageListResult<T> queryByPage(String bizSql, QueryPageParam queryPageParam, Class<T> clazz) {
		return queryByPage(getDefaultDataSourceId(), bizSql, queryPageParam, clazz);
	}

	/**
	 * 分页查询Bean类型数据
	 * @param dataSourceId
	 * @param bizSql
	 * @param queryPageParam
	 * @param clazz
	 * @param <T>
	 * @return
	 */
	public static <T> PageListResult<T> queryByPage(String dataSourceId, String bizSql, QueryPageParam queryPageParam, Class<T> clazz) {
		// Order matters: the count runs with the original parameters, while the page query runs
		// with a copy that also holds PAGE_HELPER_PAGE_START and PAGE_HELPER_PAGE_END. Both
		// queries run on every call, so each page costs two round trips.
		Object param = queryPageParam.getParam();
		int pageNum = queryPageParam.getPageNum();
		int pageSize = queryPageParam.getPageSize();
		Map<String, Object> pageParam = buildPageParam(param, pageNum, pageSize);
		long rowcount = queryForCount(dataSourceId, bizSql, param);
		String pageSql = buildPageSql(dataSourceId, bizSql, pageNum, pageSize);
		List<T> dataList = queryForList(dataSourceId, pageSql, pageParam, clazz);
		return buildPageListResult(rowcount, dataList);
	}

	/**
	 * 构建返回数据
	 * @param rowcount
	 * @param dataList
	 * @param <T>
	 * @return
	 */
	private static <T> PageListResult buildPageListResult(long rowcount, List<T> dataList) {
		// Wraps rows and total into a PageList and marks the result as success with code "0".
		PageListResult result = new PageListResult<>();
		PageList pageList = new PageList.Builder().list(dataList).total(rowcount).build();
		result.setPageList(pageList);
		result.setCode("0");
		result.setMsg("查询成功");
		return result;
	}

	public static PageListResult<Map<String, Object>> queryByPage(String bizSql, QueryPageParam queryPageParam) {
		return queryByPage(getDefaultDataSourceId(), bizSql, queryPageParam);
	}

	/**
	 * 查询返回Map类型数据
	 * @param dataSourceId
	 * @param bizSql
	 * @param queryPageParam
	 * @return
	 */
	public static PageListResult<Map<String, Object>> queryByPage(String dataSourceId, String bizSql, QueryPageParam queryPageParam) {
		// Map-row version of the paged query above; the same two queries in the same order.
		Object param = queryPageParam.getParam();
		int pageNum = queryPageParam.getPageNum();
		int pageSize = queryPageParam.getPageSize();
		Map<String, Object> pageParam = buildPageParam(param, pageNum, pageSize);
		long rowcount = queryForCount(dataSourceId, bizSql, param);
		String pageSql = buildPageSql(dataSourceId, bizSql, pageNum, pageSize);
		List<Map<String, Object>> dataList = queryForList(dataSourceId, pageSql, pageParam);
		return buildPageListResult(rowcount, dataList);
	}

	/**
	 * 查询
	 *
	 * @param bizSql
	 * @param bizParam 参数
	 * @param pageNum 第几页
	 * @param pageSize 每页多少条
	 * @return
	 */
	public static PageListResult<Map<String, Object>> queryByPage(String bizSql, Object bizParam, int pageNum, int pageSize) {
		return queryByPage(getDefaultDataSourceId(), bizSql, bizParam, pageNum, pageSize);
	}

	/**
	 * 查询
	 * @param dataSourceId
	 * @param bizSql
	 * @param bizParam 参数
	 * @param pageNum 第几页
	 * @param pageSize 每页多少条
	 * @return
	 */
	public static PageListResult<Map<String, Object>> queryByPage(String dataSourceId, String bizSql, Object bizParam, int pageNum, int pageSize) {
		// Packs the loose arguments into a QueryPageParam so paging logic lives in one place.
		QueryPageParam pageParam = new QueryPageParam<>();
		pageParam.setParam(bizParam);
		pageParam.setPageNum(pageNum);
		pageParam.setPageSize(pageSize);
		return queryByPage(dataSourceId, bizSql, pageParam);
	}

	/**
	 * 查询Bean类型数据
	 * @param bizSql
	 * @param bizParam
	 * @param pageNum
	 * @param pageSize
	 * @param clazz
	 * @param <T>
	 * @return
	 */
	public static <T> PageListResult<T> queryByPage(String bizSql, Object bizParam, int pageNum, int pageSize, Class<T> clazz) {
		return queryByPage(getDefaultDataSourceId(), bizSql, bizParam, pageNum, pageSize, clazz);
	}

	/**
	 * 查询Bean类型数据
	 * @param dataSourceId
	 * @param bizSql
	 * @param bizParam
	 * @param pageNum
	 * @param pageSize
	 * @param clazz
	 * @param <T>
	 * @return
	 */
	public static <T> PageListResult<T> queryByPage(String dataSourceId, String bizSql, Object bizParam, int pageNum, int pageSize, Class<T> clazz) {
		QueryPageParam pageParam = new QueryPageParam<>();
		pageParam.setParam(bizParam);
		pageParam.setPageNum(pageNum);
		pageParam.setPageSize(pageSize);
		return queryByPage(dataSourceId, bizSql, pageParam, clazz);
	}

	/**
	 * 查询, 默认返回 List<Bean<T>>格式数据
	 * @param bizSql
	 * @param bizParam
	 * @param pageNum
	 * @param pageSize
	 * @param clazz
	 * @param <T>
	 * @return
	 */
	public static <T> List<T> queryForListByPage(String bizSql, Object bizParam, int pageNum, int pageSize, Class<T> clazz) {
		return queryForListByPage(getDefaultDataSourceId(), bizSql, bizParam, pageNum, pageSize, clazz);
	}

	/**
	 * 查询, 默认返回 List<Bean<T>>格式数据
	 * @param dataSourceId
	 * @param bizSql
	 * @param bizParam
	 * @param pageNum
	 * @param pageSize
	 * @param clazz
	 * @param <T>
	 * @return
	 */
	public static <T> List<T> queryForListByPage(String dataSourceId, String bizSql, Object bizParam, int pageNum, int pageSize, Class<T> clazz) {
		// Page rows only, with no count query, so the caller gets no total.
		Map<String, Object> newParam = buildPageParam(bizParam, pageNum, pageSize);
		String pageSql = buildPageSql(dataSourceId, bizSql, pageNum, pageSize);
		return queryForList(dataSourceId, pageSql, newParam, clazz);
	}

	/**
	 * 查询, 默认返回 <List<Map<String, Object>>格式数据
	 *
	 * @param bizSql
	 * @param bizParam
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	public static List<Map<String, Object>> queryForListByPage(String bizSql, Object bizParam, int pageNum, int pageSize) {
		return queryForListByPage(getDefaultDataSourceId(), bizSql, bizParam, pageNum, pageSize);
	}

	/**
	 * 查询, 默认返回 <List<Map<String, Object>>格式数据
	 * @param dataSourceId
	 * @param bizSql
	 * @param bizParam
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	public static List<Map<String, Object>> queryForListByPage(String dataSourceId, String bizSql, Object bizParam, int pageNum, int pageSize) {
		Map<String, Object> newParam = buildPageParam(bizParam, pageNum, pageSize);
		String pageSql = buildPageSql(dataSourceId, bizSql, pageNum, pageSize);
		return queryForList(dataSourceId, pageSql, newParam);
	}

	/**
	 * count查询
	 *
	 * @param bizSql
	 * @param bizParam
	 * @return
	 */
	public static long queryForCount(String bizSql, Object bizParam) {
		return queryForCount(getDefaultDataSourceId(), bizSql, bizParam);
	}

	/**
	 * count查询
	 *
	 * @param dataSourceId
	 * @param bizSql
	 * @param bizParam
	 * @return
	 */
	public static long queryForCount(String dataSourceId, String bizSql, Object bizParam) {
		// Flattens the parameter into a new map, lets the dialect wrap bizSql into a count
		// statement, and reads the value from column PAGE_HELPER_TOTAL_COUNT of the single row, so
		// the dialect's SQL must use that alias.
		Map<String, Object> newParam = getNewParam(bizParam);
		Dialect dialect = getDialect(dataSourceId);
		if (dialect == null) {
			throw new BizException("PAGE-ERROR", "分页组件:不支持的数据库类型");
		}
		String countSql = dialect.getCountSql(bizSql, null);
		Object rowcount = queryForMap(dataSourceId, countSql, newParam).get("PAGE_HELPER_TOTAL_COUNT");
		// Drivers return the count as different numeric types. Integral values are formatted with
		// %d and parsed, for example Long 42 becomes "42" and then BigDecimal 42; a non-integral
		// type makes String.format throw, and a null count becomes the text null, which BigDecimal
		// rejects.
		if (!(rowcount instanceof BigDecimal)) {
			rowcount = new BigDecimal(String.format("%d", rowcount));//java.lang.Long,java.lang.Integer,转成BigDecimal
		}
		return ((BigDecimal)rowcount).longValue();
	}

	/**
	 * 构建分页SQL
	 * @param dataSourceId
	 * @param bizSql
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	private static String buildPageSql(String dataSourceId, String bizSql, int pageNum, int pageSize) {
		// The dialect gets the page number and size and decides how to limit rows; the start and
		// end values are bound separately by buildPageParam.
		Dialect dialect = getDialect(dataSourceId);
		if (dialect == null) {
			throw new BizException("PAGE-ERROR", "分页组件:不支持的数据库类型");
		}
		PageParam pageParam = new PageParam(pageNum, pageSize);
		return dialect.getPageSql(bizSql, pageParam);
	}

	/**
	 * 获取方言
	 * @param dataSourceId
	 * @return
	 */
	private static Dialect getDialect(String dataSourceId) {
		// An empty id uses the single DataSource bean in the context, otherwise the DataSource
		// registered under the id; the name SqlUtil derives from it is looked up among the
		// registered aliases.
		DataSource dataSource = null;
		if (StringUtils.isEmpty(dataSourceId)) {
			dataSource = AppContext.getBean(DataSource.class);
		} else {
			dataSource = DataSourceUtils.get(dataSourceId);
		}
		String dialect = SqlUtil.getDialect(dataSource);
		return dialectAliasMap.get(dialect);
	}

	/**
	 * 构建分页参数
	 * @param bizParam
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	private static Map<String, Object> buildPageParam(Object bizParam, int pageNum, int pageSize) {
		// Page numbers start at 1. Example: pageNum 3 with pageSize 20 gives start 40 and end 60.
		// Both values are int products, so very large pages wrap around. Same-named keys in the
		// caller's parameters are overwritten in the copy only.
		Map<String, Object> newParam = getNewParam(bizParam);
		newParam.put("PAGE_HELPER_PAGE_START", (pageNum - 1) * pageSize);
		newParam.put("PAGE_HELPER_PAGE_END", pageNum * pageSize);
		return newParam;
	}

	/**
	 * List转成数组
	 * @param list List
	 * @return  int[]
	 */
	private static int[] listToArray(List<Integer> list) {
		int[] ints = new int[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ints[i] = list.get(i);
		}
		return ints;
	}

	/**
	 * 获取新的参数
	 * @param bizParam
	 * @return
	 */
	private static Map<String, Object> getNewParam(Object bizParam) {
		// Always returns a new mutable map so paging keys never touch the caller's object: null
		// gives an empty map, a Map is copied shallowly, and a bean contributes one entry per
		// readable property.
		Map<String, Object> newParam = new HashMap<>(16);
		if (bizParam == null) {
			return newParam;
		}
		if (bizParam instanceof Map) {
			newParam.putAll((Map)bizParam);
		} else {
			BeanPropertySqlParameterSource sqlParameterSource = new BeanPropertySqlParameterSource(bizParam);
			String[] parameterNames = sqlParameterSource.getParameterNames();
			for (String pName : parameterNames) {
				newParam.put(pName, sqlParameterSource.getValue(pName));
			}
		}
		return newParam;
	}

	/**
	 * 打印SQL参数
	 * @param sqlParam
	 */
	private static void printSqlParam(SqlParameterSource sqlParam) {
		// Only Map and bean sources are logged; any other source type is skipped without output.
		if (sqlParam instanceof MapSqlParameterSource) {
			LogUtils.debug(((MapSqlParameterSource)sqlParam).getValues().toString());
		} else if (sqlParam instanceof BeanPropertySqlParameterSource) {
			String[] parameterNames = ((BeanPropertySqlParameterSource)sqlParam).getParameterNames();
			Map<String, Object> tmpMap = new HashMap(16);
			for (String pName : parameterNames) {
				tmpMap.put(pName, sqlParam.getValue(pName));
			}
			LogUtils.debug(tmpMap.toString());
		}
	}

	/**
	 * 打印SQL参数，仅在debug日志级别打印
	 * @param sqlParameterSources  SqlParameterSource[]
	 */

	private static void printSqlParam(SqlParameterSource[] sqlParameterSources) {
		// The debug check comes first so no temporary maps are built when debug logging is off.
		if (LogUtils.isDebug()) {
			LogUtils.debug("params list:");

			for (SqlParameterSource sqlParam : sqlParameterSources) {
				printSqlParam(sqlParam);
			}
		}
	}

	/**
	 * 包装SqlParam
	 * @param sql
	 * @param param
	 * @return
	 */
	private static SqlParameterSource wrapperSqlParam(String sql, Object param) {
		// Empty SQL is rejected here, before any parameter conversion or data source access.
		if (sql == null || sql.isEmpty()) {
			throw new RuntimeException("SQL语句不能为空");
		}
		SqlParameterSource paramSource = null;
		// A Map goes through SqlUtil.rebuildSqlMapParam. Any other object is read through its bean
		// getters.
		if (param instanceof Map) {
			paramSource = SqlUtil.rebuildSqlMapParam((Map)param);
		} else {
			paramSource = new BeanPropertySqlParameterSource(param);
		}
		return paramSource;
	}

	/**
	 * 获取 NamedParameterJdbcTemplate
	 * @param dataSourceId
	 * @return
	 */
	private static NamedParameterJdbcTemplate getJdbcTemplate(String dataSourceId) {
		// Looks up the template bean for the id and registers one on a miss, which shows up as
		// BeansException. Lookup and registration run under the class lock so concurrent first
		// calls register a bean once. The empty id uses the name for springDataSource and takes
		// its DataSource from the context's NamedParameterJdbcTemplate bean.
		NamedParameterJdbcTemplate jdbcTemplate = null;
		if (StringUtils.isEmpty(dataSourceId)) {
			String name = getJdbcTemplateBeanName("springDataSource");
			synchronized (JdbcHelper.class) {
				try {
					jdbcTemplate = AppContext.getBean(name, ExpandNamedParameterJdbcTemplate.class);
				} catch (BeansException e) {
					NamedParameterJdbcTemplate namedJdbcTemplate = AppContext.getBean(NamedParameterJdbcTemplate.class);
					DataSource dataSource = namedJdbcTemplate.getJdbcTemplate().getDataSource();
					createNamedParameterJdbcTemplate("springDataSource", dataSource);
					jdbcTemplate = AppContext.getBean(name);
				}
			}
		} else {
			synchronized (JdbcHelper.class) {
				try {
					jdbcTemplate = AppContext.getBean(getJdbcTemplateBeanName(dataSourceId));
				} catch (BeansException e) {
					DataSource dataSource = DataSourceUtils.get(dataSourceId);
					// An id no data source is registered under fails here with BizException
					// UNDEFINED-DS naming the id.
					if (dataSource == null) {
						throw new BizException("UNDEFINED-DS", String.format("未定义数据源[%s],请检查.", dataSourceId));
					}
					createNamedParameterJdbcTemplate(dataSourceId, dataSource);
					jdbcTemplate = AppContext.getBean(getJdbcTemplateBeanName(dataSourceId));
				}
			}
		}
		// -1 is Spring JdbcTemplate's default fetch size; the shared template is switched to 10000
		// rows per fetch once, and later calls leave a changed value alone.
		if (jdbcTemplate.getJdbcTemplate().getFetchSize() == -1) { // 设置一次取值大小
			jdbcTemplate.getJdbcTemplate().setFetchSize(10000);
		}
		return jdbcTemplate;
	}

	/**
	 * 创建 NamedParameterJdbcTemplate
	 *
	 * @param dataSourceId
	 * @param dataSource
	 */
	private static void createNamedParameterJdbcTemplate(String dataSourceId, DataSource dataSource) {
		// Registers a bean definition whose constructor gets the DataSource, so the template is
		// built on the next getBean by that name. Requires the context's bean factory to be a
		// DefaultListableBeanFactory.
		BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder.rootBeanDefinition(ExpandNamedParameterJdbcTemplate.class);
		beanDefinitionBuilder.addConstructorArgValue(dataSource);
		DefaultListableBeanFactory autowireBeanFactory = (DefaultListableBeanFactory)AppContext.getSpringContext().getAutowireCapableBeanFactory();
		autowireBeanFactory.registerBeanDefinition(getJdbcTemplateBeanName(dataSourceId), beanDefinitionBuilder.getBeanDefinition());
	}

	/**
	 * 获取JdbcTemplate BeanName
	 *
	 * @param dataSourceId
	 * @return
	 */
	private static String getJdbcTemplateBeanName(String dataSourceId) {
		// Example: id order gives namedParameterJdbcTemplate4order; the default case uses
		// namedParameterJdbcTemplate4springDataSource.
		return "namedParameterJdbcTemplate4" + dataSourceId;
	}

	/**
	 * 获取默认数据源ID
	 *
	 * @return
	 */
	private static String getDefaultDataSourceId() {
		// Read on every call from koca.jdbc.default-data-source-id; an empty or null value sends
		// getJdbcTemplate and getDialect down their default-data-source branches.
		return AppContext.getDefaultConfigProperty(DEFAULT_DS_ID_KEY);
	}

}
