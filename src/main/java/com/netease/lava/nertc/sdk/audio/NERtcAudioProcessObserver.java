package com.netease.lava.nertc.sdk.audio;

/**
 * 音频处理事件观测器。
 */
public interface NERtcAudioProcessObserver {
    /**
     * 检测到啸叫状态变化。
     *
     * @param hasHowling 是否存在啸叫
     */
    void onAudioHasHowling(boolean hasHowling);
}
