/*
 * Stored procedure definition. When dataSource has text, DataSourceUtils resolves that id;
 * otherwise the default DataSource bean is used.
 */
package com.fennovik.koca.bex.config;

/**
 * 存储过程接口：在默认或指定 id 的数据源上调用
 */
public class ProcBexApi extends BexApi {
    private String procedure;
    private String dataSource;

    public String getProcedure() {
        return procedure;
    }

    public void setProcedure(String procedure) {
        this.procedure = procedure;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }
}
