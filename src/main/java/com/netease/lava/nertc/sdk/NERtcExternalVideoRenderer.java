package com.netease.lava.nertc.sdk;

import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;

/**
 * 外部视频渲染接口。
 */
public interface NERtcExternalVideoRenderer {
    /**
     * 渲染需要的数据类型：0 为原始数据，1 为纹理。
     */
    int getBufferType();

    /**
     * 收到一帧待渲染的视频数据。
     */
    void onRenderFrame(NERtcVideoFrame frame);
}
