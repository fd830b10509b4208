/*
 * Six callbacks that native code calls with statistics objects; the receive and network-quality
 * callbacks take arrays, so one call can carry several entries, while common and send statistics
 * arrive as single objects.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

/** Periodic media statistics reported by native code. */
@Keep
public interface LiteSDKMediaStatsObserver {
    @CalledByNative
    void onCommonStats(LiteSDKMediaStatsCommon commonStats);

    @CalledByNative
    void onAudioSendStats(LiteSDKMediaStatsAudioSend audioSend);

    @CalledByNative
    void onAudioRecvStats(LiteSDKMediaStatsAudioRecv[] audioRecv);

    @CalledByNative
    void onVideoSendStats(LiteSDKMediaStatsVideoSend videoSend);

    @CalledByNative
    void onVideoRecvStats(LiteSDKMediaStatsVideoRecv[] videoRecv);

    @CalledByNative
    void onNetworkQuality(LiteSDKMediaStatsNetworkQuality[] networkQuality);
}
