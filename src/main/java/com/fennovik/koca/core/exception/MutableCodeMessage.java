/*
 * ResultMessage whose code, message and level are given at construction and then fixed, since
 * every field is final. It can be passed to Result or the exception constructors like any other
 * message.
 */
package com.fennovik.koca.core.exception;

/**
 * <p>
 * 运行时给定编码与消息的 {@link ResultMessage}
 * </p>
 */
public class MutableCodeMessage implements ResultMessage {

    private final String code;

    private final String message;

    private final ErrorLevel level;

    public MutableCodeMessage(String code, String message, ErrorLevel level) {
        this.code = code;
        this.message = message;
        this.level = level;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public ErrorLevel getLevel() {
        return level;
    }
}
