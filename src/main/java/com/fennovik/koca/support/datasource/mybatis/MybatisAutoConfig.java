/*
 * Reads koca.jdbc from the Environment while configuration classes are imported, then registers
 * bean definitions whose instance suppliers run only later, when the container creates those
 * beans. Each supplier then pulls MybatisProperties, interceptors, type handlers, language drivers
 * and customizers from the bean factory, so those beans need not exist at registration time.
 * Spring calls the three Aware setters before registerBeanDefinitions, which relies on the fields
 * they fill.
 */
package com.fennovik.koca.support.datasource.mybatis;

import com.fennovik.koca.support.datasource.DataSourceConstants;
import com.fennovik.koca.support.datasource.DataSourceNameUtils;
import com.fennovik.koca.support.datasource.MultiDataSourceProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.ibatis.mapping.DatabaseIdProvider;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.scripting.LanguageDriver;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.type.TypeHandler;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.SqlSessionTemplate;
import org.mybatis.spring.boot.autoconfigure.ConfigurationCustomizer;
import org.mybatis.spring.boot.autoconfigure.MybatisProperties;
import org.mybatis.spring.boot.autoconfigure.SpringBootVFS;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.ResolvableType;
import org.springframework.core.env.Environment;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternUtils;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * Registers one SqlSessionFactory per configured data source, named from its id with
 * DataSourceConstants.SQL_SESSION_FACTORY_SUFFIX and built from the Supplier&lt;SqlSessionFactoryBean&gt;
 * bean. A source's mybatis-path and config-location win over the mybatis.* settings. The default
 * one is built on the routing data source "dataSource", is primary and gets the SqlSessionTemplate
 * "sqlSessionTemplate", so mappers bind to it.
 */
