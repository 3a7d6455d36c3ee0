/*
 * Wraps JDBC in a cursor-like style: open() stores a SQL string, setParam calls fill a pending
 * parameter row, and execute() runs it either as a query or as a write. A query's live ResultSet
 * is then walked with next() and getRowData(). Pending rows move into a list with moveParamNext(),
 * and when that list reaches sqlBufferSize it is run as one batch and the row count is added to
 * num. Queries build their own PreparedStatement on a connection held in fields until close(), a
 * later open() or another select; writes go through a lazily built NamedParameterJdbcTemplate.
 * Calls follow the order open, parameters, execute, close.
 */
package com.fennovik.koca.jdbc;

import com.fennovik.koca.core.context.AppContext;
import com.fennovik.koca.core.util.LogUtils;
import com.fennovik.koca.jdbc.support.ExpandNamedParameterJdbcTemplate;
import com.fennovik.koca.jdbc.util.SqlUtil;
import com.fennovik.koca.support.datasource.DataSourceUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.ParameterDisposer;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.PreparedStatementCreatorFactory;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.SqlParameterValue;
import org.springframework.jdbc.core.StatementCreatorUtils;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterUtils;
import org.springframework.jdbc.core.namedparam.ParsedSql;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * <b>类描述</b>：
 * <p>
 *  操作数据库流处理类
 * </p>
 * <p>类名称：com.fennovik.koca.jdbc.DbStream.java</p>
 */
public class DbStream {
	
    /**
     * Capacity of parsedSqlCache: 1024*10 = 10240 distinct SQL strings before the least recently
     * used entry is dropped.
     */
    public static final int  DEFAULT_SQL_CACHE_LIMIT = 1024*10;
    /**
     * Default rows per auto-flushed batch and query fetch size: 10*500 = 5000. close() restores
     * this value.
     */
    public static final int  DEFAULT_CACHE_SIZE = 10*500;
    
    private static final String SELECT_TAG = "select";
    
    private static final String INSERT_TAG = "insert";
    
    private static final String UPDATE_TAG = "update";
    
    private static final String DELETE_TAG = "delete";
    
    /**
     * Configuration key whose value, when non-empty, is the id the no-arg constructor uses to look
     * up its data source.
     */
    private static String DEFAULT_DS_ID_KEY = "koca.jdbc.default-data-source-id";
    
