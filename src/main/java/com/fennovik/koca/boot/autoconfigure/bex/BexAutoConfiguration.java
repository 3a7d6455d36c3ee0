/*
 * Registers the core BEX beans when the BEX enabled condition holds and BexConfigLoader is on the
 * classpath: a config loader, an executor loader, a JSON argument resolver, a result-enhance
 * service, the ApiServiceFacade built on that resolver and service, and one executor per backend.
 * The imported parser, handler, mask and common-param configurations add their beans to the same
 * context. Optional collaborators come through ObjectProvider.getIfAvailable, which gives null
 * when no such bean exists, so the loader and facade get null instead of startup failing. The
 * MyBatis, procedure and KCBP executors are registered only when their libraries are on the
 * classpath.
 */
package com.fennovik.koca.boot.autoconfigure.bex;

import com.github.pagehelper.PageHelper;
import com.fennovik.koca.bex.executor.NullBexFallback;
import com.fennovik.koca.bex.executor.impl.JavaServiceExecutorImpl;
import com.fennovik.koca.bex.executor.impl.KcbpServiceExecutorImpl;
import com.fennovik.koca.bex.executor.impl.MybatisServiceExecutorImpl;
import com.fennovik.koca.bex.executor.impl.ProcServiceExecutorImpl;
import com.fennovik.koca.bex.facade.ApiServiceFacade;
import com.fennovik.koca.bex.init.BexApiValidator;
import com.fennovik.koca.bex.init.BexConfigLoader;
import com.fennovik.koca.bex.init.BexExecutorLoader;
import com.fennovik.koca.bex.param.CommonParamHandler;
import com.fennovik.koca.bex.param.provider.CommonParamProvider;
import com.fennovik.koca.bex.support.BexArgumentResolver;
import com.fennovik.koca.bex.support.BexResultEnhanceService;
import com.fennovik.koca.bex.support.impl.BexResultEnhanceServiceImpl;
import com.fennovik.koca.bex.support.impl.JsonBexArgumentResolver;
import com.fennovik.koca.kcbp.client.KcbpClient;
import com.fennovik.koca.support.datasource.DataSourceUtils;

import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Importing CommonParamConfiguration puts its CommonParamHandler and CommonParamProvider beans in
 * the context, where apiServiceFacade can find them through its ObjectProviders.
 */
@Configuration
@ConditionalOnBexEnabled
@ConditionalOnClass(BexConfigLoader.class)
@AutoConfigureAfter(CommonParamConfiguration.class)
@Import({
        BexParserConfiguration.class,
        BexHandlerConfiguration.class,
        BexMaskHandlerConfiguration.class,//脱敏组件
        CommonParamConfiguration.class
})
@EnableConfigurationProperties(value = {BexProperties.class})
public class BexAutoConfiguration {

    // -------------------------------------------------
    // base components
    // -------------------------------------------------

    @Bean(value = "core-bex-config-loader")
    public BexConfigLoader bexConfigLoader(BexProperties bexProperties, ObjectProvider<BexApiValidator> apiValidators) {
        // The validator is optional, so with no BexApiValidator bean the loader gets null. The
        // blacklist is the raw koca.bex.black-list string, passed on unparsed, and is null when
        // unset.
        BexConfigLoader bexConfigLoader = new BexConfigLoader();
        // 配置文件路径
        bexConfigLoader.setBexPath(bexProperties.getBexPath());
        // 接口规范校验器
        bexConfigLoader.setBexApiValidator(apiValidators.getIfAvailable());
        // BEX接口黑名单
        bexConfigLoader.setBlackList(bexProperties.getBlackList());
        return bexConfigLoader;
    }

    @Bean(value = "core-bex-executor-loader")
    public BexExecutorLoader bexExecutorLoader() {
        return new BexExecutorLoader();
    }

    // Any application-defined BexArgumentResolver replaces this one, and then the keyRequired
    // property below is not applied by this configuration.
    @Bean(value = "core-bex-json-argument-resolver")
    @ConditionalOnMissingBean(value = BexArgumentResolver.class)
    public BexArgumentResolver jsonBexArgumentResolver(BexProperties bexProperties) {
        JsonBexArgumentResolver resolver = new JsonBexArgumentResolver();
        // The same koca.bex.param key-required flag also goes to BasicParamHandler, so one
        // property drives both components.
        resolver.setKeyRequired(bexProperties.getParam().isKeyRequired());
        return resolver;
    }

