/*
 * Holds the suffixes joined to a data source id to name that source's beans; the private
 * constructor keeps this constants holder from being instantiated.
 */
package com.fennovik.koca.support.datasource;

public final class DataSourceConstants {
    private DataSourceConstants() {
    }

    public static final String SQL_SESSION_FACTORY_SUFFIX = "-sqlSessionFactory";
    public static final String DATA_SOURCE_SUFFIX = "DataSource";
    public static final String TRANSACTION_MANAGER_SUFFIX = "TransManager";
    public static final String JDBC_TEMPLATE_SUFFIX = "JdbcTemplate";
    public static final String NAMED_JDBC_TEMPLATE_SUFFIX = "NamedParameterJdbcTemplate";
}
