/*
 * Holds a shared parameter's name and its request key. getRequestKey falls back to the name, so
 * setting only name "userId" reads key "userId".
 */
package com.fennovik.koca.bex.param.config;

/**
 * 一个公共参数：交给接口的参数名，及取值的请求头或请求参数名（未给出时同参数名）
 */
public class CommonParamAttribute {
    private String name;
    private String requestKey;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRequestKey() {
        return requestKey == null ? name : requestKey;
    }

    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }
}
