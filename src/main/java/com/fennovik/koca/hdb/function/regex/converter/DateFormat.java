/*
 * Renders a date-to-text call for four databases from a value (args[0]) and an optional format
 * (args[1]) written in Oracle-style pattern letters. The format is trimmed and lowercased, then
 * looked up in a per-database map of known formats. On a miss, PostgreSQL and Oracle pass it
 * through via appendFormat(), and MySQL converts it with toMysqlFormat(). SQL Server instead picks
 * a numeric CONVERT style by substring. With one argument each writes its default format or style;
 * with more than two, no format is written.
 */
package com.fennovik.koca.hdb.function.regex.converter;

import com.fennovik.koca.hdb.function.FunctionConverter;

import java.util.HashMap;
import java.util.Map;

public class DateFormat {

	/**
	 * Oracle-style pattern spellings, shared as map keys and as the SQL Server substring tests.
	 */
	private static final String YYYY_MM_DD = "yyyymmdd";
	private static final String YYYY_MM_DD_HH24_MI_SS = "yyyymmdd hh24:mi:ss";
	private static final String YYYY_MM_DD_HH24_MI_SS2 = "yyyy-mm-dd hh24:mi:ss";
	private static final String HH24_MI_SS = "hh24:mi:ss";
	
	/**
	 * Each known format is keyed three ways (bare, single-quoted and double-quoted) since args[1]
	 * arrives as raw SQL text. Every value is single-quoted.
	 */
	private static final Map<String, String> MYSQL_FORMAT_MAP = new HashMap<>();
	private static final Map<String, String> ORACLE_FORMAT_MAP = new HashMap<>();
	
	private static final int TWO = 2;
	
	static {
		MYSQL_FORMAT_MAP.put(YYYY_MM_DD, "'" + "%Y%m%d" + "'");
		MYSQL_FORMAT_MAP.put("'" + YYYY_MM_DD + "'", "'" + "%Y%m%d" + "'");
		MYSQL_FORMAT_MAP.put("\"" + YYYY_MM_DD + "\"", "'" + "%Y%m%d" + "'");
		
		MYSQL_FORMAT_MAP.put(YYYY_MM_DD_HH24_MI_SS, "'" + "%Y%m%d %H:%i:%s" + "'");
		MYSQL_FORMAT_MAP.put("'" + YYYY_MM_DD_HH24_MI_SS + "'", "'" + "%Y%m%d %H:%i:%s" + "'");
		MYSQL_FORMAT_MAP.put("\"" + YYYY_MM_DD_HH24_MI_SS + "\"", "'" + "%Y%m%d %H:%i:%s" + "'");
		
		MYSQL_FORMAT_MAP.put(YYYY_MM_DD_HH24_MI_SS2, "'" + "%Y-%m-%d %H:%i:%s" + "'");
		MYSQL_FORMAT_MAP.put("'" + YYYY_MM_DD_HH24_MI_SS2 + "'", "'" + "%Y-%m-%d %H:%i:%s" + "'");
		MYSQL_FORMAT_MAP.put("\"" + YYYY_MM_DD_HH24_MI_SS2 + "\"", "'" + "%Y-%m-%d %H:%i:%s" + "'");
		
		MYSQL_FORMAT_MAP.put(HH24_MI_SS, "'" + "%H:%i:%s" + "'");
		MYSQL_FORMAT_MAP.put("'" + HH24_MI_SS + "'", "'" + "%H:%i:%s" + "'");
		MYSQL_FORMAT_MAP.put("\"" + HH24_MI_SS + "\"", "'" + "%H:%i:%s" + "'");
	
		ORACLE_FORMAT_MAP.put(YYYY_MM_DD, "'" + "yyyymmdd" + "'");
		ORACLE_FORMAT_MAP.put("'" + YYYY_MM_DD + "'", "'" + "yyyymmdd" + "'");
		ORACLE_FORMAT_MAP.put("\"" + YYYY_MM_DD + "\"", "'" + "yyyymmdd" + "'");
		
		ORACLE_FORMAT_MAP.put(YYYY_MM_DD_HH24_MI_SS, "'" + "yyyymmdd hh24:mi:ss" + "'");
		ORACLE_FORMAT_MAP.put("'" + YYYY_MM_DD_HH24_MI_SS + "'", "'" + "yyyymmdd hh24:mi:ss" + "'");
		ORACLE_FORMAT_MAP.put("\"" + YYYY_MM_DD_HH24_MI_SS + "\"", "'" + "yyyymmdd hh24:mi:ss" + "'");
		
		ORACLE_FORMAT_MAP.put(HH24_MI_SS, "'" + "hh24:mi:ss" + "'");
		ORACLE_FORMAT_MAP.put("'" + HH24_MI_SS + "'", "'" + "hh24:mi:ss" + "'");
		ORACLE_FORMAT_MAP.put("\"" + HH24_MI_SS + "\"", "'" + "hh24:mi:ss" + "'");
		
		ORACLE_FORMAT_MAP.put(YYYY_MM_DD_HH24_MI_SS2, "'" + "yyyy-mm-dd hh24:mi:ss" + "'");
		ORACLE_FORMAT_MAP.put("'" + YYYY_MM_DD_HH24_MI_SS2 + "'", "'" + "yyyy-mm-dd hh24:mi:ss" + "'");
		ORACLE_FORMAT_MAP.put("\"" + YYYY_MM_DD_HH24_MI_SS2 + "\"", "'" + "yyyy-mm-dd hh24:mi:ss" + "'");
	}
	
