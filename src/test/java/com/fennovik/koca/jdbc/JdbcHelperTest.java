/*
 * Tests the static JdbcHelper API end to end: updates and batches with named, bean and positional
 * parameters, list, bean, map and count queries, paging on MariaDB and PostgreSQL, and a recursive
 * tree query. Calls without a data-source id go to the default "a". Other calls pass "b" or "pg",
 * and an unknown id fails with a BizException. Direct tests of SqlUtil, CountSqlParser, the
 * SQL-function rewrite and three page dialects check the exact SQL strings they build.
 */
package com.fennovik.koca.jdbc;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.groups.Tuple.tuple;

import com.fennovik.koca.core.exception.BizException;
import com.fennovik.koca.core.protocol.PageListResult;
import com.fennovik.koca.core.protocol.page.PageParam;
import com.fennovik.koca.jdbc.dialect.impl.OracleDialect;
import com.fennovik.koca.jdbc.dialect.impl.SqlServer2012Dialect;
import com.fennovik.koca.jdbc.dialect.impl.SqlServerDialect;
import com.fennovik.koca.jdbc.parser.CountSqlParser;
import com.fennovik.koca.jdbc.support.ExpandNamedParameterJdbcTemplate;
import com.fennovik.koca.jdbc.support.RowCallbackHandler;
import com.fennovik.koca.jdbc.util.SqlUtil;
import com.fennovik.koca.support.datasource.DataSourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

class JdbcHelperTest extends JdbcTestSupport {

    private static final String INSERT = "insert into t_user (id, user_name, age) values (:id, :name, :age)";
    private static final String BY_AGE = "select id, user_name, age from t_user where age >= :age order by id";

    /**
     * Keys match the :id, :name and :age placeholders of INSERT.
     */
    private static Map<String, Object> row(int id, String name, int age) {
        Map<String, Object> row = new HashMap<>();
        row.put("id", id);
        row.put("name", name);
        row.put("age", age);
        return row;
    }

    /**
     * Has only a package-private char field and no setter. The query result must be written into
     * that field from a one-character string.
     */
    public static class Initial {
        char initial;
    }

