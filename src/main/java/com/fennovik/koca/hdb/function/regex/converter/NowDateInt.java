/*
 * Emits an expression for today's date as an eight-digit integer in yyyymmdd form, for example
 * 20200710, and ignores all arguments. Each dialect formats the current date as text without
 * separators and then converts that text to a number.
 */
package com.fennovik.koca.hdb.function.regex.converter;

import com.fennovik.koca.hdb.function.FunctionConverter;

public class NowDateInt implements FunctionConverter {

    @Override
    public String convert(String functionName, String... args) {

        // ORACLE: TO_NUMBER(TO_CHAR(SYSDATE,'yyyymmdd'))
        // MYSQL： CONVERT(DATE_FORMAT(SYSDATE(),'%Y%m%d'),DECIMAL)

        return "CONVERT(DATE_FORMAT(SYSDATE(),'%Y%m%d'),DECIMAL)";
    }

    public static class Sqlserver implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            // Style 112 renders the date as yyyymmdd text, which the CAST then turns into an int.
            return "CAST(CONVERT(VARCHAR,GETDATE(),112) as int)";
        }
    }

    public static class Oracle implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            return "TO_NUMBER(TO_CHAR(SYSDATE,'yyyymmdd'))";
        }
    }


    public static class Postgresql implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            return "CAST(TO_CHAR(CURRENT_TIMESTAMP,'yyyymmdd') as integer)";
        }
    }



}
