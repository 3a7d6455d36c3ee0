/*
 * Replaces a field's value with the output of the mask handler registered under the field's mask
 * type. Any non-null value is turned into a string first, so a masked number comes back as a
 * string. At order 600 it runs after formatting and scaling, so the text that gets masked is the
 * already formatted one.
 */
package com.fennovik.koca.bex.support.impl;

import com.fennovik.koca.bex.BexMessage;
import com.fennovik.koca.bex.config.BexField;
import com.fennovik.koca.bex.init.BexHandlerLoader;
import com.fennovik.koca.bex.support.MaskHandler;
import com.fennovik.koca.bex.support.ResultHandler;
import com.fennovik.koca.core.exception.BaseRuntimeException;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 经 mask 类型的脱敏处理器脱敏字段值
 */
public class ResultMaskHandler implements ResultHandler {

    @Autowired
    private BexHandlerLoader bexHandlerLoader;

    @Override
    public boolean supports(BexField field) {
        return field.getMask() != null;
    }

    @Override
    public void handle(BexField field, Map<String, Object> row, Map<String, Object> params) {
        MaskHandler maskHandler = bexHandlerLoader.getMaskHandler(field.getMask());
        // The lookup comes before the null check, so an unknown mask type fails even for rows
        // where the value is null.
        if (maskHandler == null) {
            throw new BaseRuntimeException(BexMessage.MASK_TYPE_UNKNOWN, null, field.getMask());
        }
        Object value = row.get(field.getName());
        if (value != null) {
            row.put(field.getName(), maskHandler.mask(String.valueOf(value)));
        }
    }

    @Override
    public int getOrder() {
        return 600;
    }
}
