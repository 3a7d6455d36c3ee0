/*
 * Renders args[0] plus args[1]. The default form is the plain '(a + b)'. PostgreSQL and MySQL
 * treat args[1] as a number of days: PostgreSQL casts it, joined with 'day', to an interval, and
 * MySQL uses DATE_ADD with a day interval.
 */
package com.fennovik.koca.hdb.function.regex.converter;

import com.fennovik.koca.hdb.function.FunctionConverter;

public class DateAddInterval implements FunctionConverter {

	@Override
	public String convert(String functionName, String... args) {
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		sb.append(args[0]);
		sb.append(" + ");
		sb.append(args[1]);
		sb.append(")");
		return sb.toString();
	}

	public static class Postgresql implements FunctionConverter {

		@Override
		public String convert(String functionName, String... args) {
			StringBuilder sb = new StringBuilder();
			sb.append("(");
			sb.append(args[0]);
			sb.append(" + ");
			sb.append("(");
			sb.append(args[1]);
			// For args 'now()' and '3', this yields (now() + (3 || 'day')::interval).
			sb.append(" || 'day')::interval");
			sb.append(")");
			return sb.toString();
		}

	}

	public static class Mysql implements FunctionConverter {

		@Override
		public String convert(String functionName, String... args) {
			StringBuilder sb = new StringBuilder();
			sb.append("DATE_ADD(");
			sb.append(args[0]);
			sb.append(",interval ");
			sb.append(args[1]);
			sb.append(" day");
			sb.append(")");
			return sb.toString();
		}

	}
}
