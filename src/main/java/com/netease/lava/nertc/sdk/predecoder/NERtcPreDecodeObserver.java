package com.netease.lava.nertc.sdk.predecoder;

/**
 * 解码前媒体数据观测器，在引擎线程回调。
 */
public interface NERtcPreDecodeObserver {
    /**
     * @param frameInfo 解码前的一帧数据
     */
    void onFrame(NERtcPreDecodeFrameInfo frameInfo);
}
