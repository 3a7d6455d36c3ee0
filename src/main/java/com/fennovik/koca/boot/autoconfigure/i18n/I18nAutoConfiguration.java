/*
 * When koca.i18n.enabled is true and I18nResultAdvice is present, wires an AOP advisor that
 * applies I18nResultAdvice to every method matched by the configured pointcut expression. In
 * servlet web applications the nested configuration also adds LanguageInterceptor to the MVC
 * interceptor chain. The advisor's expression comes from I18nProperties, whose default matches any
 * method returning a com.fennovik.koca.core.protocol.Result subtype.
 */
package com.fennovik.koca.boot.autoconfigure.i18n;

import com.fennovik.koca.context.i18n.I18nResultAdvice;
import com.fennovik.koca.web.servlet.interceptor.LanguageInterceptor;

import org.springframework.aop.aspectj.AspectJExpressionPointcutAdvisor;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * <p>
 * 〈多语言前端拦截自动配置类〉
 *
 *
 */
@Configuration
@ConditionalOnClass(I18nResultAdvice.class)
@ConditionalOnProperty(name = I18nProperties.PREFIX + ".enabled", havingValue = "true")
@EnableConfigurationProperties(I18nProperties.class)
public class I18nAutoConfiguration {

    /**
     * The expression is read once, when the bean is created, so a later change to pointCutExp does
     * not affect this advisor.
     */
    @Bean("koca-i18n-point-cut-advisor")
    public AspectJExpressionPointcutAdvisor resultConvertAdvisor(I18nProperties i18nProperties) {
        final AspectJExpressionPointcutAdvisor advisor = new AspectJExpressionPointcutAdvisor();
        advisor.setExpression(i18nProperties.getPointCutExp());
        // One advice instance serves every matched method call.
        advisor.setAdvice(new I18nResultAdvice());
        return advisor;
    }


    /**
     * <p>
     * Servlet 应用的自动配置
     *
     */
    @Configuration(proxyBeanMethods = false)
    @ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
    @ConditionalOnClass({WebMvcConfigurer.class, LanguageInterceptor.class})
    @ConditionalOnProperty(name = I18nProperties.PREFIX + ".enabled", havingValue = "true")
    static class I18nMvcAutoConfiguration {
        // Registered only for servlet applications; the anonymous configurer overrides
        // addInterceptors alone, leaving all other MVC defaults untouched.
        @Bean
        public WebMvcConfigurer i18nInterceptorConfigurer() {
            return new WebMvcConfigurer() {
                @Override
                public void addInterceptors(InterceptorRegistry registry) {
                    // No path patterns are added, so the interceptor runs for every request that
                    // reaches a handler.
                    registry.addInterceptor(new LanguageInterceptor());
                }
            };
        }

    }

}
