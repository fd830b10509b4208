/*
 * Holds one set of audio settings as a mutable bean: encoder sample-rate code, max bitrate, stereo
 * send and receive flags, encode mode, source, stream and mode types, profile and scenario. Each
 * setter stores its argument as given, with no range check, and each getter returns it unchanged.
 * toString renders only the encoder-related subset for logging.
 */
package com.netease.lava.nertc.impl.audio;

import android.support.annotation.NonNull;

import java.util.Locale;

/**
 * 音频参数类
 */
public class RtcAudioProfileParam {
    /**
     * Holds a code rather than hertz: toString maps 2 to "48000" and every other value, including
     * the default 0, to "16000".
     */
    private int audioEncodeSamplerate = 0;
    private int audioEncodeMaxbitrate = 0;
    private boolean audioUseStereoSender = false;
    private boolean audioUseStereoReceiver = false;
    private int audioEncodeMode = 0; // 0: voip, other: music
    /**
     * These three start at -1, unlike the other int fields, which start at 0; nothing in this
     * class interprets them.
     */
    private int audioSource = -1;
    private int audioStreamType = -1;
    private int audioModeType = -1;
    private boolean isDefault = false;
    private int audioProfile = 0;
    private int audioScenario = 0;

    public int getAudioEncodeSamplerate() {
        return audioEncodeSamplerate;
    }

    public void setAudioEncodeSamplerate(int audioEnodeSamplerate) {
        this.audioEncodeSamplerate = audioEnodeSamplerate;
    }

    public int getAudioEncodeMaxbitrate() {
        return audioEncodeMaxbitrate;
    }

    public void setAudioEncodeMaxbitrate(int audioEnodeMaxbitrate) {
        this.audioEncodeMaxbitrate = audioEnodeMaxbitrate;
    }

    public boolean isAudioUseStereoSender() {
        return audioUseStereoSender;
    }

    public void setAudioUseStereoSender(boolean audioUseStereoSender) {
        this.audioUseStereoSender = audioUseStereoSender;
    }

    public boolean isAudioUseStereoReceiver() {
        return audioUseStereoReceiver;
    }

    public void setAudioUseStereoReceiver(boolean audioUseStereoReceiver) {
        this.audioUseStereoReceiver = audioUseStereoReceiver;
    }

    public int getAudioEncodeMode() {
        return audioEncodeMode;
    }

    public void setAudioEncodeMode(int audioEnodeMode) {
        this.audioEncodeMode = audioEnodeMode;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public int getAudioStreamType() {
        return audioStreamType;
    }

    public void setAudioStreamType(int audioStreamType) {
        this.audioStreamType = audioStreamType;
    }

    public int getAudioModeType() {
        return audioModeType;
    }

    public void setAudioModeType(int audioModeType) {
        this.audioModeType = audioModeType;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public int getAudioProfile() {
        return audioProfile;
    }

    public void setAudioProfile(int audioProfile) {
        this.audioProfile = audioProfile;
    }

    public int getAudioScenario() {
        return audioScenario;
    }

    public void setAudioScenario(int audioSenario) {
        this.audioScenario = audioSenario;
    }

    @NonNull
    @Override
    public String toString() {
        // Only code 2 is treated as 48 kHz, so an unset rate (0) still prints as "16000".
        String strSamlerate = "16000";
        if (2 == audioEncodeSamplerate) {
            strSamlerate = "48000";
        }
        // Example: mode 3, rate 2, bitrate 64000, no stereo gives "{encodeMode:
        // music,encodeSamplerate: 48000,encodeMaxbitrate: 64000,stereoSender:
        // false,stereoReceiver: false}". Source, stream and mode types, isDefault, profile and
        // scenario are left out.
        return String.format(Locale.CHINA,
                "{encodeMode: %s,encodeSamplerate: %s,encodeMaxbitrate: %d,stereoSender: %b,stereoReceiver: %b}",
                0 == audioEncodeMode ? "voip" : "music",
                strSamlerate,
                audioEncodeMaxbitrate,
                audioUseStereoSender,
                audioUseStereoReceiver
        );
    }
}
