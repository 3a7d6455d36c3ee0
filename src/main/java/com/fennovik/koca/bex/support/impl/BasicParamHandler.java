/*
 * Validates and normalizes call parameters against each declared BexParam, in declaration order,
 * and throws a BaseRuntimeException carrying a message code and the parameter name at the first
 * failure. For each parameter the checks run in this order: key presence when keyRequired is set,
 * optional trimming written back into the map, empty-string rejection, required, then maximum
 * length, where each Han character counts as chineseLength.
 */
package com.fennovik.koca.bex.support.impl;

import com.fennovik.koca.bex.BexMessage;
import com.fennovik.koca.bex.config.BexApi;
import com.fennovik.koca.bex.config.BexParam;
import com.fennovik.koca.bex.support.ParamHandler;
import com.fennovik.koca.core.exception.BaseRuntimeException;

import java.util.Map;

/**
 * 按参数定义检查：键是否存在（keyRequired）、空串（allowEmptyString）、必填、长度（一个汉字计 chineseLength）；
 * autoTrimString 时先去除字符串两边的空格
 */
public class BasicParamHandler implements ParamHandler {

    private boolean allowEmptyString;

    private boolean autoTrimString;

    private int chineseLength;

    private boolean keyRequired;

    @Override
    public void handle(BexApi api, Map<String, Object> params) {
        for (BexParam param : api.getParams()) {
            String name = param.getName();
            if (keyRequired && !params.containsKey(name)) {
                throw new BaseRuntimeException(BexMessage.PARAM_KEY_MISSING, null, name);
            }
            Object value = params.get(name);
            if (value instanceof String) {
                if (autoTrimString) {
                    // Trimming comes before the empty check, so "  " counts as empty when
                    // autoTrimString is on.
                    value = ((String) value).trim();
                    params.put(name, value);
                }
                if (!allowEmptyString && "".equals(value)) {
                    throw new BaseRuntimeException(BexMessage.PARAM_EMPTY_STRING, null, name);
                }
            }
            // This check runs even when allowEmptyString is true, so a required parameter still
            // rejects "".
            if (param.isRequired() && (value == null || "".equals(value))) {
                throw new BaseRuntimeException(BexMessage.PARAM_REQUIRED, null, name);
            }
            // Length is measured on String.valueOf, so the number 12345 counts as five. A
            // configured length of 0 or less turns the check off.
            if (param.getLength() > 0 && value != null && length(String.valueOf(value)) > param.getLength()) {
                throw new BaseRuntimeException(BexMessage.PARAM_TOO_LONG, null, name, param.getLength());
            }
        }
    }

    /**
     * Counts by code point, so a surrogate pair counts once. With chineseLength 2, "ab中" measures
     * 1 + 1 + 2 = 4. If chineseLength is never set it is 0, and Han characters then add nothing.
     */
    private int length(String value) {
        int length = 0;
        for (int i = 0; i < value.length(); ) {
            int codePoint = value.codePointAt(i);
            length += Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN ? chineseLength : 1;
            i += Character.charCount(codePoint);
        }
        return length;
    }

    public void setAllowEmptyString(boolean allowEmptyString) {
        this.allowEmptyString = allowEmptyString;
    }

    public void setAutoTrimString(boolean autoTrimString) {
        this.autoTrimString = autoTrimString;
    }

    public void setChineseLength(int chineseLength) {
        this.chineseLength = chineseLength;
    }

    public void setKeyRequired(boolean keyRequired) {
        this.keyRequired = keyRequired;
    }
}
