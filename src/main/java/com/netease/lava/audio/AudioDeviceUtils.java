/*
 * Turns integer audio codes and platform audio objects into readable strings for Trace logs. It
 * also logs either a chosen audio profile or the live AudioManager state. Every switch maps known
 * constants to their names and falls back to a tag carrying the raw number, so an unexpected code
 * still shows up in the log instead of failing. The object formatters print "null" for a null
 * argument.
 */
package com.netease.lava.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.AudioRecordingConfiguration;
import android.media.MediaRecorder;
import android.os.Build;

import com.netease.lava.api.Trace;
import com.netease.lava.impl.LavaGlobalRef;

/** Readable names for audio routing values, for the logs. */
public class AudioDeviceUtils {

    /**
     * Covers the five LavaAudioDeviceManager.AudioDevice values; any other int n prints as
     * INVALID(n).
     */
    public static String audioDeviceToString(int device) {
        switch (device) {
            case LavaAudioDeviceManager.AudioDevice.SPEAKER_PHONE:
                return "SPEAKER_PHONE";
            case LavaAudioDeviceManager.AudioDevice.WIRED_HEADSET:
                return "WIRED_HEADSET";
            case LavaAudioDeviceManager.AudioDevice.EARPIECE:
                return "EARPIECE";
            case LavaAudioDeviceManager.AudioDevice.BLUETOOTH:
                return "BLUETOOTH";
            case LavaAudioDeviceManager.AudioDevice.NONE:
                return "NONE";
            default:
                return "INVALID(" + device + ")";
        }
    }

    /**
     * Null gives "null" and an empty array gives "[]". Otherwise the names are joined with ", "
     * inside brackets, so SPEAKER_PHONE followed by EARPIECE prints "[SPEAKER_PHONE, EARPIECE]".
     */
    public static String audioDeviceToString(int[] devices) {
        if (devices == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < devices.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(audioDeviceToString(devices[i]));
        }
        return sb.append(']').toString();
    }

    /**
     * Includes the two negative sentinel modes, MODE_INVALID and MODE_CURRENT. Platform modes not
     * listed here, such as call screening, print as MODE_UNKNOWN(n).
     */
    public static String audioModeToString(int mode) {
        switch (mode) {
            case AudioManager.MODE_INVALID:
                return "MODE_INVALID";
            case AudioManager.MODE_CURRENT:
                return "MODE_CURRENT";
            case AudioManager.MODE_NORMAL:
                return "MODE_NORMAL";
            case AudioManager.MODE_RINGTONE:
                return "MODE_RINGTONE";
            case AudioManager.MODE_IN_CALL:
                return "MODE_IN_CALL";
            case AudioManager.MODE_IN_COMMUNICATION:
                return "MODE_IN_COMMUNICATION";
            default:
                return "MODE_UNKNOWN(" + mode + ")";
        }
    }

    /**
     * Case labels are compile-time constants copied into this class, so STREAM_ACCESSIBILITY works
     * as a label on any platform level. Streams not listed print as STREAM_UNKNOWN(n).
     */
    public static String streamTypeToString(int streamType) {
        switch (streamType) {
            case AudioManager.STREAM_VOICE_CALL:
                return "STREAM_VOICE_CALL";
            case AudioManager.STREAM_SYSTEM:
                return "STREAM_SYSTEM";
            case AudioManager.STREAM_RING:
                return "STREAM_RING";
            case AudioManager.STREAM_MUSIC:
                return "STREAM_MUSIC";
            case AudioManager.STREAM_ALARM:
                return "STREAM_ALARM";
            case AudioManager.STREAM_NOTIFICATION:
                return "STREAM_NOTIFICATION";
            case AudioManager.STREAM_DTMF:
                return "STREAM_DTMF";
            case AudioManager.STREAM_ACCESSIBILITY:
                return "STREAM_ACCESSIBILITY";
            default:
                return "STREAM_UNKNOWN(" + streamType + ")";
        }
    }

