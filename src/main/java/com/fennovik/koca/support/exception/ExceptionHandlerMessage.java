/*
 * Defines the fixed catalogue of framework-level errors. Each constant pairs a six-digit code
 * string, a message template whose {n} placeholders java.text.MessageFormat fills, and an
 * ExceptionLevel, all exposed through ResultMessage. GlobalExceptionHandler passes these
 * constants, together with the placeholder values, to its result builder.
 */
package com.fennovik.koca.support.exception;

import com.fennovik.koca.core.exception.ExceptionLevel;
import com.fennovik.koca.core.exception.ResultMessage;

import java.text.MessageFormat;

public enum ExceptionHandlerMessage implements ResultMessage {
    UNKNOWN_ERROR("100100", "服务器异常", ExceptionLevel.LEVEL_CRITICAL),
    HTTP_REQUEST_METHOD_NOT_SUPPORTED("100101", "HTTP方法[{0}]不支持", ExceptionLevel.LEVEL_NORMAL),
    NO_HANDLER_FOUND("100102", "请求路径[{0}]不存在", ExceptionLevel.LEVEL_NORMAL),
    HTTP_MEDIA_TYPE_NOT_SUPPORTED("100103", "HTTP媒体类型[{0}]不支持", ExceptionLevel.LEVEL_NORMAL),
    HTTP_MEDIA_TYPE_NOT_ACCEPTABLE("100104", "HTTP媒体类型不被接受", ExceptionLevel.LEVEL_NORMAL),
    MISSING_PATH_VARIABLE("100105", "路径参数缺失", ExceptionLevel.LEVEL_NORMAL),
    MISSING_SERVLET_REQUEST_PARAMETER("100106", "Servlet请求参数[{0}]缺失", ExceptionLevel.LEVEL_NORMAL),
    SERVLET_REQUEST_BINGDING("100107", "Servlet请求处理过程中的绑定异常", ExceptionLevel.LEVEL_NORMAL),
    CONVERSION_NOT_SUPPORTED("100108", "不支持该类型转换", ExceptionLevel.LEVEL_NORMAL),
    TYPE_MISMATCH("100109", "类型不匹配", ExceptionLevel.LEVEL_NORMAL),
    HTTP_MESSAGE_NOT_READABLE("100110", "HTTP消息不可读", ExceptionLevel.LEVEL_NORMAL),
    HTTP_MESSAGE_NOT_WRITABLE("100111", "HTTP消息不可写", ExceptionLevel.LEVEL_NORMAL),
    MISSING_SERVLET_REQUEST_PART("100112", "multipart/form-data请求时,part名称[{0}]指定的part数据不存在", ExceptionLevel.LEVEL_NORMAL),
    BINGD("100113", "值[{0}]绑定数据域[{1}]异常", ExceptionLevel.LEVEL_NORMAL),
    ASYNC_REQUEST_TIMEOUT("100114","异步请求超时",ExceptionLevel.LEVEL_NORMAL),
    SQL_EXCEPTION("100115","SQL语法错误",ExceptionLevel.LEVEL_CRITICAL),
    /**
     * This code sits outside the 1001xx run used by every other constant, so lookups must not
     * assume a shared prefix.
     */
    PARAM_VALIDATE_ERROR("100002","参数{0}校验失败:{1}",ExceptionLevel.LEVEL_NORMAL);
    private String code;
    private String message;
    private ExceptionLevel level;

    private ExceptionHandlerMessage(String code, String message, ExceptionLevel level) {
        this.code = code;
        this.message = message;
        this.level = level;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the raw template with its placeholders left unfilled.
     */
    public String getMessage() {
        return message;
    }

    /**
     * MessageFormat puts args[0] in place of {0}, and so on. For example,
     * NO_HANDLER_FOUND.getMessage("/a") puts /a inside the brackets. A placeholder with no
     * argument stays as literal text, extra arguments are ignored, and a number such as 1234 is
     * rendered with locale grouping as 1,234.
     */
    public String getMessage(Object... args) {
        return MessageFormat.format(this.message,args);
    }

    @Override
    public ExceptionLevel getLevel() {
        return this.level;
    }
}
