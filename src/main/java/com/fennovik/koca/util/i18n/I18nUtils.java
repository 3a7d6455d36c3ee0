package com.fennovik.koca.util.i18n;

import com.fennovik.koca.context.i18n.MessageResourceExtension;

import java.util.Locale;

import org.springframework.context.NoSuchMessageException;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Looks up i18n messages through {@link MessageResourceExtension}, using either the
 * current locale from {@link LocaleContextHolder} or an explicitly given locale.
 */
public final class I18nUtils {

	/**
	 * Holds the shared MessageResourceExtension instance; created when the holder is first used.
	 */
	static class MessageSourceHolder {
		/**
		 * The JVM initializes this class on first access, so the instance is created lazily and
		 * only once, even across threads.
		 */
		private static MessageResourceExtension messageSource = MessageResourceExtension.getInstance();
	};

	private I18nUtils() {
	}

	/**
	 * Gets the message for the given code in the current locale.
	 * 
	 * @param code
	 *            the code
	 * @return the message if present, else null
	 * 
	 * @Example String formName = getMessage(code);
	 */
	public static String getMessage(String code) {
		// The null goes to the varargs overload as a null args array, so the lookup uses the
		// current locale.
		return getMessage(code, null);
	}

	/**
	 * Gets the message for the given code in the given locale.
	 * 
	 * @param code
	 *            the code
	 * @param locale
	 *            the locale
	 * @return the message if present, else null
	 * 
	 * @Example String formName = getMsgByLanguage(code, Locale.US);
	 */
	public static String getMsgByLanguage(String code, Locale locale) {
		try {
			return MessageSourceHolder.messageSource.getMessage(code, null, locale);
		} catch (NoSuchMessageException e) {
			// Unknown codes yield null rather than an exception, so callers must check for null.
			return null;
		}
	}

	/**
	 * 根据当前语言获取 messageSource 中的消息<br/>
	 * Gets the message for the given code and arguments in the current locale.
	 * 
	 * @param code
	 *            the code
	 * @param args
	 *            the args
	 * @return the message if present, else null
	 */
	public static String getMessage(String code, Object... args) {
		try {
			return MessageSourceHolder.messageSource.getMessage(code, args, LocaleContextHolder.getLocale());
		} catch (NoSuchMessageException e) {
			return null;
		}
	}

	/**
	 * 获取Language，返回语言+"_"+国家，如 "zh_CN"或"en_US"
	 * 
	 * @return 语言
	 */
	public static String getLanguage() {
		Locale locale = LocaleContextHolder.getLocale();
		// Locales without a country still get the underscore, e.g. Locale.ENGLISH gives "en_".
		return locale.getLanguage() + "_" + locale.getCountry();
	}

}
