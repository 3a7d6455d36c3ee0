/*
 * Rewrites a query for SQL Server paging by turning the 1-based page number and page size into a
 * row offset and handing the rewriting to PageHelper's SqlServerParser.
 */
package com.fennovik.koca.jdbc.dialect.impl;

import com.github.pagehelper.parser.SqlServerParser;
import com.fennovik.koca.core.protocol.page.PageParam;
import com.fennovik.koca.jdbc.dialect.AbstractDialect;

public class SqlServerDialect extends AbstractDialect {

    private SqlServerParser sqlServerParser = new SqlServerParser();

    @Override
    public String getPageSql(String sql, PageParam pageParam) {
        // Zero-based row offset: page 1 gives 0, page 3 with size 10 gives 20.
        int offset = (pageParam.getPageNum() - 1) * pageParam.getPageSize();
        // The page size is passed as the number of rows to take after the offset.
        return sqlServerParser.convertToPageSql(sql, offset, pageParam.getPageSize());
    }
}