	public static class MysqlDateFormat implements FunctionConverter {

		@Override
		public String convert(String functionName, String... args) {
			StringBuilder sb = new StringBuilder();
			sb.append("DATE_FORMAT(");
			sb.append(args[0]);
			sb.append(", ");
			
			if (args.length == 1) {
				sb.append("'%Y-%m-%d %H:%i:%s'");
			} else if (args.length == TWO) {
				// Lowercasing lets 'YYYYMMDD' and 'yyyymmdd' hit the same key.
				String format = args[1].trim().toLowerCase();
				// A format the map lacks has its pattern letters turned into MySQL's.
				sb.append(MYSQL_FORMAT_MAP.getOrDefault(format, toMysqlFormat(format)));
			}
			
			sb.append(")");
			return sb.toString();
		}

	}

	public static class PostgresqlDateFormat implements FunctionConverter {

		@Override
		public String convert(String functionName, String... args) {
			StringBuilder sb = new StringBuilder();
			sb.append("TO_CHAR((");
			sb.append(args[0]);
			// The value is cast to timestamp inside extra parentheses before formatting.
			sb.append(")::timestamp");
			sb.append(", ");
			appendFormat(sb, args);
			sb.append(")");
			return sb.toString();
		}

	}

	public static class OracleDateFormat implements FunctionConverter {

		@Override
		public String convert(String functionName, String... args) {
			StringBuilder sb = new StringBuilder();
			sb.append("TO_CHAR(");
			sb.append(args[0]);
			sb.append(", ");
			appendFormat(sb, args);
			sb.append(")");
			return sb.toString();
		}
	}

	public static class MssqlDateFormat implements FunctionConverter {

		@Override
		public String convert(String functionName, String... args) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("CONVERT(VARCHAR,");
			stringBuilder.append(args[0]);
			stringBuilder.append(", ");
			boolean isReplace = false;
			if (args.length == 1) {
				stringBuilder.append("20");
			} else if (args.length == TWO) {
				String format = args[1].trim().toLowerCase();
				// The order of checks matters: 'yyyymmdd' is a substring of 'yyyymmdd hh24:mi:ss',
				// and 'hh24:mi:ss' is a substring of both longer formats, so the longer ones must
				// be tested first.
				if (format.contains(YYYY_MM_DD_HH24_MI_SS)) {
					stringBuilder.append("20");
					// This format uses style 20 and then strips the dashes: 'yyyymmdd hh24:mi:ss'
					// on d gives REPLACE(CONVERT(VARCHAR,d, 20),'-','').
					isReplace = true;
				} else if (format.contains(YYYY_MM_DD_HH24_MI_SS2)) {
					stringBuilder.append("20");
				} else if (format.contains(YYYY_MM_DD)) {
					stringBuilder.append("112");
				} else if (format.contains(HH24_MI_SS)) {
					stringBuilder.append("8");
				} else {
					// Any other format gets the default style, as when none is given.
					stringBuilder.append("20");
				}
			}
			
			stringBuilder.append(")");
			
			if (isReplace) {
				StringBuilder newSb = new StringBuilder();
				newSb.append("REPLACE(");
				newSb.append(stringBuilder);
				newSb.append(",'-','')");
				return newSb.toString();

			} else {
				return stringBuilder.toString();
			}

		}
	}
	
	/**
	 * Writes a format given in the Oracle pattern letters (yyyy, mm, dd, hh24, mi, ss) with MySQL's,
	 * single-quoted.
	 */
	static String toMysqlFormat(String format) {
		// Double quotes become single quotes and each pattern letter group is swapped, e.g.
		// "yyyy/mm/dd" becomes '%Y/%m/%d'.
		return format.replace('"', '\'').replace("yyyy", "%Y").replace("mm", "%m").replace("dd", "%d")
				.replace("hh24", "%H").replace("mi", "%i").replace("ss", "%s");
	}

	/**
	 * 追加日期格式，未指定格式时默认为 yyyy-mm-dd hh24:mi:ss
	 * @param stringBuilder
	 * @param args
	 */
	private static void appendFormat(StringBuilder stringBuilder, String... args) {
		if (args.length == 1) {
			stringBuilder.append("'" + YYYY_MM_DD_HH24_MI_SS2 + "'");
		} else if (args.length == TWO) {
			String format = args[1].trim().toLowerCase();
			// Unknown formats are passed through trimmed and lowercased, keeping their own quotes,
			// e.g. 'DD/MM/YYYY' becomes 'dd/mm/yyyy'.
			stringBuilder.append(ORACLE_FORMAT_MAP.getOrDefault(format, format));
		}
	}
}
