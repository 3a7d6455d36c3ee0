/*
 * Registers one DataSourceTransactionManager bean definition for each configured data source,
 * built on the data source bean that DataSourceNameUtils names from the id.
 * TransactionManagerAutoConfig imports this registrar, and that configuration applies only while
 * no PlatformTransactionManager bean exists. The entry matching the default id is made primary and
 * gets the plain alias.
 */
package com.fennovik.koca.support.datasource;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

public class TransactionManagerRegistrar implements ImportBeanDefinitionRegistrar, EnvironmentAware {
    private MultiDataSourceProperties multiDataSourceProperties;

    @Override
    public void setEnvironment(Environment environment) {
        // The same "koca.jdbc" prefix as NamedParameterJdbcTemplateRegistrar, so both registrars
        // see one data-source list and one default id.
        multiDataSourceProperties = Binder.get(environment).bind("koca.jdbc", MultiDataSourceProperties.class).orElse(null);
    }
	
	@Override
	public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata, BeanDefinitionRegistry registry) {

        if (multiDataSourceProperties == null) {
            return;
        }

        for (MultiDataSourceProperties.DataSourceProperties dataSource : multiDataSourceProperties.getDataSources()) {
            String dataSourceId = dataSource.getId();
            String dataSourceName = DataSourceNameUtils.getDataSourceName(dataSourceId);
            String transManagerName = DataSourceNameUtils.getTransManagerName(dataSourceId);

            BeanDefinitionBuilder transBeanDefinitionBuilder = BeanDefinitionBuilder
                    .rootBeanDefinition(DataSourceTransactionManager.class);
            // This is a reference by name. A data source bean under that derived name must be
            // registered by the time the manager is instantiated, or creating the manager fails.
            transBeanDefinitionBuilder.addConstructorArgReference(dataSourceName);
            // Case-insensitive match. If no entry matches, no transaction manager is primary and
            // the alias is never registered.
            if (dataSourceId.equalsIgnoreCase(multiDataSourceProperties.getDefaultDataSourceId())) {
                // 如果是默认的数据源，则需要注册一个别名 transactionManager，并声明bean为主要的
                registry.registerAlias(transManagerName, "transactionManager");
                transBeanDefinitionBuilder.setPrimary(true);
            }

            registry.registerBeanDefinition(transManagerName, transBeanDefinitionBuilder.getBeanDefinition());
        }
	}
}
