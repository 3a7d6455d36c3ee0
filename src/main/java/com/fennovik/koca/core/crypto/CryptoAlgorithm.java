/*
 * Implemented by the symmetric, digest and SM2 algorithms that CryptoAlgorithmFactory returns by
 * name.
 */
package com.fennovik.koca.core.crypto;

/**
 * <p>
 * 加解密算法，密文为十六进制文本；单参数方法使用算法内置密钥
 * </p>
 */
public interface CryptoAlgorithm {

    String encrypt(String plainText);

    String encrypt(String plainText, String secretKey);

    String decrypt(String cipherText);

    String decrypt(String cipherText, String secretKey);

}
