package com.fennovik.koca.web;

import com.fennovik.koca.core.crypto.CryptoAlgorithmProperties;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 〈加密请求密钥接口〉动态密钥时返回每次启动生成的密钥，否则返回 koca.crypto 配置的密钥
 * </p>
 */
@RestController
public class DynamicKeyController {

    /** 密钥接口地址，加解密过滤器不处理该地址 */
    public static final String KEY_URL = "/koca/web/encrypt/key";

    @Autowired(required = false)
    private CryptoAlgorithmProperties cryptoAlgorithmProperties;

    /** 动态密钥，未启用时为 null */
    private String dynamicSecretKey;

    public void setDynamicKey(boolean dynamicKey) {
        // The bean is created once per start, so a dynamic key is new at each start.
        this.dynamicSecretKey = dynamicKey ? UUID.randomUUID().toString().replace("-", "") : null;
    }

    /**
     * 获取密钥；为空时加解密使用算法内置密钥
     */
    @GetMapping(KEY_URL)
    public String getSecretKey() {
        if (dynamicSecretKey != null) {
            return dynamicSecretKey;
        }
        return cryptoAlgorithmProperties == null ? null : cryptoAlgorithmProperties.getSecretKey();
    }
}
