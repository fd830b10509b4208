package com.netease.lava.api;

import com.netease.lava.api.model.RTCAudioFrame;
import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/**
 * 音频数据监听接口
 *
 * 函数调用时返回的数据, 不支持修改之后再返回, 内部使用时均不作处理
 */
@Keep
public interface ILavaRTCAudioFrameObserver {

    /**
     * 获取采集到的主流录音数据
     *
     * @param audioFrame 原始录音数据
     */
    @Keep
    @CalledByNative
    void onAudioFrameDidRecord(RTCAudioFrame audioFrame);

    /**
     * 获取采集到的子流录音数据
     *
     * @param audioFrame 原始录音数据
     */
    @Keep
    @CalledByNative
    void onSubAudioFrameDidRecord(RTCAudioFrame audioFrame);

    /**
     * 获取外放音频数据
     *
     * @param audioFrame 音频数据
     */
    @Keep
    @CalledByNative
    void onAudioFrameWillPlayback(RTCAudioFrame audioFrame);

    /**
     * 获取混音前从对端接收到的音频数据
     *
     * @param uid        远端用户id
     * @param audioFrame 音频数据
     */
    @Keep
    @CalledByNative
    void onPlaybackAudioFrameBeforeMixing(long uid, RTCAudioFrame audioFrame);

    /**
     * 获取混音前从对端接收到的子流音频数据
     *
     * @param uid        远端用户id
     * @param audioFrame 音频数据
     */
    @Keep
    @CalledByNative
    void onPlaybackSubAudioFrameBeforeMixing(long uid, RTCAudioFrame audioFrame);

    /**
     * 获取混音后的音频数据
     *
     * @param audioFrame 音频数据
     */
    @Keep
    @CalledByNative
    void onMixedAudioFrame(RTCAudioFrame audioFrame);
}
