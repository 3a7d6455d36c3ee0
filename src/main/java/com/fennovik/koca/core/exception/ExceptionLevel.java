package com.fennovik.koca.core.exception;

/**
 * <p>
 * 框架内置的异常级别
 * </p>
 */
public enum ExceptionLevel implements ErrorLevel {
    /** 严重 */
    LEVEL_CRITICAL,
    /** 一般 */
    LEVEL_NORMAL
}
