/*
 * Reads VARCHAR results as the standard string handler does, then decrypts values from columns
 * configured for masking when koca.jdbc.crypto.enabled is true. It relies on
 * StatementContextHolder holding the parsed SELECT, its tables and its table names before results
 * are read, and on DataMaskUtils for the configuration. A result column is traced back to its
 * source column through the SELECT's items by position. When that is not possible, only a
 * single-table query is decrypted, using the result label as the column name, and any other value
 * is returned as read.
 */
package com.fennovik.koca.support.mybatis.type;

import com.fennovik.koca.core.context.AppContext;
import com.fennovik.koca.core.crypto.CryptoAlgorithm;
import com.fennovik.koca.core.crypto.CryptoAlgorithmFactory;
import com.fennovik.koca.core.util.LogUtils;
import com.fennovik.koca.jdbc.deparser.JsqlparserUtils;
import com.fennovik.koca.support.mybatis.mask.DataMaskProperties;
import com.fennovik.koca.support.mybatis.mask.DataMaskUtils;
import com.fennovik.koca.support.mybatis.mask.StatementContextHolder;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;

import org.apache.commons.lang.StringUtils;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedJdbcTypes;
import org.apache.ibatis.type.MappedTypes;
import org.apache.ibatis.type.StringTypeHandler;
import org.springframework.util.CollectionUtils;

/**
 * 解密类型处理器
 */
@MappedTypes(String.class)
@MappedJdbcTypes(value = JdbcType.VARCHAR, includeNullJdbcType = true)
public class DecryptStringTypeHandler extends StringTypeHandler {

    @Override
    public String getNullableResult(ResultSet rs, String columnName) throws SQLException {
        String value = super.getNullableResult(rs, columnName);
        // A disabled flag, or a null or empty value, skips all parsing and configuration lookups.
        if (!AppContext.getBoolean("koca.jdbc.crypto.enabled") || StringUtils.isEmpty(value)) {
            return value;
        }
        // If none of the statement's tables is configured, no column of it can be, so the value is
        // returned as read.
        if (!DataMaskUtils.mask(StatementContextHolder.getAllTableNames())) {
            return value;
        }

        // map column labels to their indexes; the lowest index wins for duplicate labels
        ResultSetMetaData resultSetMetaData = rs.getMetaData();
        // Labels match ignoring case, as the result map may name a column in another case.
        Map<String, Integer> labelIndexes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // Walking from the last column down lets the lower index overwrite on a repeated label;
        // for example, labels [ID, NAME, ID] end as ID→1 and NAME→2.
        for (int columnIndex = resultSetMetaData.getColumnCount(); columnIndex > 0; columnIndex--) {
            labelIndexes.put(resultSetMetaData.getColumnLabel(columnIndex), columnIndex);
        }
        int columnIndex;
        if (labelIndexes.containsKey(columnName)) {
            columnIndex = labelIndexes.get(columnName);
        } else {
            columnIndex = labelIndexes.get(columnName.toUpperCase());
        }

        // The resolved index is the result position that dataMask uses to pick the matching select
        // item.
        return dataMask(value, columnName, columnIndex);
    }

    @Override
    public String getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        String value = super.getNullableResult(rs, columnIndex);
        if (!AppContext.getBoolean("koca.jdbc.crypto.enabled") || StringUtils.isEmpty(value)) {
            return value;
        }

        if (!DataMaskUtils.mask(StatementContextHolder.getAllTableNames())) {
            return value;
        }

