/*
 * Holds the settings bound from koca.web.encrypt: whether a key is generated at each start, the
 * algorithm type (default "sm4"), and two URL settings that stay null unless configured. Of these,
 * WebEncryptAutoConfiguration reads only dynamicKey.
 */
package com.fennovik.koca.boot.autoconfigure.web;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * <p />
 * 〈web加密配置属性〉
 *
 */

@ConfigurationProperties(prefix = "koca.web.encrypt")
public class WebEncryptProperties {

    /**
     * 是否每次启动应用动态生成密钥
     */
    private boolean dynamicKey = false;

    /**
     * 算法类型
     */
    private String type = "sm4";

    /**
     * 需要忽略加解密的地址
     */
    private String ignoredUrl;

    /**
     * 请求需要解密但是响应返回不加密的地址
     */
    private String needDecryptUrl;


    public boolean isDynamicKey() {
        return dynamicKey;
    }

    public void setDynamicKey(boolean dynamicKey) {
        this.dynamicKey = dynamicKey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns null when koca.web.encrypt.ignored-url is not configured, so callers must handle an
     * absent value.
     */
    public String getIgnoredUrl() {
        return ignoredUrl;
    }

    public void setIgnoredUrl(String ignoredUrl) {
        this.ignoredUrl = ignoredUrl;
    }

    /**
     * Also null unless configured; it names the addresses whose requests are decrypted while their
     * responses are left unencrypted.
     */
    public String getNeedDecryptUrl() {
        return needDecryptUrl;
    }

    public void setNeedDecryptUrl(String needDecryptUrl) {
        this.needDecryptUrl = needDecryptUrl;
    }
}
