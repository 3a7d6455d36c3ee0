/*
 * Tests translation of portable SQL functions, both DB_-prefixed names and names such as NVL,
 * SUBSTR and SYSDATE, into the dialect of each database type. A Spring Boot context with
 * replacement enabled supplies CompositeFunctionSqlParser, a MySQL JdbcTemplate and the
 * collectors. Each translation calls doFilter and then parser on the same SQL and type, and MySQL
 * results run against a freshly built t_fn table to check the values they compute. Other tests
 * drive FunctionSqlRegexParser, FunctionSqlParser and the wrappers directly, covering thread
 * isolation, caching, MERGE rewriting, argument counts and nested calls.
 */
package com.fennovik.koca.hdb.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fennovik.koca.hdb.function.colletor.SqlFunctionCollector;
import com.fennovik.koca.hdb.function.deparser.FunctionSqlParser;
import com.fennovik.koca.hdb.function.regex.AbstractSqlWrapper;
import com.fennovik.koca.hdb.function.regex.FunctionSqlRegexParser;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Turns function replacement on and points the datasource at a local MySQL database that is
 * created if missing.
 */
@SpringBootTest(properties = {"koca.jdbc.sql-function.replace.enabled=true",
		"spring.datasource.url=jdbc:mysql://127.0.0.1:3306/koca_fn_function?createDatabaseIfNotExist=true",
		"spring.datasource.username=root", "spring.datasource.password="})
class SqlFunctionTranslationTest {

	// An empty configuration class lets the test context auto-configure from the classpath.
	@SpringBootConfiguration
	@EnableAutoConfiguration
	static class App {
	}

	@Autowired
	private CompositeFunctionSqlParser parser;

	@Autowired
	private JdbcTemplate jdbc;

	// All collectors from the context, used to build a FunctionSqlParser that applies their rename
	// rules.
	@Autowired
	private List<SqlFunctionCollector> collectors;

	@BeforeEach
	void table() {
		// The table is rebuilt before each test, so rows 1 and 2 are fixed and row 3 does not
		// exist when the upsert test starts.
		jdbc.execute("DROP TABLE IF EXISTS t_fn");
		jdbc.execute("CREATE TABLE t_fn (id INT PRIMARY KEY, name VARCHAR(20), nick VARCHAR(20), born DATETIME, flags INT)");
		// Row 1 has name abc, a null nick, born 2020-07-10 08:30 and flags 1; row 2 has name xbz,
		// nick zed and flags 3.
		jdbc.update("INSERT INTO t_fn VALUES (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
				1, "abc", null, "2020-07-10 08:30:00", 1, 2, "xbz", "zed", "2021-01-02 00:00:00", 3);
	}

	// Call order matters: doFilter prepares per-thread state for this SQL that parser then uses.
	private String parse(String sql, String dbType) {
		parser.doFilter(sql, dbType);
		return parser.parser(sql, dbType);
	}

