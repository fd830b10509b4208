/*
 * Mutable holder of three platform audio settings; native code both reads and writes them through
 * the getters and setters.
 */
package com.netease.lava.api.model;

import com.netease.lava.audio.AudioDeviceCompatibility;
import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/**
 * Audio processing settings exchanged with native code. Source, stream type and mode left at
 * {@link AudioDeviceCompatibility#AUDIO_NO_COMPAT} keep the current values.
 */
@Keep
public class RTCAudioProcessingParam {
    /**
     * Each field starts at AUDIO_NO_COMPAT, so a fresh object requests no change until one of the
     * setters runs.
     */
    private int audioSource = AudioDeviceCompatibility.AUDIO_NO_COMPAT;
    private int audioStreamType = AudioDeviceCompatibility.AUDIO_NO_COMPAT;
    private int audioMode = AudioDeviceCompatibility.AUDIO_NO_COMPAT;

    @CalledByNative
    public int getAudioSource() {
        return audioSource;
    }

    @CalledByNative
    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    @CalledByNative
    public int getAudioStreamType() {
        return audioStreamType;
    }

    @CalledByNative
    public void setAudioStreamType(int audioStreamType) {
        this.audioStreamType = audioStreamType;
    }

    @CalledByNative
    public int getAudioMode() {
        return audioMode;
    }

    @CalledByNative
    public void setAudioMode(int audioMode) {
        this.audioMode = audioMode;
    }

    @Override
    public String toString() {
        // Prints raw ints; audioSourceToString, streamTypeToString and audioModeToString in
        // AudioDeviceUtils turn them into names when they hold platform constants.
        return "RTCAudioProcessingParam{audioSource=" + audioSource + ", audioStreamType="
                + audioStreamType + ", audioMode=" + audioMode + '}';
    }
}
