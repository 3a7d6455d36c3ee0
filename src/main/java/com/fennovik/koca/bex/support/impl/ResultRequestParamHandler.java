/*
 * Copies the call parameter named by requestParam into every row under the field's name, and
 * writes null when that parameter is absent. Running first, at order 100, lets later handlers
 * default, translate or mask the copied value.
 */
package com.fennovik.koca.bex.support.impl;

import com.fennovik.koca.bex.config.BexField;
import com.fennovik.koca.bex.support.ResultHandler;

import java.util.Map;

/**
 * 把请求参数 requestParam 的值放入该字段
 */
public class ResultRequestParamHandler implements ResultHandler {

    @Override
    public boolean supports(BexField field) {
        return field.getRequestParam() != null;
    }

    @Override
    public void handle(BexField field, Map<String, Object> row, Map<String, Object> params) {
        row.put(field.getName(), params.get(field.getRequestParam()));
    }

    @Override
    public int getOrder() {
        return 100;
    }
}
