/*
 * Unchecked exception that row mapping throws in place of reflection and JDBC failures, carrying
 * the cause.
 */
package com.fennovik.koca.jdbc.exception;

/**
 * 结果行转换异常
 */
public class RowMappingException extends RuntimeException {

    public RowMappingException() {
        super();
    }

    public RowMappingException(String msg, Exception e) {
        super(msg, e);
    }

    public RowMappingException(Exception e) {
        super(e);
    }
}
