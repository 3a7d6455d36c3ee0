/*
 * Registers one JdbcTemplate bean definition per configured data source, each built on the data
 * source bean whose name is derived from the same id. Spring calls setEnvironment before
 * registerBeanDefinitions. That call binds koca.jdbc and spring.jdbc, so the loop can read the
 * source list and the shared template settings. The default source's template is marked primary
 * and can also be reached under the alias jdbcTemplate.
 */
package com.fennovik.koca.support.datasource;

import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.boot.autoconfigure.jdbc.JdbcProperties;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.jdbc.core.JdbcTemplate;

public class JdbcTemplateRegistrar implements ImportBeanDefinitionRegistrar, EnvironmentAware {

    private MultiDataSourceProperties multiDataSourceProperties;
    private JdbcProperties jdbcProperties;

    @Override
    public void setEnvironment(Environment environment) {
        // Null when nothing under koca.jdbc binds; registration then does nothing.
        this.multiDataSourceProperties = Binder.get(environment).bind("koca.jdbc", MultiDataSourceProperties.class).orElse(null);
        this.jdbcProperties = Binder.get(environment).bind("spring.jdbc", JdbcProperties.class).orElse(new JdbcProperties());
    }
    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {
        if (multiDataSourceProperties == null) {
            return;
        }

        // Each entry yields its own template, named from its id.
        for (MultiDataSourceProperties.DataSourceProperties dataSourceProperties : multiDataSourceProperties.getDataSources()) {
            String id = dataSourceProperties.getId();
            String dataSourceName = DataSourceNameUtils.getDataSourceName(id);
            String jdbcTemplateName = DataSourceNameUtils.getJdbcTemplateName(id);

            BeanDefinitionBuilder definitionBuilder = BeanDefinitionBuilder.
                    rootBeanDefinition(JdbcTemplate.class);
            // The data source is resolved by bean name when the template is created, so it must be
            // registered under that derived name.
            definitionBuilder.addConstructorArgReference(dataSourceName);
            // The match ignores case, so an id of Main matches a default id of main.
            if (id.equalsIgnoreCase(multiDataSourceProperties.getDefaultDataSourceId())) {
                registry.registerAlias(jdbcTemplateName, "jdbcTemplate");
                definitionBuilder.setPrimary(true);
            }
            //jdbcTemplate相关属性设置
            PropertyValue fetchSizePropertyValue = new PropertyValue("fetchSize", jdbcProperties.getTemplate().getFetchSize());
            PropertyValue maxRowsPropertyValue = new PropertyValue("maxRows", jdbcProperties.getTemplate().getMaxRows());
            // The timeout is set only when configured; getSeconds truncates, so 1500 ms becomes 1
            // second.
            if (jdbcProperties.getTemplate().getQueryTimeout() != null) {
                PropertyValue queryTimeoutPropertyValue = new PropertyValue("queryTimeout", (int) jdbcProperties.getTemplate().getQueryTimeout().getSeconds());
                queryTimeoutPropertyValue.setOptional(true);
                definitionBuilder.getBeanDefinition().getPropertyValues().addPropertyValue(queryTimeoutPropertyValue);
            }
            // Optional values are skipped, rather than failing, if JdbcTemplate lacks the
            // property.
            fetchSizePropertyValue.setOptional(true);
            maxRowsPropertyValue.setOptional(true);
            definitionBuilder.getBeanDefinition().getPropertyValues().addPropertyValue(fetchSizePropertyValue);
            definitionBuilder.getBeanDefinition().getPropertyValues().addPropertyValue(maxRowsPropertyValue);
            registry.registerBeanDefinition(jdbcTemplateName, definitionBuilder.getBeanDefinition());
        }
    }
}
