/*
 * Masks type "chineseName", keeping only the first character. A single-character value becomes
 * just "*".
 */
package com.fennovik.koca.bex.support.impl;

import com.fennovik.koca.bex.support.MaskHandler;

/**
 * 中文姓名：只保留姓（首字）
 */
public class ChineseNameMaskHandler implements MaskHandler {

    @Override
    public String getType() {
        return "chineseName";
    }

    @Override
    public String mask(String value) {
        return MaskHandler.keep(value, 1, 0);
    }
}
