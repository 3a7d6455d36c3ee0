/*
 * Parses type proc elements into ProcBexApi. Procedure is required; data-source is optional, and
 * when it is left out the executor uses the default DataSource.
 */
package com.fennovik.koca.bex.config.parser.impl;

import com.fennovik.koca.bex.config.BexApi;
import com.fennovik.koca.bex.config.ProcBexApi;
import com.fennovik.koca.bex.config.parser.AbstractBexParser;

import org.w3c.dom.Element;

public class ProcBexParser extends AbstractBexParser<ProcBexApi> {

    @Override
    public String getType() {
        return BexApi.TYPE_PROC;
    }

    @Override
    protected ProcBexApi createApi() {
        return new ProcBexApi();
    }

    @Override
    protected void parseAttributes(ProcBexApi api, Element element) {
        api.setProcedure(required(api, element, "procedure"));
        api.setDataSource(attribute(element, "data-source"));
    }
}
