/*
 * Mutable request for the audio frame format: channel count, sample rate and read/write mode.
 * Every field is 0 until set, and nothing here checks the values. toString prints all three
 * fields.
 */
package com.netease.lava.nertc.sdk.audio;

/**
 * 音频数据回调的请求格式。
 */
public class NERtcAudioFrameRequestFormat {
    private int channels;
    private int sampleRate;
    private int opMode;

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * 读写模式：0 只读，1 可读写。
     */
    public int getOpMode() {
        // Returns 0 by default, which is the read-only mode.
        return opMode;
    }

    public void setOpMode(int opMode) {
        this.opMode = opMode;
    }

    @Override
    public String toString() {
        return "{channels=" + channels + ", sampleRate=" + sampleRate + ", opMode=" + opMode + '}';
    }
}
