/*
 * Optional hook that ApiServiceFacade calls only when an executor returns null. What it returns
 * still goes through result enhancement.
 */
package com.fennovik.koca.bex.executor;

import com.fennovik.koca.bex.config.BexApi;

import java.util.Map;

/**
 * 执行结果为 null 时给出替代结果，由应用提供
 */
public interface NullBexFallback {

    Object fallback(BexApi api, Map<String, Object> params);
}
