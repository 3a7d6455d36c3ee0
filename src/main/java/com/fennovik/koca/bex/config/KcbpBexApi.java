/*
 * KCBP definition; its function is passed, with the params, to KcbpClient.call.
 */
package com.fennovik.koca.bex.config;

/**
 * KCBP 接口：调用 KCBP 功能号
 */
public class KcbpBexApi extends BexApi {
    private String function;

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }
}
