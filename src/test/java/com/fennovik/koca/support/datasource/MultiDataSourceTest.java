/*
 * Checks the multi-data-source setup on two MariaDB schemas. The two are connected as different
 * users, and b's password is given in ENC form. A static setup creates the user, both schemas and
 * a table t in each, with direct JDBC. The tests cover the beans registered per id and under the
 * plain default names, thread switching through DataSourceUtils and the @DataSource annotation,
 * rollback of TransManager transactions when an advised call throws, and JdbcHelper joining such a
 * transaction. Two ApplicationContextRunner cases check that nothing is registered without a
 * default id and that an unknown crypto type fails startup.
 */
package com.fennovik.koca.support.datasource;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.druid.pool.DruidDataSource;
import com.fennovik.koca.core.context.AppContext;
import com.fennovik.koca.jdbc.JdbcHelper;
import com.fennovik.koca.support.datasource.annotation.DataSource;
import com.fennovik.koca.support.datasource.aspect.DataSourceSetAspect;
import com.fennovik.koca.support.datasource.transmanage.TransManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.core.NestedExceptionUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * Two data sources on MariaDB: koca_ds_a (root, the default) and koca_ds_b (koca_ds_user, ENC password).
 */
@SpringBootTest(classes = MultiDataSourceTest.App.class, properties = {
        "koca.jdbc.default-data-source-id=a",
        "koca.jdbc.data-sources[0].id=a",
        "koca.jdbc.data-sources[0].url=" + MultiDataSourceTest.URL + "koca_ds_a",
        "koca.jdbc.data-sources[0].username=root",
        "koca.jdbc.data-sources[1].id=b",
        "koca.jdbc.data-sources[1].url=" + MultiDataSourceTest.URL + "koca_ds_b",
        "koca.jdbc.data-sources[1].username=koca_ds_user",
        // sm4 of PASSWORD with KEY
        "koca.jdbc.data-sources[1].password=ENC(7048269c1399787c271a2b45ea2f3fb0)",
        "koca.crypto.secret-key=" + MultiDataSourceTest.KEY,
        "koca.jdbc.trans-advisor=bean(transService)"})
class MultiDataSourceTest {

    // Used in the annotation's property strings, so it must stay a compile-time constant.
    static final String URL = "jdbc:mysql://127.0.0.1:3306/";
    static final String KEY = "koca-ds-test-key";
    private static final String PASSWORD = "Koca_ds_pw1";

    @Autowired
    private ApplicationContext context;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private javax.sql.DataSource dataSource;
    @Autowired
    private SwitchBean switchBean;
    @Autowired
    private TransService transService;

    @BeforeAll
    static void schemas() throws Exception {
        // Connects as root with an empty password through DriverManager, not through the pools.
        try (Connection connection = DriverManager.getConnection(URL, "root", "");
             Statement statement = connection.createStatement()) {
            // The user gets rights only on koca_ds_b, so b's login works only with the decrypted
            // password.
            statement.execute("CREATE OR REPLACE USER 'koca_ds_user'@'%' IDENTIFIED BY '" + PASSWORD + "'");
            for (String schema : new String[] {"koca_ds_a", "koca_ds_b"}) {
                statement.execute("CREATE DATABASE IF NOT EXISTS " + schema);
                statement.execute("CREATE OR REPLACE TABLE " + schema + ".t (v VARCHAR(20))");
            }
            statement.execute("GRANT ALL ON koca_ds_b.* TO 'koca_ds_user'@'%'");
        }
    }

