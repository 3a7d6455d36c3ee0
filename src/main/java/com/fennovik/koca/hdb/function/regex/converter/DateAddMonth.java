/*
 * Renders adding args[1] months to the date args[0] for four databases. There is no top-level
 * default converter, only the nested classes.
 */
package com.fennovik.koca.hdb.function.regex.converter;

import com.fennovik.koca.hdb.function.FunctionConverter;
import com.fennovik.koca.hdb.function.regex.AbstractSqlWrapper;

public class DateAddMonth {

	public static class Sqlserver implements FunctionConverter {

		@Override
		public String convert(String functionName, String... args) {
			StringBuilder sb = new StringBuilder();
			// DATEADD takes the count before the date, so the arguments are swapped: args 'd' and
			// '2' give DATEADD(MONTH,2,d).
			sb.append("DATEADD(MONTH,");
			sb.append(args[1]);
			sb.append(",");
			sb.append(args[0]);
			sb.append(")");
			return sb.toString();
		}

	}

	public static class Oracle implements FunctionConverter {

		@Override
		public String convert(String functionName, String... args) {
			// ADD_MONTHS keeps the date-then-count order of the incoming arguments.
			return AbstractSqlWrapper.wrapArgs("ADD_MONTHS", args);
		}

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
			// Joins the count with 'month' and casts the result, e.g. (d + (2 ||
			// 'month')::interval).
			sb.append(" || 'month')::interval");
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
			sb.append(" month");
			sb.append(")");
			return sb.toString();
		}

	}
}
