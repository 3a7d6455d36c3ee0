package com.fennovik.koca.hdb.function.regex.ifelse;

import com.fennovik.koca.hdb.function.FunctionConverter;

/**
 * Four arguments: args[2] when args[0] = args[1], otherwise args[3], as a CASE expression.
 */
public class MssqlIfEquals implements FunctionConverter {

	@Override
	public String convert(String functionName, String... args) {
		StringBuilder sb = new StringBuilder();
		sb.append(" case when ");
		sb.append(args[0]);
		sb.append(" = ");
		sb.append(args[1]);
		sb.append(" then ");
		sb.append(args[2]);
		sb.append(" else ");
		sb.append(args[3]);
		sb.append(" end ");
		return sb.toString();
	}
}