    @Test
    void eachIdHasItsBeansAndTheDefaultHasThePlainNames() {
        for (String id : new String[] {"a", "b"}) {
            assertThat(context.getBean(DataSourceNameUtils.getDataSourceName(id))).isInstanceOf(DruidDataSource.class);
            JdbcTemplate template = context.getBean(DataSourceNameUtils.getJdbcTemplateName(id), JdbcTemplate.class);
            assertThat(context.getBean(DataSourceNameUtils.getNamedParameterJdbcTemplateName(id), NamedParameterJdbcTemplate.class)
                    .getJdbcTemplate()).isSameAs(template);
            assertThat(context.getBean(DataSourceNameUtils.getTransManagerName(id))).isInstanceOf(DataSourceTransactionManager.class);
            // database() shows which schema each id's template really uses.
            assertThat(template.queryForObject("select database()", String.class)).isEqualTo("koca_ds_" + id);
        }
        // b logs in with the decrypted password
        assertThat(template("b").queryForObject("select current_user()", String.class)).startsWith("koca_ds_user@");
        // The default id's beans are also available under the plain Spring names.
        assertThat(context.getBean("jdbcTemplate")).isSameAs(context.getBean("aJdbcTemplate"));
        assertThat(context.getBean("namedParameterJdbcTemplate")).isSameAs(context.getBean("aNamedParameterJdbcTemplate"));
        assertThat(context.getBean("transactionManager")).isSameAs(context.getBean("aTransManager"));
        assertThat(context.getBean(javax.sql.DataSource.class)).isInstanceOf(DynamicDataSource.class);
    }

    @Test
    void setAndResetMoveTheRoutingDataSource() {
        // This template goes through the routing DataSource, so it follows whatever data source
        // the thread has set.
        JdbcTemplate routed = new JdbcTemplate(dataSource);
        DataSourceUtils.set("b");
        try {
            assertThat(routed.queryForObject("select database()", String.class)).isEqualTo("koca_ds_b");
            routed.update("insert into t values (?)", "switched");
        } finally {
            // Resetting in finally keeps later tests, which share this thread, on a.
            DataSourceUtils.reset();
        }
        assertThat(routed.queryForObject("select database()", String.class)).isEqualTo("koca_ds_a");
        assertThat(count("b", "switched")).isEqualTo(1);
        assertThat(count("a", "switched")).isZero();
    }

    @Test
    void getResolvesIdsAndHolderNames() {
        assertThat(DataSourceUtils.get("b")).isSameAs(context.getBean("bDataSource"));
        // Either the id or the bean name resolves to the same bean. An unknown id gives null, and
        // a blank one throws.
        assertThat(DataSourceUtils.get("bDataSource")).isSameAs(context.getBean("bDataSource"));
        assertThat(DataSourceUtils.get("a")).isSameAs(context.getBean("aDataSource"));
        assertThat(DataSourceUtils.get("nope")).isNull();
        assertThrows(IllegalArgumentException.class, () -> DataSourceUtils.get(" "));
    }

    @Test
    void dataSourceAnnotationSwitchesForTheCall() {
        assertThat(switchBean.database()).isEqualTo("koca_ds_b");
        // After the advised call the thread's holder is empty again.
        assertThat(DataSourceContextHolder.getDataSource()).isNull();
        // the method's annotation wins over the class's
        assertThat(switchBean.databaseOnA()).isEqualTo("koca_ds_a");
        assertThat(jdbcTemplate.queryForObject("select database()", String.class)).isEqualTo("koca_ds_a");
        // a nested call on another data source gives the outer call its own back
        assertThat(switchBean.databaseAround(switchBean)).isEqualTo("koca_ds_a,koca_ds_b");
        assertThat(DataSourceContextHolder.getDataSource()).isNull();
    }

    @Test
    void adviceRollsBackTransManagerTransactionsOfAThrowingCall() {
        // Both inserts run before the throw, and the rows in both schemas must be rolled back.
        assertThrows(IllegalStateException.class, () -> transService.write("lost", true));
        transService.write("kept", false);
        // No transaction is left open on the thread after commit or rollback.
        assertThat(TransManager.hasTrans()).isFalse();
        for (String id : new String[] {"a", "b"}) {
            assertThat(count(id, "lost")).isZero();
            assertThat(count(id, "kept")).isEqualTo(1);
        }
    }

