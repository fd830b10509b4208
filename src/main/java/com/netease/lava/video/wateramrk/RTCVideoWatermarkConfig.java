/*
 * Bundles one watermark setting for native code: a type code plus optional image, text and
 * timestamp configs. Native code reads each part through an annotated getter, and any part left
 * unset arrives there as null.
 */
package com.netease.lava.video.wateramrk;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

@Keep
public class RTCVideoWatermarkConfig {
    /**
     * Stored and returned unchanged; nothing here checks which type values are valid.
     */
    public int watermarkType = 0;
    public RTCVideoWatermarkImageConfig imageWatermark = null;
    public RTCVideoWatermarkTextConfig textWatermark = null;
    public RTCVideoWatermarkTimestampConfig timestampWatermark = null;

    @Keep
    @CalledByNative
    public int getWatermarkType(){
        return watermarkType;
    }

    @Keep
    @CalledByNative
    public RTCVideoWatermarkImageConfig getImageWatermark() {
        return imageWatermark;
    }

    @Keep
    @CalledByNative
    public RTCVideoWatermarkTextConfig getTextWatermark() {
        return textWatermark;
    }

    @Keep
    @CalledByNative
    public RTCVideoWatermarkTimestampConfig getTimestampWatermark() {
        return timestampWatermark;
    }


    @Override
    public String toString() {
        return "RTCVideoWatermarkConfig{" +
                "watermarkType=" + watermarkType +
                ", imageWatermark=" + imageWatermark +
                ", textWatermark=" + textWatermark +
                ", timestampWatermark=" + timestampWatermark +
                '}';
    }
}
