/*
 * Image watermark config; the constructor passes alpha, size, offset, the image paths, fps and the
 * loop flag to the base config in the same order.
 */
package com.netease.yunxin.lite.video.encode.watermark;

import com.netease.lava.video.wateramrk.RTCVideoWatermarkImageConfig;
import com.netease.yunxin.lite.annotation.Keep;

import java.util.ArrayList;

@Keep
public class LiteSDKVideoWatermarkImageConfig extends RTCVideoWatermarkImageConfig {

    public LiteSDKVideoWatermarkImageConfig(float wmAlpha, int wmWidth, int wmHeight, int offsetX, int offsetY,
                                            ArrayList<String> imagePaths, int fps, boolean loop) {
        super(wmAlpha, wmWidth, wmHeight, offsetX, offsetY, imagePaths, fps, loop);
    }
}
