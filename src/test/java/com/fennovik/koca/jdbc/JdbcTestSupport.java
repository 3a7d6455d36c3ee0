/*
 * Shared base for the JdbcHelper and DbStream tests. Before each test it points the static context
 * holders at the injected context and recreates t_user in schemas a and b, so every test starts
 * from empty tables. Subclasses use jdbc(id) to get each data source's JdbcTemplate bean,
 * count(id) to count its t_user rows, and withSetting to run code under one overridden property.
 * User is the bean the tests map rows into.
 */
package com.fennovik.koca.jdbc;

import com.fennovik.koca.core.context.AppContext;
import com.fennovik.koca.jdbc.orm.annotation.Column;
import com.fennovik.koca.support.datasource.DynamicDataSource;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * One context for the JdbcHelper and DbStream tests: MariaDB schemas koca_jdbc_a (default) and koca_jdbc_b,
 * PostgreSQL (database test) as "pg", SQL function replacement on.
 */
@SpringBootTest(classes = JdbcTestSupport.App.class, properties = {
        "koca.jdbc.default-data-source-id=a",
        "koca.jdbc.data-sources[0].id=a",
        "koca.jdbc.data-sources[0].url=" + JdbcTestSupport.MARIADB + "koca_jdbc_a?createDatabaseIfNotExist=true",
        "koca.jdbc.data-sources[0].username=root",
        "koca.jdbc.data-sources[1].id=b",
        "koca.jdbc.data-sources[1].url=" + JdbcTestSupport.MARIADB + "koca_jdbc_b?createDatabaseIfNotExist=true",
        "koca.jdbc.data-sources[1].username=root",
        "koca.jdbc.data-sources[2].id=pg",
        "koca.jdbc.data-sources[2].url=jdbc:postgresql://127.0.0.1:5432/test",
        "koca.jdbc.data-sources[2].username=postgres",
        "koca.jdbc.sql-function.replace.enabled=true"})
abstract class JdbcTestSupport {

    // This constant is used inside the annotation's property strings, so it must stay a
    // compile-time constant.
    static final String MARIADB = "jdbc:mysql://127.0.0.1:3306/";
    // CREATE OR REPLACE drops any rows left by an earlier test.
    static final String TABLE = "CREATE OR REPLACE TABLE t_user (id INT PRIMARY KEY, user_name VARCHAR(20), age INT)";

    @Autowired
    ConfigurableApplicationContext context;

    @BeforeEach
    void cleanTables() {
        // the statics of AppContext and DataSourceUtils point at the last context built; this one may be a cached one
        new AppContext().setApplicationContext(context);
        // Called again on this context's DynamicDataSource bean right after the rebinding above,
        // before any table is recreated.
        context.getBean(DynamicDataSource.class).afterPropertiesSet();
        jdbc("a").execute(TABLE);
        jdbc("b").execute(TABLE);
    }

    JdbcTemplate jdbc(String id) {
        // Bean names join the id and "JdbcTemplate", e.g. "aJdbcTemplate".
        return context.getBean(id + "JdbcTemplate", JdbcTemplate.class);
    }

    int count(String id) {
        return jdbc(id).queryForObject("select count(*) from t_user", Integer.class);
    }

    /** Runs the body with one setting overridden. */
    void withSetting(String key, String value, Runnable body) {
        // addFirst gives the property the highest precedence. The finally block removes it by name
        // even when the body throws, so the next test sees the normal settings.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("jdbc-test", Map.of(key, value)));
        try {
            body.run();
        } finally {
            context.getEnvironment().getPropertySources().remove("jdbc-test");
        }
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
    }

    public static class User {
        private Integer id;
        /**
         * Maps the user_name column to this field under the default mapping.
         */
        @Column("user_name")
        private String name;
        /**
         * A primitive, so a bean built without an age carries 0.
         */
        private int age;
        // filled only by Spring's mapper, which matches user_name to it
        private String userName;

        /**
         * The public no-argument constructor is used when rows are mapped into beans.
         */
        public User() {
        }

        /**
         * For building parameter beans in tests. id may be null, as in the count test.
         */
        User(Integer id, String name, int age) {
            this.id = id;
            this.name = name;
            this.age = age;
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

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
