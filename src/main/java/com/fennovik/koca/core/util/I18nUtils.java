package com.fennovik.koca.core.util;

import java.util.Locale;

/**
 * <p>
 *     国际化语言包工具类
 * </p>
 *
 */
public final class I18nUtils {

    private I18nUtils() {
    }

    /**
     * 根据语言码，获取多语资源中的语言
     * @param code - 语言码
     * @return
     */
    public static String getMessage(String code) {
        // Delegates to the class of the same simple name, so it must stay fully qualified.
        // Importing it would clash with this class.
        return com.fennovik.koca.util.i18n.I18nUtils.getMessage(code);
    }

    /**
     * 根据语言码和语言参数，获取多语资源中的语言
     *
     * @param code - 语言码
     * @param locale - 语言参数
     * @return
     */
    public  static String getMsgByLanguage(String code, Locale locale) {
        return com.fennovik.koca.util.i18n.I18nUtils.getMsgByLanguage(code, locale);
    }

    /**
     * 根据语言码,替换参数，获取多语资源中的语言
     * @param code - 语言码
     * @param args - 参数
     * @return
     */
    public static String getMessage(String code, Object... args) {
        // A call with only a code resolves to getMessage(String), not to this varargs form.
        return com.fennovik.koca.util.i18n.I18nUtils.getMessage(code, args);
    }

    /**
     *获取当前的语言码
     * @return
     */
    public static String getLanguage() {
        return com.fennovik.koca.util.i18n.I18nUtils.getLanguage();
    }

}
