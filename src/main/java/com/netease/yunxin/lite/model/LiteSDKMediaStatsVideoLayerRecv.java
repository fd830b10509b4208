/*
 * Holds the receive statistics of one video layer, filled by native code. The private constructor
 * makes an empty object, and each setter copies one value into an inherited
 * NERtcVideoLayerRecvStats field. Some setter names differ from their fields, for instance the
 * received frame rate goes into fps and the codec name into decoderName.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.nertc.sdk.stats.NERtcVideoLayerRecvStats;
import com.netease.lava.webrtc.CalledByNative;

public class LiteSDKMediaStatsVideoLayerRecv extends NERtcVideoLayerRecvStats {
  @CalledByNative
  private LiteSDKMediaStatsVideoLayerRecv() {}

  @CalledByNative
  private void setLayerType(int type) {
    layerType = type;
  }

  @CalledByNative
  private void setWidth(int width) {
    // "this." is needed because the parameter shadows the inherited field; without it the
    // parameter would be assigned to itself.
    this.width = width;
  }

  @CalledByNative
  private void setHeight(int height) {
    this.height = height;
  }

  @CalledByNative
  private void setReceivedBitrate(int kbitrate) {
    receivedBitrate = kbitrate;
  }

  @CalledByNative
  private void setReceivedFrameRate(int rate) {
    fps = rate;
  }

  @CalledByNative
  private void setDecoderFrameRate(int rate) {
    decoderOutputFrameRate = rate;
  }

  @CalledByNative
  private void setRenderFrameRate(int rate) {
    rendererOutputFrameRate = rate;
  }

  @CalledByNative
  private void setPacketLossRate(int rate) {
    packetLossRate = rate;
  }

  @CalledByNative
  private void setTotalFrozenTime(int time) {
    totalFrozenTime = time;
  }

  @CalledByNative
  private void setFrozenRate(int rate) {
    frozenRate = rate;
  }

  @CalledByNative
  private void setCodecName(String name) {
    decoderName = name;
  }

  @CalledByNative
  private void setPeerToPeerDelay(int delay) {
    peerToPeerDelay = delay;
  }
}