	@Test
	void selectIsWrittenForEachDatabase() {
		String sql = "SELECT id, NVL(nick, 'none') AS nick, SUBSTR(name, 1, 2) AS pre, DB_CONCAT(name, '-', id) AS label, "
				+ "DB_IF_NULL(nick, name) AS shown, DB_DATE_FORMAT(born, 'yyyymmdd') AS day, "
				+ "DB_IF_EQUALS(flags, 1, 'one', 'other') AS kind, DB_NUM_TO_CHAR(flags) AS ftext, "
				+ "DB_BIT_OR(flags, 4) AS bits, DB_CHAR_INDEX(name, 'b') AS pos FROM t_fn WHERE born < SYSDATE AND id = ?";
		String mysql = parse(sql, "mysql");
		assertEquals("SELECT id, IFNULL(nick, 'none') AS nick, SUBSTRING(name, 1, 2) AS pre, CONCAT(name, '-', id) AS label, "
				+ "IFNULL(nick, name) AS shown, DATE_FORMAT(born, '%Y%m%d') AS day,  if(flags =  1,  'one',  'other') AS kind, "
				+ "CAST(flags AS CHAR) AS ftext, flags |  4 AS bits, INSTR(name, 'b') AS pos FROM t_fn WHERE born < SYSDATE() AND id = ?",
				mysql);
		Map<String, Object> row = jdbc.queryForMap(mysql, 1);
		// Row 1 traced: null nick gives none, SUBSTRING(abc,1,2) gives ab, CONCAT gives abc-1,
		// IFNULL(null, abc) gives abc, born gives 20200710, flags 1 gives one, then '1', 1|4 = 5,
		// and INSTR(abc, b) = 2.
		assertEquals("none|ab|abc-1|abc|20200710|one|1|5|2", String.join("|", row.get("nick").toString(),
				row.get("pre").toString(), row.get("label").toString(), row.get("shown").toString(), row.get("day").toString(),
				row.get("kind").toString(), row.get("ftext").toString(), row.get("bits").toString(), row.get("pos").toString()));

		// Oracle keeps NVL, SUBSTR and SYSDATE; concatenation becomes ||, DB_IF_EQUALS becomes
		// DECODE, and bit-or becomes a + b - BITAND(a, b), so 1, 4 gives 1 + 4 - 0 = 5.
		assertEquals("SELECT id, NVL(nick, 'none') AS nick, SUBSTR(name, 1, 2) AS pre, (name|| '-'|| id) AS label, "
				+ "NVL(nick, name) AS shown, TO_CHAR(born, 'yyyymmdd') AS day, DECODE(flags, 1, 'one', 'other') AS kind, "
				+ "TO_CHAR(flags) AS ftext, (flags +  4 - BITAND(flags, 4)) AS bits, INSTR(name, 'b') AS pos "
				+ "FROM t_fn WHERE born < SYSDATE AND id = ?", parse(sql, "oracle"));
		// SQL Server puts the searched text first in CHARINDEX, formats dates with CONVERT style
		// 112 and turns SYSDATE into GETDATE().
		assertEquals("SELECT id, NVL(nick, 'none') AS nick, SUBSTR(name, 1, 2) AS pre, CONCAT(name, '-', id) AS label, "
				+ "ISNULL(nick, name) AS shown, CONVERT(VARCHAR,born, 112) AS day,  case when flags =  1 then  'one' else  'other' end  AS kind, "
				+ "CAST(flags AS VARCHAR) AS ftext, flags |  4 AS bits, CHARINDEX( 'b',name) AS pos "
				+ "FROM t_fn WHERE born < GETDATE() AND id = ?", parse(sql, "sqlserver"));
		// PostgreSQL casts born to timestamp before TO_CHAR, searches with strpos and uses
		// CURRENT_TIMESTAMP.
		assertEquals("SELECT id, NVL(nick, 'none') AS nick, SUBSTR(name, 1, 2) AS pre, (name|| '-'|| id) AS label, "
				+ "COALESCE(nick, name) AS shown, TO_CHAR((born)::timestamp, 'yyyymmdd') AS day,  case when flags =  1 then  'one' else  'other' end  AS kind, "
				+ "CAST(flags AS VARCHAR) AS ftext, flags |  4 AS bits, strpos(name, 'b') AS pos "
				+ "FROM t_fn WHERE born < CURRENT_TIMESTAMP AND id = ?", parse(sql, "postgresql"));
	}

	@Test
	void dateFormatsTheMapLacksAreWrittenForEachDatabase() {
		// MySQL translates the pattern token by token to %Y/%m/%d %H, while SQL Server gets
		// CONVERT styles 20 and 112.
		String sql = "SELECT DB_DATE_FORMAT(born, 'yyyy/mm/dd hh24') AS day, DB_STR_TO_DATE('2020-07-10', 'yyyy-mm-dd') AS d FROM t_fn WHERE id = 1";
		String mysql = parse(sql, "mysql");
		assertEquals("SELECT DATE_FORMAT(born, '%Y/%m/%d %H') AS day, STR_TO_DATE('2020-07-10','%Y-%m-%d') AS d FROM t_fn WHERE id = 1", mysql);
		Map<String, Object> row = jdbc.queryForMap(mysql);
		// Row 1 was born at 08:30, so the hour shows as 08; the parsed date prints as 2020-07-10.
		assertEquals("2020/07/10 08|2020-07-10", row.get("day") + "|" + row.get("d"));
		assertEquals("SELECT CONVERT(VARCHAR,born, 20) AS day, CONVERT(DATETIME,'2020-07-10',112) AS d FROM t_fn WHERE id = 1",
				parse(sql, "sqlserver"));
	}

