/*
 * Turns a JSON object body into a mutable, insertion-ordered parameter map with string keys. It
 * can also reject a body that lacks a parameter the API declares.
 */
package com.fennovik.koca.bex.support.impl;

import com.fennovik.koca.bex.BexMessage;
import com.fennovik.koca.bex.config.BexApi;
import com.fennovik.koca.bex.config.BexParam;
import com.fennovik.koca.bex.support.BexArgumentResolver;
import com.fennovik.koca.core.exception.BaseRuntimeException;
import com.fennovik.koca.core.util.JsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 参数取自 JSON 请求体的各键；keyRequired 时，请求体缺少接口声明的参数键即拒绝
 */
public class JsonBexArgumentResolver implements BexArgumentResolver {

    private boolean keyRequired;

    @Override
    public Map<String, Object> resolve(BexApi api, String body) {
        Map<String, Object> params = new LinkedHashMap<>();
        Map<?, ?> json = JsonUtils.fromJson(body, Map.class);
        // When parsing yields null the map stays empty, and with keyRequired on it then fails for
        // any declared parameter.
        if (json != null) {
            json.forEach((key, value) -> params.put(String.valueOf(key), value));
        }
        if (keyRequired) {
            for (BexParam param : api.getParams()) {
                // Presence is checked by key only, so {"name": null} passes here. Value checks are
                // left to parameter handlers such as BasicParamHandler.
                if (!params.containsKey(param.getName())) {
                    throw new BaseRuntimeException(BexMessage.PARAM_KEY_MISSING, null, param.getName());
                }
            }
        }
        return params;
    }

    public void setKeyRequired(boolean keyRequired) {
        this.keyRequired = keyRequired;
    }
}
