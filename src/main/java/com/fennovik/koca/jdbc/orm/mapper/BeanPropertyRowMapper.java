/*
 * Maps each JDBC result row onto a new instance of a bean class by matching upper-cased column
 * labels against field names or @Column values. The constructor scans the class and all its
 * superclasses once into a ClassMapper. For each row, mapRow creates the bean and walks the
 * columns. Each non-null value is converted to the field's type and stored through a public setter
 * or directly into the field. The finished object then goes to an optional callback. Any failure
 * surfaces as RowMappingException.
 */
package com.fennovik.koca.jdbc.orm.mapper;

import com.fennovik.koca.jdbc.exception.RowMappingException;
import com.fennovik.koca.jdbc.orm.annotation.Column;
import com.fennovik.koca.jdbc.orm.model.ClassMapper;
import com.fennovik.koca.jdbc.orm.model.ColumnMapper;
import com.fennovik.koca.jdbc.support.RowCallbackHandler;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.lang.NonNull;

/**
 * 将结果集封装成指定的对象
 */
public class BeanPropertyRowMapper<T> implements RowMapper<T> {

  private static final Logger log = LoggerFactory.getLogger(BeanPropertyRowMapper.class);
  private static final int TWO = 2;
  /**
   * Null when built with the single-argument constructor, in which case rows are returned without
   * post-processing.
   */
  private RowCallbackHandler<T> callback;
  /**
   * Built once per mapper, with keys that are upper-cased column names.
   */
  private ClassMapper<T> classMapper;


  public BeanPropertyRowMapper(Class<T> clazz) {
    initClassMapper(clazz);
  }

  public BeanPropertyRowMapper(Class<T> clazz, RowCallbackHandler<T> callback) {
    initClassMapper(clazz);
    this.callback = callback;
  }

  /**
   * Scanning happens once here, so the per-row work is only map lookups and conversions.
   */
  private void initClassMapper(Class<T> clazz) {
    classMapper = new ClassMapper<>(clazz, getClassProperties(clazz));
  }

  @Override
  public T mapRow(@NonNull ResultSet resultSet, int rowNum) throws SQLException {

    T rowObj = null;
    // 数据转换
    try {
      // Class.newInstance needs an accessible no-argument constructor, and without one every row
      // fails.
      rowObj = classMapper.getClazz().newInstance();
    } catch (InstantiationException | IllegalAccessException e) {
      throw new RowMappingException(e);
    }
    try {
      ResultSetMetaData metaData = resultSet.getMetaData();
      // 总列数
      int columnCount;
      columnCount = metaData.getColumnCount();

      for (int i = 1; i <= columnCount; i++) {
        // 获取列名
        String columnName;
        // Spring's lookupColumnName prefers the column label, so an alias such as AS USER_NAME is
        // what gets matched.
        columnName = JdbcUtils.lookupColumnName(metaData, i);
        // 类对应属性
        ColumnMapper column = classMapper.getColumnMappers().get(columnName.toUpperCase());
        // 赋值
        if (column != null) {
          // Columns with no matching field are skipped silently. Matching is case-insensitive
          // because both the label and the map keys are upper-cased.
          convertColumnValue(resultSet, rowObj, column, i);
        }
      }
      if (callback != null) {
        // The callback sees the fully populated object before it is returned.
        callback.processRow(rowObj);
      }
      return rowObj;
    } catch (Exception e) {
      // Every failure in the loop or callback, including an unchecked one, is wrapped here, so
      // callers only ever see RowMappingException.
      throw new RowMappingException(e);
    }
  }

  private void convertColumnValue(ResultSet resultSet,
      Object rowObj,
      ColumnMapper columnMapper,
      int i) throws SQLException, InvocationTargetException, IllegalAccessException {
    Object dbValue = null;
    // getObject returns the driver's own Java type for the column, and castType adapts that type
    // to the field.
    dbValue = resultSet.getObject(i);
    // SQL NULL leaves the field at whatever value the new instance already holds.
    if (dbValue != null) {
      setValue(columnMapper, rowObj, dbValue);
    }
  }

