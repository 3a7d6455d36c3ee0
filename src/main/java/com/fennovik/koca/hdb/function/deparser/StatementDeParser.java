/*
 * Extends JSqlParser's statement deparser so that a MERGE is also walked with the
 * function-renaming expression deparser; the other statement kinds use the inherited behaviour
 * with the expression deparser passed in.
 */
package com.fennovik.koca.hdb.function.deparser;

import net.sf.jsqlparser.statement.merge.Merge;
import net.sf.jsqlparser.util.deparser.ExpressionDeParser;
import net.sf.jsqlparser.util.deparser.MergeDeParser;
import net.sf.jsqlparser.util.deparser.SelectDeParser;

public class StatementDeParser extends net.sf.jsqlparser.util.deparser.StatementDeParser {
	/**
	 * Each instance has its own, as each MERGE visit rewires its expression visitor.
	 */
	private SelectDeParser selectDeParser;
	/**
	 * Kept so visit(Merge) can rewire it along with the select deparser.
	 */
	private ExpressionDeParser expressionDeParser;

	public StatementDeParser(ExpressionDeParser expressionDeParser) {
		this(expressionDeParser, new SelectDeParser());
	}

	/**
	 * Keeps the same SelectDeParser instance that the base class received, so the rewiring in
	 * visit(Merge) acts on it.
	 */
	private StatementDeParser(ExpressionDeParser expressionDeParser, SelectDeParser selectDeParser) {
		super(expressionDeParser, selectDeParser, new StringBuilder());
		this.expressionDeParser = expressionDeParser;
		this.selectDeParser = selectDeParser;
	}

	@Override
	public void visit(Merge merge) {
		super.visit(merge);
		// Points the expression and select deparsers at each other and at this buffer, so the
		// MergeDeParser run below sends every MERGE expression and subquery through
		// FunctionExpressionDeParser's renaming.
		expressionDeParser.setSelectVisitor(selectDeParser);
		expressionDeParser.setBuffer(buffer);
		selectDeParser.setExpressionVisitor(expressionDeParser);
		new MergeDeParser(expressionDeParser, selectDeParser, buffer).deParse(merge);
	}
}
