/*
 * Publishes a changed cache name as the message body through MessageSender. The topic is read from
 * CacheSyncProperties on each send, so a changed topic applies to later sends.
 */
package com.fennovik.koca.cache.sync;

import com.fennovik.koca.cache.config.CacheSyncProperties;
import com.fennovik.koca.mq.MessageSender;

/**
 * 把变更了的缓存名发送到 koca.cache.sync.topic 主题
 */
public class KocaMqSyncPolicy implements SyncPolicy {

    private final MessageSender messageSender;

    private final CacheSyncProperties cacheSyncProperties;

    public KocaMqSyncPolicy(MessageSender messageSender, CacheSyncProperties cacheSyncProperties) {
        this.messageSender = messageSender;
        this.cacheSyncProperties = cacheSyncProperties;
    }

    @Override
    public void sync(String cacheName) {
        messageSender.send(cacheSyncProperties.getTopic(), cacheName);
    }
}
