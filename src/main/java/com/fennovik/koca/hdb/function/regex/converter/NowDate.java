/*
 * Emits the current date-time expression for each dialect and ignores every argument. The outer
 * class produces SYSDATE() with parentheses, Oracle's converter emits bare SYSDATE, SQL Server's
 * GETDATE() and PostgreSQL's CURRENT_TIMESTAMP.
 */
package com.fennovik.koca.hdb.function.regex.converter;

import com.fennovik.koca.hdb.function.FunctionConverter;

public class NowDate implements FunctionConverter {

    @Override
    public String convert(String functionName, String... args) {

        return "SYSDATE()";
    }

    public static class Sqlserver implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            return "GETDATE()";
        }
    }

    public static class Oracle implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            return "SYSDATE";
        }
    }


    public static class Postgresql implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            return "CURRENT_TIMESTAMP";
        }
    }



}
