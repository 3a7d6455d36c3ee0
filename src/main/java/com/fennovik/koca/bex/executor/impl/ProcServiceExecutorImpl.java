/*
 * Runs proc interfaces with SimpleJdbcCall on the chosen DataSource and hands params over for
 * matching to the procedure's parameters by name. If the output contains the first result set,
 * that result set is returned alone; otherwise the whole map of output values is returned.
 */
package com.fennovik.koca.bex.executor.impl;

import com.fennovik.koca.bex.BexMessage;
import com.fennovik.koca.bex.config.BexApi;
import com.fennovik.koca.bex.config.ProcBexApi;
import com.fennovik.koca.bex.executor.ServiceExecutor;
import com.fennovik.koca.core.exception.BaseRuntimeException;
import com.fennovik.koca.support.datasource.DataSourceUtils;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.simple.SimpleJdbcCall;
import org.springframework.util.StringUtils;

/**
 * 调用存储过程：定义给出数据源 id 时在该数据源上，否则在默认数据源上；参数按名称传入。
 * 过程返回结果集时返回第一个结果集，否则返回输出参数
 */
public class ProcServiceExecutorImpl implements ServiceExecutor<ProcBexApi> {
    /**
     * SimpleJdbcCall uses this key for the first result set a procedure returns when the set has
     * no declared name.
     */
    private static final String FIRST_RESULT_SET = "#result-set-1";

    @Autowired
    private ObjectProvider<DataSource> dataSources;

    @Override
    public String getType() {
        return BexApi.TYPE_PROC;
    }

    @Override
    public Object execute(ProcBexApi api, Map<String, Object> params) {
        DataSource dataSource = StringUtils.hasText(api.getDataSource()) ? DataSourceUtils.get(api.getDataSource()) : dataSources.getIfAvailable();
        if (dataSource == null) {
            // With no data-source id, the message shows null, because the default DataSource was
            // missing.
            throw new BaseRuntimeException(BexMessage.DATA_SOURCE_NOT_FOUND, null, api.getDataSource());
        }
        // A new SimpleJdbcCall is created on every call, so the procedure's metadata is read again
        // each time.
        Map<String, Object> out = new SimpleJdbcCall(dataSource).withProcedureName(api.getProcedure()).execute(params);
        return out.containsKey(FIRST_RESULT_SET) ? out.get(FIRST_RESULT_SET) : out;
    }
}
