/*
 * Converts a date string in args[0] into each dialect's date or timestamp function, with an
 * optional format in args[1]. Oracle, PostgreSQL and MySQL trim and lower-case the format and look
 * it up in static maps filled once by the static block. SQL Server instead picks a numeric CONVERT
 * style by substring match. With one argument every dialect falls back to a yyyymmdd format. The
 * outer class implements no converter, so only the nested classes are used.
 */
package com.fennovik.koca.hdb.function.regex.converter;

import com.fennovik.koca.hdb.function.FunctionConverter;

import java.util.HashMap;
import java.util.Map;

public class StrToDate {
    /**
     * The four recognized Oracle-style patterns are all lower case, because lookups and substring
     * tests run on lower-cased input.
     */
    private static final String YYYY_MM_DD = "yyyymmdd";
    private static final String YYYY_MM_DD_HH24_MI_SS2 = "yyyy-mm-dd hh24:mi:ss";
    private static final String YYYY_MM_DD_HH24_MI_SS = "yyyymmdd hh24:mi:ss";
    private static final String HH24_MI_SS = "hh24:mi:ss";

    // 日期转换
    private static final Map<String, String> MYSQL_FORMAT_MAP = new HashMap<>();
    /**
     * Maps each pattern to a single-quoted Oracle literal; the PostgreSQL converter reads this map
     * too.
     */
    private static final Map<String, String> ORACLE_FORMAT_MAP = new HashMap<>();

    private static final int TWO = 2;

    static {
        // Every pattern is registered bare, single-quoted and double-quoted, so the format
        // argument matches whether or not the caller quoted it. All three forms map to the same
        // quoted MySQL specifier, e.g. "yyyymmdd" to '%Y%m%d'.
        MYSQL_FORMAT_MAP.put(YYYY_MM_DD, "'%Y%m%d'");
        MYSQL_FORMAT_MAP.put("'" + YYYY_MM_DD + "'", "'%Y%m%d'");
        MYSQL_FORMAT_MAP.put("\"" + YYYY_MM_DD + "\"", "'%Y%m%d'");

        MYSQL_FORMAT_MAP.put(YYYY_MM_DD_HH24_MI_SS2, "'%Y-%m-%d %H:%i:%s'");
        MYSQL_FORMAT_MAP.put("'" + YYYY_MM_DD_HH24_MI_SS2 + "'", "'%Y-%m-%d %H:%i:%s'");
        MYSQL_FORMAT_MAP.put("\"" + YYYY_MM_DD_HH24_MI_SS2 + "\"", "'%Y-%m-%d %H:%i:%s'");

        MYSQL_FORMAT_MAP.put(YYYY_MM_DD_HH24_MI_SS, "'%Y%m%d %H:%i:%s'");
        MYSQL_FORMAT_MAP.put("'" + YYYY_MM_DD_HH24_MI_SS + "'", "'%Y%m%d %H:%i:%s'");
        MYSQL_FORMAT_MAP.put("\"" + YYYY_MM_DD_HH24_MI_SS + "\"", "'%Y%m%d %H:%i:%s'");

        MYSQL_FORMAT_MAP.put(HH24_MI_SS, "'%H:%i:%s'");
        MYSQL_FORMAT_MAP.put("'" + HH24_MI_SS + "'", "'%H:%i:%s'");
        MYSQL_FORMAT_MAP.put("\"" + HH24_MI_SS + "\"", "'%H:%i:%s'");

        // The Oracle values re-quote the pattern with single quotes, so a bare or double-quoted
        // format becomes a SQL string literal.
        ORACLE_FORMAT_MAP.put(YYYY_MM_DD, "'" + YYYY_MM_DD + "'");
        ORACLE_FORMAT_MAP.put("'" + YYYY_MM_DD + "'", "'" + YYYY_MM_DD + "'");
        ORACLE_FORMAT_MAP.put("\"" + YYYY_MM_DD + "\"", "'" + YYYY_MM_DD + "'");

        ORACLE_FORMAT_MAP.put(YYYY_MM_DD_HH24_MI_SS2, "'" + YYYY_MM_DD_HH24_MI_SS2 + "'");
        ORACLE_FORMAT_MAP.put("'" + YYYY_MM_DD_HH24_MI_SS2 + "'", "'" + YYYY_MM_DD_HH24_MI_SS2 + "'");
        ORACLE_FORMAT_MAP.put("\"" + YYYY_MM_DD_HH24_MI_SS2 + "\"", "'" + YYYY_MM_DD_HH24_MI_SS2 + "'");

        ORACLE_FORMAT_MAP.put(YYYY_MM_DD_HH24_MI_SS, "'" + YYYY_MM_DD_HH24_MI_SS + "'");
        ORACLE_FORMAT_MAP.put("'" + YYYY_MM_DD_HH24_MI_SS + "'", "'" + YYYY_MM_DD_HH24_MI_SS + "'");
        ORACLE_FORMAT_MAP.put("\"" + YYYY_MM_DD_HH24_MI_SS + "\"", "'" + YYYY_MM_DD_HH24_MI_SS + "'");

        ORACLE_FORMAT_MAP.put(HH24_MI_SS, "'" + HH24_MI_SS + "'");
        ORACLE_FORMAT_MAP.put("'" + HH24_MI_SS + "'", "'" + HH24_MI_SS + "'");
        ORACLE_FORMAT_MAP.put("\"" + HH24_MI_SS + "\"", "'" + HH24_MI_SS + "'");

    }


