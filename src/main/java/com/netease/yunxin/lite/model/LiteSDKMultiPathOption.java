/*
 * Multi-path options that callers set on public fields and native code reads through the
 * CalledByNative getters. They hold an on/off switch, a media mode, a bad-RTT threshold, and four
 * red flags for audio and video packets and their Rtx packets.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;

public class LiteSDKMultiPathOption {

    public boolean enableMultiPath;
    public int mediaMode;
    public int badRttThreshold;
    public boolean redAudioPacket;
    public boolean redAudioRtxPacket;
    public boolean redVideoPacket;
    public boolean redVideoRtxPacket;

    @CalledByNative
    public boolean isEnableMultiPath() {
        return enableMultiPath;
    }

    @CalledByNative
    public int getMediaMode() {
        return mediaMode;
    }

    @CalledByNative
    public int getBadRttThreshold() {
        return badRttThreshold;
    }

    @CalledByNative
    public boolean isRedAudioPacket() {
        return redAudioPacket;
    }

    @CalledByNative
    public boolean isRedAudioRtxPacket() {
        return redAudioRtxPacket;
    }

    @CalledByNative
    public boolean isRedVideoPacket() {
        return redVideoPacket;
    }

    @CalledByNative
    public boolean isRedVideoRtxPacket() {
        return redVideoRtxPacket;
    }

    /**
     * Builds the text by joining the fields one by one. A new field does not appear here unless it
     * is added by hand.
     */
    @Override
    public String toString() {
        return "LiteSDKMultiPathOption{" +
                "enableMultiPath='" + enableMultiPath + '\'' +
                ", mediaMode=" + mediaMode + '\'' +
                ", badRttThreshold=" + badRttThreshold +
                ", redAudioPacket=" + redAudioPacket +
                ", redAudioRtxPacket=" + redAudioRtxPacket +
                ", redVideoPacket=" + redVideoPacket +
                ", redVideoRtxPacket=" + redVideoRtxPacket +
                '}';
    }
}
