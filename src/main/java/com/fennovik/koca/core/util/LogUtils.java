package com.fennovik.koca.core.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;
import org.slf4j.spi.LocationAwareLogger;

/**
 * <p>
 * 日志工具类
 * </p>
 */
public final class LogUtils {

    /**
     * Passed to the backend so it skips LogUtils frames and reports the real caller's location.
     */
    private static final String FQCN = LogUtils.class.getName();
    /**
     * Extends SecurityManager only to reach the protected getClassContext. It is never installed.
     */
    private static final CallerContext CALLER_CONTEXT = new CallerContext();

    private LogUtils() {
    }

    private static Logger getCallerLogger() {
        // Looks up the logger on every call, named after the calling class rather than LogUtils.
        // Nothing is cached here.
        return LoggerFactory.getLogger(CALLER_CONTEXT.getCallerClass().getName());
    }

    /**
     * Log a message at the TRACE level.
     *
     * @param msg
     *            - the message string to be logged
     */
    public static void trace(String msg) {
        // Every public logging method calls log directly. That fixed stack depth is what
        // CallerContext relies on.
        log(msg, LocationAwareLogger.TRACE_INT, null);
    }

    /**
     * Log a message at the TRACE level according to the specified format and
     * argument.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the TRACE level.
     * </p>
     *
     * @param format
     *            the format string
     * @param arg
     *            the argument
     */
    public static void trace(String format, Object arg) {
        // Substitutes arg for the first {} in format, then logs the finished string with no
        // throwable.
        FormattingTuple ft = MessageFormatter.arrayFormat(format, new Object[] { arg });
        log(ft.getMessage(), LocationAwareLogger.TRACE_INT, ft.getThrowable());
    }

    /**
     * Log a message at the TRACE level according to the specified format and
     * arguments.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the TRACE level.
     * </p>
     *
     * @param format
     *            the format string
     * @param arg1
     *            the first argument
     * @param arg2
     *            the second argument
     */
    public static void trace(String format, Object arg1, Object arg2) {
        // Two arguments fill the first two {} placeholders in order. Unmatched placeholders stay
        // as literal {}.
        FormattingTuple ft = MessageFormatter.arrayFormat(format, new Object[] { arg1, arg2 });
        log(ft.getMessage(), LocationAwareLogger.TRACE_INT, ft.getThrowable());
    }

    /**
     * Log a message at the TRACE level according to the specified format and
     * arguments.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the TRACE level.
     * </p>
     *
     * @param format
     *            the format string
     * @param arguments
     *            a list of 3 or more arguments
     */
    public static void trace(String format, Object... arguments) {
        // The array is used as given. With no arguments the format text is logged unchanged.
        FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
        log(ft.getMessage(), LocationAwareLogger.TRACE_INT, ft.getThrowable());
    }

    /**
     * Log an exception (throwable) at the TRACE level with an accompanying
     * message.
     *
     * @param msg
     *            the message accompanying the exception
     * @param t
     *            the exception (throwable) to log
     */
    public static void trace(String msg, Throwable t) {
        // The throwable goes to the backend so its stack trace is written along with the message.
        log(msg, LocationAwareLogger.TRACE_INT, t);
    }

    /**
     * Is the logger instance enabled for the TRACE level?
     *
     * @return True if this Logger is enabled for the TRACE level, false
     *         otherwise.
     */
    public static boolean isTrace() {
        // Checks the level on the logger chosen by getCallerLogger.
        return levelLogger().isTraceEnabled();
    }

    /**
     * Log a message at the DEBUG level.
     *
     * @param msg
     *            the message string to be logged
     */
    public static void debug(String msg) {
        log(msg, LocationAwareLogger.DEBUG_INT, null);
    }

    /**
     * Log a message at the DEBUG level according to the specified format and
     * argument.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the DEBUG level.
     * </p>
     *
     * @param format
     *            the format string
     * @param arg
     *            the argument
     */
    public static void debug(String format, Object arg) {
        FormattingTuple ft = MessageFormatter.arrayFormat(format, new Object[] { arg });
        log(ft.getMessage(), LocationAwareLogger.DEBUG_INT, ft.getThrowable());
    }

    /**
     * Log a message at the DEBUG level according to the specified format and
     * arguments.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the DEBUG level.
     * </p>
     *
     * @param format
     *            the format string
     * @param arg1
     *            the first argument
     * @param arg2
     *            the second argument
     */
    public static void debug(String format, Object arg1, Object arg2) {
        FormattingTuple ft = MessageFormatter.arrayFormat(format, new Object[] { arg1, arg2 });
        log(ft.getMessage(), LocationAwareLogger.DEBUG_INT, ft.getThrowable());
    }