    public static class Oracle implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            StringBuilder sb = new StringBuilder();
            sb.append("TO_DATE(");
            sb.append(args[0]);
            sb.append(",");

            if (args.length == 1) {
                sb.append("'yyyymmdd'");
            } else if (args.length == TWO) {
                // A format missing from the map is emitted as the trimmed, lower-cased text.
                // Example: " 'YYYY-MM-DD HH24:MI:SS' " becomes TO_DATE(x,'yyyy-mm-dd hh24:mi:ss').
                String format = args[1].trim().toLowerCase();
                sb.append(ORACLE_FORMAT_MAP.getOrDefault(format, format));
            }
            sb.append(")");

            return sb.toString();
        }

    }

    public static class Postgresql implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            StringBuilder sb = new StringBuilder();
            sb.append("TO_TIMESTAMP(");
            sb.append(args[0]);
            sb.append(",");

            if (args.length == 1) {
                sb.append("'yyyymmdd'");
            } else if (args.length == TWO) {
                // Reuses the Oracle map, so PostgreSQL receives the same quoted pattern text
                // inside TO_TIMESTAMP.
                String format = args[1].trim().toLowerCase();
                sb.append(ORACLE_FORMAT_MAP.getOrDefault(format, format));
            }
            sb.append(")");

            return sb.toString();
        }

    }


    public static class Sqlserver implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            StringBuilder sb = new StringBuilder();
            // SQLServer 日期转换格式
            sb.append("CONVERT(DATETIME,");
            sb.append(args[0]);
            sb.append(",");
            if (args.length == 1) {
                sb.append("112");
            } else if (args.length == TWO) {
                String format = args[1].trim().toLowerCase();
                // The order of these contains tests matters. 'yyyymmdd hh24:mi:ss' also contains
                // 'yyyymmdd' and 'hh24:mi:ss', and 'yyyy-mm-dd hh24:mi:ss' contains 'hh24:mi:ss',
                // so the longer patterns are checked first; otherwise they would get the date-only
                // or time-only style. Because contains is used, a quoted format such as
                // "'yyyymmdd'" also matches.
                if (format.contains(YYYY_MM_DD_HH24_MI_SS2)) {
                    sb.append("20");
                } else if (format.contains(YYYY_MM_DD_HH24_MI_SS)) {
                    sb.append("120");
                } else if (format.contains(YYYY_MM_DD)) {
                    sb.append("112");
                } else if (format.contains(HH24_MI_SS)) {
                    sb.append("8");
                } else {
                    // Any other format gets the default style, as when none is given.
                    sb.append("112");
                }


            }
            sb.append(")");


            return sb.toString();
        }

    }


    public static class Mysql implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            StringBuilder sb = new StringBuilder();
            // MYSQL日期转换会根据数据库日期的实际格式来转换
            sb.append("STR_TO_DATE(");
            sb.append(args[0]);
            sb.append(",");
            if (args.length == 1) {
                sb.append("'%Y%m%d'");
            } else if (args.length == TWO) {
                String format = args[1].trim().toLowerCase();
                // The lookup uses the lowered, trimmed text, so "YYYY-MM-DD HH24:MI:SS" maps to
                // '%Y-%m-%d %H:%i:%s'; a format the map lacks has its pattern letters turned into MySQL's.
                sb.append(MYSQL_FORMAT_MAP.getOrDefault(format, DateFormat.toMysqlFormat(format)));
            }
            sb.append(")");

            return sb.toString();
        }

    }
}
