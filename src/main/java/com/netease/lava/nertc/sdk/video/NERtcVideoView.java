/*
 * Wraps a LiteSurfaceView, centred inside a FrameLayout, and forwards frames, scaling, visibility,
 * clearing, z-order, release and frame listeners to it. setMirror records the choice in mirrorMode
 * and reports it to any local-view listener. The inner view is mirrored only after
 * markAsRemoteView, which also drops the listener. Buffer type is fixed at raw data and external
 * rendering is reported off.
 */
package com.netease.lava.nertc.sdk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.webrtc.EglRenderer;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.yunxin.lite.video.VideoViewActionListener;
import com.netease.yunxin.lite.video.render.LiteSurfaceView;

public class NERtcVideoView extends FrameLayout implements IVideoRender {

    public LiteSurfaceView mVideoView;
    /**
     * 0 until setMirror is first called, then 1 for mirrored and 2 for not mirrored.
     */
    public int mirrorMode = 0;
    private boolean isRemoteView = false;
    private VideoViewActionListener viewActionListener;
    private int streamType;

    public NERtcVideoView(Context context) {
        super(context);
        init(context);
    }

    public NERtcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mVideoView = new LiteSurfaceView(context);
        // -2 is WRAP_CONTENT in both dimensions, so the surface sizes to its content and sits
        // centred.
        LayoutParams layoutParams = new LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.CENTER;
        addView(mVideoView, layoutParams);
    }

    /**
     * Maps an int code: 1 is fill, 2 is balanced, any other value is fit.
     */
    public void setScalingType(int scaleType) {
        ScalingType mScaleType;
        switch (scaleType) {
        case 1:
            mScaleType = ScalingType.SCALE_ASPECT_FILL;
            break;
        case 2:
            mScaleType = ScalingType.SCALE_ASPECT_BALANCED;
            break;
        default:
            mScaleType = ScalingType.SCALE_ASPECT_FIT;
            break;
        }
        setScalingType(mScaleType);
    }

    @Override
    public void setLocalViewActionListener(VideoViewActionListener listener, int streamType) {
        viewActionListener = listener;
        this.streamType = streamType;
    }

    @Override
    public void markAsRemoteView() {
        // Clearing the listener stops mirror changes from being reported for this view.
        viewActionListener = null;
        this.isRemoteView = true;
    }


    @Override
    public void setScalingType(ScalingType scalingType) {
        mVideoView.setScalingType(scalingType);
    }

    @Override
    public void setVideoBufferType(VideoBufferType videoBufferType) {
        // glsurfaceview 不支持更改数据类型
    }

    @Override
    public VideoBufferType getVideoBufferType() {
        return VideoBufferType.VIDEO_BUFFER_TYPE_RAW_DATA;
    }

    @Override
    public void setExternalRender(boolean b) {
        // glsurfaceview 默认不支持外部渲染
    }

    @Override
    public boolean isExternalRender() {
        return false;
    }

    @Override
    public void setMirror(boolean mirror) {
        mirrorMode = mirror ? 1 : 2;
        if (viewActionListener != null) {
            viewActionListener.mirrorChange(streamType, mirror);
        }
        // Only a remote view flips the inner surface; a local view passes the change on only
        // through the listener.
        if(isRemoteView) {
            mVideoView.setMirror(mirror);
        }
    }

    @Override
    public boolean isMirror() {
        // Reads the inner view, so on a local view it need not match the last setMirror call.
        return mVideoView.isMirror();
    }

    /**
     * Android applies a SurfaceView's z-order setting only when it is made before the view's
     * window is attached.
     */
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        mVideoView.setZOrderMediaOverlay(isMediaOverlay);
    }

    @Override
    public void setVisibility(int visibility) {
        mVideoView.setVisibility(visibility);
        super.setVisibility(visibility);
    }

    @Override
    public void clearImage() {
        mVideoView.clearImage();
    }

    /**
     * Delegates release to the inner surface view; the view stays attached to this layout.
     */
    public void release() {
        mVideoView.release();
    }

    /**
     * Registers the listener on the inner view together with its scale factor.
     */
    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        mVideoView.addFrameListener(listener, scale);
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        mVideoView.onFrame(videoFrame);
    }

}
