/*
 * Holds the styling of a timestamp watermark for native code: font, colours, font size, opacity,
 * box size and offset, but no text content. The only constructor sets every field and turns both
 * int colours into long values through CommonUtils.intToUnsignedLong. Each getter returns one
 * field as stored.
 */
package com.netease.lava.video.wateramrk;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;
import com.netease.lava.base.util.CommonUtils;

@Keep
public class RTCVideoWatermarkTimestampConfig {
    /**
     * A null fontPath passes through unchecked to native code.
     */
    public String fontPath = null;
    public long fontColor = 0xffffffff;
    public int fontSize = 10;
    public long wmColor = 0x88888888;
    public float wmAlpha = 1.0f;
    public int wmWidth = 0;
    public int wmHeight = 0;
    public int offsetX = 0;
    public int offsetY = 0;

    /**
     * The argument order differs from the text config: here wmColor comes right after fontSize and
     * before wmAlpha. All of these are int except wmAlpha, so swapped arguments still compile.
     */
    public RTCVideoWatermarkTimestampConfig(String fontPath, int fontColor, int fontSize, int wmColor, float wmAlpha,
                                            int wmWidth, int wmHeight, int offsetX, int offsetY){
        this.fontPath = fontPath;
        this.fontColor = CommonUtils.intToUnsignedLong(fontColor);
        this.fontSize = fontSize;
        this.wmColor = CommonUtils.intToUnsignedLong(wmColor);
        this.wmAlpha = wmAlpha;
        this.wmWidth = wmWidth;
        this.wmHeight = wmHeight;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Native code finds each getter by its exact name and return type, so these signatures must
     * not change.
     */
    @Keep
    @CalledByNative
    public String fontPath() {
        return fontPath;
    }

    @Keep
    @CalledByNative
    public long fontColor() {
        return fontColor;
    }

    @Keep
    @CalledByNative
    public int fontSize() {
        return fontSize;
    }

    @Keep
    @CalledByNative
    public long wmColor() {
        return wmColor;
    }

    @Keep
    @CalledByNative
    public float wmAlpha() {
        return wmAlpha;
    }

    @Keep
    @CalledByNative
    public int wmWidth() {
        return wmWidth;
    }

    @Keep
    @CalledByNative
    public int wmHeight() {
        return wmHeight;
    }

    @Keep
    @CalledByNative
    public int offsetX() {
        return offsetX;
    }

    @Keep
    @CalledByNative
    public int offsetY() {
        return offsetY;
    }

    /**
     * The printed label is NERtcVideoWatermarkTimestampConfig, not the class name, so logs show
     * that label.
     */
    @Override
    public String toString() {
        return "NERtcVideoWatermarkTimestampConfig{" +
                "fontPath='" + fontPath + '\'' +
                ", fontColor=" + fontColor +
                ", fontSize=" + fontSize +
                ", wmColor=" + wmColor +
                ", wmAlpha=" + wmAlpha +
                ", wmWidth=" + wmWidth +
                ", wmHeight=" + wmHeight +
                ", offsetX=" + offsetX +
                ", offsetY=" + offsetY +
                '}';
    }
}
