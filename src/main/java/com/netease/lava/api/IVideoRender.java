package com.netease.lava.api;

import com.netease.lava.base.annotation.Keep;
import com.netease.lava.webrtc.VideoSink;
import com.netease.yunxin.lite.video.VideoViewActionListener;

/**
 * 视频渲染接口，由应用层实现
 */
public interface IVideoRender extends VideoSink {

    /**
     * 缩放方式
     */
    @Keep
    public enum ScalingType {
        /** 视频完整显示在 View 内，长宽比不变，可能留有空白 */
        SCALE_ASPECT_FIT,
        /** 视频填满 View，长宽比不变，超出部分会被裁剪 */
        SCALE_ASPECT_FILL,
        /** 在 FIT 和 FILL 之间取平衡 */
        SCALE_ASPECT_BALANCED
    }

    /**
     * 设置缩放模式
     * @param scalingType 缩放方式 {@link ScalingType}
     */
    void setScalingType(ScalingType scalingType);

    /**
     * 画面是否做镜像
     *
     * @param mirror 是否需要镜像
     */
    void setMirror(boolean mirror);

    /**
     * 清除当前显示的画面
     */
    void clearImage();

    /**
     * 视频数据类型
     */
    @Keep
    enum VideoBufferType {
        /** I420 等原始数据 */
        VIDEO_BUFFER_TYPE_RAW_DATA,
        /** 纹理 */
        VIDEO_BUFFER_TYPE_TEXTURE
    }

    /** Views that cannot change their buffer type ignore this. */
    default void setVideoBufferType(VideoBufferType videoBufferType) {
    }

    default VideoBufferType getVideoBufferType() {
        return VideoBufferType.VIDEO_BUFFER_TYPE_RAW_DATA;
    }

    default void setExternalRender(boolean externalRender) {
    }

    default boolean isExternalRender() {
        return false;
    }

    default boolean isMirror() {
        return false;
    }

    /**
     * For a local view: mirror changes are reported to the listener for this stream type.
     */
    default void setLocalViewActionListener(VideoViewActionListener listener, int streamType) {
    }

    /** Marks the view as showing a remote user; it then mirrors by itself. */
    default void markAsRemoteView() {
    }
}
