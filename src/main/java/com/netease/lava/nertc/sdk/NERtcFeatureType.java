package com.netease.lava.nertc.sdk;

/**
 * 可查询支持情况的功能类型。引擎按枚举序号识别，顺序不可调整。
 */
public enum NERtcFeatureType {
    /** 虚拟背景 */
    kNERtcFeatureTypeVirtualBackground,
    /** 超分辨率 */
    kNERtcFeatureTypeSuperResolution,
    /** 视频降噪 */
    kNERtcFeatureTypeVideoDenoise,
    /** 暗光增强 */
    kNERtcFeatureTypeVideoLowlightEnhance,
    /** AI 降噪 */
    kNERtcFeatureTypeAudioAINS
}
