package com.netease.lava.nertc.sdk.video;

/**
 * 采集视频帧的处理回调，可在回调中修改帧数据。
 */
public interface NERtcVideoCallback {
    /**
     * @param videoFrame 采集到的视频帧
     * @return true 表示使用处理后的帧，false 表示丢弃该帧
     */
    boolean onVideoCallback(NERtcVideoFrame videoFrame);
}
