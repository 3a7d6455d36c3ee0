/*
 * Hashes UTF-8 text with a named MessageDigest and returns lowercase hex. A key, when given, is
 * hashed in before the text. Decryption always throws.
 */
package com.fennovik.koca.core.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;

import org.bouncycastle.util.encoders.Hex;

/**
 * <p>
 * 摘要算法，不可解密；带密钥时密钥作为盐置于明文之前
 * </p>
 */
class DigestCryptoAlgorithm implements CryptoAlgorithm {

    private final String algorithm;

    /**
     * With null, the JDK's installed providers are searched. SM3 is given the Bouncy Castle
     * instance instead.
     */
    private final Provider provider;

    DigestCryptoAlgorithm(String algorithm, Provider provider) {
        this.algorithm = algorithm;
        this.provider = provider;
    }

    @Override
    public String encrypt(String plainText) {
        // An empty key adds no bytes, so the result is the plain digest of the text.
        return encrypt(plainText, "");
    }

    @Override
    public String encrypt(String plainText, String secretKey) {
        try {
            MessageDigest digest = provider == null ? MessageDigest.getInstance(algorithm) : MessageDigest.getInstance(algorithm, provider);
            // Feeding the key first gives hash(key bytes followed by text bytes). A null key
            // throws NullPointerException.
            digest.update(secretKey.getBytes(StandardCharsets.UTF_8));
            return Hex.toHexString(digest.digest(plainText.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            // An unavailable algorithm name is rethrown as an unchecked exception.
            throw new IllegalStateException(algorithm + " digest failed: " + e.getMessage(), e);
        }
    }

    @Override
    public String decrypt(String cipherText) {
        return decrypt(cipherText, null);
    }

    @Override
    public String decrypt(String cipherText, String secretKey) {
        throw new UnsupportedOperationException(algorithm + "摘要算法不支持解密");
    }
}
