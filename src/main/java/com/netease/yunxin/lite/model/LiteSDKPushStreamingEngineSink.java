/*
 * Callback interface that native code calls with push-streaming events: state changes, the first
 * packet sent for a stream, and errors in setting a user's publish stream type, each tagged with
 * an rtmpID.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public interface LiteSDKPushStreamingEngineSink {
  @Keep
  @CalledByNative
  void onPushStreamingStateUpdate(int state, long rtmpID);

  @Keep
  @CalledByNative
  void onFirstPacketSentForPushStreaming(int mediaType, long rtmpID, String url, long uid);

  @Keep
  @CalledByNative
  void onSetUserPubStreamTypeError(int errorCode, long rtmpID);
}
