package com.fennovik.koca.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * 日期工具类
 * </p>
 *
 */
public final class DateUtils {

    /** 默认日期格式：yyyyMMdd */
    public static final String DEFAULT_DATE_FORMAT = "yyyyMMdd";
    /**
     * 默认日期时间格式：yyyyMMdd HHmmss
     */
    public static final String DEFAULT_DATE_TIME_FORMAT = "yyyyMMdd HHmmss";

    private DateUtils() {
    }

    /**
     * 获取当前日期
     * 
     * @return yyyyMMdd格式日期
     */
    public static String currentDate() {
        return formatDate(new Date());
    }

    /**
     * 获取指定时间的日期
     * 
     * @param date
     *            指定日期
     * @return yyyyMMdd格式日期
     */
    public static String formatDate(Date date) {
        // A new SimpleDateFormat is made per call because instances are not thread-safe, and a
        // shared one would garble concurrent results. Uses the JVM default time zone.
        return new SimpleDateFormat(DEFAULT_DATE_FORMAT).format(date);
    }

    /**
     * 获取当前日期时间
     * 
     * @return yyyyMMdd HHmmss格式多日期时间
     */
    public static String currentDateTime() {
        return formatDateTime(new Date());
    }

    /**
     * 获取指定时间的日期时间
     * 
     * @param date
     *            指定日期
     * @return yyyyMMdd HHmmss格式多日期时间
     */
    public static String formatDateTime(Date date) {
        // Date and time are separated by one space. For example, 9:05:03 pm formats its time part
        // as 210503.
        return new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT).format(date);
    }

}
