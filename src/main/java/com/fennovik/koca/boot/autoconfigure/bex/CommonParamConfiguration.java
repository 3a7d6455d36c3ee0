/*
 * Supplies default common-parameter beans: a CommonParamHandler populated from
 * koca.bex.common-params and a BasicCommonParamProvider. Each backs off to an application-defined
 * bean of the same type. ApiServiceFacade in BexAutoConfiguration receives whichever handler and
 * provider end up in the context.
 */
package com.fennovik.koca.boot.autoconfigure.bex;

import com.fennovik.koca.bex.init.BexConfigLoader;
import com.fennovik.koca.bex.param.CommonParamHandler;
import com.fennovik.koca.bex.param.provider.CommonParamProvider;
import com.fennovik.koca.bex.param.provider.impl.BasicCommonParamProvider;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnBexEnabled
@ConditionalOnClass(BexConfigLoader.class)
@EnableConfigurationProperties(value = CommonParamProperties.class)
public class CommonParamConfiguration {
	/**
	 * Both property lists are passed unchanged, so either may be null when its property is not
	 * set.
	 */
	@Bean(value = {"bex-common-param--handler"})
	@ConditionalOnMissingBean(value = CommonParamHandler.class)
	public CommonParamHandler commonParamHandler(CommonParamProperties commonParamProperties) {
		CommonParamHandler commonParamHandler = new CommonParamHandler();
		commonParamHandler.setCommonParamAttributes(commonParamProperties.getAllBexType());
		commonParamHandler.setCommonParamsList(commonParamProperties.getBexTypes());
		return commonParamHandler;
	}

	/**
	 * A custom CommonParamProvider bean replaces this basic one.
	 */
	@Bean(value = {"core-bex-common-param-basic-provider"})
	@ConditionalOnMissingBean(value = CommonParamProvider.class)
	public CommonParamProvider commonParamProvider() {
		return new BasicCommonParamProvider();
	}
}
