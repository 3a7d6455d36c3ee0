/*
 * Contract for pre-execution checks that may rewrite params or throw to reject the call.
 */
package com.fennovik.koca.bex.support;

import com.fennovik.koca.bex.config.BexApi;

import java.util.Map;

/**
 * 参数处理器：执行前检查、补全参数，拒绝时抛出异常
 */
public interface ParamHandler {

    void handle(BexApi api, Map<String, Object> params);
}
