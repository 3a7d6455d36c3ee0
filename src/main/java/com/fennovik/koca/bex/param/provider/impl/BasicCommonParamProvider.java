/*
 * Reads a shared parameter value from the HTTP request bound to the current thread, preferring a
 * header over a query or form parameter with the same key.
 */
package com.fennovik.koca.bex.param.provider.impl;

import com.fennovik.koca.bex.param.config.CommonParamAttribute;
import com.fennovik.koca.bex.param.provider.CommonParamProvider;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 从当前请求取值：先取请求头，再取请求参数；不在请求中时为 null
 */
public class BasicCommonParamProvider implements CommonParamProvider {

    @Override
    public Object getValue(CommonParamAttribute attribute) {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // With no request bound to the thread, or a non-servlet one, the value is null, and
        // CommonParamHandler then leaves the parameter untouched.
        if (!(attributes instanceof ServletRequestAttributes)) {
            return null;
        }
        HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
        String value = request.getHeader(attribute.getRequestKey());
        return value != null ? value : request.getParameter(attribute.getRequestKey());
    }
}
