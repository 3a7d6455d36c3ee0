/*
 * Creates one shared instance of each supported algorithm in the static initializer and returns it
 * by lowercase name. Every caller shares the same instance, and each implementation creates its
 * Cipher, MessageDigest or engine inside each call rather than keeping it in a field.
 */
package com.fennovik.koca.core.crypto;

import java.security.Provider;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * <p>
 * 按类型名获取加解密算法，类型名不区分大小写；未知类型返回null
 * </p>
 */
public final class CryptoAlgorithmFactory {

    /**
     * This single Bouncy Castle provider object is passed directly to the SM4 and SM3 entries. The
     * other entries use the JDK's default providers.
     */
    private static final Provider BC = new BouncyCastleProvider();

    private static final Map<String, CryptoAlgorithm> ALGORITHMS = new HashMap<>();

    static {
        // Key lengths are in bytes: 16 for SM4 and AES, and 8 for DES.
        ALGORITHMS.put("sm4", new SymmetricCryptoAlgorithm("SM4", 16, "koca-sm4-secret", BC));
        ALGORITHMS.put("aes", new SymmetricCryptoAlgorithm("AES", 16, "koca-aes-secret", null));
        ALGORITHMS.put("des", new SymmetricCryptoAlgorithm("DES", 8, "koca-des-secret", null));
        // Digest entries throw on decrypt.
        ALGORITHMS.put("md5", new DigestCryptoAlgorithm("MD5", null));
        ALGORITHMS.put("sha1", new DigestCryptoAlgorithm("SHA-1", null));
        ALGORITHMS.put("sha-256", new DigestCryptoAlgorithm("SHA-256", null));
        ALGORITHMS.put("sha3", new DigestCryptoAlgorithm("SHA3-256", null));
        ALGORITHMS.put("sm3", new DigestCryptoAlgorithm("SM3", BC));
        ALGORITHMS.put("sm2", new Sm2CryptoAlgorithm());
    }

    private CryptoAlgorithmFactory() {
    }

    public static CryptoAlgorithm get(String type) {
        // Names are lowercased with Locale.ROOT, so "SHA-256" matches "sha-256". Otherwise a name
        // must match exactly: "sha256" gives null.
        return type == null ? null : ALGORITHMS.get(type.toLowerCase(Locale.ROOT));
    }

}
