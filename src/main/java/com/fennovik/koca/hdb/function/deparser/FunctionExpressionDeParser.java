/*
 * Renames SQL functions while JSqlParser walks an expression tree, using per-database maps
 * collected from SqlFunctionCollector beans at construction. The database type comes from
 * FunctionSqlParser's thread-local, so the rename for a statement depends on which doFilter call
 * ran before it on that thread. Each visited function name, renamed or not, may be added to
 * CompositeFunctionSqlParser's thread-local name set for later use there.
 */
package com.fennovik.koca.hdb.function.deparser;

import com.fennovik.koca.hdb.function.CompositeFunctionSqlParser;
import com.fennovik.koca.hdb.function.colletor.SqlFunctionCollector;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.util.deparser.ExpressionDeParser;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

public class FunctionExpressionDeParser extends ExpressionDeParser {
    /**
     * Prefix marking replacement names that are recorded after renaming.
     */
    private static final String DB = "DB_";
    private static final String SYSDATE = "SYSDATE";
    /**
     * Maps a database type to a map from upper-case function names to replacement names, and is
     * filled only in the constructor.
     */
    private final Map<String, Map<String, String>> dbType2funcMap = new HashMap<>(8);

    /**
     * Collectors with the same type are merged into one map, and a later collector's entry
     * overrides an earlier one for the same function. Collectors with an empty type are ignored.
     */
    public FunctionExpressionDeParser(List<SqlFunctionCollector> collectorList) {
        if (CollectionUtils.isEmpty(collectorList)) {
            return;
        }
        for (SqlFunctionCollector collector : collectorList) {
            String dbType = collector.getDbType();
            if (StringUtils.isEmpty(dbType)) {
                continue;
            }
            if (!dbType2funcMap.containsKey(dbType)) {
                dbType2funcMap.put(dbType, new HashMap<>());
            }
            Map<String, String> funMap = collector.collect();
            if (!CollectionUtils.isEmpty(funMap)) {
                dbType2funcMap.get(dbType).putAll(funMap);
            }
        }
    }

    @Override
    public void visit(Function function) {
        String dbType = FunctionSqlParser.DBTYPE_THREAD_LOCAL.get();
        String newFunctionName = null;
        // Lookups use the upper-case name, so map keys only match if they are written in upper
        // case.
        String functionName = function.getName().toUpperCase();
        if (dbType2funcMap.containsKey(dbType)) {
            Map<String, String> kocaFunction2dbFunctionMap = dbType2funcMap.get(dbType);
            newFunctionName = kocaFunction2dbFunctionMap.get(functionName);
        }
        // Falls back to the "default" type's map when the current type has no map or no entry.
        // With an empty thread-local type, only the default map applies.
        if (newFunctionName == null) {
            // 使用默认定义
            newFunctionName = dbType2funcMap.getOrDefault("default",
                Collections.emptyMap()).get(functionName);
        }
        if (!StringUtils.isEmpty(newFunctionName)) {
            //函数名替换
            function.setName(newFunctionName);
            // For example, if the mysql map has NVL=DB_NVL, then nvl(a, b) prints as DB_NVL(a, b)
            // and "DB_NVL" is recorded. A replacement without the DB_ prefix is applied but not
            // recorded.
            if (newFunctionName.startsWith(DB)) {
                CompositeFunctionSqlParser.FUNCTION_NAMES_THREAD_LOCAL.get().add(newFunctionName);
            }
        } else {
            // A function with no replacement is recorded under its upper-case original name.
            CompositeFunctionSqlParser.FUNCTION_NAMES_THREAD_LOCAL.get().add(functionName);
        }
        super.visit(function);
    }

    @Override
    public void visit(Column tableColumn) {
        // JSqlParser can read SYSDATE or CURRENT_TIMESTAMP without parentheses as a column. The
        // column is given the literal text "DB_NOW_DATE()", which is not looked up in any map, and
        // DB_NOW_DATE is recorded.
        if (tableColumn.getColumnName().equalsIgnoreCase(SYSDATE) || tableColumn.getColumnName().equalsIgnoreCase("CURRENT_TIMESTAMP")) {
            //解析为列的SYSDATE/CURRENT_TIMESTAMP替换为DB_NOW_DATE()
            tableColumn.setColumnName("DB_NOW_DATE()");
            CompositeFunctionSqlParser.FUNCTION_NAMES_THREAD_LOCAL.get().add("DB_NOW_DATE");
        }
        super.visit(tableColumn);
    }
}
