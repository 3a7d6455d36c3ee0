/*
 * Wraps a method call, and if it throws an Exception, calls TransManager.rollbackTrans when
 * TransManager reports transactions, then rethrows. Errors and normal returns pass through
 * untouched.
 */
package com.fennovik.koca.support.datasource.aspect;

import com.fennovik.koca.support.datasource.transmanage.TransManager;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class TransManagerRollbackAdvice implements MethodInterceptor {

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		Object result;
		try {
			result = invocation.proceed();
		} catch (Exception e) {
			// 回滚所有事务
			if (TransManager.hasTrans()) {
				TransManager.rollbackTrans();
			}
			throw e;
		}

		return result;
	}

}
