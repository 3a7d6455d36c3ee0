/*
 * WebFlux filter that, for paths that are not ignored, swaps in a request whose body is read whole
 * and decrypted. Unless the path is decrypt-only, it also swaps in a response whose body is
 * encrypted as a whole before it is written. Both decorators work lazily: nothing is decrypted
 * until a handler reads the body, and nothing is encrypted until the handler writes.
 */
package com.fennovik.koca.web.reactive.decryption;

import com.fennovik.koca.web.CiphertextFilterSupport;

import java.nio.charset.StandardCharsets;

import org.reactivestreams.Publisher;
import org.springframework.core.io.buffer.DataBuffer;
import org.springframework.core.io.buffer.DataBufferUtils;
import org.springframework.http.HttpHeaders;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpRequestDecorator;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.http.server.reactive.ServerHttpResponseDecorator;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebFilter;
import org.springframework.web.server.WebFilterChain;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * <p>
 * WebFlux 密文请求过滤器：解密请求体，加密响应体
 * </p>
 */
public class ReactiveCiphertextRequestFilter extends CiphertextFilterSupport implements WebFilter {

    @Override
    public Mono<Void> filter(ServerWebExchange exchange, WebFilterChain chain) {
        // pathWithinApplication leaves out the context path, so patterns are written without it.
        String path = exchange.getRequest().getPath().pathWithinApplication().value();
        if (isIgnored(path)) {
            return chain.filter(exchange);
        }
        // The request decorator is built before the decrypt-only check because both branches use
        // it.
        ServerHttpRequest request = new ServerHttpRequestDecorator(exchange.getRequest()) {
            @Override
            public HttpHeaders getHeaders() {
                // The plain body is shorter than the cipher text, so the original length no longer holds.
                HttpHeaders headers = new HttpHeaders();
                headers.putAll(super.getHeaders());
                headers.remove(HttpHeaders.CONTENT_LENGTH);
                return headers;
            }

            @Override
            public Flux<DataBuffer> getBody() {
                // join gathers all chunks into one buffer, since cipher text can only be decrypted
                // whole. The pooled buffer is released once copied into a String. An empty body
                // yields no buffer, so map does not run and nothing is decrypted.
                return DataBufferUtils.join(super.getBody()).map(buffer -> {
                    String text = buffer.toString(StandardCharsets.UTF_8);
                    DataBufferUtils.release(buffer);
                    return exchange.getResponse().bufferFactory().wrap(decrypt(text).getBytes(StandardCharsets.UTF_8));
                }).flux();
            }
        };
        // Decrypt-only paths keep the original response, so the handler's output goes out as plain
        // text.
        if (isNeedDecrypt(path)) {
            return chain.filter(exchange.mutate().request(request).build());
        }
        ServerHttpResponse response = new ServerHttpResponseDecorator(exchange.getResponse()) {
            @Override
            public Mono<Void> writeWith(Publisher<? extends DataBuffer> body) {
                // The whole response body is joined before encryption, for the same reason as the
                // request body.
                return DataBufferUtils.join(body).flatMap(buffer -> {
                    String text = buffer.toString(StandardCharsets.UTF_8);
                    DataBufferUtils.release(buffer);
                    byte[] cipher = encrypt(text).getBytes(StandardCharsets.UTF_8);
                    // Content-Length is set to the cipher byte count on the delegate's headers
                    // before super.writeWith commits them, because the encrypted length differs
                    // from what the handler produced.
                    getDelegate().getHeaders().setContentLength(cipher.length);
                    return super.writeWith(Mono.just(bufferFactory().wrap(cipher)));
                });
            }
        };
        return chain.filter(exchange.mutate().request(request).response(response).build());
    }
}
