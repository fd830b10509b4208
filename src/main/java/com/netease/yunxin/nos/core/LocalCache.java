/*
 * Keeps single strings in one private SharedPreferences file shared by every caller; writes use
 * apply, so they are queued rather than finished when put returns, and get returns null for any
 * key never stored or since removed.
 */
package com.netease.yunxin.nos.core;

import android.content.Context;

/**
 * Small string cache kept in SharedPreferences.
 */
public final class LocalCache {
    private static final String NAME = "NOS_LOCAL_CACHE";

    /**
     * A null value removes the key.
     */
    public static void put(Context context, String key, String value) {
        if (value == null) {
            context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
        } else {
            context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
        }
    }

    public static String get(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
    }
}
