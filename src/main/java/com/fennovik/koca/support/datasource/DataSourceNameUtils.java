package com.fennovik.koca.support.datasource;

/**
 * 由数据源id生成各bean名称
 */
public final class DataSourceNameUtils {

    private DataSourceNameUtils() {
    }

    public static String getDataSourceName(String id) {
        return id + DataSourceConstants.DATA_SOURCE_SUFFIX;
    }

    public static String getJdbcTemplateName(String id) {
        return id + DataSourceConstants.JDBC_TEMPLATE_SUFFIX;
    }

    public static String getNamedParameterJdbcTemplateName(String id) {
        return id + DataSourceConstants.NAMED_JDBC_TEMPLATE_SUFFIX;
    }

    public static String getTransManagerName(String id) {
        return id + DataSourceConstants.TRANSACTION_MANAGER_SUFFIX;
    }
}
