/*
 * Holds public, mutable options for low-latency playback: an on/off flag, a timeout and the render
 * target.
 */
package com.netease.lava.nertc.sdk;

import com.netease.lava.api.IVideoRender;

public class NERtcLowLatencyOptions {

    /**
     * 是否开启低延迟, 默认关闭
     */
    public boolean enableLowLatency = false;
    /**
     * 播放超时时限
     */
    public int playTimeout = 60;

    /**
     * 视频播放画布
     */
    public IVideoRender playCanvas;
}
