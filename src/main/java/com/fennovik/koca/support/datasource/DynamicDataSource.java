/*
 * Picks the target data source for each connection request by the name held in
 * DataSourceContextHolder, and publishes itself to DataSourceUtils once set up.
 */
package com.fennovik.koca.support.datasource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 路由数据源：按DataSourceContextHolder中的数据源名称选择目标数据源，未设置时使用默认数据源
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

    @Override
    protected Object determineCurrentLookupKey() {
        return DataSourceContextHolder.getDataSource();
    }

    @Override
    public void afterPropertiesSet() {
        super.afterPropertiesSet();
        // This line runs only after super has resolved the target maps, so a setup that throws
        // never publishes this instance.
        DataSourceUtils.dynamicDataSource = this;
    }
}
