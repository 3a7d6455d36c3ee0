/*
 * Registers the web-side bex beans once bex is enabled, ApiController is on the classpath and the
 * application is a web application. It creates an ApiController wired with an optional log
 * recorder and protocol transformer, an aspect bean, and a MultiBexHandler. Ordering after
 * BexAutoConfiguration lets the missing-bean checks here see beans defined there.
 */
package com.fennovik.koca.boot.autoconfigure.bex.web;

import com.fennovik.koca.bex.aspect.BexIdLogAspect;
import com.fennovik.koca.bex.controller.ApiController;
import com.fennovik.koca.bex.controller.BexLogRecorder;
import com.fennovik.koca.bex.controller.BexProtocolTransformer;
import com.fennovik.koca.bex.multi.MultiBexHandler;
import com.fennovik.koca.boot.autoconfigure.bex.BexAutoConfiguration;
import com.fennovik.koca.boot.autoconfigure.bex.ConditionalOnBexEnabled;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnBexEnabled
@ConditionalOnClass(ApiController.class)
@ConditionalOnWebApplication
@AutoConfigureAfter(BexAutoConfiguration.class)
public class BexWebAutoConfiguration {

    @Bean
    @ConditionalOnMissingBean
    public ApiController apiController(ObjectProvider<BexLogRecorder> bexLogRecorders, ObjectProvider<BexProtocolTransformer> bexProtocolTransformers) {
        ApiController apiController = new ApiController();
        apiController.setBexLogRecorder(bexLogRecorders.getIfAvailable());
        apiController.setBexProtocolTransformer(bexProtocolTransformers.getIfAvailable());
        return apiController;
    }

    /**
     * Unlike the other two beans, this one has a fixed name and no missing-bean guard, so it is
     * registered whenever this configuration applies.
     */
    @Bean("core-bex-aspect")
    public BexIdLogAspect bexIdLogAspect() {
        return new BexIdLogAspect();
    }
    @Bean
    @ConditionalOnMissingBean
    public MultiBexHandler multiBexHandler() {
        return new MultiBexHandler();
    }
}