    /**
     * The third argument true makes the map access-ordered, so get() moves an entry to the newest
     * end and removeEldestEntry evicts the least recently used one. With the limit at 10240,
     * putting the 10241st distinct SQL drops the entry touched longest ago. The cache belongs to
     * this instance, and getParsedSql synchronizes on it.
     */
    private final Map<String, ParsedSql> parsedSqlCache = new LinkedHashMap<String, ParsedSql>(DEFAULT_SQL_CACHE_LIMIT, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, ParsedSql> eldest) {
			return size() > DEFAULT_SQL_CACHE_LIMIT;
		}
	};
	
	//sql语句
	private String sql;
    // 最大缓存数
    private int sqlBufferSize = DEFAULT_CACHE_SIZE;
    // 数据源对象
    private DataSource dataSource;
    // 数据库连接
    private Connection connection;
    // 执行程序对象
    private PreparedStatement statement;
    // 数据集
    private ResultSet resultSet;
    // 参数对象
    private Object paramTemp;
    // 参数缓存区
    // 其格式为: [{fieldName1:fieldValue1, ...}, { ... }]
    private List<Object> paramCache = new LinkedList<>();
    // 流关闭标识
    private boolean closed;
    //记录影响笔数
    private int num;
    //jdbc组件
    private NamedParameterJdbcTemplate jdbcTemplate;

	/**
	 *  组件构造函数
	 */
    public DbStream() {
        // With the key unset or empty, the context must resolve a single DataSource bean by type;
        // otherwise the configured id is looked up.
        String defaultDataSourceId = AppContext.getString(DEFAULT_DS_ID_KEY);
        if (StringUtils.isEmpty(defaultDataSourceId)) {
            this.dataSource = AppContext.getBean(DataSource.class);
        } else {
            this.dataSource = DataSourceUtils.get(defaultDataSourceId);
        }
    }

    /**
     * 指定数据源构造
     *
     * @param dataSource
     */
    public DbStream(DataSource dataSource) {
        Assert.notNull(dataSource, "传入数据源对象不能为空");
        this.dataSource = dataSource;
    }

    /**
     * 垃圾回收
     *
     */
    @Override
    protected void finalize() throws Throwable {
        // Releases JDBC resources if the object is collected without close(). super.finalize()
        // still runs if close throws.
        try {
            this.close();
        } finally {
            super.finalize();
        }
    }

    /**
     * 默认打开流
     *
     * @param sql
     */
    public void open(String sql) {
        // Only null and the exact empty string are rejected. A string of spaces passes and is
        // stored as an empty string after trim.
        if (sql == null || "".equalsIgnoreCase(sql)) {
            throw new RuntimeException("SQL 不能为空.");
        }
        // Releases the previous statement's resources and parameters before the new SQL is stored.
        this.close();
        this.sql = sql.trim();
    }

    /**
     * 打开流
     *
     * @param sql
     * @param sqlBufferSize
     */
    public void open(String sql, int sqlBufferSize) {
        if (sql == null || "".equalsIgnoreCase(sql)) {
            throw new RuntimeException("SQL 不能为空.");
        }
        this.close();
        this.sql = sql.trim();
        // Set after close(), because close() resets sqlBufferSize to the default and would undo
        // it.
        this.sqlBufferSize = sqlBufferSize;
    }

    /**
     * 参数赋值
     *
     * @param fieldName
     * @param fieldValue
     */
    public void setParam(String fieldName, Object fieldValue) {
        // A null name fails with a NullPointerException from isEmpty rather than with this
        // message.
        if (fieldName.isEmpty()) {
            throw new RuntimeException("参数名不能为空!");
        }
        // 缓存参数键值
        this.addParam(fieldName, fieldValue);
    }

    /**
     * 参数赋值
     *
     * @param fieldName
     * @param fieldValue
     * @param clazzType 字段的类型
     */
    public void setParam(String fieldName, Object fieldValue, Class clazzType) {
        if (fieldName.isEmpty()) {
            throw new RuntimeException("参数名不能为空!");
        }
        // Maps the Java class to a java.sql.Types code. Wrapping the value in SqlParameterValue
        // makes Spring bind it with that code, so a null value still gets a declared type.
        int sqlType = StatementCreatorUtils.javaTypeToSqlParameterType(clazzType);
        // 缓存参数键值
        this.addParam(fieldName, new SqlParameterValue(sqlType, fieldValue));
    }

    /**
     * 批量赋值
     * <p>
     *     参数类型可以是JavaBean/Map
     * </p>
     *
     * @param param
     */
    @SuppressWarnings("unchecked")
	public void setParam(Object param) {
        if (param == null) {
            throw new RuntimeException("setParams 入参不能为空!");
        }
        // Replaces any pending row outright, including one built by setParam(name, value). A bean
        // placed here can't take later name-based setParam calls, since addParam casts paramTemp
        // to HashMap.
        this.paramTemp = param;
    }

    /**
     * 滚动一条参数记录进读取缓存
     */
    public void moveParamNext() {
        // Moves the pending row into the batch list. With nothing pending, only the size check
        // below runs.
        if (this.paramTemp != null) {
            // 缓存参数键值
            this.paramCache.add(this.paramTemp);
            this.paramTemp = null;
        }
        // 读取缓存区满则执行读取
        if (this.paramCache.size() == this.sqlBufferSize) {
            // Equality is enough because execute() empties the list after each write. With
            // sqlBufferSize 3, the third call runs a batch of three rows and adds their summed
            // count to num. Rows left below the limit need a final explicit execute(), and that
            // count is not added to num.
            this.num += this.execute();
        }
    }

    /**
     * 执行SQL命令, 以缓存区中的数据为准 或者 参数缓存区
     *
     * @return
     */
    public int execute(){
        // 更改流状态标识为打开
        this.closed = false;
        // ------------------------------
        // 判断是否为查询语句
        if (this.sql.toLowerCase().startsWith(SELECT_TAG) || this.sql.startsWith("(")) {
            // A "select" prefix in any casing, or a parenthesis, routes to query. The query binds
            // the first cached row if one exists, otherwise the pending parameter object.
            this.query(this.sql, this.paramCache.isEmpty() ? this.paramTemp : this.paramCache.get(0));
            // A query reports 0 and leaves paramCache and paramTemp as they are. Rows are read
            // through next() afterwards.
            return 0;
        } else {
            // ------------------------------
            // 将值对象推入缓存区中
            if (this.paramTemp != null) {
                // The pending row joins the cached ones, so the branches below see every row in
                // one list.
                this.paramCache.add(this.paramTemp);
                this.paramTemp = null;
            }
            int updateRows = 0;
            // ------------------------------
            if (this.paramCache.isEmpty()) {
            	// With no parameters at all, SQL that still declares named placeholders is not run
            	// and 0 is returned. For example, 'delete from t where id = :id' with nothing set
            	// executes nothing.
            	if(!this.checkExistParam()){
            		updateRows = this.update(this.sql);
            	}
            } else {
                // One row runs as a plain update; two or more go through batchUpdate.
                if (this.paramCache.size() == 1) {
                    updateRows = this.update(this.sql, this.paramCache.get(0));
                } else {
                    updateRows = this.update(this.sql, this.paramCache);
                }
            }
            // ------------------------------
            // 清空数据缓存区
            this.paramCache.clear();
            // ------------------------------
            return updateRows;
        }
    }

    /**
     * 执行SQL命令, 并覆盖传入的参数对象
     *
     * @return
     */
    public int execute(Object param){
        // Overwrites any pending row built with setParam before running.
        this.paramTemp = param;
        return this.execute();
    }

    /**
     * 结果集移动到下一行
     *
     * @return
     */
    public boolean next(){
        try {
            // This is valid only after a select has run. Until then resultSet is null. SQL errors
            // are thrown, so a failed read is not taken for the end of data.
            return this.resultSet.next();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取当前行号
     *
     * @return
     */
    public int getRowNum(){
        try {
            // Gives the JDBC row number of the cursor. A driver without getRow, or any other SQL
            // error, is logged and yields -1, and that -1 then reaches the row mappers as the row
            // number.
            return this.resultSet.getRow();
        } catch (SQLFeatureNotSupportedException e){
            LogUtils.warn(e.getStackTrace()[0].getClassName() + " unsupported method getRow");
        }
        catch (SQLException e) {
            LogUtils.error("", e);
        }
        return -1;
    }

    /**
     * 获取行(map数据)
     *
     * @return
     */
    public Map<String, Object> getRowData(){
        // 根据当前列结果集以Map的数据类型返回
    	ColumnMapRowMapper rowMapper = new ColumnMapRowMapper();
        Map<String, Object> recordMap;
        try {
            // ColumnMapRowMapper copies every column of the current row into an ordered,
            // case-insensitive map. The cursor must first be placed on a row by a next() that
            // returned true.
            recordMap = rowMapper.mapRow(this.resultSet, this.getRowNum());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return recordMap;
    }
    
    /**
     * 获取行(javaBean形式)
     *
     * @return
     */
	public <T> T getRowData(Class<T> classType){
        // 根据当前列结果集以JavaBean的数据类型返回
    	BeanPropertyRowMapper<T> rowMapper = new BeanPropertyRowMapper<T>(classType);
    	T t;
        try {
            // BeanPropertyRowMapper fills properties of classType from matching columns, also
            // matching underscored column names to camel-case properties. classType needs a no-arg
            // constructor.
            t = rowMapper.mapRow(this.resultSet, this.getRowNum());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return t;
    }

    /**
     * 指定列字段值
     *
     * @param fieldName
     * @return
     */
    public Object getRowValue(String fieldName){
        // 根据列字段名返回
        try {
            // Errors such as an unknown column are logged and give null, so a null result does not
            // tell a failure apart from an SQL NULL.
            return this.resultSet.getObject(fieldName);
        } catch (SQLException e) {
            LogUtils.warn("", e);
            return null;
        }
    }

    /**
     * 关闭流
     *
     * @return
     */
    public void close(){
        // The closed flag makes repeated calls a no-op. The Spring close and release helpers accept
        // null resources.
        if (!this.closed) {
            // ------------------------------
            // 结果集
            JdbcUtils.closeResultSet(this.getResultSet());
            // ------------------------------
            // 声明
            JdbcUtils.closeStatement(this.getStatement());
            // ------------------------------
            // 数据库连接
            org.springframework.jdbc.datasource.DataSourceUtils.releaseConnection(this.getConnection(), this.getDataSource());
            // ------------------------------
            // 清空数据缓存区
            this.paramTemp = null;
            // Pending and cached rows are discarded without being executed.
            this.paramCache.clear();
            // 清空其他属性
            this.sqlBufferSize = DEFAULT_CACHE_SIZE;
            // After this, execute() needs a fresh open(), since the SQL is gone.
            this.sql = null;
            // ------------------------------
            // 更改流状态标识为关闭
            this.closed = true;
        }
    }

    /**
     * 查询
     *
     */
    protected void query(String sql, Object param){
        // A null parameter becomes an empty map, so SQL without placeholders still runs.
        param = param == null? new HashMap<>(16):param;
        // ------------------------------
        SqlParameterSource paramSource = null;
        if(param instanceof Map){
        	// A Map goes through SqlUtil.rebuildSqlMapParam; any other object is read through its
        	// bean getters.
        	paramSource = SqlUtil.rebuildSqlMapParam((Map<String, Object>)param);
        }else{
        	paramSource = new BeanPropertySqlParameterSource(param);
        }
        // ------------------------------
        PreparedStatementCreator psc = this.getPreparedStatementCreator(sql, paramSource);
        // ------------------------------
        // A select run again on the open stream releases the previous result first.
        JdbcUtils.closeResultSet(this.resultSet);
        JdbcUtils.closeStatement(this.statement);
        org.springframework.jdbc.datasource.DataSourceUtils.releaseConnection(this.connection, this.getDataSource());
        // Spring's DataSourceUtils returns the connection bound to a running transaction if there
        // is one, and releaseConnection then leaves that connection open. Otherwise a new
        // connection is taken and later closed.
        this.connection = org.springframework.jdbc.datasource.DataSourceUtils.getConnection(this.dataSource);
        try {
            this.statement = psc.createPreparedStatement(this.connection);
            // 结果集流式读取
            this.statement.setFetchSize(this.sqlBufferSize);
            this.applyStatementSettings(this.statement);
            LogUtils.info("执行 sql: {}", SqlUtil.getExecuteSql(sql, paramSource, this.getDbName()));
            long startTime = System.currentTimeMillis();
            // The result set, statement and connection stay open after this returns, for next()
            // and getRowData(). Only close(), the next open() or the next select releases them.
            this.resultSet = statement.executeQuery();
            long endTime = System.currentTimeMillis();
            long sqlCost = endTime - startTime;
            // A query logs 0 as its result because its rows are not counted here.
            LogUtils.info("执行结果 = {}，执行耗时 : [ {} ms ]", 0, sqlCost);
        }
        catch (SQLException ex) {
            // The Spring creator may hold disposable parameter values, so they are cleaned up
            // before the statement and connection are released.
            if (psc instanceof ParameterDisposer) {
                ((ParameterDisposer) psc).cleanupParameters();
            }
            JdbcUtils.closeStatement(this.statement);
            // The fields are nulled so that a later close() or query does not release these again.
            this.statement = null;
            org.springframework.jdbc.datasource.DataSourceUtils.releaseConnection(this.connection, this.getDataSource());
            this.connection = null;
            throw new RuntimeException("execute sql error", ex);
        }
    }

	/**
     * 参数集合执行
     *
     * @param sql
	 * @param params
	 * @return
     */
    protected int update(String sql, List<Object> params){
        // ------------------------------
        SqlParameterSource[] sqlParameterSources = new SqlParameterSource[params.size()];
        int i = 0;
        for(Object candidate : params){
        	// Each row becomes its own parameter source, Map or bean, as in query().
        	sqlParameterSources[i] =
				candidate instanceof Map?
                        SqlUtil.rebuildSqlMapParam((Map<String, Object>) candidate):
                        new BeanPropertySqlParameterSource(candidate);
        	i++;
        }
        // ------------------------------
        NamedParameterJdbcTemplate npjt = this.getJdbcTemplate();
        // Only the first row's values are logged, and only its count at the end.
        LogUtils.info("执行 sql: {}", SqlUtil.getExecuteSql(sql, sqlParameterSources[0], npjt));
        long startTime = System.currentTimeMillis();
        int[] result = npjt.batchUpdate(sql, sqlParameterSources);
        long endTime = System.currentTimeMillis();
        long sqlCost = endTime - startTime;
        LogUtils.info("执行结果 = {}，执行耗时 : [ {} ms ]", result[0], sqlCost);
        // Per-row counts are summed: [1, 1, 0] returns 2.
        return Arrays.stream(result).sum();
    }

    /**
     * 参数列表个数执行
     * 
     * @param sql
     * @param param
     * @return
     */
    protected int update(String sql, Object param){
        SqlParameterSource sqlParameterSource = null;
        if(param instanceof Map){
        	sqlParameterSource = SqlUtil.rebuildSqlMapParam((Map<String, Object>)param);
        }else{
        	sqlParameterSource = new BeanPropertySqlParameterSource(param);
        }
        // ------------------------------
        NamedParameterJdbcTemplate npjt =this.getJdbcTemplate();
        LogUtils.info("执行 sql: {}", SqlUtil.getExecuteSql(sql, sqlParameterSource, npjt));
        long startTime = System.currentTimeMillis();
        int rpc = npjt.update(sql, sqlParameterSource);
        long endTime = System.currentTimeMillis();
        long sqlCost = endTime - startTime;
        LogUtils.info("执行结果 = {}，执行耗时 : [ {} ms ]", rpc, sqlCost);
        return rpc;
    }

    /**
     * 无参数执行
     *
     */
    protected int update(String sql){
        NamedParameterJdbcTemplate npjt =this.getJdbcTemplate();
        LogUtils.info("执行 sql: {}", sql);
        long startTime = System.currentTimeMillis();
        // The empty map only satisfies the template API. When called from execute(),
        // checkExistParam has already found no named placeholders.
        int rpc = npjt.update(sql, new HashMap<>(16));
        long endTime = System.currentTimeMillis();
        long sqlCost = endTime - startTime;
        LogUtils.info("执行结果 = {}，执行耗时 : [ {} ms ]", rpc, sqlCost);
        return rpc;
    }

    /**
     * 添加参数到预缓存区
     *
     * @param fieldName
     * @param value
     */
    @SuppressWarnings("unchecked")
	private void addParam(String fieldName, Object value) {
        // The first name-based call starts a new HashMap row through setParam(Object). Later calls
        // add or overwrite keys in it, so repeating a name keeps the last value.
        if (this.paramTemp == null) {
            this.setParam(new HashMap(16));
        }
        ((HashMap) this.paramTemp).put(fieldName, value);
    }
    
    // >>>>>>>>>>>>>>>>>>>>>>>>> 以下为底层功能封装 <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
 	
 	/**
 	 * Spring NamedParameterJdbcTemplate 组件
 	 * @return
 	 */
 	private NamedParameterJdbcTemplate getJdbcTemplate(){
 		if (this.jdbcTemplate == null) {
 			// Built once per instance on the current data source and reused by every write.
 			this.jdbcTemplate = new ExpandNamedParameterJdbcTemplate(this.getDataSource());
 		}
 		return this.jdbcTemplate;
 	}

 	// Spring Jdbc 公共部分

    /**
     * Prepare the given JDBC Statement (or PreparedStatement or CallableStatement),
     * applying the data source's query timeout.
     * @param stmt the JDBC Statement to prepare
     * @throws SQLException if thrown by JDBC API
     */
    protected void applyStatementSettings(Statement stmt) throws SQLException {
        // -1 sets no explicit timeout, so Spring applies only the remaining time of a transaction
        // bound to this data source, if one exists.
        org.springframework.jdbc.datasource.DataSourceUtils.applyTimeout(stmt, this.dataSource, -1);
    }

	/**
	 * 构建 SQL 预编译工厂PreparedStatementCreator 实例
	 * @param sql
	 * @param paramSource
	 * @return
	 */
	protected PreparedStatementCreator getPreparedStatementCreator(
			String sql, SqlParameterSource paramSource) {
		// Named parameters are parsed once. The SQL is then rewritten with JDBC ? markers, and the
		// values are ordered to match those markers.
		ParsedSql parsedSql = this.getParsedSql(sql);
		PreparedStatementCreatorFactory pscf = this.getPreparedStatementCreatorFactory(parsedSql, paramSource);
		Object[] params = NamedParameterUtils.buildValueArray(parsedSql, paramSource, null);
	    return pscf.newPreparedStatementCreator(params);
	}

	/**
	 * 解析并转换SQL,得到 ParsedSql 实例对象
	 * @param sql
	 * @return
	 */
	protected ParsedSql getParsedSql(String sql) {
		// 表达式处理
        sql = ExpandNamedParameterJdbcTemplate.parseFunction(sql, this.getDataSource());
        // ------------------------------
		synchronized (this.parsedSqlCache) {
			// The cache key is the text after parseFunction. Locking on the map keeps lookup and
			// insert together, since even get() reorders an access-ordered LinkedHashMap.
			ParsedSql parsedSql = this.parsedSqlCache.get(sql);
			if (parsedSql == null) {
				parsedSql = NamedParameterUtils.parseSqlStatement(sql);
                this.parsedSqlCache.put(sql, parsedSql);
			}
			return parsedSql;
		}
	}

	/**
	 * 构建 SQL 预编译工厂PreparedStatementCreatorFactory 实例
	 * @param parsedSql
	 * @param paramSource
	 * @return
	 */
	protected PreparedStatementCreatorFactory getPreparedStatementCreatorFactory(
			ParsedSql parsedSql, SqlParameterSource paramSource) {
        // Collection values expand here into one ? per element, so sqlToUse can differ between
        // calls that share a ParsedSql.
        String sqlToUse = NamedParameterUtils.substituteNamedParameters(parsedSql, paramSource);
		List<SqlParameter> declaredParameters = NamedParameterUtils.buildSqlParameterList(parsedSql, paramSource);
		return new PreparedStatementCreatorFactory(sqlToUse, declaredParameters);
	}
	
    // >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> 常用属性获取 <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
    public String getSql() {
        return sql;
    }

    public int getSqlBufferSize() {
        return sqlBufferSize;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public Connection getConnection() {
        return connection;
    }

    public PreparedStatement getStatement() {
        return statement;
    }

    public Object getParamTemp() {
        return paramTemp;
    }

    public List<Object> getParamCache() {
        // Returns the live list, so changes made by callers affect the next execute().
        return paramCache;
    }

    public ResultSet getResultSet() {
        return resultSet;
    }

    /**
     * Holds only the counts from batches flushed by moveParamNext(). setNum lets callers reset it.
     */
    public int getNum() {
        return num;
    }
    
    public void setNum(int num) {
        this.num = num;
    }
    
    private boolean checkExistParam() {
    	// Parses the raw SQL, without parseFunction or the cache.
    	ParsedSql ps = NamedParameterUtils.parseSqlStatement(this.sql);
    	//只要列表大于0，就有参数，没参数列表大小=0
    	List<SqlParameter> sqlParameters = NamedParameterUtils.buildSqlParameterList(ps, new MapSqlParameterSource());
    	// The empty MapSqlParameterSource supplies no values, so the list size counts the named
    	// parameters the SQL declares. Positional ? markers are not counted.
    	return sqlParameters.size() > 0;
    }
    
    /**
     * 获取当前流对象的库名称
     * @return
     */
    public String getDbName() {
        // Resolved from the current data source on every call. query() passes it to its SQL log
        // line.
        return SqlUtil.getDbName(this.getDataSource());
    }
}
