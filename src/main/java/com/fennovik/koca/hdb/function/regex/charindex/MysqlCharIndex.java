/*
 * Renders the call as INSTR(...), passing the arguments through unchanged and in their given
 * order, and ignores the incoming function name.
 */
package com.fennovik.koca.hdb.function.regex.charindex;

import com.fennovik.koca.hdb.function.FunctionConverter;
import com.fennovik.koca.hdb.function.regex.AbstractSqlWrapper;

public class MysqlCharIndex implements FunctionConverter {

	@Override
	public String convert(String functionName, String... args) {
		return AbstractSqlWrapper.wrapArgs("INSTR", args);
	}
}
