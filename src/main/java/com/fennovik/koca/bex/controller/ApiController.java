/*
 * Exposes BEX over HTTP. A single call is passed to ApiServiceFacade.execute, timed, given to the
 * optional BexLogRecorder, and then optionally turned into the application's protocol by
 * BexProtocolTransformer. The multi endpoint hands its body to MultiBexHandler along with execute
 * as the function for each call.
 */
package com.fennovik.koca.bex.controller;

import com.fennovik.koca.bex.facade.ApiServiceFacade;
import com.fennovik.koca.bex.multi.MultiBexHandler;
import com.fennovik.koca.core.protocol.Result;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * BEX 的 HTTP 入口：POST /bex/{bexId} 以 JSON 请求体执行一个接口；POST /bex/multi 在一个请求中执行多个接口
 */
@RestController
public class ApiController {

    @Autowired
    private ApiServiceFacade apiServiceFacade;

    @Autowired
    private MultiBexHandler multiBexHandler;

    /**
     * This field and the transformer below are optional and set through setters; while they are
     * null, no logging or conversion takes place.
     */
    private BexLogRecorder bexLogRecorder;

    private BexProtocolTransformer bexProtocolTransformer;

    /**
     * Spring prefers the literal /bex/multi over this pattern, so multi cannot be used as an
     * interface id.
     */
    @PostMapping("/bex/{bexId}")
    public Object execute(@PathVariable("bexId") String bexId, @RequestBody(required = false) String body) {
        // The measured cost covers only the facade call, not the protocol conversion.
        long start = System.currentTimeMillis();
        Result<?> result = apiServiceFacade.execute(bexId, body);
        if (bexLogRecorder != null) {
            bexLogRecorder.record(bexId, body, result, System.currentTimeMillis() - start);
        }
        // Without a transformer, the facade's Result itself becomes the response body.
        return bexProtocolTransformer == null ? result : bexProtocolTransformer.transform(result);
    }

    @PostMapping("/bex/multi")
    public List<Object> multi(@RequestBody String body) {
        return multiBexHandler.handle(body, this::execute);
    }

    public void setBexLogRecorder(BexLogRecorder bexLogRecorder) {
        this.bexLogRecorder = bexLogRecorder;
    }

    public void setBexProtocolTransformer(BexProtocolTransformer bexProtocolTransformer) {
        this.bexProtocolTransformer = bexProtocolTransformer;
    }
}
