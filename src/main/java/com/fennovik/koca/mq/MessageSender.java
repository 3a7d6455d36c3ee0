package com.fennovik.koca.mq;

/**
 * 消息发送，由应用提供
 */
public interface MessageSender {

    /**
     * 向主题发送一条消息
     */
    void send(String topic, Object message);
}
