package com.netease.lava.nertc.sdk.audio;

/**
 * AI 降噪模式。引擎按枚举序号识别，顺序不可调整。
 */
public enum NERtcAudioAINSMode {
    /** 普通降噪 */
    kNERtcAudioAINSModeNormal,
    /** AI 降噪 */
    kNERtcAudioAINSModeAI,
    /** 强力 AI 降噪 */
    kNERtcAudioAINSModeAIStrong
}
