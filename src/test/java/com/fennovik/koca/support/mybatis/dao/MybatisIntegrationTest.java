/*
 * Runs the MyBatis extensions against a MariaDB server at URL with two data sources, a and b, each
 * with its own SqlSessionFactory. Mappers are called through UserDao and DbDao. Before each test,
 * the static holders are pointed at this context and the three tables are recreated, so every test
 * starts from empty tables. The tests cover how factories are wired and how a source is switched,
 * batch and ordinary writes, paging, SQL function rewriting with the cost log, tenant columns, and
 * encrypted columns.
 */
package com.fennovik.koca.support.mybatis.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.fennovik.koca.core.context.AppContext;
import com.fennovik.koca.core.crypto.CryptoAlgorithmFactory;
import com.fennovik.koca.core.protocol.page.PageList;
import com.fennovik.koca.core.protocol.page.PageParam;
import com.fennovik.koca.support.datasource.DataSourceUtils;
import com.fennovik.koca.support.datasource.DynamicDataSource;
import com.fennovik.koca.support.mybatis.extend.KocaJdbcMybatisConfiguration;
import com.fennovik.koca.support.mybatis.mask.StatementContextHolder;
import com.fennovik.koca.support.mybatis.tenant.TenantHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The MyBatis extensions in one context: MariaDB schemas koca_mb_a (default) and koca_mb_b, mappers on,
 * function replacement, a tenant handler, a masked column and the SQL cost log.
 */
@SpringBootTest(classes = MybatisIntegrationTest.App.class, properties = {
        "koca.jdbc.mapper.enabled=true",
        "koca.jdbc.default-data-source-id=a",
        "koca.jdbc.data-sources[0].id=a",
        "koca.jdbc.data-sources[0].url=" + MybatisIntegrationTest.URL + "koca_mb_a?createDatabaseIfNotExist=true",
        "koca.jdbc.data-sources[0].username=root",
        "koca.jdbc.data-sources[1].id=b",
        "koca.jdbc.data-sources[1].url=" + MybatisIntegrationTest.URL + "koca_mb_b?createDatabaseIfNotExist=true",
        "koca.jdbc.data-sources[1].username=root",
        "koca.jdbc.data-sources[1].mybatis-path=classpath:mapper/mb/DbDao.xml",
        "koca.jdbc.data-sources[1].config-location=classpath:mapper/mb-config.xml",
        "mybatis.mapper-locations=classpath:mapper/mb/*.xml",
        "koca.jdbc.sql-function.replace.enabled=true",
        "koca.mybatis.sql-log.debug.enabled=true",
        "koca.jdbc.crypto.enabled=true",
        "koca.jdbc.crypto.algorithm.secret-key=" + MybatisIntegrationTest.KEY,
        "koca.jdbc.crypto.tables[0].table-name=koca_secret",
        "koca.jdbc.crypto.tables[0].columns[0].column-name=phone"})
@ExtendWith(OutputCaptureExtension.class)
class MybatisIntegrationTest {

    // Each source appends its schema name to this URL, and createDatabaseIfNotExist has the driver
    // create that schema on first connect.
    static final String URL = "jdbc:mysql://127.0.0.1:3306/";
    // The same key is passed as the crypto secret and used again to compute the expected
    // ciphertext, so both sides must use this one value.
    static final String KEY = "koca-mb-key";

    @Autowired
    private ConfigurableApplicationContext context;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private UserDao userDao;
    @Autowired
    private DbDao dbDao;

    @BeforeEach
    void tables() {
        // the statics of AppContext and DataSourceUtils point at the last context built
        new AppContext().setApplicationContext(context);
        // The data source is set up again right after the AppContext reset, while the statics
        // refer to this context.
        context.getBean(DynamicDataSource.class).afterPropertiesSet();
        // CREATE OR REPLACE drops rows from earlier tests; without it, the ids reused across tests
        // would collide on the primary key.
        jdbc.execute("CREATE OR REPLACE TABLE koca_user (id INT PRIMARY KEY, name VARCHAR(20))");
        // This is the only table the TenantHandler of App handles; it has no key, and tenant_id
        // holds the tenant value.
        jdbc.execute("CREATE OR REPLACE TABLE koca_tenant (id INT, name VARCHAR(20), tenant_id VARCHAR(10))");
        // phone is wide enough to hold the encrypted text stored in place of the 11-digit number.
        jdbc.execute("CREATE OR REPLACE TABLE koca_secret (id INT, phone VARCHAR(64))");
    }

