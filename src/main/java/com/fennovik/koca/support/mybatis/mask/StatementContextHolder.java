/*
 * Keeps the parsed SELECT statement, its tables and its table names under three fixed string keys
 * in the store inherited from ThreadContextHolder. One private instance backs the static getters
 * and setters. Each getter casts the stored object back to its type and returns whatever was last
 * set under that key. Readers such as the decrypting type handler depend on the setters having
 * been called before they read, and remove clears all three entries together.
 */
package com.fennovik.koca.support.mybatis.mask;

import com.fennovik.koca.core.context.ThreadContextHolder;

import java.util.List;

import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.Select;

public final class StatementContextHolder extends ThreadContextHolder {

    private static final String SELECT_STATEMENT = "SELECT_STATEMENT";
    private static final String SELECT_ALL_TABLES = "SELECT_ALL_TABLES";
    private static final String SELECT_ALL_TABLENAMES = "SELECT_ALL_TABLENAMES";

    /**
     * The only instance; the private constructor stops any other from being made.
     */
    private static final StatementContextHolder SELECT_STATEMENT_CONTEXT_HOLDER = new StatementContextHolder();

    private StatementContextHolder() {
    }

    public static Select getSelect() {
        return (Select) SELECT_STATEMENT_CONTEXT_HOLDER.get(SELECT_STATEMENT);
    }

    public static List<Table> getAllTables() {
        return (List<Table>) SELECT_STATEMENT_CONTEXT_HOLDER.get(SELECT_ALL_TABLES);
    }

    public static List<String> getAllTableNames() {
        return (List<String>) SELECT_STATEMENT_CONTEXT_HOLDER.get(SELECT_ALL_TABLENAMES);
    }

    public static void setSelect(Select select) {
        SELECT_STATEMENT_CONTEXT_HOLDER.put(SELECT_STATEMENT, select);
    }

    public static void setAllTables(List<Table> allTables) {
        SELECT_STATEMENT_CONTEXT_HOLDER.put(SELECT_ALL_TABLES, allTables);
    }

    public static void setAllTableNames(List<String> allTableNames) {
        SELECT_STATEMENT_CONTEXT_HOLDER.put(SELECT_ALL_TABLENAMES, allTableNames);
    }

    public static void remove() {
        SELECT_STATEMENT_CONTEXT_HOLDER.remove(SELECT_STATEMENT);
        SELECT_STATEMENT_CONTEXT_HOLDER.remove(SELECT_ALL_TABLES);
        SELECT_STATEMENT_CONTEXT_HOLDER.remove(SELECT_ALL_TABLENAMES);
    }
}
