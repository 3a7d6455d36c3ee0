/*
 * Holds the settings under koca.app-loader: whether application loading is lazy, which defaults to
 * false, and a set of bean names.
 */
package com.fennovik.koca.boot.autoconfigure.context;

import java.util.HashSet;
import java.util.Set;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * [功  能] appload 事件启动配置
 */
@ConfigurationProperties(prefix = "koca.app-loader")
public class AppLoadProperties {
    /** 是否延迟加载 **/
    private boolean lazy = false;

    /**
     * The set starts out empty rather than null, so getLoadBeans returns a set even when nothing
     * is configured, unless the setter is passed null.
     */
    private Set<String> loadBeans = new HashSet<>();

    public boolean isLazy() {
        return lazy;
    }

    public void setLazy(boolean lazy) {
        this.lazy = lazy;
    }

    public Set<String> getLoadBeans() {
        return loadBeans;
    }

    public void setLoadBeans(Set<String> loadBeans) {
        this.loadBeans = loadBeans;
    }

}
