package com.fennovik.koca.support.datasource;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.util.Assert;

/**
 * 数据源工具：按id获取数据源，切换/恢复当前线程的数据源
 */
public final class DataSourceUtils {

    static volatile DynamicDataSource dynamicDataSource;

    private DataSourceUtils() {
    }

    /**
     * 获取数据源
     * @param id 数据源id（或DataSourceContextHolder中的数据源名称）
     * @return 数据源，未定义时返回null
     */
    public static DataSource get(String id) {
        Assert.hasText(id, "数据源id不能为空");
        if (dynamicDataSource == null) {
            return null;
        }
        Map<Object, DataSource> dataSources = dynamicDataSource.getResolvedDataSources();
        DataSource dataSource = dataSources.get(id);
        return dataSource != null ? dataSource : dataSources.get(DataSourceNameUtils.getDataSourceName(id));
    }

    /**
     * 当前线程切换到指定数据源
     * @param id 数据源id
     */
    public static void set(String id) {
        DataSourceContextHolder.setDataSource(DataSourceNameUtils.getDataSourceName(id));
    }

    /**
     * 当前线程恢复默认数据源
     */
    public static void reset() {
        DataSourceContextHolder.remove();
    }
}
