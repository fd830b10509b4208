/*
 * Android view that draws video through the LavaRtcView base class. It adds a mapping from plain
 * integers to a ScalingType and keeps a public copy of the last mirror setting.
 */
package com.netease.lava.nertc.sdk.video;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.LavaRtcView;

public class NERtcVideoView extends LavaRtcView {

    public boolean mIsMirror;
    public boolean mIsInited;

    public NERtcVideoView(Context context) {
        super(context);
    }

    public NERtcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Maps 0 to aspect fit, 1 to aspect fill and 2 to balanced. Any other value, such as -1 or 3,
     * falls back to aspect fit instead of failing.
     */
    public void setScalingType(int type) {
        IVideoRender.ScalingType scalingType;
        switch (type) {
            case 0:
                scalingType = IVideoRender.ScalingType.SCALE_ASPECT_FIT;
                break;
            case 1:
                scalingType = IVideoRender.ScalingType.SCALE_ASPECT_FILL;
                break;
            case 2:
                scalingType = IVideoRender.ScalingType.SCALE_ASPECT_BALANCED;
                break;
            default:
                scalingType = IVideoRender.ScalingType.SCALE_ASPECT_FIT;
                break;
        }
        super.setScalingType(scalingType);
    }

    //设置镜像
    @Override
    public void setMirror(boolean mirror) {
       // The flag is stored before the base call, so mIsMirror always holds the value most
       // recently passed in.
       mIsMirror = mirror;
       super.setMirror(mirror);
    }


}
