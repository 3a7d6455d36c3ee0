package com.fennovik.koca.jdbc.orm.mapper;

import com.fennovik.koca.jdbc.support.RowCallbackHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * 将结果行封装成Map（键为列标签，不区分大小写），并回调
 */
public class ColumnMapRowMapper extends org.springframework.jdbc.core.ColumnMapRowMapper {

  private final RowCallbackHandler<Map<String, Object>> callback;

  public ColumnMapRowMapper(RowCallbackHandler<Map<String, Object>> callback) {
    this.callback = callback;
  }

  @Override
  public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
    Map<String, Object> row = super.mapRow(rs, rowNum);
    if (callback != null) {
      callback.processRow(row);
    }
    return row;
  }
}