	@Test
	void namesWithoutAWrapperOfTheirTypeGetTheDefault() {
		// A custom wrapper for DB_CONCAT on mysql only; DB_CHAR_INDEX has no wrapper in the list,
		// so it gets the default INSTR form.
		AbstractSqlWrapper ownConcat = new AbstractSqlWrapper() {
			@Override
			public String getName() {
				return "DB_CONCAT";
			}

			@Override
			public List<String> getDbTypes() {
				return Arrays.asList("mysql");
			}

			@Override
			public String wrapSql(String functionName, String... args) {
				return "CONCAT_WS(''," + String.join(",", args) + ")";
			}
		};
		// The names go into the parser's thread-local set before parsing and are removed in
		// finally, so they do not stay on the test thread.
		CompositeFunctionSqlParser.FUNCTION_NAMES_THREAD_LOCAL.get().addAll(Arrays.asList("DB_CONCAT", "DB_CHAR_INDEX"));
		try {
			assertEquals("SELECT CONCAT_WS('',a, b), INSTR(a, 'b') FROM t", new FunctionSqlRegexParser(Arrays.asList(ownConcat))
					.parser("SELECT DB_CONCAT(a, b), DB_CHAR_INDEX(a, 'b') FROM t", "mysql"));
		} finally {
			CompositeFunctionSqlParser.FUNCTION_NAMES_THREAD_LOCAL.remove();
		}
	}

	@Test
	void parsersOnTwoThreadsRenameWithTheirOwnRules() throws Exception {
		// NVL appears in both the outer query and the subquery, and both must be renamed.
		String sql = "SELECT NVL(nick, name) FROM t_fn WHERE id IN (SELECT NVL(id, 0) FROM t_fn)";
		// renaming applies the collectors' rules, turning NVL into DB_IF_NULL; plain has no
		// collectors and returns the SQL unchanged.
		FunctionSqlParser renaming = new FunctionSqlParser(collectors);
		FunctionSqlParser plain = new FunctionSqlParser(Collections.emptyList());
		ExecutorService pool = Executors.newFixedThreadPool(2);
		try {
			// Both parsers run 3000 rounds at once; each result set must hold exactly one string,
			// so neither thread's rules leak into the other's output.
			Future<Set<String>> renamed = pool.submit(() -> parseOften(renaming, sql));
			Future<Set<String>> kept = pool.submit(() -> parseOften(plain, sql));
			assertEquals(Collections.singleton("SELECT DB_IF_NULL(nick, name) FROM t_fn WHERE id IN (SELECT DB_IF_NULL(id, 0) FROM t_fn)"),
					renamed.get());
			assertEquals(Collections.singleton(sql), kept.get());
		} finally {
			pool.shutdown();
		}
	}

	// Each round calls doFilter and then parser, in the same order as parse.
	private static Set<String> parseOften(FunctionSqlParser parser, String sql) {
		Set<String> results = new HashSet<>();
		for (int i = 0; i < 3000; i++) {
			parser.doFilter(sql, "mysql");
			results.add(parser.parser(sql, "mysql"));
		}
		return results;
	}

	@Test
	void mergeBecomesUpsertForMysqlOnly() {
		String merge = "MERGE INTO t_fn USING dual ON (id = ?) WHEN MATCHED THEN UPDATE SET name = DB_CONCAT(name, ?), nick = NVL(?, 'x') "
				+ "WHEN NOT MATCHED THEN INSERT (id, name, nick) VALUES (?, DB_CONCAT(?, 'n'), NVL(?, 'x'))";
		String mysql = parse(merge, "mysql");
		// For MySQL the MERGE becomes INSERT ... ON DUPLICATE KEY UPDATE: the insert columns and
		// values come first, the update assignments follow, and the ON condition is dropped.
		assertEquals("INSERT INTO t_fn (id, name, nick) VALUES (?, CONCAT(?, 'n'), IFNULL(?, 'x')) "
				+ "ON DUPLICATE KEY UPDATE name = CONCAT(name, ?), nick = IFNULL(?, 'x')", mysql);
		// the parameters follow the INSERT's order; the ON condition's one is gone
		jdbc.update(mysql, 3, "m", null, "+", "k");
		// The first run inserts id 3: CONCAT(m, n) gives mn and IFNULL(null, x) gives x; the later
		// + and k feed only the update part.
		assertEquals("mn|x", jdbc.queryForObject("SELECT CONCAT(name, '|', nick) FROM t_fn WHERE id = 3", String.class));
		// The same parameters now hit the existing key, so the update branch appends + to give mn+
		// and sets nick to k.
		jdbc.update(mysql, 3, "m", null, "+", "k");
		assertEquals("mn+|k", jdbc.queryForObject("SELECT CONCAT(name, '|', nick) FROM t_fn WHERE id = 3", String.class));

		// Oracle keeps the MERGE and only rewrites the functions inside it.
		assertEquals("MERGE INTO t_fn USING dual ON (id = ?) WHEN MATCHED THEN UPDATE SET name = (name|| ?), nick = NVL(?, 'x') "
				+ "WHEN NOT MATCHED THEN INSERT (id, name, nick) VALUES (?, (?|| 'n'), NVL(?, 'x'))", parse(merge, "oracle"));
	}

