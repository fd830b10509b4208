/*
 * Null-tolerant emptiness checks. isBlank also trims, so "  " counts as blank but not as empty.
 */
package com.netease.lava.base.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** True for null, empty or whitespace-only strings. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
