package com.fennovik.koca.hdb.function.regex.charindex;

import com.fennovik.koca.hdb.function.FunctionConverter;

/**
 * CHARINDEX takes the text to find first, so the two arguments are swapped.
 */
public class MssqlCharIndex implements FunctionConverter {

	@Override
	public String convert(String functionName, String... args) {
		return "CHARINDEX(" + args[1] + "," + args[0] + ")";
	}
}
