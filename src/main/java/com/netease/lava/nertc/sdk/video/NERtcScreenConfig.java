/*
 * Configures encoding of the screen-share sub stream. Defaults are profile level 2, detail
 * preferred over motion, and 7 fps, with bitrate and frame-rate floors left at zero. videoProfile
 * and preferColorSpaceRange are bare ints, not enums. The frame-rate and degradation types come
 * from NERtcVideoConfig.
 */
package com.netease.lava.nertc.sdk.video;

/**
 * 屏幕共享（辅流）编码配置。
 */
public class NERtcScreenConfig {
    /** 分辨率档位 */
    public int videoProfile = 2;
    /** 内容类型 */
    public NERtcSubStreamContentPrefer contentPrefer = NERtcSubStreamContentPrefer.CONTENT_PREFER_DETAILS;
    /** 帧率 */
    public NERtcVideoConfig.NERtcVideoFrameRate frameRate = NERtcVideoConfig.NERtcVideoFrameRate.FRAME_RATE_FPS_7;
    /** 最低帧率，0 表示默认 */
    public int minFramerate = 0;
    /** 码率，单位 kbps，0 表示默认 */
    public int bitrate = 0;
    /** 最低码率，单位 kbps，0 表示默认 */
    public int minBitrate = 0;
    /** 带宽受限时的降级偏好 */
    public NERtcVideoConfig.NERtcDegradationPreference degradationPrefer = NERtcVideoConfig.NERtcDegradationPreference.DEGRADATION_DEFAULT;
    /** 期望的色彩范围 */
    public int preferColorSpaceRange = 0;

    /**
     * 屏幕共享的内容类型，按枚举序号下发，顺序不可调整。
     */
    public enum NERtcSubStreamContentPrefer {
        /** 动画 */
        CONTENT_PREFER_MOTION,
        /** 文本与细节 */
        CONTENT_PREFER_DETAILS
    }

    @Override
    public String toString() {
        // Logs only the main choices; minFramerate, minBitrate and preferColorSpaceRange are not
        // printed.
        return "{videoProfile=" + videoProfile + ", contentPrefer=" + contentPrefer + ", frameRate=" + frameRate
                + ", bitrate=" + bitrate + ", degradationPrefer=" + degradationPrefer + '}';
    }
}
