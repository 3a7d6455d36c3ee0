/*
 * Runs a mapper method either as a single JDBC update or as a batch over a list of elements,
 * chosen by the XML node name recorded for the method in KocaJdbcMybatisConfiguration. The
 * constructor resolves that name into a TypeMethodEnum and caches the mapped statement, parameter
 * handler and two executors. For an update, the arguments become one BoundSql whose positional
 * values go to JdbcHelperExecutor. For a batch, each element is bound separately and elements are
 * grouped by generated SQL text. Each group then runs through DbStreamExecutor, with its ?
 * placeholders rewritten as named ones.
 */
package com.fennovik.koca.support.mybatis.extend;

import com.fennovik.koca.core.util.TypeUtils;
import com.fennovik.koca.support.datasource.DataSourceContextHolder;
import com.fennovik.koca.support.mybatis.extend.executor.DbStreamExecutor;
import com.fennovik.koca.support.mybatis.extend.executor.JdbcHelperExecutor;
import com.fennovik.koca.support.mybatis.extend.executor.TypeMethodEnum;
import com.fennovik.koca.support.mybatis.model.XmlStatementModel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.binding.MapperMethod;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.defaults.DefaultSqlSession;

/**
 * 描述：批量处理方法
 * 两种功能，一种是jdbc更新操作，一种是批量的增删改操作
 */
public class MapperMethodEx extends MapperMethod {

    private final MapperMethod.SqlCommand command;
    private final MapperMethod.MethodSignature method;
    private final Method interfaceMethod;

    private final JdbcHelperExecutor jdbcHelperExecutor;
    private final DbStreamExecutor dbStreamExecutor;

    private final TypeMethodEnum type;

    private final MappedStatement mappedStatement;

    private final AutoParameterHandler autoParameterHandler;


    /**
     * config must be a KocaJdbcMybatisConfiguration; it is cast twice below, and any other
     * configuration throws ClassCastException.
     */
    public MapperMethodEx(Class<?> mapperInterface, Method method, Configuration config) {
        super(mapperInterface, method, config);
        this.jdbcHelperExecutor = new JdbcHelperExecutor();
        this.dbStreamExecutor = new DbStreamExecutor();

        this.command = new SqlCommand(config, mapperInterface, method);
        this.method = new MethodSignature(config, mapperInterface, method);
        this.interfaceMethod = method;
        String nodeName = ((KocaJdbcMybatisConfiguration) config).getNodeName(mapperInterface.getTypeName() + "." + interfaceMethod.getName());
        // The node name is uppercased and must equal a TypeMethodEnum constant; a method with no
        // recorded node name throws NullPointerException here, and an unknown name makes valueOf
        // throw IllegalArgumentException, so construction fails early.
        this.type = TypeMethodEnum.valueOf(nodeName.toUpperCase());
        this.mappedStatement = config.getMappedStatement(command.getName());
        this.autoParameterHandler = ((KocaJdbcMybatisConfiguration) config).getAutoParameterHandler();
    }

    @Override
    public Object execute(SqlSession sqlSession, Object[] args) {
        Object result = null;
        // Only JDBCUPDATE and BATCH do work; any other type returns null without running SQL.
        if (TypeMethodEnum.JDBCUPDATE.equals(type)) {
            result = update(args);
        } else if (TypeMethodEnum.BATCH.equals(type)) {
            result = batch(args);
        }
        return result;
    }

