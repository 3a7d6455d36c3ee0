package com.fennovik.koca.jdbc.parser;

import com.fennovik.koca.jdbc.dialect.Dialect;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;

/**
 * pagehelper 的 count 语句解析，总数列名为 Dialect.COUNT_COLUMN_NAME
 */
public class CountSqlParser extends com.github.pagehelper.parser.CountSqlParser {

    @Override
    public void sqlToCount(Select select, String name) {
        super.sqlToCount(select, name);
        // pagehelper leaves a single count(...) item without an alias
        SelectExpressionItem countItem = (SelectExpressionItem) ((PlainSelect) select.getSelectBody()).getSelectItems().get(0);
        countItem.setAlias(new Alias(Dialect.COUNT_COLUMN_NAME));
    }

    @Override
    public String getSimpleCountSql(String sql, String name) {
        return "select count(" + name + ") " + Dialect.COUNT_COLUMN_NAME + " from (" + sql + ") tmp_count";
    }
}
