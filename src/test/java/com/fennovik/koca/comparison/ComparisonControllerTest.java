/*
 * Integration tests for the comparison program's /list, /list/test, /list/prod and /getTable URLs.
 * A @BeforeAll step builds two schemas on a local MySQL-protocol server and tables behind an
 * Oracle-driver URL, covering tables that match, differ in a column type or name, differ only in
 * name case, or exist on one side. Three nested Spring Boot tests then start the program against
 * different source and target data sources and check the JSON each URL returns: the two schemas
 * named by properties, the test schema against the Oracle-driver target, and the test schema
 * against an H2 target.
 */
package com.fennovik.koca.comparison;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fennovik.koca.comparison.service.ComparisonService;
import com.fennovik.koca.support.datasource.DataSourceContextHolder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The four URLs on two MariaDB schemas built here, then with the Oracle stand-in, then with a third kind of driver.
 */
class ComparisonControllerTest {

    /**
     * Server URL without a database; schema names are appended to it for per-schema connections.
     */
    static final String MYSQL = "jdbc:mysql://localhost:3306/";

    /**
     * Runs the statements in order on one connection; the first failure stops the rest, and
     * connection and statement are closed either way.
     */
    static void execute(String url, String... sqls) throws SQLException {
        try (Connection connection = DriverManager.getConnection(url, "root", ""); Statement statement = connection.createStatement()) {
            for (String sql : sqls) {
                statement.execute(sql);
            }
        }
    }

    @BeforeAll
    static void schemas() throws Exception {
        // Loads the Oracle driver class so DriverManager can resolve the jdbc:oracle URL used
        // below.
        Class.forName("oracle.jdbc.OracleDriver");
        // Both schemas are dropped and recreated so every run starts from the same tables.
        execute(MYSQL, "DROP DATABASE IF EXISTS koca_cmp_test", "DROP DATABASE IF EXISTS koca_cmp_prod",
                "CREATE DATABASE koca_cmp_test", "CREATE DATABASE koca_cmp_prod");
        // Test side: same_tbl matching prod, diff_type with an INT amount, diff_name with title,
        // mixed-case Case_Tbl and only_test.
        execute(MYSQL + "koca_cmp_test", "CREATE TABLE same_tbl (id INT, name VARCHAR(20))",
                "CREATE TABLE diff_type (id INT, amount INT)", "CREATE TABLE diff_name (id INT, title VARCHAR(10))",
                "CREATE TABLE Case_Tbl (ID INT)", "CREATE TABLE only_test (id INT)");
        // Prod side: BIGINT amount, caption where test has title, lower-case case_tbl and
        // only_prod.
        execute(MYSQL + "koca_cmp_prod", "CREATE TABLE same_tbl (id INT, name VARCHAR(20))",
                "CREATE TABLE diff_type (id INT, amount BIGINT)", "CREATE TABLE diff_name (id INT, caption VARCHAR(10))",
                "CREATE TABLE case_tbl (id INT)", "CREATE TABLE only_prod (id INT)");
        // The Oracle-driver database is cleared first, then gets same_tbl with NUMBER and VARCHAR2
        // columns plus only_prod.
        execute("jdbc:oracle:thin:@localhost:1521/koca_cmp", "DROP ALL OBJECTS",
                "CREATE TABLE same_tbl (id NUMBER(10), name VARCHAR2(20))", "CREATE TABLE only_prod (id NUMBER(10))");
    }

    /**
     * The comparison configuration is loaded by name, and SOURCE_DB_NAME and TARGET_DB_NAME point
     * the two sides at the schemas built above.
     */
    @Nested
    @SpringBootTest(classes = ComparisonApplication.class, properties = {"spring.config.name=comparison",
            "SOURCE_DB_NAME=koca_cmp_test", "TARGET_DB_NAME=koca_cmp_prod"})
    @AutoConfigureMockMvc
    class OnMariaDb {

        @Autowired
        MockMvc mvc;

        @Test
        void listsCommonTablesDifferentFirst() throws Exception {
            // Only tables in both schemas are listed, the differing ones first; Case_Tbl against
            // case_tbl counts as common and the same, and code 0 marks success.
            mvc.perform(get("/list")).andExpect(status().isOk()).andExpect(jsonPath("$.code").value(0))
                    .andExpect(jsonPath("$.data[*].tableName").value(contains("diff_name", "diff_type", "Case_Tbl", "same_tbl")))
                    .andExpect(jsonPath("$.data[*].sameFlag").value(contains(false, false, true, true)));
            // The tableName parameter narrows the list to that one table.
            mvc.perform(get("/list").param("tableName", "same_tbl")).andExpect(jsonPath("$.data[*].tableName").value(contains("same_tbl")));
        }

        @Autowired
        ComparisonService service;

        @Test
        void resetsTheRoutingWhenAQueryFails() {
            // An Object as tableName makes both target-side queries throw.
            Map<String, Object> param = Collections.singletonMap("tableName", new Object());
            assertThatThrownBy(() -> service.queryTableList(param, "target"));
            // After each failure the routing key in DataSourceContextHolder must be null again, so
            // a failed call cannot leave later queries on the target data source.
            assertThat(DataSourceContextHolder.getDataSource()).isNull();
            assertThatThrownBy(() -> service.queryTableColumnsList(param, "target"));
            assertThat(DataSourceContextHolder.getDataSource()).isNull();
        }

