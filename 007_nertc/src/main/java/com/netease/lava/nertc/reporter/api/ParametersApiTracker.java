/*
 * Reports parameter changes to the plugin layer as one "setParameters" API event, covering only a
 * fixed set of Android keys that are renamed to report names. A static cache holds the last
 * reported value for each key, so trackParameters sends only the keys whose value differs from the
 * cached one. clear empties the cache, so the next call reports every mapped key again.
 */
package com.netease.lava.nertc.reporter.api;

import com.netease.lava.nertc.impl.RtcParameters;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.sdk.NERtcParameters;

import java.util.HashMap;
import java.util.Set;

public class ParametersApiTracker {

    /**
     * Last reported value per Android key, shared by all calls and emptied only by clear.
     */
    private static final HashMap<String, Object> ANDROID_PARAMETER_MAP = new HashMap<>();
    /**
     * Android key to report name; keys absent here are never reported or cached.
     */
    private static final HashMap<String, String> ANDROID_TO_REPORT_KEY_MAP = new HashMap<>();

    static {
        ANDROID_TO_REPORT_KEY_MAP.put("key_enable_1v1_mode", "Channel1V1ModeEnabled");
        ANDROID_TO_REPORT_KEY_MAP.put("key_video_encode_mode", "VideoPreferHWEncode");
        ANDROID_TO_REPORT_KEY_MAP.put("key_video_decode_mode", "VideoPreferHWDecode");
        ANDROID_TO_REPORT_KEY_MAP.put("key_video_camera_type", "CameraType");
        ANDROID_TO_REPORT_KEY_MAP.put("key_video_send_mode", "VideoSendOnPubType");
        ANDROID_TO_REPORT_KEY_MAP.put("key_auto_subscribe_audio", "AutoSubscribeAudio");
        ANDROID_TO_REPORT_KEY_MAP.put("key_audio_ai_ns_enable", "AudioAINSEnable");
        ANDROID_TO_REPORT_KEY_MAP.put("key_server_record_speaker", "RecordHostEnabled");
        ANDROID_TO_REPORT_KEY_MAP.put("key_server_record_audio", "RecordAudioEnabled");
        ANDROID_TO_REPORT_KEY_MAP.put("key_server_record_video", "RecordVideoEnabled");
        ANDROID_TO_REPORT_KEY_MAP.put("key_server_record_mode", "RecordType");
        ANDROID_TO_REPORT_KEY_MAP.put("key_publish_self_stream", "PublishSelfStreamEnabled");
        ANDROID_TO_REPORT_KEY_MAP.put("key_audio_bluetooth_sco", "BluetoothSco");
    }

    public static void trackParameters(NERtcParameters parameters) {
        if (parameters == null) {
            return;
        }
        RtcParameters rParameters = parameters.getRawParameters();
        Set<String> keySet = rParameters.keys();
        // An empty parameter set returns early and sends no event.
        if (keySet.isEmpty()) {
            return;
        }
        HashMap<String, Object> paramChangedMap = new HashMap<>();
        for (String androidKey : keySet) {
            String reportKey = ANDROID_TO_REPORT_KEY_MAP.get(androidKey);
            if (reportKey == null) {
                continue;
            }
            Object preValue = ANDROID_PARAMETER_MAP.get(androidKey);
            Object newValue = rParameters.getObject(androidKey);
            // Example: the first call with key_video_encode_mode finds no cached value, reports it
            // as VideoPreferHWEncode and caches it; a later call with an equal value is skipped. A
            // null cached value always counts as a change.
            if (preValue == null || !preValue.equals(newValue)) {
                paramChangedMap.put(reportKey, newValue);
                ANDROID_PARAMETER_MAP.put(androidKey, newValue);
            }
        }
        // All changed keys go out together in one event, and nothing is sent when no value
        // changed.
        if (!paramChangedMap.isEmpty()) {
            PluginManager.reportApiEvent("setParameters", 0, paramChangedMap);
        }
    }

    public static void clear() {
        ANDROID_PARAMETER_MAP.clear();
    }
}
