/*
 * Unboxing helper for Integer arrays.
 */
package com.netease.lava.base.util;

public class ArrayUtils {

    /** Unboxes the array; null gives null and a null element gives 0. */
    public static int[] toPrimitive(Integer[] array) {
        if (array == null) {
            return null;
        }
        int[] result = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            // Null elements become 0 instead of throwing on unboxing.
            result[i] = array[i] == null ? 0 : array[i];
        }
        return result;
    }
}
