/*
 * Defines a source of function-name replacements for one database type: getDbType names the type
 * and collect returns a map from upper-case function names to the names that replace them.
 */
package com.fennovik.koca.hdb.function.colletor;

import java.util.Map;

public interface SqlFunctionCollector {
	String getDbType();

	Map<String, String> collect();

}
