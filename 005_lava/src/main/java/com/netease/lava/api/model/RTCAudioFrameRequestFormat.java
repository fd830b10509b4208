package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/**
 * Holds the channel count and sample rate that native code reads back through the two annotated
 * getters; the setters are used from Java only.
 */
@Keep
public class RTCAudioFrameRequestFormat {
    private int channels;
    private int sampleRate;

    @Keep
    @CalledByNative
    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    @Keep
    @CalledByNative
    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Override
    public String toString() {
        return "RTCAudioFrameRequestFormat{" +
                "channels=" + channels +
                ", sampleRate=" + sampleRate +
                '}';
    }
}