    @Test
    void eachSourceHasItsFactoryAndTheDefaultOneServesTheMappers() {
        // Each factory bean is named after its source id followed by -sqlSessionFactory.
        SqlSessionFactory a = context.getBean("a-sqlSessionFactory", SqlSessionFactory.class);
        SqlSessionFactory b = context.getBean("b-sqlSessionFactory", SqlSessionFactory.class);
        // The single SqlSessionTemplate, which the injected mappers use, is built on the factory
        // of the default source a.
        assertThat(context.getBean(SqlSessionTemplate.class).getSqlSessionFactory()).isSameAs(a);
        assertThat(a.getConfiguration()).isInstanceOf(KocaJdbcMybatisConfiguration.class);
        // b: its own mybatis-path and config file
        assertThat(b.getConfiguration()).isInstanceOf(KocaJdbcMybatisConfiguration.class);
        // Underscore-to-camel mapping is on only in b, which reads its own config-location; a
        // keeps the MyBatis default.
        assertThat(b.getConfiguration().isMapUnderscoreToCamelCase()).isTrue();
        assertThat(a.getConfiguration().isMapUnderscoreToCamelCase()).isFalse();
        assertThat(b.getConfiguration().hasStatement(UserDao.class.getName() + ".names")).isFalse();
        assertThat(new SqlSessionTemplate(b).getMapper(DbDao.class).database()).isEqualTo("koca_mb_b");
        // database() answers with the current schema name, which shows the source a call actually
        // ran on.
        assertThat(dbDao.database()).isEqualTo("koca_mb_a");
        // After set("b"), the same injected mapper reaches koca_mb_b. The reset in finally keeps
        // the switch from reaching later calls on this thread.
        DataSourceUtils.set("b");
        try {
            assertThat(dbDao.database()).isEqualTo("koca_mb_b");
        } finally {
            DataSourceUtils.reset();
        }
    }

    @Test
    void batchAndJdbcUpdateRunBesideOrdinaryStatements() {
        assertThat(userDao.insertUsers(List.of(new User(1, "abc"), new User(2, "xbz"), new User(3, "c")))).isEqualTo(3);
        assertThat(userDao.insertIds(List.of(4, 5))).isEqualTo(2);
        // Arrays.asList allows the null element that List.of rejects; both rows are still inserted
        // and counted.
        assertThat(userDao.insertTenantIds(Arrays.asList(7, null))).isEqualTo(2);
        assertThat(jdbc.queryForObject("select count(*) from koca_tenant", Integer.class)).isEqualTo(2);
        assertThat(userDao.rename(2, "renamed")).isEqualTo(1);
        userDao.insert(new User(6, "six"));
        // Expected row order: ids 1 to 3 with 2 renamed, ids 4 and 5 inserted without names, then
        // 6.
        assertThat(userDao.names()).containsExactly("abc", "renamed", "c", null, null, "six");
    }

    @Test
    void pageAdviceGivesThePageAndTheTotal() {
        userDao.insertIds(List.of(1, 2, 3, 4, 5));
        // Worked numbers: page 2 of size 2 over ids 1 to 5 gives ids 3 and 4, and the total still
        // counts all 5 rows.
        List<Map<String, Object>> page = userDao.page(new PageParam(2, 2));
        assertThat(page).isInstanceOf(PageList.class).extracting(x -> x.get("id")).containsExactly(3, 4);
        assertThat(((PageList<?>) page).getTotal()).isEqualTo(5);
        // A page size of 0 returns every row, still wrapped as a PageList with its total.
        List<Map<String, Object>> all = userDao.pageByMap(Map.<String, Object>of("pageNum", 1, "pageSize", 0));
        assertThat(all).hasSize(5);
        assertThat(((PageList<?>) all).getTotal()).isEqualTo(5);
        // a map without both keys is no page call
        assertThat(userDao.pageByMap(Map.of("pageNum", 1))).isNotInstanceOf(PageList.class).hasSize(5);
    }

    @Test
    void functionsAreWrittenForMariaDbAndStatementsGetTheLanguage(CapturedOutput output) {
        userDao.insertUsers(List.of(new User(1, "abc"), new User(2, "xbz"), new User(3, "c")));
        // "abc-1" joins name and id with a dash; the log check below shows the statement ran as
        // CONCAT(name, '-', id).
        assertThat(userDao.label(1)).isEqualTo("abc-1");
        assertThat(userDao.aggregate()).isEqualTo("abc,xbz");
        // language must reflect the locale in LocaleContextHolder, so Locale.US gives en_US. The
        // reset in finally returns other tests to the default locale.
        LocaleContextHolder.setLocale(Locale.US);
        try {
            assertThat(userDao.language()).isEqualTo("en_US");
        } finally {
            LocaleContextHolder.resetLocaleContext();
        }
        // the cost log shows the SQL as run, after the function pass
        assertThat(output).contains("SqlCostInterceptor", "SELECT CONCAT(name, '-', id) FROM koca_user", "执行耗时");
    }

