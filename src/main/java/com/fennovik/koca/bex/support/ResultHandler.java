package com.fennovik.koca.bex.support;

import com.fennovik.koca.bex.config.BexField;

import java.util.Map;

import org.springframework.core.Ordered;

/**
 * 结果处理器：对定义中要求它的结果字段，逐行处理；按 order 依次执行
 */
public interface ResultHandler extends Ordered {

    /**
     * @return 该字段的定义是否要求本处理器
     */
    boolean supports(BexField field);

    /**
     * @param field 字段定义
     * @param row 一行结果
     * @param params 调用参数
     */
    void handle(BexField field, Map<String, Object> row, Map<String, Object> params);
}
