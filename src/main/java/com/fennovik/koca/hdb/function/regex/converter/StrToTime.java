/*
 * Builds a timestamp from a yyyymmdd date string in args[0] and an hh:mi:ss time string in
 * args[1]. Every dialect joins the two with a single space and parses the result. SQL Server first
 * reformats the date with dashes before parsing.
 */
package com.fennovik.koca.hdb.function.regex.converter;

import com.fennovik.koca.hdb.function.FunctionConverter;

public class StrToTime implements FunctionConverter {

    @Override
    public String convert(String functionName, String... args) {
        StringBuilder sb = new StringBuilder();
        sb.append("TO_TIMESTAMP(");
        // Example: '20200710' and '08:30:00' give '20200710 08:30:00', the layout the pattern
        // below describes.
        sb.append(args[0] + " || ' ' || ");
        sb.append(args[1]);
        sb.append(",'yyyyMMdd HH24:mi:ss')");
        return sb.toString();
    }

    public static class Sqlserver implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            StringBuilder sb = new StringBuilder();

            // date 转 datetime
            sb.append("CONVERT(DATETIME,");

            // 将  date 和 time 转换为 字符串，然后拼接起来, 在将字符串 CONVERT 为datetime
            sb.append("(");
            // Example: '20200710' becomes the text '2020-07-10', so the joined string '2020-07-10
            // 08:30:00' has the dashed layout that the outer style 120 reads.
            sb.append("CONVERT(VARCHAR,");
            sb.append("CONVERT(DATE," + args[0] + ",112)"); // 将 20200710 （字符串）转换为 date 格式
            sb.append(",126)");         // 将 date 转换为字符串
            sb.append(" + ' ' + ");     // 拼接 时间 部分
            sb.append(args[1]);         // 时间 部分
            sb.append(")");

            sb.append(",120)");         // 将 拼接的字符串， 转换为 datetime 格式
            return sb.toString();
        }

    }

    public static class Mysql implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            StringBuilder sb = new StringBuilder();
            // 拼接日期和时间后转换为 datetime
            sb.append("STR_TO_DATE(CONCAT(");
            sb.append(args[0]);
            sb.append(",' ',");
            sb.append(args[1]);
            // The same joined text as the outer form, '20200710 08:30:00', parsed with the MySQL
            // specifiers for yyyymmdd and 24-hour time.
            sb.append("),'%Y%m%d %H:%i:%s')");
            return sb.toString();
        }

    }

}
