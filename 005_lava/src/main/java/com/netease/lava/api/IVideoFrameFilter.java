package com.netease.lava.api;

import com.netease.lava.webrtc.VideoFrame;

/**
 * Called with each video frame and returns a boolean to the engine.
 */
public interface IVideoFrameFilter {
    /**
     * 视频帧过滤回调
     *
     * @param videoFrame 视频帧数据对象
     */
    boolean onVideoFrameFilter(VideoFrame videoFrame);
}
