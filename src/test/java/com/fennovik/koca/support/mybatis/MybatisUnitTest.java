/*
 * Checks the MyBatis support without a database, in four parts. First, how settings of the
 * koca.jdbc data sources are copied onto mybatis.* keys, each case reading the Environment of a
 * fresh non-web context built by run. Second, how TenantSqlParser adds tenant conditions and
 * values to SELECT, UPDATE, DELETE and INSERT statements. Third, that the interceptor
 * auto-configuration starts with paging switched off. Fourth, that KocaJdbcMybatisConfiguration
 * keeps the result maps of the configuration it copies.
 */
package com.fennovik.koca.support.mybatis;

import static org.assertj.core.api.Assertions.assertThat;

import com.fennovik.koca.support.mybatis.extend.KocaJdbcMybatisConfiguration;
import com.fennovik.koca.support.mybatis.interceptor.CleanThreadLocalInterceptor;
import com.fennovik.koca.support.mybatis.interceptor.SqlCostInterceptor;
import com.fennovik.koca.support.mybatis.tenant.TenantHandler;
import com.fennovik.koca.support.mybatis.tenant.TenantSqlParser;
import com.github.pagehelper.PageInterceptor;

import java.util.ArrayList;
import java.util.Map;

import org.apache.ibatis.mapping.ResultMap;
import org.junit.jupiter.api.Test;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

class MybatisUnitTest {

    @Test
    void configInitializerCopiesTheSingleSourcePaths() {
        // The same path and config strings feed all three runs, so each case differs only in the
        // other properties it adds.
        String path = "koca.jdbc.data-sources[0].mybatis-path=classpath*:mapper/one/*.xml";
        String config = "koca.jdbc.data-sources[0].config-location=classpath:one.xml";
        run(env -> {
            assertThat(env.getProperty("mybatis.mapperLocations")).isEqualTo("classpath*:mapper/one/*.xml");
            assertThat(env.getProperty("mybatis.config-location")).isEqualTo("classpath:one.xml");
            // No property sets tablePrefix in this run, so koca_ is a value supplied when none is
            // given.
            assertThat(env.getProperty("mybatis.configuration-properties.tablePrefix")).isEqualTo("koca_");
        }, "koca.jdbc.data-sources[0].id=a", path, config);
        // the source's path wins over one already set; a given prefix stays
        run(env -> {
            // The second run also sets mybatis.mapperLocations=classpath:old.xml, yet the source's
            // path is what is read back.
            assertThat(env.getProperty("mybatis.mapperLocations")).isEqualTo("classpath*:mapper/one/*.xml");
            assertThat(env.getProperty("mybatis.configuration-properties.tablePrefix")).isEqualTo("t_");
        }, "koca.jdbc.data-sources[0].id=a", path, "mybatis.mapperLocations=classpath:old.xml",
                "mybatis.configuration-properties.tablePrefix=t_");
        // with two sources each factory takes its own path
        run(env -> {
            // Once a second source (id b) exists, neither global key is set at all.
            assertThat(env.containsProperty("mybatis.mapperLocations")).isFalse();
            assertThat(env.containsProperty("mybatis.config-location")).isFalse();
        }, "koca.jdbc.data-sources[0].id=a", path, config, "koca.jdbc.data-sources[1].id=b");
    }

