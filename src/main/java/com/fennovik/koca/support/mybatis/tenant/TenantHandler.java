/*
 * Supplies the tenant id and column name; tables opt in through isHandle, false by default.
 */
package com.fennovik.koca.support.mybatis.tenant;

public interface TenantHandler {

    String TENANT_ID = "tenant_id";

    String getTenantId(final boolean where);

    default String getTenantIdColumn() {
        return TENANT_ID;
    }

    default boolean isHandle(String tableName) {
        return false;
    }
}
