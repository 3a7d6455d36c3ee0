/*
 * Appends a MySQL LIMIT clause that selects the requested page.
 */
package com.fennovik.koca.jdbc.dialect.impl;

import com.fennovik.koca.core.protocol.page.PageParam;
import com.fennovik.koca.jdbc.dialect.AbstractDialect;

public class MySqlDialect extends AbstractDialect {
    @Override
    public String getPageSql(String sql, PageParam pageParam) {
        StringBuilder pageSqlBuilder = new StringBuilder(sql.length());
        pageSqlBuilder.append(sql);
        if (pageParam.getPageNum() == 1) {
            pageSqlBuilder.append(" LIMIT ").append(pageParam.getPageSize());
        } else {
            // The offset is (pageNum - 1) * pageSize, so page 3 of size 10 gives LIMIT 20,10. Page
            // 1 uses the single-argument form, LIMIT 10.
            pageSqlBuilder.append(" LIMIT ").append((pageParam.getPageNum() - 1) * pageParam.getPageSize());
            pageSqlBuilder.append(",").append(pageParam.getPageSize());
        }
        return pageSqlBuilder.toString();
    }
}
