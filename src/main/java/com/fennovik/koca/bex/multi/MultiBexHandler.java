/*
 * Runs several API calls from one JSON array body, one after another. For each element it hands
 * the element's bexId and its re-serialized params to the supplied call function, and it collects
 * the returns in the same order.
 */
package com.fennovik.koca.bex.multi;

import com.fennovik.koca.core.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * 在一个请求中依次执行多个接口。请求体为 [{"bexId": "...", "params": {...}}, ...]，按序返回各接口的结果
 */
public class MultiBexHandler {
    public static final String BEX_ID = "bexId";
    public static final String PARAMS = "params";

    /**
     * @param body 请求体
     * @param call 执行一个接口：接口 id 与其 JSON 请求体
     * @return 各接口的结果
     */
    public List<Object> handle(String body, BiFunction<String, String, Object> call) {
        List<Object> results = new ArrayList<>();
        List<?> requests = JsonUtils.fromJson(body, List.class);
        // When parsing yields null, no call is made and the returned list is empty.
        if (requests != null) {
            for (Object request : requests) {
                Map<?, ?> map = (Map<?, ?>) request;
                // Each element must be a JSON object or the cast throws. A missing bexId reaches
                // the call as the string "null" through String.valueOf.
                results.add(call.apply(String.valueOf(map.get(BEX_ID)), JsonUtils.toJson(map.get(PARAMS))));
            }
        }
        return results;
    }
}
