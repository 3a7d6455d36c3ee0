/*
 * Registers the handler loader, the parameter-validation handler and the result-processing
 * handlers when BEX is enabled and BexHandlerLoader is on the classpath. BasicParamHandler is the
 * only handler configured from properties, all from koca.bex.param. The result handlers are
 * created with no settings. Default dictionary and cache translate providers are added only when
 * the application supplies none, while ResultTranslateHandler itself is registered
 * unconditionally.
 */
package com.fennovik.koca.boot.autoconfigure.bex;

import com.fennovik.koca.bex.init.BexHandlerLoader;
import com.fennovik.koca.bex.support.CacheTranslateProvider;
import com.fennovik.koca.bex.support.DictTranslateProvider;
import com.fennovik.koca.bex.support.impl.BasicParamHandler;
import com.fennovik.koca.bex.support.impl.DefaultCacheTranslateProvider;
import com.fennovik.koca.bex.support.impl.DefaultDictTranslateProvider;
import com.fennovik.koca.bex.support.impl.ResultAliasHandler;
import com.fennovik.koca.bex.support.impl.ResultDefaultValHandler;
import com.fennovik.koca.bex.support.impl.ResultFormatHandler;
import com.fennovik.koca.bex.support.impl.ResultMaskHandler;
import com.fennovik.koca.bex.support.impl.ResultRequestParamHandler;
import com.fennovik.koca.bex.support.impl.ResultScaleHandler;
import com.fennovik.koca.bex.support.impl.ResultTranslateHandler;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnBexEnabled
@ConditionalOnClass(BexHandlerLoader.class)
@AutoConfigureAfter({BexMaskHandlerConfiguration.class, CommonParamConfiguration.class})
@EnableConfigurationProperties(BexProperties.class)
public class BexHandlerConfiguration {


	@Bean(value = {"core-bex-handler-loader"})
	public BexHandlerLoader bexHandlerLoader() {
		return new BexHandlerLoader();
	}

	@Bean(value = "core-bex-param-basic-validation-handler")
	public BasicParamHandler basicParamHandler(BexProperties bexProperties) {
		// With default properties this handler allows empty strings, does not trim, counts a
		// Chinese character as 2 length units and does not require keys.
		BasicParamHandler basicParamHandler = new BasicParamHandler();
		// 是否允许空串
		basicParamHandler.setAllowEmptyString(bexProperties.getParam().isAllowEmptyString());
		// 是否自动去除字符串两边的空格
		basicParamHandler.setAutoTrimString(bexProperties.getParam().isAutoTrim());
		// 汉字到底占用几个长度
		basicParamHandler.setChineseLength(bexProperties.getParam().getChineseLength());
		// Same flag as JsonBexArgumentResolver's keyRequired.
		basicParamHandler.setKeyRequired(bexProperties.getParam().isKeyRequired());
		return basicParamHandler;
	}

	@Bean(value = "core-bex-result-alias-handler")
	public ResultAliasHandler resultAliasHandler() {
		return new ResultAliasHandler();
	}

	@Bean(value = "core-bex-result-defaultVal-handler")
	public ResultDefaultValHandler resultDefaultValHandler() {
		return new ResultDefaultValHandler();
	}

	@Bean(value = "core-bex-result-format-handler")
	public ResultFormatHandler resultFormatHandler() {
		return new ResultFormatHandler();
	}

	@Bean(value = "core-bex-result-mask-handler")
	public ResultMaskHandler resultMaskHandler() {
		return new ResultMaskHandler();
	}

	// The bean name says ratio while the type is ResultScaleHandler, so a lookup by name must use
	// this exact string.
	@Bean(value = "core-bex-result-ratio-handler")
	public ResultScaleHandler resultRatioHandler() {
		return new ResultScaleHandler();
	}

	// Registered only when no DictTranslateProvider bean exists, so a custom provider replaces
	// this default.
	@Bean(value = "core-bex-default-dict-translate-provider")
	@ConditionalOnMissingBean(value = DictTranslateProvider.class)
	public DictTranslateProvider dictTranslateProvider() {
		return new DefaultDictTranslateProvider();
	}

	// Likewise replaced by any application-defined CacheTranslateProvider.
	@Bean(value = "core-bex-default-cache-translate-provider")
	@ConditionalOnMissingBean(value = CacheTranslateProvider.class)
	public CacheTranslateProvider cacheTranslateProvider() {
		return new DefaultCacheTranslateProvider();
	}

	// Has no missing-bean condition, so it is always registered alongside whichever translate
	// providers are active.
	@Bean(value = "core-bex-result-translate-handler")
	public ResultTranslateHandler resultTranslateHandler() {
		return new ResultTranslateHandler();
	}

	@Bean(value = "core-bex-result-from-request-handler")
	public ResultRequestParamHandler resultRequestParamHandler() {
		return new ResultRequestParamHandler();
	}
}
