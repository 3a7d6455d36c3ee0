/*
 * Fills in a field's configured default when the row value is null, missing or an empty string.
 * Order 200 places it after request-param copying and before translation, so a default value can
 * itself be translated.
 */
package com.fennovik.koca.bex.support.impl;

import com.fennovik.koca.bex.config.BexField;
import com.fennovik.koca.bex.support.ResultHandler;

import java.util.Map;

/**
 * 字段值为 null 或空串时填入默认值
 */
public class ResultDefaultValHandler implements ResultHandler {

    @Override
    public boolean supports(BexField field) {
        return field.getDefaultVal() != null;
    }

    @Override
    public void handle(BexField field, Map<String, Object> row, Map<String, Object> params) {
        Object value = row.get(field.getName());
        if (value == null || "".equals(value)) {
            row.put(field.getName(), field.getDefaultVal());
        }
    }

    @Override
    public int getOrder() {
        return 200;
    }
}
