/*
 * Customizes Jackson ahead of Spring Boot's JacksonAutoConfiguration, and stays active unless
 * koca.jackson.enabled is set to something other than true. It supplies the primary ObjectMapper,
 * built from Spring's Jackson2ObjectMapperBuilder with a BeanSerializerModifier attached. When
 * koca.jackson.to-string.enabled is true, it also contributes a builder customizer that writes
 * numbers, dates and booleans as strings, and the mapper method makes nulls serialize as empty
 * strings. The customizers are applied to the injected builder before it builds, so the mapper
 * also picks up the to-string serializers.
 */
package com.fennovik.koca.boot.autoconfigure.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.DateSerializer;
import com.fasterxml.jackson.databind.ser.std.NumberSerializer;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.fennovik.koca.core.context.AppContext;
import com.fennovik.koca.support.json.serializer.BeanSerializerModifier;

import java.io.IOException;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jackson.Jackson2ObjectMapperBuilderCustomizer;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

/**
 * jackson相关配置
 *
 *
 */
@Configuration("koca-core-jackson-config")
@AutoConfigureBefore(JacksonAutoConfiguration.class)
@ConditionalOnClass({Jackson2ObjectMapperBuilder.class, BeanSerializerModifier.class})
@ConditionalOnProperty(name = "koca.jackson.enabled", havingValue = "true", matchIfMissing = true)
public class JacksonAutoConfig {

    // This key is read through AppContext when the mapper is created rather than through a
    // condition; the same key also gates the customizer bean below.
    private static String ENABLED = "koca.jackson.to-string.enabled";

    /**
     * Jackson中的null值序列化为空串才会序列化成 ""
     *
     * @return ObjectMapper
     */
    @Bean
    @Primary
    @ConditionalOnMissingBean(ObjectMapper.class)
    public ObjectMapper jacksonObjectMapper(Jackson2ObjectMapperBuilder builder) {
        // createXmlMapper(false) forces a plain JSON ObjectMapper even if Jackson's XML module is
        // on the classpath.
        ObjectMapper objectMapper = builder.createXmlMapper(false).build();
        BeanSerializerModifier modifier = new BeanSerializerModifier();
        // withSerializerModifier returns a new factory, so it must be set back on the mapper; the
        // modifier only affects bean serializers built after this point.
        objectMapper.setSerializerFactory(objectMapper.getSerializerFactory().withSerializerModifier(modifier));
        //修改json字符空字符串格式
        if (AppContext.getBoolean(ENABLED)) {
            // Replaces the provider's null value serializer, so a null property such as
            // {"name":null} is written as {"name":""}.
            objectMapper.getSerializerProvider().setNullValueSerializer(new JsonSerializer<Object>() {
                @Override
                public void serialize(Object value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
                    gen.writeString("");
                }
            });
        }
        return objectMapper;
    }

    /**
     * 这里定义一个bean，用来对Spring进行配置
     * <p>
     * 数字、日期和布尔类型数据以字符串形式返回 ，避免精度丢失
     */
    @Bean
    @ConditionalOnProperty(name = "koca.jackson.to-string.enabled", havingValue = "true")
    public Jackson2ObjectMapperBuilderCustomizer jackson2ObjectMapperBuilderCustomizer() {
        // The lambda runs against the shared builder before any mapper is built, and registers one
        // ToStringSerializer instance for every listed type.
        return builder -> {

            final ToStringSerializer serializer = new ToStringSerializer();


            builder.serializerByType(NumberSerializer.instance.handledType(), serializer);
            builder.serializerByType(Number.class, serializer);
            // Primitive classes need their own entries because a primitive type has no Number
            // superclass to match. For example, a long holding 9007199254740993 is written as
            // "9007199254740993", which keeps digits a JavaScript client would otherwise round.
            builder.serializerByType(int.class, serializer);
            builder.serializerByType(short.class, serializer);
            builder.serializerByType(long.class, serializer);
            builder.serializerByType(double.class, serializer);
            builder.serializerByType(float.class, serializer);

            // DateSerializer handles java.util.Date, so dates are written as their toString() text
            // instead of a numeric timestamp.
            builder.serializerByType(DateSerializer.instance.handledType(), serializer);

            //boolean 兼容
            builder.serializerByType(Boolean.class, serializer);
            // Booleans are written as the strings "true" and "false".
            builder.serializerByType(boolean.class, serializer);

        };
    }



}
