/*
 * Adapts TextureViewRenderer to IVideoRender. It translates the IVideoRender scaling enum into the
 * renderer's own enum, and keeps the mirror flag in a field so that it can be queried later.
 */
package com.netease.yunxin.lite.video.render;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.webrtc.RendererCommon;

/** TextureViewRenderer usable as an IVideoRender; it remembers its mirror setting. */
public class LiteTextureView extends TextureViewRenderer implements IVideoRender {

    /**
     * volatile, so isMirror on any thread sees the latest setMirror.
     */
    private volatile boolean mIsMirror;

    public LiteTextureView(Context context) {
        super(context);
    }

    public LiteTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** FILL and BALANCED map to the renderer's types of that name; anything else is FIT. */
    @Override
    public void setScalingType(IVideoRender.ScalingType scalingType) {
        RendererCommon.ScalingType type;
        // A null scalingType makes this switch throw NullPointerException.
        switch (scalingType) {
            case SCALE_ASPECT_FILL:
                type = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
                break;
            case SCALE_ASPECT_BALANCED:
                type = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
                break;
            default:
                type = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        }
        super.setScalingType(type);
    }

    @Override
    public void setMirror(boolean mirror) {
        // Stored here because isMirror answers from this field, not from the renderer.
        mIsMirror = mirror;
        super.setMirror(mirror);
    }

    @Override
    public boolean isMirror() {
        return mIsMirror;
    }
}
