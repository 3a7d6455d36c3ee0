/*
 * Lets the intercepted method run and, when it returns a Result, replaces that result's message
 * with the text found for its code and args in the current thread's locale. When no text is found,
 * the original message is kept.
 */
package com.fennovik.koca.context.i18n;

import com.fennovik.koca.core.protocol.Result;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.util.StringUtils;

public class I18nResultAdvice implements MethodInterceptor {
	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		Object result = invocation.proceed();
		if (result instanceof Result) {
			// 国际化，替换message
			MessageResourceExtension messageResource = MessageResourceExtension.getInstance();
			String i18nMsg = null;
			try {
				i18nMsg = messageResource.getMessage(((Result) result).getCode(), ((Result) result).getArgs(),LocaleContextHolder.getLocale());
			} catch (NoSuchMessageException e) {
				// 无对应国际化信息时保留原message
			}
			// A blank or whitespace-only translation also leaves the original message in place.
			if (StringUtils.hasText(i18nMsg)) {
				((Result) result).setMsg(i18nMsg);
			}
		}
		return result;
	}
}
