/*
 * Runs one interface by id through a fixed pipeline. It looks up the definition, resolves the body
 * into params, adds common params, runs every ParamHandler, executes with the executor for the
 * api's type, applies the null fallback and enhances the result. BexIdLogAspect wraps this method.
 * BaseRuntimeException and BizException are returned as error Results and logged at warn level;
 * any other Exception is logged with its stack trace and returned as EXECUTE_ERROR.
 */
package com.fennovik.koca.bex.facade;

import com.fennovik.koca.bex.BexMessage;
import com.fennovik.koca.bex.config.BexApi;
import com.fennovik.koca.bex.executor.NullBexFallback;
import com.fennovik.koca.bex.executor.ServiceExecutor;
import com.fennovik.koca.bex.init.BexConfigLoader;
import com.fennovik.koca.bex.init.BexExecutorLoader;
import com.fennovik.koca.bex.init.BexHandlerLoader;
import com.fennovik.koca.bex.param.CommonParamHandler;
import com.fennovik.koca.bex.param.provider.CommonParamProvider;
import com.fennovik.koca.bex.support.BexArgumentResolver;
import com.fennovik.koca.bex.support.BexResultEnhanceService;
import com.fennovik.koca.bex.support.ParamHandler;
import com.fennovik.koca.core.exception.BaseRuntimeException;
import com.fennovik.koca.core.exception.BizException;
import com.fennovik.koca.core.exception.ErrorLevel;
import com.fennovik.koca.core.exception.ExceptionLevel;
import com.fennovik.koca.core.exception.MutableCodeMessage;
import com.fennovik.koca.core.protocol.PageListResult;
import com.fennovik.koca.core.protocol.Result;
import com.fennovik.koca.core.protocol.page.PageList;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 按 id 执行接口：解析参数，加入公共参数，检查参数，由该类型的执行器执行，结果为 null 时经 fallback，再增强结果。
 * 未知的 id、被拒绝的参数与执行失败都以错误的 Result 返回
 */
public class ApiServiceFacade {

    private static final Logger log = LoggerFactory.getLogger(ApiServiceFacade.class);

    /**
     * The resolver and the enhance service are required constructor arguments; the hooks further
     * down are optional and set through setters.
     */
    private final BexArgumentResolver argumentResolver;

    private final BexResultEnhanceService resultEnhanceService;

    @Autowired
    private BexConfigLoader bexConfigLoader;

    @Autowired
    private BexExecutorLoader bexExecutorLoader;

    @Autowired
    private BexHandlerLoader bexHandlerLoader;

    /**
     * Common params are added only when both this handler and the provider below are set.
     */
    private CommonParamHandler commonParamHandler;

    private CommonParamProvider commonParamProvider;

    private NullBexFallback bexFallback;

    public ApiServiceFacade(BexArgumentResolver argumentResolver, BexResultEnhanceService resultEnhanceService) {
        this.argumentResolver = argumentResolver;
        this.resultEnhanceService = resultEnhanceService;
    }

    /**
     * @param bexId 接口 id
     * @param body JSON 请求体，可为 null
     * @return 成功时 code 为 0，数据在 data 中，一页数据时为 PageListResult
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Result<Object> execute(String bexId, String body) {
        try {
            BexApi api = bexConfigLoader.getApi(bexId);
            if (api == null) {
                throw new BaseRuntimeException(BexMessage.API_NOT_FOUND, null, bexId);
            }
            // Everything from here to execution works on this one mutable map.
            Map<String, Object> params = argumentResolver.resolve(api, body);
            if (commonParamHandler != null && commonParamProvider != null) {
                commonParamHandler.handle(api, params, commonParamProvider);
            }
            // Any handler that throws stops the call before execution, and the exception becomes
            // an error Result below.
            for (ParamHandler paramHandler : bexHandlerLoader.getParamHandlers()) {
                paramHandler.handle(api, params);
            }
            // The cast to ServiceExecutor<BexApi> is unchecked, so the executor registered for a
            // type must accept the matching BexApi subclass.
            ServiceExecutor<BexApi> executor = bexExecutorLoader.getExecutor(api.getType());
            if (executor == null) {
                throw new BaseRuntimeException(BexMessage.EXECUTOR_UNAVAILABLE, null, api.getType());
            }
            Object data = executor.execute(api, params);
            // The fallback runs only for null data, and only when one has been set.
            if (data == null && bexFallback != null) {
                data = bexFallback.fallback(api, params);
            }
            // Enhancement always runs, even when data is still null.
            data = resultEnhanceService.enhance(api, data, params);

            Result<Object> result;
            // A paged MyBatis select, for example, returns a PageList here and goes out as a
            // PageListResult.
            if (data instanceof PageList) {
                PageListResult pageListResult = new PageListResult<>();
                pageListResult.setPageList((PageList) data);
                result = pageListResult;
            } else {
                result = new Result<>();
                result.setData(data);
            }
            result.setMsg(BexMessage.SUCCESS);
            return result;
        } catch (BaseRuntimeException e) {
            // Keeps the exception's own code, template, level and args.
            return refused(bexId, error(e.getCode(), e.getMessage(), e.getLevel(), e.getArgs()));
        } catch (BizException e) {
            // BizException is always reported at normal level, whatever its source.
            return refused(bexId, error(e.getCode(), e.getMessage(), ExceptionLevel.LEVEL_NORMAL, e.getArgs()));
        } catch (Exception e) {
            log.error("BEX接口[{}]执行失败", bexId, e);
            // For example, an unknown bean name in bean q1 gives 接口[q1]执行失败: followed by the
            // exception message.
            return error(BexMessage.EXECUTE_ERROR.getCode(), BexMessage.EXECUTE_ERROR.getMessage(), BexMessage.EXECUTE_ERROR.getLevel(),
                    new Object[] {bexId, e.getMessage()});
        }
    }

    private Result<Object> refused(String bexId, Result<Object> result) {
        // Logs at warn level without a stack trace, since these failures are expected rejections.
        log.warn("BEX接口[{}]执行失败:{}", bexId, result.getMsg());
        return result;
    }

    /**
     * Packs the code, template and level into a MutableCodeMessage, and the args fill its
     * placeholders.
     */
    private Result<Object> error(String code, String message, ErrorLevel level, Object[] args) {
        return new Result<>(new MutableCodeMessage(code, message, level), args);
    }

    public void setCommonParamHandler(CommonParamHandler commonParamHandler) {
        this.commonParamHandler = commonParamHandler;
    }

    public void setCommonParamProvider(CommonParamProvider commonParamProvider) {
        this.commonParamProvider = commonParamProvider;
    }

    public void setBexFallback(NullBexFallback bexFallback) {
        this.bexFallback = bexFallback;
    }
}
