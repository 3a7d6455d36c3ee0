package com.fennovik.koca.hdb.function.regex.concat;

import com.fennovik.koca.hdb.function.FunctionConverter;

/**
 * Joins the arguments with the || operator: "a", "b" gives "(a||b)".
 */
public class OracleConcat implements FunctionConverter {

	@Override
	public String convert(String functionName, String... args) {
		return "(" + String.join("||", args) + ")";
	}
}
