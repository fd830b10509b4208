/*
 * Read-only description of an audio frame's layout, supplied by concrete subclasses.
 */
package com.netease.lava.nertc.sdk.audio;

/**
 * 音频帧格式。
 */
public abstract class NERtcAudioFormat {
    public abstract NERtcAudioType getType();

    public abstract int getChannels();

    public abstract int getSampleRate();

    public abstract int getBytesPerSample();

    public abstract int getSamplesPerChannel();
}
