/*
 * Contract for running one interface type. ApiServiceFacade gets the executor for the api's type
 * from BexExecutorLoader and passes it the checked params.
 */
package com.fennovik.koca.bex.executor;

import com.fennovik.koca.bex.config.BexApi;

import java.util.Map;

/**
 * 一种类型接口的执行器
 */
public interface ServiceExecutor<T extends BexApi> {

    /**
     * @return 所执行的接口类型
     */
    String getType();

    Object execute(T api, Map<String, Object> params);
}
