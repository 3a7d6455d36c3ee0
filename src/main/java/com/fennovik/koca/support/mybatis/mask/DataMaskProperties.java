/*
 * Binds the koca.jdbc.crypto settings into a tree. At the top is a default algorithm and a list of
 * tables, and each table holds the columns to encrypt. Each column may carry its own algorithm.
 * Spring Boot fills the fields through the setters, so the lists start empty rather than null and
 * stay empty when nothing is configured. Algorithm adds no members to CryptoAlgorithmProperties;
 * it gives the nested properties a type of their own.
 */
package com.fennovik.koca.support.mybatis.mask;

import com.fennovik.koca.core.crypto.CryptoAlgorithmProperties;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 数据脱敏配置（koca.jdbc.crypto）：需加密存储的表和列
 */
@ConfigurationProperties(prefix = "koca.jdbc.crypto")
public class DataMaskProperties {

    /** 默认加密算法，列未配置算法时使用 */
    private Algorithm algorithm = new Algorithm();

    /** 需加密的表 */
    private List<Table> tables = new ArrayList<>();

    public Algorithm getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(Algorithm algorithm) {
        this.algorithm = algorithm;
    }

    public List<Table> getTables() {
        return tables;
    }

    public void setTables(List<Table> tables) {
        this.tables = tables;
    }

    /**
     * 加密算法
     */
    public static class Algorithm extends CryptoAlgorithmProperties {
    }

    /**
     * 加密表
     */
    public static class Table {

        private String tableName;

        /**
         * Starts as an empty list, so getColumns returns an empty list rather than null for a
         * table bound without columns.
         */
        private List<Column> columns = new ArrayList<>();

        public String getTableName() {
            return tableName;
        }

        public void setTableName(String tableName) {
            this.tableName = tableName;
        }

        public List<Column> getColumns() {
            return columns;
        }

        public void setColumns(List<Column> columns) {
            this.columns = columns;
        }
    }

    /**
     * 加密列
     */
    public static class Column {

        private String columnName;

        /** 本列的加密算法，为空时使用默认算法 */
        private Algorithm crypto;

        public String getColumnName() {
            return columnName;
        }

        public void setColumnName(String columnName) {
            this.columnName = columnName;
        }

        /**
         * Nothing is defaulted here: the value stays null unless configured, so a reader has to
         * fall back to getAlgorithm itself.
         */
        public Algorithm getCrypto() {
            return crypto;
        }

        public void setCrypto(Algorithm crypto) {
            this.crypto = crypto;
        }
    }
}
