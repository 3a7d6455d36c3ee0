package com.fennovik.koca.kcbp.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Stand-in for the client of KCBP, another company's business middleware, which cannot be had here.
 * Instead of sending a request to a KCBP server, it runs the function registered in this process under
 * the function number: like KCBP, it passes every parameter as a string (null as "") and answers rows
 * of string values.
 */
public class KcbpClient {

    private final Map<String, Function<Map<String, String>, List<Map<String, String>>>> functions = new ConcurrentHashMap<>();

    /**
     * Registers the function that answers calls of a function number.
     */
    public void register(String function, Function<Map<String, String>, List<Map<String, String>>> handler) {
        functions.put(function, handler);
    }

    /**
     * Calls a function number with the given parameters.
     *
     * @return the rows the function answers
     */
    public List<Map<String, String>> call(String function, Map<String, Object> params) {
        Function<Map<String, String>, List<Map<String, String>>> handler = functions.get(function);
        if (handler == null) {
            throw new IllegalStateException("KCBP function " + function + " does not exist");
        }
        Map<String, String> request = new LinkedHashMap<>();
        params.forEach((key, value) -> request.put(key, value == null ? "" : String.valueOf(value)));
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : handler.apply(request)) {
            rows.add(new LinkedHashMap<>(row));
        }
        return rows;
    }
}