    @Test
    void jdbcHelperOnTheDefaultIdJoinsItsTransaction() {
        TransManager.beginTrans("a");
        // JdbcHelper without an id uses the transaction begun on "a", so the rollback removes its
        // insert.
        JdbcHelper.update("insert into t values ('undone')");
        TransManager.rollbackTrans();
        assertThat(count("a", "undone")).isZero();
    }

    @Test
    void nothingIsRegisteredWithoutDefaultId() {
        // With a data source but no default id, startup succeeds but no data-source beans,
        // templates, transaction managers or aspects are registered.
        runner().withPropertyValues("koca.jdbc.data-sources[0].id=a", "koca.jdbc.data-sources[0].url=" + URL + "koca_ds_a")
                .run(ctx -> {
                    assertThat(ctx).hasNotFailed();
                    assertThat(ctx).doesNotHaveBean(javax.sql.DataSource.class).doesNotHaveBean(JdbcTemplate.class)
                            .doesNotHaveBean(NamedParameterJdbcTemplate.class).doesNotHaveBean(PlatformTransactionManager.class)
                            .doesNotHaveBean(DataSourceSetAspect.class);
                });
    }

    @Test
    void unknownCryptoTypeFailsTheStart() {
        runner().withPropertyValues("koca.jdbc.default-data-source-id=a", "koca.jdbc.data-sources[0].id=a",
                "koca.jdbc.data-sources[0].url=" + URL + "koca_ds_a", "koca.jdbc.data-sources[0].password=ENC(00)",
                "koca.crypto.type=nope")
                .run(ctx -> assertThat(NestedExceptionUtils.getMostSpecificCause(ctx.getStartupFailure()))
                        .hasMessage("不支持的算法类型:nope"));
    }

    private ApplicationContextRunner runner() {
        // Only the three auto-configurations run here, without App's beans, so each case depends
        // on its properties alone.
        return new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(
                MultiDataSourceAutoConfig.class, JdbcTemplateAutoConfig.class, TransactionManagerAutoConfig.class));
    }

    private JdbcTemplate template(String id) {
        return context.getBean(DataSourceNameUtils.getJdbcTemplateName(id), JdbcTemplate.class);
    }

    private int count(String id, String value) {
        // Counts through the given id's own template, whatever the thread's current data source
        // is.
        return template(id).queryForObject("select count(*) from t where v = ?", Integer.class, value);
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @Import(AppContext.class)
    static class App {
        @Bean
        SwitchBean switchBean(javax.sql.DataSource dataSource) {
            // Built on the routing DataSource, so the @DataSource switches change the schema this
            // bean's queries hit.
            return new SwitchBean(new JdbcTemplate(dataSource));
        }

        @Bean
        TransService transService(JdbcTemplate jdbcTemplate, ApplicationContext context) {
            // Gets the default (a) template and b's template, one for each schema it writes to.
            return new TransService(jdbcTemplate, context.getBean("bJdbcTemplate", JdbcTemplate.class));
        }
    }

    @DataSource("b")
    static class SwitchBean {
        private final JdbcTemplate jdbcTemplate;

        SwitchBean(JdbcTemplate jdbcTemplate) {
            this.jdbcTemplate = jdbcTemplate;
        }

        public String database() {
            return jdbcTemplate.queryForObject("select database()", String.class);
        }

        @DataSource("a")
        public String databaseOnA() {
            return database();
        }

        public String databaseAround(SwitchBean self) {
            return self.databaseOnA() + "," + database();
        }
    }

    static class TransService {
        private final JdbcTemplate a;
        private final JdbcTemplate b;

        TransService(JdbcTemplate a, JdbcTemplate b) {
            this.a = a;
            this.b = b;
        }

        /**
         * Begins transactions on a and then b, and commits only on success. When fail is true the
         * throw leaves both open for the advice to roll back.
         */
        public void write(String value, boolean fail) {
            TransManager.beginTrans("a");
            TransManager.beginTrans("b");
            a.update("insert into t values (?)", value);
            b.update("insert into t values (?)", value);
            if (fail) {
                throw new IllegalStateException("fail");
            }
            TransManager.commitTrans();
        }
    }
}