	@Test
	void mergeWithOneBranchStaysMergeWithEveryFunctionRenamed() {
		// With only a WHEN MATCHED branch there is no upsert; every NVL and SUBSTR in USING, ON,
		// SET and WHERE is still rewritten.
		String merge = "MERGE INTO t_fn t USING (SELECT NVL(id, 0) AS id, SUBSTR(name, 1) AS n FROM s) x ON (t.id = NVL(x.id, 1)) "
				+ "WHEN MATCHED THEN UPDATE SET t.name = SUBSTR(x.n, 2) WHERE NVL(t.nick, '') = ''";
		assertEquals("MERGE INTO t_fn t USING (SELECT IFNULL(id, 0) AS id, SUBSTRING(name, 1) AS n FROM s) x ON (t.id = IFNULL(x.id, 1)) "
				+ "WHEN MATCHED THEN UPDATE SET t.name = SUBSTRING(x.n, 2) WHERE IFNULL(t.nick, '') = ''", parse(merge, "mysql"));
	}

	@Test
	void secondCallComesFromCacheAndUnparsableSqlComesBackAsGiven() {
		String sql = "SELECT NVL(name, 'n') FROM t_fn";
		String first = parse(sql, "mysql");
		assertEquals("SELECT IFNULL(name, 'n') FROM t_fn", first);
		// without doFilter the mysql renames would not apply, so this result can only be the cached one
		assertSame(first, parser.parser(sql, "mysql"));

		// SQL that cannot be parsed comes back unchanged instead of throwing.
		String broken = "SELEC DB_CONCAT(a, b) FRM t_fn WHERE";
		assertEquals(broken, parse(broken, "mysql"));
	}

