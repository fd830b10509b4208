/*
 * Callback pair that receives RTCAudioFrame samples after they are recorded and before they are
 * played back.
 */
package com.netease.lava.api;

import com.netease.lava.api.model.RTCAudioFrame;

public interface IAudioFrameFilter {

    /**
     * 录制音频采样数据回调
     **/
    void onAudioFrameDidRecord(RTCAudioFrame audioFrame);

    /**
     * 播放音频之前的采样数据回调
     **/
    void onAudioFrameWillPlayback(RTCAudioFrame audioFrame);
}
