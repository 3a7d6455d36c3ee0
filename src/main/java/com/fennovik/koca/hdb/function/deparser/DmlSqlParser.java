/*
 * Rewrites SQL text statement by statement. For mysql, a MERGE that has both an insert and an
 * update branch becomes an INSERT ... ON DUPLICATE KEY UPDATE, and every other statement is
 * printed back from its parsed form. It only runs when FunctionSqlParser has flagged a MERGE on
 * the same thread, because doFilter consumes that flag.
 */
package com.fennovik.koca.hdb.function.deparser;

import com.fennovik.koca.hdb.function.DbTypeEnum;
import com.fennovik.koca.sqlparser.SqlParser;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.Statements;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.merge.Merge;
import net.sf.jsqlparser.statement.merge.MergeInsert;
import net.sf.jsqlparser.statement.merge.MergeUpdate;

import org.springframework.util.StringUtils;

/**
 * 将MERGE解析成INSERT+UPDATE
 */
public class DmlSqlParser implements SqlParser {
	@Override
	public String parser(String sql, String dbType) {
		try {
			// Several statements separated by semicolons are parsed together and joined again with
			// ';' below, skipping null entries.
			Statements statements = CCJSqlParserUtil.parseStatements(sql);
			StringBuilder sqlStringBuilder = new StringBuilder();
			int i = 0;
			for (Statement statement : statements.getStatements()) {
				if (null != statement) {
					if (i++ > 0) {
						sqlStringBuilder.append(';');
					}
					sqlStringBuilder.append(mergeToInsert(statement, dbType));
				}
			}
			//保持原语句结尾的分号
			int index = sql.lastIndexOf(";");
			// A trailing semicolon is kept only if nothing but whitespace follows it. For "a;b;"
			// the part after the last ';' is empty, so ';' is appended; for "a;b" the last ';' is
			// followed by "b", so nothing is added.
			if (index > 0 && !StringUtils.hasText(sql.substring(index + 1))) {
				sqlStringBuilder.append(";");
			}
			return sqlStringBuilder.toString();
		} catch (JSQLParserException e) {
			// SQL that JSqlParser cannot parse is returned unchanged.
			return sql;
		}

	}

	private String mergeToInsert(Statement statement, String dbType) {
		if (!(statement instanceof Merge)) {
			return statement.toString();
		}
		Merge merge = (Merge) statement;
		// Requires both branches and a mysql type (case-insensitive); a MERGE missing either
		// branch, or for another database, is printed as it was parsed.
		if (merge.getMergeInsert() != null && merge.getMergeUpdate() != null && DbTypeEnum.mysql.name().equalsIgnoreCase(dbType)) {
			Insert insert = new Insert();
			insert.setTable(merge.getTable());
			// The Table object is shared with the MERGE, so clearing its alias also changes it on
			// the MERGE statement.
			insert.getTable().setAlias(null);
			MergeInsert mergeInsert = merge.getMergeInsert();
			insert.setColumns(mergeInsert.getColumns());
			// The insert branch's columns and values become the INSERT's column list and VALUES
			// list, and the update branch's columns and values become the ON DUPLICATE KEY UPDATE
			// assignments.
			insert.setItemsList(new ExpressionList(mergeInsert.getValues()));
			insert.setUseDuplicate(true);
			MergeUpdate mergeUpdate = merge.getMergeUpdate();
			insert.setDuplicateUpdateColumns(mergeUpdate.getColumns());
			insert.setDuplicateUpdateExpressionList(mergeUpdate.getValues());
			return insert.toString();
		}
		return statement.toString();
	}

	@Override
	public boolean doFilter(String sql, String dbType) {
		// Reading and then removing the flag means each MERGE seen by FunctionSqlParser enables
		// this parser once; a later call on the thread sees the initial false.
		boolean isMerge = FunctionSqlParser.MERGE_THREAD_LOCAL.get();
		FunctionSqlParser.MERGE_THREAD_LOCAL.remove();
		return isMerge;
	}

}
