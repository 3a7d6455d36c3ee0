/*
 * Performs SM2 public-key encryption on the sm2p256v1 curve with Bouncy Castle's SM2Engine. Keys
 * arrive as hex text: the public key is decoded to a curve point, and the private key is parsed as
 * a base-16 integer. Both are bound to domain parameters built once from the named curve. Each
 * call creates its own engine, and the byte work goes through process, which turns cipher errors
 * into IllegalArgumentException.
 */
package com.fennovik.koca.core.crypto;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;

/**
 * <p>
 * SM2非对称加密：公钥（十六进制未压缩点）加密，私钥（十六进制）解密；单参数方法使用内置密钥对
 * </p>
 */
class Sm2CryptoAlgorithm implements CryptoAlgorithm {

    private static final String DEFAULT_PUBLIC_KEY = "046ef267f99b097dd0474af394264bc5183cffd5cb1937ea0071ac248be8e6baac"
            + "e5c7582c965e75a656d89d5a4a0fd02b6bc2be3acc2c9566d1f5a275be269ee1";

    private static final String DEFAULT_PRIVATE_KEY = "a9d1fcef5d5be658817c74c61b256ff964c28b864c2f2b2508ab6212dee4fa10";

    /**
     * Curve, base point, order and cofactor of sm2p256v1, shared by every key built here.
     */
    private static final ECDomainParameters DOMAIN;

    static {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        DOMAIN = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
    }

    @Override
    public String encrypt(String plainText) {
        return encrypt(plainText, DEFAULT_PUBLIC_KEY);
    }

    @Override
    public String encrypt(String plainText, String publicKey) {
        // Bad hex, or bytes that do not encode a point on the curve, throw here before any
        // encryption.
        ECPublicKeyParameters key = new ECPublicKeyParameters(DOMAIN.getCurve().decodePoint(Hex.decode(publicKey)), DOMAIN);
        SM2Engine engine = new SM2Engine();
        // A new SecureRandom makes each encryption randomized, so the same text gives a different
        // ciphertext each time, and each of them still decrypts.
        engine.init(true, new ParametersWithRandom(key, new SecureRandom()));
        return Hex.toHexString(process(engine, plainText.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public String decrypt(String cipherText) {
        return decrypt(cipherText, DEFAULT_PRIVATE_KEY);
    }

    @Override
    public String decrypt(String cipherText, String privateKey) {
        SM2Engine engine = new SM2Engine();
        // Text that is not hex fails with NumberFormatException.
        engine.init(false, new ECPrivateKeyParameters(new BigInteger(privateKey, 16), DOMAIN));
        // The output is decoded as UTF-8 to match the encoding encrypt used on its input.
        return new String(process(engine, Hex.decode(cipherText)), StandardCharsets.UTF_8);
    }

    private byte[] process(SM2Engine engine, byte[] input) {
        try {
            // The whole input is processed in one block. An InvalidCipherTextException, such as a
            // ciphertext failing its check, becomes an unchecked IllegalArgumentException.
            return engine.processBlock(input, 0, input.length);
        } catch (InvalidCipherTextException e) {
            throw new IllegalArgumentException("SM2 crypto failed: " + e.getMessage(), e);
        }
    }
}
