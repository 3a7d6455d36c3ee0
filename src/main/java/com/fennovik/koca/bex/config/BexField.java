/*
 * Holds the enhancement settings parsed from one field element. AbstractBexParser reads each
 * property from the attribute of the same name, except defaultVal, cacheField and requestParam,
 * which come from default, cache-field and request-param. Any attribute that is absent or empty
 * stays null here, and ratio and scale are parsed into BigDecimal and Integer.
 */
package com.fennovik.koca.bex.config;

import java.math.BigDecimal;

/**
 * 结果字段的增强定义，每个非空属性由对应的结果处理器处理
 */
public class BexField {
    /**
     * Name is the only required attribute; without it, parsing stops with API_ATTRIBUTE_MISSING.
     */
    private String name;
    // 别名
    private String alias;
    // 空值时的默认值
    private String defaultVal;
    // 日期或数字格式
    private String format;
    // 脱敏类型
    private String mask;
    // 乘以的比例
    private BigDecimal ratio;
    // 保留的小数位数
    private Integer scale;
    // 字典名
    private String dict;
    // 缓存名及取其文本的字段
    private String cache;
    /**
     * This is read separately from cache, so the parser accepts either one without the other.
     */
    private String cacheField;
    // 取值的请求参数名
    private String requestParam;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDefaultVal() {
        return defaultVal;
    }

    public void setDefaultVal(String defaultVal) {
        this.defaultVal = defaultVal;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    /**
     * Ratio and scale are boxed so that a missing attribute (null) can be told apart from 0.
     */
    public BigDecimal getRatio() {
        return ratio;
    }

    public void setRatio(BigDecimal ratio) {
        this.ratio = ratio;
    }

    /**
     * Scale is parsed with Integer.valueOf, so text such as "2.5" fails while the file is loaded.
     */
    public Integer getScale() {
        return scale;
    }

    public void setScale(Integer scale) {
        this.scale = scale;
    }

    public String getDict() {
        return dict;
    }

    public void setDict(String dict) {
        this.dict = dict;
    }

    public String getCache() {
        return cache;
    }

    public void setCache(String cache) {
        this.cache = cache;
    }

    public String getCacheField() {
        return cacheField;
    }

    public void setCacheField(String cacheField) {
        this.cacheField = cacheField;
    }

    public String getRequestParam() {
        return requestParam;
    }

    public void setRequestParam(String requestParam) {
        this.requestParam = requestParam;
    }
}
