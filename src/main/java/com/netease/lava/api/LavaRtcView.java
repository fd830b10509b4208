/*
 * Adapts the WebRTC SurfaceViewRenderer to IVideoRender so it can be passed to the engine's render
 * setters. setScalingType maps the library enum onto RendererCommon.ScalingType. setMirror keeps
 * its own flag because isMirror answers from that field rather than asking the superclass.
 */
package com.netease.lava.api;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.lava.webrtc.RendererCommon;
import com.netease.lava.webrtc.SurfaceViewRenderer;

public class LavaRtcView extends SurfaceViewRenderer implements IVideoRender {
  /**
   * Starts false, so isMirror reports false until setMirror is called on this view.
   */
  private boolean mIsMirror;
  public boolean mIsInited = false;

  public LavaRtcView(Context context) {
    super(context);
  }

  public LavaRtcView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setScalingType(IVideoRender.ScalingType scalingType) {
    RendererCommon.ScalingType type;
    switch (scalingType) {
      case SCALE_ASPECT_FILL:
        type = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
        break;
      case SCALE_ASPECT_BALANCED:
        type = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
        break;
      // SCALE_ASPECT_FIT also lands here. A null scalingType throws NullPointerException at the
      // switch before reaching this branch.
      default:
        type = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        break;
    }
    super.setScalingType(type);
  }

  @Override
  public void setMirror(boolean mirror) {
    mIsMirror = mirror;
    super.setMirror(mirror);
  }

  public boolean isMirror() {
    return mIsMirror;
  }
}
