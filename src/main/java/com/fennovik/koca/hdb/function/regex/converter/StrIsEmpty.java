/*
 * Emits a predicate that tests whether args[0] is an empty string. By default it compares with '';
 * for Oracle it tests IS NULL, because Oracle stores an empty string as NULL.
 */
package com.fennovik.koca.hdb.function.regex.converter;

import com.fennovik.koca.hdb.function.FunctionConverter;

public class StrIsEmpty implements FunctionConverter {

    @Override
    public String convert(String functionName, String... args) {
        StringBuilder sb = new StringBuilder();
        sb.append(args[0]);
        sb.append(" = ''");
        return sb.toString();
    }

    public static class Oracle implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            StringBuilder sb = new StringBuilder();
            sb.append(args[0]);
            sb.append(" is null");
            return sb.toString();
        }
    }
}
