/*
 * Shared base for the servlet and WebFlux cipher filters. It holds the path patterns and the
 * algorithm type and answers, per request path, whether to skip it or only decrypt it. It also
 * encrypts and decrypts with the key DynamicKeyController supplies. Patterns are Ant-style and are
 * matched against the path within the application. Both lists are empty by default, so until the
 * setters run only the key endpoint is ignored.
 */
package com.fennovik.koca.web;

import com.fennovik.koca.core.crypto.CryptoAlgorithm;
import com.fennovik.koca.core.crypto.CryptoAlgorithmFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.StringUtils;

/**
 * <p>
 * 密文请求过滤器的共用部分：地址匹配，以及用 type 算法和 DynamicKeyController 的密钥加解密
 * </p>
 */
public abstract class CiphertextFilterSupport {

    private final AntPathMatcher pathMatcher = new AntPathMatcher();

    @Autowired
    private DynamicKeyController dynamicKeyController;

    private String[] needDecryptUrls = new String[0];

    private String[] ignoredUrls = new String[0];

    private String type;

    /**
     * 请求需要解密但是响应返回不加密的地址，逗号分隔
     */
    public void setNeedDecryptUrl(String needDecryptUrl) {
        this.needDecryptUrls = StringUtils.tokenizeToStringArray(needDecryptUrl, ",");
    }

    /**
     * 需要忽略加解密的地址，逗号分隔
     */
    public void setEncryptIgnoredUrl(String ignoredUrl) {
        this.ignoredUrls = StringUtils.tokenizeToStringArray(ignoredUrl, ",");
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The key endpoint always passes plain, or a client could not read the key. */
    protected boolean isIgnored(String path) {
        return DynamicKeyController.KEY_URL.equals(path) || matches(ignoredUrls, path);
    }

    protected boolean isNeedDecrypt(String path) {
        return matches(needDecryptUrls, path);
    }

    /**
     * Returns true at the first matching pattern; an empty array matches nothing.
     */
    private boolean matches(String[] patterns, String path) {
        for (String pattern : patterns) {
            if (pathMatcher.match(pattern, path)) {
                return true;
            }
        }
        return false;
    }

    protected String encrypt(String text) {
        // Key and algorithm are looked up on every call, so a key change takes effect for the next
        // body. A null or empty key uses the algorithm's one-argument overload.
        String key = dynamicKeyController.getSecretKey();
        CryptoAlgorithm algorithm = CryptoAlgorithmFactory.get(type);
        return StringUtils.hasLength(key) ? algorithm.encrypt(text, key) : algorithm.encrypt(text);
    }

    protected String decrypt(String text) {
        String key = dynamicKeyController.getSecretKey();
        CryptoAlgorithm algorithm = CryptoAlgorithmFactory.get(type);
        return StringUtils.hasLength(key) ? algorithm.decrypt(text, key) : algorithm.decrypt(text);
    }
}
