/*
 * Servlet filter that, for paths not ignored, reads the entire request body up front, decrypts it
 * when it is not empty and passes the chain a wrapper serving the plain bytes. Unless the path is
 * decrypt-only, the response is buffered in a ContentCachingResponseWrapper while the chain runs.
 * Afterwards its content is encrypted and written to the real response.
 */
package com.fennovik.koca.web.servlet.decryption;

import com.fennovik.koca.web.CiphertextFilterSupport;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ReadListener;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.StreamUtils;
import org.springframework.web.util.ContentCachingResponseWrapper;
import org.springframework.web.util.UrlPathHelper;

/**
 * <p>
 * Servlet 密文请求过滤器：解密请求体，加密响应体
 * </p>
 */
public class ServletCiphertextRequestFilter extends CiphertextFilterSupport implements Filter {

    private final UrlPathHelper urlPathHelper = new UrlPathHelper();

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        // Matching uses the path without the context path, as in the WebFlux filter.
        String path = urlPathHelper.getPathWithinApplication(httpRequest);
        if (isIgnored(path)) {
            chain.doFilter(request, response);
            return;
        }
        // The input stream is consumed here, so later code sees the body only through
        // PlainBodyRequest. An empty body skips decryption, for example on a GET.
        byte[] body = StreamUtils.copyToByteArray(request.getInputStream());
        if (body.length > 0) {
            body = decrypt(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        }
        // The wrapper is used on both branches, so even decrypt-only requests read plain text.
        HttpServletRequest plainRequest = new PlainBodyRequest(httpRequest, body);
        if (isNeedDecrypt(path)) {
            chain.doFilter(plainRequest, response);
            return;
        }
        // Everything the chain writes stays in the wrapper's cache. copyBodyToResponse is not
        // called here, so only the cipher written below reaches the client, and an empty body
        // sends nothing.
        ContentCachingResponseWrapper responseWrapper = new ContentCachingResponseWrapper((HttpServletResponse) response);
        chain.doFilter(plainRequest, responseWrapper);
        byte[] content = responseWrapper.getContentAsByteArray();
        if (content.length > 0) {
            byte[] cipher = encrypt(new String(content, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // The length is set before the first write, while headers can still change, and it
            // counts the cipher bytes, not the plain ones.
            response.setContentLength(cipher.length);
            response.getOutputStream().write(cipher);
            response.flushBuffer();
        }
    }

    /**
     * 以解密后的明文作为请求体
     */
    private static class PlainBodyRequest extends HttpServletRequestWrapper {

        /**
         * Every stream returned by getInputStream reads this array from byte 0, so the body can be
         * read more than once.
         */
        private final byte[] body;

        PlainBodyRequest(HttpServletRequest request, byte[] body) {
            super(request);
            this.body = body;
        }

        @Override
        public int getContentLength() {
            return body.length;
        }

        @Override
        public long getContentLengthLong() {
            return body.length;
        }

        @Override
        public BufferedReader getReader() {
            // Decoded as UTF-8, the charset the plain text was encoded with above, whatever the
            // request declares.
            return new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.UTF_8));
        }

        @Override
        public ServletInputStream getInputStream() {
            // A new ByteArrayInputStream per call gives each reader its own position.
            ByteArrayInputStream in = new ByteArrayInputStream(body);
            return new ServletInputStream() {
                @Override
                public int read() {
                    return in.read();
                }

                @Override
                public int read(byte[] b, int off, int len) {
                    return in.read(b, off, len);
                }

                @Override
                public boolean isFinished() {
                    // Finished once every byte has been read.
                    return in.available() == 0;
                }

                @Override
                public boolean isReady() {
                    // Always ready since the bytes are in memory; asynchronous reading with a
                    // ReadListener is not supported and throws.
                    return true;
                }

                @Override
                public void setReadListener(ReadListener readListener) {
                    throw new UnsupportedOperationException();
                }
            };
        }
    }
}
