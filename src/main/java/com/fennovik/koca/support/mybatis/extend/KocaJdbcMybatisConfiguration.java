/*
 * Extends the MyBatis configuration with a mapper registry, a list of pending statement builders,
 * and a map from mapper method ids to the XML node names that declared them. Mapper registration
 * and lookup are routed to MapperRegistryEx. MapperMethodEx later reads getNodeName to choose how
 * a method runs and getAutoParameterHandler to bind its parameters. setConfiguration copies
 * settings and the named caches, result maps, parameter maps and key generators from an existing
 * configuration, so this class can stand in for one built elsewhere.
 */
package com.fennovik.koca.support.mybatis.extend;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.function.Function;

import org.apache.ibatis.binding.MapperRegistry;
import org.apache.ibatis.cache.Cache;
import org.apache.ibatis.executor.keygen.KeyGenerator;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.mapping.ParameterMap;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;

/**
 * jdbc,批量功能使用的配置
 * 使用封装的xmlStatementBuilder，并轻量级存储xml配置的方法类型
 */
public class KocaJdbcMybatisConfiguration extends Configuration {

    /**
     * The mapper methods below go to this registry rather than the base class's, so proxies are
     * produced by MapperRegistryEx, which is given this configuration.
     */
    private final MapperRegistry mapperRegistry = new MapperRegistryEx(this);
    /**
     * Holds builders added through addKocaJdbcStatements in insertion order; the getter returns
     * this live list, not a copy.
     */
    private final Collection<XmlStatementBuilderEx> kocaJdbcStatements = new LinkedList<>();

    /**
     * 轻量级的保存xml配置的方法名和类型关系
     */
    private Map<String, String> methodNodeNameMap = new HashMap<>(10);

    /**
     * Built on every construction path (directly in two constructors, through setConfiguration in
     * the third) and handed to each MapperMethodEx to turn a BoundSql into positional values.
     */
    private AutoParameterHandler autoParameterHandler;

    public KocaJdbcMybatisConfiguration(Environment environment) {
        super(environment);
        this.autoParameterHandler = new AutoParameterHandler(this);
    }

    public KocaJdbcMybatisConfiguration() {
        this.autoParameterHandler = new AutoParameterHandler(this);
    }

    public KocaJdbcMybatisConfiguration(Configuration configuration) {
        // The implicit no-argument super constructor runs first, then setConfiguration overwrites
        // its defaults with the given configuration's values.
        setConfiguration(configuration);
    }

    public void setConfiguration(Configuration configuration) {
        this.autoParameterHandler = new AutoParameterHandler(this);
        // Settings are copied one by one; mapped statements, mappers and anything not listed here
        // are not carried over.
        setEnvironment(configuration.getEnvironment());
        setSafeRowBoundsEnabled(configuration.isSafeRowBoundsEnabled());
        setSafeResultHandlerEnabled(configuration.isSafeResultHandlerEnabled());
        setMapUnderscoreToCamelCase(configuration.isMapUnderscoreToCamelCase());
        setAggressiveLazyLoading(configuration.isAggressiveLazyLoading());
        setMultipleResultSetsEnabled(configuration.isMultipleResultSetsEnabled());
        setUseGeneratedKeys(configuration.isUseGeneratedKeys());
        setUseColumnLabel(configuration.isUseColumnLabel());
        setCacheEnabled(configuration.isCacheEnabled());
        setCallSettersOnNulls(configuration.isCallSettersOnNulls());
        setUseActualParamName(configuration.isUseActualParamName());
        setReturnInstanceForEmptyRow(configuration.isReturnInstanceForEmptyRow());
        setLogPrefix(configuration.getLogPrefix());
        setLogImpl(configuration.getLogImpl());
        setVfsImpl(configuration.getVfsImpl());
        setLocalCacheScope(configuration.getLocalCacheScope());
        setJdbcTypeForNull(configuration.getJdbcTypeForNull());
        setLazyLoadTriggerMethods(configuration.getLazyLoadTriggerMethods());
        setDefaultStatementTimeout(configuration.getDefaultStatementTimeout());
        setDefaultFetchSize(configuration.getDefaultFetchSize());
        setDefaultResultSetType(configuration.getDefaultResultSetType());
        setDefaultExecutorType(configuration.getDefaultExecutorType());
        setAutoMappingBehavior(configuration.getAutoMappingBehavior());
        setAutoMappingUnknownColumnBehavior(configuration.getAutoMappingUnknownColumnBehavior());
        setVariables(configuration.getVariables());
        setReflectorFactory(configuration.getReflectorFactory());
        setObjectFactory(configuration.getObjectFactory());
        setObjectWrapperFactory(configuration.getObjectWrapperFactory());
        setLazyLoadingEnabled(configuration.isLazyLoadingEnabled());
        setProxyFactory(configuration.getProxyFactory());
        setDatabaseId(configuration.getDatabaseId());
        setConfigurationFactory(configuration.getConfigurationFactory());
        // Named objects are copied last, each through copyNamed, so both full and short ids
        // resolve in this configuration.
        copyNamed(configuration.getCacheNames(), configuration::getCache, caches);
        copyNamed(configuration.getResultMapNames(), configuration::getResultMap, resultMaps);
        copyNamed(configuration.getParameterMapNames(), configuration::getParameterMap, parameterMaps);
        copyNamed(configuration.getKeyGeneratorNames(), configuration::getKeyGenerator, keyGenerators);
    }

    /**
     * Putting a full name into a strict map also puts its short name, so full names go first and a
     * name already present is skipped.
     */
    private static <V> void copyNamed(Collection<String> names, Function<String, V> source, Map<String, V> target) {
        // Because sorted consumes the whole stream before passing anything on, the filter sees
        // entries added by earlier puts; for ids rm and ns.rm the order is ns.rm then rm, putting
        // ns.rm also stores rm, so the later rm is skipped instead of colliding.
        names.stream().sorted(Comparator.comparing(id -> !id.contains("."))).filter(id -> !target.containsKey(id))
                .forEach(id -> target.put(id, source.apply(id)));
    }

    public void addMappers(String packageName, Class<?> superType) {
        mapperRegistry.addMappers(packageName, superType);
    }

    public void addMappers(String packageName) {
        mapperRegistry.addMappers(packageName);
    }

    @Override
    public <T> void addMapper(Class<T> type) {
        mapperRegistry.addMapper(type);
    }

    public <T> T getMapper(Class<T> type, SqlSession sqlSession) {
        return mapperRegistry.getMapper(type, sqlSession);
    }

    @Override
    public boolean hasMapper(Class<?> type) {
        return mapperRegistry.hasMapper(type);
    }

    public Collection<XmlStatementBuilderEx> getKocaJdbcStatements() {
        return kocaJdbcStatements;
    }

    public void addKocaJdbcStatements(XmlStatementBuilderEx incompleteStatement) {
        kocaJdbcStatements.add(incompleteStatement);
    }

    public Map<String, String> getMethodNodeNameMap() {
        return methodNodeNameMap;
    }

    /**
     * Keys are full method ids, the interface type name plus a dot plus the method name, as
     * MapperMethodEx builds them.
     */
    public boolean isKocaJdbcMethod(String method) {
        return methodNodeNameMap.keySet().contains(method);
    }

    /**
     * A repeated method id replaces the node name stored earlier.
     */
    public void addKocaJdbcMethod(String method, String nodeName) {
        methodNodeNameMap.put(method, nodeName);
    }

    public String getNodeName(String method) {
        return methodNodeNameMap.get(method);
    }

    public AutoParameterHandler getAutoParameterHandler() {
        return autoParameterHandler;
    }
}
