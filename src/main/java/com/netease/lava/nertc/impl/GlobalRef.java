package com.netease.lava.nertc.impl;

import android.annotation.SuppressLint;
import android.content.Context;

import com.netease.lava.nertc.interact.lbs.RtcLbsReportAddress;
import com.netease.lava.nertc.sdk.NERtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *
 * @hide
 */
public class GlobalRef {
    public static final String SDK_TYPE="nrtc2";
    /**
     * Read once, when this class is first loaded.
     */
    public static final String SDK_VERSION= NERtc.version().versionName;
    @SuppressLint("StaticFieldLeak")
    public static Context applicationContext;
    public static volatile String appKey;
    public static volatile long localUid;
    /**
    * 频道id
    */
    public static volatile long channelId;
    public static volatile int  osType=1;

    /**
     * flag for support negative uid
     */
    public static volatile boolean enableNegativeUid = false;

    /**
     * Whether LBS requests fall back to HTTP DNS once every domain address is used up.
     */
    public static volatile boolean isHttpDns;

    /**
     * LBS addresses tried for getChannelInfo, kept until the race report sends and clears them.
     */
    public static final List<RtcLbsReportAddress> lbsGetChannelInfoLoginAddress = new CopyOnWriteArrayList<>();
    public static final List<RtcLbsReportAddress> lbsGetChannelInfoCancelAddress = new CopyOnWriteArrayList<>();

    public static void init(Context context,String appKey){
        // Keeping the application context rather than the caller's lets this static field avoid
        // holding an Activity. context must not be null.
        applicationContext=context.getApplicationContext();
        GlobalRef.appKey=appKey;
    }
}
