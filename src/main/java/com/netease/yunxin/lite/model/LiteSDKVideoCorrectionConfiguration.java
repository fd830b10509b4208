/*
 * Four corner points, each an x and y float, in top-left, top-right, bottom-left, bottom-right
 * order, plus a canvas size in ints and a mirror flag, all read by native code through the
 * annotated getters. No relation between the corners and the canvas size is checked here, and
 * unset fields are 0 or false, which puts every corner at the origin.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKVideoCorrectionConfiguration {
    public float topLeftX;
    public float topLeftY;
    public float topRightX;
    public float topRightY;
    public float bottomLeftX;
    public float bottomLeftY;
    public float bottomRightX;
    public float bottomRightY;
    public int canvasWidth;
    public int canvasHeight;
    public boolean enableMirror;

    @CalledByNative public float getTopLeftX() { return topLeftX; }
    @CalledByNative public float getTopLeftY() { return topLeftY; }
    @CalledByNative public float getTopRightX() { return topRightX; }
    @CalledByNative public float getTopRightY() { return topRightY; }
    @CalledByNative public float getBottomLeftX() { return bottomLeftX; }
    @CalledByNative public float getBottomLeftY() { return bottomLeftY; }
    @CalledByNative public float getBottomRightX() { return bottomRightX; }
    @CalledByNative public float getBottomRightY() { return bottomRightY; }
    @CalledByNative public int getCanvasWidth() { return canvasWidth; }
    @CalledByNative public int getCanvasHeight() { return canvasHeight; }
    @CalledByNative public boolean isEnableMirror() { return enableMirror; }
}
