/*
 * Typed key-value settings for the SDK. Every setter and getter delegates to one RtcParameters
 * instance, so this class adds no storage or checks of its own. Most keys reuse the strings
 * defined in RtcParameters; the rest are literal strings defined here. getRawParameters hands out
 * that same instance, so writes through either path are seen by both. toString shows the same
 * contents as the backing RtcParameters.
 */
package com.netease.lava.nertc.sdk;

import com.netease.lava.nertc.impl.RtcParameters;

/**
 * 通过 {@link NERtc#setParameters(NERtcParameters)} 设置的参数集合。
 */
public class NERtcParameters {
    /**
     * Uses the same string as RtcParameters, so a value set under either name is the same entry.
     */
    public static final String KEY_AUTO_SUBSCRIBE_AUDIO = RtcParameters.KEY_AUTO_SUBSCRIBE_AUDIO;
    public static final String KEY_AUTO_SUBSCRIBE_VIDEO = RtcParameters.KEY_AUTO_SUBSCRIBE_VIDEO;
    /**
     * This key and the other literal keys are defined only here and are not aliases of
     * RtcParameters constants.
     */
    public static final String KEY_AUTO_SUBSCRIBE_DATA = "key_auto_subscribe_data";
    public static final String KEY_VIDEO_LOCAL_PREVIEW_MIRROR = RtcParameters.KEY_VIDEO_LOCAL_PREVIEW_MIRROR;
    public static final String KEY_SERVER_RECORD_AUDIO = RtcParameters.KEY_SERVER_RECORD_AUDIO;
    public static final String KEY_SERVER_RECORD_VIDEO = RtcParameters.KEY_SERVER_RECORD_VIDEO;
    public static final String KEY_SERVER_RECORD_SPEAKER = RtcParameters.KEY_SERVER_RECORD_SPEAKER;
    public static final String KEY_SERVER_RECORD_MODE = RtcParameters.KEY_SERVER_RECORD_MODE;
    public static final String KEY_VIDEO_ENCODE_MODE = RtcParameters.KEY_VIDEO_ENCODE_MODE;
    public static final String KEY_VIDEO_DECODE_MODE = RtcParameters.KEY_VIDEO_DECODE_MODE;
    public static final String KEY_VIDEO_CAMERA_TYPE = RtcParameters.KEY_VIDEO_CAMERA_TYPE;
    public static final String KEY_SCREEN_FREEZE_DURATION = "key_screen_freeze_duration";
    public static final String KEY_PUBLISH_SELF_STREAM = RtcParameters.KEY_PUBLISH_SELF_STREAM;
    public static final String KEY_VIDEO_SEND_MODE = RtcParameters.KEY_VIDEO_SEND_MODE;
    public static final String KEY_SIMULATOR_THRESHOLD = "key_simulator_threshold";
    public static final String KEY_AUDIO_BLUETOOTH_SCO = RtcParameters.KEY_AUDIO_BLUETOOTH_SCO;
    public static final String KEY_DISABLE_VIDEO_DECODER = "key_disable_video_decoder";
    public static final String KEY_ENABLE_1V1_MODEL = RtcParameters.KEY_ENABLE_1V1_MODEL;
    public static final String KEY_CUSTOM_EXTRA_INFO = RtcParameters.KEY_CUSTOM_EXTRA_INFO;
    public static final String KEY_ENABLE_REPORT_VOLUME_WHEN_MUTE = "key_enable_report_volume_when_mute";
    public static final String KEY_DISABLE_FIRST_USER_CREATE_CHANNEL = "key_disable_first_user_create_channel";

    /**
     * Created once per instance and never replaced, so all reads and writes share one store.
     */
    private final RtcParameters mParameters = new RtcParameters();

    /**
     * Type rules for each key, and what a getter returns for a key that was never set, are decided
     * entirely by RtcParameters.
     */
    public void setBoolean(String key, boolean value) {
        mParameters.setBoolean(key, value);
    }

    public boolean getBoolean(String key) {
        return mParameters.getBoolean(key);
    }

    public void setInteger(String key, int value) {
        mParameters.setInteger(key, value);
    }

    public int getInteger(String key) {
        return mParameters.getInteger(key);
    }

    public void setString(String key, String value) {
        mParameters.setString(key, value);
    }

    public String getString(String key) {
        return mParameters.getString(key);
    }

    /**
     * Returns the backing object, not a copy, so changes made through it show in the getters here.
     */
    public RtcParameters getRawParameters() {
        return mParameters;
    }

    @Override
    public String toString() {
        // Output matches the backing RtcParameters exactly.
        return mParameters.toString();
    }
}
