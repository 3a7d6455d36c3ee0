/*
 * Calls controllers of TestWebApp over HTTP and checks that business and framework errors come
 * back as JSON carrying code and msg. The framework errors covered are a missing parameter, a
 * wrong method, an unreadable or invalid body, an SQL error and an unexpected exception. The
 * parameter, method and body errors keep their HTTP status of 400 or 405. The business, SQL and
 * unexpected cases answer 200.
 */
package com.fennovik.koca.support.exception;

import com.fennovik.koca.boot.autoconfigure.TestWebApp;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * Every error from a controller of the servlet program comes back as a Result.
 */
@SpringBootTest(classes = TestWebApp.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@DirtiesContext
class GlobalExceptionHandlerTest {

    @Autowired
    private WebTestClient client;

    @Test
    void bizExceptionGivesItsCodeWithOkAndDetail() {
        // The message placeholder is filled in msg ("biz x"), while detail keeps the pattern with
        // its {0} unfilled.
        client.get().uri("/biz").exchange()
                .expectStatus().isOk()
                .expectBody().jsonPath("$.code").isEqualTo("900100")
                .jsonPath("$.msg").isEqualTo("biz x")
                .jsonPath("$.detail").isEqualTo("biz {0}");
    }

    @ParameterizedTest
    @CsvSource({
            "GET, /param, , 400, 100106, Servlet请求参数[name]缺失",
            "DELETE, /param, , 405, 100101, HTTP方法[DELETE]不支持",
            "POST, /echo, '{bad', 400, 100110, HTTP消息不可读",
            "POST, /echo, '{}', 400, 100002, 参数name校验失败:name is required",
            "GET, /sql, , 200, 100115, SQL语法错误",
            "GET, /boom, , 200, 100100, 服务器异常"})
    void errorsBecomeResults(String method, String path, String body, int status, String code, String msg) {
        // An empty CSV column arrives as null, so GET and DELETE rows send no body. Every request
        // sets the JSON content type, so only the body text separates the unreadable '{bad' from
        // '{}', which parses but fails validation of name.
        WebTestClient.RequestBodySpec request = client.method(HttpMethod.valueOf(method)).uri(path)
                .header("Accept-Language", "en").contentType(MediaType.APPLICATION_JSON);
        (body == null ? request : request.bodyValue(body)).exchange()
                .expectStatus().isEqualTo(status)
                .expectBody().jsonPath("$.code").isEqualTo(code)
                .jsonPath("$.msg").isEqualTo(msg);
    }

    @Test
    void wrongMethodNamesTheAllowedOnes() {
        // Besides the 405 code, the answer carries an Allow header naming the only method /param
        // accepts, GET.
        client.delete().uri("/param").exchange().expectHeader().valueEquals("Allow", "GET");
    }
}
