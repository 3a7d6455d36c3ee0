/*
 * Writes a Merge back to SQL text in the shared buffer. The order is WITH, MERGE with an optional
 * hint, INTO target, USING a table or a parenthesised sub-select with its alias, the ON condition,
 * then the WHEN branches. Expressions, columns and sub-selects are written by the given
 * ExpressionDeParser and SelectDeParser; their text lands in place only if they append to this
 * same buffer. The two private deParse overloads write the WHEN MATCHED and WHEN NOT MATCHED
 * branches, and isInsertFirst picks which comes first.
 */
package net.sf.jsqlparser.util.deparser;

import java.util.Iterator;
import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.merge.Merge;
import net.sf.jsqlparser.statement.merge.MergeInsert;
import net.sf.jsqlparser.statement.merge.MergeUpdate;
import net.sf.jsqlparser.statement.select.FromItemVisitor;
import net.sf.jsqlparser.statement.select.WithItem;

/**
 * Writes a MERGE into the buffer, visiting every expression in it (JSqlParser 4.4 has no
 * deparser of its own for MERGE).
 */
public class MergeDeParser extends AbstractDeParser<Merge> {

    private final ExpressionDeParser expressionDeParser;
    private final SelectDeParser selectDeParser;

    public MergeDeParser(ExpressionDeParser expressionDeParser, SelectDeParser selectDeParser, StringBuilder buffer) {
        super(buffer);
        this.expressionDeParser = expressionDeParser;
        this.selectDeParser = selectDeParser;
    }

    @Override
    public void deParse(Merge merge) {
        List<WithItem> withItemsList = merge.getWithItemsList();
        if (withItemsList != null && !withItemsList.isEmpty()) {
            buffer.append("WITH ");
            // The comma goes only between items and a space after each, so items a and b give
            // "WITH a, b MERGE".
            for (Iterator<WithItem> iter = withItemsList.iterator(); iter.hasNext();) {
                iter.next().accept(selectDeParser);
                if (iter.hasNext()) {
                    buffer.append(",");
                }
                buffer.append(" ");
            }
        }
        buffer.append("MERGE ");
        if (merge.getOracleHint() != null) {
            buffer.append(merge.getOracleHint()).append(" ");
        }
        // The target and a USING table are written through their toString, not through the
        // deparsers.
        buffer.append("INTO ").append(merge.getTable()).append(" USING ");
        if (merge.getUsingTable() != null) {
            buffer.append(merge.getUsingTable());
        } else if (merge.getUsingSelect() != null) {
            buffer.append("(");
            // The cast selects SubSelect's FromItemVisitor accept, which writes the inner select
            // between the brackets.
            merge.getUsingSelect().accept((FromItemVisitor) selectDeParser);
            buffer.append(")");
        }
        if (merge.getUsingAlias() != null) {
            // The alias is appended directly after the table or closing bracket, relying on the
            // alias text to carry its own leading space.
            buffer.append(merge.getUsingAlias());
        }
        buffer.append(" ON (");
        merge.getOnCondition().accept(expressionDeParser);
        buffer.append(")");
        // With isInsertFirst the output reads "ON (...) WHEN NOT MATCHED ... WHEN MATCHED ...";
        // otherwise MATCHED comes first. Each branch is written at most once.
        if (merge.isInsertFirst() && merge.getMergeInsert() != null) {
            deParse(merge.getMergeInsert());
        }
        if (merge.getMergeUpdate() != null) {
            deParse(merge.getMergeUpdate());
        }
        if (!merge.isInsertFirst() && merge.getMergeInsert() != null) {
            deParse(merge.getMergeInsert());
        }
    }

    private void deParse(MergeUpdate mergeUpdate) {
        buffer.append(" WHEN MATCHED THEN UPDATE SET ");
        List<Column> columns = mergeUpdate.getColumns();
        List<Expression> values = mergeUpdate.getValues();
        // Columns and values are paired by index, giving "SET a = 1, b = 2", so values needs at
        // least as many entries as columns.
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            columns.get(i).accept(expressionDeParser);
            buffer.append(" = ");
            values.get(i).accept(expressionDeParser);
        }
        if (mergeUpdate.getWhereCondition() != null) {
            buffer.append(" WHERE ");
            mergeUpdate.getWhereCondition().accept(expressionDeParser);
        }
        // The delete condition is written after the update's own WHERE.
        if (mergeUpdate.getDeleteWhereCondition() != null) {
            buffer.append(" DELETE WHERE ");
            mergeUpdate.getDeleteWhereCondition().accept(expressionDeParser);
        }
    }

    private void deParse(MergeInsert mergeInsert) {
        buffer.append(" WHEN NOT MATCHED THEN INSERT ");
        List<Column> columns = mergeInsert.getColumns();
        // The column list is left out when null or empty, giving "INSERT VALUES (...)".
        if (columns != null && !columns.isEmpty()) {
            buffer.append("(");
            for (int i = 0; i < columns.size(); i++) {
                if (i > 0) {
                    buffer.append(", ");
                }
                // Insert columns are written by name, for example t.a, not through the expression
                // deparser.
                buffer.append(columns.get(i).getFullyQualifiedName());
            }
            buffer.append(")");
        }
        buffer.append(" VALUES (");
        List<Expression> values = mergeInsert.getValues();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            values.get(i).accept(expressionDeParser);
        }
        buffer.append(")");
        if (mergeInsert.getWhereCondition() != null) {
            buffer.append(" WHERE ");
            mergeInsert.getWhereCondition().accept(expressionDeParser);
        }
    }
}
