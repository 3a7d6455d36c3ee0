/*
 * Tests DbStream, which opens one SQL statement on a data source and then buffers insert or update
 * parameters or reads query rows one at a time. A stream is used in a set order: open with the SQL
 * (and an optional buffer size), set parameters and move to the next row, execute, read with next,
 * then close. A stream built without a data source works on the default id "a". The tests check
 * when buffered rows reach the table, how a query's rows map to maps and beans, and that close
 * returns the connection to the pool.
 */
package com.fennovik.koca.jdbc;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alibaba.druid.pool.DruidDataSource;
import com.fennovik.koca.support.datasource.DataSourceUtils;

import java.sql.SQLException;
import java.util.Map;

import org.junit.jupiter.api.Test;

class DbStreamTest extends JdbcTestSupport {

    @Test
    void insertFlushesWhenTheBufferFillsAndExecuteWritesTheRest() {
        DbStream stream = new DbStream();
        // A buffer size of 2 makes the stream write each time two parameter rows have been moved
        // past.
        stream.open("insert into t_user (id, user_name, age) values (:id, :name, :age)", 2);
        for (int i = 1; i <= 5; i++) {
            // Even ids pass the whole row as one map. Odd ids set each value on its own, and one
            // of those calls gives the type explicitly, so both ways of filling a row are covered.
            if (i % 2 == 0) {
                stream.setParam(Map.of("id", i, "name", "s" + i, "age", i));
            } else {
                stream.setParam("id", i);
                stream.setParam("name", "s" + i, String.class);
                stream.setParam("age", i);
            }
            stream.moveParamNext();
            // i / 2 * 2 is the row count after each flush: i = 1..5 gives 0, 2, 2, 4, 4, so the
            // fifth row is still buffered.
            assertThat(count("a")).isEqualTo(i / 2 * 2);
        }
        assertThat(stream.getNum()).isEqualTo(4);
        // execute() is called first and writes the last buffered row. The sum is 5 whether the
        // last row is counted by the return value or by the later getNum().
        assertThat(stream.execute() + stream.getNum()).isEqualTo(5);
        stream.close();
        assertThat(jdbc("a").queryForList("select user_name from t_user order by id", String.class)).containsExactly("s1", "s2", "s3", "s4", "s5");
    }

    @Test
    void updateWithOneRowAndNamedSqlWithoutValues() {
        jdbc("a").update("insert into t_user values (1, 'x', 1), (2, 'y', 2)");
        DbStream stream = new DbStream(DataSourceUtils.get("a"));
        stream.open("update t_user set age = :age");
        // named parameters but no values: not executed
        assertThat(stream.execute()).isZero();
        stream.close();
        assertThat(jdbc("a").queryForList("select age from t_user order by id", Integer.class)).containsExactly(1, 2);

        stream = new DbStream();
        stream.open("update t_user set age = :age where id = :id");
        stream.setParam("age", 50);
        stream.setParam("id", 2);
        assertThat(stream.execute()).isEqualTo(1);
        // Opening new SQL on a stream that is still open replaces the statement. With no named
        // parameters it runs once over both rows.
        stream.open("update t_user set age = age + 1");
        assertThat(stream.execute()).isEqualTo(2);
        stream.close();
        assertThat(jdbc("a").queryForList("select age from t_user order by id", Integer.class)).containsExactly(2, 51);
    }

    @Test
    void selectIsReadRowByRow() throws SQLException {
        jdbc("a").update("insert into t_user values (1, 'x', 1), (2, 'y', 2), (3, 'z', 3)");
        DbStream stream = new DbStream();
        stream.open("select id, user_name, age from t_user where age >= :age order by id");
        stream.setParam("age", 2);
        // A query's execute returns 0 and leaves the rows to be read through next().
        assertThat(stream.execute()).isZero();
        assertThat(stream.next()).isTrue();
        // Column keys match in any case: "USER_NAME" and "id" are both found in the same row map.
        assertThat(stream.getRowData()).containsEntry("USER_NAME", "y").containsEntry("id", 2);
        assertThat(stream.next()).isTrue();
        // The bean mapping here fills userName from user_name, which the JdbcHelper default
        // mapping leaves null.
        User user = stream.getRowData(User.class);
        assertThat(user.getUserName()).isEqualTo("z");
        assertThat(user.getAge()).isEqualTo(3);
        assertThat(stream.getRowValue("user_name")).isEqualTo("z");
        assertThat(stream.getRowValue("nope")).isNull();
        assertThat(stream.next()).isFalse();
        stream.close();
        // A second close must not throw.
        stream.close();
        assertThat(stream.getResultSet().isClosed()).isTrue();
        assertThat(stream.getSql()).isNull();
    }

    @Test
    void selectRunsAgainOnTheOpenStreamAndAFailedReadIsThrown() throws SQLException {
        jdbc("a").update("insert into t_user values (1, 'x', 1), (2, 'y', 2)");
        DruidDataSource pool = (DruidDataSource) DataSourceUtils.get("a");
        DbStream stream = new DbStream(pool);
        // The SQL is in parentheses and starts with a capital "Select", yet it still runs as a
        // query.
        stream.open("(Select user_name from t_user where id = :id)");
        stream.execute(Map.of("id", 1));
        // Executing again with new values replaces the first result, so the only row read is id 2.
        stream.execute(Map.of("id", 2));
        assertThat(stream.next()).isTrue();
        assertThat(stream.getRowValue("user_name")).isEqualTo("y");
        stream.close();
        // No active connections after close shows that close returned the pooled connection.
        assertThat(pool.getActiveCount()).isZero();

        stream.open("select id from t_user");
        stream.execute();
        // Closing the statement underneath the stream makes the next read fail, and that failure
        // reaches the caller as a RuntimeException.
        stream.getStatement().close();
        assertThatThrownBy(stream::next).isInstanceOf(RuntimeException.class);
        stream.close();
    }
}
