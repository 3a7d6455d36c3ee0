/*
 * Walks a parsed expression while deparsing it, with two jobs: it collects comparisons of the form
 * column op ?, and it numbers each JDBC placeholder in the order it is reached. The
 * binary-expression hooks record candidates and then delegate. The delegated walk reaches
 * visit(JdbcParameter), which assigns the running index. A recorded expression's right side can
 * then be looked up in the map to find its placeholder position. The list, map and counter only
 * grow, so reusing an instance keeps adding to earlier results.
 */
package com.fennovik.koca.jdbc.deparser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.operators.relational.OldOracleJoinBinaryExpression;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.util.deparser.ExpressionDeParser;

/**
 * 参数解析器。用于解析出语句中的参数和解析表达式
 */
public class ParamExpDeParser extends ExpressionDeParser {

	/**
	 * Comparisons whose left side is a column and whose right side is a placeholder, in visiting
	 * order.
	 */
	private List<BinaryExpression> binaryExpressions = new ArrayList<>();
	private Map<Expression, Integer> parameterIndexMap = new HashMap<>();

	/**
	 * Zero-based position of the next placeholder the walk reaches.
	 */
	private int index = 0;

	@Override
	protected void visitBinaryExpression(BinaryExpression binaryExpression, String operator) {
		Expression leftExpression = binaryExpression.getLeftExpression();
		Expression rightExpression = binaryExpression.getRightExpression();
		// Only a column on the left and a placeholder on the right are kept, so a reversed form
		// such as ? = col is not recorded.
		if (leftExpression instanceof Column && rightExpression instanceof JdbcParameter) {
			binaryExpressions.add(binaryExpression);
		}
		// Delegating keeps normal deparsing, so both operands are still visited and the
		// placeholder on the right receives its index.
		super.visitBinaryExpression(binaryExpression, operator);
	}

	@Override
	public void visitOldOracleJoinBinaryExpression(OldOracleJoinBinaryExpression binaryExpression, String operator) {
		Expression leftExpression = binaryExpression.getLeftExpression();
		Expression rightExpression = binaryExpression.getRightExpression();
		if (leftExpression instanceof Column && rightExpression instanceof JdbcParameter) {
			binaryExpressions.add(binaryExpression);
		}
		super.visitOldOracleJoinBinaryExpression(binaryExpression, operator);
	}

	@Override
	public void visit(JdbcParameter jdbcParameter) {
		// Post-increment gives the first placeholder 0, the second 1, and so on.
		parameterIndexMap.put(jdbcParameter, index++);
		super.visit(jdbcParameter);
	}

	public List<BinaryExpression> getBinaryExpressions() {
		return binaryExpressions;
	}

	public Map<Expression, Integer> getParameterIndexMap() {
		return parameterIndexMap;
	}
}
