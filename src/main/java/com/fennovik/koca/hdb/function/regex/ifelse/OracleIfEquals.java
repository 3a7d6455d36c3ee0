package com.fennovik.koca.hdb.function.regex.ifelse;

import com.fennovik.koca.hdb.function.FunctionConverter;
import com.fennovik.koca.hdb.function.regex.AbstractSqlWrapper;

/**
 * Four arguments in DECODE's own order: DECODE(value, compared, equal result, other result).
 */
public class OracleIfEquals implements FunctionConverter {

	@Override
	public String convert(String functionName, String... args) {
		return AbstractSqlWrapper.wrapArgs("DECODE", args);
	}
}
