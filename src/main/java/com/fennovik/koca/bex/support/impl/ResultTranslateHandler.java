/*
 * Replaces a code in a row with its text from the dictionary or cache provider. When both dict and
 * cache are set, only the dictionary is used. A null code, or a lookup that finds no text, leaves
 * the original value.
 */
package com.fennovik.koca.bex.support.impl;

import com.fennovik.koca.bex.config.BexField;
import com.fennovik.koca.bex.support.CacheTranslateProvider;
import com.fennovik.koca.bex.support.DictTranslateProvider;
import com.fennovik.koca.bex.support.ResultHandler;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 把编码翻译为文本：给出 dict 时经字典翻译，给出 cache 时取缓存中该编码一项的 cacheField 字段；无对应文本时保留编码
 */
public class ResultTranslateHandler implements ResultHandler {

    @Autowired
    private DictTranslateProvider dictTranslateProvider;

    @Autowired
    private CacheTranslateProvider cacheTranslateProvider;

    @Override
    public boolean supports(BexField field) {
        return field.getDict() != null || field.getCache() != null;
    }

    @Override
    public void handle(BexField field, Map<String, Object> row, Map<String, Object> params) {
        Object code = row.get(field.getName());
        if (code == null) {
            return;
        }
        // At order 300 the code seen here is the value after request-param copying (100) and
        // defaulting (200).
        String text = field.getDict() != null ? dictTranslateProvider.translate(field.getDict(), code)
                : cacheTranslateProvider.translate(field.getCache(), code, field.getCacheField());
        if (text != null) {
            row.put(field.getName(), text);
        }
    }

    @Override
    public int getOrder() {
        return 300;
    }
}