  /**
   * 获取类映射属性
   */
  private Map<String, ColumnMapper> getClassProperties(Class<T> clazz) {
    // 获取类映射属性
    Field[] fields = getAllFields(clazz);
    Map<String, ColumnMapper> columnMappers = new HashMap<>(4);
    for (Field field : fields) {
      ColumnMapper columnMapper = new ColumnMapper();
      columnMapper.setFieldName(field.getName());
      // By default a field maps to a column of the same name, and @Column overrides that below.
      columnMapper.setColumnName(field.getName());
      // 判断字段注解
      Column column = field.getAnnotation(Column.class);
      if (column != null) {
        columnMapper.setColumnName(column.value());
        columnMapper.setJdbcType(column.type());
        // 一个属性只有一个注解有效
        if (columnMappers.containsKey(column.value().toUpperCase())) {
          // An annotated field evicts an earlier entry with the same upper-cased name, so an
          // annotation beats a plain field name. For example, userName annotated @Column("name")
          // replaces an earlier unannotated field called name.
          columnMappers.remove(column.value().toUpperCase());
        }
      }
      columnMapper.setField(field);
      // 判断 Setter 方法
      String setterMethodName = getSetterMethodName(columnMapper.getFieldName());
      // 获取 setter 方法
      try {
        // getMethod finds public setters only, inherited ones included, and here it needs one
        // taking exactly the field's type.
        Method setterMethod = clazz.getMethod(setterMethodName, field.getType());
        columnMapper.setSetterMethod(setterMethod);
      } catch (NoSuchMethodException e) {
        try {
          Method setterMethod = clazz.getMethod(setterMethodName, field.getGenericType().getClass());
          columnMapper.setSetterMethod(setterMethod);
        } catch (NoSuchMethodException e2) {
          // Without a setter, the field is opened for direct reflective writes, which setValue
          // then uses.
          columnMapper.getField().setAccessible(true);
        }
      }
      // 添加列字段，转大写
      if (!columnMappers.containsKey(columnMapper.getColumnName().toUpperCase())) {
        columnMappers.put(columnMapper.getColumnName().toUpperCase(), columnMapper);
      }
    }
    return columnMappers;
  }

  /**
   * 获取字段
   */
  private static Field[] getAllFields(Class clazz) {
    List<Field> fieldList = new ArrayList<>();
    Class tempClass = clazz;
    // Climbs to Object, adding each level's declared fields, private and static ones included,
    // with the subclass first.
    while (tempClass != null) {
      fieldList.addAll(Arrays.asList(tempClass.getDeclaredFields()));
      tempClass = tempClass.getSuperclass();
    }
    Field[] fields = new Field[fieldList.size()];
    fieldList.toArray(fields);
    return fields;
  }

  /**
   * 获取set方法
   *
   * @param str 字段名
   */
  private static String getSetterMethodName(String str) {
    // A one-character name is not capitalized, so x gives setx.
    if (str.length() < TWO) {
      return "set".concat(str);
    } else if (str.length() > 1 && Character.isUpperCase(str.charAt(1))) {
      return "set".concat(str);
    }
    String firstLetter = str.substring(0, 1).toUpperCase();
    return "set".concat(firstLetter).concat(str.substring(1, str.length()));
  }

  /**
   * 赋值
   */
  private boolean setValue(ColumnMapper column,
      Object object,
      Object value)
      throws InvocationTargetException, IllegalAccessException, SQLException {
    // Conversion targets the field's declared type, even when a setter is invoked.
    Object columnJavaValue = castType(value, column.getField().getType());
    Method method = column.getSetterMethod();
    if (method != null) {
      method.invoke(object, columnJavaValue);
    } else {
      column.getField().set(object, columnJavaValue);
    }
    return true;
  }

