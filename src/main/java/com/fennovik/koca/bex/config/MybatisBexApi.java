/*
 * MyBatis definition: the executor joins namespace and statement with a dot, so "user" and "list"
 * give "user.list". When namespace has no text, the configured common mapper is used instead.
 */
package com.fennovik.koca.bex.config;

/**
 * MyBatis 接口：执行命名空间下的语句，未给命名空间时用公共 mapper
 */
public class MybatisBexApi extends BexApi {
    private String namespace;
    private String statement;

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getStatement() {
        return statement;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }
}
