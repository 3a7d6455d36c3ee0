package com.fennovik.koca.hdb.function;

/**
 * Target database types; looked up by name().
 */
public enum DbTypeEnum {
	mysql, oracle, sqlserver, postgresql
}
