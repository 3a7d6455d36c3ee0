/*
 * Runs kcbp interfaces through KcbpClient.call with the function and params. The client is looked
 * up through ObjectProvider on every call, so this executor can exist in an application that has
 * no KcbpClient bean.
 */
package com.fennovik.koca.bex.executor.impl;

import com.fennovik.koca.bex.BexMessage;
import com.fennovik.koca.bex.config.BexApi;
import com.fennovik.koca.bex.config.KcbpBexApi;
import com.fennovik.koca.bex.executor.ServiceExecutor;
import com.fennovik.koca.core.exception.BaseRuntimeException;
import com.fennovik.koca.kcbp.client.KcbpClient;

import java.util.Map;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 经应用提供的 KcbpClient 调用 KCBP 功能号
 */
public class KcbpServiceExecutorImpl implements ServiceExecutor<KcbpBexApi> {

    @Autowired
    private ObjectProvider<KcbpClient> kcbpClients;

    @Override
    public String getType() {
        return BexApi.TYPE_KCBP;
    }

    @Override
    public Object execute(KcbpBexApi api, Map<String, Object> params) {
        // getIfAvailable returns null when no KcbpClient bean is defined.
        KcbpClient kcbpClient = kcbpClients.getIfAvailable();
        if (kcbpClient == null) {
            // The message names the kcbp type, as in [kcbp]类型的执行器不可用.
            throw new BaseRuntimeException(BexMessage.EXECUTOR_UNAVAILABLE, null, getType());
        }
        return kcbpClient.call(api.getFunction(), params);
    }
}
