/*
 * Base for a function that is located in SQL text by a regex and rewritten. A subclass supplies
 * the name, the database types it serves and the argument count. wrap() checks the count before
 * handing the call to wrapSql(), and wrapArgs() renders name(arg1,arg2,...).
 */
package com.fennovik.koca.hdb.function.regex;

import java.util.List;
import java.util.regex.Pattern;

/**
 * @Description sql包装
 */
public abstract class AbstractSqlWrapper {

	public abstract String getName();

	public abstract List<String> getDbTypes();

	/**
	 * -1 means one or more arguments, 0 means none, and a positive value means exactly that many.
	 */
	public int getArgsNum() {
		return -1;
	}

	/**
	 * 匹配函数名及其左括号的正则（忽略大小写）
	 * 
	 * @return
	 */
	public Pattern regex() {
		return Pattern.compile("(?i)\\W" + getName() + "\\(");
	}

	/**
	 * 替换
	 * 
	 * @param functionName
	 * @param args
	 * @return
	 */
	public String wrap(String functionName, String... args) {
		int argsNum = getArgsNum();
		// For example, with getArgsNum() of 2 and three args, all three checks fail and the
		// message reads 'expected: 2, actual: 3'. With -1 and no args, the call also throws.
		boolean argN = argsNum == -1 && args != null && args.length > 0;
		boolean arg0 = argN ? argN
				: (argsNum == 0 && (args == null || args.length == 0));
		boolean argNum = arg0 ? arg0
				: (argsNum > 0 && args != null && args.length == argsNum);
		if (argNum) {
			return wrapSql(functionName, args);
		} else {
			throw new IllegalArgumentException(
					functionName + " args size error.expected: " + getArgsNum()
							+ ", actual: " + (args == null ? 0 : args.length));
		}

	}

	/**
	 * 替换sql
	 * 
	 * @param functionName
	 * @param args
	 * @return
	 */
	public abstract String wrapSql(String functionName, String... args);

	/**
	 * sql拼接
	 * 
	 * @param functionName
	 * @param args
	 * @return
	 */
	public static String wrapArgs(String functionName, String... args) {
		StringBuilder result = new StringBuilder(functionName);
		result.append("(");
		if (args != null && args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				if (i > 0) {
					result.append(",");
				}
				result.append(args[i]);
			}
		}
		return result.append(")").toString();
	}

}
