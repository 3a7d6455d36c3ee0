/*
 * Extends Spring's MyBatis factory bean so that MyBatis builds a KocaJdbcMybatisConfiguration and
 * mapper XML is parsed here instead of by the parent. The overridden setters keep copies of the
 * values buildSqlSessionFactory needs, while setMapperLocations keeps the files from the parent
 * entirely. After the parent builds the factory, each mapper file is parsed without DTD
 * validation. Its standard statements go through XMLMapperBuilder, and its batch and jdbcUpdate
 * nodes through XmlStatementBuilderEx.
 */
package com.fennovik.koca.support.mybatis.extend;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.ibatis.builder.IncompleteElementException;
import org.apache.ibatis.builder.MapperBuilderAssistant;
import org.apache.ibatis.builder.xml.XMLConfigBuilder;
import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.builder.xml.XMLMapperEntityResolver;
import org.apache.ibatis.executor.ErrorContext;
import org.apache.ibatis.parsing.XNode;
import org.apache.ibatis.parsing.XPathParser;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.springframework.core.io.Resource;

/**
 * 描述：SqlSessionFactoryBean扩展
 * mapper xml 中可以有 batch、jdbcUpdate 节点（mybatis的DTD中没有，故不做DTD校验），按 KocaJdbcMybatisConfiguration 注册
 */
public class SqlSessionFactoryBeanEx extends SqlSessionFactoryBean {

    /**
     * XPath union that selects both custom node kinds directly under mapper, in document order.
     */
    private static final String KOCA_JDBC_NODES = "/mapper/batch|/mapper/jdbcUpdate";

    private Resource configLocation;
    /**
     * Set from outside or from the config file in buildSqlSessionFactory; when it is already set,
     * the config file is not read here.
     */
    private Configuration configuration;
    private Properties configurationProperties;
    /**
     * Null when never set; no mapper files are parsed here in that case.
     */
    private Resource[] mapperLocations;

    @Override
    public void setConfigLocation(Resource configLocation) {
        super.setConfigLocation(configLocation);
        this.configLocation = configLocation;
    }

    @Override
    public void setConfiguration(Configuration configuration) {
        super.setConfiguration(configuration);
        this.configuration = configuration;
    }

    @Override
    public void setConfigurationProperties(Properties configurationProperties) {
        super.setConfigurationProperties(configurationProperties);
        this.configurationProperties = configurationProperties;
    }

    /**
     * Kept here and parsed after the factory is built: the parent would validate them against the DTD.
     */
    @Override
    public void setMapperLocations(Resource... mapperLocations) {
        this.mapperLocations = mapperLocations;
    }

    @Override
    protected SqlSessionFactory buildSqlSessionFactory() throws Exception {
        // a config file is read into a KocaJdbcMybatisConfiguration instead of the parent's plain one
        if (configuration == null && configLocation != null) {
            try (InputStream inputStream = configLocation.getInputStream()) {
                // XMLConfigBuilder instantiates the given Configuration subclass; the null
                // environment argument selects the file's default environment.
                setConfiguration(new XMLConfigBuilder(KocaJdbcMybatisConfiguration.class, inputStream, null, configurationProperties).parse());
            }
            // Cleared so that the parent builds from the parsed configuration only.
            setConfigLocation(null);
        }
        // The cast below requires a KocaJdbcMybatisConfiguration, supplied either through
        // setConfiguration or through the config file branch above.
        SqlSessionFactory sqlSessionFactory = super.buildSqlSessionFactory();
        KocaJdbcMybatisConfiguration targetConfiguration = (KocaJdbcMybatisConfiguration) sqlSessionFactory.getConfiguration();
        if (mapperLocations != null) {
            for (Resource mapperLocation : mapperLocations) {
                // Skips null entries and files already loaded under the same resource string, such
                // as one matched by two patterns.
                if (mapperLocation != null && !targetConfiguration.isResourceLoaded(mapperLocation.toString())) {
                    parseMapper(targetConfiguration, mapperLocation);
                }
            }
            // statements that referred to elements of files parsed later
            targetConfiguration.getKocaJdbcStatements().removeIf(SqlSessionFactoryBeanEx::parsed);
        }
        return sqlSessionFactory;
    }

    /**
     * Parses the standard parts first, so the custom nodes can use sql fragments, result maps and
     * caches declared in the same file.
     */
    private void parseMapper(KocaJdbcMybatisConfiguration configuration, Resource mapperLocation) throws IOException {
        try (InputStream inputStream = mapperLocation.getInputStream()) {
            // The entity resolver supplies the mapper DTD locally instead of fetching it.
            XPathParser parser = new XPathParser(inputStream, false, configuration.getVariables(), new XMLMapperEntityResolver());
            // only this constructor takes a parser that does not validate
            Constructor<XMLMapperBuilder> constructor = XMLMapperBuilder.class.getDeclaredConstructor(
                    XPathParser.class, Configuration.class, String.class, Map.class);
            constructor.setAccessible(true);
            // XMLMapperBuilder handles select, insert, update and delete only, leaving batch and
            // jdbcUpdate nodes to the passes below. The shared sqlFragments map lets fragments
            // from other files be included.
            constructor.newInstance(parser, configuration, mapperLocation.toString(), configuration.getSqlFragments()).parse();

            // A separate assistant with the same resource name and namespace, so the custom
            // statement ids get the mapper's namespace prefix.
            MapperBuilderAssistant builderAssistant = new MapperBuilderAssistant(configuration, mapperLocation.toString());
            builderAssistant.setCurrentNamespace(parser.evalNode("/mapper").getStringAttribute("namespace"));
            List<XNode> nodes = parser.evalNodes(KOCA_JDBC_NODES);
            // as MyBatis does: statements for the current database id first, then those without one
            if (configuration.getDatabaseId() != null) {
                buildStatements(configuration, builderAssistant, nodes, configuration.getDatabaseId());
            }
            // In this pass, nodes that carry a databaseId are skipped by the parent builder, so
            // the database-specific pass above takes precedence.
            buildStatements(configuration, builderAssistant, nodes, null);
        } catch (Exception e) {
            // Wraps any failure, including reflection errors, with the resource name.
            throw new IOException("Failed to parse mapping resource: '" + mapperLocation + "'", e);
        } finally {
            // ErrorContext is per thread, so it is reset whether parsing succeeds or fails,
            // keeping this file's state out of the next one.
            ErrorContext.instance().reset();
        }
    }

    private void buildStatements(KocaJdbcMybatisConfiguration configuration, MapperBuilderAssistant builderAssistant,
                                 List<XNode> nodes, String databaseId) {
        for (XNode node : nodes) {
            // Each node gets its own builder; one that fails on an unresolved reference is queued
            // on the configuration and retried after all files are parsed.
            XmlStatementBuilderEx statementBuilder = new XmlStatementBuilderEx(configuration, builderAssistant, node, databaseId);
            if (!parsed(statementBuilder)) {
                configuration.addKocaJdbcStatements(statementBuilder);
            }
        }
    }

    /**
     * Returns true when parsing ran to the end. IncompleteElementException means the node referred
     * to something not yet defined, such as a result map in a later file; any other exception
     * propagates. As the removeIf predicate, a retry that succeeds drops the builder from the
     * queue, and one that fails again stays.
     */
    private static boolean parsed(XmlStatementBuilderEx statementBuilder) {
        try {
            statementBuilder.parseStatementNode();
            return true;
        } catch (IncompleteElementException e) {
            return false;
        }
    }
}
