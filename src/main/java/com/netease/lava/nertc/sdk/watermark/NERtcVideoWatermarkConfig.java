/*
 * Selects one kind of local video watermark and holds the settings for each kind. isValid checks
 * only that the selected kind has a non-null sub-config and ignores the other two.
 */
package com.netease.lava.nertc.sdk.watermark;

/**
 * 本地视频水印配置。只有与 watermarkType 对应的子配置生效。
 */
public class NERtcVideoWatermarkConfig {
    /** 水印类型 */
    public WatermarkType watermarkType = WatermarkType.kNERtcWatermarkTypeImage;
    /** 图片水印 */
    public NERtcVideoWatermarkImageConfig imageWatermark;
    /** 文字水印 */
    public NERtcVideoWatermarkTextConfig textWatermark;
    /** 时间戳水印 */
    public NERtcVideoWatermarkTimestampConfig timestampWatermark;

    /**
     * 水印类型，按枚举序号下发，顺序不可调整。
     */
    public enum WatermarkType {
        kNERtcWatermarkTypeImage,
        kNERtcWatermarkTypeText,
        kNERtcWatermarkTypeTimestamp
    }

    /**
     * 类型已设置且对应的子配置不为 null 时有效。
     */
    public boolean isValid() {
        // A null type fails first, since a switch on a null enum would throw NullPointerException.
        if (watermarkType == null) {
            return false;
        }
        switch (watermarkType) {
            case kNERtcWatermarkTypeImage:
                return imageWatermark != null;
            case kNERtcWatermarkTypeText:
                return textWatermark != null;
            case kNERtcWatermarkTypeTimestamp:
                return timestampWatermark != null;
            // Unreachable with the three current constants; it keeps the method returning false
            // for any case not listed.
            default:
                return false;
        }
    }
}
