/*
 * Native code builds this network quality record through a private constructor and fills the user
 * id and the transmit and receive quality, which are stored in the inherited upStatus and
 * downStatus fields.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;
import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKMediaStatsNetworkQuality extends NERtcNetworkQualityInfo {
  @CalledByNative
  private LiteSDKMediaStatsNetworkQuality() {}

  @CalledByNative
  private void setUserId(long uid) {
    userId = uid;
  }

  @CalledByNative
  public void setLastUpdateTime(long timestamp) {
  }

  @CalledByNative
  private void setTxNetworkQuality(int quality) {
    upStatus = quality;
  }

  @CalledByNative
  private void setRxNetworkQuality(int quality) {
    downStatus = quality;
  }
}
