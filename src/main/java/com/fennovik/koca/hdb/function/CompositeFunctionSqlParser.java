/*
 * Rewrites SQL for a target database by chaining a structural function pass, a conditional MERGE
 * pass and a regex function pass, and memoizes results in a Caffeine cache keyed by SQL plus
 * database type. Filtering requires both the structural parser and the regex parser to accept the
 * statement. A per-thread set of function names is emptied at the end of every parser call, on a
 * hit or a miss. A separate static pre-pass, run before MyBatis, applies an ordered list of regex
 * wrappers chosen by database type.
 */
package com.fennovik.koca.hdb.function;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.fennovik.koca.hdb.function.config.SqlFunctionReplaceProperties;
import com.fennovik.koca.hdb.function.deparser.DmlSqlParser;
import com.fennovik.koca.hdb.function.deparser.FunctionSqlParser;
import com.fennovik.koca.hdb.function.regex.AbstractSqlWrapper;
import com.fennovik.koca.hdb.function.regex.FunctionSqlRegexParser;
import com.fennovik.koca.sqlparser.SqlParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.util.StringUtils;

/**
 *
 *  FunctionSqlParser 和   FunctionSqlRegexParser 两者综合类
 *
 */
public class CompositeFunctionSqlParser implements SqlParser {
	
	/**
	 *  记录当前sql 语句中出现过的函数名称，仅用于函数处理过程中，处理后清空
	 */
	public final static ThreadLocal<Set<String>> FUNCTION_NAMES_THREAD_LOCAL
			= ThreadLocal.withInitial(()->{
				// Each thread lazily gets its own set, and after remove() the next get() builds a
				// new empty one.
				return new HashSet<>();
	});

	/**
	 * These aliases are matched case-insensitively by mybatisPreParser and mapped to DbTypeEnum
	 * names, so "MSSQL" becomes sqlserver.
	 */
	private final static String MSSQL = "mssql";
	private final static String POSTGRESQL = "postgres";
	
	private FunctionSqlRegexParser functionSqlRegexParser;
	private FunctionSqlParser functionSqlParser;
	private DmlSqlParser dmlSqlParser;
	/**
	 * Maps sql plus dbType to the final rewritten SQL; only non-empty results are stored, so an
	 * empty result is recomputed on every call.
	 */
	private Cache<String,String> sqlCache;
	
	public CompositeFunctionSqlParser(
			FunctionSqlParser functionSqlParser,
			FunctionSqlRegexParser functionSqlRegexParser,
			SqlFunctionReplaceProperties properties){
		this.functionSqlParser = functionSqlParser;
		this.functionSqlRegexParser = functionSqlRegexParser;
		if(properties.getCacheSize() > 0){ /* <=0 则不限 */
			this.sqlCache =  Caffeine.newBuilder()
					.maximumSize(properties.getCacheSize())
					.build();
		}else{
			this.sqlCache =  Caffeine.newBuilder().build();
		}
		this.dmlSqlParser = new DmlSqlParser();
	}


	@Override
	public String parser(String sql, String dbType) {
		// The key is plain concatenation: "select 1" with "oracle" gives "select 1oracle".
		final String cacheKey = sql + dbType;
		String result = sqlCache.getIfPresent(cacheKey);
		// On a miss the three passes run in this order, each on the previous pass's output, so the
		// regex pass sees SQL already rewritten by the two parser passes. The MERGE pass runs only
		// when the first pass met a MERGE.
		if(result == null){
			result = functionSqlParser.parser(sql, dbType);
			if (dmlSqlParser.doFilter(result, dbType)) {
				result = dmlSqlParser.parser(result, dbType);
			}
			result = functionSqlRegexParser.parser(result, dbType);
			if(!StringUtils.isEmpty(result)){
				sqlCache.put(cacheKey, result);
			}
		}
		// Cleared on both hit and miss, so names gathered for this statement are not seen by the
		// next call on this thread.
		FUNCTION_NAMES_THREAD_LOCAL.remove();
		// An empty or null rewrite falls back to the original SQL instead of returning nothing.
		return StringUtils.isEmpty(result) ? sql : result;
	}

