/*
 * Checks that message lookups read the i18n resource bundles in the current thread's locale, and
 * that I18nResultAdvice, wrapped around a bean through a Spring ProxyFactory, swaps a returned
 * Result's message for the localized text of its code. Each test sets the locale through
 * LocaleContextHolder, and the after-each hook resets it so no locale carries into other tests.
 */
package com.fennovik.koca.context.i18n;

import static org.assertj.core.api.Assertions.assertThat;

import com.fennovik.koca.core.exception.MutableCodeMessage;
import com.fennovik.koca.core.exception.ExceptionLevel;
import com.fennovik.koca.core.protocol.Result;
import com.fennovik.koca.core.util.I18nUtils;

import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.context.i18n.LocaleContextHolder;

class I18nTest {

    /**
     * An interface, so ProxyFactory can build a JDK proxy; greet returns a Result the advice can
     * rewrite, while plain returns a String that must pass through unchanged.
     */
    public interface Greeter {
        Result<Void> greet(String code, String name);

        String plain();
    }

    @AfterEach
    void resetLocale() {
        LocaleContextHolder.resetLocaleContext();
    }

    @Test
    void messagesComeFromI18nResourcesInTheLocale() {
        LocaleContextHolder.setLocale(Locale.US);
        assertThat(I18nUtils.getMessage("koca.test.plain")).isEqualTo("Plain text");
        assertThat(I18nUtils.getMessage("koca.test.hello", "Ann")).isEqualTo("Hello Ann");
        assertThat(I18nUtils.getMsgByLanguage("koca.test.plain", Locale.SIMPLIFIED_CHINESE)).isEqualTo("纯文本");
        // A missing key yields null rather than the key text or an exception, both for the current
        // locale and for an explicit one.
        assertThat(I18nUtils.getMessage("koca.test.missing")).isNull();
        assertThat(I18nUtils.getMsgByLanguage("koca.test.missing", Locale.US)).isNull();
        assertThat(I18nUtils.getLanguage()).isEqualTo("en_US");
        LocaleContextHolder.setLocale(Locale.ENGLISH);
        // The language string is language, underscore and country; Locale.ENGLISH has an empty
        // country, so the result ends in a bare underscore.
        assertThat(I18nUtils.getLanguage()).isEqualTo("en_");
        // the validator's own messages are among the base names
        assertThat(I18nUtils.getMessage("javax.validation.constraints.NotNull.message")).isNotBlank();
    }

    @Test
    void resultAdviceReplacesMsgByCodeInTheLocale() {
        Greeter target = new Greeter() {
            @Override
            public Result<Void> greet(String code, String name) {
                // The built-in message has a {0} slot filled from the name argument, so the
                // fallback text is still formatted when no resource exists for the code.
                return new Result<>(new MutableCodeMessage(code, "original {0}", ExceptionLevel.LEVEL_NORMAL), new Object[] {name});
            }

            @Override
            public String plain() {
                return "untouched";
            }
        };
        ProxyFactory factory = new ProxyFactory(target);
        factory.addAdvice(new I18nResultAdvice());
        Greeter greeter = (Greeter) factory.getProxy();

        LocaleContextHolder.setLocale(Locale.SIMPLIFIED_CHINESE);
        // The same code resolves differently after the locale changes, so the advice reads the
        // locale on each call rather than once.
        assertThat(greeter.greet("koca.test.hello", "Ann").getMsg()).isEqualTo("你好 Ann");
        LocaleContextHolder.setLocale(Locale.US);
        Result<Void> result = greeter.greet("koca.test.hello", "Ann");
        assertThat(result.getMsg()).isEqualTo("Hello Ann");
        // Only the message is replaced; the code passes through as the target returned it.
        assertThat(result.getCode()).isEqualTo("koca.test.hello");
        // With no resource for the code, the advice leaves the target's own formatted message in
        // place.
        assertThat(greeter.greet("no.such.code", "Ann").getMsg()).isEqualTo("original Ann");
        assertThat(greeter.plain()).isEqualTo("untouched");
    }
}
