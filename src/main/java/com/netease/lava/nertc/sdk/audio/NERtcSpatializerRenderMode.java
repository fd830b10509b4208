/*
 * Lists spatial audio render modes with no explicit codes, so only their ordinals tell them apart
 * numerically.
 */
package com.netease.lava.nertc.sdk.audio;

/**
 * 空间音效渲染模式。
 */
public enum NERtcSpatializerRenderMode {
    kNERtcSpatializerRenderMultiChannel,
    kNERtcSpatializerRenderBinauralLowQuality,
    kNERtcSpatializerRenderBinauralMediumQuality,
    kNERtcSpatializerRenderBinauralHighQuality,
    kNERtcSpatializerRenderRoomEffectsOnly
}
