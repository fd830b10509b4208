/*
 * Reports parameter settings as an API event, but only those whose key has a report name and whose
 * value differs from the last value seen. A static cache remembers the last value per parameter
 * key across calls. Each call compares the current raw parameters against that cache and sends at
 * most one "setParameters" event containing only the changed entries. clear() empties the cache,
 * so the next call reports every mapped key again.
 */
package com.netease.lava.nertc.reporter.api;

import com.netease.lava.nertc.impl.RtcParameters;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.sdk.NERtcParameters;

import java.util.HashMap;
import java.util.Set;

public class ParametersApiTracker {
    /**
     * Last value reported for each parameter key, shared by all calls until clear() runs. Only
     * keys found in the report-name table below are ever stored.
     */
    private static final HashMap<String, Object> ANDROID_PARAMETER_MAP = new HashMap<>();

    /**
     * Translates parameter keys into the names used in the report. Keys missing from this table
     * are never tracked or reported.
     */
    private static final HashMap<String, String> ANDROID_TO_REPORT_KEY_MAP = new HashMap<>();

    static {
        ANDROID_TO_REPORT_KEY_MAP.put("key_enable_1v1_mode", "Channel1V1ModeEnabled");
        ANDROID_TO_REPORT_KEY_MAP.put("key_video_encode_mode", "VideoPreferHWEncode");
        ANDROID_TO_REPORT_KEY_MAP.put("key_video_decode_mode", "VideoPreferHWDecode");
        ANDROID_TO_REPORT_KEY_MAP.put("key_video_camera_type", "CameraType");
        ANDROID_TO_REPORT_KEY_MAP.put("key_video_send_mode", "VideoSendOnPubType");
        ANDROID_TO_REPORT_KEY_MAP.put("key_auto_subscribe_audio", "AutoSubscribeAudio");
        ANDROID_TO_REPORT_KEY_MAP.put("key_auto_subscribe_video", "AutoSubscribeVideo");
        ANDROID_TO_REPORT_KEY_MAP.put("key_audio_ai_ns_enable", "AudioAINSEnable");

        ANDROID_TO_REPORT_KEY_MAP.put("key_server_record_speaker", "RecordHostEnabled");
        ANDROID_TO_REPORT_KEY_MAP.put("key_server_record_audio", "RecordAudioEnabled");
        ANDROID_TO_REPORT_KEY_MAP.put("key_server_record_video", "RecordVideoEnabled");
        ANDROID_TO_REPORT_KEY_MAP.put("key_server_record_mode", "RecordType");
        ANDROID_TO_REPORT_KEY_MAP.put("key_publish_self_stream", "PublishSelfStreamEnabled");
        ANDROID_TO_REPORT_KEY_MAP.put("key_audio_bluetooth_sco", "BluetoothSco");
    }

    /**
     * Returns without reporting when parameters are null or hold no keys. pluginManager is used
     * only when at least one change is found.
     */
    public static void trackParameters(NERtcParameters parameters, PluginManager pluginManager) {
        if (parameters == null) {
            return;
        }

        RtcParameters realParameters = parameters.getRawParameters();

        Set<String> keySet = realParameters.keys();
        if (keySet.isEmpty()) {
            return;
        }
        HashMap<String, Object> paramChangedMap = new HashMap<>();
        for (String androidKey: keySet) {
            // Unmapped keys are skipped before any cache lookup, so they never enter the cache.
            String reportKey = ANDROID_TO_REPORT_KEY_MAP.get(androidKey);
            if (reportKey == null) {
                continue;
            }
            Object preValue = ANDROID_PARAMETER_MAP.get(androidKey);
            Object newValue = realParameters.getObject(androidKey);
            // A missing cache entry counts as a change, so the first call reports every mapped
            // key. For example, setting key_video_encode_mode to 1 twice reports
            // VideoPreferHWEncode=1 once and skips it the second time. A stored null also leaves
            // preValue null, so a null value is reported again on every call.
            if (preValue != null && preValue.equals(newValue) ) {
                continue;
            }
            paramChangedMap.put(reportKey, newValue);
            // The cache is updated as each change is collected, so a later call compares against
            // this value.
            ANDROID_PARAMETER_MAP.put(androidKey, newValue);
        }
        // Nothing is sent when no mapped value changed; a non-empty map goes out with result code
        // 0.
        if(!paramChangedMap.isEmpty()) {
            pluginManager.reportApiEvent("setParameters", 0, paramChangedMap);
        }
    }

    /**
     * Forgets every remembered value, so the next trackParameters call treats all mapped keys as
     * new.
     */
    public static void clear() {
        ANDROID_PARAMETER_MAP.clear();
    }
}
