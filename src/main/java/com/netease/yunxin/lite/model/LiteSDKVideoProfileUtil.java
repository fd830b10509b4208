/*
 * Carries a video profile query into native code and its resolved size back out.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

/** Native code reads profile and cropMode and writes back the matching width and height. */
@Keep
public class LiteSDKVideoProfileUtil {
    public int profile;
    public int cropMode;
    /**
     * Stays 0 until native code calls setWidth; read getWidth only after the native call returns.
     */
    private int width;
    private int height;

    @CalledByNative public int getProfile() { return profile; }
    @CalledByNative public int getCropMode() { return cropMode; }
    @CalledByNative public void setWidth(int width) { this.width = width; }
    @CalledByNative public void setHeight(int height) { this.height = height; }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
