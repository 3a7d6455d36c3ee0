package com.fennovik.koca.bex.support;

/**
 * 脱敏处理器，按类型选用
 */
public interface MaskHandler {

    /**
     * @return 脱敏类型，即结果字段的 mask 属性
     */
    String getType();

    String mask(String value);

    /**
     * 保留左边 left 个、右边 right 个字符，其余以 * 代替；不够长时全部代替
     */
    static String keep(String value, int left, int right) {
        int length = value.length();
        if (left + right >= length) {
            return "*".repeat(length);
        }
        return value.substring(0, left) + "*".repeat(length - left - right) + value.substring(length - right);
    }
}
