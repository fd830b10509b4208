/*
 * Unboxes an Integer array into an int array and maps null to null.
 */
package com.netease.yunxin.lite.util;

public class ArrayUtils {

    public static int[] toPrimitive(Integer[] array) {
        if (array == null) {
            return null;
        }
        int[] result = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            // A null element throws NullPointerException on unboxing.
            result[i] = array[i];
        }
        return result;
    }
}
