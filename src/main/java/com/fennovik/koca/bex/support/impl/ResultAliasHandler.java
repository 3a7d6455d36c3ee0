/*
 * Renames a result field to its alias within the row. Its order of 1000 puts it after the built-in
 * handlers at 100 to 600, which all read fields by their original name.
 */
package com.fennovik.koca.bex.support.impl;

import com.fennovik.koca.bex.config.BexField;
import com.fennovik.koca.bex.support.ResultHandler;

import java.util.Map;

/**
 * 把字段改名为 alias；在其它处理器之后执行
 */
public class ResultAliasHandler implements ResultHandler {

    @Override
    public boolean supports(BexField field) {
        return field.getAlias() != null;
    }

    @Override
    public void handle(BexField field, Map<String, Object> row, Map<String, Object> params) {
        // Only an existing key moves, so a missing field never gains a null alias entry.
        if (row.containsKey(field.getName())) {
            row.put(field.getAlias(), row.remove(field.getName()));
        }
    }

    @Override
    public int getOrder() {
        return 1000;
    }
}
