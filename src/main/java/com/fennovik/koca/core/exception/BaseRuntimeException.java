/*
 * Unchecked counterpart of BaseException that also keeps a cause. getMessage returns the unfilled
 * template, and code, level and args come from the message and the call.
 */
package com.fennovik.koca.core.exception;

/**
 * <p>
 * 运行时异常基类，消息为模板，args 为其参数
 * </p>
 */
public class BaseRuntimeException extends RuntimeException {

    private final String code;

    private final ErrorLevel level;

    private final Object[] args;

    /**
     * cause may be null, as with any Throwable.
     */
    public BaseRuntimeException(ResultMessage message, Throwable cause, Object... args) {
        super(message.getMessage(), cause);
        this.code = message.getCode();
        this.level = message.getLevel();
        this.args = args;
    }

    public String getCode() {
        return code;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    public Object[] getArgs() {
        return args;
    }
}
