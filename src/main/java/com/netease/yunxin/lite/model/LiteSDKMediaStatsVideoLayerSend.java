/*
 * Holds the send statistics of one video layer. Native code creates it through the private
 * constructor and fills inherited NERtcVideoLayerSendStats fields with setters. The sizes come in
 * two pairs, the layer width and height and the capture width and height. The bitrates come in
 * three: sent, target and encoder. setCodecName fills encoderName and setSentBitrate fills
 * sendBitrate.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.nertc.sdk.stats.NERtcVideoLayerSendStats;
import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKMediaStatsVideoLayerSend extends NERtcVideoLayerSendStats {
  @CalledByNative
  private LiteSDKMediaStatsVideoLayerSend() {}

  /**
   * Unlike those in the receive-layer class, these setters are public, so Java code can change the
   * values as well as native code.
   */
  @CalledByNative
  public void setLayerType(int type) {
    layerType = type;
  }

  @CalledByNative
  public void setWidth(int width) {
    // "this." stops the shadowing parameter from being assigned to itself, as in setHeight.
    this.width = width;
  }

  @CalledByNative
  public void setHeight(int height) {
    this.height = height;
  }

  @CalledByNative
  public void setCaptureWidth(int width) {
    capWidth = width;
  }

  @CalledByNative
  public void setCaptureHeight(int height) {
    capHeight = height;
  }
  @CalledByNative
  public void setCaptureFrameRate(int rate) {
    captureFrameRate = rate;
  }

  @CalledByNative
  public void setRenderFrameRate(int rate) {
    renderFrameRate = rate;
  }

  @CalledByNative
  public void setEncoderFrameRate(int rate) {
    encoderOutputFrameRate = rate;
  }

  @CalledByNative
  public void setSentFrameRate(int rate) {
    sentFrameRate = rate;
  }

  @CalledByNative
  public void setSentBitrate(int bitrate) {
    sendBitrate = bitrate;
  }

  @CalledByNative
  public void setTargetBitrate(int bitrate) {
    targetBitrate = bitrate;
  }

  @CalledByNative
  public void setEncoderBitrate(int bitrate) {
    encoderBitrate = bitrate;
  }

  @CalledByNative
  public void setCodecName(String name) {
    encoderName = name;
  }
  @CalledByNative
  public void setDropBwStrategyEnabled(boolean enabled) {
    this.dropBwStrategyEnabled = enabled;
  }
}