public class MybatisAutoConfig implements ImportBeanDefinitionRegistrar, EnvironmentAware, BeanFactoryAware,
        ResourceLoaderAware {

    /**
     * Fixed name, so this class registers at most one template, bound to the default source's
     * factory.
     */
    private static final String SQL_SESSION_TEMPLATE_NAME = "sqlSessionTemplate";

    /**
     * Null when the environment has no koca.jdbc block; registerBeanDefinitions then returns
     * without registering anything.
     */
    private MultiDataSourceProperties multiDataSourceProperties;
    /**
     * Used only inside the bean suppliers, that is, when the beans are created rather than when
     * they are registered.
     */
    private ListableBeanFactory beanFactory;
    /**
     * Resolves config-location and mybatis-path strings, including wildcard patterns.
     */
    private ResourcePatternResolver resourceResolver;

    /**
     * Sets the MyBatis Configuration of a factory bean from the mybatis.* settings, the source's
     * config location and the customizers.
     */
    @FunctionalInterface
    public interface ApplyConfigurationFunction {
        /**
         * Receives the source's own config location, which may be blank, rather than the value
         * merged with the mybatis setting.
         */
        void apply(SqlSessionFactoryBean factory, MybatisProperties properties, String configLocation,
                   List<ConfigurationCustomizer> configurationCustomizers);
    }

    @Override
    public void setEnvironment(Environment environment) {
        // Binder is used because @ConfigurationProperties beans are not yet bound at import time;
        // orElse(null) covers an absent prefix.
        this.multiDataSourceProperties = Binder.get(environment).bind("koca.jdbc", MultiDataSourceProperties.class).orElse(null);
    }

    @Override
    public void setBeanFactory(BeanFactory beanFactory) {
        // The cast assumes a listable factory, which Spring's application contexts supply.
        this.beanFactory = (ListableBeanFactory) beanFactory;
    }

    @Override
    public void setResourceLoader(ResourceLoader resourceLoader) {
        // Wraps a plain ResourceLoader so that getResources can expand wildcard patterns.
        this.resourceResolver = ResourcePatternUtils.getResourcePatternResolver(resourceLoader);
    }

    /**
     * Example: default id "Main" with sources "main" and "report" gives two factories, "main" plus
     * the suffix as primary, and one "sqlSessionTemplate" on it, because the match ignores case.
     * If no id matches, the factories are still registered, but none is primary and no template is
     * made.
     */
    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
        // no data source beans exist without a default id
        if (multiDataSourceProperties == null || !StringUtils.hasText(multiDataSourceProperties.getDefaultDataSourceId())) {
            return;
        }
        for (MultiDataSourceProperties.DataSourceProperties dataSource : multiDataSourceProperties.getDataSources()) {
            boolean isDefault = dataSource.getId().equalsIgnoreCase(multiDataSourceProperties.getDefaultDataSourceId());
            // The template's supplier captures this exact name, so it looks up the default
            // source's factory.
            String factoryName = dataSource.getId() + DataSourceConstants.SQL_SESSION_FACTORY_SUFFIX;
            // The supplier defers the build; createSqlSessionFactory runs only when the container
            // instantiates this bean.
            registry.registerBeanDefinition(factoryName, BeanDefinitionBuilder
                    .genericBeanDefinition(SqlSessionFactory.class, () -> createSqlSessionFactory(dataSource, isDefault))
                    .setPrimary(isDefault).getBeanDefinition());
            if (isDefault) {
                registry.registerBeanDefinition(SQL_SESSION_TEMPLATE_NAME, BeanDefinitionBuilder
                        .genericBeanDefinition(SqlSessionTemplate.class, () -> createSqlSessionTemplate(factoryName))
                        .setPrimary(true).getBeanDefinition());
            }
        }
    }

    /**
     * Any failure from the build, including mapper parsing, is rethrown as an
     * IllegalStateException naming the source id.
     */
    @SuppressWarnings("unchecked")
    private SqlSessionFactory createSqlSessionFactory(MultiDataSourceProperties.DataSourceProperties dataSource, boolean isDefault) {
        MybatisProperties properties = beanFactory.getBean(MybatisProperties.class);
        // The factory bean comes from whichever bean matches Supplier<SqlSessionFactoryBean>,
        // resolved through ResolvableType; its get() is called once per source.
        SqlSessionFactoryBean factory = ((Supplier<SqlSessionFactoryBean>) beanFactory.getBeanProvider(
                ResolvableType.forClassWithGenerics(Supplier.class, SqlSessionFactoryBean.class)).getObject()).get();
        // Non-default sources look up the bean name DataSourceNameUtils derives from their id, so
        // a DataSource must be registered under that name.
        factory.setDataSource(beanFactory.getBean(isDefault ? "dataSource" : DataSourceNameUtils.getDataSourceName(dataSource.getId()),
                DataSource.class));
        // SpringBootVFS lets MyBatis scan packages inside a Spring Boot executable jar, for the
        // alias and handler packages set below.
        factory.setVfs(SpringBootVFS.class);
        // Example: a source with config-location "classpath:report.xml" uses that file even when
        // the mybatis setting is present. A blank value falls back to the setting, and if both are
        // blank no config file is set.
        String configLocation = StringUtils.hasText(dataSource.getConfigLocation()) ? dataSource.getConfigLocation()
                : properties.getConfigLocation();
        if (StringUtils.hasText(configLocation)) {
            factory.setConfigLocation(resourceResolver.getResource(configLocation));
        }
        // Customizers are passed in the order given by @Order or Ordered, from orderedStream.
        beanFactory.getBean(ApplyConfigurationFunction.class).apply(factory, properties, dataSource.getConfigLocation(),
                beanFactory.getBeanProvider(ConfigurationCustomizer.class).orderedStream().collect(Collectors.toList()));
        if (properties.getConfigurationProperties() != null) {
            factory.setConfigurationProperties(properties.getConfigurationProperties());
        }
        // Every Interceptor bean in the context goes into every factory, in order, so all sources
        // share one plugin chain.
        factory.setPlugins(beanFactory.getBeanProvider(Interceptor.class).orderedStream().toArray(Interceptor[]::new));
        factory.setTypeHandlers(beanFactory.getBeanProvider(TypeHandler.class).orderedStream().toArray(TypeHandler[]::new));
        // Leaves the provider unset when no DatabaseIdProvider bean exists.
        beanFactory.getBeanProvider(DatabaseIdProvider.class).ifAvailable(factory::setDatabaseIdProvider);
        if (StringUtils.hasLength(properties.getTypeAliasesPackage())) {
            factory.setTypeAliasesPackage(properties.getTypeAliasesPackage());
        }
        if (properties.getTypeAliasesSuperType() != null) {
            factory.setTypeAliasesSuperType(properties.getTypeAliasesSuperType());
        }
        if (StringUtils.hasLength(properties.getTypeHandlersPackage())) {
            factory.setTypeHandlersPackage(properties.getTypeHandlersPackage());
        }
        LanguageDriver[] languageDrivers = beanFactory.getBeanProvider(LanguageDriver.class).orderedStream().toArray(LanguageDriver[]::new);
        // Set only when at least one LanguageDriver bean exists.
        if (languageDrivers.length > 0) {
            factory.setScriptingLanguageDrivers(languageDrivers);
        }
        factory.setDefaultScriptingLanguageDriver(properties.getDefaultScriptingLanguageDriver());
        try {
            Resource[] mapperLocations = StringUtils.hasText(dataSource.getMybatisPath())
                    ? getResources(dataSource.getMybatisPath()) : properties.resolveMapperLocations();
            if (!ObjectUtils.isEmpty(mapperLocations)) {
                factory.setMapperLocations(mapperLocations);
            }
            // getObject triggers the actual build and mapper parsing; their checked exceptions are
            // wrapped below.
            return factory.getObject();
        } catch (Exception e) {
            throw new IllegalStateException("创建数据源[" + dataSource.getId() + "]的SqlSessionFactory失败", e);
        }
    }

    /**
     * Uses the executor type from the mybatis settings when it is set, and otherwise the
     * template's default.
     */
    private SqlSessionTemplate createSqlSessionTemplate(String factoryName) {
        SqlSessionFactory sqlSessionFactory = beanFactory.getBean(factoryName, SqlSessionFactory.class);
        MybatisProperties properties = beanFactory.getBean(MybatisProperties.class);
        return properties.getExecutorType() != null ? new SqlSessionTemplate(sqlSessionFactory, properties.getExecutorType())
                : new SqlSessionTemplate(sqlSessionFactory);
    }

    /**
     * mybatis-path may list several patterns, comma separated
     */
    private Resource[] getResources(String mybatisPath) throws IOException {
        // Matches keep pattern order, and a file matched by two patterns appears twice in the
        // result.
        List<Resource> resources = new ArrayList<>();
        for (String location : StringUtils.commaDelimitedListToStringArray(mybatisPath)) {
            resources.addAll(Arrays.asList(resourceResolver.getResources(location.trim())));
        }
        return resources.toArray(new Resource[0]);
    }
}
