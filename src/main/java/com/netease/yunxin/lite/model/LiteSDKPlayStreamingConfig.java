/*
 * Settings for playing one stream by URL: playout delay, reconnect timeout, and flags to mute
 * audio, mute video or pause pulling. All three flags start false. Native code reads the settings
 * through the getters.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKPlayStreamingConfig {
    public String streamingUrl;
    public int playOutDelay;
    public int reconnectTimeout;
    public boolean muteAudio = false;
    public boolean muteVideo = false;
    public boolean pausePullStream = false;

    @CalledByNative
    public int getReconnectTimeout() {
        return reconnectTimeout;
    }

    @CalledByNative
    public String getStreamingUrl() {
        return streamingUrl;
    }

    @CalledByNative
    public int getPlayOutDelay() {
        return playOutDelay;
    }

    /**
     * The boolean getters use the get prefix rather than is. Native code looks them up by this
     * exact name.
     */
    @CalledByNative
    public boolean getMuteAudio() {
        return muteAudio;
    }

    @CalledByNative
    public boolean getMuteVideo() {
        return muteVideo;
    }

    @CalledByNative
    public boolean getPausePullStream() {
        return pausePullStream;
    }
}