	@Test
	void mybatisPreParserWritesAggregatesForItsDatabase() {
		// mybatisPreParser is static and runs without doFilter; DB_STR_AGG becomes a scalar
		// subquery, and 90061 seconds = 86400 + 3600 + 60 + 1, so the duration reads 1 day, 1
		// hour, 1 minute and 1 second.
		String sql = "select DB_STR_AGG(name, from t_fn where id < 3) AS names, DB_NUM_TO_DURATION_STR(90061) AS dur";
		String mysql = CompositeFunctionSqlParser.mybatisPreParser(sql, "mysql");
		assertEquals("select (select group_concat(name separator ',' )  from t_fn where id < 3) AS names, "
				+ "CONCAT(FLOOR(90061/(60*60*24)),'天',FLOOR(MOD(90061,(60*60*24))/3600),'小时',FLOOR(MOD(90061,(60*60))/60),'分',"
				+ "MOD(90061,60),'秒') AS dur", mysql);
		Map<String, Object> row = jdbc.queryForMap(mysql);
		// Both rows have id below 3, so the aggregate joins abc and xbz with a comma.
		assertEquals("abc,xbz 1天1小时1分1秒", row.get("names") + " " + row.get("dur"));

		String all = "select DB_LPAD(c, 5, '0'), DB_CHAR_INDEX(c, 'b'), DB_DAY_DIFF(d, e), DB_DATE_ADD_MONTH(d, 2), "
				+ "DB_BIT_OR(f, 4), DB_STR_AGG(c, from t), DB_NUM_TO_DURATION_STR(s) from t";
		// For MSSQL, LPAD is built from REPLICATE and LEN, DATEDIFF swaps its arguments to (e, d),
		// MOD becomes %, and DB_BIT_OR is left as written.
		assertEquals("select CONCAT(REPLICATE( '0',  5 - LEN(c)),c), CHARINDEX( 'b',c), DATEDIFF(DAY, e,d), DATEADD(MONTH, 2,d), "
				+ "DB_BIT_OR(f, 4), (SELECT ',' + c  from t ORDER BY c FOR XML PATH('')), CONCAT(FLOOR(s/(60*60*24)),'天',"
				+ "FLOOR((s%(60*60*24))/3600),'小时',FLOOR((s%(60*60))/60),'分',(s%60),'秒') from t",
				CompositeFunctionSqlParser.mybatisPreParser(all, "MSSQL"));
		// For postgres only the aggregate and duration functions change; the rest keep their DB_
		// names.
		assertEquals("select DB_LPAD(c, 5, '0'), DB_CHAR_INDEX(c, 'b'), DB_DAY_DIFF(d, e), DB_DATE_ADD_MONTH(d, 2), "
				+ "DB_BIT_OR(f, 4), (SELECT array_to_string(array_agg(c), ',')  from t), TRUNC(s/(60*60*24))||'天'||"
				+ "TRUNC(MOD(s,(60*60*24))/3600)||'小时'||TRUNC(MOD(s,(60*60))/60)||'分'||MOD(s,60)||'秒' from t",
				CompositeFunctionSqlParser.mybatisPreParser(all, "postgres"));
		// For oracle, bit-or is also rewritten and the aggregate uses LISTAGG ordered by the
		// column.
		assertEquals("select DB_LPAD(c, 5, '0'), DB_CHAR_INDEX(c, 'b'), DB_DAY_DIFF(d, e), DB_DATE_ADD_MONTH(d, 2), "
				+ "(f +  4 - BITAND(f, 4)), (select LISTAGG(c, ',') WITHIN GROUP(ORDER BY c)  from t), TRUNC(s/(60*60*24))||'天'||"
				+ "TRUNC(MOD(s,(60*60*24))/3600)||'小时'||TRUNC(MOD(s,(60*60))/60)||'分'||MOD(s,60)||'秒' from t",
				CompositeFunctionSqlParser.mybatisPreParser(all, "oracle"));
	}

	@Test
	void wrapRefusesWrongArgumentCount() {
		// DB_LPAD needs three arguments; parse surfaces the wrapper's exception for two.
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> parse("SELECT DB_LPAD(name, 5) FROM t_fn", "mysql"));
		assertEquals("DB_LPAD args size error.expected: 3, actual: 2", e.getMessage());
		AbstractSqlWrapper guid = FunctionCollections.getDefaultSqlWrapper("DB_GUID");
		AbstractSqlWrapper concat = FunctionCollections.getSqlWrapperByDbTypeAndName("mysql", "DB_CONCAT");
		// The message uses the name as passed to wrap, lowercase here.
		assertEquals("db_guid args size error.expected: 0, actual: 1",
				assertThrows(IllegalArgumentException.class, () -> guid.wrap("db_guid", "x")).getMessage());
		// DB_CONCAT reports -1 as its expected count and still refuses zero arguments.
		assertEquals("DB_CONCAT args size error.expected: -1, actual: 0",
				assertThrows(IllegalArgumentException.class, () -> concat.wrap("DB_CONCAT")).getMessage());
	}

	@Test
	void nestedCallsBracketsAndQuotesAreKeptApart() {
		AbstractSqlWrapper concat = FunctionCollections.getDefaultSqlWrapper("DB_CONCAT");
		// Calls are rewritten inside out and the name is matched without regard to case; commas
		// inside f(b, c) or inside quotes do not split arguments, a quoted ) does not end the
		// call, and a single-argument DB_CONCAT(d) becomes (d).
		assertEquals("x = ( (a|| ',')|| f(b, c)|| 'x)y'|| \"p,q\") or (d)",
				FunctionSqlRegexParser.replaceFunction("x = db_concat(DB_CONCAT(a, ','), f(b, c), 'x)y', \"p,q\") or DB_CONCAT(d)", concat));
	}
}
