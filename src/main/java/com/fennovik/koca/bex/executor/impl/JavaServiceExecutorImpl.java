/*
 * Runs java interfaces. It fetches the bean by name, takes the first public method of the bean's
 * user class with a matching name, builds the arguments and invokes the method by reflection. A
 * method whose only parameter is a Map receives the whole params map. Any other method gets each
 * argument looked up in params by parameter name and converted with SimpleTypeConverter.
 */
package com.fennovik.koca.bex.executor.impl;

import com.fennovik.koca.bex.BexMessage;
import com.fennovik.koca.bex.config.BexApi;
import com.fennovik.koca.bex.config.JavaBexApi;
import com.fennovik.koca.bex.executor.ServiceExecutor;
import com.fennovik.koca.core.exception.BaseRuntimeException;
import com.fennovik.koca.core.util.ReflectUtils;

import java.lang.reflect.Method;
import java.util.Map;

import org.springframework.beans.SimpleTypeConverter;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * 调用 bean 的公有方法：只有一个 Map 参数时传入全部参数，否则按参数名取值并转换为参数类型
 */
public class JavaServiceExecutorImpl implements ServiceExecutor<JavaBexApi>, ApplicationContextAware {

    private ApplicationContext applicationContext;

    @Override
    public String getType() {
        return BexApi.TYPE_JAVA;
    }

    @Override
    public Object execute(JavaBexApi api, Map<String, Object> params) {
        // An unknown bean name throws a Spring exception, which the facade reports as
        // EXECUTE_ERROR.
        Object bean = applicationContext.getBean(api.getBean());
        Method method = null;
        // getUserClass looks past a CGLIB proxy subclass to the declared class, and getMethods
        // also includes inherited public methods.
        for (Method candidate : ClassUtils.getUserClass(bean).getMethods()) {
            if (candidate.getName().equals(api.getMethod())) {
                method = candidate;
                break;
            }
        }
        if (method == null) {
            throw new BaseRuntimeException(BexMessage.METHOD_NOT_FOUND, null, api.getBean(), api.getMethod());
        }
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        // For example, query(Map p) gets the whole map, while query(String code, Integer size)
        // gets params "code" and "size", converted to those types.
        if (types.length == 1 && Map.class.isAssignableFrom(types[0])) {
            args[0] = params;
        } else if (types.length > 0) {
            String[] names = ReflectUtils.getParameterNames(method);
            SimpleTypeConverter converter = new SimpleTypeConverter();
            for (int i = 0; i < types.length; i++) {
                // When parameter names cannot be found, every argument is converted from null.
                args[i] = converter.convertIfNecessary(names == null ? null : params.get(names[i]), types[i]);
            }
        }
        // ReflectionUtils rethrows a runtime exception thrown by the method unchanged, so the
        // facade sees the bean's own exception.
        return ReflectionUtils.invokeMethod(method, bean, args);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }
}
