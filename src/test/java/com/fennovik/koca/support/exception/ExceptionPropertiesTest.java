/*
 * Starts the test web app on a random port with koca.exception.status-code=500 and
 * show-detail=false, plus a configuration class that adds a ResponseTransformer bean. It then
 * checks that error answers use the configured status and are rebuilt by the transformer.
 * DirtiesContext discards the context afterwards, so these settings and the extra bean do not
 * reach other tests that share a cached context.
 */
package com.fennovik.koca.support.exception;

import com.fennovik.koca.boot.autoconfigure.TestWebApp;
import com.fennovik.koca.core.protocol.ResponseTransformer;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * koca.exception.* settings and a ResponseTransformer bean.
 */
@SpringBootTest(classes = {TestWebApp.class, ExceptionPropertiesTest.Transformer.class},
        webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"koca.exception.status-code=500", "koca.exception.show-detail=false"})
@DirtiesContext
class ExceptionPropertiesTest {

    @Autowired
    private WebTestClient client;

    @Test
    void statusCodeAndShowDetailApplyAndTransformerReshapes() {
        // /biz answers 200 in GlobalExceptionHandlerTest, but here it must answer 500 because of
        // the status setting. Detail must read "none", which the transformer writes only when
        // show-detail=false leaves it null.
        client.get().uri("/biz").exchange()
                .expectStatus().isEqualTo(500)
                .expectBody().jsonPath("$.errCode").isEqualTo("900100")
                .jsonPath("$.detail").isEqualTo("none");
        // framework errors keep their own status but are reshaped too
        client.get().uri("/param").exchange()
                .expectStatus().isBadRequest()
                .expectBody().jsonPath("$.errCode").isEqualTo("100106");
    }

    static class Transformer {
        @Bean
        ResponseTransformer responseTransformer() {
            // The returned map becomes the whole response body, so only its keys, errCode and
            // detail, can be read by the jsonPath checks.
            return result -> {
                Map<String, Object> body = new HashMap<>();
                body.put("errCode", result.getCode());
                body.put("detail", result.getDetail() == null ? "none" : result.getDetail());
                return body;
            };
        }
    }
}
