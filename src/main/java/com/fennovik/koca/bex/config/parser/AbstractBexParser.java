/*
 * Turns one api element into a typed BexApi in a fixed order: create the instance, set the id,
 * type and desc, let the subclass read its own attributes, then read the param and field elements.
 * Empty attributes count as missing. A missing required attribute throws API_ATTRIBUTE_MISSING
 * with the interface id and the attribute name.
 */
package com.fennovik.koca.bex.config.parser;

import com.fennovik.koca.bex.BexMessage;
import com.fennovik.koca.bex.config.BexApi;
import com.fennovik.koca.bex.config.BexField;
import com.fennovik.koca.bex.config.BexParam;
import com.fennovik.koca.core.exception.BaseRuntimeException;

import java.math.BigDecimal;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 解析各类型共有的部分：id、desc、param 与 field 子元素；子类解析本类型的属性
 */
public abstract class AbstractBexParser<T extends BexApi> implements BexParser {

    @Override
    public BexApi parse(Element element) {
        T api = createApi();
        // The id is set first so that every later required() failure can name the interface. When
        // id itself is missing, the message shows null as the id.
        api.setId(required(api, element, "id"));
        // The type comes from the parser, not the element; BexConfigLoader chose this parser by
        // that same attribute, so the two match.
        api.setType(getType());
        api.setDesc(attribute(element, "desc"));
        parseAttributes(api, element);

        // getElementsByTagName searches all descendants in document order, not just direct
        // children.
        NodeList params = element.getElementsByTagName("param");
        for (int i = 0; i < params.getLength(); i++) {
            Element e = (Element) params.item(i);
            BexParam param = new BexParam();
            param.setName(required(api, e, "name"));
            param.setRequired(Boolean.parseBoolean(e.getAttribute("required")));
            String length = attribute(e, "length");
            if (length != null) {
                // Text that is not a number throws NumberFormatException, which stops the whole
                // load.
                param.setLength(Integer.parseInt(length));
            }
            api.getParams().add(param);
        }

        NodeList fields = element.getElementsByTagName("field");
        for (int i = 0; i < fields.getLength(); i++) {
            Element e = (Element) fields.item(i);
            BexField field = new BexField();
            field.setName(required(api, e, "name"));
            field.setAlias(attribute(e, "alias"));
            field.setDefaultVal(attribute(e, "default"));
            field.setFormat(attribute(e, "format"));
            field.setMask(attribute(e, "mask"));
            String ratio = attribute(e, "ratio");
            // Building the BigDecimal from text keeps a ratio like 0.01 exact.
            field.setRatio(ratio == null ? null : new BigDecimal(ratio));
            String scale = attribute(e, "scale");
            field.setScale(scale == null ? null : Integer.valueOf(scale));
            field.setDict(attribute(e, "dict"));
            field.setCache(attribute(e, "cache"));
            field.setCacheField(attribute(e, "cache-field"));
            field.setRequestParam(attribute(e, "request-param"));
            api.getFields().add(field);
        }
        return api;
    }

    /**
     * Returns a new, empty definition of the subclass type for each parse call.
     */
    protected abstract T createApi();

    /**
     * 解析本类型的属性
     */
    protected abstract void parseAttributes(T api, Element element);

    /**
     * @return 属性值，未给出时为 null
     */
    protected static String attribute(Element element, String name) {
        // DOM getAttribute returns an empty string for a missing attribute, so missing and empty
        // both become null here.
        String value = element.getAttribute(name);
        return value.isEmpty() ? null : value;
    }

    protected static String required(BexApi api, Element element, String name) {
        String value = attribute(element, name);
        if (value == null) {
            // For example, java interface q1 without a bean attribute produces 接口[q1]缺少属性[bean].
            throw new BaseRuntimeException(BexMessage.API_ATTRIBUTE_MISSING, null, api.getId(), name);
        }
        return value;
    }
}
