/*
 * Rewrites function calls in SQL text for a target database type. The constructor indexes the
 * given wrappers under every type each one lists. parser() reads the names in
 * CompositeFunctionSqlParser.FUNCTION_NAMES_THREAD_LOCAL and keeps the wrappers with those names,
 * from this index and from FunctionCollections. It adds default wrappers for names still
 * unmatched, then applies replaceFunction() once per wrapper, each on the previous output.
 */
package com.fennovik.koca.hdb.function.regex;

import com.fennovik.koca.hdb.function.CompositeFunctionSqlParser;
import com.fennovik.koca.hdb.function.FunctionCollections;
import com.fennovik.koca.sqlparser.SqlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class FunctionSqlRegexParser implements SqlParser {

	private static final Logger log = LoggerFactory
			.getLogger(FunctionSqlRegexParser.class);

	/**
	 * key is targetDbType
	 */
	private Map<String, List<AbstractSqlWrapper>> sqlRegexConverterMap = new HashMap<>(
			8);

	/**
	 * A wrapper that lists several types is added to the list of each of them.
	 */
	public FunctionSqlRegexParser(List<AbstractSqlWrapper> sqlRegexConverters) {
		if (!CollectionUtils.isEmpty(sqlRegexConverters)) {
			for (AbstractSqlWrapper sqlRegexConverter : sqlRegexConverters) {
				List<String> dbTypes = sqlRegexConverter.getDbTypes();
				for (String dbType : dbTypes) {
					if (!sqlRegexConverterMap.containsKey(dbType)) {
						sqlRegexConverterMap.put(dbType, new ArrayList<>());
					}
					sqlRegexConverterMap.get(dbType).add(sqlRegexConverter);
				}
			}
		}
	}

	@Override
	public String parser(String sql, String dbType) {
		Set<String> functionNames = CompositeFunctionSqlParser.FUNCTION_NAMES_THREAD_LOCAL
				.get();

		// Names match exactly, case included, and a name served by both sources gives two wrappers
		// that are applied in turn.
		List<AbstractSqlWrapper> matchedSqlRegexConverters = Stream
				.concat(Optional
						.ofNullable(sqlRegexConverterMap.get(dbType))
						.orElse(new ArrayList<>()).stream(),
						Optional.ofNullable(FunctionCollections
								.getSqlWrappersByDbType(dbType))
								.orElse(new ArrayList<>()).stream())
				.filter(x -> functionNames.contains(x.getName()))
				.collect(Collectors.toList());

		// 没有替换函数
		Set<String> matchedSqlWrapperNames = matchedSqlRegexConverters
				.stream().map(x -> x.getName()).collect(Collectors.toSet());
		Set<String> left = functionNames.stream()
				.filter(x -> !matchedSqlWrapperNames.contains(x))
				.collect(Collectors.toSet());

		// Names without a wrapper get the default ones.
		if (!left.isEmpty()) {

			// 添加默认替换函数
			List<AbstractSqlWrapper> defaultSqlWrappers = FunctionCollections
					.getDefaultSqlWrappers(left);
			matchedSqlRegexConverters.addAll(defaultSqlWrappers);
		}

		if (!CollectionUtils.isEmpty(matchedSqlRegexConverters)) {
			for (AbstractSqlWrapper converter : matchedSqlRegexConverters) {
				// Order matters, because each wrapper sees the SQL as already rewritten by the
				// ones before it.
				sql = replaceFunction(sql, converter);
			}
			log.debug("Regex replace SQL: " + sql);
		}

		return sql;
	}

	public static String replaceFunction(String sqlContent,
			AbstractSqlWrapper function) {
		String dialectSql = sqlContent;
		Matcher matcher = function.regex().matcher(dialectSql);
		int i = -1;
		String[] args = null;
		int endMarkIndex = -1;
		StringBuilder result = new StringBuilder();
		String functionName = null;
		// Each round consumes the text through one call, appends its rewrite to result and
		// searches the remainder again, hence the reset below. For name f and SQL 'x=f(a,b)+1',
		// the match '=f(' starts at 1, the name at 2 and the parameters are 'a,b'. result gets
		// 'x=' plus wrap('f', 'a', 'b'), and '+1' is left for the next round.
		while (matcher.find()) {
			i = matcher.start();
			String matchedGroup = matcher.group();
			//说明是有()的
			boolean hasArgs = matchedGroup.endsWith("(");
			// The match opens with the non-word character before the name, so the name starts one
			// position later.
			int matchedIndex = i + 1;
			if (hasArgs) {
				functionName = dialectSql.substring(matchedIndex,
						dialectSql.indexOf("(", matchedIndex));
				endMarkIndex = StringUtil.getSymMarkIndex("(", ")", dialectSql,
						matchedIndex);
				String functionParams = dialectSql.substring(
						dialectSql.indexOf("(", matchedIndex) + 1,
						endMarkIndex);
				// A nested call of the same function is rewritten first. The added space supplies
				// the non-word character the pattern needs when that call opens the parameter
				// text.
				if (StringUtil.matches(" " + functionParams, function.regex())) {
					functionParams = " " + functionParams;
					functionParams = replaceFunction(functionParams, function);
				}
				args = StringUtil.splitExcludeSymMark(functionParams, ",",
						StringUtil.getFilters());
			} else {
				args = null;
				// Reached only if a regex() override matches without a trailing '('. The call then
				// has no arguments, and the name runs up to the match's last character, which
				// stays in the remaining text.
				endMarkIndex = matcher.end() - 1;
				functionName = dialectSql.substring(matchedIndex,
						endMarkIndex);
			}
			String wrapResult = function.wrap(functionName, args);
			// A null rewrite keeps the original call text through its closing mark.
			if(null == wrapResult) {
				result.append(dialectSql.substring(0, endMarkIndex + 1));
			}else {
				result.append(dialectSql.substring(0, matchedIndex))
				.append(wrapResult);
			}
			
			if (hasArgs) {
				dialectSql = dialectSql.substring((endMarkIndex + 1));
			} else {
				dialectSql = dialectSql.substring((endMarkIndex));
			}
			matcher.reset(dialectSql);
		}
		result.append(dialectSql);
		return result.toString();
	}

}
