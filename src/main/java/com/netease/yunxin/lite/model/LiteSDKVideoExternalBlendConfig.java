/*
 * Holds where and how one externally blended sub-stream is drawn: its position, size, mirroring,
 * stacking, scaling mode and background colour. The values are set from Java or through one of
 * three constructors that native code calls, and native code reads them back one field at a time
 * through the getters. The fields are public and never checked, so any value stored here reaches
 * the native side exactly as it is.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

/**
 *  视频外部混流配置项
 */
@Keep
public class LiteSDKVideoExternalBlendConfig {
    public float x = 0;                     // 本地子流横向位置
    public float y = 0;                     // 本地子流竖向位置
    public float w = 0;                     // 本地子流宽
    public float h = 0;                     // 本地子流高
    public boolean mirror = false;          // 是否对本地子流镜像操作
    public boolean overlay = false;         // 该子流是否置顶
    public int scale_mode = 0;              // 视频缩放模式
    public int bg_color = 0;                // 底色

    /**
     * Every field stays at zero or false, the same values the field initializers give.
     */
    @CalledByNative
    public LiteSDKVideoExternalBlendConfig() {
        this.x = 0;
        this.y = 0;
        this.w = 0;
        this.h = 0;
        this.mirror = false;
        this.overlay = false;
        this.scale_mode = 0;
        this.bg_color = 0;
    }

    /**
     * Only the rectangle is given here; mirror and overlay stay false, and scale_mode and bg_color
     * stay 0.
     */
    @CalledByNative
    public LiteSDKVideoExternalBlendConfig(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.mirror = false;
        this.overlay = false;
        this.scale_mode = 0;
        this.bg_color = 0;
    }

    /**
     * Sets all eight fields in declaration order, which is the same order the getters below read
     * them in.
     */
    @CalledByNative
    public LiteSDKVideoExternalBlendConfig(
            float x, float y, float w, float h,
            boolean mirror, boolean overlay, int scale_mode, int bg_color) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.mirror = mirror;
        this.overlay = overlay;
        this.scale_mode = scale_mode;
        this.bg_color = bg_color;
    }

    @CalledByNative
    public float getX() {
        return x;
    }

    @CalledByNative
    public float getY() {
        return y;
    }

    @CalledByNative
    public float getW() {
        return w;
    }

    @CalledByNative
    public float getH() {
        return h;
    }

    @CalledByNative
    public boolean getMirror() {
        return mirror;
    }

    @CalledByNative
    public boolean getOverlay() {
        return overlay;
    }

    /**
     * Returns the raw int as stored; no range check is made on it here.
     */
    @CalledByNative
    public int getScaleMode() {
        return scale_mode;
    }

    @CalledByNative
    public int getBackgroundColor() {
        return bg_color;
    }
}
