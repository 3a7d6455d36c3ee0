/*
 * Rewrites parsed SQL so that tables chosen by tenantHandler are limited to the current tenant.
 * Selects are walked recursively through set operations, FROM sub-selects and joins. Each handled
 * table adds "tenant column = tenant id": to the WHERE for the FROM table and for comma or ON-less
 * joins, and to the first ON expression for other joins. Updates and deletes get the same
 * condition on their target table, inserts get the tenant column and value appended, and merges
 * pass through unchanged. addCondition is the shared step and asks tenantHandler for the column
 * name and id on each call.
 */
package com.fennovik.koca.support.mybatis.tenant;

import com.fennovik.koca.sqlparser.AbstractSqlParser;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.StringValue;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.ItemsList;
import net.sf.jsqlparser.expression.operators.relational.MultiExpressionList;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.merge.Merge;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SubSelect;
import net.sf.jsqlparser.statement.update.Update;

/**
 * 多租户SQL解析：TenantHandler处理的表，查询、修改、删除加上租户条件，插入加上租户列和值
 */
public class TenantSqlParser extends AbstractSqlParser {

    private final TenantHandler tenantHandler;

    public TenantSqlParser(TenantHandler tenantHandler) {
        this.tenantHandler = tenantHandler;
    }

    @Override
    public void processSelect(Select select) {
        processSelectBody(select.getSelectBody());
    }

    @Override
    public void processInsert(Insert insert) {
        // An INSERT without a column list has null columns and is skipped. So is one that already
        // names the tenant column in any letter case, which keeps a value the statement supplies
        // and never adds the column twice.
        List<Column> columns = insert.getColumns();
        String tenantIdColumn = tenantHandler.getTenantIdColumn();
        if (!tenantHandler.isHandle(insert.getTable().getName()) || columns == null
                || columns.stream().anyMatch(x -> tenantIdColumn.equalsIgnoreCase(x.getColumnName()))) {
            return;
        }
        // The column goes last, so the value is appended last to each row below to keep positions
        // aligned: (name, age) VALUES ('a', 1) becomes (name, age, <tenant column>) VALUES ('a',
        // 1, '<tenant id>').
        columns.add(new Column(tenantIdColumn));
        // One StringValue instance is appended to every row.
        Expression tenantId = new StringValue(tenantHandler.getTenantId(false));
        // Multi-row VALUES get the value added to every row, and a single ExpressionList gets it
        // once; other item list kinds are not changed here.
        ItemsList itemsList = insert.getItemsList();
        if (itemsList instanceof MultiExpressionList) {
            ((MultiExpressionList) itemsList).getExprList().forEach(x -> x.getExpressions().add(tenantId));
        } else if (itemsList instanceof ExpressionList) {
            ((ExpressionList) itemsList).getExpressions().add(tenantId);
        }
    }

    @Override
    public void processUpdate(Update update) {
        // The condition is ANDed with an existing WHERE, or becomes the WHERE when there is none.
        update.setWhere(addCondition(update.getWhere(), update.getTable()));
    }

    @Override
    public void processDelete(Delete delete) {
        delete.setWhere(addCondition(delete.getWhere(), delete.getTable()));
    }

    /**
     * MERGE statements pass through unchanged.
     */
    @Override
    public void processMerge(Merge merge) {
    }

    /**
     * Set operations such as UNION recurse into each branch so every SELECT gets its own
     * condition; other body kinds are left as they are.
     */
    private void processSelectBody(SelectBody selectBody) {
        if (selectBody instanceof PlainSelect) {
            processPlainSelect((PlainSelect) selectBody);
        } else if (selectBody instanceof SetOperationList) {
            ((SetOperationList) selectBody).getSelects().forEach(this::processSelectBody);
        }
    }

    private void processPlainSelect(PlainSelect plainSelect) {
        // Tables are looked for only in the FROM item and in the joins.
        FromItem fromItem = plainSelect.getFromItem();
        if (fromItem instanceof Table) {
            plainSelect.setWhere(addCondition(plainSelect.getWhere(), (Table) fromItem));
        } else if (fromItem instanceof SubSelect) {
            processSelectBody(((SubSelect) fromItem).getSelectBody());
        }
        // getJoins is null when the select has no joins.
        if (plainSelect.getJoins() == null) {
            return;
        }
        for (Join join : plainSelect.getJoins()) {
            if (join.getRightItem() instanceof Table) {
                Table table = (Table) join.getRightItem();
                // an outer join keeps its rows: the condition goes to its ON, not to the WHERE
                if (join.isSimple() || join.getOnExpressions().isEmpty()) {
                    // Comma joins and joins without ON are filtered in the WHERE, like the FROM
                    // table.
                    plainSelect.setWhere(addCondition(plainSelect.getWhere(), table));
                } else {
                    // The ON list is copied before its first entry is replaced, so the list
                    // returned by getOnExpressions is not modified in place; only the first ON
                    // expression receives the condition.
                    List<Expression> onExpressions = new ArrayList<>(join.getOnExpressions());
                    onExpressions.set(0, addCondition(onExpressions.get(0), table));
                    join.setOnExpressions(onExpressions);
                }
            } else if (join.getRightItem() instanceof SubSelect) {
                processSelectBody(((SubSelect) join.getRightItem()).getSelectBody());
            }
        }
    }

    /**
     * 表需要处理时，条件加上 表别名.租户列 = 租户id
     */
    private Expression addCondition(Expression where, Table table) {
        // Tables the handler does not select keep their condition as given, including a null
        // WHERE.
        if (!tenantHandler.isHandle(table.getName())) {
            return where;
        }
        // The column is qualified by the alias when there is one, matching the name the statement
        // uses. For example, FROM users u gives u.<tenant column>; without an alias the table as
        // written, schema included, qualifies it.
        Table columnTable = table.getAlias() != null ? new Table(table.getAlias().getName()) : table;
        EqualsTo condition = new EqualsTo(new Column(columnTable, tenantHandler.getTenantIdColumn()),
                new StringValue(tenantHandler.getTenantId(true)));
        // The parenthesis keeps precedence: WHERE a = 1 OR b = 2 becomes (a = 1 OR b = 2) AND
        // tenant check. Without it, the AND would bind only to b = 2.
        return where == null ? condition : new AndExpression(new Parenthesis(where), condition);
    }
}
