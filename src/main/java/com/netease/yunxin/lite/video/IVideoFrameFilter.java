package com.netease.yunxin.lite.video;

import com.netease.lava.webrtc.VideoFrame;

/** Called with each captured camera frame; a non-null result replaces the frame. */
public interface IVideoFrameFilter {
    VideoFrame onVideoFrameFilter(VideoFrame videoFrame);
}
