/*
 * Works out which table a parsed column belongs to and returns that table's fully qualified name
 * from the statement's table list. It returns empty when the owner cannot be told.
 */
package com.fennovik.koca.jdbc.deparser;

import java.util.List;
import java.util.Optional;

import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;

import org.apache.commons.lang.StringUtils;

/**
* 语法分析工具类
*/
public final class  JsqlparserUtils{
    /** 私有构造器 */
    private JsqlparserUtils() {
    }

    /**
     * 将根据 表名或表别名 从语法分析对象中查找出 表全限定名
     * @param column  列
     * @param tables  当前 sql 语句表信息
     * @return 表全限定名
     */
    public static Optional<String> findTableName(Column column, List<Table> tables) {
        // With exactly one table, every column must belong to it, so any qualifier is ignored. An
        // empty list falls through and ends up empty.
        if (1 == tables.size()) {
            return Optional.of(tables.iterator().next().getFullyQualifiedName());
        }
        // An unqualified column among several tables is ambiguous, so the result is empty.
        if (null != column.getTable()) {
            return findTableNameFromSql(column.getTable(), tables);
        }
        return Optional.empty();
    }

    private static Optional<String> findTableNameFromSql(final Table table, final List<Table> tables) {
        for (Table each : tables) {
            // The qualifier matches either an alias (case-sensitive) or the full table name
            // (case-insensitive), and the first match in list order wins. For example, qualifier u
            // matches the table in FROM users u.
            boolean sameWithAlias = null != each.getAlias() && StringUtils.equals(table.getName(), each.getAlias().getName());
            boolean tableEquals = StringUtils.equalsIgnoreCase(table.getFullyQualifiedName(), each.getFullyQualifiedName());
            if (tableEquals || sameWithAlias) {
                return Optional.of(each.getFullyQualifiedName());
            }
        }
        return Optional.empty();
    }

}
