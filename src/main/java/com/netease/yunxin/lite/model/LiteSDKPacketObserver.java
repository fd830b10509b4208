/*
 * Callback interface that native code calls when it sends or receives audio or video packets,
 * passing the packet and taking a boolean back.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;

public interface LiteSDKPacketObserver {
  @CalledByNative
  boolean OnSendAudioPacket(LiteSDKMediaPacket packet);

  @CalledByNative
  boolean OnSendVideoPacket(LiteSDKMediaPacket packet);

  @CalledByNative
  boolean OnReceiveAudioPacket(LiteSDKMediaPacket packet);

  @CalledByNative
  boolean OnReceiveVideoPacket(LiteSDKMediaPacket packet);
}
