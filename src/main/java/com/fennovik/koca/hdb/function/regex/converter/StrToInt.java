/*
 * Casts a string expression to a number: CAST(... as DECIMAL) by default, CONVERT(..., DECIMAL)
 * for MySQL, and for Oracle TO_NUMBER with all arguments passed through wrapArgs.
 */
package com.fennovik.koca.hdb.function.regex.converter;

import com.fennovik.koca.hdb.function.FunctionConverter;
import com.fennovik.koca.hdb.function.regex.AbstractSqlWrapper;

/**
 * 字符串转换数字
 */
public class StrToInt implements FunctionConverter {


    @Override
    public String convert(String functionName, String... args) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("cast(");
        stringBuilder.append(args[0]);
        stringBuilder.append(" as DECIMAL)");
        return stringBuilder.toString();
    }


    public static class Mysql implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("CONVERT(");
            stringBuilder.append(args[0]);
            // MySQL treats DECIMAL without precision as DECIMAL(10,0), so fractional digits are
            // rounded away; '12.7' becomes 13.
            stringBuilder.append(", DECIMAL)");
            return stringBuilder.toString();
        }

    }

    public static class Oracle implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            return AbstractSqlWrapper.wrapArgs("TO_NUMBER", args);
        }
    }



}
