/*
 * Parses type java elements into JavaBexApi. Both bean and method are required, so a missing one
 * stops loading with API_ATTRIBUTE_MISSING, which names the interface.
 */
package com.fennovik.koca.bex.config.parser.impl;

import com.fennovik.koca.bex.config.BexApi;
import com.fennovik.koca.bex.config.JavaBexApi;
import com.fennovik.koca.bex.config.parser.AbstractBexParser;

import org.w3c.dom.Element;

public class JavaBexParser extends AbstractBexParser<JavaBexApi> {

    @Override
    public String getType() {
        return BexApi.TYPE_JAVA;
    }

    @Override
    protected JavaBexApi createApi() {
        return new JavaBexApi();
    }

    @Override
    protected void parseAttributes(JavaBexApi api, Element element) {
        api.setBean(required(api, element, "bean"));
        api.setMethod(required(api, element, "method"));
    }
}
