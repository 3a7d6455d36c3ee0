/*
 * Sets up validation ahead of Spring Boot's ValidationAutoConfiguration, and stays active unless
 * koca.param.validate.enabled is set to something other than true. It builds one Hibernate
 * Validator factory bean, koca-validation-validator, which resolves messages from
 * MessageResourceExtension and stops at the first violation. A GlobalValidationPostProcessor then
 * proxies beans for method-parameter validation, using a lazily resolved Validator. In servlet
 * applications, the same factory bean is also handed to Spring MVC for validating controller
 * arguments.
 */
package com.fennovik.koca.boot.autoconfigure.validation;

import com.fennovik.koca.context.i18n.MessageResourceExtension;
import com.fennovik.koca.support.validation.GlobalValidationPostProcessor;

import java.util.Properties;

import javax.el.ExpressionFactory;
import javax.validation.Validator;
import javax.validation.executable.ExecutableValidator;

import org.hibernate.validator.HibernateValidator;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.autoconfigure.validation.ValidationAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Role;
import org.springframework.core.env.Environment;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;
import org.springframework.validation.beanvalidation.MethodValidationPostProcessor;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 校验器相关配置类
 *
 *
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnClass({ExecutableValidator.class, ExpressionFactory.class, GlobalValidationPostProcessor.class})
@AutoConfigureBefore(ValidationAutoConfiguration.class)
@ConditionalOnProperty(name = "koca.param.validate.enabled", havingValue = "true", matchIfMissing = true)
public class ValidationConfiguration {

    /**
     * 配置验证器
     *
     * @return LocalValidatorFactoryBean
     */
    @Bean("koca-validation-validator")
    @Role(BeanDefinition.ROLE_INFRASTRUCTURE)
    public LocalValidatorFactoryBean validator() {
        LocalValidatorFactoryBean localValidatorFactoryBean = new LocalValidatorFactoryBean();
        // Pins the provider to Hibernate Validator instead of relying on provider discovery, which
        // the fail_fast property below depends on.
        localValidatorFactoryBean.setProviderClass(HibernateValidator.class);
        // Constraint message templates are resolved through this shared MessageSource, so
        // validation errors follow its localized messages.
        localValidatorFactoryBean.setValidationMessageSource(MessageResourceExtension.getInstance());

        Properties properties = new Properties();
        // With fail_fast, validation returns after the first violation, so a request with three
        // invalid fields reports only one.
        properties.setProperty("hibernate.validator.fail_fast", "true");
        localValidatorFactoryBean.setValidationProperties(properties);
        return localValidatorFactoryBean;
    }


    /**
     * 方法参数校验处理器
     *
     * @param environment 环境
     * @param validator   校验器
     * @return MethodValidationPostProcessor
     */
    @Bean("koca-validation-methodPostProcessor")
    @ConditionalOnMissingBean
    public static MethodValidationPostProcessor methodValidationPostProcessor(Environment environment, @Lazy Validator validator) {
        // The factory method is static so this post-processor can be created early without
        // instantiating the configuration class. @Lazy injects a proxy, so the Validator bean is
        // resolved only on first use and not during post-processor registration.
        GlobalValidationPostProcessor processor = new GlobalValidationPostProcessor();
        // Defaults to true, meaning class-based proxies, when spring.aop.proxy-target-class is
        // unset, which matches Spring Boot's AOP default.
        boolean proxyTargetClass = environment.getProperty("spring.aop.proxy-target-class", Boolean.class, true);
        processor.setProxyTargetClass(proxyTargetClass);
        processor.setValidator(validator);
        return processor;
    }


    // Servlet-only part that hands the same LocalValidatorFactoryBean to Spring MVC.
    @Configuration(proxyBeanMethods = false)
    @ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
    @ConditionalOnClass({WebMvcConfigurer.class, ExecutableValidator.class, ExpressionFactory.class,
            GlobalValidationPostProcessor.class})
    static class ValidationMvcAutoConfiguration {
        /**
         * MVC 配置，设置校验器
         *
         * @return WebMvcConfigurer
         */
        @Bean
        public WebMvcConfigurer validationMvcConfigurer(LocalValidatorFactoryBean localValidatorFactoryBean) {
            // Overriding only getValidator makes MVC use this validator for @Valid and @Validated
            // controller arguments instead of creating its own default validator.
            return new WebMvcConfigurer() {
                @Override
                public org.springframework.validation.Validator getValidator() {
                    return localValidatorFactoryBean;
                }
            };
        }
    }
}
