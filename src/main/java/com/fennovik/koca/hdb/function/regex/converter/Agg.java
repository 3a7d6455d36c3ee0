/*
 * Converters that turn a two-argument call into a parenthesized subquery that joins the values of
 * the first argument with commas. The second argument is placed after the aggregate as the text
 * following the select list. Each converter reads args[0] and args[1], so fewer than two arguments
 * throw ArrayIndexOutOfBoundsException.
 */
package com.fennovik.koca.hdb.function.regex.converter;

import com.fennovik.koca.hdb.function.FunctionConverter;

public class Agg {

	public static class Mysql implements FunctionConverter {

		@Override
		public String convert(String functionName, String... args) {
			StringBuilder sb = new StringBuilder();
			sb.append("(");
			sb.append("select group_concat(");
			// With args 'name' and 'from t', this yields (select group_concat(name separator ',' )
			// from t).
			sb.append(args[0]);
			sb.append(" separator ',' ");
			sb.append(") ");
			sb.append(args[1]);
			sb.append(")");
			return sb.toString();
		}
	}

	public static class Oracle implements FunctionConverter {

		@Override
		public String convert(String functionName, String... args) {
			StringBuilder sb = new StringBuilder();
			sb.append("(");
			sb.append("select LISTAGG(");
			sb.append(args[0]);
			sb.append(", ','");
			sb.append(") ");
			sb.append("WITHIN GROUP(ORDER BY ");
			sb.append(args[0]);
			sb.append(") ");
			sb.append(args[1]);
			sb.append(")");
			return sb.toString();
		}
	}

	public static class Mssql implements FunctionConverter {

		@Override
		public String convert(String functionName, String... args) {
			StringBuilder sb = new StringBuilder();
			sb.append("(");
			// Each value gets a leading comma, so the concatenated result begins with ','. Values
			// are ordered by the first argument.
			sb.append("SELECT ','");
			sb.append(" + ");
			sb.append(args[0]);
			sb.append(" ");
			sb.append(args[1]);
			sb.append(" ORDER BY ");
			sb.append(args[0]);
			sb.append(" FOR XML PATH(''))");
			return sb.toString();
		}
	}

	public static class Postgresql implements FunctionConverter {

		@Override
		public String convert(String functionName, String... args) {
			StringBuilder sb = new StringBuilder();
			sb.append("(");
			sb.append("SELECT array_to_string(array_agg(");
			sb.append(args[0]);
			sb.append("), ',') ");
			sb.append(args[1]);
			sb.append(")");
			return sb.toString();
		}
	}
}
