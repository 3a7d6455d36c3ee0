package com.fennovik.koca.jdbc.orm.model;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 列映射：列名与类属性、setter 的对应
 */
public class ColumnMapper {

  private String fieldName;
  private String columnName;
  private int jdbcType;
  private Field field;
  private Method setterMethod;

  public String getFieldName() {
    return fieldName;
  }

  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  public String getColumnName() {
    return columnName;
  }

  public void setColumnName(String columnName) {
    this.columnName = columnName;
  }

  public void setJdbcType(int jdbcType) {
    this.jdbcType = jdbcType;
  }

  public Field getField() {
    return field;
  }

  public void setField(Field field) {
    this.field = field;
  }

  public Method getSetterMethod() {
    return setterMethod;
  }

  public void setSetterMethod(Method setterMethod) {
    this.setterMethod = setterMethod;
  }
}
