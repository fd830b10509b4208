package com.netease.yunxin.lite.util;

public class CommonUtils {

    /** Identity hash of the object, 0 for null. */
    public static int getHashCode(Object object) {
        return object == null ? 0 : System.identityHashCode(object);
    }
}
