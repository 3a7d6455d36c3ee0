package com.fennovik.koca.hdb.function.regex.converter;

import com.fennovik.koca.hdb.function.FunctionConverter;

/**
 * The default turns the call into the infix | operator: "a | b".
 */
public class BitOr implements FunctionConverter {

	@Override
	public String convert(String functionName, String... args) {
		StringBuilder sb = new StringBuilder();
		sb.append(args[0]);
		sb.append(" | ");
		sb.append(args[1]);
		return sb.toString();
	}

	/**
	 * Oracle has only BITAND, so a OR b is written as (a + b - BITAND(a,b)).
	 */
	public static class Oracle implements FunctionConverter {

		@Override
		public String convert(String functionName, String... args) {
			StringBuilder sb = new StringBuilder();
			sb.append("(");
			sb.append(args[0]);
			sb.append(" + ");
			sb.append(args[1]);
			sb.append(" - BITAND(");
			sb.append(args[0]);
			sb.append(",");
			sb.append(args[1]);
			sb.append("))");
			return sb.toString();
		}

	}

}
