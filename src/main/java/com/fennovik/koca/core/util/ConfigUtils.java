package com.fennovik.koca.core.util;

/**
 * <p>
 * 配置工具类，由 ContextAutoConfiguration 注册为 bean
 * </p>
 */
public class ConfigUtils {
}
