/*
 * Wraps each mapper that MyBatis creates in a second JDK proxy. This proxy sends methods
 * registered as batch or jdbcUpdate statements to a cached MapperMethodEx and passes every other
 * call to MyBatis' own proxy handler. The lookup key is the interface name plus the method name,
 * so it does not tell overloads apart.
 */
package com.fennovik.koca.support.mybatis.extend;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ibatis.binding.MapperRegistry;
import org.apache.ibatis.session.SqlSession;

/**
 * 描述：mapper代理，xml中 batch、jdbcUpdate 节点的方法由MapperMethodEx执行，其余方法照常由mybatis执行
 */
public class MapperRegistryEx extends MapperRegistry {

    private final KocaJdbcMybatisConfiguration config;

    /**
     * One MapperMethodEx per Method, shared by all proxies; the session is passed on each execute
     * call rather than stored in it.
     */
    private final Map<Method, MapperMethodEx> methodCache = new ConcurrentHashMap<>();

    public MapperRegistryEx(KocaJdbcMybatisConfiguration config) {
        super(config);
        this.config = config;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getMapper(Class<T> type, SqlSession sqlSession) {
        T mapper = super.getMapper(type, sqlSession);
        // Expects MyBatis to return a JDK proxy; its handler is kept so that ordinary calls go
        // straight to it.
        InvocationHandler mapperProxy = Proxy.getInvocationHandler(mapper);
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Example: OrderMapper.saveAll matches a jdbcUpdate node with id saveAll in namespace
            // OrderMapper; an overloaded saveAll shares that same key.
            if (config.isKocaJdbcMethod(type.getName() + "." + method.getName())) {
                return methodCache.computeIfAbsent(method, x -> new MapperMethodEx(type, x, config)).execute(sqlSession, args);
            }
            return mapperProxy.invoke(mapper, method, args);
        });
    }
}
