/*
 * Video render view that joins LavaTextureView to the IVideoRender interface, so it can be passed
 * to the channel's canvas setup methods. Each override forwards straight to the parent, and an
 * int-based scaling setter maps codes to the enum.
 */
package com.netease.lava.nertc.sdk.video;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.video.render.LavaTextureView;

public class NERtcTextureView extends LavaTextureView implements IVideoRender {

  public NERtcTextureView(Context c) {
    super(c);
  }

  public NERtcTextureView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setScalingType(com.netease.lava.api.IVideoRender.ScalingType scalingType) {
    super.setScalingType(scalingType);
  }

  @Override
  public void setMirror(boolean mirror) {
    super.setMirror(mirror);
  }

  @Override
  public void clearImage() {
    super.clearImage();
  }

  /** 1: fill, 2: balanced, otherwise fit. */
  @Deprecated
  public void setScalingType(int scalingType) {
    com.netease.lava.api.IVideoRender.ScalingType st;
    // For example 1 gives SCALE_ASPECT_FILL, while 0, 3 or -1 all fall to SCALE_ASPECT_FIT, and
    // the result goes through the enum overload above.
    switch (scalingType) {
      case 1:
        st = com.netease.lava.api.IVideoRender.ScalingType.SCALE_ASPECT_FILL;
        break;
      case 2:
        st = com.netease.lava.api.IVideoRender.ScalingType.SCALE_ASPECT_BALANCED;
        break;
      default:
        st = com.netease.lava.api.IVideoRender.ScalingType.SCALE_ASPECT_FIT;
        break;
    }
    setScalingType(st);
  }
}
