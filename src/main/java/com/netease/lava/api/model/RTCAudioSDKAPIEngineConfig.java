/*
 * Holds audio processing switches and numbers. AEC, AGC and NS start on, AI noise suppression and
 * audio mix start off, and codec bitrate and Bluetooth profile start at -1. The setters write the
 * fields directly with no checks, and getters marked CalledByNative read them back.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

public class RTCAudioSDKAPIEngineConfig {
    private boolean enableAEC = true;
    private boolean enableAGC = true;
    private boolean enableNS = true;
    private boolean aiNSEnable = false;

    private boolean isAudioMix = false;

    /**
     * -1 is both the starting value and what reset restores, for this field and bluetoothProfile.
     */
    private int audioCodecBitrate = -1;

    private int bluetoothProfile = -1;

    /**
     * Package-private. Restores the starting values of the three processing switches, AI noise
     * suppression, bitrate and Bluetooth profile, but leaves isAudioMix at whatever it was last
     * set to.
     */
    void reset() {
        enableAEC = true;
        enableAGC = true;
        enableNS = true;
        aiNSEnable = false;
        audioCodecBitrate = -1;
        bluetoothProfile = -1;
    }

    @Keep
    @CalledByNative
    public boolean isEnableAEC() {
        return enableAEC;
    }

    @Keep
    @CalledByNative
    public boolean isEnableAGC() {
        return enableAGC;
    }

    @Keep
    @CalledByNative
    public boolean isEnableNS() {
        return enableNS;
    }

    @Keep
    @CalledByNative
    public boolean isAiNSEnable() {
        return aiNSEnable;
    }

    @Keep
    @CalledByNative
    public boolean isAudioMix() {
        return isAudioMix;
    }

    @Keep
    @CalledByNative
    public int getAudioCodecBitrate() {
        return audioCodecBitrate;
    }

    @Keep
    @CalledByNative
    public int getBluetoothProfile() {
        return bluetoothProfile;
    }

    public void setEnableAEC(boolean enableAEC) {
        this.enableAEC = enableAEC;
    }

    public void setEnableAGC(boolean enableAGC) {
        this.enableAGC = enableAGC;
    }

    public void setEnableNS(boolean enableNS) {
        this.enableNS = enableNS;
    }

    public void setAiNSEnable(boolean aiNSEnable) {
        this.aiNSEnable = aiNSEnable;
    }

    public void setAudioMix(boolean audioMix) {
        isAudioMix = audioMix;
    }

    public void setAudioCodecBitrate(int audioCodecBitrate) {
        this.audioCodecBitrate = audioCodecBitrate;
    }

    public void setBluetoothProfile(int bluetoothProfile) {
        this.bluetoothProfile = bluetoothProfile;
    }
}
