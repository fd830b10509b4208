/*
 * Reports changes to a fixed set of setParameters keys as one "setParameters" ApiEvent. Each call
 * walks the keys present in the given parameters and maps each known Android key to its report
 * name. It then compares the value with the last one cached in a static map, and only new or
 * changed values are reported and cached. The cache lasts across calls until clear() empties it,
 * after which the next call reports every known key again.
 */
package com.netease.lava.nertc.reporter.api;

import com.netease.lava.nertc.impl.RtcParameters;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.sdk.NERtcParameters;

import java.util.HashMap;
import java.util.Set;

/**
 * setParameters api埋点，只上报属性的变更
 */
public class ParametersApiTracker {
  /**
   * Last value reported for each Android key, shared by all calls until clear().
   */
  private static final HashMap<String, Object> ANDROID_PARAMETER_MAP = new HashMap<>();
  /**
   * Rename table that also acts as the allow-list: a key missing from it is never reported.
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
    ANDROID_TO_REPORT_KEY_MAP.put("key_audio_aec_enable", "AudioProcessingAECEnable");
    ANDROID_TO_REPORT_KEY_MAP.put("key_audio_agc_enable", "AudioProcessingAGCEnable");
    ANDROID_TO_REPORT_KEY_MAP.put("key_audio_ns_enable", "AudioProcessingNSEnable");
    ANDROID_TO_REPORT_KEY_MAP.put("key_audio_external_audio_mix", "AudioProcessingExternalAudioMixEnable");
  }

  /**
   * 属性参数改变埋点
   *
   * @param params 当前设置的参数
   */
  public static void trackParameters(NERtcParameters params) {
    if (params == null) {
      return;
    }

    final RtcParameters raw = params.getRawParameters();
    final Set<String> keySet = raw.keys();
    if (keySet.isEmpty()) {
      return;
    }
    // 变更的属性map
    final HashMap<String, Object> paramChangedMap = new HashMap<>();

    for (String androidKey : keySet) {
      final String reportKey = ANDROID_TO_REPORT_KEY_MAP.get(androidKey);
      if (reportKey == null) {
        continue;
      }

      Object preValue = ANDROID_PARAMETER_MAP.get(androidKey);
      Object newValue = raw.getObject(androidKey);
      // A missing cache entry counts as a change, so the first call reports every listed key that
      // is present. For example, setting key_enable_1v1_mode to true in two calls reports
      // Channel1V1ModeEnabled=true only once. A null new value is reported and cached as null, so
      // it is reported again on the next call.
      if (preValue != null && preValue.equals(newValue)) {
        // 当前值没有变化，不需要上报
        continue;
      }

      // 当前值已经变化，需记录变更值，并缓存起来
      paramChangedMap.put(reportKey, newValue);
      ANDROID_PARAMETER_MAP.put(androidKey, newValue);
    }

    if (!paramChangedMap.isEmpty()) {
      // All changes from one call go out in a single event under their report names, with code
      // fixed at 0.
      PluginManager.reportEvent(new ApiEvent("setParameters", 0, paramChangedMap));
    }
  }

  public static void clear() {
    ANDROID_PARAMETER_MAP.clear();
  }
}
