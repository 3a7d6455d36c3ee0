/*
 * Runs each parsed statement through a StatementDeParser built on FunctionExpressionDeParser, so
 * function names in the statement tree are renamed for the database type stored by doFilter. Two
 * thread-locals carry state to other parts: the database type for the expression deparser, cleared
 * after every statement, and a MERGE flag consumed by DmlSqlParser.doFilter.
 */
package com.fennovik.koca.hdb.function.deparser;

import com.fennovik.koca.hdb.function.colletor.SqlFunctionCollector;
import com.fennovik.koca.sqlparser.AbstractSqlParser;

import java.util.List;

import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.merge.Merge;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.update.Update;

public class FunctionSqlParser extends AbstractSqlParser {
	/**
	 * Holds the database type between doFilter and the visit that reads it, and reads "" when
	 * unset or after clear().
	 */
	public static final ThreadLocal<String> DBTYPE_THREAD_LOCAL = ThreadLocal.withInitial(() -> "");
	/**
	 * Set only after a MERGE is visited and never removed here; DmlSqlParser.doFilter reads and
	 * removes it.
	 */
	public static final ThreadLocal<Boolean> MERGE_THREAD_LOCAL = ThreadLocal.withInitial(() -> false);
	private StatementDeParser statementDeParser;
	private FunctionExpressionDeParser expressionDeParser;

	/**
	 * One expression deparser and one statement deparser are created per parser and reused for
	 * every statement.
	 */
	public FunctionSqlParser(List<SqlFunctionCollector> collectorList) {
		this.expressionDeParser = new FunctionExpressionDeParser(collectorList);
		this.statementDeParser = new StatementDeParser(expressionDeParser);
	}

	@Override
	public void processSelect(Select select) {
		if (statementDeParser != null) {
			// The visit renames Function nodes in the parsed statement itself, through
			// FunctionExpressionDeParser.setName.
			statementDeParser.visit(select);
		}
		clear();
	}

	@Override
	public void processMerge(Merge merge) {
		if (statementDeParser != null) {
			statementDeParser.visit(merge);
		}
		// Set after the rewrite, so DmlSqlParser sees the MERGE with its functions already
		// renamed.
		MERGE_THREAD_LOCAL.set(true);
		clear();
	}

	@Override
	public void processInsert(Insert insert) {
		if (statementDeParser != null) {
			statementDeParser.visit(insert);
		}
		clear();
	}

	@Override
	public void processUpdate(Update update) {
		if (statementDeParser != null) {
			statementDeParser.visit(update);
		}
		clear();
	}

	@Override
	public void processDelete(Delete delete) {
		if (statementDeParser != null) {
			statementDeParser.visit(delete);
		}
		clear();
	}

	@Override
	public boolean doFilter(String sql, String dbType) {
		// Always returns true, so every statement is processed. Its only side effect is storing
		// dbType for the visit that follows.
		DBTYPE_THREAD_LOCAL.set(dbType);
		return true;
	}

	/**
	 * Clears only the database type; the MERGE flag is left for DmlSqlParser.
	 */
	private void clear() {
		DBTYPE_THREAD_LOCAL.remove();
	}
}
