/*
 * Receiving end of the frame pipeline; implementations get every delivered frame.
 */
package com.netease.lava.webrtc;

/** Receives video frames. */
public interface VideoSink {
  @CalledByNative
  void onFrame(VideoFrame frame);
}
