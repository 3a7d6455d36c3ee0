/*
 * Declares the comparison operations between a test (source) and a production (target) database:
 * an overall table comparison, the tables found on only one side, and the column detail of one
 * table. The last two methods fetch tables or columns from a data source named by the caller, and
 * the other operations are built on them.
 */
package com.fennovik.koca.comparison.service;

import com.fennovik.koca.comparison.model.ColumnInfo;
import com.fennovik.koca.comparison.model.TableInfo;

import java.util.List;
import java.util.Map;

public interface ComparisonService {

    /**
     * 业务总对比
     * 
     * @return
     */
    List<TableInfo> queryList(Map<String, Object> param);

    /**
     * 业务测试库新增表
     * 
     * @return
     */
    List<TableInfo> querySourceTableList(Map<String, Object> param);
    
    /**
     * 业务生产库新增表
     * 
     * @return
     */
    List<TableInfo> queryTargetTableList(Map<String, Object> param);

    /**
     * 表详情
     * 
     * @return
     */
    Map<String, Object> getTable(Map<String, Object> param);

    /**
     * 指定数据库的所有表
     * 
     * @param param
     * @param dataSourceName
     * @return
     */
    List<TableInfo> queryTableList(Map<String, Object> param, String dataSourceName);

    /**
     * 指定数据库的指定表的所有字段
     * 
     * @param param
     * @param dataSourceName
     * @return
     */
    List<ColumnInfo> queryTableColumnsList(Map<String, Object> param, String dataSourceName);

}
