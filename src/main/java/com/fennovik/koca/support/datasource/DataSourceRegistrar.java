package com.fennovik.koca.support.datasource;

import com.alibaba.druid.pool.DruidDataSource;

import java.util.List;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotationMetadata;

/**
 * Registers one Druid data source bean per configured data source, named from its id. Each one's
 * settings are bound through DecryptBindHandler, so ENC(...) values are decrypted.
 */
public class DataSourceRegistrar implements ImportBeanDefinitionRegistrar, EnvironmentAware {

    private static final String DATA_SOURCES_PREFIX = "koca.jdbc.data-sources";

    private Environment environment;
    private MultiDataSourceProperties multiDataSourceProperties;

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
        this.multiDataSourceProperties = Binder.get(environment).bind("koca.jdbc", MultiDataSourceProperties.class).orElse(null);
    }

    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
        if (multiDataSourceProperties == null) {
            return;
        }

        List<MultiDataSourceProperties.DataSourceProperties> dataSources = multiDataSourceProperties.getDataSources();
        for (int i = 0; i < dataSources.size(); i++) {
            String prefix = DATA_SOURCES_PREFIX + "[" + i + "]";
            AbstractBeanDefinition beanDefinition = BeanDefinitionBuilder
                    .genericBeanDefinition(DruidDataSource.class, () -> createDataSource(prefix))
                    .setInitMethodName("init")
                    .setDestroyMethodName("close")
                    .getBeanDefinition();
            registry.registerBeanDefinition(DataSourceNameUtils.getDataSourceName(dataSources.get(i).getId()), beanDefinition);
        }
    }

    private DruidDataSource createDataSource(String prefix) {
        MultiDataSourceProperties.DataSourceProperties properties = Binder.get(environment).bind(prefix,
                Bindable.of(MultiDataSourceProperties.DataSourceProperties.class), new DecryptBindHandler(environment)).get();
        DruidDataSource dataSource = new DruidDataSource();
        dataSource.setDriverClassName(properties.getDriverClassName());
        dataSource.setUrl(properties.getUrl());
        dataSource.setUsername(properties.getUsername());
        dataSource.setPassword(properties.getPassword());
        return dataSource;
    }
}
