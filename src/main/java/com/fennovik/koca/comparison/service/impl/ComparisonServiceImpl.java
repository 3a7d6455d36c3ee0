/*
 * Compares the table and column catalogs of the data sources named "source" and "target". Every
 * fetch goes through queryTableList or queryTableColumnsList, which point the shared
 * DataSourceUtils routing at one data source, pick the MySQL or Oracle mapper from its driver
 * class name, and then reset the routing. queryList pairs tables by name and compares their
 * columns, while the other methods report tables or columns present on only one side. Names match
 * ignoring case throughout.
 */
package com.fennovik.koca.comparison.service.impl;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.fastjson.JSON;
import com.fennovik.koca.comparison.dao.MysqlDao;
import com.fennovik.koca.comparison.dao.OracleDao;
import com.fennovik.koca.comparison.model.ColumnInfo;
import com.fennovik.koca.comparison.model.TableInfo;
import com.fennovik.koca.comparison.service.ComparisonService;
import com.fennovik.koca.support.datasource.DataSourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ComparisonServiceImpl implements ComparisonService {

    @Autowired
    private MysqlDao mysqlDao;

    @Autowired
    private OracleDao oracleDao;

    @Override
    public List<TableInfo> queryList(Map<String, Object> param) {
        List<TableInfo> sourceList = queryTableList(param, "source");
        List<TableInfo> targetList = queryTableList(param, "target");

        List<TableInfo> sameList = new ArrayList<>();
        // Pairs every source table with every target table, so a source table is added once for
        // each target table whose name equals its own ignoring case, in source order.
        sourceList.forEach(testTable -> {
            targetList.forEach(prodTable -> {
                if (testTable.getTableName().equalsIgnoreCase(prodTable.getTableName())) {
                    sameList.add(testTable);
                }
            });
        });

        List<TableInfo> result = new ArrayList<>();
        List<TableInfo> sameTables = new ArrayList<>();
        sameList.forEach(table -> {
            // The fastjson round trip turns the table's properties into a map, so the column
            // queries are filtered by this table rather than by the request parameters.
            Map<String, Object> map = JSON.parseObject(JSON.toJSONString(table), Map.class);
            List<ColumnInfo> testColumns = queryTableColumnsList(map, "source");
            List<ColumnInfo> prodColumns = queryTableColumnsList(map, "target");
            Boolean flag = compareColumns(testColumns, prodColumns);
            table.setSameFlag(flag);
            if (!flag) {
                result.add(table);
            } else {
                sameTables.add(table);
            }
        });
        // Tables whose columns differ come first, followed by the identical ones, and each group
        // keeps the order of sameList.
        result.addAll(sameTables);
        return result;
    }

    @Override
    public List<TableInfo> querySourceTableList(Map<String, Object> param) {
        // Returns the source tables that have no target table of the same name ignoring case, in
        // source order; for example, source A, B and target a give B.
        List<TableInfo> sourceList = queryTableList(param, "source");
        List<TableInfo> targetList = queryTableList(param, "target");
        List<TableInfo> list = new ArrayList<>();
        for (TableInfo testTable : sourceList) {
            boolean flag = false;
            for (TableInfo prodTable : targetList) {
                if (testTable.getTableName().equalsIgnoreCase(prodTable.getTableName())) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                list.add(testTable);
            }
        }
        return list;
    }

    @Override
    public List<TableInfo> queryTargetTableList(Map<String, Object> param) {
        // Mirrors querySourceTableList: it returns the target tables with no source table of the
        // same name, in target order.
        List<TableInfo> sourceList = queryTableList(param, "source");
        List<TableInfo> targetList = queryTableList(param, "target");
        List<TableInfo> list = new ArrayList<>();
        for (TableInfo prodTable : targetList) {
            boolean flag = false;
            for (TableInfo testTable : sourceList) {
                if (testTable.getTableName().equalsIgnoreCase(prodTable.getTableName())) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                list.add(prodTable);
            }
        }
        return list;
    }


    @Override
    public Map<String, Object> getTable(Map<String, Object> param) {
        List<ColumnInfo> sourceList = queryTableColumnsList(param, "source");
        List<ColumnInfo> targetList = queryTableColumnsList(param, "target");
        // Each target column's same flag records only whether some source column has its name
        // ignoring case; data types play no part here, unlike in compareColumns.
        for (ColumnInfo prodColumn : targetList) {
            boolean flag = false;
            for (ColumnInfo testColumn : sourceList) {
                if (testColumn.getColumnName().equalsIgnoreCase(prodColumn.getColumnName())) {
                    flag = true;
                    break;
                }
            }
            prodColumn.setSame(flag);
        }
        // The same marking runs in the other direction, so a column found on both sides is flagged
        // true in both lists.
        for (ColumnInfo testColumn : sourceList) {
            boolean flag = false;
            for (ColumnInfo prodColumn : targetList) {
                if (testColumn.getColumnName().equalsIgnoreCase(prodColumn.getColumnName())) {
                    flag = true;
                    break;
                }
            }
            testColumn.setSame(flag);
        }
        // The lists are returned with their flags set in place, source under "test" and target
        // under "prod".
        Map<String, Object> maps = new HashMap<>();
        maps.put("test", sourceList);
        maps.put("prod", targetList);
        return maps;
    }



    @Override
    public List<TableInfo> queryTableList(Map<String, Object> param, String dataSourceName) {
        List<TableInfo> tableList = new ArrayList<>();
        // The cast requires the data source obtained for this name to be a DruidDataSource, and
        // its driver class name picks the mapper below.
        DruidDataSource druidDataSource = (DruidDataSource) DataSourceUtils.get(dataSourceName);
        // Routing must be set before the mapper call and reset afterwards, even when it fails, so
        // that later queries go back to the default data source.
        DataSourceUtils.set(dataSourceName);
        try {
            // MySQL is checked first. A driver name containing neither "mysql" nor "oracle" keeps
            // the empty list, so the method returns empty instead of failing.
            if (druidDataSource.getDriverClassName().toLowerCase().contains("mysql")) {
                tableList = mysqlDao.queryTableList(param);
            } else if (druidDataSource.getDriverClassName().toLowerCase().contains("oracle")) {
                tableList = oracleDao.queryTableList(param);
            }
        } finally {
            DataSourceUtils.reset();
        }
        return tableList;
    }

    @Override
    public List<ColumnInfo> queryTableColumnsList(Map<String, Object> param, String dataSourceName) {
        List<ColumnInfo> tableColumnList = new ArrayList<>();
        // Uses the same routing and driver-based choice as queryTableList, applied to the column
        // mappers, with the routing again reset in finally.
        DruidDataSource druidDataSource = (DruidDataSource) DataSourceUtils.get(dataSourceName);
        DataSourceUtils.set(dataSourceName);
        try {
            if(druidDataSource.getDriverClassName().toLowerCase().contains("mysql")) {
                tableColumnList = mysqlDao.queryColumns(param);
            } else if(druidDataSource.getDriverClassName().toLowerCase().contains("oracle")){
                tableColumnList = oracleDao.queryColumns(param);
            }
        } finally {
            DataSourceUtils.reset();
        }
        return tableColumnList;
    }

    // 对比字段信息
    private Boolean compareColumns(List<ColumnInfo> sourceColumnList, List<ColumnInfo> targetColumnList) {
        // 数量

        if (sourceColumnList.size() != targetColumnList.size()) {
            // A different column count means a different structure without looking at the columns;
            // for example, 3 source columns against 4 target columns give false.
            return false;
        }
        // Columns are keyed by their name in lower case, so "ID" finds "id", and a duplicate name
        // keeps the first column.
        Map<String, ColumnInfo> sourceColumnMap = sourceColumnList.stream().collect(Collectors.toMap(v -> v.getColumnName().toLowerCase(), v -> v, (v1, v2) -> v1));
        Map<String, ColumnInfo> targetColumnMap = targetColumnList.stream().collect(Collectors.toMap(v -> v.getColumnName().toLowerCase(), v -> v, (v1, v2) -> v1));

        // 字结构
        for (Iterator<Map.Entry<String, ColumnInfo>> iter = sourceColumnMap.entrySet().iterator(); iter.hasNext();) {
            Map.Entry<String, ColumnInfo> entry = iter.next();
            ColumnInfo targetColumn = targetColumnMap.get(entry.getKey());
            // A source column whose lower-cased name has no entry in the target map makes the
            // tables differ.
            if (null == targetColumn) {
                return false;
            }
            ColumnInfo sourceColumn = entry.getValue();
            if (!sourceColumn.getColumnName().equalsIgnoreCase(targetColumn.getColumnName())) {
                return false;
            }
            // Only column name and data type decide equality, both compared ignoring case, so
            // "varchar" and "VARCHAR" match.
            if (!sourceColumn.getDataType().equalsIgnoreCase(targetColumn.getDataType())) {
                return false;
            }
        }
        // Reached only when every source column found a target column with the same name and data
        // type.
        return true;
    }

}
