/*
 * Surrounds a string expression with a leading and a trailing comma, so 'a' becomes ',a,'. Each
 * dialect uses its own concatenation: || in the outer class, CONCAT() in Mysql and + in Mssql.
 */
package com.fennovik.koca.hdb.function.regex.converter;

import com.fennovik.koca.hdb.function.FunctionConverter;

/**
 * 字符串添加逗号;
 */
public class StrAddComma implements FunctionConverter {

    @Override
    public String convert(String functionName, String... args) {
        StringBuilder sb = new StringBuilder();
        sb.append(" ',' || ");
        sb.append(args[0]);
        sb.append("|| ',' ");
        return sb.toString();
    }

    public static class Mysql implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            StringBuilder sb = new StringBuilder();
            sb.append("CONCAT(");
            sb.append("',',");
            sb.append(args[0]);
            sb.append(",',')");
            return sb.toString();
        }
    }

    public static class Mssql implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            StringBuilder sb = new StringBuilder();
            // In this + form, as in the MySQL CONCAT form, a NULL args[0] makes the whole result
            // NULL.
            sb.append(" ',' + ");
            sb.append(args[0]);
            sb.append("+ ',' ");
            return sb.toString();
        }
    }

}
