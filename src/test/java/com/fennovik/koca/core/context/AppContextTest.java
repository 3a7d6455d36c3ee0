/*
 * Exercises AppContext, which keeps the Spring ApplicationContext handed to it and serves static
 * lookups of beans and environment settings. The first test builds a context with a map property
 * source and several beans, then refreshes it so AppContext receives the context, and checks each
 * getter. The second test runs with no context stored. The after-each hook clears the stored
 * context, because it is static and would otherwise carry into later tests.
 */
package com.fennovik.koca.core.context;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.env.MapPropertySource;
import org.springframework.stereotype.Service;

class AppContextTest {

    @Service
    static class First {
    }

    /**
     * Registered twice under two names, so a lookup by type alone finds more than one bean.
     */
    static class Second {
    }

    @AfterEach
    void noContext() {
        new AppContext().setApplicationContext(null);
    }

    @Test
    void gettersReadTheContextAndItsSettings() {
        Map<String, Object> settings = new HashMap<>();
        settings.put("koca.name", "koca");
        settings.put("koca.flag", "true");
        settings.put("koca.size", "7");
        GenericApplicationContext context = new GenericApplicationContext();
        // addFirst puts the test map ahead of the other property sources, so its values win.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", settings));
        // Registering AppContext as a bean is what gives it the context: refresh calls its
        // setApplicationContext.
        context.registerBean(AppContext.class);
        context.registerBean("first", First.class);
        context.registerBean("second1", Second.class);
        context.registerBean("second2", Second.class);
        context.refresh();
        try {
            assertThat(AppContext.getSpringContext()).isSameAs(context);
            assertThat(AppContext.getBean(First.class)).isSameAs(context.getBean("first"));
            assertThat(AppContext.getBean("second1", Second.class)).isSameAs(context.getBean("second1"));
            assertThat((Object) AppContext.getBean("second2")).isInstanceOf(Second.class);
            assertThat(AppContext.hasSingleBean(First.class)).isTrue();
            // hasSingleBean needs exactly one match: two Second beans give false, and String, with
            // none, also gives false.
            assertThat(AppContext.hasSingleBean(Second.class)).isFalse();
            assertThat(AppContext.hasSingleBean(String.class)).isFalse();
            assertThat(AppContext.getBeansOfType(Second.class)).containsOnlyKeys("second1", "second2");
            // Only First carries @Service, so it is the one key.
            assertThat(AppContext.getBeansWithAnnotation(Service.class)).containsOnlyKeys("first");
            assertThat(AppContext.getDefaultConfigProperty("koca.name")).isEqualTo("koca");
            assertThat(AppContext.getString("koca.missing")).isNull();
            assertThat(AppContext.getBoolean("koca.flag")).isTrue();
            // A missing key falls back to the given default for booleans and to zero for ints.
            assertThat(AppContext.getBoolean("koca.missing", true)).isTrue();
            assertThat(AppContext.getInt("koca.size")).isEqualTo(7);
            assertThat(AppContext.getInt("koca.missing")).isZero();
        } finally {
            context.close();
        }
    }

    @Test
    void withoutContextBeansFailAndSettingsDefault() {
        // With no context, bean lookups throw this message, while the setting getters return null,
        // the default or zero.
        assertThatThrownBy(() -> AppContext.getBean(First.class)).hasMessage("appContext not assembly");
        assertThat(AppContext.getString("koca.name")).isNull();
        assertThat(AppContext.getBoolean("koca.flag", true)).isTrue();
        assertThat(AppContext.getInt("koca.size")).isZero();
    }
}
