/*
 * Answers whether configured data masking applies to a table, to a column of a table or to any of
 * several tables, and which algorithm a masked column uses. Each method fetches DataMaskProperties
 * from AppContext on every call and treats a null tables or columns list as empty. Table and
 * column names match ignoring case. All matching table entries are searched, not just the first.
 */
package com.fennovik.koca.support.mybatis.mask;

import com.fennovik.koca.core.context.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.util.StringUtils;

public final class DataMaskUtils {

    private DataMaskUtils() {
    }

    public static boolean mask(String tableName, String columnName) {
        DataMaskProperties dataMaskProperties = AppContext.getBean(DataMaskProperties.class);

        return Optional.ofNullable(dataMaskProperties.getTables())
                .orElse(new ArrayList<>())
                .stream()
                .filter(x -> tableName.equalsIgnoreCase(x.getTableName()))
                .flatMap(x -> Optional.ofNullable(x.getColumns()).orElse(new ArrayList<>()).stream())
                .anyMatch(x -> columnName.equalsIgnoreCase(x.getColumnName()));
    }

    public static boolean mask(String tableName) {
        DataMaskProperties dataMaskProperties = AppContext.getBean(DataMaskProperties.class);
        return Optional.ofNullable(dataMaskProperties.getTables())
                .orElse(new ArrayList<>())
                .stream()
                .anyMatch(x -> tableName.equalsIgnoreCase(x.getTableName()));
    }

    public static boolean mask(List<String> tableNames) {
        // Only a null list returns here; an empty list falls through and yields false, because
        // anyMatch over no names matches nothing.
        if (StringUtils.isEmpty(tableNames)) {
            return false;
        }
        DataMaskProperties dataMaskProperties = AppContext.getBean(DataMaskProperties.class);
        return Optional.ofNullable(dataMaskProperties.getTables())
                .orElse(new ArrayList<>())
                .stream()
                .anyMatch(x -> tableNames.stream().anyMatch(y -> y.equalsIgnoreCase(x.getTableName())));
    }

    /**
     * Returns the first matching column's own crypto setting, or the global algorithm from the
     * properties when that column sets none. For example, a column configured without crypto gets
     * dataMaskProperties.getAlgorithm(). Returns null when no table and column pair matches.
     */
    public static DataMaskProperties.Algorithm getAlgorithm(String tableName, String columnName) {
        DataMaskProperties dataMaskProperties = AppContext.getBean(DataMaskProperties.class);

        return Optional.ofNullable(dataMaskProperties.getTables())
                .orElse(new ArrayList<>())
                .stream()
                .filter(x -> tableName.equalsIgnoreCase(x.getTableName()))
                .flatMap(x -> Optional.ofNullable(x.getColumns()).orElse(new ArrayList<>()).stream())
                .filter(x -> columnName.equalsIgnoreCase(x.getColumnName()))
                .map(x -> x.getCrypto() != null ? x.getCrypto() : dataMaskProperties.getAlgorithm())
                .findFirst()
                .orElse(null);
    }
}
