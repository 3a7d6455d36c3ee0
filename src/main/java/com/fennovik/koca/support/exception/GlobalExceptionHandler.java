/*
 * Turns exceptions raised during Spring MVC request handling into a Result body wrapped in a
 * ResponseEntity. Spring's standard web exceptions reach the overridden protected hooks with the
 * status chosen by ResponseEntityExceptionHandler, and each hook fills a catalogue message from
 * the exception's details. Application exceptions and any other Exception go through the
 * @ExceptionHandler methods instead, and those use the configured status. Every path calls
 * buildExceptionResult, which may delegate Result creation to the GlobalExceptionHandler bean held
 * by AppContext and then applies the optional transformer. Every path then goes through
 * handleExceptionInternal, which logs before letting the base class build the response.
 */
package com.fennovik.koca.support.exception;

import com.fennovik.koca.core.context.AppContext;
import com.fennovik.koca.core.exception.BaseException;
import com.fennovik.koca.core.exception.BaseRuntimeException;
import com.fennovik.koca.core.exception.BizException;
import com.fennovik.koca.core.exception.ErrorLevel;
import com.fennovik.koca.core.exception.ExceptionLevel;
import com.fennovik.koca.core.exception.MutableCodeMessage;
import com.fennovik.koca.core.exception.ResultMessage;
import com.fennovik.koca.core.protocol.ResponseTransformer;
import com.fennovik.koca.core.protocol.Result;
import com.fennovik.koca.core.util.LogUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.springframework.beans.ConversionNotSupportedException;
import org.springframework.beans.TypeMismatchException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.lang.Nullable;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.validation.BindException;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingPathVariableException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.context.request.async.AsyncRequestTimeoutException;
import org.springframework.web.multipart.support.MissingServletRequestPartException;
import org.springframework.web.servlet.NoHandlerFoundException;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

public class GlobalExceptionHandler extends ResponseEntityExceptionHandler {
	/**
	 * Optional. When it is absent, every application exception is answered with status 200 and no
	 * detail is ever added to results.
	 */
	@Autowired(required = false)
	private ExceptionProperties exceptionProperties;
	/** 响应转换器,用于扩展自定义各类响应时的统一处理(包括带异常的) */
	@Autowired(required = false)
	private ResponseTransformer transformer;

	/**
	 * Leaves both fields to field injection; either may stay null.
	 */
	public GlobalExceptionHandler() {
	}

	/**
	 * If this object is also a Spring bean and an ExceptionProperties bean exists, field injection
	 * after construction replaces this value.
	 */
	public GlobalExceptionHandler(ExceptionProperties exceptionProperties) {
		this.exceptionProperties = exceptionProperties;
	}

	/**
	 * Uses the exception's own code, message, level and args. The status comes from configuration,
	 * not from the exception.
	 */
	@ExceptionHandler(BaseException.class)
	public ResponseEntity<Object> handleBaseException(WebRequest request, BaseException e) {
		HttpHeaders headers = new HttpHeaders();
		Object result = buildExceptionResult(e.getCode(), e.getMessage(), e.getLevel(), e, e.getArgs());
		return handleExceptionInternal(e, result, headers, httpStatus(), request);
	}

	/**
	 * Falls back to 200 without properties; otherwise the configured code is converted and must be
	 * a known status.
	 */
	private HttpStatus httpStatus() {
		if (exceptionProperties == null) {
			return HttpStatus.OK;
		}
		return HttpStatus.valueOf(exceptionProperties.getStatusCode());
	}

	/**
	 * Same mapping as handleBaseException, for the unchecked base type.
	 */
	@ExceptionHandler(BaseRuntimeException.class)
	public ResponseEntity<Object> handleRuntimeException(WebRequest request, BaseRuntimeException e) {
		HttpHeaders headers = new HttpHeaders();
		Object result = buildExceptionResult(e.getCode(), e.getMessage(), e.getLevel(), e, e.getArgs());
		return handleExceptionInternal(e, result, headers, httpStatus(), request);
	}
	@ExceptionHandler(BizException.class)
	public ResponseEntity<Object> handleBizException(WebRequest request, BizException e) {
		//打印业务异常
		StackTraceElement stackTraceElement = e.getStackTrace()[0];
		// The first stack frame is where the exception was created, so the log points at the
		// throwing method rather than at this handler.
		String className = stackTraceElement.getClassName();
		String fileName = stackTraceElement.getFileName();
		int lineNumber = stackTraceElement.getLineNumber();
		String methodName = '.'+stackTraceElement.getMethodName();
		// Produces a line shaped like a stack-trace entry, e.g. "BizException: (code, text) at
		// com.x.Foo.bar(Foo.java:42)".
		String msg = "BizException: ("+e.getCode()+", "+e.getMessage()+") at "+className+methodName+"("+fileName+":"+lineNumber+")";
		LogUtils.error(msg);
		HttpHeaders headers = new HttpHeaders();
		// The level is fixed to LEVEL_NORMAL, whatever the exception carries.
		Object result = buildExceptionResult(e.getCode(), e.getMessage(), ExceptionLevel.LEVEL_NORMAL, e, e.getArgs());
		return handleExceptionInternal(e, result, headers, httpStatus(), request);
	}