    /**
     * Row i gets name "u" + i and age 20 + i, so users("a", 3) gives ages 21, 22 and 23.
     */
    private void users(String id, int n) {
        List<Object[]> rows = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            rows.add(new Object[] {i, "u" + i, 20 + i});
        }
        jdbc(id).batchUpdate("insert into t_user values (?, ?, ?)", rows);
    }

    /**
     * Reads the id from either a row map or a User, so the same check works for both kinds of
     * result.
     */
    private static List<Object> ids(List<?> rows) {
        return rows.stream().map(r -> r instanceof Map ? ((Map<?, ?>) r).get("id") : ((User) r).getId()).collect(Collectors.toList());
    }

    @Test
    void updateWithAndWithoutParameters() {
        assertThat(JdbcHelper.update("insert into t_user values (1, 'ann', 30)")).isEqualTo(1);
        assertThat(JdbcHelper.update("update t_user set age = :age where id = :id", Map.of("age", 31, "id", 1))).isEqualTo(1);
        // A User bean supplies :name through its name property.
        assertThat(JdbcHelper.update(INSERT, new User(2, "bob", 40))).isEqualTo(1);
        assertThat(jdbc("a").queryForList("select concat(user_name, age) from t_user order by id", String.class))
                .containsExactly("ann31", "bob40");
    }

    @Test
    void batchUpdateNamedAndPositional() {
        assertThat(JdbcHelper.batchUpdate(INSERT, List.of(row(1, "a", 1), row(2, "b", 2)))).containsExactly(1, 1);
        assertThat(JdbcHelper.batchUpdate(INSERT, List.of(new User(3, "c", 3), new User(4, "d", 4)))).containsExactly(1, 1);
        // Positional SQL takes each Object[] as one row's values in order.
        assertThat(JdbcHelper.batchUpdate("insert into t_user values (?, ?, ?)", List.of(new Object[] {5, "e", 5}, new Object[] {6, "f", 6})))
                .hasSize(2);
        assertThat(jdbc("a").queryForList("select user_name from t_user order by id", String.class))
                .containsExactly("a", "b", "c", "d", "e", "f");
        // no rows: nothing runs and the SQL is not looked at
        assertThat(JdbcHelper.batchUpdate("", List.of())).isEmpty();
    }

    @Test
    void batchUpdateSlicedByCommitRow() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            rows.add(row(i, "n" + i, i));
        }
        // Rows are committed two at a time. With the last argument true, one update count per row
        // comes back, in order; with false the result is null.
        assertThat(JdbcHelper.batchUpdate("a", INSERT, rows, 2, true)).containsExactly(1, 1, 1, 1, 1);
        assertThat(JdbcHelper.batchUpdate("a", "update t_user set age = age + 1 where id = :id", rows, 2, false)).isNull();
        JdbcHelper.batchUpdate("update t_user set age = age + 10 where id = :id", rows, 10);
        // Each age is its id + 1 + 10, so ids 1..5 end up at 12..16. The commit size of 10 is
        // larger than the row count.
        assertThat(jdbc("a").queryForList("select age from t_user order by id", Integer.class)).containsExactly(12, 13, 14, 15, 16);
    }

    @Test
    void queryForListIntoBeansMapsAndCallbacks() {
        users("a", 3);
        List<User> beans = JdbcHelper.queryForList(BY_AGE, Map.of("age", 22), User.class);
        // The @Column annotation maps user_name into name. Ages 21, 22 and 23 with age >= 22 leave
        // u2 and u3.
        assertThat(beans).extracting(User::getName).containsExactly("u2", "u3");
        // userName is left null under the default mapping.
        assertThat(beans).extracting(User::getUserName).containsOnlyNulls();
        assertThat(JdbcHelper.queryForList("select left(user_name, 1) as initial from t_user", Map.of(), Initial.class))
                .extracting(i -> i.initial).containsOnly('u');

        List<String> seen = new ArrayList<>();
        // The handler is called once for each mapped row, in query order.
        RowCallbackHandler<User> collect = u -> seen.add(u.getName() + u.getAge());
        JdbcHelper.queryForList("select * from t_user order by id", User.class, collect);
        assertThat(seen).containsExactly("u121", "u222", "u323");

        List<Map<String, Object>> maps = JdbcHelper.queryForList(BY_AGE, Map.of("age", 23));
        assertThat(maps).hasSize(1);
        // The row map finds keys in any case, like the DbStream row data.
        assertThat(maps.get(0)).containsEntry("USER_NAME", "u3").containsEntry("age", 23);
        // The handler may change each row map before it is returned.
        List<Map<String, Object>> marked = JdbcHelper.queryForList(BY_AGE, Map.of("age", 0), r -> r.put("mark", r.get("id")));
        assertThat(marked).extracting(r -> r.get("mark")).containsExactly(1, 2, 3);

        // With koca.jdbc.rowmapper=jdbc the other mapping fills userName and ignores @Column, so
        // name stays null.
        withSetting("koca.jdbc.rowmapper", "jdbc", () -> assertThat(JdbcHelper.queryForList(BY_AGE, Map.of("age", 0), User.class))
                .extracting(User::getUserName, User::getName).containsExactly(tuple("u1", null), tuple("u2", null), tuple("u3", null)));
    }

    @Test
    void queryForBeanMapAndCount() {
        users("a", 3);
        assertThat(JdbcHelper.queryForBean("select * from t_user where id = :id", Map.of("id", 2), User.class).getName()).isEqualTo("u2");
        // A query with no row returns null, not an exception.
        assertThat(JdbcHelper.queryForBean("select * from t_user where id = :id", Map.of("id", 9), User.class)).isNull();
        // Two matching rows make the single-bean query fail.
        assertThatThrownBy(() -> JdbcHelper.queryForBean("select * from t_user where id < 3", User.class))
                .hasMessage("Incorrect result count: expected 1, actual 2");
        assertThat(JdbcHelper.queryForMap("select max(age) m from t_user")).containsEntry("m", 23);
        // The count can take a bean as the parameter source. Only age 22 is set, and ages 22 and
        // 23 pass.
        assertThat(JdbcHelper.queryForCount(BY_AGE, new User(null, null, 22))).isEqualTo(2);
        // A grouped query counts its groups: three distinct ages give 3.
        assertThat(JdbcHelper.queryForCount("select age, count(*) from t_user group by age order by age", null)).isEqualTo(3);
    }

    @Test
    void pagesOnMariaDb() {
        users("a", 7);
        Map<String, Object> param = Map.of("age", 0);
        PageListResult<Map<String, Object>> first = JdbcHelper.queryByPage(BY_AGE, param, 1, 3);
        assertThat(first.getPageList().getTotal()).isEqualTo(7);
        // Pages are 1-based: page 1 of size 3 holds ids 1 to 3, and the total counts all 7 rows.
        assertThat(ids(first.getPageList())).containsExactly(1, 2, 3);
        PageListResult<User> third = JdbcHelper.queryByPage(BY_AGE, param, 3, 3, User.class);
        assertThat(third.getPageList().getTotal()).isEqualTo(7);
        // Page 3 of size 3 starts at row 7, so it holds only the last row.
        assertThat(third.getPageList()).extracting(User::getName).containsExactly("u7");
        // The ListByPage forms return only the page rows, with no total.
        assertThat(ids(JdbcHelper.queryForListByPage(BY_AGE, param, 3, 3))).containsExactly(7);
        assertThat(ids(JdbcHelper.queryForListByPage(BY_AGE, param, 1, 3, User.class))).containsExactly(1, 2, 3);
    }

    @Test
    void pagesOnPostgres() {
        JdbcTemplate pg = jdbc("pg");
        pg.execute("CREATE SCHEMA IF NOT EXISTS koca_jdbc");
        pg.execute("DROP TABLE IF EXISTS koca_jdbc.t_page");
        // The table is rebuilt on each run from generate_series as ids 1..7. It lives in its own
        // schema, so the SQL names it with the schema.
        pg.execute("CREATE TABLE koca_jdbc.t_page AS SELECT g AS id FROM generate_series(1, 7) g");
        String sql = "select id from koca_jdbc.t_page where id > :min order by id";
        PageListResult<Map<String, Object>> third = JdbcHelper.queryByPage("pg", sql, Map.of("min", 0), 3, 3);
        assertThat(third.getPageList().getTotal()).isEqualTo(7);
        assertThat(ids(third.getPageList())).containsExactly(7);
        assertThat(ids(JdbcHelper.queryForListByPage("pg", sql, Map.of("min", 0), 1, 3))).containsExactly(1, 2, 3);
    }

    @Test
    void recursiveQueryOverATree() {
        jdbc("a").execute("CREATE OR REPLACE TABLE t_tree (id INT, pid INT)");
        // Tree: 1 under 0, 2 and 3 under 1, 4 under 2, 5 under 4.
        jdbc("a").update("insert into t_tree values (1, 0), (2, 1), (3, 1), (4, 2), (5, 4)");
        String sql = "select id, pid from t_tree where pid in (:pids) order by id";
        // A mutable map is used, and pids is set back to [0] before the second call so that both
        // runs start from the root.
        Map<String, Object> param = new HashMap<>(Map.of("pids", List.of(0)));
        // The depth of 3 stops after the levels {1}, {2,3} and {4}, so 5 is not reached.
        assertThat(ids(JdbcHelper.recursiveQueryWithListKeyParam(sql, param, "id", "pids", 3))).containsExactly(1, 2, 3, 4);
        param.put("pids", List.of(0));
        // A depth of 9 reaches 5. The fifth level finds no children, and the result keeps the
        // order in which the levels were found.
        assertThat(ids(JdbcHelper.recursiveQueryWithListKeyParam(sql, param, "id", "pids", 9))).containsExactly(1, 2, 3, 4, 5);
    }

    @Test
    void namedDataSourceIsUsedAndUndefinedOneFails() {
        assertThat(JdbcHelper.update("b", "insert into t_user values (1, 'b1', 1)")).isEqualTo(1);
        assertThat(JdbcHelper.update("b", INSERT, row(2, "b2", 2))).isEqualTo(1);
        assertThat(JdbcHelper.batchUpdate("b", INSERT, List.of(row(3, "b3", 3), row(4, "b4", 4)))).hasSize(2);
        assertThat(count("b")).isEqualTo(4);
        // All writes went to schema b and none to the default.
        assertThat(count("a")).isZero();
        assertThat(JdbcHelper.queryForList("b", BY_AGE, Map.of("age", 4), User.class)).extracting(User::getName).containsExactly("b4");
        assertThat(JdbcHelper.queryForList("b", BY_AGE, Map.of("age", 4))).hasSize(1);
        assertThat(JdbcHelper.queryForBean("b", "select * from t_user where id = 1", User.class).getName()).isEqualTo("b1");
        // count(*) comes back as a Long on this driver.
        assertThat(JdbcHelper.queryForMap("b", "select count(*) c from t_user")).containsEntry("c", 4L);
        assertThat(JdbcHelper.queryForCount("b", BY_AGE, Map.of("age", 2))).isEqualTo(3);
        // Page 2 of size 3 over ids 1..4 holds only id 4.
        assertThat(ids(JdbcHelper.queryByPage("b", BY_AGE, Map.of("age", 0), 2, 3).getPageList())).containsExactly(4);
        assertThat(ids(JdbcHelper.queryForListByPage("b", BY_AGE, Map.of("age", 0), 2, 3, User.class))).containsExactly(4);

        // An undefined id fails with the code UNDEFINED-DS instead of a null data source.
        assertThatThrownBy(() -> JdbcHelper.queryForList("nope", BY_AGE, Map.of("age", 0)))
                .isInstanceOf(BizException.class).hasMessage("未定义数据源[nope],请检查.")
                .extracting(e -> ((BizException) e).getCode()).isEqualTo("UNDEFINED-DS");
    }

    @Test
    void blankSqlFails() {
        assertThatThrownBy(() -> JdbcHelper.update("", Map.of())).hasMessage("SQL语句不能为空");
        // With a non-empty row list the null SQL is checked and rejected.
        assertThatThrownBy(() -> JdbcHelper.batchUpdate(null, List.of(Map.of()))).hasMessage("SQL语句不能为空");
        assertThatThrownBy(() -> JdbcHelper.queryForList("", User.class)).hasMessage("SQL语句不能为空");
    }

    @Test
    void sqlFunctionsAreReplacedForTheDatabaseWhenEnabled() {
        users("a", 1);
        // DB_CONCAT is rewritten before the query runs on MariaDB.
        assertThat(JdbcHelper.queryForMap("select DB_CONCAT(user_name, '-', id) AS label from t_user where id = :id", Map.of("id", 1)))
                .containsEntry("label", "u1-1");
        String sql = "SELECT DB_CONCAT(a, b) FROM t";
        DataSource pg = DataSourceUtils.get("pg");
        // The same SQL comes out with || on PostgreSQL and CONCAT on MariaDB.
        assertThat(ExpandNamedParameterJdbcTemplate.parseFunction(sql, pg)).isEqualTo("SELECT (a|| b) FROM t");
        assertThat(ExpandNamedParameterJdbcTemplate.parseFunction(sql, DataSourceUtils.get("a"))).isEqualTo("SELECT CONCAT(a, b) FROM t");
        withSetting("koca.jdbc.sql-function.replace.enabled", "false",
                () -> assertThat(ExpandNamedParameterJdbcTemplate.parseFunction(sql, pg)).isSameAs(sql));
    }

    @Test
    void sqlUtilNamesTheDatabaseAndWritesValuesIn() {
        // The default DataSource bean reports the MariaDB database as "mysql".
        assertThat(SqlUtil.getDialect(context.getBean(DataSource.class))).isEqualTo("mysql");
        assertThat(SqlUtil.getDbName(DataSourceUtils.get("pg"))).isEqualTo("postgresql");
        MapSqlParameterSource values = new MapSqlParameterSource("ids", Arrays.asList(1, 2)).addValue("n", "O'x").addValue("d", null);
        // The values are written into the SQL: the list becomes "1, 2", the quote is doubled, null
        // becomes NULL, and the keywords come out in upper case.
        assertThat(SqlUtil.getExecuteSql("select * from t where id in (:ids) and n = :n and d = :d", values, "mysql"))
                .isEqualTo("SELECT * FROM t WHERE id IN (1, 2) AND n = 'O''x' AND d = NULL");
        // SQL with ? placeholders is returned as given.
        assertThat(SqlUtil.getExecuteSql("delete from t where id = ?", values, "mysql")).isEqualTo("delete from t where id = ?");
    }

    @Test
    void countSqlNamesItsTotal() {
        CountSqlParser parser = new CountSqlParser();
        // The count drops the select list and the ORDER BY but keeps the WHERE clause with its
        // named parameter.
        assertThat(parser.getSmartCountSql("select id, name from t where a = :a order by id"))
                .isEqualTo("SELECT count(0) AS PAGE_HELPER_TOTAL_COUNT FROM t WHERE a = :a");
        // A GROUP BY query is counted around a subquery aliased table_count.
        assertThat(parser.getSmartCountSql("select a, count(*) from t group by a"))
                .isEqualTo("SELECT count(0) AS PAGE_HELPER_TOTAL_COUNT FROM (SELECT a, count(*) FROM t GROUP BY a) table_count");
        // SQL that does not parse ("fro") is still wrapped, as lower-case text under the alias
        // tmp_count.
        assertThat(parser.getSmartCountSql("select * fro t"))
                .isEqualTo("select count(0) PAGE_HELPER_TOTAL_COUNT from (select * fro t) tmp_count");
    }

    @Test
    void otherDialectsWriteTheirPageSql() {
        PageParam third = new PageParam(3, 10);
        // Oracle leaves the bounds as named parameters. SQL Server writes them into the text: page
        // 3 of size 10 skips (3 - 1) * 10 = 20 rows.
        assertThat(new OracleDialect().getPageSql("select * from t", third)).isEqualTo("SELECT * FROM (  SELECT TMP_PAGE.*, ROWNUM ROW_ID "
                + "FROM ( select * from t ) TMP_PAGE WHERE ROWNUM <= :PAGE_HELPER_PAGE_END ) WHERE ROW_ID > :PAGE_HELPER_PAGE_START");
        assertThat(new SqlServer2012Dialect().getPageSql("select * from t order by id", third))
                .isEqualTo("select * from t order by id OFFSET 20 ROWS  FETCH NEXT 10 ROWS ONLY");
        // Page 1 gives OFFSET 0.
        assertThat(new SqlServer2012Dialect().getPageSql("select * from t order by id", new PageParam(1, 10)))
                .isEqualTo("select * from t order by id OFFSET 0 ROWS  FETCH NEXT 10 ROWS ONLY");
        // The older SQL Server form numbers rows by the query's ORDER BY and takes TOP 10 rows
        // past row 20.
        assertThat(new SqlServerDialect().getPageSql("select id from t order by id", third)).isEqualTo("SELECT TOP 10 id FROM "
                + "(SELECT ROW_NUMBER() OVER (ORDER BY id) PAGE_ROW_NUMBER, id FROM (SELECT id FROM t) AS PAGE_TABLE_ALIAS) AS PAGE_TABLE_ALIAS "
                + "WHERE PAGE_ROW_NUMBER > 20 ORDER BY PAGE_ROW_NUMBER");
    }
}
