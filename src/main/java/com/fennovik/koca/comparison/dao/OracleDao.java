/*
 * MyBatis mapper that the service uses for data sources whose driver class name contains "oracle".
 * It has the same two queries as the MySQL mapper, for tables and for columns, each taking the
 * parameter map.
 */
package com.fennovik.koca.comparison.dao;

import com.fennovik.koca.comparison.model.ColumnInfo;
import com.fennovik.koca.comparison.model.TableInfo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface OracleDao {

    /**
     * 查询表
     * 
     * @param params
     * @return
     */
    List<TableInfo> queryTableList(Map<String, Object> params);

    /**
     * 查询字段
     * 
     * @param params
     * @return
     */
    List<ColumnInfo> queryColumns(Map<String, Object> params);

}
