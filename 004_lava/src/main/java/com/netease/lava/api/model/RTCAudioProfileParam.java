/*
 * Mutable audio profile settings: sample-rate and encode-mode codes, stereo send and receive
 * flags, profile and scenario codes, and the Android capture source, stream type and audio mode.
 * Each value is stored unchecked by a plain setter and read back by its getter. setBaseADMConfig
 * fills the three Android device fields together from a single music-or-voice choice. toString
 * turns the encode codes into readable text.
 */
package com.netease.lava.api.model;

import android.media.AudioManager;
import android.media.MediaRecorder;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.util.Locale;

public class RTCAudioProfileParam {

    /**
     * A code, not a rate in Hz: toString reads 2 as 48000, and every other value, including the
     * default 0, as 16000.
     */
    private int audioSamplerate = 0;
    private boolean audioUseStereoSender = false;
    private boolean audioUseStereoReceiver = false;
    /**
     * A mode code: toString prints 0 as voip and any other value as music.
     */
    private int audioEncodeMode = 0;
    /**
     * Source, stream type and mode start at -1 until they are set, either one at a time or
     * together by setBaseADMConfig.
     */
    private int audioSource = -1;
    private int audioStreamType = -1;
    private int audioModeType = -1;

    private boolean isDefault = false;
    private int audioProfile = 0;

    private int audioScenario = 0;

    @Keep
    @CalledByNative
    public int getAudioSamplerate() {
        return audioSamplerate;
    }

    public void setAudioSamplerate(int audioEncodeSamplerate) {
        this.audioSamplerate = audioEncodeSamplerate;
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
     * Writes all three device fields through their setters, so it replaces any earlier values, and
     * later setter calls override it. true selects the default capture source, the music stream
     * and normal mode. false selects voice-communication capture, the voice-call stream and
     * in-communication mode.
     */
    public void setBaseADMConfig(boolean isMusicModel) {
        if (isMusicModel) {
            setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            setAudioStreamType(AudioManager.STREAM_MUSIC);
            setAudioModeType(AudioManager.MODE_NORMAL);
        } else {
            setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            setAudioModeType(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    /**
     * Prints only encode mode, sample rate and the two stereo flags. For example, samplerate 2,
     * mode 1 and stereo send only give {encodeMode: music,encodeSamplerate: 48000,stereoSender:
     * true,stereoReceiver: false}, with no space after each comma.
     */
    @Override
    public String toString() {
        String strSamlerate = "16000";
        if (audioSamplerate == 2) {
            strSamlerate = "48000";
        }
        return String.format(Locale.CHINA, "{encodeMode: %s,"+
                        "encodeSamplerate: %s,"+
                        "stereoSender: %b,"+
                        "stereoReceiver: %b}",
                audioEncodeMode == 0? "voip":"music",
                strSamlerate,
                audioUseStereoSender,
                audioUseStereoReceiver);
    }
}