  /**
   * 数据类型转换
   */
  private <T> T castType(Object originObj, Class<T> clazz) throws SQLException {
    // A primitive target class never passes isInstance, so a boxed value bound for an int field
    // falls through to the branches below.
    if (originObj != null && clazz.isInstance(originObj)) {
      return (T) originObj;
    }
    /*
      如果字段类型是int、long、byte、char、short、boolean、float和double，
      在对象为空的情况，取0、false、0.0等值
    */
    if (clazz == Integer.class || clazz == int.class) {
      if (originObj == null) {
        return clazz == int.class ? (T) new Integer(0) : null;
      }
      // Other numbers are converted through their text, so a BigDecimal 42 becomes Integer 42,
      // while 42.5 throws NumberFormatException.
      return originObj instanceof Integer ? (T) originObj : (T) new Integer(originObj.toString());
    } else if (clazz == Long.class || clazz == long.class) {
      if (originObj == null) {
        return clazz == long.class ? (T) new Long(0) : null;
      }
      return originObj instanceof Long ? (T) originObj : (T) new Long(originObj.toString());
    } else if (clazz == Byte.class || clazz == byte.class) {
      if (originObj == null) {
        return clazz == byte.class ? (T) new Byte((byte) 0) : null;
      }
      return originObj instanceof Byte ? (T) originObj : (T) new Byte(originObj.toString());
    } else if (clazz == Character.class || clazz == char.class) {
      if (originObj == null) {
        return clazz == char.class ? (T) new Character('\000') : null;
      }
      // Text such as a CHAR(1) column gives its first character.
      return originObj instanceof Character ? (T) originObj
          : (T) new Character(originObj.toString().isEmpty() ? '\000' : originObj.toString().charAt(0));
    } else if (clazz == Short.class || clazz == short.class) {
      if (originObj == null) {
        return clazz == short.class ? (T) new Short((short) 0) : null;
      }
      return originObj instanceof Short ? (T) originObj : (T) new Short(originObj.toString());
    } else if (clazz == Boolean.class || clazz == boolean.class) {
      if (originObj == null) {
        return clazz == boolean.class ? (T) new Boolean(false) : null;
      } else if (originObj instanceof Number) {
        // Numbers become true for any non-zero int value, so 1 and -1 give true but 0.5 truncates
        // to 0 and gives false. Text goes through Boolean parsing, where only "true" in any case
        // is true.
        return (T) new Boolean(((Number) originObj).intValue() != 0);
      }
      return originObj instanceof Boolean ? (T) originObj : (T) new Boolean(originObj.toString());
    } else if (clazz == Float.class || clazz == float.class) {
      if (originObj == null) {
        return clazz == float.class ? (T) new Float(0) : null;
      }
      return originObj instanceof Float ? (T) originObj : (T) new Float(originObj.toString());
    } else if (clazz == Double.class || clazz == double.class) {
      if (originObj == null) {
        return clazz == double.class ? (T) new Double(0) : null;
      }
      return originObj instanceof Double ? (T) originObj : (T) new Double(originObj.toString());
    }
    // Non-primitive targets have no default for null.
    if (originObj == null) {
      return null;
    }
    return castObjectType(originObj, clazz);
  }

  /**
   * 类型转换
   */
  private <T> T castObjectType(Object originObj, Class<T> clazz) throws SQLException {
    if (originObj instanceof Clob) {
      Clob clob = (Clob) originObj;
      // LOB contents are read whole starting at position 1, because JDBC positions count from 1,
      // whatever the target type is.
      return (T) clob.getSubString(1L, (int) clob.length());
    } else if (originObj instanceof Blob) {
      Blob blob = (Blob) originObj;
      return (T) blob.getBytes(1L, (int) blob.length());
    } else if (clazz == String.class) {
      return (T) originObj.toString();
    } else if (clazz == BigDecimal.class) {
      // BigDecimal is built from the text form, so a Double 0.1 gives 0.1 rather than its exact
      // binary value.
      return (T) new BigDecimal(originObj.toString());
    } else if (clazz == Date.class && originObj instanceof java.sql.Date) {
      return (T) new Date(((java.sql.Date) originObj).getTime());
    } else if (clazz == Date.class && originObj instanceof Time) {
      return (T) new Date(((Time) originObj).getTime());
    } else if (clazz == Date.class && originObj instanceof Timestamp) {
      return (T) new Date(((Timestamp) originObj).getTime());
    } else {
      // Any other value is returned unchanged, and a mismatched type makes the reflective write
      // throw IllegalArgumentException, which mapRow wraps.
      return (T) originObj;
    }
  }
}
