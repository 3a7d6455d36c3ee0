package com.fennovik.koca.hdb.function.regex.numtochar;

import com.fennovik.koca.hdb.function.FunctionConverter;

/**
 * The default, used for SQL Server and PostgreSQL.
 */
public class MssqlNumToChar implements FunctionConverter {

	@Override
	public String convert(String functionName, String... args) {
		return "CAST(" + args[0] + " AS VARCHAR)";
	}
}
