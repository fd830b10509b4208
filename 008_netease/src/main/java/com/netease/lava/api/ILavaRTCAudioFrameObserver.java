package com.netease.lava.api;

import com.netease.lava.api.model.RTCAudioFrame;
import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/**
 * Every method is called from native code, so renaming one or changing its parameters changes the
 * signature the native caller looks up. IAudioFrameFilter declares the same six callbacks in a
 * different order.
 */
@Keep
public interface ILavaRTCAudioFrameObserver {
    /**
     * 返回本地采集到的音频数据
     *
     * @param frame 音频帧
     */
    @Keep
    @CalledByNative
    void onAudioFrameDidRecord(RTCAudioFrame frame);

     /**
     * 返回本地混音用的音频数据
     * @param frame 音频帧
     */
    @Keep
    @CalledByNative
    void onSubAudioFrameDidRecord(RTCAudioFrame frame);

    /**
     * 返回本地媒体引擎播放的音频数据
     *
     * @param frame 音频帧
     */
    @Keep
    @CalledByNative
    void onAudioFrameWillPlayback(RTCAudioFrame frame);

    /**
     * 返回每个用户原始的音频数据
     *
     * @param uid           用户id
     * @param frame         音频帧
     * @param renderTimeMs  播放时的时间戳
     */
    @Keep
    @CalledByNative
    void onPlaybackAudioFrameBeforeMixing(long uid, RTCAudioFrame frame, long renderTimeMs);

    /**
     * 返回混音后的数据
     *
     * @param frame         音频帧
     */
    @Keep
    @CalledByNative
    void onMixedAudioFrame(RTCAudioFrame frame);

    /**
     * mdb混音前代理
     * @param uid 用户id
     * @param frame 音频帧
     * @param renderTimeMs 播放时间戳
     */
    @Keep
    @CalledByNative
    void onPlaybackSubAudioFrameBeforeMixing(long uid, RTCAudioFrame frame, long renderTimeMs);
}
