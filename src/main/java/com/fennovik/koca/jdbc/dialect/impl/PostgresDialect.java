/*
 * Appends LIMIT with the page size and, after the first page, an OFFSET that skips the preceding
 * rows.
 */
package com.fennovik.koca.jdbc.dialect.impl;

import com.fennovik.koca.core.protocol.page.PageParam;
import com.fennovik.koca.jdbc.dialect.AbstractDialect;

public class PostgresDialect extends AbstractDialect {
    @Override
    public String getPageSql(String sql, PageParam pageParam) {
        StringBuilder pageSqlBuilder = new StringBuilder(sql.length());
        pageSqlBuilder.append(sql);
        pageSqlBuilder.append(" LIMIT ").append(pageParam.getPageSize());
        // Page 3 of size 10 gives LIMIT 10 OFFSET 20. Page 1 or lower omits OFFSET entirely.
        if (pageParam.getPageNum() > 1) {
            pageSqlBuilder.append(" OFFSET ").append((pageParam.getPageNum() - 1)
                    * pageParam.getPageSize());
        }
        return pageSqlBuilder.toString();
    }
}
