/*
 * Carries a text watermark's content, font, colours, size, opacity, box size and offset to native
 * code. The only constructor sets every field, so the initializers never survive construction.
 * Colours arrive as int and are stored as long, and each getter returns a field exactly as stored.
 */
package com.netease.lava.video.wateramrk;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;
import com.netease.lava.base.util.CommonUtils;

@Keep
public class RTCVideoWatermarkTextConfig {
    /**
     * content and fontPath may stay null; nothing here checks them before native code reads them.
     */
    public String content=null;
    public String fontPath=null;
    public long fontColor=0xffffffff;
    public int fontSize=10;
    public float wmAlpha = 1.0f;
    public int wmWidth = 0;
    public long wmColor=0x88888888;
    public int wmHeight = 0;
    public int offsetX = 0;
    public int offsetY = 0;

    /**
     * The argument order puts wmColor between wmWidth and wmHeight, and all three are int, so
     * swapped arguments still compile.
     */
    public RTCVideoWatermarkTextConfig(String content, String fontPath, int fontColor, int fontSize, float wmAlpha,
                                       int wmWidth, int wmColor, int wmHeight, int offsetX, int offsetY){
        this.content = content;
        this.fontPath = fontPath;
        // fontColor and wmColor are the only parameters passed through
        // CommonUtils.intToUnsignedLong; every other argument is stored as passed.
        this.fontColor = CommonUtils.intToUnsignedLong(fontColor);
        this.fontSize = fontSize;
        this.wmAlpha = wmAlpha;
        this.wmWidth = wmWidth;
        this.wmColor = CommonUtils.intToUnsignedLong(wmColor);
        this.wmHeight = wmHeight;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
    /**
     * Native code finds each getter by its exact name and return type; the colour getters return
     * long, not the int the constructor takes.
     */
    @Keep
    @CalledByNative
    public String content() {
        return content;
    }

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
    public long wmColor() {
        return wmColor;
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
     * The printed label is NERtcVideoWatermarkTextConfig, not the class name, so logs show that
     * label.
     */
    @Override
    public String toString() {
        // content and fontPath are wrapped in quotes, so a null value prints as 'null'.
        return "NERtcVideoWatermarkTextConfig{" +
                "content='" + content + '\'' +
                ", fontPath='" + fontPath + '\'' +
                ", fontColor=" + fontColor +
                ", fontSize=" + fontSize +
                ", wmAlpha=" + wmAlpha +
                ", wmWidth=" + wmWidth +
                ", wmColor=" + wmColor +
                ", wmHeight=" + wmHeight +
                ", offsetX=" + offsetX +
                ", offsetY=" + offsetY +
                '}';
    }
}
