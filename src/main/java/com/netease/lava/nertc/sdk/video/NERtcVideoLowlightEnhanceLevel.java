/*
 * Three low-light enhancement levels, Auto, Normal and Strong, whose public value field holds 0, 1
 * and 2, the same as their ordinals.
 */
package com.netease.lava.nertc.sdk.video;

/**
 * 视频暗光增强等级。
 */
public enum NERtcVideoLowlightEnhanceLevel {
    /** 自动 */
    kNERtcVideoLowlightEnhanceLevelAuto(0),
    /** 普通 */
    kNERtcVideoLowlightEnhanceLevelNormal(1),
    /** 强 */
    kNERtcVideoLowlightEnhanceLevelStrong(2);

    public final int value;

    NERtcVideoLowlightEnhanceLevel(final int value) {
        this.value = value;
    }
}
