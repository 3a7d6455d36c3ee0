/*
 * Before each handler, sets the thread-bound locale from the request, so code reading
 * LocaleContextHolder gets the caller's language. Clears it when the request completes. Spring
 * calls afterCompletion only when preHandle returned true, which it always does here, so every set
 * is paired with a reset.
 */
package com.fennovik.koca.web.servlet.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.support.RequestContextUtils;

/**
 * <p>
 * 多语言拦截器：将请求的语言设为本次调用的当前语言，调用结束后清除
 * </p>
 */
public class LanguageInterceptor implements HandlerInterceptor {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        // The LocaleResolver's locale when one is configured, else the Accept-Language locale.
        LocaleContextHolder.setLocale(RequestContextUtils.getLocale(request));
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        // Request threads are reused, so without this reset the next request on the thread would
        // start with this locale.
        LocaleContextHolder.resetLocaleContext();
    }
}
