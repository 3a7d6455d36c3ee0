/*
 * Renders a bitwise AND of the first two arguments. The default form is the infix 'a & b', with no
 * parentheses around it. The Oracle form is BITAND(...) with all arguments.
 */
package com.fennovik.koca.hdb.function.regex.converter;

import com.fennovik.koca.hdb.function.FunctionConverter;
import com.fennovik.koca.hdb.function.regex.AbstractSqlWrapper;

public class BitAnd implements FunctionConverter {

	@Override
	public String convert(String functionName, String... args) {
		StringBuilder sb = new StringBuilder();
		sb.append(args[0]);
		sb.append(" & ");
		sb.append(args[1]);
		return sb.toString();
	}
	
	public static class Oracle implements FunctionConverter {

		@Override
		public String convert(String functionName, String... args) {
			return AbstractSqlWrapper.wrapArgs("BITAND", args);
		}

	}

}