    @Test
    void tenantColumnIsWrittenAndFiltered() {
        // This row is written by JdbcTemplate, outside MyBatis, so it keeps t2 and must be
        // filtered out of tenantNames.
        jdbc.update("insert into koca_tenant values (9, 'other', 't2')");
        // The call passes no tenant value, yet t1 from the handler is what gets stored.
        userDao.insertTenant(1, "mine");
        assertThat(jdbc.queryForObject("select tenant_id from koca_tenant where id = 1", String.class)).isEqualTo("t1");
        assertThat(userDao.tenantNames()).containsExactly("mine");
    }

    @Test
    void maskedColumnIsStoredEncryptedAndFoundByItsPlainValue() {
        userDao.insertSecret(1, "13800000000");
        // The stored text must equal the sm4 encryption of the number under KEY, so the plain
        // number never reaches the column.
        assertThat(jdbc.queryForObject("select phone from koca_secret", String.class))
                .isEqualTo(CryptoAlgorithmFactory.get("sm4").encrypt("13800000000", KEY));
        // The lookup takes the plain number and returns the row with phone decrypted, so the
        // condition value must be encrypted before it is compared.
        assertThat(userDao.findSecret("13800000000")).containsEntry("id", 1).containsEntry("phone", "13800000000");
        // Both holders must read null once the call has ended, so no statement state lingers on
        // the thread.
        assertThat(StatementContextHolder.getSelect()).isNull();
        assertThat(StatementContextHolder.getAllTableNames()).isNull();
        // Both the new value and the old value in the condition must be encrypted for exactly one
        // row to change.
        assertThat(userDao.updateSecret("13900000000", "13800000000")).isEqualTo(1);
        assertThat(userDao.findSecret("13900000000")).containsEntry("phone", "13900000000");
        assertThat(userDao.deleteSecret("13900000000")).isEqualTo(1);
        assertThat(jdbc.queryForObject("select count(*) from koca_secret", Integer.class)).isZero();
        // without a column list, and read back under an alias named in another case
        userDao.insertSecretValues(2, "13700000000");
        assertThat(jdbc.queryForObject("select phone from koca_secret", String.class))
                .isEqualTo(CryptoAlgorithmFactory.get("sm4").encrypt("13700000000", KEY));
        // The value comes back plain under the alias tel, so decryption follows the column through
        // its alias.
        assertThat(userDao.findTel("13700000000")).containsEntry("tel", "13700000000");
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
        /**
         * Returns t1 for both inserted values and conditions, and acts only on koca_tenant,
         * whatever the case of its letters.
         */
        @Bean
        TenantHandler tenantHandler() {
            return new TenantHandler() {
                @Override
                public String getTenantId(boolean where) {
                    return "t1";
                }

                @Override
                public boolean isHandle(String tableName) {
                    return "koca_tenant".equalsIgnoreCase(tableName);
                }
            };
        }
    }

    @Mapper
    interface DbDao {
        String database();
    }

    @Mapper
    interface UserDao {
        int insertUsers(List<User> users);

        int insertIds(List<Integer> ids);

        int insertTenantIds(List<Integer> ids);

        int rename(@Param("id") int id, @Param("name") String name);

        void insert(User user);

        List<String> names();

        List<Map<String, Object>> page(PageParam pageParam);

        List<Map<String, Object>> pageByMap(Map<String, Object> param);

        String label(int id);

        String aggregate();

        String language();

        void insertTenant(@Param("id") int id, @Param("name") String name);

        List<String> tenantNames();

        void insertSecret(@Param("id") int id, @Param("phone") String phone);

        void insertSecretValues(@Param("id") int id, @Param("phone") String phone);

        Map<String, Object> findSecret(String phone);

        Map<String, Object> findTel(String phone);

        int updateSecret(@Param("phone") String phone, @Param("old") String old);

        int deleteSecret(String phone);
    }

    // MyBatis builds User from rows through the public no-argument constructor and setters; the
    // two-argument constructor serves the tests' inserts.
    public static class User {
        private Integer id;
        private String name;

        public User() {
        }

        User(Integer id, String name) {
            this.id = id;
            this.name = name;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
