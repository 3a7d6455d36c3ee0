/*
 * Contract for turning a query into its paged form and its total-count form. The constants name
 * the count column and the named placeholders that paged SQL may bind.
 */
package com.fennovik.koca.jdbc.dialect;

import com.fennovik.koca.core.protocol.page.PageParam;

/**
 * 方言
 */
public interface Dialect {
    String COUNT_COLUMN_NAME = "PAGE_HELPER_TOTAL_COUNT";
    String PAGE_START_PARAM_NAME = "PAGE_HELPER_PAGE_START";
    String PAGE_END_PARAM_NAME = "PAGE_HELPER_PAGE_END";

    /** 组装分页SQL语句 */
    String getPageSql(String sql, PageParam pageParam);

    /** 组装统计数量SQL语句 */
    String getCountSql(String sql, PageParam pageParam);
}
