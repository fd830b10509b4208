/*
 * Sets the requested camera capture size and an extra rotation applied to the captured picture,
 * with no added rotation by default.
 */
package com.netease.lava.nertc.sdk.video;

/**
 * 摄像头采集配置。宽高为 0 时由 SDK 决定采集分辨率。
 */
public class NERtcCameraCaptureConfig {
    /** 采集宽度 */
    public int captureWidth;
    /** 采集高度 */
    public int captureHeight;
    /** 采集画面的额外旋转角度 */
    public NERtcCaptureExtraRotation extraRotation = NERtcCaptureExtraRotation.kNERtcCaptureExtraRotationDefault;

    /**
     * 额外旋转角度，按枚举序号乘以 90 度下发，顺序不可调整。
     */
    public enum NERtcCaptureExtraRotation {
        /**
         * Ordinals 0 to 3 times 90 give 0, 90, 180 and 270 degrees; AntiClockWise90 has ordinal 3,
         * so it is sent as 270, the same turn as 90 anticlockwise.
         */
        kNERtcCaptureExtraRotationDefault,
        kNERtcCaptureExtraRotationClockWise90,
        kNERtcCaptureExtraRotation180,
        kNERtcCaptureExtraRotationAntiClockWise90
    }

    @Override
    public String toString() {
        // Builds a log string from the requested size and the rotation constant's name.
        return "{captureWidth=" + captureWidth + ", captureHeight=" + captureHeight + ", extraRotation=" + extraRotation + '}';
    }
}
