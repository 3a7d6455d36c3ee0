/*
 * Appends an OFFSET ... FETCH NEXT clause for the page. SQL Server accepts this clause only after
 * an ORDER BY, so the query must end with one.
 */
package com.fennovik.koca.jdbc.dialect.impl;

import com.fennovik.koca.core.protocol.page.PageParam;
import com.fennovik.koca.jdbc.dialect.AbstractDialect;

public class SqlServer2012Dialect extends AbstractDialect {
    @Override
    public String getPageSql(String sql, PageParam pageParam) {
        StringBuilder pageSqlBuilder = new StringBuilder();
        pageSqlBuilder.append(sql);
        pageSqlBuilder.append(" OFFSET ");
        // Page 1 gives OFFSET 0, and page 3 of size 10 gives OFFSET 20 ROWS FETCH NEXT 10 ROWS
        // ONLY.
        pageSqlBuilder.append((pageParam.getPageNum() - 1) * pageParam.getPageSize());
        pageSqlBuilder.append(" ROWS ");
        pageSqlBuilder.append(" FETCH NEXT ");
        pageSqlBuilder.append(pageParam.getPageSize());
        pageSqlBuilder.append(" ROWS ONLY");
        return pageSqlBuilder.toString();
    }
}
