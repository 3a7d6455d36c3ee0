package com.fennovik.koca.bex.controller;

import com.fennovik.koca.core.protocol.Result;

/**
 * 接口调用日志记录，由应用提供；每次经 HTTP 的调用记录一次
 */
public interface BexLogRecorder {

    /**
     * @param bexId 接口 id
     * @param body 请求体
     * @param result 执行结果
     * @param costMillis 耗时（毫秒）
     */
    void record(String bexId, String body, Result<?> result, long costMillis);
}
