/*
 * Masks type "telephone": everything up to and including the last dash stays, and the rest keeps
 * its last four characters, so 010-12345678 becomes 010-****5678. A value with no dash is masked
 * whole in the same way.
 */
package com.fennovik.koca.bex.support.impl;

import com.fennovik.koca.bex.support.MaskHandler;

/**
 * 固定电话：保留区号（- 之前）与号码后 4 位
 */
public class TelephoneMaskHandler implements MaskHandler {

    @Override
    public String getType() {
        return "telephone";
    }

    @Override
    public String mask(String value) {
        int dash = value.lastIndexOf('-');
        return value.substring(0, dash + 1) + MaskHandler.keep(value.substring(dash + 1), 0, 4);
    }
}
