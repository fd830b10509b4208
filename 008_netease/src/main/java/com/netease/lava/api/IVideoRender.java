/*
 * Extends the WebRTC VideoSink, so a renderer receives frames through onFrame. It adds scaling,
 * mirroring and clearing controls, and the engine's render setters accept this type.
 */
package com.netease.lava.api;

import com.netease.lava.base.annotation.Keep;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.lava.webrtc.VideoSink;

public interface IVideoRender extends VideoSink {
  void setScalingType(ScalingType scalingType);

  void setMirror(boolean mirror);

  boolean isMirror();

  void clearImage();

  @Keep
  enum ScalingType {
    SCALE_ASPECT_FIT,
    SCALE_ASPECT_FILL,
    SCALE_ASPECT_BALANCED
  }

  @Override
  void onFrame(VideoFrame frame);
}
