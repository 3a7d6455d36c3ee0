/*
 * Finds a method's parameter names by asking Spring discoverers in a fixed order and returning the
 * first non-empty answer.
 */
package com.fennovik.koca.core.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.core.LocalVariableTableParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.core.StandardReflectionParameterNameDiscoverer;

/**
 * <p>
 * 反射工具类
 * </p>
 * 
 */
public final class ReflectUtils {

    private static List<ParameterNameDiscoverer> parameterNameDiscoverers = new ArrayList<ParameterNameDiscoverer>();

    static {
        // Order matters here: the class-file debug-info reader is tried before standard
        // reflection, which needs classes compiled with parameter metadata.
        parameterNameDiscoverers.add(new LocalVariableTableParameterNameDiscoverer());
        parameterNameDiscoverers.add(new StandardReflectionParameterNameDiscoverer());
    }

    private ReflectUtils() {
    }

    /**
     * 依次尝试各参数名解析器，返回第一个非空结果
     */
    public static String[] getParameterNames(Method method) {
        for (ParameterNameDiscoverer parameterNameDiscoverer : parameterNameDiscoverers) {
            String[] names = parameterNameDiscoverer.getParameterNames(method);
            if (!ArrayUtils.isEmpty(names)) {
                return names;
            }
        }

        // Returns null, not an empty array, when neither discoverer returns names.
        return null;
    }

}
