package com.netease.lava.api;

import com.netease.lava.webrtc.VideoFrame;

/**
 * Called with each captured video frame; a non-null result replaces the frame.
 */
public interface IVideoFrameFilter {
    /**
     * 视频帧过滤回调
     *
     * @param videoFrame 视频帧数据对象
     */
    VideoFrame onVideoFrameFilter(VideoFrame videoFrame);
}
