/*
 * Runs the servlet test program on a random port with i18n and to-string serialization on, and
 * drives it over HTTP with WebTestClient. The parameterized test reads the Result msg of /hello
 * and /untranslated under different Accept-Language values. The other test reads the raw JSON text
 * of /json and checks how each Sample field is written.
 */
package com.fennovik.koca.boot.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * The servlet program with koca.i18n.enabled and koca.jackson.to-string.enabled.
 */
@SpringBootTest(classes = TestWebApp.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"koca.i18n.enabled=true", "koca.jackson.to-string.enabled=true"})
@DirtiesContext
class I18nToStringTest {

    @Autowired
    private WebTestClient client;

    @ParameterizedTest
    @CsvSource({"en, /hello, Hello koca", "zh-CN, /hello, 你好 koca", "en, /untranslated, 原文"})
    void resultMessageInRequestLanguage(String language, String path, String msg) {
        client.get().uri(path).header("Accept-Language", language).exchange()
                .expectStatus().isOk()
                .expectBody().jsonPath("$.msg").isEqualTo(msg);
    }

    @Test
    void numbersDatesAndBooleansAsStringsAndNullsAsEmpty() {
        String json = client.get().uri("/json").exchange().expectStatus().isOk()
                .expectBody(String.class).returnResult().getResponseBody();
        // Every value arrives quoted, the null String becomes an empty string, and the Date is
        // matched against Date(0).toString(), so it follows the JVM's default time zone.
        assertThat(json).contains("\"id\":\"9007199254740993\"", "\"n\":\"1\"", "\"ok\":\"true\"",
                "\"date\":\"" + new Date(0) + "\"", "\"none\":\"\"");
    }
}