	/**
	 * Spring picks the most specific matching handler, so this runs only for exceptions that
	 * neither the methods above nor the base class's handler cover.
	 */
	@ExceptionHandler(value = {Exception.class})
	public ResponseEntity<Object> handleException(WebRequest request, Exception e) {
		LogUtils.error(e.getMessage(), e);
		// Takes only the direct cause. A BaseException wrapped twice is therefore not recognised
		// and ends as UNKNOWN_ERROR.
		Throwable cause = ExceptionUtils.getCause(e);

		// A plain non-null object is never "empty" to ObjectUtils, so this acts as a null check;
		// an exception without a cause is classified by itself.
		if (ObjectUtils.isEmpty(cause)){
			cause = e;
		}
		Object result = null;
		if (cause instanceof BaseException) {
			BaseException ex = (BaseException) cause;
			// The outer exception is passed on, so any detail shows the wrapper's message, not the
			// cause's.
			result = buildExceptionResult(ex.getCode(), ex.getMessage(), ex.getLevel(), e, ex.getArgs());
		} else if (cause instanceof BaseRuntimeException) {
			BaseRuntimeException ex = (BaseRuntimeException) cause;
			result = buildExceptionResult(ex.getCode(), ex.getMessage(), ex.getLevel(), e, ex.getArgs());
		} else if (cause instanceof SQLException){
			// Here the SQLException itself is passed, so its message becomes the detail. A bare
			// SQLException with no cause also lands here through the fallback above.
			result = buildExceptionResult(ExceptionHandlerMessage.SQL_EXCEPTION, (SQLException) cause);
		} else {
			result = buildExceptionResult(ExceptionHandlerMessage.UNKNOWN_ERROR, e);
		}
		HttpHeaders headers = new HttpHeaders();
		return handleExceptionInternal(e, result, headers, httpStatus(), request);
	}

	/**
	 * The status and headers come from the base class, not from httpStatus().
	 */
	protected ResponseEntity<Object> handleMethodArgumentNotValid(MethodArgumentNotValidException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		BindingResult bindingResult = ex.getBindingResult();
		List<ObjectError> objectErrorList = bindingResult.getAllErrors();
		// Only the first validation error is reported, even when several fields fail.
		ObjectError objectError = objectErrorList.get(0);
		// global (class-level) errors carry no field, so fall back to the object name
		String name = objectError instanceof FieldError ? ((FieldError) objectError).getField() : objectError.getObjectName();
		// The order matches the template: {0} is the field or object name and {1} the constraint
		// message. For example, ("age", "must be greater than 0") fills both.
		Object[] args = new Object[]{name,objectError.getDefaultMessage()};
		Object result = buildExceptionResult(ExceptionHandlerMessage.PARAM_VALIDATE_ERROR, ex, args);
		return this.handleExceptionInternal(ex, result, headers, status, request);
	}
	protected ResponseEntity<Object> handleHttpMessageNotReadable(HttpMessageNotReadableException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		Object result = buildExceptionResult(ExceptionHandlerMessage.HTTP_MESSAGE_NOT_READABLE, ex);
		return this.handleExceptionInternal(ex, result, headers, status, request);
	}

	protected ResponseEntity<Object> handleHttpRequestMethodNotSupported(HttpRequestMethodNotSupportedException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		// pageNotFoundLogger is the base class's warning logger for unmatched requests.
		this.pageNotFoundLogger.warn(ex.getMessage());
		Set<HttpMethod> supportedMethods = ex.getSupportedHttpMethods();
		if (!CollectionUtils.isEmpty(supportedMethods)) {
			// The Allow header tells the client which methods the path accepts.
			headers.setAllow(supportedMethods);
		}
		// The rejected method name fills {0}.
		Object result = buildExceptionResult(ExceptionHandlerMessage.HTTP_REQUEST_METHOD_NOT_SUPPORTED, ex, ex.getMethod());
		return this.handleExceptionInternal(ex, result, headers, status, request);
	}

