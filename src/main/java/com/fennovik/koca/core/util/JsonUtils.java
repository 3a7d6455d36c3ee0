/*
 * Serializes objects to JSON and back through one ObjectMapper that is configured once when the
 * class loads and shared by both methods. Null or empty input returns null at once, and any
 * Jackson failure is logged and rethrown as an unchecked exception.
 */
package com.fennovik.koca.core.util;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * Json序列/反序列工具类
 * </p>
 */
public final class JsonUtils {

    private static ObjectMapper mapper = new ObjectMapper();

    static {
        // 只按字段序列化，只序列化non-null属性，忽略未知属性
        mapper.setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE);
        // With the two lines above, mapping reads and writes fields directly, so private fields
        // without accessors are included and getter or setter logic is skipped.
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    }

    private JsonUtils() {
    }

    /**
     * Json序列化
     * 
     * @param src
     *            源对象
     * @return json字符串
     */
    public static String toJson(Object src) {
        if (src == null) {
            return null;
        }

        try {
            return mapper.writeValueAsString(src);
        } catch (JsonProcessingException e) {
            // The full exception is logged here because the RuntimeException thrown next carries
            // only the message text.
            LogUtils.error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Json反序列化
     * 
     * @param json
     *            json字符串
     * @param clazz
     *            对象class
     * @return 对象实例
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        // Both null and empty strings return null without reaching Jackson.
        if (StringUtils.isEmpty(json)) {
            return null;
        }

        try {
            return mapper.readValue(json, clazz);
        } catch (Exception e) {
            LogUtils.error(e.getMessage(), e);
            throw new RuntimeException(e.getMessage());
        }
    }

}
