/*
 * Native code creates this video send record and passes it an array of per-layer send stats, which
 * replace the contents of the inherited videoLayers list.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.nertc.sdk.stats.NERtcVideoSendStats;
import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

import java.util.Arrays;

@Keep
public class LiteSDKMediaStatsVideoSend extends NERtcVideoSendStats {
  @CalledByNative
  private LiteSDKMediaStatsVideoSend() {}

  @CalledByNative
  private void setVideoLayersSendStats(LiteSDKMediaStatsVideoLayerSend[] videoLayers) {
    // Cleared first, so after each call the list holds just that call's array, in array order.
    this.videoLayers.clear();
    this.videoLayers.addAll(Arrays.asList(videoLayers));
  }
}
