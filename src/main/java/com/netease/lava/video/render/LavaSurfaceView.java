/*
 * Adapts a SurfaceViewRenderer to the ILavaVideoRender contract. It maps the public scaling enum
 * onto the renderer's own enum, keeps the mirror and init state so they can be read back, and
 * passes the uid on as the renderer's user id. hadInit reports true only between a completed init
 * and the next release.
 */
package com.netease.lava.video.render;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.video.VideoViewActionListener;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.RendererCommon;
import com.netease.lava.webrtc.SurfaceViewRenderer;

public class LavaSurfaceView extends SurfaceViewRenderer implements ILavaVideoRender {

    /**
     * Volatile makes a write from init or release visible to hadInit when it is called on another
     * thread.
     */
    private volatile boolean mIsInited;

    public boolean mIsMirror;

    public LavaSurfaceView(Context context) {
        super(context);
    }

    public LavaSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void setScalingType(IVideoRender.ScalingType scalingType) {
        RendererCommon.ScalingType rendererCommonScalingType;
        // Only FILL and BALANCED map by name; any other value falls back to SCALE_ASPECT_FIT, and
        // a null argument throws NullPointerException at the switch.
        switch (scalingType) {
            case SCALE_ASPECT_FILL:
                rendererCommonScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
                break;
            case SCALE_ASPECT_BALANCED:
                rendererCommonScalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
                break;
            default:
                rendererCommonScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        }
        super.setScalingType(rendererCommonScalingType);
    }

    @Override
    public void setMirror(boolean mirror) {
        // Cached before forwarding so isMirror can answer without asking the base renderer.
        mIsMirror = mirror;
        super.setMirror(mirror);
    }

    @Override
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        super.init(sharedContext, rendererEvents);
        mIsInited = true;
    }

    @Override
    public void release() {
        // The flag drops before the base release runs, so hadInit already reads false during
        // teardown.
        mIsInited = false;
        super.release();
    }

    @Override
    public boolean hadInit() {
        return mIsInited;
    }

    @Override
    public boolean isMirror() {
        return mIsMirror;
    }


    @Override
    public void setUId(long uid) {
        setUserId(uid);
    }

    /**
     * No listener is stored here, so mirror changes on this view raise no mirrorChange callback.
     */
    @Override
    public void setViewActionListener(VideoViewActionListener viewActionListener) {
        // do nothing
    }
}
