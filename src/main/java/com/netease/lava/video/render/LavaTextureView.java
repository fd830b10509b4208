/*
 * Adapts a TextureViewRenderer to the ILavaVideoRender contract. It maps the scaling enum, keeps
 * the mirror and init state for read-back, and holds one VideoViewActionListener that setMirror
 * notifies after the change is applied. The uid only becomes the renderer's log name.
 */
package com.netease.lava.video.render;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.video.VideoViewActionListener;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.RendererCommon;

public class LavaTextureView extends TextureViewRenderer implements ILavaVideoRender {

    /**
     * Set by init and cleared by release; hadInit returns it as is.
     */
    public boolean mIsInited;

    /**
     * Holds at most one listener: each setViewActionListener call replaces it, and passing null
     * stops notifications.
     */
    private VideoViewActionListener viewActionListener;

    public boolean mIsMirror;

    public LavaTextureView(Context context) {
        super(context);
    }

    public LavaTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void setScalingType(IVideoRender.ScalingType scalingType) {
        RendererCommon.ScalingType rendererCommonScalingType;
        // FILL and BALANCED map by name, every other value becomes SCALE_ASPECT_FIT, and a null
        // argument throws NullPointerException at the switch.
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
        mIsMirror = mirror;
        super.setMirror(mirror);
        // The listener is called synchronously on the caller's thread, after the base renderer
        // already holds the new mirror state.
        if (viewActionListener != null) {
            viewActionListener.mirrorChange(this, mirror);
        }
    }

    @Override
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        super.init(sharedContext, rendererEvents);
        mIsInited = true;
    }

    @Override
    public void release() {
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
    public void clearImage() {
        super.clearImage();
    }

    @Override
    public void setUId(long uid) {
        // The uid only labels logs here, for example uid 42 becomes the log name "42".
        setLogName(String.valueOf(uid));
    }

    @Override
    public void setViewActionListener(VideoViewActionListener viewActionListener) {
        this.viewActionListener = viewActionListener;
    }
}
