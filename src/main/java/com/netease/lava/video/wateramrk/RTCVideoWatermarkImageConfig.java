/*
 * Holds an image watermark's opacity, size, offset, image path list, fps and loop flag for native
 * code. There is only one constructor and it assigns every field, so the field initializers are
 * always overwritten. Each getter hands back one field unchanged, and nothing validates ranges or
 * nulls.
 */
package com.netease.lava.video.wateramrk;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.util.ArrayList;

@Keep
public class RTCVideoWatermarkImageConfig {
    public float wmAlpha = 1.0f;
    public int wmWidth = 0;
    public int wmHeight = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * The caller's list reference is stored without a copy, so later changes to that list show
     * through imagePaths().
     */
    public ArrayList<String> imagePaths = null;
    public int fps = 0;
    public boolean loop = true;

    public RTCVideoWatermarkImageConfig(float wmAlpha, int wmWidth, int wmHeight, int offsetX, int offsetY,
                                        ArrayList<String> imagePaths, int fps, boolean loop){
        this.wmAlpha = wmAlpha;
        this.wmWidth = wmWidth;
        this.wmHeight = wmHeight;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.imagePaths = imagePaths;
        this.fps = fps;
        this.loop = loop;
    }

    /**
     * These getters have no get prefix; native code finds them by these exact names, so a rename
     * breaks that lookup.
     */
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
    @Keep
    @CalledByNative
    public ArrayList<String> imagePaths() {
        return imagePaths;
    }
    @Keep
    @CalledByNative
    public int fps() {
        return fps;
    }
    @Keep
    @CalledByNative
    public boolean loop() {
        return loop;
    }

    /**
     * imagePaths prints through ArrayList.toString, for example [a.png, b.png], or as null when it
     * is unset.
     */
    @Override
    public String toString() {
        return "RTCVideoWatermarkImageConfig{" +
                "wmAlpha=" + wmAlpha +
                ", wmWidth=" + wmWidth +
                ", wmHeight=" + wmHeight +
                ", offsetX=" + offsetX +
                ", offsetY=" + offsetY +
                ", imagePaths=" + imagePaths +
                ", fps=" + fps +
                ", loop=" + loop +
                '}';
    }
}
