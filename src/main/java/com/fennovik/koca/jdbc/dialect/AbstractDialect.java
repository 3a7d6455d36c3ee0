/*
 * Gives every dialect the same count query, derived from the original SQL by one shared count
 * parser. The page parameter is not used.
 */
package com.fennovik.koca.jdbc.dialect;

import com.fennovik.koca.core.protocol.page.PageParam;
import com.fennovik.koca.jdbc.parser.CountSqlParser;

public abstract class AbstractDialect implements Dialect {

    private CountSqlParser countSqlParser = new CountSqlParser();

    @Override
    public String getCountSql(String sql, PageParam page) {
        return countSqlParser.getSmartCountSql(sql);
    }


}
