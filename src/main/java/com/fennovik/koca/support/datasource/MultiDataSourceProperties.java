/*
 * Holds the koca.jdbc settings, which MybatisAutoConfig binds straight from the Environment while
 * bean definitions are being registered, not through a properties bean. The top-level fields pick
 * the default source, and each list entry describes one source. MybatisAutoConfig reads the
 * entry's id, mybatis path and config location to build one MyBatis session factory per entry.
 */
package com.fennovik.koca.support.datasource;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 多数据源配置（koca.jdbc）
 */
@ConfigurationProperties(prefix = "koca.jdbc")
public class MultiDataSourceProperties {

    /** 默认数据源id */
    private String defaultDataSourceId;

    /** 数据源列表 */
    private List<DataSourceProperties> dataSources = new ArrayList<>();

    /**
     * Compared ignoring case with each entry's id; when null or blank, MybatisAutoConfig registers
     * no session factories at all.
     */
    public String getDefaultDataSourceId() {
        return defaultDataSourceId;
    }

    public void setDefaultDataSourceId(String defaultDataSourceId) {
        this.defaultDataSourceId = defaultDataSourceId;
    }

    public List<DataSourceProperties> getDataSources() {
        return dataSources;
    }

    /**
     * The field starts as an empty list, so a koca.jdbc block without data-sources yields no
     * entries rather than null.
     */
    public void setDataSources(List<DataSourceProperties> dataSources) {
        this.dataSources = dataSources;
    }

    /**
     * 单个数据源配置
     */
    public static class DataSourceProperties {

        /**
         * Must be non-null for each entry, since equalsIgnoreCase is called on it and bean names
         * are built from it; for example, id "order" gives "order" followed by the session-factory
         * suffix.
         */
        private String id;

        private String driverClassName;

        private String url;

        private String username;

        private String password;

        /** mybatis mapper文件路径 */
        private String mybatisPath;

        /** mybatis配置文件路径 */
        private String configLocation;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDriverClassName() {
            return driverClassName;
        }

        public void setDriverClassName(String driverClassName) {
            this.driverClassName = driverClassName;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        /**
         * Read as a comma-separated list of resource patterns that replaces, not adds to, the
         * mybatis mapper locations when it has text.
         */
        public String getMybatisPath() {
            return mybatisPath;
        }

        public void setMybatisPath(String mybatisPath) {
            this.mybatisPath = mybatisPath;
        }

        /**
         * When blank, the config location from MybatisProperties is used instead.
         */
        public String getConfigLocation() {
            return configLocation;
        }

        public void setConfigLocation(String configLocation) {
            this.configLocation = configLocation;
        }
    }
}