    // Backs off to any user-supplied BexResultEnhanceService.
    @Bean(value = "core-bex-result-enhance-service")
    @ConditionalOnMissingBean(BexResultEnhanceService.class)
    public BexResultEnhanceService bexResultEnhanceService() {
        return new BexResultEnhanceServiceImpl();
    }

    @Bean(value = "core-api-service-facade")
    public ApiServiceFacade apiServiceFacade(BexArgumentResolver argumentResolver,
            BexResultEnhanceService resultEnhanceService,
            ObjectProvider<CommonParamHandler> commonParamHandlers,
            ObjectProvider<CommonParamProvider> commonParamProviders,
            ObjectProvider<NullBexFallback> fallbacks) {
        // The resolver and enhance service are constructor arguments and must resolve to a bean.
        // The three setter-injected collaborators may each be null.
        ApiServiceFacade apiServiceFacade = new ApiServiceFacade(argumentResolver, resultEnhanceService);
        // 公共参数处理器
        apiServiceFacade.setCommonParamHandler(commonParamHandlers.getIfAvailable());
        // 公共参数获取提供者
        apiServiceFacade.setCommonParamProvider(commonParamProviders.getIfAvailable());
        // 空对象获取服务
        apiServiceFacade.setBexFallback(fallbacks.getIfAvailable());

        return apiServiceFacade;
    }

    // -------------------------------------------------
    // executors
    // -------------------------------------------------

    @Bean(value = "core-bex-executor-for-java")
    public JavaServiceExecutorImpl javaServiceExecutor() {
        return new JavaServiceExecutorImpl();
    }

    // proxyBeanMethods = false is enough because no bean method here calls another. All three
    // listed classes must be present for this executor.
    protected static @Configuration(proxyBeanMethods = false)
    @ConditionalOnClass(value = {DataSourceUtils.class, SqlSessionTemplate.class, PageHelper.class})
    class MybatisServiceExecutorConfig {
        // Fully qualified mapper class name, overridable with koca.bex.mybatis.common-mapper.
        @Value("${koca.bex.mybatis.common-mapper:com.fennovik.koca.bex.bean.CommonBexMapper}")
        private String commonMapper;

        @Bean(value = "core-bex-executor-for-mybatis")
        public MybatisServiceExecutorImpl mybatisServiceExecutor(ObjectProvider<SqlSessionTemplate> sqlSessionTemplates) {
            MybatisServiceExecutorImpl mybatisServiceExecutor = new MybatisServiceExecutorImpl();
            mybatisServiceExecutor.setCommonMapper(commonMapper);
            // The classpath check only proves MyBatis is present, so with no SqlSessionTemplate
            // bean this setter receives null.
            mybatisServiceExecutor.setSqlSessionTemplate(sqlSessionTemplates.getIfAvailable());
            return mybatisServiceExecutor;
        }
    }

    // Needs DataSourceUtils and Spring JDBC's JdbcTemplate on the classpath.
    protected static @Configuration(proxyBeanMethods = false)
    @ConditionalOnClass(value = {DataSourceUtils.class, JdbcTemplate.class})
    class ProcServiceExecutorConfig {
        @Bean(value = "core-bex-executor-for-proc")
        public ProcServiceExecutorImpl procServiceExecutor() {
            return new ProcServiceExecutorImpl();
        }
    }

    // Unlike the other two nested configurations, this one keeps bean-method proxying and backs
    // off when a KcbpServiceExecutorImpl bean already exists.
    @Configuration
    @ConditionalOnClass({KcbpClient.class})
    protected static class KcbpServiceExecutorConfig {
        @Bean("core-bex-executor-for-kcbp")
        @ConditionalOnMissingBean(value = {KcbpServiceExecutorImpl.class})
        public KcbpServiceExecutorImpl kcbpServiceExecutor() {
            return new KcbpServiceExecutorImpl();
        }
    }

}
