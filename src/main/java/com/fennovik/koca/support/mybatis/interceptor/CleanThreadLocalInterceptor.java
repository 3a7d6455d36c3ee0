/*
 * Wraps both Executor query methods so that StatementContextHolder's thread-bound state is removed
 * once the query finishes, whether it returns or throws. Only queries are covered; update calls
 * pass through without this cleanup.
 */
package com.fennovik.koca.support.mybatis.interceptor;

import com.fennovik.koca.support.mybatis.mask.StatementContextHolder;

import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;

/**
 * 作用：查询结束后清除线程中的语句上下文（StatementContextHolder）
 */
@Intercepts({
		@Signature(type = Executor.class, method = "query",
				args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class}),
		@Signature(type = Executor.class, method = "query",
				args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class, CacheKey.class, BoundSql.class})
})
public class CleanThreadLocalInterceptor implements Interceptor {

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		try {
			// The finally block runs after the executor has returned the results or thrown.
			return invocation.proceed();
		} finally {
			StatementContextHolder.remove();
		}
	}
}
