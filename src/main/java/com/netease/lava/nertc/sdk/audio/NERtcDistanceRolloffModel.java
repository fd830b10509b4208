package com.netease.lava.nertc.sdk.audio;

/**
 * 范围语音的距离衰减模式。
 */
public enum NERtcDistanceRolloffModel {
    /** 对数衰减 */
    kNERtcDistanceRolloffLogarithmic,
    /** 线性衰减 */
    kNERtcDistanceRolloffLinear,
    /** 无衰减 */
    kNERtcDistanceRolloffNone,
    /** 仅线性衰减，没有空间效果 */
    kNERtcDistanceRolloffLinearOnly
}
