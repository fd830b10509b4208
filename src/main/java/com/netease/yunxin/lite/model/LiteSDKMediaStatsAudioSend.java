/*
 * Audio send stats that native code fills with a list of LiteSDKMediaStatsAudioLayerSend entries.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.nertc.sdk.stats.NERtcAudioSendStats;
import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

import java.util.List;

@Keep
public class LiteSDKMediaStatsAudioSend extends NERtcAudioSendStats {

  @CalledByNative
  private LiteSDKMediaStatsAudioSend() {
  }

  @CalledByNative
  private void setAudioLayerSendList(List<LiteSDKMediaStatsAudioLayerSend> audioLayerSendList) {
    // Clearing before adding replaces the earlier layers instead of accumulating them across
    // calls.
    audioLayers.clear();
    audioLayers.addAll(audioLayerSendList);
  }
}
