/*
 * Before each statement is prepared, stores the current language from I18nUtils as an additional
 * parameter on the bound SQL, so mapper XML can use #{_language} without callers passing it.
 */
package com.fennovik.koca.support.mybatis.interceptor;

import com.fennovik.koca.core.util.I18nUtils;

import java.sql.Connection;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;

/**
 * 作用：为语句提供当前语言参数 #{_language}（如 zh_CN）
 */
@Intercepts({
		@Signature(type = StatementHandler.class, method = "prepare", args = {Connection.class, Integer.class})
})
public class LanguageInterceptor implements Interceptor {

	// Set on every prepared statement; statements that never reference it simply ignore the extra
	// entry.
	public static final String LANGUAGE = "_language";

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		// additional parameters are read before the parameter object when the ? are bound
		((StatementHandler) invocation.getTarget()).getBoundSql().setAdditionalParameter(LANGUAGE, I18nUtils.getLanguage());
		return invocation.proceed();
	}
}
