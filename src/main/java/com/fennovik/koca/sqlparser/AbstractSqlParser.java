package com.fennovik.koca.sqlparser;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.Statements;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.merge.Merge;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.update.Update;

import org.springframework.util.StringUtils;

/**
 * Parses the SQL with JSqlParser, hands each statement to its process method and returns the
 * statements written out again. SQL that can't be parsed comes back unchanged.
 */
public abstract class AbstractSqlParser implements SqlParser {

	@Override
	public String parser(String sql, String dbType) {
		try {
			Statements statements = CCJSqlParserUtil.parseStatements(sql);
			StringBuilder sqlStringBuilder = new StringBuilder();
			int i = 0;
			for (Statement statement : statements.getStatements()) {
				if (null != statement) {
					if (i++ > 0) {
						sqlStringBuilder.append(';');
					}
					process(statement);
					sqlStringBuilder.append(statement);
				}
			}
			// Keeps a trailing ';' of the given SQL.
			int index = sql.lastIndexOf(";");
			if (index > 0 && !StringUtils.hasText(sql.substring(index + 1))) {
				sqlStringBuilder.append(";");
			}
			return sqlStringBuilder.toString();
		} catch (JSQLParserException e) {
			return sql;
		}
	}

	private void process(Statement statement) {
		if (statement instanceof Select) {
			processSelect((Select) statement);
		} else if (statement instanceof Insert) {
			processInsert((Insert) statement);
		} else if (statement instanceof Update) {
			processUpdate((Update) statement);
		} else if (statement instanceof Delete) {
			processDelete((Delete) statement);
		} else if (statement instanceof Merge) {
			processMerge((Merge) statement);
		}
	}

	public abstract void processSelect(Select select);

	public abstract void processInsert(Insert insert);

	public abstract void processUpdate(Update update);

	public abstract void processDelete(Delete delete);

	public abstract void processMerge(Merge merge);
}
