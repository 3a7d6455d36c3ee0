package com.fennovik.koca.hdb.function.regex.concat;

import com.fennovik.koca.hdb.function.FunctionConverter;
import com.fennovik.koca.hdb.function.regex.AbstractSqlWrapper;

/**
 * SQL Server CONCAT; NULL arguments count as empty text.
 */
public class MssqlConcat implements FunctionConverter {

	@Override
	public String convert(String functionName, String... args) {
		return AbstractSqlWrapper.wrapArgs("CONCAT", args);
	}
}
