/*
 * Holds one parsed interface definition. AbstractBexParser fills in the id, type, desc, params and
 * fields. ApiServiceFacade picks the executor by type, and subclasses add the attributes their
 * executor needs.
 */
package com.fennovik.koca.bex.config;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个 BEX 接口的定义：编号、类型、参数及结果字段，各类型的子类带上其执行所需的属性
 */
public class BexApi {
    /**
     * These values are compared with both BexParser.getType and ServiceExecutor.getType, and they
     * are what an api element's type attribute must contain.
     */
    public static final String TYPE_JAVA = "java";
    public static final String TYPE_MYBATIS = "mybatis";
    public static final String TYPE_PROC = "proc";
    public static final String TYPE_KCBP = "kcbp";

    private String id;
    private String type;
    private String desc;
    /**
     * There are no setters for the lists, so the parser adds entries through the getters; the
     * lists start empty, never null.
     */
    private List<BexParam> params = new ArrayList<>();
    private List<BexField> fields = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<BexParam> getParams() {
        return params;
    }

    public List<BexField> getFields() {
        return fields;
    }
}
