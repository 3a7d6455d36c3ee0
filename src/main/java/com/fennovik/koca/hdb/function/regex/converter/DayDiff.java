/*
 * Each nested converter builds a day-difference call for one SQL dialect by joining its argument
 * strings. The Postgresql, Sqlserver and Oracle variants read args[0] and args[1] without checking
 * the length, so fewer than two arguments throws.
 */
package com.fennovik.koca.hdb.function.regex.converter;

import com.fennovik.koca.hdb.function.FunctionConverter;
import com.fennovik.koca.hdb.function.regex.AbstractSqlWrapper;

/**
 * Every variant yields args[0] minus args[1] in days.
 */
public class DayDiff {

	public static class Postgresql implements FunctionConverter {

		@Override
		public String convert(String functionName, String... args) {
			StringBuilder sb = new StringBuilder();
			// DATE_PART('DAY', ...) takes the day field of the interval left by subtracting the
			// two values, and the cast turns it into an integer.
			sb.append("CAST(DATE_PART('DAY',");
			sb.append(args[0]);
			sb.append("-");
			sb.append(args[1]);
			sb.append(") as integer)");
			return sb.toString();
		}
	}

	/**
	 * DATEDIFF counts from its second argument to its third, so the arguments are swapped.
	 */
	public static class Sqlserver implements FunctionConverter {

		@Override
		public String convert(String functionName, String... args) {
			StringBuilder sb = new StringBuilder();
			sb.append("DATEDIFF(DAY,");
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
			StringBuilder sb = new StringBuilder();
			// The parentheses keep the subtraction grouped when the result sits inside a larger
			// expression, as in x * (a - b).
			sb.append("(");
			sb.append(args[0]);
			sb.append(" - ");
			sb.append(args[1]);
			sb.append(")");
			return sb.toString();
		}
	}

	public static class Mysql implements FunctionConverter {

		@Override
		public String convert(String functionName, String... args) {
			// DATEDIFF keeps the given order, args[0] first.
			return AbstractSqlWrapper.wrapArgs("DATEDIFF", args);
		}
	}
}
