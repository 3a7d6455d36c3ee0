/*
 * Runs the servlet test program with body encryption on a dynamic key, /open ignored, /half
 * decrypt-only and error answers forced to status 500. Each test fetches the current key from the
 * key endpoint and encrypts or decrypts with sm4 and that key, so results compare as plain JSON.
 * One test also starts a second, web-less context to compare keys.
 */
package com.fennovik.koca.boot.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;

import com.fennovik.koca.core.crypto.CryptoAlgorithm;
import com.fennovik.koca.core.crypto.CryptoAlgorithmFactory;
import com.fennovik.koca.web.DynamicKeyController;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * koca.web.encrypt on a servlet program with a dynamic sm4 key.
 */
@SpringBootTest(classes = TestWebApp.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"koca.web.encrypt.enabled=true", "koca.web.encrypt.dynamic-key=true",
                "koca.web.encrypt.ignored-url=/open", "koca.web.encrypt.need-decrypt-url=/half",
                "koca.crypto.secret-key=conf-key", "koca.exception.status-code=500"})
@DirtiesContext
class WebEncryptServletTest {

    private static final String PLAIN = "{\"name\":\"koca\"}";

    private final CryptoAlgorithm sm4 = CryptoAlgorithmFactory.get("sm4");

    @Autowired
    private WebTestClient client;

    // Fetches the key the running program serves; it must be read per call, since it is generated
    // and not the configured secret.
    private String key() {
        return client.get().uri(DynamicKeyController.KEY_URL).exchange().expectStatus().isOk()
                .expectBody(String.class).returnResult().getResponseBody();
    }

    private String post(String path, String body) {
        return client.post().uri(path).contentType(MediaType.APPLICATION_JSON).bodyValue(body).exchange()
                .expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody();
    }

    @Test
    void keyEndpointGivesANewKeyAtEachStart() {
        String key = key();
        assertThat(key).isNotBlank().isNotEqualTo("conf-key");
        // A second context with no web server and the same encryption settings must produce a
        // different key, showing the key is made at each start.
        try (ConfigurableApplicationContext other = new SpringApplicationBuilder(TestWebApp.class)
                .web(WebApplicationType.NONE)
                .properties("koca.web.encrypt.enabled=true", "koca.web.encrypt.dynamic-key=true").run()) {
            // The key is read straight from the DynamicKeyController bean because this context has
            // no HTTP port.
            assertThat(other.getBean(DynamicKeyController.class).getSecretKey()).isNotBlank().isNotEqualTo(key);
        }
    }

    @Test
    void encryptedBodyReachesControllerAndAnswerComesBackEncrypted() {
        String key = key();
        String answer = post("/echo", sm4.encrypt(PLAIN, key));
        // The reply is checked not to contain the plain name before it is decrypted, so the test
        // fails on an unencrypted echo.
        assertThat(answer).doesNotContain("koca");
        assertThat(sm4.decrypt(answer, key)).isEqualTo(PLAIN);
    }

    @Test
    void ignoredUrlPassesPlainAndNeedDecryptUrlAnswersPlain() {
        assertThat(post("/open", PLAIN)).isEqualTo(PLAIN);
        // The /half body must be encrypted with the key read from this program, yet its reply
        // comes back as plain JSON.
        assertThat(post("/half", sm4.encrypt(PLAIN, key()))).isEqualTo(PLAIN);
    }

    @Test
    void errorAnsweredWith500ComesBackEncrypted() {
        String key = key();
        // koca.exception.status-code=500 makes the BizException from /biz answer 500, and that
        // error body passes through the same response encryption.
        String answer = client.get().uri("/biz").exchange().expectStatus().isEqualTo(500)
                .expectBody(String.class).returnResult().getResponseBody();
        // Only the code is checked, since it is the fixed part of the decrypted error body.
        assertThat(sm4.decrypt(answer, key)).contains("\"code\":\"900100\"");
    }
}
