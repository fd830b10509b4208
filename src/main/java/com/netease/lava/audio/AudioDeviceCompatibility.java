/*
 * Keeps the process-wide audio settings used for recording and playback (audio source, stream type
 * and audio mode) and tells registered observers when they change. Scenario 2 selects the music
 * values (DEFAULT source, STREAM_MUSIC, MODE_NORMAL); any other scenario selects the
 * voice-communication values. The static fields start from LavaGlobalRef.audioScenario when the
 * class loads, and init() can later recompute them. All setters pass through updateCompat, which
 * treats -1 as "keep current", does nothing when the resulting triple is unchanged, and otherwise
 * stores, notifies and logs. Because init() drops every observer, observers must be added after
 * init().
 */
package com.netease.lava.audio;

import android.media.AudioManager;
import android.media.MediaRecorder;

import com.netease.lava.base.annotation.Keep;
import com.netease.lava.impl.LavaGlobalRef;

import java.util.HashSet;
import java.util.Set;

@Keep
public class AudioDeviceCompatibility {
    private static final String TAG = "AudioDeviceCompatibility";

    public static final int AUDIO_NO_COMPAT = -1;

    // audio scenario 2 is the music scenario
    private static boolean          isMusic            = LavaGlobalRef.audioScenario == 2;
    private static int              sAudioSource       = isMusic ? MediaRecorder.AudioSource.DEFAULT : MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    private static int              sStreamType        = isMusic ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
    private static int              sAudioMode         = isMusic ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION;
    /**
     * A set, so registering the same observer twice still gives only one callback per change.
     * Notification order follows the hash set and is not defined.
     */
    private static Set<AudioDeviceCompatibilityObserver> sCompatibilityObservers = new HashSet<>();

    public static void addObserver(AudioDeviceCompatibilityObserver observer) {
        sCompatibilityObservers.add(observer);
    }

    public static void removeObserver(AudioDeviceCompatibilityObserver observer) {
        sCompatibilityObservers.remove(observer);
    }

    /**
     * Overwrites the three settings directly, without notifying observers or logging, unlike
     * updateCompat.
     */
    public static void init(int scenario) {
        sCompatibilityObservers.clear();
        isMusic            = (scenario == 2);
        sAudioSource       = isMusic ? MediaRecorder.AudioSource.DEFAULT : MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        sStreamType        = isMusic ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
        sAudioMode         = isMusic ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION;
    }

    public static void clearObserver() {
        sCompatibilityObservers.clear();
    }

    /**
     * Only removes observers. The audio source, stream type and mode keep their last values.
     */
    public static void release() {
        clearObserver();
    }

    public static int getAudioSource() {
        return sAudioSource;
    }

    public static int getStreamType() {
        return sStreamType;
    }

    public static int getAudioMode() {
        return sAudioMode;
    }

    /**
     * Passing AUDIO_NO_COMPAT here leaves the value unchanged, since updateCompat maps it back to
     * the current setting.
     */
    public static void setAudioSource(int audioSource) {
        updateCompat(audioSource, sStreamType, sAudioMode);
    }

    public static void setStreamType(int streamType) {
        updateCompat(sAudioSource, streamType, sAudioMode);
    }

    public static void setAudioMode(int audioMode) {
        updateCompat(sAudioSource, sStreamType, audioMode);
    }

    /**
     * Example: with the voice values set, updateCompat(-1, STREAM_MUSIC, -1) keeps the source and
     * mode, sees that the stream type differs, stores it and notifies. Repeating the same call
     * then returns early, with no callback and no log.
     */
    public static void updateCompat(int audioSource, int streamType, int audioMode) {
        if (audioSource == AUDIO_NO_COMPAT) {
            audioSource = sAudioSource;
        }
        if (streamType == AUDIO_NO_COMPAT) {
            streamType  = sStreamType;
        }
        if (audioMode == AUDIO_NO_COMPAT) {
            audioMode   = sAudioMode;
        }
        // Compared after the -1 substitution, so a call made entirely of -1 values or of the
        // current values never notifies.
        boolean isChanged = (sAudioSource != audioSource || sStreamType != streamType || sAudioMode != audioMode);
        if (!isChanged) {
            return;
        }
        sAudioSource    = audioSource;
        sStreamType     = streamType;
        sAudioMode      = audioMode;
        // The fields are updated before the callbacks run, so getters called from inside onChanged
        // already return the new values.
        for (AudioDeviceCompatibilityObserver observer : sCompatibilityObservers) {
            observer.onChanged(audioSource, streamType, audioMode);
        }
        AudioDeviceUtils.logAudioProfile(TAG, audioMode, streamType, audioSource);
    }

    public interface AudioDeviceCompatibilityObserver {
        void onChanged(int audioSource, int streamType, int audioMode);
    }
}
