/*
 * Wraps the query in two ROWNUM subqueries. They bound the rows by named page-end and page-start
 * placeholders, which the caller must bind.
 */
package com.fennovik.koca.jdbc.dialect.impl;

import com.fennovik.koca.core.protocol.page.PageParam;
import com.fennovik.koca.jdbc.dialect.AbstractDialect;

public class OracleDialect extends AbstractDialect {
    @Override
    public String getPageSql(String sql, PageParam pageParam) {
        StringBuilder pageSqlBuilder = new StringBuilder();
        pageSqlBuilder.append("SELECT * FROM ( ");
        pageSqlBuilder.append(" SELECT TMP_PAGE.*, ROWNUM ROW_ID FROM ( ");
        pageSqlBuilder.append(sql);
        // The inner bound caps rows at the end position, and the outer filter drops rows at or
        // before the start. For example, start 20 and end 30 keep rows 21 to 30.
        pageSqlBuilder.append(" ) TMP_PAGE WHERE ROWNUM <= ").append(":").append(PAGE_END_PARAM_NAME);
        pageSqlBuilder.append(" ) WHERE ROW_ID > ").append(":").append(PAGE_START_PARAM_NAME);
        return pageSqlBuilder.toString();
    }
}
