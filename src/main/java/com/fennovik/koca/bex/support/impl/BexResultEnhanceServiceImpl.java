/*
 * Applies the ordered result handlers from BexHandlerLoader to an execution result that is one
 * row, a collection of rows, or a PageList. Each Map row is copied into a new LinkedHashMap with
 * string keys before any handler runs, so handlers write to the copy and not to the source row. A
 * PageList is rebuilt with the same total.
 */
package com.fennovik.koca.bex.support.impl;

import com.fennovik.koca.bex.config.BexApi;
import com.fennovik.koca.bex.config.BexField;
import com.fennovik.koca.bex.init.BexHandlerLoader;
import com.fennovik.koca.bex.support.BexResultEnhanceService;
import com.fennovik.koca.bex.support.ResultHandler;
import com.fennovik.koca.core.protocol.page.PageList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 对结果中的每一行（Map）复制后，按字段定义依次交给要求它的结果处理器；非 Map 的行原样返回
 */
public class BexResultEnhanceServiceImpl implements BexResultEnhanceService {

    @Autowired
    private BexHandlerLoader bexHandlerLoader;

    @Override
    public Object enhance(BexApi api, Object result, Map<String, Object> params) {
        // With no field definitions no handler could apply, so the result is returned as it is.
        if (api.getFields().isEmpty() || result == null) {
            return result;
        }
        if (result instanceof Map) {
            return enhanceRow(api, (Map<?, ?>) result, params);
        }
        if (result instanceof Collection) {
            List<Object> rows = new ArrayList<>();
            for (Object row : (Collection<?>) result) {
                rows.add(row instanceof Map ? enhanceRow(api, (Map<?, ?>) row, params) : row);
            }
            // A PageList keeps its total. Any other collection, including a Set, comes back as an
            // ArrayList.
            return result instanceof PageList ? new PageList<>(rows, ((PageList<?>) result).getTotal()) : rows;
        }
        return result;
    }

    private Map<String, Object> enhanceRow(BexApi api, Map<?, ?> source, Map<String, Object> params) {
        Map<String, Object> row = new LinkedHashMap<>();
        source.forEach((key, value) -> row.put(String.valueOf(key), value));
        // Handlers form the outer loop: every field passes through one handler before the next
        // handler starts. So a field is translated (300) before it is masked (600), and it is
        // renamed last (1000).
        for (ResultHandler handler : bexHandlerLoader.getResultHandlers()) {
            for (BexField field : api.getFields()) {
                if (handler.supports(field)) {
                    handler.handle(field, row, params);
                }
            }
        }
        return row;
    }
}
