package com.fennovik.koca.core.context;

import java.lang.annotation.Annotation;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.env.Environment;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 系统全局上下文
 * </p>
 * <p>
 * AppContext
 * </p>
 */
@Component
public class AppContext implements ApplicationContextAware, BeanPostProcessor {

    /** 应用上下文 */
    private static ApplicationContext springContext;

    /**
     * Static field: if several contexts call this, the last one set is used by every static
     * method.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        springContext = applicationContext;
    }

    public static ApplicationContext getSpringContext() {
        return springContext;
    }

    /**
     * 根据指定类型，获取应用上下文配置 bean 实例
     * @param  <T> 实例类型
     * @param  clazz 实例类型class
     * @return 如果类型有多个实例，抛出 org.springframework.beans.factory.NoUniqueBeanDefinitionException. 异常
     */
    public static <T> T getBean(Class<T> clazz) {
        // The getBean methods throw before the context is set, while the config getters return
        // null, false or 0 instead.
        checkSpringContext();
        return springContext.getBean(clazz);
    }

    /**
     * 根据指定参数名称，获取应用上下文配置 bean 实例
     * @param  <T> 实例类型
     * @param  instanceName 实例名称
     * @param  clazz 实例类型class
     * @return 返回指定类型指定beanName实例
     */
    public static <T> T getBean(String instanceName, Class<T> clazz) {
        checkSpringContext();
        return springContext.getBean(instanceName, clazz);
    }

    /**
     * 根据指定参数名称，获取应用上下文配置 bean 实例
     * @param  <T> 实例类型
     * @param  instanceName 实例名称
     * @return 返回指定实例
     */
    @SuppressWarnings("unchecked")
    public static <T> T getBean(String instanceName) {
        checkSpringContext();
        return (T) springContext.getBean(instanceName);
    }

    /**
     * 判断是否有且只有一个指定类型bean实例
     * @param tClass class
     * @return 是否单例
     */
    public static boolean hasSingleBean(Class tClass) {
        checkSpringContext();
        String[] names = springContext.getBeanNamesForType(tClass);
        // False both for no bean and for several beans of the type.
        if (names.length == 1) {
            return true;
        }
        return false;
    }

    /**
     * 获取指定类型所有实例
     * @param type 指定类型
     * @param <T> 泛型
     * @return 实例集合
     */
    public static <T> Map<String, T> getBeansOfType(@Nullable Class<T> type) {
        checkSpringContext();
        return springContext.getBeansOfType(type);
    }

    /**
     * 根据注解获取所有实例
     * @param type 注解类型
     * @return 实例集合
     */
    public static Map<String, Object> getBeansWithAnnotation(Class<? extends Annotation> type) {
        checkSpringContext();
        return springContext.getBeansWithAnnotation(type);
    }

    /**
     * 获取默认配置属性
     * @return properties配置key属性字符串
     */
    public static String getDefaultConfigProperty(String configKey) {
        Environment environment = getEnvironment();
        if (environment == null) {
            return null;
        }
        return environment.getProperty(configKey);
    }
    /**
     * 获取配置字符串，等价于getDefaultConfigProperty(String configKey)
     * @return properties配置字符串
     */
    public static String getString(String key) {
        return getDefaultConfigProperty(key);
    }

    /**
     * 获取配置属性
     * @return properties配置属性布尔值
     */
    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * 获取配置属性
     * @return properties配置属性布尔值
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        Environment environment = getEnvironment();
        if (environment == null) {
            return defaultValue;
        }
        // A key that is not set returns defaultValue, the same as when there is no context yet.
        return environment.getProperty(key, Boolean.class, defaultValue);
    }

    /**
     * 获取配置属性
     * @return properties配置属性整数值
     */
    public static int getInt(String key) {
        Environment environment = getEnvironment();
        if (environment == null) {
            return 0;
        }
        // Returns 0 for a key that is not set and for no context, so these cannot be told apart
        // from a configured 0.
        return environment.getProperty(key, Integer.class, 0);
    }

    /**
     * 获取系统配置信息实例，通过实例获取配置信息
     * @return 返回配置信息实例
     */
    private static Environment getEnvironment() {
        // Null until setApplicationContext has run, so config reads made during early startup get
        // defaults.
        if (springContext == null) {
            return null;
        }
        return springContext.getEnvironment();
    }

    /** 检查设置的应用上下文为非空 */
    private static void checkSpringContext() {
        if (springContext == null) {
            throw new RuntimeException("appContext not assembly");
        }
    }

}
