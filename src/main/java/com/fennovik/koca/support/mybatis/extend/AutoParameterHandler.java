/*
 * Collects the values that a statement's ? placeholders will receive, in placeholder order, as a
 * plain array, without binding them to a JDBC statement.
 */
package com.fennovik.koca.support.mybatis.extend;

import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.ParameterMode;
import org.apache.ibatis.session.Configuration;

/**
 * 描述：按BoundSql的参数映射顺序取出参数值，对应sql中的 ?
 */
public class AutoParameterHandler {

    /**
     * Supplies the type handler registry and the MetaObject factory used to read values.
     */
    private final Configuration configuration;

    public AutoParameterHandler(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Values are read the way MyBatis binds them: additional parameters first, then a parameter
     * object with its own type handler as a whole, else its property.
     */
    public Object[] setParameters(BoundSql boundSql, MappedStatement mappedStatement, Object parameterObject) {
        List<Object> values = new ArrayList<>();
        for (ParameterMapping parameterMapping : boundSql.getParameterMappings()) {
            // OUT parameters have no input value and add no element, so the array can be shorter
            // than the mapping list.
            if (parameterMapping.getMode() == ParameterMode.OUT) {
                continue;
            }
            String propertyName = parameterMapping.getProperty();
            if (boundSql.hasAdditionalParameter(propertyName)) {
                values.add(boundSql.getAdditionalParameter(propertyName));
            } else if (parameterObject == null) {
                values.add(null);
            } else if (configuration.getTypeHandlerRegistry().hasTypeHandler(parameterObject.getClass())) {
                values.add(parameterObject);
            } else {
                // Otherwise the property path is read from the object, for example "user.name"
                // from a map or a bean.
                values.add(configuration.newMetaObject(parameterObject).getValue(propertyName));
            }
        }
        return values.toArray();
    }
}
