/*
 * Keeps process-wide static SDK state: init stores the application context and app key, and the
 * channel and user fields are volatile so writes are visible across threads. tryGetLocalUid
 * depends on localUid having been set first, since it returns that value whenever the caller
 * passes 0.
 */
package com.netease.lava.nertc.impl;

import android.annotation.SuppressLint;
import android.content.Context;

import com.netease.lava.api.Trace;

/**
 * Desc: 全局变量
 */
public class GlobalRef {

    public static final String SDK_VERSION = "4.5.2";
    public static final String SDK_TYPE = "nrtc2";
    @SuppressLint("StaticFieldLeak")
    public static Context applicationContext;
    public static volatile long channelId;
    public static volatile long localUid;
    public static volatile String appKey;
    public static volatile int osType = 1;
    public static volatile boolean enableNegativeUid = false;
    public static volatile boolean isSpeakerphoneOn = true;


    public static void init(Context applicationContext, String appKey) {
        // Keeps the application-level context rather than the one passed in, so this static
        // reference does not pin an Activity in memory.
        GlobalRef.applicationContext = applicationContext.getApplicationContext();
        GlobalRef.appKey = appKey;
    }

    /**
     * 尝试获取真实uid，uid 为 0 时使用本地 uid
     */
    public static long tryGetLocalUid(long selfUid) {
        if (selfUid == 0) {
            Trace.w("GlobalRef", "tryGetLocalUid , uid is 0 ,so use local uid");
            return localUid;
        }
        return selfUid;
    }

}
