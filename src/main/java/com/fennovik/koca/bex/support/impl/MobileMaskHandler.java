/*
 * Masks type "mobile", keeping three leading and four trailing characters: 13800001111 becomes
 * 138****1111.
 */
package com.fennovik.koca.bex.support.impl;

import com.fennovik.koca.bex.support.MaskHandler;

/**
 * 手机号：保留前 3 位与后 4 位
 */
public class MobileMaskHandler implements MaskHandler {

    @Override
    public String getType() {
        return "mobile";
    }

    @Override
    public String mask(String value) {
        return MaskHandler.keep(value, 3, 4);
    }
}
