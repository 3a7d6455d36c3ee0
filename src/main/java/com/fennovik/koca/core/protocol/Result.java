/*
 * Response envelope holding a code, message, detail, message arguments and data. The ResultMessage
 * constructor and the matching setMsg take the code and template from a message, and they fill the
 * template with MessageFormat only when arguments are given.
 */
package com.fennovik.koca.core.protocol;

import com.fennovik.koca.core.exception.ResultMessage;

import java.text.MessageFormat;

import org.apache.commons.lang.ArrayUtils;

/**
 * <p>
 * 统一响应结果：编码、消息、详情及消息参数
 * </p>
 */
public class Result<T> {

    private String code;

    private String msg;

    private String detail;

    private Object[] args;

    private T data;

    public Result() {
    }

    public Result(ResultMessage message, Object[] args) {
        // Sets code, args and msg through setMsg. data and detail stay null.
        setMsg(message, args);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * 取消息的编码，并以 args 填充其模板作为消息
     */
    public void setMsg(ResultMessage message, Object... args) {
        this.code = message.getCode();
        this.args = args;
        // Without args the template is used as written. With args, MessageFormat fills {0}, {1}
        // and so on: the template "cache [{0}]" with the argument "a" gives "cache [a]". In that
        // case a single quote in the template must be doubled to appear.
        this.msg = ArrayUtils.isEmpty(args) ? message.getMessage() : MessageFormat.format(message.getMessage(), args);
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public Object[] getArgs() {
        return args;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
