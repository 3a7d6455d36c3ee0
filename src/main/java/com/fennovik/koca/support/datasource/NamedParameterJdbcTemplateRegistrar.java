/*
 * Registers one NamedParameterJdbcTemplate bean definition for each data source listed under the
 * "koca.jdbc" properties. Each template wraps the JdbcTemplate bean whose name DataSourceNameUtils
 * derives from the same id. Spring calls setEnvironment before registerBeanDefinitions, so the
 * bound properties are ready when the loop runs. When nothing is bound, no template is registered.
 */
package com.fennovik.koca.support.datasource;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class NamedParameterJdbcTemplateRegistrar implements ImportBeanDefinitionRegistrar, EnvironmentAware {
    private MultiDataSourceProperties multiDataSourceProperties;

    @Override
    public void setEnvironment(Environment environment) {
        // Binding yields an empty result when no "koca.jdbc" properties exist, and orElse(null)
        // turns that into the null that registerBeanDefinitions checks.
        multiDataSourceProperties = Binder.get(environment).bind("koca.jdbc", MultiDataSourceProperties.class).orElse(null);
    }

    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {

        if (multiDataSourceProperties == null) {
            return;
        }

        for (MultiDataSourceProperties.DataSourceProperties dataSource : multiDataSourceProperties.getDataSources()) {
            String dataSourceId = dataSource.getId();
            String jdbcTemplateName = DataSourceNameUtils.getJdbcTemplateName(dataSourceId);
            String namedParameterJdbcTemplateName = DataSourceNameUtils.getNamedParameterJdbcTemplateName(dataSourceId);

            BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder
                    .rootBeanDefinition(NamedParameterJdbcTemplate.class);
            // The argument is a bean-name reference, so the JdbcTemplate only has to exist when
            // this template is created, not when it is registered.
            beanDefinitionBuilder.addConstructorArgReference(jdbcTemplateName);
            // The match ignores case, so ids "Main" and "main" both select the default. A null
            // default id matches nothing, which leaves no template primary.
            if (dataSourceId.equalsIgnoreCase(multiDataSourceProperties.getDefaultDataSourceId())) {
                // 如果是默认的数据源，则需要注册一个别名 namedParameterJdbcTemplate，并声明bean为主要的
                registry.registerAlias(namedParameterJdbcTemplateName, "namedParameterJdbcTemplate");
                beanDefinitionBuilder.setPrimary(true);
            }
            registry.registerBeanDefinition(namedParameterJdbcTemplateName, beanDefinitionBuilder.getBeanDefinition());
        }
    }
}
