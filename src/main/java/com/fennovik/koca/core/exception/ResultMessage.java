package com.fennovik.koca.core.exception;

/**
 * <p>
 * 结果消息：编码、消息模板（MessageFormat 占位符）与级别
 * </p>
 */
public interface ResultMessage {

    String getCode();

    String getMessage();

    ErrorLevel getLevel();

}
