/*
 * Masks type "bankLinkAccount", starring all but the last four characters: 12345678 becomes
 * ****5678. A value of four or fewer characters is starred entirely.
 */
package com.fennovik.koca.bex.support.impl;

import com.fennovik.koca.bex.support.MaskHandler;

/**
 * 银行关联账户：只保留后 4 位
 */
public class BankLinkAccountMaskHandler implements MaskHandler {

    @Override
    public String getType() {
        return "bankLinkAccount";
    }

    @Override
    public String mask(String value) {
        return MaskHandler.keep(value, 0, 4);
    }
}
