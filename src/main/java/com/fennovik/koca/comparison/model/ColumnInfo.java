/*
 * Carries one column's name and data type for a comparison, with a same flag that is false until
 * set.
 */
package com.fennovik.koca.comparison.model;

/**
 * 字段信息
 */
public class ColumnInfo {

    private String columnName;

    private String dataType;

    /** 另一库是否有同名字段 */
    private boolean same;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public boolean isSame() {
        return same;
    }

    public void setSame(boolean same) {
        this.same = same;
    }
}
