package com.fennovik.koca.bex.support;

import com.fennovik.koca.bex.config.BexApi;

import java.util.Map;

/**
 * 按接口定义的结果字段逐行增强执行结果
 */
public interface BexResultEnhanceService {

    /**
     * @param api 接口定义
     * @param result 执行结果：一行（Map）、多行或一页
     * @param params 调用参数
     * @return 增强后的结果
     */
    Object enhance(BexApi api, Object result, Map<String, Object> params);
}