    /**
     * Follows the same pattern for MediaRecorder.AudioSource. audioRecordingConfigurationToString
     * and logAudioProfile also use it, so a source added here shows up in both.
     */
    public static String audioSourceToString(int source) {
        switch (source) {
            case MediaRecorder.AudioSource.DEFAULT:
                return "DEFAULT";
            case MediaRecorder.AudioSource.MIC:
                return "MIC";
            case MediaRecorder.AudioSource.VOICE_UPLINK:
                return "VOICE_UPLINK";
            case MediaRecorder.AudioSource.VOICE_DOWNLINK:
                return "VOICE_DOWNLINK";
            case MediaRecorder.AudioSource.VOICE_CALL:
                return "VOICE_CALL";
            case MediaRecorder.AudioSource.CAMCORDER:
                return "CAMCORDER";
            case MediaRecorder.AudioSource.VOICE_RECOGNITION:
                return "VOICE_RECOGNITION";
            case MediaRecorder.AudioSource.VOICE_COMMUNICATION:
                return "VOICE_COMMUNICATION";
            case MediaRecorder.AudioSource.UNPROCESSED:
                return "UNPROCESSED";
            default:
                return "SOURCE_UNKNOWN(" + source + ")";
        }
    }

    /**
     * Gains are positive codes and losses negative ones. AUDIOFOCUS_NONE is not listed and falls
     * into the default branch.
     */
    public static String audioFocusChangeToString(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                return "AUDIOFOCUS_GAIN";
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                return "AUDIOFOCUS_GAIN_TRANSIENT";
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                return "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                return "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE";
            case AudioManager.AUDIOFOCUS_LOSS:
                return "AUDIOFOCUS_LOSS";
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                return "AUDIOFOCUS_LOSS_TRANSIENT";
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                return "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
            default:
                return "AUDIOFOCUS_UNKNOWN(" + focusChange + ")";
        }
    }

    /**
     * NewApi is silenced, so callers must pass these objects only on platform levels that have
     * AudioDeviceInfo. The type is printed as the raw platform int.
     */
    @SuppressLint("NewApi")
    public static String audioDeviceInfoToString(AudioDeviceInfo info) {
        if (info == null) {
            return "null";
        }
        return "id=" + info.getId()
                + ", type=" + info.getType()
                + ", name=" + info.getProductName()
                + ", source=" + info.isSource()
                + ", sink=" + info.isSink();
    }

    /**
     * Prints only the usage and content type from the playback's attributes, as raw ints rather
     * than names.
     */
    @SuppressLint("NewApi")
    public static String audioPlaybackConfigurationToString(AudioPlaybackConfiguration config) {
        if (config == null) {
            return "null";
        }
        return "usage=" + config.getAudioAttributes().getUsage()
                + ", contentType=" + config.getAudioAttributes().getContentType();
    }

    /**
     * Reuses audioSourceToString for the client source; the sample rate and channel count come
     * from the client's AudioFormat.
     */
    @SuppressLint("NewApi")
    public static String audioRecordingConfigurationToString(AudioRecordingConfiguration config) {
        if (config == null) {
            return "null";
        }
        AudioFormat format = config.getFormat();
        return "session=" + config.getClientAudioSessionId()
                + ", source=" + audioSourceToString(config.getClientAudioSource())
                + ", sampleRate=" + format.getSampleRate()
                + ", channels=" + format.getChannelCount();
    }

    /**
     * Builds one info line: for example, MODE_IN_COMMUNICATION, STREAM_VOICE_CALL and
     * VOICE_COMMUNICATION give "audio profile[mode: MODE_IN_COMMUNICATION, stream type:
     * STREAM_VOICE_CALL, audio source: VOICE_COMMUNICATION]".
     */
    public static void logAudioProfile(String tag, int audioMode, int streamType, int audioSource) {
        Trace.i(tag, "audio profile[mode: " + audioModeToString(audioMode)
                + ", stream type: " + streamTypeToString(streamType)
                + ", audio source: " + audioSourceToString(audioSource) + "]");
    }

    /** Logs the current system audio state. */
    public static void logAudioState(String tag) {
        // Depends on LavaGlobalRef.applicationContext having been set; until then the call logs
        // nothing and returns quietly.
        Context context = LavaGlobalRef.applicationContext;
        if (context == null) {
            return;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // All values are read at call time in one expression, so the line is a snapshot of the
        // system state. The mode goes through audioModeToString, and the SDK level is appended for
        // context.
        Trace.i(tag, "audio state[mode: " + audioModeToString(am.getMode())
                + ", speakerphone: " + am.isSpeakerphoneOn()
                + ", mic muted: " + am.isMicrophoneMute()
                + ", wired headset: " + am.isWiredHeadsetOn()
                + ", bluetooth sco: " + am.isBluetoothScoOn()
                + ", music active: " + am.isMusicActive()
                + ", sdk: " + Build.VERSION.SDK_INT + "]");
    }
}
