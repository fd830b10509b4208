/*
 * Holds audio profile settings: sample rate code, profile, stereo send and receive flags, encode
 * mode, Android audio source, stream type, mode, scenario and a default flag. Callers set values
 * one by one, or use setBaseADMConfig, which writes source, stream type and mode together. Only
 * some getters carry the CalledByNative marking. toString prints a short summary of encode mode,
 * sample rate and the stereo flags.
 */
package com.netease.lava.api.model;

import android.media.AudioManager;
import android.media.MediaRecorder;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.util.Locale;

public class RTCAudioProfileParam {
    private int audioSamplerate = 0;//0: 16000采样率(默认) 2:48000采样率
    private int audioProfile = 0;
    private boolean audioUseStereoSender = false;
    private boolean audioUseStereoReceiver = false;
    private int audioEncodeMode = 0;
    /**
     * Source, stream type and mode start at -1 and stay there until set individually or through
     * setBaseADMConfig.
     */
    private int audioSource = -1;
    private int audioStreamType = -1;
    private int audioModeType = -1;
    private boolean isDefault = false;
    private int audioScenario = 0;  // Audio Scenarios

    public RTCAudioProfileParam() {
    }

    @Keep
    @CalledByNative
    public int getAudioSamplerate() {
        return audioSamplerate;
    }

    public void setAudioSamplerate(int audioSamplerate) {
        this.audioSamplerate = audioSamplerate;
    }

    @Keep
    @CalledByNative
    public boolean isAudioUseStereoSender() {
        return audioUseStereoSender;
    }

    public void setAudioUseStereoSender(boolean audioUseStereoSender) {
        this.audioUseStereoSender = audioUseStereoSender;
    }

    @Keep
    @CalledByNative
    public boolean isAudioUseStereoReceiver() {
        return audioUseStereoReceiver;
    }

    public void setAudioUseStereoReceiver(boolean audioUseStereoReceiver) {
        this.audioUseStereoReceiver = audioUseStereoReceiver;
    }

    @Keep
    @CalledByNative
    public int getAudioEncodeMode() {
        return audioEncodeMode;
    }

    public void setAudioEncodeMode(int audioEncodeMode) {
        this.audioEncodeMode = audioEncodeMode;
    }

    @Keep
    @CalledByNative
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

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public int getAudioProfile() {
        return audioProfile;
    }

    public void setAudioProfile(int audioProfile) {
        this.audioProfile = audioProfile;
    }

    @Keep
    @CalledByNative
    public int getAudioScenario() {
        return audioScenario;
    }

    public void setAudioScenario(int audioScenario) {
        this.audioScenario = audioScenario;
    }

    /**
     * Writes all three Android settings as one matching set. True picks
     * MediaRecorder.AudioSource.DEFAULT, AudioManager.STREAM_MUSIC and MODE_NORMAL. False picks
     * VOICE_COMMUNICATION, STREAM_VOICE_CALL and MODE_IN_COMMUNICATION. Either way it overwrites
     * values set earlier through the single setters.
     */
    public void setBaseADMConfig(boolean isMusicModel) {
        if (isMusicModel) {
            this.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            this.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.setAudioModeType(AudioManager.MODE_NORMAL);
        } else {
            this.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            this.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            this.setAudioModeType(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    @Override
    public String toString() {
        // Only code 2 prints 48000, and every other code, including 0, prints 16000. encodeMode 0
        // prints voip and any other value prints music. For example, samplerate 2, encodeMode 1,
        // stereoSender true and stereoReceiver false give {encodeMode: music,encodeSamplerate:
        // 48000,stereoSender: true,stereoReceiver: false}.
        String strSamlerate = "16000";
        if (audioSamplerate == 2) {
            strSamlerate = "48000";
        }
        return String.format(Locale.CHINA, "{encodeMode: %s,encodeSamplerate: %s,stereoSender: %b,stereoReceiver: %b}",
                (audioEncodeMode == 0 ? "voip" : "music"), strSamlerate, audioUseStereoSender, audioUseStereoReceiver);
    }
}
