/*
 * Timestamp watermark config; the constructor forwards font path, font color and font size,
 * watermark color, alpha, size and offset unchanged to the base.
 */
package com.netease.yunxin.lite.video.encode.watermark;

import com.netease.lava.video.wateramrk.RTCVideoWatermarkTimestampConfig;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKVideoWatermarkTimestampConfig extends RTCVideoWatermarkTimestampConfig {

    /** Same argument order as the base: wmColor comes between fontSize and wmAlpha. */
    public LiteSDKVideoWatermarkTimestampConfig(String fontPath, int fontColor, int fontSize, int wmColor, float wmAlpha,
                                                int wmWidth, int wmHeight, int offsetX, int offsetY) {
        super(fontPath, fontColor, fontSize, wmColor, wmAlpha, wmWidth, wmHeight, offsetX, offsetY);
    }
}
