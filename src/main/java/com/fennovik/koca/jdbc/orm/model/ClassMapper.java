package com.fennovik.koca.jdbc.orm.model;

import java.util.Map;

/**
 * 类映射：类及其列映射（键为大写列名）
 */
public class ClassMapper<T> {

  private final Class<T> clazz;
  private final Map<String, ColumnMapper> columnMappers;

  public ClassMapper(Class<T> clazz, Map<String, ColumnMapper> columnMappers) {
    this.clazz = clazz;
    this.columnMappers = columnMappers;
  }

  public Class<T> getClazz() {
    return clazz;
  }

  public Map<String, ColumnMapper> getColumnMappers() {
    return columnMappers;
  }
}
