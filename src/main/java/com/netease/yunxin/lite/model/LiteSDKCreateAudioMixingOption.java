/*
 * Same layout as the audio effect options except that the send type is named sendWithAudioType,
 * and its getter getSendWithAudioType is the name native code calls. All fields are public,
 * unchecked and read through annotated getters; unset ones arrive as null, 0 or false.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKCreateAudioMixingOption {
    public String path;
    public int loopCount;
    public boolean enableSend;
    public int sendVolume;
    public boolean enablePlayback;
    public int playbackVolume;
    public long startTimestamp;
    public int sendWithAudioType;
    public long progressInterval;

    @CalledByNative public String getPath() { return path; }
    @CalledByNative public int getLoopCount() { return loopCount; }
    @CalledByNative public boolean isEnableSend() { return enableSend; }
    @CalledByNative public int getSendVolume() { return sendVolume; }
    @CalledByNative public boolean isEnablePlayback() { return enablePlayback; }
    @CalledByNative public int getPlaybackVolume() { return playbackVolume; }
    @CalledByNative public long getStartTimestamp() { return startTimestamp; }
    @CalledByNative public int getSendWithAudioType() { return sendWithAudioType; }
    @CalledByNative public long getProgressInterval() { return progressInterval; }
}
