/*
 * Masks type "bankCard", keeping six leading and four trailing characters: 1234567890123456
 * becomes 123456******3456.
 */
package com.fennovik.koca.bex.support.impl;

import com.fennovik.koca.bex.support.MaskHandler;

/**
 * 银行卡号：保留前 6 位与后 4 位
 */
public class BankCardMaskHandler implements MaskHandler {

    @Override
    public String getType() {
        return "bankCard";
    }

    @Override
    public String mask(String value) {
        return MaskHandler.keep(value, 6, 4);
    }
}
