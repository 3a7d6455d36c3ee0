/*
 * Under @ConditionalOnMultiDataSourceEnabled, and only when Druid is on the classpath, this
 * configuration builds a primary routing data source over DataSource beans that must already exist
 * under names from DataSourceNameUtils. It also provides the aspect bean DataSourceSetAspect and a
 * pointcut advisor that applies TransManagerRollbackAdvice. It is ordered before Spring Boot's
 * DataSourceAutoConfiguration and imports DataSourceRegistrar.
 */
package com.fennovik.koca.support.datasource;

import com.alibaba.druid.pool.DruidDataSource;
import com.fennovik.koca.support.datasource.aspect.DataSourceSetAspect;
import com.fennovik.koca.support.datasource.aspect.TransManagerRollbackAdvice;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.aop.aspectj.AspectJExpressionPointcutAdvisor;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;

/**
 * 多数据源自动配置：每个数据源一个Druid数据源，外加一个按线程切换的主路由数据源
 */
@Configuration
@ConditionalOnMultiDataSourceEnabled
@ConditionalOnClass(DruidDataSource.class)
@AutoConfigureBefore(DataSourceAutoConfiguration.class)
@EnableConfigurationProperties(MultiDataSourceProperties.class)
@Import(DataSourceRegistrar.class)
public class MultiDataSourceAutoConfig {

    // By default this matches every method of types in packages ending in "service" below
    // com.fennovik. The property overrides it.
    @Value("${koca.jdbc.trans-advisor:execution(* com.fennovik..*service..*(..))}")
    private String pointcut;

    /**
     * The routing data source, keyed by data source bean name; it falls back to the default id's.
     */
    @Bean
    @Primary
    public DynamicDataSource dataSource(MultiDataSourceProperties properties, BeanFactory beanFactory) {
        DynamicDataSource dynamicDataSource = new DynamicDataSource();
        Map<Object, Object> targetDataSources = new HashMap<>();
        // Each configured id must have a DataSource bean under its derived name, because getBean
        // throws otherwise and startup fails.
        for (MultiDataSourceProperties.DataSourceProperties dataSourceProperties : properties.getDataSources()) {
            String dataSourceName = DataSourceNameUtils.getDataSourceName(dataSourceProperties.getId());
            DataSource dataSource = beanFactory.getBean(dataSourceName, DataSource.class);
            targetDataSources.put(dataSourceName, dataSource);
            // Ids match the default id ignoring case, so id "Main" with default "main" becomes the
            // fallback. A null default id never matches, and if several ids match, the last one
            // wins.
            if (dataSourceProperties.getId().equalsIgnoreCase(properties.getDefaultDataSourceId())) {
                dynamicDataSource.setDefaultTargetDataSource(dataSource);
            }
        }
        // The map is keyed by derived bean names, not raw ids, so the name held in the context
        // must be the bean name for a lookup to hit.
        dynamicDataSource.setTargetDataSources(targetDataSources);
        return dynamicDataSource;
    }

    @Bean
    public DataSourceSetAspect dataSourceSetAspect() {
        return new DataSourceSetAspect();
    }

    /**
     * Defining a bean named transManagerRollbackAdvisor elsewhere replaces this advisor.
     */
    @Bean
    @ConditionalOnMissingBean(name = "transManagerRollbackAdvisor")
    public AspectJExpressionPointcutAdvisor transManagerRollbackAdvisor() {
        AspectJExpressionPointcutAdvisor advisor = new AspectJExpressionPointcutAdvisor();
        advisor.setExpression(pointcut);
        advisor.setAdvice(new TransManagerRollbackAdvice());
        return advisor;
    }
}
