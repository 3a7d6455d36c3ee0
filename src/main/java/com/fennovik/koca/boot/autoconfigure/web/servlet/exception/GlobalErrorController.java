/*
 * Extends Spring Boot's basic error controller so that JSON error responses for 404 are rewritten
 * into the project's Result format with a localized "no handler found" message. HTML error pages
 * and every other status keep the superclass behaviour.
 */
package com.fennovik.koca.boot.autoconfigure.web.servlet.exception;

import com.fennovik.koca.core.protocol.Result;
import com.fennovik.koca.core.util.I18nUtils;
import com.fennovik.koca.support.exception.ExceptionHandlerMessage;

import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.web.ServerProperties;
import org.springframework.boot.autoconfigure.web.servlet.error.BasicErrorController;
import org.springframework.boot.autoconfigure.web.servlet.error.ErrorViewResolver;
import org.springframework.boot.web.servlet.error.ErrorAttributes;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.ModelAndView;

public class GlobalErrorController extends BasicErrorController {

    public GlobalErrorController(ErrorAttributes errorAttributes, ServerProperties serverProperties,
                                 ObjectProvider<ErrorViewResolver> errorViewResolvers) {
        // The resolver provider is turned into a list in the provider's order, because the
        // superclass constructor takes a List.
        super(errorAttributes, serverProperties.getError(),
                errorViewResolvers.orderedStream().collect(Collectors.toList()));
    }

    @Override
    public ModelAndView errorHtml(HttpServletRequest request,
                                  HttpServletResponse response) {
        // HTML error pages are delegated unchanged.
        return super.errorHtml(request, response);
    }

    @Override
    public ResponseEntity error(HttpServletRequest request) {
        // The superclass builds the default attribute map and response. Its body is reused below
        // in both branches, while the status is read again from the request.
        ResponseEntity<Map<String, Object>> responseEntity = super.error(request);
        HttpStatus status = getStatus(request);
        Map<String, Object> body = responseEntity.getBody();
        // Only a 404 with a non-null body is rewritten. For example, a request to /missing yields
        // a Result whose message is built with /missing and whose detail is the original attribute
        // map as text, still with status 404.
        if (status == HttpStatus.NOT_FOUND && body != null) {
            Result<Void> result = new Result<>();
            Object path = body.get("path");
            result.setMsg(ExceptionHandlerMessage.NO_HANDLER_FOUND, path);
            // When the i18n lookup returns text, that localized message replaces the one set from
            // the enum. A lookup that returns no text keeps the earlier message.
            String message = I18nUtils.getMessage(ExceptionHandlerMessage.NO_HANDLER_FOUND.getCode(), path);
            if (StringUtils.hasText(message)) {
                result.setMsg(message);
            }
            result.setDetail(body.toString());
            return new ResponseEntity<>(result, status);
        } else {
            // Other statuses, and a 404 without a body, return the default attribute map unchanged
            // with the resolved status.
            return new ResponseEntity<>(body, status);
        }
    }
}
