/*
 * Registers MyBatis support beans: an AppContext fallback, a database id provider, a paging
 * advisor and a chain of MyBatis interceptors. Their creation order is forced through unused
 * parameters and DependsOn. Optional pieces have their own conditions: the page plugin and SQL
 * cost logging follow properties, tenant parsing needs a TenantHandler bean, and the nested
 * DataMaskConfig needs koca.jdbc.crypto.enabled set to true. Beans marked ConditionalOnMissingBean
 * step aside when the application defines its own.
 */
package com.fennovik.koca.support.mybatis;

import com.github.pagehelper.PageInterceptor;
import com.fennovik.koca.core.context.AppContext;
import com.fennovik.koca.sqlparser.SqlParser;
import com.fennovik.koca.support.mybatis.aop.PageAdvice;
import com.fennovik.koca.support.mybatis.interceptor.CleanThreadLocalInterceptor;
import com.fennovik.koca.support.mybatis.interceptor.EncryptParamInterceptor;
import com.fennovik.koca.support.mybatis.interceptor.LanguageInterceptor;
import com.fennovik.koca.support.mybatis.interceptor.MssqlFunctionInterceptor;
import com.fennovik.koca.support.mybatis.interceptor.SqlCostInterceptor;
import com.fennovik.koca.support.mybatis.interceptor.SqlParserInterceptor;
import com.fennovik.koca.support.mybatis.mask.DataMaskProperties;
import com.fennovik.koca.support.mybatis.tenant.TenantHandler;
import com.fennovik.koca.support.mybatis.tenant.TenantSqlParser;
import com.fennovik.koca.support.mybatis.type.DecryptStringTypeHandler;

import java.util.List;
import java.util.Properties;

import org.apache.ibatis.mapping.VendorDatabaseIdProvider;
import org.apache.ibatis.type.TypeHandler;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.aop.aspectj.AspectJExpressionPointcutAdvisor;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

/**
 * With matchIfMissing and no havingValue, the class applies unless koca.mybatis.plugin.enabled is
 * set to false; it also needs SqlSessionTemplate on the classpath.
 */
@Configuration
@ConditionalOnProperty(name = "koca.mybatis.plugin.enabled", matchIfMissing = true)
@ConditionalOnClass(SqlSessionTemplate.class)
@EnableConfigurationProperties({DataMaskProperties.class, PageHelperProperties.class})
public class MybatisInterceptorAutoConfig {

    // By default this matches every method of types in packages ending in "dao" below
    // com.fennovik. The property overrides it.
    @Value("${koca.mybatis.page-advisor:execution(* com.fennovik..*dao..*(..))}")
    private String pointcut;

    @Bean
    @ConditionalOnMissingBean(AppContext.class)
    public AppContext appContext() {
        // Created only when no AppContext bean is defined elsewhere.
        return new AppContext();
    }

    @Bean
    @ConditionalOnMissingBean(name = "databaseIdProvider")
    VendorDatabaseIdProvider databaseIdProvider() {
        // VendorDatabaseIdProvider returns the value of a key contained in the JDBC product name,
        // or null when none matches. Example: "Microsoft SQL Server" gives databaseId "mssql", so
        // statements tagged databaseId="mssql" apply.
        VendorDatabaseIdProvider databaseIdProvider = new VendorDatabaseIdProvider();
        Properties properties = new Properties();
        properties.setProperty("Microsoft SQL Server", "mssql");
        properties.setProperty("Oracle", "oracle");
        properties.setProperty("MySQL", "mysql");
        // DM DBMS shares the "oracle" id, so it runs the statements written for Oracle.
        properties.setProperty("DM DBMS", "oracle");
        properties.setProperty("PostgreSQL", "postgres");
        databaseIdProvider.setProperties(properties);
        return databaseIdProvider;
    }

    @Bean
    @ConditionalOnMissingBean(name = "pageAdvisor")
    public AspectJExpressionPointcutAdvisor pageAdvisor() {
        AspectJExpressionPointcutAdvisor advisor = new AspectJExpressionPointcutAdvisor();
        // The expression comes from koca.mybatis.page-advisor, and every method it matches is
        // wrapped by PageAdvice.
        advisor.setExpression(pointcut);
        advisor.setAdvice(new PageAdvice());
        return advisor;
    }

    @Bean
    @ConditionalOnProperty(name = "koca.mybatis.page-plugin.enabled", matchIfMissing = true)
    @ConditionalOnMissingBean
    public PageInterceptor pageInterceptor(PageHelperProperties pageHelperProperties) {
        PageInterceptor interceptor = new PageInterceptor();
        interceptor.setProperties(pageHelperProperties.getProperties());
        return interceptor;
    }

    // The parameter is not used. It exists only so this bean is created after the page
    // interceptor whenever one exists, under any name.
    @Bean
    @ConditionalOnProperty(name = "koca.mybatis.sql-log.debug.enabled", havingValue = "true")
    public SqlCostInterceptor sqlCostInterceptor(@Autowired(required = false) PageInterceptor pageInterceptor) {
        SqlCostInterceptor interceptor = new SqlCostInterceptor();
        interceptor.setProperties(new Properties());
        return interceptor;
    }

    @Bean
    public LanguageInterceptor languageInterceptor(@Autowired(required = false) PageInterceptor pageInterceptor,
                                                   @Autowired(required = false) SqlCostInterceptor sqlCostInterceptor) {
        LanguageInterceptor interceptor = new LanguageInterceptor();
        interceptor.setProperties(new Properties());
        return interceptor;
    }

    // The unused parameters and the DependsOn chain fix creation order: page, then sql cost,
    // language, mssql function, sql parser, then encrypt param. Keep new interceptors inside this chain.
    @Bean
    @DependsOn("languageInterceptor")
    public MssqlFunctionInterceptor mssqlFunctionInterceptor(){
        return new MssqlFunctionInterceptor();
    }

    @Bean
    @DependsOn("mssqlFunctionInterceptor")
    public SqlParserInterceptor sqlParserInterceptor(ObjectProvider<List<SqlParser>> sqlParserProvider) {
        // getIfAvailable passes null instead of failing when the SqlParser list cannot be
        // resolved.
        return new SqlParserInterceptor(sqlParserProvider.getIfAvailable());
    }

    @Bean
    @ConditionalOnBean(TenantHandler.class)
    public TenantSqlParser tenantSqlParser(TenantHandler tenantHandler) {
        // Registered only when some TenantHandler bean exists.
        return new TenantSqlParser(tenantHandler);
    }

    // Processed as a nested configuration of the outer class, so its beans are added only when
    // koca.jdbc.crypto.enabled is exactly "true" and the outer conditions also hold.
    @ConditionalOnProperty(name = "koca.jdbc.crypto.enabled", havingValue = "true")
    public static class DataMaskConfig {

        @Bean
        @DependsOn("sqlParserInterceptor")
        public EncryptParamInterceptor encryptParamInterceptor() {
            return new EncryptParamInterceptor();
        }

        @Bean
        public TypeHandler<String> typeHandler(){
            // Has no ConditionalOnMissingBean, so it is registered alongside any other
            // TypeHandler<String> bean.
            return new DecryptStringTypeHandler();
        }

        // Created after the page interceptor whenever one exists, as the unused parameter asks.
        @Bean
        public CleanThreadLocalInterceptor cleanThreadLocalInterceptor(@Autowired(required = false) PageInterceptor pageInterceptor) {
            return new CleanThreadLocalInterceptor();
        }
    }
}
