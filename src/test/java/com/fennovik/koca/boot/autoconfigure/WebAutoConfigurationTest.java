/*
 * Starts the servlet test program on a random port with default koca settings plus a crypto type
 * and key, and checks error bodies, AppLoader order at start, method validation, plain JSON typing
 * and which algorithm and key CryptoUtils uses.
 */
package com.fennovik.koca.boot.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fennovik.koca.core.crypto.CryptoAlgorithmFactory;
import com.fennovik.koca.core.util.CryptoUtils;

import javax.validation.ConstraintViolationException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * The servlet program with default settings (and a koca.crypto type and key).
 */
@SpringBootTest(classes = TestWebApp.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"koca.crypto.type=aes", "koca.crypto.secret-key=a-key"})
@DirtiesContext
class WebAutoConfigurationTest {

    @Autowired
    private WebTestClient client;

    @Autowired
    private TestWebApp.Loads loads;

    @Autowired
    private TestWebApp.GreetService greetService;

    @ParameterizedTest
    @CsvSource({"en, Path [/nope] does not exist", "zh-CN, 请求路径[/nope]不存在"})
    void unknownPathAnswersResultWithPathInMessage(String language, String msg) {
        // The not-found answer is a koca Result, code 100102 with the path in a message in the
        // request's language, while the HTTP status stays 404.
        client.get().uri("/nope").header("Accept-Language", language).exchange()
                .expectStatus().isNotFound()
                .expectBody().jsonPath("$.code").isEqualTo("100102")
                .jsonPath("$.msg").isEqualTo(msg);
    }

    @Test
    void otherErrorsKeepBootBody() {
        // A 403 from sendError keeps Boot's body with status and path and no code field, so the
        // not-found rewrite does not touch it.
        client.get().uri("/forbidden").exchange()
                .expectStatus().isForbidden()
                .expectBody().jsonPath("$.status").isEqualTo(403)
                .jsonPath("$.path").isEqualTo("/forbidden")
                .jsonPath("$.code").doesNotExist();
    }

    @Test
    void appLoadersRanInOrderAtStart() {
        // The test sees the list after the context started, so both loaders ran eagerly, sorted 1
        // then 2.
        assertThat(loads.orders).containsExactly(1, 2);
    }

    @Test
    void validatedBeanRefusesTwoViolationsWithOneMessage() {
        // An empty name and a zero count each break a constraint, yet the exception carries one
        // violation.
        assertThatThrownBy(() -> greetService.greet("", 0))
                .isInstanceOfSatisfying(ConstraintViolationException.class,
                        e -> assertThat(e.getConstraintViolations()).hasSize(1));
    }

    @Test
    void jsonKeepsTypesAndNullsWithoutToString() {
        String json = client.get().uri("/json").exchange().expectStatus().isOk()
                .expectBody(String.class).returnResult().getResponseBody();
        assertThat(json).contains("\"id\":9007199254740993", "\"n\":1", "\"ok\":true", "\"none\":null");
    }

    @Test
    void cryptoTypeAndKeyChangeWhatEncryptGives() {
        // The one-argument encrypt must equal aes with the configured key and differ from sm4's
        // one-argument encrypt, so both koca.crypto properties reach CryptoUtils.
        assertThat(CryptoUtils.encrypt("koca"))
                .isEqualTo(CryptoAlgorithmFactory.get("aes").encrypt("koca", "a-key"))
                .isNotEqualTo(CryptoAlgorithmFactory.get("sm4").encrypt("koca"));
    }
}
