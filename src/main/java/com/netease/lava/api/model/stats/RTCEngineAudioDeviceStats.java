/*
 * Plain mutable record of one audio device's figures. Native code builds it with the no-argument
 * constructor and fills each field through its setter, and Java reads the figures back through the
 * getters. Fields that are never set keep the Java defaults of 0 and false. Nothing is derived or
 * validated here; each getter returns exactly what its setter stored.
 */
package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/** Capture (record) or playout device figures, filled by native code. */
@Keep
public class RTCEngineAudioDeviceStats {
    /**
     * Decides whether the other figures belong to capture (true) or to playout (false).
     */
    private boolean record;
    private long timeSince;
    private int sampleRate;
    private int callbacks;
    private int samples;
    private int rate;
    private int rateInPercent;
    private int level;
    private int channels;
    private int delayMs;
    private int callbackIntervalTime;
    private int handlerTime;
    private int hwCallbacks;
    private int mixExpCnt;

    @CalledByNative
    public RTCEngineAudioDeviceStats() {
    }

    public boolean isRecord() {
        return record;
    }

    /**
     * Setter names and parameter types are what native code calls, so renaming one or changing its
     * type breaks that side even though the Java still compiles.
     */
    @CalledByNative
    public void setRecord(boolean record) {
        this.record = record;
    }

    public long getTimeSince() {
        return timeSince;
    }

    @CalledByNative
    public void setTimeSince(long timeSince) {
        this.timeSince = timeSince;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    @CalledByNative
    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getCallbacks() {
        return callbacks;
    }

    @CalledByNative
    public void setCallbacks(int callbacks) {
        this.callbacks = callbacks;
    }

    public int getSamples() {
        return samples;
    }

    @CalledByNative
    public void setSamples(int samples) {
        this.samples = samples;
    }

    public int getRate() {
        return rate;
    }

    @CalledByNative
    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getRateInPercent() {
        return rateInPercent;
    }

    @CalledByNative
    public void setRateInPercent(int rateInPercent) {
        this.rateInPercent = rateInPercent;
    }

    public int getLevel() {
        return level;
    }

    @CalledByNative
    public void setLevel(int level) {
        this.level = level;
    }

    public int getChannels() {
        return channels;
    }

    @CalledByNative
    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getDelayMs() {
        return delayMs;
    }

    @CalledByNative
    public void setDelayMs(int delayMs) {
        this.delayMs = delayMs;
    }

    public int getCallbackIntervalTime() {
        return callbackIntervalTime;
    }

    @CalledByNative
    public void setCallbackIntervalTime(int callbackIntervalTime) {
        this.callbackIntervalTime = callbackIntervalTime;
    }

    public int getHandlerTime() {
        return handlerTime;
    }

    @CalledByNative
    public void setHandlerTime(int handlerTime) {
        this.handlerTime = handlerTime;
    }

    public int getHwCallbacks() {
        return hwCallbacks;
    }

    @CalledByNative
    public void setHwCallbacks(int hwCallbacks) {
        this.hwCallbacks = hwCallbacks;
    }

    public int getMixExpCnt() {
        return mixExpCnt;
    }

    @CalledByNative
    public void setMixExpCnt(int mixExpCnt) {
        this.mixExpCnt = mixExpCnt;
    }
}
