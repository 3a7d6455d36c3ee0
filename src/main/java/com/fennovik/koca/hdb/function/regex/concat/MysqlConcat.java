/*
 * Renders the call as CONCAT(...) with the arguments unchanged and in order, ignoring the incoming
 * function name.
 */
package com.fennovik.koca.hdb.function.regex.concat;

import com.fennovik.koca.hdb.function.FunctionConverter;
import com.fennovik.koca.hdb.function.regex.AbstractSqlWrapper;

public class MysqlConcat implements FunctionConverter {

	@Override
	public String convert(String functionName, String... args) {
		return AbstractSqlWrapper.wrapArgs("CONCAT", args);
	}
}
