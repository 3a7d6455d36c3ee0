/*
 * Spring Boot bind handler that, after a property binds to a String of the form ENC(...), strips
 * the wrapper and returns the decrypted text; any other result passes through unchanged.
 * Decryption reads the algorithm type and the optional secret key from koca.crypto on each call.
 * The handler therefore needs the environment given to its one-argument constructor.
 */
package com.fennovik.koca.support.datasource;

import com.fennovik.koca.core.crypto.CryptoAlgorithm;
import com.fennovik.koca.core.crypto.CryptoAlgorithmFactory;
import com.fennovik.koca.core.crypto.CryptoAlgorithmProperties;

import org.springframework.boot.context.properties.bind.BindContext;
import org.springframework.boot.context.properties.bind.BindHandler;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.boot.context.properties.source.ConfigurationPropertyName;
import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

/**
 * 属性绑定时的解密处理器
 */
class DecryptBindHandler implements BindHandler {

    public static final String ENCRYPTED_VALUE_PREFIX = "ENC(";

    public static final String ENCRYPTED_VALUE_SUFFIX = ")";

    private Environment environment;

    DecryptBindHandler() {}

    DecryptBindHandler(Environment environment) {
        this.environment = environment;
    }


    @Override
    public Object onSuccess(ConfigurationPropertyName name, Bindable<?> target, BindContext context, Object result) {
        // Non-string results, such as numbers or nested objects, are never decrypted.
        if (!(result instanceof String)) {
            return result;
        }

        String cipherText = result.toString();
        boolean encrypted = cipherText.startsWith(ENCRYPTED_VALUE_PREFIX)
                && cipherText.endsWith(ENCRYPTED_VALUE_SUFFIX);
        if (encrypted) {
            // For ENC(abc) this keeps abc: it starts after the four-character prefix and stops one
            // character before the end.
            cipherText = cipherText.substring(ENCRYPTED_VALUE_PREFIX.length(), cipherText.length() - ENCRYPTED_VALUE_SUFFIX.length());
            return decrypt(cipherText);
        }
        return result;
    }

    private String decrypt(String cipherText) {
        //加密算法配置
        CryptoAlgorithmProperties config = Binder.get(environment).bindOrCreate("koca.crypto", CryptoAlgorithmProperties.class);
        String type = config.getType();
        String secretKey = config.getSecretKey();

        CryptoAlgorithm cryptoAlgorithm = CryptoAlgorithmFactory.get(type);
        // An unknown type fails the binding instead of returning the cipher text.
        if (cryptoAlgorithm == null) {
            throw new RuntimeException("不支持的算法类型:" + type);
        }

        // Without a configured key, the algorithm's own no-key decrypt is used.
        if (StringUtils.hasText(secretKey)) {
            return cryptoAlgorithm.decrypt(cipherText, secretKey);
        } else {
            return cryptoAlgorithm.decrypt(cipherText);
        }
    }


}
