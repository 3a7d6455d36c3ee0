/*
 * Encrypts and decrypts UTF-8 text with a block cipher in ECB mode with PKCS5 padding, exchanging
 * ciphertext as hex. The key is derived again on every call by hashing the key text with SHA-256
 * and keeping keyLength bytes, so a key string of any length works. The one-argument forms fall
 * back to the built-in key, and every path ends in doFinal, which wraps security errors as
 * IllegalArgumentException.
 */
package com.fennovik.koca.core.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.encoders.Hex;

/**
 * <p>
 * 对称分组加密（ECB/PKCS5Padding，同一明文得同一密文）。密钥文本经SHA-256摘要后取算法所需长度的字节。
 * </p>
 */
class SymmetricCryptoAlgorithm implements CryptoAlgorithm {

    private final String algorithm;

    /**
     * Key size in bytes. It must not exceed the 32-byte SHA-256 digest, from which it is cut.
     */
    private final int keyLength;

    private final String defaultKey;

    private final Provider provider;

    SymmetricCryptoAlgorithm(String algorithm, int keyLength, String defaultKey, Provider provider) {
        this.algorithm = algorithm;
        this.keyLength = keyLength;
        this.defaultKey = defaultKey;
        this.provider = provider;
    }

    @Override
    public String encrypt(String plainText) {
        return encrypt(plainText, defaultKey);
    }

    @Override
    public String encrypt(String plainText, String secretKey) {
        return Hex.toHexString(doFinal(Cipher.ENCRYPT_MODE, secretKey, plainText.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public String decrypt(String cipherText) {
        return decrypt(cipherText, defaultKey);
    }

    @Override
    public String decrypt(String cipherText, String secretKey) {
        // A wrong key or damaged ciphertext typically fails the padding check, which surfaces as
        // IllegalArgumentException from doFinal.
        return new String(doFinal(Cipher.DECRYPT_MODE, secretKey, Hex.decode(cipherText)), StandardCharsets.UTF_8);
    }

    private byte[] doFinal(int mode, String secretKey, byte[] input) {
        try {
            String transformation = algorithm + "/ECB/PKCS5Padding";
            Cipher cipher = provider == null ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, provider);
            // Any key text maps to a fixed-length key. Encrypting and decrypting with the same
            // text always yields the same key bytes.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secretKey.getBytes(StandardCharsets.UTF_8));
            // Arrays.copyOf keeps the leading bytes: a 32-byte digest gives its first 8 bytes for
            // DES or its first 16 for AES.
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, keyLength), algorithm));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(algorithm + " crypto failed: " + e.getMessage(), e);
        }
    }
}