    @Test
    void tenantConditionGoesToEveryHandledTableAndOuterJoinsKeepTheirRows() {
        // The handler returns t1 when asked for a condition (where true) and t2 for an inserted
        // value, so the expected SQL shows which kind of place each value went to. Only tables
        // whose names start with koca_ are handled.
        TenantSqlParser parser = new TenantSqlParser(new TenantHandler() {
            @Override
            public String getTenantId(boolean where) {
                return where ? "t1" : "t2";
            }

            @Override
            public boolean isHandle(String tableName) {
                return tableName.startsWith("koca_");
            }
        });
        // Worked case: koca_b is on the right of a LEFT JOIN, so its condition is added to ON,
        // where unmatched rows survive, rather than to WHERE. The OR is wrapped in parentheses
        // before the AND for koca_a, so the tenant check binds both branches. The table other gets
        // nothing.
        assertThat(parser.parser("select a.name from koca_a a left join koca_b b on a.id = b.id, other o "
                + "where a.id = ? or a.id = ?", "mysql"))
                .isEqualTo("SELECT a.name FROM koca_a a LEFT JOIN koca_b b ON (a.id = b.id) AND b.tenant_id = 't1', other o "
                        + "WHERE (a.id = ? OR a.id = ?) AND a.tenant_id = 't1'");
        // Subqueries are rewritten too: the inner koca_a has no alias, so its condition is
        // qualified by the table name, and the union branch over other stays as written.
        assertThat(parser.parser("select * from (select id from koca_a) x union select id from other", "mysql"))
                .isEqualTo("SELECT * FROM (SELECT id FROM koca_a WHERE koca_a.tenant_id = 't1') x UNION SELECT id FROM other");
        // An UPDATE without a WHERE gains one that holds only the tenant condition.
        assertThat(parser.parser("update koca_a set name = ?", "mysql"))
                .isEqualTo("UPDATE koca_a SET name = ? WHERE koca_a.tenant_id = 't1'");
        assertThat(parser.parser("delete from koca_a where id = 1", "mysql"))
                .isEqualTo("DELETE FROM koca_a WHERE (id = 1) AND koca_a.tenant_id = 't1'");
        // For a multi-row insert, tenant_id is added once to the column list and the t2 value to
        // each row.
        assertThat(parser.parser("insert into koca_a (id) values (1), (2)", "mysql"))
                .isEqualTo("INSERT INTO koca_a (id, tenant_id) VALUES (1, 't2'), (2, 't2')");
        // a given tenant column and tables not handled stay as written
        assertThat(parser.parser("insert into koca_a (id, tenant_id) values (1, 'x')", "mysql"))
                .isEqualTo("INSERT INTO koca_a (id, tenant_id) VALUES (1, 'x')");
        assertThat(parser.parser("delete from other where id = 1", "mysql")).isEqualTo("DELETE FROM other WHERE id = 1");
    }

    @Test
    void interceptorsStartWithoutThePagePlugin() {
        // With the page plugin disabled, the context must still start and hold no PageInterceptor.
        // Each of the cost and ThreadLocal-cleaning interceptors must be present exactly once,
        // with the debug SQL log and crypto switches on.
        new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(MybatisInterceptorAutoConfig.class))
                .withPropertyValues("koca.mybatis.page-plugin.enabled=false", "koca.mybatis.sql-log.debug.enabled=true",
                        "koca.jdbc.crypto.enabled=true")
                .run(context -> assertThat(context).hasNotFailed().doesNotHaveBean(PageInterceptor.class)
                        .hasSingleBean(SqlCostInterceptor.class).hasSingleBean(CleanThreadLocalInterceptor.class));
    }

    @Test
    void copiedConfigurationKeepsFullAndShortNames() {
        // A plain MyBatis Configuration serves as the source, holding one result map with the
        // namespaced id ns.user.
        org.apache.ibatis.session.Configuration source = new org.apache.ibatis.session.Configuration();
        ResultMap map = new ResultMap.Builder(source, "ns.user", Map.class, new ArrayList<>()).build();
        source.addResultMap(map);
        // Both the full id and the short name after the namespace must return the very same
        // ResultMap instance from the copy.
        KocaJdbcMybatisConfiguration copy = new KocaJdbcMybatisConfiguration(source);
        assertThat(copy.getResultMap("ns.user")).isSameAs(map);
        assertThat(copy.getResultMap("user")).isSameAs(map);
    }

    private void run(java.util.function.Consumer<Environment> check, String... properties) {
        // Each call starts a context from the bean-less Empty class with no web server, so only
        // auto-configuration and the given properties shape the environment. Try-with-resources
        // closes it even when a check fails.
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(Empty.class)
                .web(WebApplicationType.NONE).properties(properties).run()) {
            check.accept(context.getEnvironment());
        }
    }

    @Configuration
    static class Empty {
    }
}