	/**
	 * 对输入的sql进行预判断处理，不需要heterodb支持的数据源的sql直接忽略。
	 */
	@Override
	public boolean doFilter(String sql, String dbType) {
		// True only when both parsers accept; by short-circuit, the regex parser is not consulted
		// once the first one rejects.
		return functionSqlParser.doFilter(sql, dbType) && functionSqlRegexParser.doFilter(sql, dbType);
	}

	/**
	 * 在mybatis执行前处理，用于执行需要在最后最后处理的语句，比如裁剪、字符串聚合
	 */
	public static String mybatisPreParser(String sql, String dbType) {
		// Normalization runs before any lookup so that wrappers are fetched under the enum name;
		// other values pass through unchanged.
		if (MSSQL.equalsIgnoreCase(dbType)) {
			dbType = DbTypeEnum.sqlserver.name();
		} else if (POSTGRESQL.equalsIgnoreCase(dbType)) {
			dbType = DbTypeEnum.postgresql.name();
		}
		// Wrappers run in list order, each replacement working on the output of the previous one.
		List<AbstractSqlWrapper> list = new ArrayList<>();
		//数据裁剪相关正则
		if(DbTypeEnum.oracle.name().equalsIgnoreCase(dbType)){
			AbstractSqlWrapper sqlWrapper = FunctionCollections.getSqlWrapperByDbTypeAndName(DbTypeEnum.oracle.name(), "DB_BIT_OR");
			if(null != sqlWrapper){
				list.add(sqlWrapper);
			}
		}else if(DbTypeEnum.sqlserver.name().equalsIgnoreCase(dbType)){
			AbstractSqlWrapper sqlWrapper ;
			// A missing wrapper is skipped, so any subset of these four may run.
			sqlWrapper = FunctionCollections.getSqlWrapperByDbTypeAndName(DbTypeEnum.sqlserver.name(), "DB_LPAD");
			if(null != sqlWrapper){
				list.add(sqlWrapper);
			}
			sqlWrapper = FunctionCollections.getSqlWrapperByDbTypeAndName(DbTypeEnum.sqlserver.name(), "DB_CHAR_INDEX");
			if(null != sqlWrapper){
				list.add(sqlWrapper);
			}
			sqlWrapper = FunctionCollections.getSqlWrapperByDbTypeAndName(DbTypeEnum.sqlserver.name(), "DB_DAY_DIFF");
			if(null != sqlWrapper){
				list.add(sqlWrapper);
			}
			sqlWrapper = FunctionCollections.getSqlWrapperByDbTypeAndName(DbTypeEnum.sqlserver.name(), "DB_DATE_ADD_MONTH");
			if(null != sqlWrapper){
				list.add(sqlWrapper);
			}
		}

		//字符串聚合函数
		AbstractSqlWrapper aggWrapper = FunctionCollections.getSqlWrapperByDbTypeAndName(dbType, "DB_STR_AGG");
		// Looked up for whatever dbType is given, including types not matched by the branches
		// above.
		if(null != aggWrapper){
			list.add(aggWrapper);
		}
		//数字转换时分秒符串
		AbstractSqlWrapper durationWrapper = FunctionCollections.getSqlWrapperByDbTypeAndName(dbType, "DB_NUM_TO_DURATION_STR");
		//无法获取当前库的函数时获取默认的转换函数
		if(durationWrapper==null){
			// Only the duration conversion has a default fallback; string aggregation is skipped
			// when no wrapper exists for the type.
			durationWrapper= FunctionCollections.getDefaultSqlWrapper("DB_NUM_TO_DURATION_STR");
		}
		if(null != durationWrapper){
			list.add(durationWrapper);
		}
		for (AbstractSqlWrapper abstractSqlWrapper:list) {
			sql = FunctionSqlRegexParser.replaceFunction(sql,abstractSqlWrapper);
		}
		return sql;
	}
}
