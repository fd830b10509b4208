/*
 * Audio receive stats for one user. Native code sets the uid and the per-layer entries built by
 * LiteSDKMediaStatsAudioLayerRecv.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.nertc.sdk.stats.NERtcAudioRecvStats;
import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

import java.util.List;

@Keep
public class LiteSDKMediaStatsAudioRecv extends NERtcAudioRecvStats {

  @CalledByNative
  private LiteSDKMediaStatsAudioRecv() {
  }

  @CalledByNative
  private void setUserId(long userId) { this.uid = userId;}

  @CalledByNative
  private void setAudioLayerRecvList(List<LiteSDKMediaStatsAudioLayerRecv> audioLayerRecvList) {
    // Clearing first makes each call replace the layers rather than append to them. An empty list
    // leaves no layers.
    layers.clear();
    layers.addAll(audioLayerRecvList);
  }

}
