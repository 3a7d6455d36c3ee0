/*
 * A HashMap used as a chainable JSON response body; ok() starts it with code 0 and msg "success".
 */
package com.fennovik.koca.comparison.utils;

import java.util.HashMap;

/**
 * 接口返回的JSON结果
 */
public class ResultModel extends HashMap<String, Object> {

    public static ResultModel ok() {
        ResultModel resultModel = new ResultModel();
        resultModel.put("code", 0);
        resultModel.put("msg", "success");
        return resultModel;
    }

    @Override
    public ResultModel put(String key, Object value) {
        super.put(key, value);
        return this;
    }
}
