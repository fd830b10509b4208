/*
 * Per-layer audio receive stats that native code builds through the private constructor. It fills
 * the inherited fields one setter at a time, and values are stored as given without any unit
 * conversion.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType;
import com.netease.lava.nertc.sdk.stats.NERtcAudioLayerRecvStats;
import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKMediaStatsAudioLayerRecv extends NERtcAudioLayerRecvStats {

  @CalledByNative
  private LiteSDKMediaStatsAudioLayerRecv() {
  }

  @CalledByNative
  private void setLayerType(int layerType){
    // Only 0 maps to the main stream, and every other value becomes sub. For example, 1 or -1 both
    // give kNERtcAudioStreamTypeSub.
    this.streamType = (layerType == 0 ? NERtcAudioStreamType.kNERtcAudioStreamTypeMain:
            NERtcAudioStreamType.kNERtcAudioStreamTypeSub);
  }

  @CalledByNative
  private void setReceivedBitrate(int kbps) { this.kbps = kbps; };

  @CalledByNative
  private void setTotalFrozenTime(int totalFrozenTime) {
    this.totalFrozenTime = totalFrozenTime;
  }

  @CalledByNative
  private void setFrozenRate(int frozenRate) { this.frozenRate = frozenRate;}

  @CalledByNative
  private void setAudioLossRate(int lossRate) { this.lossRate = lossRate;};

  @CalledByNative
  private void setVolume(int volume) {this.volume = volume;};

  @CalledByNative
  private void setPeerToPeerDelay(int peerToPeerDelay) { this.peerToPeerDelay = peerToPeerDelay;};

  @CalledByNative
  private void setAvTimestampDiff(int avTimestampDiff) { this.avTimestampDiff = avTimestampDiff;};

}
