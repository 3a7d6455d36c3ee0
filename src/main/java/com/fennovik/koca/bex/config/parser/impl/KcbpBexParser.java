/*
 * Parses type kcbp elements into KcbpBexApi. The function attribute is required; when it is
 * missing, loading stops with API_ATTRIBUTE_MISSING.
 */
package com.fennovik.koca.bex.config.parser.impl;

import com.fennovik.koca.bex.config.BexApi;
import com.fennovik.koca.bex.config.KcbpBexApi;
import com.fennovik.koca.bex.config.parser.AbstractBexParser;

import org.w3c.dom.Element;

public class KcbpBexParser extends AbstractBexParser<KcbpBexApi> {

    @Override
    public String getType() {
        return BexApi.TYPE_KCBP;
    }

    @Override
    protected KcbpBexApi createApi() {
        return new KcbpBexApi();
    }

    @Override
    protected void parseAttributes(KcbpBexApi api, Element element) {
        api.setFunction(required(api, element, "function"));
    }
}
