/*
 * Auto-configures exception handling for servlet applications that have the DispatcherServlet and
 * GlobalExceptionHandler on the classpath. It is processed before Spring Boot's error MVC
 * auto-configuration, so its error controller is defined first. It binds koca.exception settings
 * into an ExceptionProperties bean and registers GlobalErrorController under the conditions below.
 * It also supplies a controller advice that subclasses GlobalExceptionHandler with those
 * properties.
 */
package com.fennovik.koca.boot.autoconfigure.web.servlet.exception;

import com.fennovik.koca.support.exception.ExceptionProperties;
import com.fennovik.koca.support.exception.GlobalExceptionHandler;

import javax.servlet.Servlet;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.autoconfigure.condition.SearchStrategy;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorMvcAutoConfiguration;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorViewResolver;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.error.ErrorAttributes;
import org.springframework.boot.web.servlet.error.ErrorController;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.servlet.DispatcherServlet;

@Configuration
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
@ConditionalOnClass({Servlet.class, DispatcherServlet.class, GlobalExceptionHandler.class})
@AutoConfigureBefore(ErrorMvcAutoConfiguration.class)
@EnableConfigurationProperties({ServerProperties.class})
public class ExceptionMvcAutoConfig {

    // The properties are bound from keys under koca.exception. The resulting bean is what the
    // advice class below receives in its constructor.
    @Bean
    @ConfigurationProperties(prefix = "koca.exception")
    public ExceptionProperties exceptionProperties() {
        return new ExceptionProperties();
    }

    @Bean
    @ConditionalOnMissingBean(value = ErrorController.class, search = SearchStrategy.CURRENT)
    @ConditionalOnProperty(name = "global.error.controller.enabled", havingValue = "true", matchIfMissing = true)
    public GlobalErrorController globalErrorController(ErrorAttributes errorAttributes, ServerProperties serverProperties,
                                                       ObjectProvider<ErrorViewResolver> errorViewResolvers) {
        return new GlobalErrorController(errorAttributes, serverProperties, errorViewResolvers);
    }

    // The advice adds no handlers of its own, so all exception handling comes from the superclass
    // configured with the injected properties. Order(1) sets its rank among other controller
    // advices.
    @Order(1)
    @ConditionalOnMissingBean(value = GlobalExceptionHandler.class, search = SearchStrategy.CURRENT)
    @RestControllerAdvice
    protected class SimpleGlobalExceptionHandler extends GlobalExceptionHandler {

        public SimpleGlobalExceptionHandler(ExceptionProperties exceptionProperties) {
            super(exceptionProperties);
        }
    }
}
