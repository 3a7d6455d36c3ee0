/*
 * Routes encryption, decryption and digest calls to algorithm objects that CryptoAlgorithmFactory
 * returns by name. The general encrypt and decrypt pair takes the algorithm name and a fallback
 * key from a CryptoAlgorithmProperties bean when a Spring context is available, and otherwise uses
 * sm4 with no configured key. The other helpers each pass a fixed name to the factory and ignore
 * that configuration, taking either no key or a caller-supplied one.
 */
package com.fennovik.koca.core.util;

import com.fennovik.koca.core.context.AppContext;
import com.fennovik.koca.core.crypto.CryptoAlgorithm;
import com.fennovik.koca.core.crypto.CryptoAlgorithmFactory;
import com.fennovik.koca.core.crypto.CryptoAlgorithmProperties;

import org.apache.commons.lang.StringUtils;

/**
 * <p>加解密工具类</p>
 */
public final class CryptoUtils {

	private CryptoUtils() {
	}

	/**
	 * 默认密钥加密
	 * 使用默认sm4算法进行加密
	 *
	 * @param plainText
	 * @return
	 */
	public static String encrypt(String plainText) {
		// A null key makes the two-argument form fall back to the configured key, or else to the
		// algorithm's keyless overload.
		return encrypt(plainText, null);
	}

	/**
	 * 加密
	 * 默认sm4算法进行加密
	 *
	 * @param plainText
	 * @param secretKey
	 * @return
	 */
	public static String encrypt(String plainText, String secretKey) {
		// sm4 is only the fallback; a properties bean replaces both the name and the key.
		String type = "sm4";
		String configSecretKey = null;
		// The context check comes first, so calls made while AppContext has no Spring context skip
		// the bean lookup and keep the defaults.
		if (AppContext.getSpringContext() != null && AppContext.hasSingleBean(CryptoAlgorithmProperties.class)) {
			CryptoAlgorithmProperties properties = AppContext.getBean(CryptoAlgorithmProperties.class);
			type = properties.getType();
			configSecretKey = properties.getSecretKey();
		}

		LogUtils.debug("encrypt type:{}", type);

		CryptoAlgorithm cryptoAlgorithm = CryptoAlgorithmFactory.get(type);
		// Keys are taken in this order: the caller's key, then the configured key, then the
		// algorithm's keyless overload. For example, a null caller key with a configured key k
		// calls encrypt(plainText, k), and when both are empty it calls encrypt(plainText). An
		// empty string counts as absent.
		if (StringUtils.isEmpty(secretKey)) {
			if (StringUtils.isEmpty(configSecretKey)) {
				return cryptoAlgorithm.encrypt(plainText);
			} else {
				return cryptoAlgorithm.encrypt(plainText, configSecretKey);
			}
		}
		return cryptoAlgorithm.encrypt(plainText, secretKey);
	}

	/**
	 * 默认密钥解密
	 * 默认sm4算法进行解密
	 *
	 * @param cipherText
	 * @return
	 */
	public static String decrypt(String cipherText) {
		return decrypt(cipherText, null);
	}

	/**
	 * 解密
	 * 默认sm4算法进行解密
	 *
	 * @param cipherText
	 * @param secretKey
	 * @return
	 */
	public static String decrypt(String cipherText, String secretKey) {
		String configSecretKey = null;
		String type = "sm4";
		// This must resolve the name and key the same way encrypt does; if the two drift apart,
		// decryption would use a different algorithm or key than the one that produced the
		// ciphertext.
		if (AppContext.getSpringContext() != null && AppContext.hasSingleBean(CryptoAlgorithmProperties.class)) {
			CryptoAlgorithmProperties properties = AppContext.getBean(CryptoAlgorithmProperties.class);
			configSecretKey = properties.getSecretKey();
			type = properties.getType();
		}

		LogUtils.debug("decrypt type:{}", type);

		CryptoAlgorithm cryptoAlgorithm = CryptoAlgorithmFactory.get(type);
		// Same order as in encrypt: the caller's key, then the configured key, then the keyless
		// overload.
		if (StringUtils.isEmpty(secretKey)) {
			if (StringUtils.isEmpty(configSecretKey)) {
				return cryptoAlgorithm.decrypt(cipherText);
			} else {
				return cryptoAlgorithm.decrypt(cipherText, configSecretKey);
			}
		}
		return cryptoAlgorithm.decrypt(cipherText, secretKey);
	}

	/**
	 * aes算法加密
	 *
	 * @param plainText
	 * @return
	 */
	public static String aesEncrypt(String plainText) {
		// The fixed-name helpers from here on bypass CryptoAlgorithmProperties, so they use the
		// named algorithm even when the configured type differs.
		return CryptoAlgorithmFactory.get("aes").encrypt(plainText);
	}

	/**
	 * aes算法加密
	 *
	 * @param plainText
	 * @param secretKey
	 * @return
	 */
	public static String aesEncrypt(String plainText, String secretKey) {
		return CryptoAlgorithmFactory.get("aes").encrypt(plainText, secretKey);
	}

