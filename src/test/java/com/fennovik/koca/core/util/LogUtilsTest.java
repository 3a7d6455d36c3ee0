/*
 * Checks that LogUtils' static methods log through the logger of the class that calls them, at
 * each method's level, with SLF4J placeholders and trailing throwables. A logback ListAppender
 * attached to this test class's logger captures the events, and a second test sets different
 * levels on nested classes to show that isDebug answers for its caller.
 */
package com.fennovik.koca.core.util;

import static org.assertj.core.api.Assertions.assertThat;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class LogUtilsTest {

    @Test
    void logsUnderTheCallersClassAndLevel() {
        Logger logger = (Logger) LoggerFactory.getLogger(LogUtilsTest.class);
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        logger.addAppender(appender);
        // INFO drops the debug call, so five of the six calls produce events.
        logger.setLevel(Level.INFO);
        try {
            LogUtils.info("plain");
            LogUtils.warn("{} and {}", "a", "b");
            LogUtils.error("with {} {} {}", 1, 2, 3);
            LogUtils.debug("below the level");
            LogUtils.error("failed", new IllegalStateException("boom"));
            // A throwable after the placeholder arguments is taken as the exception, not as an
            // argument, so the message reads "load failed".
            LogUtils.warn("{} failed", "load", new IllegalStateException("late"));
        } finally {
            // Detached in finally, so the appender does not stay on the shared logger.
            logger.detachAppender(appender);
        }
        assertThat(appender.list).extracting(ILoggingEvent::getFormattedMessage)
                .containsExactly("plain", "a and b", "with 1 2 3", "failed", "load failed");
        assertThat(appender.list).allSatisfy(e -> assertThat(e.getLoggerName()).isEqualTo(LogUtilsTest.class.getName()));
        assertThat(appender.list.get(1).getLevel()).isEqualTo(Level.WARN);
        // Index 3 is the "failed" event, because the debug event was filtered out before it.
        assertThat(appender.list.get(3).getThrowableProxy().getMessage()).isEqualTo("boom");
        assertThat(appender.list.get(4).getThrowableProxy().getMessage()).isEqualTo("late");
    }

    /**
     * Loud and Quiet differ only in their class, so each gets its own logger.
     */
    static class Loud {
        static boolean check() {
            return LogUtils.isDebug();
        }
    }

    static class Quiet {
        static boolean check() {
            return LogUtils.isDebug();
        }
    }

    @Test
    void levelChecksAnswerForTheClassThatCalls() {
        Logger loud = (Logger) LoggerFactory.getLogger(Loud.class);
        Logger quiet = (Logger) LoggerFactory.getLogger(Quiet.class);
        Logger self = (Logger) LoggerFactory.getLogger(LogUtilsTest.class);
        loud.setLevel(Level.DEBUG);
        quiet.setLevel(Level.INFO);
        // The test's own logger sits at INFO while Loud's is at DEBUG, so a true result can only
        // come from Loud's logger.
        self.setLevel(Level.INFO);
        assertThat(Loud.check()).isTrue();
        // The test's logger is now at DEBUG while Quiet's is at INFO, so false shows the caller's
        // logger decides again.
        self.setLevel(Level.DEBUG);
        assertThat(Quiet.check()).isFalse();
    }
}
