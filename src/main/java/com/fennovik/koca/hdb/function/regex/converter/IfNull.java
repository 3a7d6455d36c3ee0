/*
 * Translates IfNull calls into each dialect's SQL. With exactly two arguments every nested
 * converter delegates to AbstractSqlWrapper.wrapArgs with the dialect's null-substitution
 * function. Any other count is treated as the three-argument form, which yields args[1] when
 * args[0] is null and args[2] otherwise. Mysql builds that form with IF(), and the other three
 * converters share caseWhen. The outer class implements no converter itself, so only the nested
 * dialect classes can be used.
 */
package com.fennovik.koca.hdb.function.regex.converter;

import com.fennovik.koca.hdb.function.FunctionConverter;
import com.fennovik.koca.hdb.function.regex.AbstractSqlWrapper;

/**
 * 用法
 * IfNull(`table1`.`rq`,cast(CONVERT(sysdate(),DATE) as date))
 */
public class IfNull {

    /**
     * Argument count that selects the native two-argument function instead of the conditional
     * form.
     */
    private static final int TWO = 2;

    /**
     * 三个参数时没有直接对应的函数，提供case when 等同转化
     * @param args 参数
     * @return sql
     */
    private static String caseWhen(String... args) {
        // Reads exactly args[0..2], so a one-argument call reaching here throws
        // ArrayIndexOutOfBoundsException and a fourth argument is dropped. Example: (a, 0, a)
        // gives " case when a is null then 0 else a end ".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" case when ");
        stringBuilder.append(args[0]);
        stringBuilder.append(" is null");
        stringBuilder.append(" then ");
        stringBuilder.append(args[1]);
        stringBuilder.append(" else ");
        stringBuilder.append(args[2]);
        stringBuilder.append(" end ");
        return stringBuilder.toString();
    }


    public static class Mysql implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            if (args.length == TWO) {
                return AbstractSqlWrapper.wrapArgs("IFNULL", args);
            }
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(" if(");
            stringBuilder.append(args[0]);
            stringBuilder.append(" is null, ");
            stringBuilder.append(args[1]);
            stringBuilder.append(", ");
            stringBuilder.append(args[2]);
            stringBuilder.append(")");
            return stringBuilder.toString();
        }

    }

    public static class Oracle implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            if (args.length == TWO) {
                return AbstractSqlWrapper.wrapArgs("NVL", args);
            }
            return caseWhen(args);
        }
    }

    public static class Sqlserver implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            if (args.length == TWO) {
                return AbstractSqlWrapper.wrapArgs("ISNULL", args);
            }
            return caseWhen(args);
        }
    }

    public static class Postgresql implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            if (args.length == TWO) {
                return AbstractSqlWrapper.wrapArgs("COALESCE", args);
            }
            return caseWhen(args);
        }
    }

}
