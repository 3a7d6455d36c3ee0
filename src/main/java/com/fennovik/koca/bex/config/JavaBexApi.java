/*
 * Java definition: bean is the Spring bean name, and method is a public method name that
 * JavaServiceExecutorImpl matches by name only.
 */
package com.fennovik.koca.bex.config;

/**
 * Java 接口：调用 bean 的方法
 */
public class JavaBexApi extends BexApi {
    private String bean;
    private String method;

    public String getBean() {
        return bean;
    }

    public void setBean(String bean) {
        this.bean = bean;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
