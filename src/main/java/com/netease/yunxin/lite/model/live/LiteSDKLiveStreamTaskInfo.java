/*
 * Describes one live stream task for native code: its target url, recording flag, mode, layout and
 * audio config. Native code reads each part through a getter and walks into the nested layout and
 * config objects.
 */
package com.netease.yunxin.lite.model.live;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

/** A live stream task as native code reads it. liveMode reaches native code as its ordinal. */
@Keep
public class LiteSDKLiveStreamTaskInfo {
    /**
     * Native code gets the ordinal, so kLiteSDKLsModeVideo is 0 and kLiteSDKLsModeAudio is 1;
     * adding or reordering constants changes those numbers.
     */
    public enum LiteSDKLiveStreamMode {
        kLiteSDKLsModeVideo,
        kLiteSDKLsModeAudio,
    }

    public String taskId;
    public String url;
    public boolean serverRecordEnabled;
    /**
     * If this is set to null, getLiveMode throws NullPointerException.
     */
    public LiteSDKLiveStreamMode liveMode = LiteSDKLiveStreamMode.kLiteSDKLsModeVideo;
    public LiteSDKLiveStreamLayout layout;
    public LiteSDKLiveConfig config;
    public String extraInfo;

    @CalledByNative public String getTaskId() { return taskId; }
    @CalledByNative public String getUrl() { return url; }
    @CalledByNative public boolean isServerRecordEnabled() { return serverRecordEnabled; }
    @CalledByNative public int getLiveMode() { return liveMode.ordinal(); }
    @CalledByNative public LiteSDKLiveStreamLayout getLayout() { return layout; }
    @CalledByNative public LiteSDKLiveConfig getConfig() { return config; }
    @CalledByNative public String getExtraInfo() { return extraInfo; }
}
