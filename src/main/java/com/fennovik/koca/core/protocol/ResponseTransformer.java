package com.fennovik.koca.core.protocol;

/**
 * <p>
 * 响应转换器，由应用提供，用于统一改写响应结果
 * </p>
 */
public interface ResponseTransformer {

    /**
     * 转换响应结果
     *
     * @param result 原结果
     * @return 转换后的响应体
     */
    Object responseTransform(Result result);

}
