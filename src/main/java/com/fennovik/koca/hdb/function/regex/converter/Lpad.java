/*
 * Left-pads args[0] to length args[1] with args[2], passing the arguments straight to LPAD except
 * on SQL Server.
 */
package com.fennovik.koca.hdb.function.regex.converter;

import com.fennovik.koca.hdb.function.FunctionConverter;
import com.fennovik.koca.hdb.function.regex.AbstractSqlWrapper;

public class Lpad implements FunctionConverter {

    @Override
    public String convert(String functionName, String... args) {
        return AbstractSqlWrapper.wrapArgs("LPAD", args);
    }

    public static class Sqlserver implements FunctionConverter {

        @Override
        public String convert(String functionName, String... args) {
            // SQL Server has no LPAD, so the pad is REPLICATE(pad, length - LEN(str)) placed
            // before str; ('7', 3, '0') gives 3 - 1 = 2 copies, i.e. '007'.
            return "CONCAT(REPLICATE(" + args[2] + ", " + args[1] + " - LEN(" + args[0] + "))," + args[0] + ")";
        }
    }
}
