/*
 * Renders the call under each database's own name. The default gives CHR(...) and SQL Server gives
 * CHAR(...), both with all arguments. MySQL gives CHAR(x USING ASCII), which reads only the first
 * argument.
 */
package com.fennovik.koca.hdb.function.regex.converter;

import com.fennovik.koca.hdb.function.FunctionConverter;
import com.fennovik.koca.hdb.function.regex.AbstractSqlWrapper;

public class Chr implements FunctionConverter {

	@Override
	public String convert(String functionName, String... args) {
		return AbstractSqlWrapper.wrapArgs("CHR", args);
	}
	
	public static class Mysql implements FunctionConverter {

		@Override
		public String convert(String functionName, String... args) {
			StringBuilder sb = new StringBuilder();
			// An empty argument array throws ArrayIndexOutOfBoundsException here.
			sb.append("CHAR(");
			sb.append(args[0]);
			sb.append(" USING ASCII)");
			return sb.toString();
		}

	}
	
	public static class Sqlserver implements FunctionConverter {

		@Override
		public String convert(String functionName, String... args) {
			return AbstractSqlWrapper.wrapArgs("CHAR", args);
		}

	}

}
