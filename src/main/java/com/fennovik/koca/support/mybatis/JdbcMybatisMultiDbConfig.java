/*
 * Sets up MyBatis for the koca JDBC layer with two beans whose types come from the imported
 * MybatisAutoConfig. One is a supplier of SqlSessionFactoryBeanEx instances. The other is a
 * function that builds a KocaJdbcMybatisConfiguration for a given factory bean from
 * MybatisProperties, a config location and the ConfigurationCustomizer beans.
 */
package com.fennovik.koca.support.mybatis;

import com.fennovik.koca.jdbc.JdbcHelper;
import com.fennovik.koca.support.datasource.MultiDataSourceAutoConfig;
import com.fennovik.koca.support.datasource.mybatis.MybatisAutoConfig;
import com.fennovik.koca.support.mybatis.extend.KocaJdbcMybatisConfiguration;
import com.fennovik.koca.support.mybatis.extend.SqlSessionFactoryBeanEx;

import java.util.function.Supplier;

import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.boot.autoconfigure.ConfigurationCustomizer;
import org.mybatis.spring.boot.autoconfigure.MybatisAutoConfiguration;
import org.mybatis.spring.boot.autoconfigure.MybatisLanguageDriverAutoConfiguration;
import org.mybatis.spring.boot.autoconfigure.MybatisProperties;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Applies only when koca.jdbc.mapper.enabled is exactly "true", the MyBatis, MyBatis-Spring and
 * JdbcHelper classes are present and the MyBatis-Plus factory bean class is absent; it is ordered
 * after the multi data source and language driver setup and before the stock
 * MybatisAutoConfiguration.
 */
@ConditionalOnProperty(name = "koca.jdbc.mapper.enabled", havingValue = "true")
@ConditionalOnClass({SqlSessionFactory.class, SqlSessionFactoryBean.class, MybatisProperties.class, JdbcHelper.class})
@ConditionalOnMissingClass("com.baomidou.mybatisplus.extension.spring.MybatisSqlSessionFactoryBean")
@EnableConfigurationProperties(MybatisProperties.class)
@AutoConfigureAfter({ MultiDataSourceAutoConfig.class, MybatisLanguageDriverAutoConfiguration.class })
@AutoConfigureBefore(MybatisAutoConfiguration.class)
@Import({MybatisAutoConfig.class})
public class JdbcMybatisMultiDbConfig {

    @Bean
    public Supplier<SqlSessionFactoryBean> sqlSessionFactoryBeanSupplier() {
        // Each call yields a new factory bean instance.
        return ()->new SqlSessionFactoryBeanEx();
    }

    @Bean
    public MybatisAutoConfig.ApplyConfigurationFunction applyConfigurationFunction() {
        return (factory, properties, configLocation, configurationCustomizers) -> {
            // Null when no configuration is bound in MybatisProperties; a bound one is wrapped
            // rather than used directly.
            Configuration config = properties.getConfiguration();
            if (config != null) {
                config = new KocaJdbcMybatisConfiguration(config);
            }
            // A fresh configuration is built only when neither the passed location nor
            // mybatis.config-location has text. Example: configLocation "" and a null properties
            // location give a new empty KocaJdbcMybatisConfiguration; a non-blank location leaves
            // config null.
            if (config == null && !StringUtils.hasText(configLocation) && !StringUtils.hasText(properties.getConfigLocation())) {
                config = new KocaJdbcMybatisConfiguration();
            }
            // Customizers run only when there is a configuration; each gets the same new wrapper
            // in list order, and that wrapper is what the factory receives.
            if (config != null && !CollectionUtils.isEmpty(configurationCustomizers)) {
                config = new KocaJdbcMybatisConfiguration(config);
                for (ConfigurationCustomizer customizer : configurationCustomizers) {
                    customizer.customize(config);
                }
            }
            // Sets null when a config location was given and no configuration was bound.
            factory.setConfiguration(config);
        };
    }
}
