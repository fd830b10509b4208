/*
 * Immutable description of a PCM block, built once by native code through the constructor; Java
 * only reads it.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/** Layout of the PCM data in an {@link RTCAudioFrame}. */
@Keep
public class RTCAudioFormat {
    private final int type;
    private final int channels;
    private final int sampleRate;
    private final int bytesPerSample;
    /**
     * Counted per channel: 480 samples per channel at 48000 Hz span 10 ms, and with 2 channels of
     * 2 bytes each that block holds 480 * 2 * 2 = 1920 bytes.
     */
    private final int samplesPerChannel;

    @CalledByNative
    public RTCAudioFormat(int type, int channels, int sampleRate, int bytesPerSample,
                          int samplesPerChannel) {
        this.type = type;
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bytesPerSample = bytesPerSample;
        this.samplesPerChannel = samplesPerChannel;
    }

    public int getType() {
        return type;
    }

    public int getChannels() {
        return channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBytesPerSample() {
        return bytesPerSample;
    }

    public int getSamplesPerChannel() {
        return samplesPerChannel;
    }
}