    /**
     * Log a message at the DEBUG level according to the specified format and
     * arguments.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the DEBUG level.
     * </p>
     *
     * @param format
     *            the format string
     * @param arguments
     *            a list of 3 or more arguments
     */
    public static void debug(String format, Object... arguments) {
        FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
        log(ft.getMessage(), LocationAwareLogger.DEBUG_INT, ft.getThrowable());
    }

    /**
     * Log an exception (throwable) at the DEBUG level with an accompanying
     * message.
     *
     * @param msg
     *            the message accompanying the exception
     * @param t
     *            the exception (throwable) to log
     */
    public static void debug(String msg, Throwable t) {
        log(msg, LocationAwareLogger.DEBUG_INT, t);
    }

    /**
     * Is the logger instance enabled for the DEBUG level?
     *
     * @return True if this Logger is enabled for the DEBUG level, false
     *         otherwise.
     */
    public static boolean isDebug() {
        return levelLogger().isDebugEnabled();
    }

    /**
     * Log a message at the INFO level.
     *
     * @param msg
     *            the message string to be logged
     */
    public static void info(String msg) {
        log(msg, LocationAwareLogger.INFO_INT, null);
    }

    /**
     * Log a message at the INFO level according to the specified format and
     * argument.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the INFO level.
     * </p>
     *
     * @param format
     *            the format string
     * @param arg
     *            the argument
     */
    public static void info(String format, Object arg) {
        FormattingTuple ft = MessageFormatter.arrayFormat(format, new Object[] { arg });
        log(ft.getMessage(), LocationAwareLogger.INFO_INT, ft.getThrowable());
    }

    /**
     * Log a message at the INFO level according to the specified format and
     * arguments.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the INFO level.
     * </p>
     *
     * @param format
     *            the format string
     * @param arg1
     *            the first argument
     * @param arg2
     *            the second argument
     */
    public static void info(String format, Object arg1, Object arg2) {
        FormattingTuple ft = MessageFormatter.arrayFormat(format, new Object[] { arg1, arg2 });
        log(ft.getMessage(), LocationAwareLogger.INFO_INT, ft.getThrowable());
    }

    /**
     * Log a message at the INFO level according to the specified format and
     * arguments.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the INFO level.
     * </p>
     *
     * @param format
     *            the format string
     * @param arguments
     *            a list of 3 or more arguments
     */
    public static void info(String format, Object... arguments) {
        FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
        log(ft.getMessage(), LocationAwareLogger.INFO_INT, ft.getThrowable());
    }

    /**
     * Log an exception (throwable) at the INFO level with an accompanying
     * message.
     *
     * @param msg
     *            the message accompanying the exception
     * @param t
     *            the exception (throwable) to log
     */
    public static void info(String msg, Throwable t) {
        log(msg, LocationAwareLogger.INFO_INT, t);
    }

    /**
     * Is the logger instance enabled for the INFO level?
     *
     * @return True if this Logger is enabled for the INFO level, false
     *         otherwise.
     */
    public static boolean isInfo() {
        return levelLogger().isInfoEnabled();
    }

    /**
     * Log a message at the WARN level.
     *
     * @param msg
     *            the message string to be logged
     */
    public static void warn(String msg) {
        log(msg, LocationAwareLogger.WARN_INT, null);
    }

    /**
     * Log a message at the WARN level according to the specified format and
     * argument.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the WARN level.
     * </p>
     *
     * @param format
     *            the format string
     * @param arg
     *            the argument
     */
    public static void warn(String format, Object arg) {
        FormattingTuple ft = MessageFormatter.arrayFormat(format, new Object[] { arg });
        log(ft.getMessage(), LocationAwareLogger.WARN_INT, ft.getThrowable());
    }

    /**
     * Log a message at the WARN level according to the specified format and
     * arguments.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the WARN level.
     * </p>
     *
     * @param format
     *            the format string
     * @param arg1
     *            the first argument
     * @param arg2
     *            the second argument
     */
    public static void warn(String format, Object arg1, Object arg2) {
        FormattingTuple ft = MessageFormatter.arrayFormat(format, new Object[] { arg1, arg2 });
        log(ft.getMessage(), LocationAwareLogger.WARN_INT, ft.getThrowable());
    }

    /**
     * Log a message at the WARN level according to the specified format and
     * arguments.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the WARN level.
     * </p>
     *
     * @param format
     *            the format string
     * @param arguments
     *            a list of 3 or more arguments
     */
    public static void warn(String format, Object... arguments) {
        FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
        log(ft.getMessage(), LocationAwareLogger.WARN_INT, ft.getThrowable());
    }

