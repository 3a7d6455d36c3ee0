/*
 * Pairs API types with shared parameters. CommonParamHandler applies params only when types is
 * non-null and contains the API's type.
 */
package com.fennovik.koca.bex.param.config;

import java.util.List;

/**
 * 一组接口类型及其适用的公共参数
 */
public class CommonParams {
    private List<String> types;
    private List<CommonParamAttribute> params;

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    public List<CommonParamAttribute> getParams() {
        return params;
    }

    public void setParams(List<CommonParamAttribute> params) {
        this.params = params;
    }
}
