/*
 * Parses type mybatis elements into MybatisBexApi. Statement is required, but namespace is
 * optional: when it is missing it stays null, and the executor then uses its common mapper.
 */
package com.fennovik.koca.bex.config.parser.impl;

import com.fennovik.koca.bex.config.BexApi;
import com.fennovik.koca.bex.config.MybatisBexApi;
import com.fennovik.koca.bex.config.parser.AbstractBexParser;

import org.w3c.dom.Element;

public class MybatisBexParser extends AbstractBexParser<MybatisBexApi> {

    @Override
    public String getType() {
        return BexApi.TYPE_MYBATIS;
    }

    @Override
    protected MybatisBexApi createApi() {
        return new MybatisBexApi();
    }

    @Override
    protected void parseAttributes(MybatisBexApi api, Element element) {
        api.setNamespace(attribute(element, "namespace"));
        api.setStatement(required(api, element, "statement"));
    }
}
