package com.netease.lava.nertc.sdk.audio;

/**
 * 音频数据处理
 */
public interface NERtcAudioFrameObserver {

    /**
     * 回调获取录音之后的音频数据
     *
     * @param audioFrame 音频帧
     */
    void onAudioFrameDidRecord(NERtcAudioFrame audioFrame);

    /**
     * 回调获取播放之前的音频数据
     *
     * @param audioFrame 音频帧
     */
    void onAudioFrameWillPlayback(NERtcAudioFrame audioFrame);
}