    private Object batch(Object[] args) {
        // The first argument must be a List of elements; a null list has nothing to run and
        // returns 0.
        List objectList = (List) args[0];
        if (objectList == null) {
            return 0;
        }
        Integer fetchSize = mappedStatement.getFetchSize();

        Map<String, List<Object>> sqlParamMap = new HashMap<>(8);
        Map<String, List<ParameterMapping>> parameterMappingMap = new HashMap<>(8);
        Long timeBgn = System.currentTimeMillis();
        for (Object object : objectList) {
            // Each element is converted as if it were the method's sole argument, so dynamic SQL
            // is evaluated separately for every element.
            Object param = method.convertArgsToSqlCommandParam(new Object[]{object});
            //封装关键入口
            BoundSql boundSql = mappedStatement.getBoundSql(wrapCollection(param));
            // A simple-type or null element is wrapped in a map keyed by the first parameter's
            // property. For example, 5 with #{id} becomes {id=5}, so named binding can find it.
            if ((object == null || TypeUtils.isBaseType(object.getClass())) && boundSql.getParameterMappings().size() >= 1) {
                Map map = new HashMap(1);
                map.put(boundSql.getParameterMappings().get(0).getProperty(), object);
                object = map;
            }

            // Elements whose SQL renders to the same text share one group, and only the first
            // element's parameter mappings are kept for rewriting that SQL; three elements where
            // one skips an optional clause may give two groups.
            if (sqlParamMap.containsKey(boundSql.getSql())) {
                sqlParamMap.get(boundSql.getSql()).add(object);
            } else {
                List<Object> paramList = new ArrayList<>();
                paramList.add(object);
                sqlParamMap.put(boundSql.getSql(), paramList);
                parameterMappingMap.put(boundSql.getSql(), boundSql.getParameterMappings());
            }
        }
        Long timeEnd = System.currentTimeMillis();
        // Prints to standard output the milliseconds spent binding all elements.
        System.out.println("useTime" + (timeEnd - timeBgn));

        int num = 0;
        // The data source id is read once and passed with every group.
        String dataSourceId = DataSourceContextHolder.getDataSource();
        // Groups run in HashMap key order, which need not match element order, and num sums the
        // counts the executor returns.
        for (String sql : sqlParamMap.keySet()) {
            String namedSql = getExecuteNamedSql(sql, parameterMappingMap.get(sql));
            num += dbStreamExecutor.execute(new XmlStatementModel(
                    interfaceMethod.getName(),
                    namedSql,
                    dataSourceId,
                    type,
                    fetchSize), sqlParamMap.get(sql));
        }
        return num;
    }


    private Object update(Object[] args) {

        Integer fetchSize = mappedStatement.getFetchSize();

        // All arguments are converted together, unlike batch, which converts one element at a
        // time.
        Object param = method.convertArgsToSqlCommandParam(args);

        //封装关键入口
        BoundSql boundSql = mappedStatement.getBoundSql(wrapCollection(param));
        Object[] objects = handleParam(boundSql);
        // The SQL keeps its ? placeholders here and the values from handleParam are positional;
        // the data source id is passed as null.
        return jdbcHelperExecutor.execute(new XmlStatementModel(
                interfaceMethod.getName(),
                boundSql.getSql(),
                null,
                type,
                fetchSize), objects);
    }


    /**
     * Replaces each ? from left to right with a colon and the matching mapping's property; insert
     * into t(a,b) values(?,?) with mappings a and b becomes insert into t(a,b) values(:a,:b).
     */
    private String getExecuteNamedSql(String sql, List<ParameterMapping> parameterMappings) {
        StringBuffer stringBuffer = new StringBuffer(sql);
        for (ParameterMapping parameterMapping : parameterMappings) {
            int index = stringBuffer.indexOf("?");
            stringBuffer.replace(index, index + 1, ":" + parameterMapping.getProperty());
        }
        return stringBuffer.toString();
    }


    private Object[] handleParam(BoundSql boundSql) {
        // Values are read from the BoundSql's own parameter object, which is the value
        // wrapCollection produced.
        return autoParameterHandler.setParameters(boundSql, mappedStatement, boundSql.getParameterObject());
    }

    /**
     * Wraps collections and arrays so mapper XML can refer to them by name: a List L becomes
     * {collection=L, list=L}, another Collection C becomes {collection=C}, an array A becomes
     * {array=A}; anything else, including null, is returned unchanged.
     */
    private Object wrapCollection(final Object object) {
        if (object instanceof Collection) {
            DefaultSqlSession.StrictMap<Object> map = new DefaultSqlSession.StrictMap<>();
            map.put("collection", object);
            if (object instanceof List) {
                map.put("list", object);
            }
            return map;
        } else if (object != null && object.getClass().isArray()) {
            DefaultSqlSession.StrictMap<Object> map = new DefaultSqlSession.StrictMap<>();
            map.put("array", object);
            return map;
        }
        return object;
    }
}
