/*
 * Keeps process-wide values in static fields: init stores the application context and app key,
 * while other code writes and reads localUid and osType directly.
 */
package com.netease.lava.nertc.impl;

import android.annotation.SuppressLint;
import android.content.Context;

public class GlobalRef {

    @SuppressLint("StaticFieldLeak")
    public static Context applicationContext;

    public static volatile String appKey;

    public static volatile long localUid;

    public static volatile int osType = 1;

    /**
     * Keeping context.getApplicationContext() rather than the given context means the static field
     * holds no shorter-lived context.
     */
    public static void init(Context context, String appKey) {
        GlobalRef.applicationContext = context.getApplicationContext();
        GlobalRef.appKey = appKey;
    }

}
