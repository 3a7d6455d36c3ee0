/*
 * Optional hook that ApiController applies to every Result; its return value becomes the HTTP
 * response body.
 */
package com.fennovik.koca.bex.controller;

import com.fennovik.koca.core.protocol.Result;

/**
 * 把接口结果转换为应用自己的响应协议，由应用提供
 */
public interface BexProtocolTransformer {

    Object transform(Result<?> result);
}
