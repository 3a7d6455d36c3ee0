/*
 * Hooks into Jackson's bean serializer construction so that, when the switch is on, a null bean
 * property is written as "" instead of null. The switch is read through AppContext each time
 * Jackson builds the property list for a bean type.
 */
package com.fennovik.koca.support.json.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.fennovik.koca.core.context.AppContext;

import java.io.IOException;
import java.util.List;

/**
 * <p>
 * bean属性序列化修改器：开启 koca.jackson.to-string.enabled 时，bean 属性的 null 值序列化为 ""
 * </p>
 */
public class BeanSerializerModifier extends com.fasterxml.jackson.databind.ser.BeanSerializerModifier {

    /** 与 JacksonAutoConfig 中的开关一致 */
    private static final String ENABLED = "koca.jackson.to-string.enabled";

    /**
     * Writes "" whatever the value; it only runs for nulls because it is assigned as a null
     * serializer.
     */
    private static final JsonSerializer<Object> EMPTY_STRING_SERIALIZER = new JsonSerializer<Object>() {
        @Override
        public void serialize(Object value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
            gen.writeString("");
        }
    };

    @Override
    public List<BeanPropertyWriter> changeProperties(SerializationConfig config, BeanDescription beanDesc,
                                                     List<BeanPropertyWriter> beanProperties) {
        // When the switch is off, the list is returned unchanged.
        if (AppContext.getBoolean(ENABLED)) {
            for (BeanPropertyWriter writer : beanProperties) {
                // Properties that leave out nulls or have their own null serializer keep them.
                if (!writer.willSuppressNulls() && !writer.hasNullSerializer()) {
                    writer.assignNullSerializer(EMPTY_STRING_SERIALIZER);
                }
            }
        }
        // The same list is returned, with its writers changed in place.
        return beanProperties;
    }
}
