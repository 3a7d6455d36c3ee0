/*
 * Runs the test program as WebFlux with body encryption on, aes as type, /open ignored, /half
 * decrypt-only and a configured crypto key. Bodies are encrypted and replies decrypted in the test
 * with the same aes algorithm and key, so each check compares plain JSON.
 */
package com.fennovik.koca.boot.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;

import com.fennovik.koca.core.crypto.CryptoAlgorithm;
import com.fennovik.koca.core.crypto.CryptoAlgorithmFactory;
import com.fennovik.koca.web.DynamicKeyController;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * koca.web.encrypt on a WebFlux program with the configured koca.crypto key and aes.
 */
@SpringBootTest(classes = TestWebApp.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"spring.main.web-application-type=reactive", "koca.web.encrypt.enabled=true",
                "koca.web.encrypt.type=aes", "koca.web.encrypt.ignored-url=/open",
                "koca.web.encrypt.need-decrypt-url=/half", "koca.crypto.secret-key=conf-key"})
@DirtiesContext
class WebEncryptReactiveTest {

    // The JSON a Named with name koca serializes to, so an echo round-trip can compare against it
    // as text.
    private static final String PLAIN = "{\"name\":\"koca\"}";

    private final CryptoAlgorithm aes = CryptoAlgorithmFactory.get("aes");

    @Autowired
    private WebTestClient client;

    // Posts the body as given with a JSON content type, requires 200 and returns the reply text
    // unchanged, encrypted or not.
    private String post(String path, String body) {
        return client.post().uri(path).contentType(MediaType.APPLICATION_JSON).bodyValue(body).exchange()
                .expectStatus().isOk().expectBody(String.class).returnResult().getResponseBody();
    }

    @Test
    void keyEndpointGivesTheConfiguredKey() {
        // No dynamic key is set, so the key endpoint serves koca.crypto.secret-key as it stands.
        client.get().uri(DynamicKeyController.KEY_URL).exchange()
                .expectStatus().isOk().expectBody(String.class).isEqualTo("conf-key");
    }

    @Test
    void encryptedBodyReachesControllerAndAnswerComesBackEncrypted() {
        // The controller can bind Named only after the filter decrypts the body, and the reply
        // must decrypt with the same key back to the sent JSON.
        assertThat(aes.decrypt(post("/echo", aes.encrypt(PLAIN, "conf-key")), "conf-key")).isEqualTo(PLAIN);
    }

    @Test
    void ignoredUrlPassesPlainAndNeedDecryptUrlAnswersPlain() {
        // /open both takes and returns plain JSON; /half takes an encrypted body but replies in
        // plain text.
        assertThat(post("/open", PLAIN)).isEqualTo(PLAIN);
        assertThat(post("/half", aes.encrypt(PLAIN, "conf-key"))).isEqualTo(PLAIN);
    }
}
