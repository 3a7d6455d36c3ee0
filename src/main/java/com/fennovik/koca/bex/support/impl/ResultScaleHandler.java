/*
 * Multiplies a numeric field by ratio and rounds half up to scale decimal places, replacing the
 * value with a BigDecimal. Either setting alone is enough for this handler to apply.
 */
package com.fennovik.koca.bex.support.impl;

import com.fennovik.koca.bex.config.BexField;
import com.fennovik.koca.bex.support.ResultHandler;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

/**
 * 数值乘以 ratio，再四舍五入保留 scale 位小数；非数值不变
 */
public class ResultScaleHandler implements ResultHandler {

    @Override
    public boolean supports(BexField field) {
        return field.getRatio() != null || field.getScale() != null;
    }

    @Override
    public void handle(BexField field, Map<String, Object> row, Map<String, Object> params) {
        Object value = row.get(field.getName());
        // Strings qualify only as plain decimals such as "-12.5" or ".5". Values like "1e3",
        // "1,000" or "12." are left unchanged.
        if (!(value instanceof Number || value instanceof String && ((String) value).matches("[-+]?\\d*\\.?\\d+"))) {
            return;
        }
        BigDecimal number = new BigDecimal(value.toString());
        if (field.getRatio() != null) {
            number = number.multiply(field.getRatio());
        }
        if (field.getScale() != null) {
            // Value 0.12345 with ratio 100 and scale 2 becomes 12.34500, then 12.35.
            number = number.setScale(field.getScale(), RoundingMode.HALF_UP);
        }
        row.put(field.getName(), number);
    }

    @Override
    public int getOrder() {
        return 500;
    }
}
