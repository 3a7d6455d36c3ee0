/*
 * Lists the result codes, message templates and severity levels that BEX reports through the
 * ResultMessage getters. A constant is thrown inside a BaseRuntimeException together with
 * arguments for its {0} and {1} placeholders; for example, API_NOT_FOUND is thrown with the
 * interface id. ApiServiceFacade later copies the code, template and level into the returned
 * Result.
 */
package com.fennovik.koca.bex;

import com.fennovik.koca.core.exception.ExceptionLevel;
import com.fennovik.koca.core.exception.ResultMessage;

/**
 * BEX 的结果编码与消息模板（MessageFormat 占位符）
 */
public enum BexMessage implements ResultMessage {
    /**
     * SUCCESS is set on every successful Result, and its code 0 is the only one outside the 1002xx
     * range.
     */
    SUCCESS("0", "执行成功", ExceptionLevel.LEVEL_NORMAL),
    API_NOT_FOUND("100201", "接口[{0}]不存在", ExceptionLevel.LEVEL_NORMAL),
    API_TYPE_UNKNOWN("100202", "接口[{0}]的类型[{1}]不支持", ExceptionLevel.LEVEL_CRITICAL),
    API_ATTRIBUTE_MISSING("100203", "接口[{0}]缺少属性[{1}]", ExceptionLevel.LEVEL_CRITICAL),
    API_FILE_ERROR("100204", "BEX配置文件[{0}]读取失败:{1}", ExceptionLevel.LEVEL_CRITICAL),
    PARAM_KEY_MISSING("100205", "参数[{0}]缺失", ExceptionLevel.LEVEL_NORMAL),
    PARAM_REQUIRED("100206", "参数[{0}]不能为空", ExceptionLevel.LEVEL_NORMAL),
    PARAM_EMPTY_STRING("100207", "参数[{0}]不能为空串", ExceptionLevel.LEVEL_NORMAL),
    PARAM_TOO_LONG("100208", "参数[{0}]长度不能超过{1}", ExceptionLevel.LEVEL_NORMAL),
    METHOD_NOT_FOUND("100209", "Bean[{0}]没有方法[{1}]", ExceptionLevel.LEVEL_CRITICAL),
    EXECUTOR_UNAVAILABLE("100210", "[{0}]类型的执行器不可用", ExceptionLevel.LEVEL_CRITICAL),
    DATA_SOURCE_NOT_FOUND("100211", "数据源[{0}]不存在", ExceptionLevel.LEVEL_CRITICAL),
    MASK_TYPE_UNKNOWN("100212", "脱敏类型[{0}]不存在", ExceptionLevel.LEVEL_CRITICAL),
    /**
     * Nothing throws this constant. ApiServiceFacade builds it for unexpected exceptions, filling
     * {0} with the interface id and {1} with the exception message.
     */
    EXECUTE_ERROR("100299", "接口[{0}]执行失败:{1}", ExceptionLevel.LEVEL_CRITICAL);

    private final String code;
    private final String message;
    private final ExceptionLevel level;

    BexMessage(String code, String message, ExceptionLevel level) {
        this.code = code;
        this.message = message;
        this.level = level;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public ExceptionLevel getLevel() {
        return level;
    }
}
