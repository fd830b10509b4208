package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/**
 * Holds the channel count, sample rate and op mode (0 read only, 1 read and write) that native
 * code reads back through the annotated getters; the setters are used from Java only.
 */
@Keep
public class RTCAudioFrameRequestFormat {
    private int channels;
    private int sampleRate;
    private int opMode;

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

    @Keep
    @CalledByNative
    public int getOpMode() {
        return opMode;
    }

    public void setOpMode(int opMode) {
        this.opMode = opMode;
    }

    @Override
    public String toString() {
        return "RTCAudioFrameRequestFormat{" +
                "channels=" + channels +
                ", sampleRate=" + sampleRate +
                ", opMode=" + opMode +
                '}';
    }
}
