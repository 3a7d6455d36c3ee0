package com.fennovik.koca.bex.support;

import com.fennovik.koca.bex.config.BexApi;

import java.util.Map;

/**
 * 把请求体解析为接口的参数
 */
public interface BexArgumentResolver {

    /**
     * @param api 接口定义
     * @param body 请求体，可为 null
     * @return 可修改的参数表
     */
    Map<String, Object> resolve(BexApi api, String body);
}