    /**
     * Log an exception (throwable) at the WARN level with an accompanying
     * message.
     *
     * @param msg
     *            the message accompanying the exception
     * @param t
     *            the exception (throwable) to log
     */
    public static void warn(String msg, Throwable t) {
        log(msg, LocationAwareLogger.WARN_INT, t);
    }

    /**
     * Is the logger instance enabled for the WARN level?
     *
     * @return True if this Logger is enabled for the WARN level, false
     *         otherwise.
     */
    public static boolean isWarn() {
        return levelLogger().isWarnEnabled();
    }

    /**
     * Log a message at the ERROR level.
     *
     * @param msg
     *            the message string to be logged
     */
    public static void error(String msg) {
        log(msg, LocationAwareLogger.ERROR_INT, null);
    }

    /**
     * Log a message at the ERROR level according to the specified format and
     * argument.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the ERROR level.
     * </p>
     *
     * @param format
     *            the format string
     * @param arg
     *            the argument
     */
    public static void error(String format, Object arg) {
        FormattingTuple ft = MessageFormatter.arrayFormat(format, new Object[] { arg });
        log(ft.getMessage(), LocationAwareLogger.ERROR_INT, ft.getThrowable());
    }

    /**
     * Log a message at the ERROR level according to the specified format and
     * arguments.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the ERROR level.
     * </p>
     *
     * @param format
     *            the format string
     * @param arg1
     *            the first argument
     * @param arg2
     *            the second argument
     */
    public static void error(String format, Object arg1, Object arg2) {
        FormattingTuple ft = MessageFormatter.arrayFormat(format, new Object[] { arg1, arg2 });
        log(ft.getMessage(), LocationAwareLogger.ERROR_INT, ft.getThrowable());
    }

    /**
     * Log a message at the ERROR level according to the specified format and
     * arguments.
     * <p/>
     * <p/>
     * This form avoids superfluous object creation when the logger is disabled
     * for the ERROR level.
     * </p>
     *
     * @param format
     *            the format string
     * @param arguments
     *            a list of 3 or more arguments
     */
    public static void error(String format, Object... arguments) {
        FormattingTuple ft = MessageFormatter.arrayFormat(format, arguments);
        log(ft.getMessage(), LocationAwareLogger.ERROR_INT, ft.getThrowable());
    }

    /**
     * Log an exception (throwable) at the ERROR level with an accompanying
     * message.
     *
     * @param msg
     *            the message accompanying the exception
     * @param t
     *            the exception (throwable) to log
     */
    public static void error(String msg, Throwable t) {
        log(msg, LocationAwareLogger.ERROR_INT, t);
    }

    /**
     * Is the logger instance enabled for the ERROR level?
     *
     * @return True if this Logger is enabled for the ERROR level, false
     *         otherwise.
     */
    public static boolean isError() {
        return levelLogger().isErrorEnabled();
    }

    private static Logger levelLogger() {
        // The level checks come through here, as the logging methods come through log, so the
        // caller sits at the same frame.
        return getCallerLogger();
    }

    private static void log(String msg, int level, Throwable t) {
        // One logger serves both the level check and the write.
        Logger logger = getCallerLogger();
        boolean isLog = false;
        // An unknown level value falls to the empty default and is dropped.
        switch (level) {
        case LocationAwareLogger.TRACE_INT:
            isLog = logger.isTraceEnabled();
            break;
        case LocationAwareLogger.DEBUG_INT:
            isLog = logger.isDebugEnabled();
            break;
        case LocationAwareLogger.INFO_INT:
            isLog = logger.isInfoEnabled();
            break;
        case LocationAwareLogger.WARN_INT:
            isLog = logger.isWarnEnabled();
            break;
        case LocationAwareLogger.ERROR_INT:
            isLog = logger.isErrorEnabled();
            break;
        default:
        }

        if (isLog) {
            // Output happens only when the bound logger implements LocationAwareLogger. Any other
            // logger receives nothing.
            if (logger instanceof LocationAwareLogger) {
                LocationAwareLogger lal = (LocationAwareLogger) logger;
                // Logging through this call with FQCN keeps the reported location at the caller.
                // The marker and argument array are null because msg is already formatted.
                lal.log(null, FQCN, level, msg, null, t);
            }
        }
    }

    private final static class CallerContext extends SecurityManager {
        Class<?> getCallerClass() {
            // On the logging path, frame 0 is CallerContext, 1 is getCallerLogger, 2 is log, 3 is
            // the public LogUtils method and 4 is its caller. Adding or removing a call layer
            // shifts this index and picks the wrong logger. The level checks have levelLogger at 2.
            return super.getClassContext()[4];
        }
    }
}
