/*
 * Process-wide singleton that reads and writes strings and ints in one private SharedPreferences
 * file. The file is opened lazily by the first get or save call, using that call's context. Later
 * calls reuse the same file whatever context they pass.
 */
package com.netease.lava.base.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
    public static final String NETEASE_YUNXIN_NERTC_PREFER = "com_netease_yunxin_nertc_prefer";

    private SharedPreferences sharedPreferences;

    //emu info
    public static final String KEY_IS_EMULATOR = "is_emulator";
    //device id
    public static final String KEY_COMPAT_DEVICE_NAME = "compat_device_name";
    public static final String KEY_DEVICE_ID = "device_id";

    private static class InstanceHolder {
        /**
         * The holder class delays creating the instance until getInstance first runs, and class
         * initialization ensures it is created once.
         */
        private static SharedPreferencesUtil INSTANCE = new SharedPreferencesUtil();
    }

    public static SharedPreferencesUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SharedPreferencesUtil() {
    }

    private void checkPreferences(Context context) {
        if (sharedPreferences != null) {
            return;
        }
        sharedPreferences = context.getSharedPreferences(NETEASE_YUNXIN_NERTC_PREFER, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defValue) {
        checkPreferences(context);
        return sharedPreferences.getString(key, defValue);
    }

    public void saveString(Context context, String key, String value) {
        checkPreferences(context);
        // apply writes to disk asynchronously, but the new value is visible to getString on this
        // instance at once.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public int getInt(Context context, String key, int defautlValue) {
        checkPreferences(context);
        return sharedPreferences.getInt(key, defautlValue);
    }

    public void saveInt(Context context, String key, int value) {
        checkPreferences(context);
        sharedPreferences.edit().putInt(key, value).apply();
    }
}
