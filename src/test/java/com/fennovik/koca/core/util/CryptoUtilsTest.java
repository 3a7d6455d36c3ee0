/*
 * Tests CryptoUtils with its symmetric ciphers (SM4, AES, DES), its digests and SM2 public-key
 * encryption. encrypt and decrypt without a named algorithm take the type and key from the single
 * CryptoAlgorithmProperties bean of the context held by AppContext. They fall back to SM4 with its
 * built-in key when no context is stored or when more than one such bean exists. The after-each
 * hook clears that static context, so tests do not see each other's settings. The SM2 test also
 * generates a fresh key pair to show that caller-supplied keys work.
 */
package com.fennovik.koca.core.util;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fennovik.koca.core.context.AppContext;
import com.fennovik.koca.core.crypto.CryptoAlgorithmFactory;
import com.fennovik.koca.core.crypto.CryptoAlgorithmProperties;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

import java.security.SecureRandom;

class CryptoUtilsTest {

    /**
     * Mixes ASCII and Chinese characters, so every round trip covers multi-byte text.
     */
    private static final String TEXT = "koca 明文";

    @AfterEach
    void noContext() {
        new AppContext().setApplicationContext(null);
    }

    @Test
    void symmetricCiphersRoundTripWithTheirOwnAndGivenKeys() {
        // Cleared at the start as well, so this test does not depend on a context left behind by
        // an earlier one.
        noContext();
        String sm4 = CryptoUtils.sm4Encrypt(TEXT);
        // Cipher text is lowercase hex; SM4 with the built-in key gives the same string on each
        // call, which the next assertions rely on.
        assertThat(sm4).isNotEqualTo(TEXT).matches("[0-9a-f]+");
        assertThat(CryptoUtils.sm4Decrypt(sm4)).isEqualTo(TEXT);
        // With no context, encrypt and decrypt are SM4 with the default key.
        assertThat(CryptoUtils.encrypt(TEXT)).isEqualTo(sm4);
        assertThat(CryptoUtils.decrypt(sm4)).isEqualTo(TEXT);
        assertThat(CryptoUtils.decrypt(CryptoUtils.encrypt(TEXT, "k1"), "k1")).isEqualTo(TEXT);
        // A given key changes the output, and sm4Encrypt and encrypt agree when given the same
        // key.
        assertThat(CryptoUtils.sm4Encrypt(TEXT, "k1")).isEqualTo(CryptoUtils.encrypt(TEXT, "k1")).isNotEqualTo(sm4);

        assertThat(CryptoUtils.aesDecrypt(CryptoUtils.aesEncrypt(TEXT))).isEqualTo(TEXT);
        assertThat(CryptoUtils.aesDecrypt(CryptoUtils.aesEncrypt(TEXT, "k2"), "k2")).isEqualTo(TEXT);
        assertThat(CryptoUtils.desDecrypt(CryptoUtils.desEncrypt(TEXT))).isEqualTo(TEXT);
        assertThat(CryptoUtils.desDecrypt(CryptoUtils.desEncrypt(TEXT, "k3"), "k3")).isEqualTo(TEXT);
        // each cipher has its own built-in key
        assertThat(CryptoUtils.aesEncrypt(TEXT)).isNotEqualTo(CryptoUtils.aesEncrypt(TEXT, "k2"));
        // Decrypting with the wrong key throws IllegalArgumentException instead of returning
        // garbled text.
        assertThatThrownBy(() -> CryptoUtils.aesDecrypt(CryptoUtils.aesEncrypt(TEXT, "k2"), "other"))
                .isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void digestsGiveTheirStandardValuesAndNoDecrypt() {
        // Each digest is lowercase hex of the input; the fixed expectations pin both the algorithm
        // and the encoding.
        assertThat(CryptoUtils.md5Encrypt("abc")).isEqualTo("900150983cd24fb0d6963f7d28e17f72");
        assertThat(CryptoUtils.sha1Encrypt("abc")).isEqualTo("a9993e364706816aba3e25717850c26c9cd0d89d");
        assertThat(CryptoUtils.sha2Encrypt("abc")).isEqualTo("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad");
        assertThat(CryptoUtils.sha3Encrypt("abc")).isEqualTo("3a985da74fe225b2045c172d6bd390bd855f086e3e9d525b46bfe24511431532");
        assertThat(CryptoUtils.sm3Encrypt("abc")).isEqualTo("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0");
        // Digest algorithms from the factory refuse decrypt, unknown names give null, and lookup
        // ignores case, returning the same instance.
        assertThatThrownBy(() -> CryptoAlgorithmFactory.get("md5").decrypt("00")).isInstanceOf(UnsupportedOperationException.class);
        assertThat(CryptoAlgorithmFactory.get("rot13")).isNull();
        assertThat(CryptoAlgorithmFactory.get("SM4")).isSameAs(CryptoAlgorithmFactory.get("sm4"));
    }

    @Test
    void sm2EncryptsWithPublicAndDecryptsWithPrivateKey() {
        assertThat(CryptoUtils.sm2Decrypt(CryptoUtils.sm2Encrypt(TEXT))).isEqualTo(TEXT);

        // Builds an SM2 key pair with Bouncy Castle on the sm2p256v1 curve: the public key becomes
        // the uncompressed point in hex, and the private key becomes the scalar D in hex.
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH()), new SecureRandom()));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        String publicKey = Hex.toHexString(((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false));
        // BigInteger.toString(16) gives the scalar in hex without leading zeros.
        String privateKey = ((ECPrivateKeyParameters) pair.getPrivate()).getD().toString(16);

        String cipherText = CryptoUtils.sm2Encrypt(TEXT, publicKey);
        assertThat(CryptoUtils.sm2Decrypt(cipherText, privateKey)).isEqualTo(TEXT);
        // The built-in private key cannot decrypt text made for the generated public key.
        assertThatThrownBy(() -> CryptoUtils.sm2Decrypt(cipherText)).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void encryptFollowsTheSinglePropertiesBeanOfTheContext() {
        // An AES type with a configured key, used to show encrypt following the context.
        CryptoAlgorithmProperties aes = new CryptoAlgorithmProperties();
        aes.setType("aes");
        aes.setSecretKey("configured");
        try (GenericApplicationContext context = context(aes)) {
            String cipherText = CryptoUtils.encrypt(TEXT);
            // encrypt uses the configured type and key, and decrypt reverses it the same way.
            assertThat(cipherText).isEqualTo(CryptoUtils.aesEncrypt(TEXT, "configured"));
            assertThat(CryptoUtils.decrypt(cipherText)).isEqualTo(TEXT);
            // a given key wins over the configured one, the configured type stays
            assertThat(CryptoUtils.encrypt(TEXT, "given")).isEqualTo(CryptoUtils.aesEncrypt(TEXT, "given"));
        }
        // A bean with only a type uses that cipher's built-in key, so DES output matches
        // desEncrypt without a key.
        CryptoAlgorithmProperties noKey = new CryptoAlgorithmProperties();
        noKey.setType("des");
        try (GenericApplicationContext context = context(noKey)) {
            assertThat(CryptoUtils.encrypt(TEXT)).isEqualTo(CryptoUtils.desEncrypt(TEXT));
        }
        // With two properties beans neither is chosen, and encrypt falls back to the SM4 default.
        try (GenericApplicationContext context = context(aes, noKey)) {
            assertThat(CryptoUtils.encrypt(TEXT)).isEqualTo(CryptoUtils.sm4Encrypt(TEXT));
        }
    }

    /**
     * Registers AppContext and the given beans as crypto0, crypto1 and so on, then refreshes so
     * AppContext holds the context; callers close it with try-with-resources.
     */
    private GenericApplicationContext context(CryptoAlgorithmProperties... beans) {
        GenericApplicationContext context = new GenericApplicationContext();
        context.registerBean(AppContext.class);
        for (int i = 0; i < beans.length; i++) {
            CryptoAlgorithmProperties bean = beans[i];
            context.registerBean("crypto" + i, CryptoAlgorithmProperties.class, () -> bean);
        }
        context.refresh();
        return context;
    }
}
