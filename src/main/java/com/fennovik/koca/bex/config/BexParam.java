/*
 * Holds one param element's rules. Required is true only when the attribute reads true in any
 * letter case, and length stays 0 when the attribute is left out.
 */
package com.fennovik.koca.bex.config;

/**
 * 接口参数的定义：是否必填，最大长度（0 为不限）
 */
public class BexParam {
    private String name;
    private boolean required;
    private int length;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
