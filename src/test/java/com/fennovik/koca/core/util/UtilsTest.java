/*
 * Covers four small helpers: CaseInsensitiveMap key handling, DateUtils formats, JsonUtils
 * field-based JSON that skips nulls, and ReflectUtils parameter-name lookup.
 */
package com.fennovik.koca.core.util;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class UtilsTest {

    /**
     * Fields have no accessors and getComputed has no field, so the JSON output shows that only
     * fields are written.
     */
    static class Bean {
        private String name;
        private Integer count;
        private String absent;

        public String getComputed() {
            return "computed";
        }
    }

    @Test
    void caseInsensitiveMapStoresLowercaseKeys() {
        CaseInsensitiveMap<Object> map = new CaseInsensitiveMap<>();
        map.put("UserName", "ann");
        // putIfAbsent sees the lowercased key, so the first value stays; keys come back lowercased
        // in insertion order.
        map.putIfAbsent("USERNAME", "bob");
        map.putIfAbsent("Age", 3);
        assertThat(map.get("USERNAME")).isEqualTo("ann");
        assertThat(map.get("age")).isEqualTo(3);
        assertThat(map.keySet()).containsExactly("username", "age");
        assertThat(map.get("missing")).isNull();
    }

    @Test
    void dateUtilsFormats() {
        // MARCH prints as "03" and hour 21 stays 21, so the pattern uses 24-hour time.
        Date date = new GregorianCalendar(2024, Calendar.MARCH, 5, 21, 5, 3).getTime();
        assertThat(DateUtils.formatDate(date)).isEqualTo("20240305");
        assertThat(DateUtils.formatDateTime(date)).isEqualTo("20240305 210503");
        assertThat(DateUtils.currentDate()).isEqualTo(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        assertThat(DateUtils.currentDateTime()).matches("\\d{8} \\d{6}");
    }

    @Test
    void jsonUtilsUsesFieldsOnlyAndSkipsNulls() {
        Bean bean = new Bean();
        bean.name = "ann";
        bean.count = 2;
        // The null field absent is omitted, and computed is left out because it is not a field.
        assertThat(JsonUtils.toJson(bean)).isEqualTo("{\"name\":\"ann\",\"count\":2}");
        assertThat(JsonUtils.toJson(null)).isNull();

        // The unknown property is ignored rather than causing a failure.
        Bean read = JsonUtils.fromJson("{\"name\":\"bob\",\"unknown\":1}", Bean.class);
        assertThat(read.name).isEqualTo("bob");
        assertThat(read.count).isNull();
        // An empty string gives null, while malformed JSON throws a RuntimeException.
        assertThat(JsonUtils.fromJson("", Bean.class)).isNull();
        assertThatThrownBy(() -> JsonUtils.fromJson("{not json", Bean.class)).isInstanceOf(RuntimeException.class);
    }

    @Test
    void reflectUtilsFindsParameterNames() throws Exception {
        Method method = UtilsTest.class.getDeclaredMethod("sample", String.class, int.class);
        assertThat(ReflectUtils.getParameterNames(method)).containsExactly("first", "second");
        // A method with no parameters yields null, not an empty array.
        assertThat(ReflectUtils.getParameterNames(Object.class.getMethod("hashCode"))).isNull();
    }

    /**
     * Its parameter names, first and second, are what getParameterNames must return.
     */
    void sample(String first, int second) {
    }
}
