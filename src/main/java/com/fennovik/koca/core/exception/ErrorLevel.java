package com.fennovik.koca.core.exception;

/**
 * <p>
 * 异常级别
 * </p>
 */
public interface ErrorLevel {

    /**
     * 级别名称
     */
    String name();

}