	/**
	 * aes算法解密
	 *
	 * @param cipherText
	 * @return
	 */
	public static String aesDecrypt(String cipherText) {
		return CryptoAlgorithmFactory.get("aes").decrypt(cipherText);
	}

	/**
	 * aes算法解密
	 *
	 * @param cipherText
	 * @param secretKey
	 * @return
	 */
	public static String aesDecrypt(String cipherText, String secretKey) {
		return CryptoAlgorithmFactory.get("aes").decrypt(cipherText, secretKey);
	}

	/**
	 * MD5算法加密
	 *
	 * @param plainText
	 * @return
	 */
	public static String md5Encrypt(String plainText) {
		// The digest-named helpers offer only a one-argument encrypt and have no decrypt
		// counterpart.
		return CryptoAlgorithmFactory.get("md5").encrypt(plainText);
	}

	/**
	 * sha1算法加密
	 *
	 * @param plainText
	 * @return
	 */
	public static String sha1Encrypt(String plainText) {
		return CryptoAlgorithmFactory.get("sha1").encrypt(plainText);
	}

	/**
	 * sha2算法加密
	 *
	 * @param plainText
	 * @return
	 */
	public static String sha2Encrypt(String plainText) {
		// The factory key for this helper is sha-256, not sha2.
		return CryptoAlgorithmFactory.get("sha-256").encrypt(plainText);
	}

	/**
	 * sha3算法加密
	 *
	 * @param plainText
	 * @return
	 */
	public static String sha3Encrypt(String plainText) {
		return CryptoAlgorithmFactory.get("sha3").encrypt(plainText);
	}

	/**
	 * sm3算法加密
	 *
	 * @param plainText
	 * @return
	 */
	public static String sm3Encrypt(String plainText) {
		return CryptoAlgorithmFactory.get("sm3").encrypt(plainText);
	}

	/**
	 * sm4算法加密
	 *
	 * @param plainText
	 * @return
	 */
	public static String sm4Encrypt(String plainText) {
		return CryptoAlgorithmFactory.get("sm4").encrypt(plainText);
	}

	/**
	 * sm4算法解密
	 *
	 * @param cipherText
	 * @return
	 */
	public static String sm4Decrypt(String cipherText) {
		return CryptoAlgorithmFactory.get("sm4").decrypt(cipherText);
	}

	/**
	 * sm4算法加密
	 *
	 * @param plainText
	 * @return
	 */
	public static String sm4Encrypt(String plainText, String secretKey) {
		return CryptoAlgorithmFactory.get("sm4").encrypt(plainText, secretKey);
	}

	/**
	 * sm4算法解密
	 *
	 * @param cipherText
	 * @return
	 */
	public static String sm4Decrypt(String cipherText, String secretKey) {
		return CryptoAlgorithmFactory.get("sm4").decrypt(cipherText, secretKey);
	}

	/**
	 * des算法加密
	 *
	 * @param plainText
	 * @return
	 */
	public static String desEncrypt(String plainText) {
		return CryptoAlgorithmFactory.get("des").encrypt(plainText);
	}

	/**
	 * des算法解密
	 *
	 * @param cipherText
	 * @return
	 */
	public static String desDecrypt(String cipherText) {
		return CryptoAlgorithmFactory.get("des").decrypt(cipherText);
	}

	/**
	 * des算法加密
	 *
	 * @param plainText
	 * @return
	 */
	public static String desEncrypt(String plainText, String secretKey) {
		return CryptoAlgorithmFactory.get("des").encrypt(plainText, secretKey);
	}

	/**
	 * des算法解密
	 *
	 * @param cipherText
	 * @return
	 */
	public static String desDecrypt(String cipherText, String secretKey) {
		return CryptoAlgorithmFactory.get("des").decrypt(cipherText, secretKey);
	}

	/**
	 * SM2算法加密
	 *
	 * @param plainText
	 * @return
	 */
	public static String sm2Encrypt(String plainText) {
		return CryptoAlgorithmFactory.get("sm2").encrypt(plainText);
	}

	/**
	 * SM2算法解密
	 *
	 * @param cipherText
	 * @return
	 */
	public static String sm2Decrypt(String cipherText) {
		return CryptoAlgorithmFactory.get("sm2").decrypt(cipherText);
	}

	/**
	 * SM2算法加密
	 *
	 * @param plainText
	 * @param publicKey 公钥
	 * @return
	 */
	public static String sm2Encrypt(String plainText, String publicKey) {
		// The second argument is forwarded as the key; per the parameter docs it is the public key
		// here and the private key in sm2Decrypt.
		return CryptoAlgorithmFactory.get("sm2").encrypt(plainText, publicKey);
	}

	/**
	 * SM2算法解密
	 *
	 * @param cipherText
	 * @param privateKey 私钥
	 * @return
	 */
	public static String sm2Decrypt(String cipherText, String privateKey) {
		return CryptoAlgorithmFactory.get("sm2").decrypt(cipherText, privateKey);
	}

}
