package com.fennovik.koca.hdb.function.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "koca.jdbc.sql-function.replace")
public class SqlFunctionReplaceProperties {

	/**
	 * Turns the SQL function rewriting on.
	 */
	private boolean enabled = false;

	/**
	 * Most rewritten statements kept; 0 or less means no bound.
	 */
	private int cacheSize = 1000;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getCacheSize() {
		return cacheSize;
	}

	public void setCacheSize(int cacheSize) {
		this.cacheSize = cacheSize;
	}
}
