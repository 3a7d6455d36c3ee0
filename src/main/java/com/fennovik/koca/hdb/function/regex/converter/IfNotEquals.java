/*
 * Renders a four-argument conditional as SQL text: when args[0] differs from args[1] the
 * expression yields args[2], otherwise args[3]. The outer class emits a standard CASE WHEN
 * expression, and the nested Mysql converter emits MySQL's IF() function with the same meaning.
 */
package com.fennovik.koca.hdb.function.regex.converter;

import com.fennovik.koca.hdb.function.FunctionConverter;

public class IfNotEquals implements FunctionConverter {

    @Override
    public String convert(String functionName, String... args) {
        // At least four arguments are needed; fewer throw ArrayIndexOutOfBoundsException, and any
        // beyond the fourth are ignored. If either compared value is NULL, != evaluates to unknown
        // in SQL, so the else value args[3] is returned.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" case when ");
        stringBuilder.append(args[0]);
        stringBuilder.append(" != ");
        stringBuilder.append(args[1]);
        stringBuilder.append(" then ");
        stringBuilder.append(args[2]);
        stringBuilder.append(" else ");
        stringBuilder.append(args[3]);
        stringBuilder.append(" end ");
        return stringBuilder.toString();
    }


    public static class Mysql implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(" if(");
            stringBuilder.append(args[0]);
            stringBuilder.append(" != ");
            stringBuilder.append(args[1]);
            stringBuilder.append(", ");
            stringBuilder.append(args[2]);
            stringBuilder.append(", ");
            stringBuilder.append(args[3]);
            stringBuilder.append(")");
            return stringBuilder.toString();
        }

    }

}
