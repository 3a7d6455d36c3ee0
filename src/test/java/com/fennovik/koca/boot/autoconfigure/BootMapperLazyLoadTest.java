/*
 * Starts the test program with no web server, Boot's own mapper kept, the to-string option set but
 * inert, and lazy app loading. It then checks the injected ObjectMapper's output for Sample and
 * the contents of the shared Loads bean.
 */
package com.fennovik.koca.boot.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;

/**
 * koca.jackson.enabled=false leaves Boot's own mapper (the to-string setting then has no effect);
 * koca.app-loader.lazy=true runs no AppLoader at start.
 */
@SpringBootTest(classes = TestWebApp.class, webEnvironment = SpringBootTest.WebEnvironment.NONE,
        properties = {"koca.jackson.enabled=false", "koca.jackson.to-string.enabled=true", "koca.app-loader.lazy=true"})
@DirtiesContext
class BootMapperLazyLoadTest {

    @Autowired
    private ObjectMapper objectMapper;

    @Autowired
    private TestWebApp.Loads loads;

    @Test
    void bootMapperWritesNumbersAndNullsPlain() throws Exception {
        // The Long id appears as a bare number and the unset String as null, not the quoted forms
        // I18nToStringTest expects when the koca mapper is on.
        assertThat(objectMapper.writeValueAsString(new TestWebApp.Sample()))
                .contains("\"id\":9007199254740993", "\"none\":null");
    }

    @Test
    void lazyLoaderRunsNothingAtStart() {
        // Both OrderedLoader beans are registered, so an empty list shows neither load() was
        // called during start.
        assertThat(loads.orders).isEmpty();
    }
}
