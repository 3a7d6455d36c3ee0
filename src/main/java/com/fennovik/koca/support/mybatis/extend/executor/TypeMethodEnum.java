/*
 * Pairs each XML node type with the name of the JdbcHelper method that JdbcHelperExecutor looks up
 * by reflection: jdbcUpdate calls update, and batch calls batchUpdate.
 */
package com.fennovik.koca.support.mybatis.extend.executor;

public enum TypeMethodEnum {
	
	BATCH("batch","batchUpdate"),
	JDBCUPDATE("jdbcUpdate","update");
	
	private String nodeType;
	private String methodName;
	
	TypeMethodEnum() {}
	
	TypeMethodEnum(String nodeType, String methodName) {
		this.nodeType = nodeType;
		this.methodName = methodName;
	}

	public String getNodeType() {
		return nodeType;
	}

	public String getMethodName() {
		return methodName;
	}
	
}
