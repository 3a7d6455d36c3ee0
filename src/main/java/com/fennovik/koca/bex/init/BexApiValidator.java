package com.fennovik.koca.bex.init;

import com.fennovik.koca.bex.config.BexApi;

/**
 * 接口规范校验器，由应用提供；未通过校验的接口不加载
 */
public interface BexApiValidator {

    /**
     * @param api 解析出的接口定义
     * @return 是否加载该接口
     */
    boolean validate(BexApi api);
}
