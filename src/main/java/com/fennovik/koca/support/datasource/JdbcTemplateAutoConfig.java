package com.fennovik.koca.support.datasource;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.jdbc.JdbcProperties;
import org.springframework.boot.autoconfigure.jdbc.JdbcTemplateAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 多数据源 JdbcTemplate 自动配置
 */
@ConditionalOnMultiDataSourceEnabled
@ConditionalOnClass({DataSource.class, JdbcTemplate.class})
@AutoConfigureBefore(JdbcTemplateAutoConfiguration.class)
@AutoConfigureAfter(MultiDataSourceAutoConfig.class)
@EnableConfigurationProperties({JdbcProperties.class})
@Import({JdbcTemplateRegistrar.class, NamedParameterJdbcTemplateRegistrar.class})
public class JdbcTemplateAutoConfig {
}
