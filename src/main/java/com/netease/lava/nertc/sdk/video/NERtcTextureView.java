/*
 * Wraps a LiteTextureView, centred inside a FrameLayout, and forwards frames, scaling, visibility
 * and clearing to it. setMirror records the choice in mirrorMode and reports it to any local-view
 * listener. The inner view itself is mirrored only after markAsRemoteView, which also drops the
 * listener. Buffer type is fixed at raw data and external rendering is reported off.
 */
package com.netease.lava.nertc.sdk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.yunxin.lite.video.VideoViewActionListener;
import com.netease.yunxin.lite.video.render.LiteTextureView;

public class NERtcTextureView extends FrameLayout implements IVideoRender {

    public LiteTextureView mVideoView;
    /**
     * 0 until setMirror is first called, then 1 for mirrored and 2 for not mirrored.
     */
    public int mirrorMode = 0;
    private boolean isRemoteView = false;
    private VideoViewActionListener viewActionListener;
    /**
     * Sent back to the listener with each mirror change.
     */
    private int streamType;

    public NERtcTextureView(Context context) {
        super(context);
        init(context);
    }

    public NERtcTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mVideoView = new LiteTextureView(context);
        // -2 is WRAP_CONTENT in both dimensions, so the inner view sizes to its content and sits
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
    public void setScalingType(ScalingType scalingType) {
        mVideoView.setScalingType(scalingType);
    }

    @Override
    public void setVideoBufferType(VideoBufferType videoBufferType) {
        // TextureView 不支持更改数据类型
    }

    @Override
    public VideoBufferType getVideoBufferType() {
        return VideoBufferType.VIDEO_BUFFER_TYPE_RAW_DATA;
    }

    @Override
    public void setExternalRender(boolean b) {
        // TextureView 默认不支持外部渲染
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
        // Only a remote view flips the inner view here; a local view passes the change on only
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

    @Override
    public void setVisibility(int visibility) {
        // The inner view is updated first so it always matches the container.
        mVideoView.setVisibility(visibility);
        super.setVisibility(visibility);
    }

    @Override
    public void clearImage() {
        mVideoView.clearImage();
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        mVideoView.onFrame(videoFrame);
    }

    @Override
    public void setLocalViewActionListener(VideoViewActionListener listener, int streamType) {
        viewActionListener = listener;
        this.streamType = streamType;
    }

    @Override
    public void markAsRemoteView() {
        // With the listener cleared, later mirror changes are no longer reported for this view.
        viewActionListener = null;
        this.isRemoteView = true;
    }

}
