/*
 * Gathers a statement's tables in two forms: the names returned by the library's table-name walk,
 * and the Table nodes captured as that same walk visits them. Both lists are filled during
 * construction.
 */
package com.fennovik.koca.jdbc.deparser;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.util.TablesNamesFinder;

/**
 * 利用jsqlparser包解析表达式中的表信息
 */
public class TablesFinder extends TablesNamesFinder {

    /**
     * Initialized at declaration, so the list exists before the constructor's walk starts calling
     * visit.
     */
    private List<Table> allTables = new ArrayList<>();

    private List<String> allTableNames;

    public TablesFinder(Statement statement) {
        allTableNames = super.getTableList(statement);
    }

    @Override
    public void visit(Table table) {
        // The superclass records the name first, then the node itself is kept.
        super.visit(table);
        allTables.add(table);
    }

    public List<Table> allTableList() {
        return allTables;
    }

    public List<String> getAllTableNames() {
        return allTableNames;
    }
}
