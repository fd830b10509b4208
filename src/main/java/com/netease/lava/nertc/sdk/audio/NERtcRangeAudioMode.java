package com.netease.lava.nertc.sdk.audio;

/**
 * 范围语音模式。
 */
public enum NERtcRangeAudioMode {
    /** 所有人模式 */
    kNERtcRangeAudioModeDefault,
    /** 小队模式 */
    kNERtcRangeAudioModeTeam
}
