/*
 * Parses a trimmed long, e.g. " 42 " gives 42, while null, "4.2" or an out-of-range value gives
 * the default.
 */
package com.bralefen.utils;

public class NumberUtils {

    /**
     * 解析失败（null、空串、非数字）时返回 defaultValue
     */
    public static long parseLong(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
