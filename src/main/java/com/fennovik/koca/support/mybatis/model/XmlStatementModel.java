/*
 * Holds one statement's id, SQL text, data source id, statement kind and fetch size as a mutable
 * value object. The constructor sets all five fields, and each field has a plain getter and
 * setter. No field is validated, so any of them may be null.
 */
package com.fennovik.koca.support.mybatis.model;

import com.fennovik.koca.support.mybatis.extend.executor.TypeMethodEnum;

/**
 * XML statement对象
 */
public class XmlStatementModel {

    /**
     * statement id
     */
    private String id;

    /**
     * sql
     */
    private String sql;

    /**
     * dataSource id
     */
    private String dataSourceId;

    /**
     * statement 类型
     */
    private TypeMethodEnum type;

    /**
     * jdbc fetchSize
     */
    private Integer fetchSize;

    /**
     * dataSourceId holds the data source id. type selects the statement
     * kind from TypeMethodEnum.
     */
    public XmlStatementModel(String id, String sql, String dataSourceId, TypeMethodEnum type, Integer fetchSize) {
        this.id = id;
        this.sql = sql;
        this.dataSourceId = dataSourceId;
        this.type = type;
        // fetchSize is a boxed Integer, so it can hold null, which an int field could not.
        this.fetchSize = fetchSize;
    }

    public TypeMethodEnum getType() {
        return type;
    }

    public void setType(TypeMethodEnum type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public Integer getFetchSize() {
        return fetchSize;
    }

    public void setFetchSize(Integer fetchSize) {
        this.fetchSize = fetchSize;
    }
}