        @Test
        void listsTablesOfOneSideOnly() throws Exception {
            // Each side lists only the tables missing from the other.
            mvc.perform(get("/list/test")).andExpect(jsonPath("$.data[*].tableName").value(contains("only_test")));
            mvc.perform(get("/list/prod")).andExpect(jsonPath("$.data[*].tableName").value(contains("only_prod")));
        }

        @Test
        void comparesTheColumnsOfOneTable() throws Exception {
            // Columns keep table order, and same is false just for the column whose name differs
            // on each side.
            mvc.perform(get("/getTable").param("tableName", "diff_name"))
                    .andExpect(jsonPath("$.data.test[*].columnName").value(contains("id", "title")))
                    .andExpect(jsonPath("$.data.test[*].same").value(contains(true, false)))
                    .andExpect(jsonPath("$.data.prod[*].columnName").value(contains("id", "caption")))
                    .andExpect(jsonPath("$.data.prod[*].same").value(contains(true, false)));
            // A table on neither side gives two empty lists, not an error.
            mvc.perform(get("/getTable").param("tableName", "no_such_table"))
                    .andExpect(jsonPath("$.data.test").value(empty())).andExpect(jsonPath("$.data.prod").value(empty()));
        }
    }

    /**
     * Two koca.jdbc data sources with ids source and target replace the schema-name properties;
     * the target goes through the Oracle driver.
     */
    @Nested
    @SpringBootTest(classes = ComparisonApplication.class, properties = {"spring.config.name=comparison",
            "koca.jdbc.data-sources[0].id=source", "koca.jdbc.data-sources[0].driver-class-name=com.mysql.cj.jdbc.Driver",
            "koca.jdbc.data-sources[0].url=" + MYSQL + "koca_cmp_test", "koca.jdbc.data-sources[0].username=root",
            "koca.jdbc.data-sources[1].id=target", "koca.jdbc.data-sources[1].driver-class-name=oracle.jdbc.OracleDriver",
            "koca.jdbc.data-sources[1].url=jdbc:oracle:thin:@localhost:1521/koca_cmp", "koca.jdbc.data-sources[1].username=root"})
    @AutoConfigureMockMvc
    class WithOracleTarget {

        @Autowired
        MockMvc mvc;

        @Test
        void runsTheOracleBranch() throws Exception {
            // names match ignoring case; column names and types are compared as each dictionary gives them
            mvc.perform(get("/list")).andExpect(jsonPath("$.data[*].tableName").value(contains("same_tbl")))
                    .andExpect(jsonPath("$.data[*].sameFlag").value(contains(false)));
            // Every test-side table except same_tbl is now missing from the target, Case_Tbl and
            // the diff tables included, in this order.
            mvc.perform(get("/list/test")).andExpect(jsonPath("$.data[*].tableName").value(contains("Case_Tbl", "diff_name", "diff_type", "only_test")));
            // The target name comes back in upper case, as created unquoted.
            mvc.perform(get("/list/prod")).andExpect(jsonPath("$.data[*].tableName").value(contains("ONLY_PROD")));
            // The prod columns come back in upper case yet are marked the same as the test
            // columns, even though /list flagged this table as differing.
            mvc.perform(get("/getTable").param("tableName", "same_tbl"))
                    .andExpect(jsonPath("$.data.prod[*].columnName").value(contains("ID", "NAME")))
                    .andExpect(jsonPath("$.data.prod[*].same").value(contains(true, true)))
                    .andExpect(jsonPath("$.data.test[*].same").value(contains(true, true)));
        }
    }

    /**
     * The target is an H2 in-memory database with no tables created.
     */
    @Nested
    @SpringBootTest(classes = ComparisonApplication.class, properties = {"spring.config.name=comparison",
            "koca.jdbc.data-sources[0].id=source", "koca.jdbc.data-sources[0].driver-class-name=com.mysql.cj.jdbc.Driver",
            "koca.jdbc.data-sources[0].url=" + MYSQL + "koca_cmp_test", "koca.jdbc.data-sources[0].username=root",
            "koca.jdbc.data-sources[1].id=target", "koca.jdbc.data-sources[1].driver-class-name=org.h2.Driver",
            "koca.jdbc.data-sources[1].url=jdbc:h2:mem:koca_cmp_other", "koca.jdbc.data-sources[1].username=sa"})
    @AutoConfigureMockMvc
    class WithAnotherDriver {

        @Autowired
        MockMvc mvc;

        @Test
        void givesEmptyListsForThatSide() throws Exception {
            // With the H2 target, /list and /list/prod give empty data, while /getTable still
            // lists the test side's columns and leaves the prod side empty.
            mvc.perform(get("/list")).andExpect(jsonPath("$.data").value(empty()));
            mvc.perform(get("/list/prod")).andExpect(jsonPath("$.data").value(empty()));
            mvc.perform(get("/getTable").param("tableName", "same_tbl"))
                    .andExpect(jsonPath("$.data.prod").value(empty())).andExpect(jsonPath("$.data.test[*].columnName").value(contains("id", "name")));
        }
    }
}
