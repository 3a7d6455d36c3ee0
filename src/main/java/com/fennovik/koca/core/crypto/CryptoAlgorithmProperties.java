/*
 * Holds the algorithm type, a CryptoAlgorithmFactory name such as sm4, aes or sha-256, and an
 * optional secret key.
 */
package com.fennovik.koca.core.crypto;

/**
 * <p>
 * 加解密配置（koca.crypto）：算法类型与密钥
 * </p>
 */
public class CryptoAlgorithmProperties {

    /** 算法类型，默认sm4 */
    private String type = "sm4";

    /** 密钥，为空时使用算法内置密钥 */
    private String secretKey;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
