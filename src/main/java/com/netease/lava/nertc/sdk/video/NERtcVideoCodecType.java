/*
 * Offers H.264 and H.265, each with a fixed engine code, 3 and 5, that differs from its ordinal.
 */
package com.netease.lava.nertc.sdk.video;

/**
 * 视频编码格式，intValue 为引擎使用的值。
 */
public enum NERtcVideoCodecType {
    VIDEO_CODEC_TYPE_H264(3),
    VIDEO_CODEC_TYPE_H265(5);

    public final int intValue;

    NERtcVideoCodecType(final int newValue) {
        intValue = newValue;
    }
}