	protected ResponseEntity<Object> handleNoHandlerFoundException(NoHandlerFoundException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		// The request URL fills {0}.
		Object result = buildExceptionResult(ExceptionHandlerMessage.NO_HANDLER_FOUND, ex, ex.getRequestURL());
		return this.handleExceptionInternal(ex, result, headers, status, request);
	}

	protected ResponseEntity<Object> handleHttpMediaTypeNotSupported(HttpMediaTypeNotSupportedException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {

		List<MediaType> mediaTypes = ex.getSupportedMediaTypes();
		if (!CollectionUtils.isEmpty(mediaTypes)) {
			// The Accept header lists the media types the endpoint can consume.
			headers.setAccept(mediaTypes);
		}
		// A missing content type becomes an empty string, so the message shows empty brackets.
		String contentType = ex.getContentType() == null ? "" : ex.getContentType().toString();
		Object result = buildExceptionResult(ExceptionHandlerMessage.HTTP_MEDIA_TYPE_NOT_SUPPORTED, ex, contentType);
		return this.handleExceptionInternal(ex, result, headers, status, request);
	}

	protected ResponseEntity<Object> handleHttpMediaTypeNotAcceptable(HttpMediaTypeNotAcceptableException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		Object result = buildExceptionResult(ExceptionHandlerMessage.HTTP_MEDIA_TYPE_NOT_ACCEPTABLE, ex);
		return this.handleExceptionInternal(ex, result, headers, status, request);
	}

	protected ResponseEntity<Object> handleMissingPathVariable(MissingPathVariableException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		// These templates have no placeholders, so only the exception is passed, as detail.
		Object result = buildExceptionResult(ExceptionHandlerMessage.MISSING_PATH_VARIABLE, ex);
		return this.handleExceptionInternal(ex, result, headers, status, request);
	}

	protected ResponseEntity<Object> handleMissingServletRequestParameter(MissingServletRequestParameterException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		// The missing parameter's name fills {0}.
		Object result = buildExceptionResult(ExceptionHandlerMessage.MISSING_SERVLET_REQUEST_PARAMETER, ex, ex.getParameterName());
		return this.handleExceptionInternal(ex, result, headers, status, request);
	}

	protected ResponseEntity<Object> handleServletRequestBindingException(ServletRequestBindingException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		Object result = buildExceptionResult(ExceptionHandlerMessage.SERVLET_REQUEST_BINGDING, ex);
		return this.handleExceptionInternal(ex, result, headers, status, request);
	}

	protected ResponseEntity<Object> handleConversionNotSupported(ConversionNotSupportedException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		Object result = buildExceptionResult(ExceptionHandlerMessage.CONVERSION_NOT_SUPPORTED, ex);
		return this.handleExceptionInternal(ex, result, headers, status, request);
	}

	protected ResponseEntity<Object> handleTypeMismatch(TypeMismatchException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		Object result = buildExceptionResult(ExceptionHandlerMessage.TYPE_MISMATCH, ex);
		return this.handleExceptionInternal(ex, result, headers, status, request);
	}

	protected ResponseEntity<Object> handleHttpMessageNotWritable(HttpMessageNotWritableException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		Object result = buildExceptionResult(ExceptionHandlerMessage.HTTP_MESSAGE_NOT_WRITABLE, ex);
		return this.handleExceptionInternal(ex, result, headers, status, request);
	}

	protected ResponseEntity<Object> handleMissingServletRequestPart(MissingServletRequestPartException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		// The missing part's name fills {0}.
		Object result = buildExceptionResult(ExceptionHandlerMessage.MISSING_SERVLET_REQUEST_PART, ex, ex.getRequestPartName());
		return this.handleExceptionInternal(ex, result, headers, status, request);
	}

	/**
	 * Reports only the first error. If there are no errors or the first is not tied to a field,
	 * the value stays null and the field empty; MessageFormat renders the null as "null".
	 */
	protected ResponseEntity<Object> handleBindException(BindException ex, HttpHeaders headers, HttpStatus status, WebRequest request) {
		Object rejectedValue = null;
		String field = "";
		List<ObjectError> allErrors = ex.getBindingResult().getAllErrors();
		if (!CollectionUtils.isEmpty(allErrors)) {
			ObjectError objectError = allErrors.get(0);
			if (objectError instanceof FieldError) {
				FieldError fieldError = (FieldError) objectError;
				rejectedValue = fieldError.getRejectedValue();
				field = fieldError.getField();
			}
		}
		// The value fills {0} and the field fills {1}, e.g. rejected "abc" for age gives ("abc",
		// "age").
		Object result = buildExceptionResult(ExceptionHandlerMessage.BINGD, ex, rejectedValue, field);
		return this.handleExceptionInternal(ex, result, headers, status, request);
	}
	protected ResponseEntity<Object> handleAsyncRequestTimeoutException(AsyncRequestTimeoutException ex, HttpHeaders headers, HttpStatus status, WebRequest webRequest) {
		if (webRequest instanceof ServletWebRequest) {
			ServletWebRequest servletWebRequest = (ServletWebRequest)webRequest;
			HttpServletResponse response = servletWebRequest.getResponse();
			// Once the response is committed, its status and headers can no longer change, so no
			// body is built and null is returned after a warning.
			if (response != null && response.isCommitted()) {
				if (this.logger.isWarnEnabled()) {
					this.logger.warn("Async request timed out");
				}
				return null;
			}
		}
		Object result = buildExceptionResult(ExceptionHandlerMessage.ASYNC_REQUEST_TIMEOUT, ex);
		return this.handleExceptionInternal(ex, result, headers, status, webRequest);
	}

	/**
	 * Wraps an exception's raw code, message and level in a MutableCodeMessage so application
	 * exceptions share the catalogue path below.
	 */
	private Object buildExceptionResult(String code, String msg, ErrorLevel level, Exception ex, Object[] args) {
		ResultMessage resultMessage = new MutableCodeMessage(code, msg, level);
		return buildExceptionResult(resultMessage, ex, args);
	}
	/**
	 * 生成异常结果对象, 如果项目中需要统一对异常数据格式进行处理, 可以重写该方法
	 */
	protected Object buildExceptionResult(ResultMessage message, Exception ex, Object... args) {
		// A subclass hook that can replace whatever message the caller chose. The default returns
		// null, so it has no effect.
		ResultMessage customExceptionMessage = getCustomExceptionMessage(ex);
		if (customExceptionMessage != null) {
			message = customExceptionMessage;
		}
		Result result = null;
        try{
            // Asks the GlobalExceptionHandler bean registered in AppContext to build the Result,
            // so that bean's getResult applies even when another instance is handling. A failed
            // lookup or call is swallowed.
            GlobalExceptionHandler handler = AppContext.getBean(GlobalExceptionHandler.class);
            result = handler.getResult(message,ex,args);
        }catch(Exception e){
            //ignore exception warn
        }
		if(result == null){
			// Runs when the bean path failed or returned null, using this instance's own
			// getResult.
			result = getResult(message,ex,args);
		}
		if(transformer != null){
			// When a transformer is present, the response body is whatever it returns instead of
			// the Result.
			return transformer.responseTransform(result);
		}
		return result;
	}

	/**
	 * The detail is the exception's message. It is set only when properties exist and showDetail
	 * is true, so without properties there is never detail despite that field's default.
	 */
	protected Result getResult(ResultMessage message, Exception ex, Object[] args) {
		Result result = new Result(message, args);
		if (exceptionProperties != null && exceptionProperties.isShowDetail()) {
			result.setDetail(ex.getMessage());
		}
		return result;
	}

	/**
	 * Default hook with no override; returning a non-null message replaces the one chosen by the
	 * handler.
	 */
	protected ResultMessage getCustomExceptionMessage(Exception e) {
		return null;
	}

	/**
	 * Logs every exception that reaches handleExceptionInternal; override it to change or silence
	 * that logging.
	 */
	protected void postHandleException(Exception ex, @Nullable Object body, HttpHeaders headers, HttpStatus status, WebRequest request) {
		LogUtils.error(ex.getMessage(), ex);
	}

	@Override
	protected ResponseEntity<Object> handleExceptionInternal(
			Exception ex, @Nullable Object body, HttpHeaders headers,HttpStatus status, WebRequest request) {

		// The hook runs first. The base call then builds the ResponseEntity and, for status 500,
		// stores the exception as the servlet error request attribute.
		postHandleException(ex, body, headers, status, request);
		return super.handleExceptionInternal(ex, body, headers, status, request);
	}
}
