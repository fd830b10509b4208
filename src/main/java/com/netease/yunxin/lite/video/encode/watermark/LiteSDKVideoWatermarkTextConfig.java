/*
 * Text watermark config; the constructor forwards content, font path, font color and font size,
 * alpha, size, watermark color and offset unchanged to the base.
 */
package com.netease.yunxin.lite.video.encode.watermark;

import com.netease.lava.video.wateramrk.RTCVideoWatermarkTextConfig;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKVideoWatermarkTextConfig extends RTCVideoWatermarkTextConfig {

    /** Same argument order as the base: wmColor comes between wmWidth and wmHeight. */
    public LiteSDKVideoWatermarkTextConfig(String content, String fontPath, int fontColor, int fontSize, float wmAlpha,
                                           int wmWidth, int wmColor, int wmHeight, int offsetX, int offsetY) {
        super(content, fontPath, fontColor, fontSize, wmAlpha, wmWidth, wmColor, wmHeight, offsetX, offsetY);
    }
}
