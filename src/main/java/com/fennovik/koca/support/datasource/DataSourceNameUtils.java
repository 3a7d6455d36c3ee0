package com.fennovik.koca.support.datasource;

/**
 * 由数据源id生成各bean名称
 */
public final class DataSourceNameUtils {

    private DataSourceNameUtils() {
    }

    public static String getDataSourceName(String id) {
        return id + DataSourceConstans.DATA_SOURCE_SUFFIX;
    }

    public static String getJdbcTemplateName(String id) {
        return id + DataSourceConstans.JDBC_TEMPLATE_SUFFIX;
    }

    public static String getNamedParameterJdbcTemplateName(String id) {
        return id + DataSourceConstans.NAMED_JDBC_TEMPLATE_SUFFIX;
    }

    public static String getTransManagerName(String id) {
        return id + DataSourceConstans.TRANSACTION_MANAGER_SUFFIX;
    }
}
