/*
 * Holds seven audio settings as a mutable bean. Callers fill it through the plain setters, and the
 * getters, each marked @Keep and @CalledByNative, are the read side. Every field starts at zero or
 * false, so any field never set reads back as that default.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

@Keep
public class RTCAudioProfileParam {

    private int audioSamplerate = 0;

    private int audioEncodeMaxbitrate = 0;

    /**
     * The sender and receiver stereo flags are independent, so one side can be stereo while the
     * other is not.
     */
    private boolean audioUseStereoSender = false;

    private boolean audioUseStereoReceiver = false;

    private int audioEncodeMode = 0;

    private int audioProfile = 0;

    private int audioScenario = 0;

    @Keep
    @CalledByNative
    public int getAudioSamplerate() {
        return audioSamplerate;
    }

    @Keep
    @CalledByNative
    public int getAudioEncodeMaxbitrate() {
        return audioEncodeMaxbitrate;
    }

    @Keep
    @CalledByNative
    public boolean isAudioUseStereoSender() {
        return audioUseStereoSender;
    }

    @Keep
    @CalledByNative
    public boolean isAudioUseStereoReceiver() {
        return audioUseStereoReceiver;
    }

    @Keep
    @CalledByNative
    public int getAudioEncodeMode() {
        return audioEncodeMode;
    }

    @Keep
    @CalledByNative
    public int getAudioProfile() {
        return audioProfile;
    }

    @Keep
    @CalledByNative
    public int getAudioScenario() {
        return audioScenario;
    }

    /**
     * Stores the value unchanged, with no range check, so zero or negative values are accepted.
     */
    public void setAudioSamplerate(int audioSamplerate) {
        this.audioSamplerate = audioSamplerate;
    }

    public void setAudioEncodeMaxbitrate(int audioEncodeMaxbitrate) {
        this.audioEncodeMaxbitrate = audioEncodeMaxbitrate;
    }

    public void setAudioUseStereoSender(boolean audioUseStereoSender) {
        this.audioUseStereoSender = audioUseStereoSender;
    }

    public void setAudioUseStereoReceiver(boolean audioUseStereoReceiver) {
        this.audioUseStereoReceiver = audioUseStereoReceiver;
    }

    public void setAudioEncodeMode(int audioEncodeMode) {
        this.audioEncodeMode = audioEncodeMode;
    }

    public void setAudioProfile(int audioProfile) {
        this.audioProfile = audioProfile;
    }

    public void setAudioScenario(int audioScenario) {
        this.audioScenario = audioScenario;
    }

    @Override
    public String toString() {
        // Prints all seven fields in declaration order, so a fresh instance gives
        // audioSamplerate=0 through audioScenario=0 with both stereo flags false.
        return "RTCAudioProfileParam{" +
                "audioSamplerate=" + audioSamplerate +
                ", audioEncodeMaxbitrate=" + audioEncodeMaxbitrate +
                ", audioUseStereoSender=" + audioUseStereoSender +
                ", audioUseStereoReceiver=" + audioUseStereoReceiver +
                ", audioEncodeMode=" + audioEncodeMode +
                ", audioProfile=" + audioProfile +
                ", audioScenario=" + audioScenario +
                '}';
    }
}
