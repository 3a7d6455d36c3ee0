package com.fennovik.koca.core.util;

/**
 * <p>
 * 类型工具类
 * </p>
 */
public final class TypeUtils {

    private TypeUtils() {
    }

    /**
     * 是否为基本类型：原始类型及其包装类、String、Number、日期、枚举等单值类型
     * @param clazz 类型
     * @return 是否基本类型
     */
    public static boolean isBaseType(Class<?> clazz) {
        return org.springframework.beans.BeanUtils.isSimpleValueType(clazz);
    }
}
