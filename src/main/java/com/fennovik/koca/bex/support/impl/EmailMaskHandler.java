package com.fennovik.koca.bex.support.impl;

import com.fennovik.koca.bex.support.MaskHandler;

/**
 * 邮箱：保留用户名首字符与 @ 之后的域名
 */
public class EmailMaskHandler implements MaskHandler {

    @Override
    public String getType() {
        return "email";
    }

    @Override
    public String mask(String value) {
        int at = value.indexOf('@');
        return at < 0 ? MaskHandler.keep(value, 1, 0) : MaskHandler.keep(value.substring(0, at), 1, 0) + value.substring(at);
    }
}
