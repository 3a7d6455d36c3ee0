package com.fennovik.koca.hdb.function.regex.numtochar;

import com.fennovik.koca.hdb.function.FunctionConverter;

public class MysqlNumToChar implements FunctionConverter {

	@Override
	public String convert(String functionName, String... args) {
		return "CAST(" + args[0] + " AS CHAR)";
	}
}
