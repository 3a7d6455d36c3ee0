/*
 * Formats Date, java.time and Number values with the field's pattern, replacing them with strings.
 * Any other value is left as it is. A java.time value lacking a field the pattern needs makes
 * DateTimeFormatter throw, for example a LocalDate with pattern HH:mm.
 */
package com.fennovik.koca.bex.support.impl;

import com.fennovik.koca.bex.config.BexField;
import com.fennovik.koca.bex.support.ResultHandler;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.Map;

/**
 * 按 format 格式化日期（Date 或 java.time）与数字，其它值不变
 */
public class ResultFormatHandler implements ResultHandler {

    @Override
    public boolean supports(BexField field) {
        return field.getFormat() != null;
    }

    @Override
    public void handle(BexField field, Map<String, Object> row, Map<String, Object> params) {
        Object value = row.get(field.getName());
        if (value instanceof Date) {
            // Creating a formatter per call avoids sharing a SimpleDateFormat, which holds mutable
            // state, across concurrent requests.
            row.put(field.getName(), new SimpleDateFormat(field.getFormat()).format((Date) value));
        } else if (value instanceof TemporalAccessor) {
            row.put(field.getName(), DateTimeFormatter.ofPattern(field.getFormat()).format((TemporalAccessor) value));
        } else if (value instanceof Number) {
            // With pattern "0.00", 3.14159 becomes "3.14", using the default locale's symbols.
            row.put(field.getName(), new DecimalFormat(field.getFormat()).format(value));
        }
    }

    @Override
    public int getOrder() {
        return 400;
    }
}
