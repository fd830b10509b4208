package com.netease.lava.nertc.sdk.audio;

/**
 * 音频流类型。
 */
public enum NERtcAudioStreamType {
    /** 主流 */
    kNERtcAudioStreamTypeMain,
    /** 辅流 */
    kNERtcAudioStreamTypeSub
}
