/*
 * Per-layer audio send stats that native code builds through the private constructor. It fills the
 * inherited channel count, sample rate, bitrate, loss, RTT and volume fields as given.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType;
import com.netease.lava.nertc.sdk.stats.NERtcAudioLayerSendStats;
import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKMediaStatsAudioLayerSend extends NERtcAudioLayerSendStats {

  @CalledByNative
  private LiteSDKMediaStatsAudioLayerSend() {
  }

  @CalledByNative
  private void setLayerType(int layerType){
    // Only a value equal to LiteSDKMediaStreamType.kLiteSDKAudioStreamMain maps to main, and any
    // other value becomes sub.
    this.streamType = (layerType == LiteSDKMediaStreamType.kLiteSDKAudioStreamMain ? NERtcAudioStreamType.kNERtcAudioStreamTypeMain :
        NERtcAudioStreamType.kNERtcAudioStreamTypeSub);
  }

  @CalledByNative
  private void setNumChannels(int numChannels) { this.numChannels = numChannels;}

  @CalledByNative
  private void setSentSampleRate(int sentSampleRate) { this.sentSampleRate = sentSampleRate;}

  @CalledByNative
  private void setSentBitrate(int kbps) { this.kbps = kbps; };

  @CalledByNative
  private void setAudioLossRate(int lossRate) { this.lossRate = lossRate;}

  /**
   * RTT is passed as a long while the other setters take ints.
   */
  @CalledByNative
  private void setRtt(long rtt) { this.rtt = rtt; };

  @CalledByNative
  private void setVolume(int volume) {this.volume = volume;}

  @CalledByNative
  private void setCapVolume(int capVolume) {this.capVolume = capVolume;}

}
