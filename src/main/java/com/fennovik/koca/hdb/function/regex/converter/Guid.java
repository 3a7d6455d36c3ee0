/*
 * Renders a new-identifier call per database. The default gives UUID(...), SQL Server gives
 * NEWID(...) and PostgreSQL gives UUID_GENERATE_V4(...), each passing any arguments through.
 * Oracle gets the fixed text LOWER(SYS_GUID()), which ignores its arguments.
 */
package com.fennovik.koca.hdb.function.regex.converter;

import com.fennovik.koca.hdb.function.FunctionConverter;
import com.fennovik.koca.hdb.function.regex.AbstractSqlWrapper;

public class Guid implements FunctionConverter {

	@Override
	public String convert(String functionName, String... args) {
		return AbstractSqlWrapper.wrapArgs("UUID", args);
	}

	public static class Sqlserver implements FunctionConverter {

		@Override
		public String convert(String functionName, String... args) {
			return AbstractSqlWrapper.wrapArgs("NEWID", args);
		}

	}

	public static class Oracle implements FunctionConverter {

		@Override
		public String convert(String functionName, String... args) {
			return "LOWER(SYS_GUID())";
		}

	}

	public static class Postgresql implements FunctionConverter {

		@Override
		public String convert(String functionName, String... args) {
			return AbstractSqlWrapper.wrapArgs("UUID_GENERATE_V4", args);
		}

	}

}
