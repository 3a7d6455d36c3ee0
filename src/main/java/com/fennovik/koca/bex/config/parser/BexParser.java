package com.fennovik.koca.bex.config.parser;

import com.fennovik.koca.bex.config.BexApi;

import org.w3c.dom.Element;

/**
 * 把 bex 文件中一个 api 元素解析为其类型的接口定义
 */
public interface BexParser {

    /**
     * @return 所解析的接口类型，即 api 元素的 type 属性
     */
    String getType();

    BexApi parse(Element element);
}
