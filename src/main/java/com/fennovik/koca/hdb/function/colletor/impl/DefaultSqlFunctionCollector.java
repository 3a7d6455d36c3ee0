package com.fennovik.koca.hdb.function.colletor.impl;

import com.fennovik.koca.hdb.function.colletor.SqlFunctionCollector;

import java.util.Map;

/**
 * Function-name replacements read from func_replace/&lt;dbType&gt;.properties.
 */
public class DefaultSqlFunctionCollector implements SqlFunctionCollector {

	private String dbType;
	private Map<String, String> funcReplaceMap;

	@Override
	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	@Override
	public Map<String, String> collect() {
		return funcReplaceMap;
	}

	public void setFuncReplaceMap(Map<String, String> funcReplaceMap) {
		this.funcReplaceMap = funcReplaceMap;
	}
}
