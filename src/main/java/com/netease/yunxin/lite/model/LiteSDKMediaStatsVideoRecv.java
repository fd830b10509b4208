/*
 * Native code builds this per-user video receive record and passes it the user id and an array of
 * layer records, which replace the contents of the inherited layers list.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.nertc.sdk.stats.NERtcVideoRecvStats;
import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

import java.util.Arrays;

@Keep
public class LiteSDKMediaStatsVideoRecv extends NERtcVideoRecvStats {
  @CalledByNative
  private LiteSDKMediaStatsVideoRecv() {}

  @CalledByNative
  private void setUserId(long uid) {
    this.uid = uid;
  }

  @CalledByNative
  private void setVideoLayersRecvStats(LiteSDKMediaStatsVideoLayerRecv[] videoLayers) {
    // Clearing first stops a repeated call from adding the layers a second time.
    layers.clear();
    layers.addAll(Arrays.asList(videoLayers));
  }
}
