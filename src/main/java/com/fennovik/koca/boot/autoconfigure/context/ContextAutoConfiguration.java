/*
 * Supplies the core context beans early in startup: an AppContext, a ConfigUtils, and an
 * AppLoadListener built from the running ApplicationContext. The listener takes its lazy flag from
 * the bound AppLoadProperties. Each of these beans is skipped when the application defines its own
 * bean of that type. The high auto-configuration order places this configuration before most
 * others.
 */
package com.fennovik.koca.boot.autoconfigure.context;

import com.fennovik.koca.core.context.AppContext;
import com.fennovik.koca.core.context.AppLoadListener;
import com.fennovik.koca.core.util.ConfigUtils;

import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;

/**
 * 配置自定义的ApplicationContext初始化监听器，上下文工具类
 */
@Configuration
@ConditionalOnClass({AppContext.class, AppLoadListener.class})
@EnableConfigurationProperties(AppLoadProperties.class)
@AutoConfigureOrder(Ordered.HIGHEST_PRECEDENCE + 10000)
public class ContextAutoConfiguration {


    // The class order puts this configuration ahead of most auto-configurations.
    @Bean("koca-core-application-context")
    @ConditionalOnMissingBean
    public AppContext appContext() {
        return new AppContext();
    }

    @Bean("koca-core-application-init-listener")
    @ConditionalOnMissingBean(AppLoadListener.class)
    public AppLoadListener appLoadListener(ApplicationContext applicationContext, AppLoadProperties appLoadProperties) {
        AppLoadListener appLoadListener = new AppLoadListener(applicationContext);
        appLoadListener.setLazy(appLoadProperties.isLazy());
        return appLoadListener;
    }

    @Bean
    @ConditionalOnMissingBean
    public ConfigUtils configUtils() {
        return new ConfigUtils();
    }

}
