/*
 * Checked exception carrying a ResultMessage's code and level, with the unfilled template as its
 * message and args kept for formatting later.
 */
package com.fennovik.koca.core.exception;

/**
 * <p>
 * 受检业务异常基类，消息为模板，args 为其参数
 * </p>
 */
public class BaseException extends Exception {

    private final String code;

    private final ErrorLevel level;

    private final Object[] args;

    public BaseException(ResultMessage message, Object... args) {
        super(message.getMessage());
        this.code = message.getCode();
        this.level = message.getLevel();
        // args is stored without copying.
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
