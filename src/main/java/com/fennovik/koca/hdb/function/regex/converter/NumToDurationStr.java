/*
 * Builds a SQL expression that splits a count of seconds in args[0] into days, hours, minutes and
 * seconds and joins them with the Chinese unit labels. The outer class uses TRUNC and ||
 * concatenation. Mysql uses FLOOR and MOD inside CONCAT, and Sqlserver uses FLOOR with the %
 * operator inside CONCAT.
 */
package com.fennovik.koca.hdb.function.regex.converter;

import com.fennovik.koca.hdb.function.FunctionConverter;

/**
 * 将传入的时间段（单位为秒）转换为 xx天xx小时xx分xx秒 的字符串
 */
public class NumToDurationStr implements FunctionConverter {

    @Override
    public String convert(String functionName, String... args) {
        // (trunc(column1 / (60*60*24)) || '天' || trunc(mod(column1, (60*60*24)) / (60*60)) || '小时' || trunc(mod(column1, (60*60)) / 60) || '分' || mod(column1, 60) || '秒')

        StringBuilder stringBuilder = new StringBuilder();
        // 计算天数
        stringBuilder.append("TRUNC(");
        // args[0] is pasted into four places without surrounding parentheses, and each part
        // divides by 86400 (60*60*24), 3600 or 60. Example: 90061 gives 1 day; 90061 mod 86400 =
        // 3661 gives 1 hour; 3661 mod 3600 = 61 gives 1 minute; 61 mod 60 = 1 second. The result
        // is 1天1小时1分1秒.
        stringBuilder.append(args[0]);
        stringBuilder.append("/(60*60*24))||'天'||");
        // 计算小时数
        stringBuilder.append("TRUNC(MOD(");
        stringBuilder.append(args[0]);
        stringBuilder.append(",(60*60*24))/3600)||'小时'||");
        // 计算分钟数
        stringBuilder.append("TRUNC(MOD(");
        stringBuilder.append(args[0]);
        stringBuilder.append(",(60*60))/60)||'分'||");
        // 计算秒数
        stringBuilder.append("MOD(");
        stringBuilder.append(args[0]);
        stringBuilder.append(",60)||'秒'");

        return stringBuilder.toString();
    }

    public static class Mysql implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("CONCAT(");
            stringBuilder.append("FLOOR(");
            // FLOOR is needed because MySQL's / returns a decimal. For negative input FLOOR rounds
            // toward negative infinity, unlike TRUNC in the outer form.
            stringBuilder.append(args[0]);
            stringBuilder.append("/(60*60*24)),'天',");
            // 计算小时数
            stringBuilder.append("FLOOR(MOD(");
            stringBuilder.append(args[0]);
            stringBuilder.append(",(60*60*24))/3600),'小时',");
            // 计算分钟数
            stringBuilder.append("FLOOR(MOD(");
            stringBuilder.append(args[0]);
            stringBuilder.append(",(60*60))/60),'分',");
            // 计算秒数
            stringBuilder.append("MOD(");
            stringBuilder.append(args[0]);
            stringBuilder.append(",60),'秒')");

            return stringBuilder.toString();
        }
    }

    public static class Sqlserver implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("CONCAT(");
            stringBuilder.append("FLOOR(");
            // Here % replaces MOD, and each remainder is parenthesized so it is computed before
            // the division by 3600 or 60.
            stringBuilder.append(args[0]);
            stringBuilder.append("/(60*60*24)),'天',");
            // 计算小时数
            stringBuilder.append("FLOOR((");
            stringBuilder.append(args[0]);
            stringBuilder.append("%(60*60*24))/3600),'小时',");
            // 计算分钟数
            stringBuilder.append("FLOOR((");
            stringBuilder.append(args[0]);
            stringBuilder.append("%(60*60))/60),'分',");
            // 计算秒数
            stringBuilder.append("(");
            stringBuilder.append(args[0]);
            stringBuilder.append("%60),'秒')");

            return stringBuilder.toString();
        }
    }
}