        ResultSetMetaData resultSetMetaData = rs.getMetaData();
        // The single-table fallback checks this label, not the underlying column name, against
        // configuration.
        String columnName = resultSetMetaData.getColumnLabel(columnIndex);
        return dataMask(value, columnName, columnIndex);
    }

    private String dataMask(String value, String columnName, int columnIndex) {
        Select select = StatementContextHolder.getSelect();
        // Without the parsed statement or its tables nothing can be resolved, so the value stays
        // as read.
        if (select == null || CollectionUtils.isEmpty(StatementContextHolder.getAllTables())) {
            LogUtils.warn("can not find select or allTables.");
            return value;
        }
        List<Table> allTables = StatementContextHolder.getAllTables();
        // Result column N maps to select item N-1; for example, SELECT a, b FROM t with
        // columnIndex 2 gives item b.
        if (canResolve(select, columnIndex)) {
            List<SelectItem> selectItems = ((PlainSelect) select.getSelectBody()).getSelectItems();
            SelectExpressionItem expressionItem = (SelectExpressionItem) selectItems.get(columnIndex - 1);
            // Expressions other than a bare column, such as function calls, are returned without
            // decryption.
            if (expressionItem.getExpression() instanceof Column) {
                Column column = (Column) expressionItem.getExpression();

                // When a table is found for the column, that table's configuration alone decides;
                // otherwise findEncryptor tries every table of the statement.
                Optional<String> tableName = JsqlparserUtils.findTableName(column, allTables);
                if (tableName.isPresent()) {
                    // Configuration is checked under the source column name, not the result label.
                    if (DataMaskUtils.mask(tableName.get(), column.getColumnName())) {
                        value = decrypt(tableName.get(), column.getColumnName(), value);
                    }
                } else {
                    Optional<DataMaskProperties.Algorithm> crypto = findEncryptor(column.getColumnName(), allTables);
                    if (crypto.isPresent()) {
                        value = decrypt(crypto.get(), value);
                    }
                }

            }
        } else if (allTables.size() == 1 && DataMaskUtils.mask(allTables.get(0).getFullyQualifiedName(), columnName)) {
            // Reached for queries that canResolve rejects, such as SELECT * FROM t. With exactly
            // one table the result label is checked as a column of it; with several tables the
            // value is returned as read.
            value = decrypt(allTables.get(0).getFullyQualifiedName(), columnName, value);
        }

        return value;
    }

    /**
     * True only when the body is a PlainSelect, so set operations fail here. Every item up to and
     * including columnIndex must also be a SelectExpressionItem; a * item before the column shifts
     * positions, so that returns false.
     */
    private boolean canResolve(Select select, int columnIndex) {
        if (!(select.getSelectBody() instanceof PlainSelect)) {
            return false;
        }
        PlainSelect plainSelect = (PlainSelect) select.getSelectBody();
        if (columnIndex > plainSelect.getSelectItems().size()) {
            return false;
        }
        // i runs up to columnIndex - 1, the very item that dataMask casts to SelectExpressionItem.
        for (int i = 0; i < columnIndex; i++) {
            SelectItem selectItem = plainSelect.getSelectItems().get(i);
            if (!(selectItem instanceof SelectExpressionItem)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first table in list order that yields an algorithm wins. Because getAlgorithm falls back
     * to the global algorithm, a column configured without its own crypto still counts.
     */
    private Optional<DataMaskProperties.Algorithm> findEncryptor(String columnName, List<Table> allTables) {
        for (Table each : allTables) {
            DataMaskProperties.Algorithm crypto = DataMaskUtils.getAlgorithm(each.getFullyQualifiedName(), columnName);
            if (crypto != null) {
                return Optional.of(crypto);
            }
        }
        return Optional.empty();
    }

    /**
     * Looks the algorithm up again for the table and column, so the caller must first confirm with
     * mask that this pair is configured.
     */
    private String decrypt(String tableName, String columnName, String cipherText) {
        DataMaskProperties.Algorithm crypto = DataMaskUtils.getAlgorithm(tableName, columnName);
        CryptoAlgorithm cryptoAlgorithm = CryptoAlgorithmFactory.get(crypto.getType());
        // An empty secret key selects the algorithm's one-argument decrypt; otherwise the key is
        // passed along.
        if (StringUtils.isEmpty(crypto.getSecretKey())) {
            return cryptoAlgorithm.decrypt(cipherText);
        }
        return cryptoAlgorithm.decrypt(cipherText, crypto.getSecretKey());
    }

    /**
     * Same key handling as the other overload, for an algorithm that findEncryptor has already
     * found.
     */
    private String decrypt(DataMaskProperties.Algorithm crypto, String cipherText) {
        CryptoAlgorithm cryptoAlgorithm = CryptoAlgorithmFactory.get(crypto.getType());
        if (StringUtils.isEmpty(crypto.getSecretKey())) {
            return cryptoAlgorithm.decrypt(cipherText);
        }
        return cryptoAlgorithm.decrypt(cipherText, crypto.getSecretKey());
    }
}
