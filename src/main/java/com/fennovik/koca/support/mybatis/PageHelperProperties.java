/*
 * Binds koca.mybatis.page-helper.properties.* into a Properties object for the PageHelper
 * interceptor; for example, koca.mybatis.page-helper.properties.reasonable=true becomes the key
 * reasonable.
 */
package com.fennovik.koca.support.mybatis;

import java.util.Properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * PageHelper分页插件配置（koca.mybatis.page-helper）
 */
@ConfigurationProperties(prefix = "koca.mybatis.page-helper")
public class PageHelperProperties {

    /**
     * PageInterceptor的参数，如 helperDialect、reasonable；为空时按连接自动识别方言
     */
    private Properties properties = new Properties();

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }
}
