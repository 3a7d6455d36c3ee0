/*
 * Holds settings read by GlobalExceptionHandler. showDetail adds the exception's own message to
 * error results, and statusCode sets the HTTP status for application exceptions; they default to
 * true and 200.
 */
package com.fennovik.koca.support.exception;

import org.springframework.http.HttpStatus;

public class ExceptionProperties {
    private boolean showDetail = true;
    /**
     * Must be a code that HttpStatus.valueOf accepts. An unknown value such as 299 makes it throw
     * IllegalArgumentException when a response is built.
     */
    private int statusCode = HttpStatus.OK.value();

    public boolean isShowDetail() {
        return showDetail;
    }

    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
