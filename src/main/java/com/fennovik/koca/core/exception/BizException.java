/*
 * Unchecked exception with a free-form code and message instead of a ResultMessage, so it carries
 * no level; args accompany the message.
 */
package com.fennovik.koca.core.exception;

/**
 * <p>
 * 业务异常
 * </p>
 */
public class BizException extends RuntimeException {

    private final String code;

    private final Object[] args;

    public BizException(String code, String message, Object... args) {
        super(message);
        this.code = code;
        this.args = args;
    }

    public String getCode() {
        return code;
    }

    public Object[] getArgs() {
        return args;
    }
}
