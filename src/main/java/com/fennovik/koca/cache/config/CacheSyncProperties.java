/*
 * Holds the topic on which KocaMqSyncPolicy publishes cache changes.
 */
package com.fennovik.koca.cache.config;

/**
 * koca.cache.sync：缓存变更消息的主题（开关 enabled 由 ConditionalOnCacheSyncEnabled 读取）
 */
public class CacheSyncProperties {
    /**
     * This default topic is used when no topic is set.
     */
    private String topic = "koca-cache-sync";

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
