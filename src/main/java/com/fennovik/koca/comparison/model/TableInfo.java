/*
 * Carries one table's name and its comparison outcome. sameFlag is a Boolean, so it stays null
 * until set, which is distinct from false.
 */
package com.fennovik.koca.comparison.model;

/**
 * 表信息
 */
public class TableInfo {

    private String tableName;

    /** 两库表结构是否相同 */
    private Boolean sameFlag;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Boolean getSameFlag() {
        return sameFlag;
    }

    public void setSameFlag(Boolean sameFlag) {
        this.sameFlag = sameFlag;
    }
}
