package com.fennovik.koca.sqlparser;

/**
 * Rewrites one SQL text for a target database type.
 */
public interface SqlParser {

	String parser(String sql, String dbType);

	/**
	 * Called before parser; false means the SQL is left alone.
	 */
	default boolean doFilter(String sql, String dbType) {
		return true;
	}
}
