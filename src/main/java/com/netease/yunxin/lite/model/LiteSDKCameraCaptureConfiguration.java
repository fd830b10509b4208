/*
 * Capture width, height and extra rotation as public fields that native code reads through the
 * annotated getters; unset fields read as 0.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKCameraCaptureConfiguration {
    public int captureWidth;
    public int captureHeight;
    public int extraRotation;

    @CalledByNative public int getCaptureWidth() { return captureWidth; }
    @CalledByNative public int getCaptureHeight() { return captureHeight; }
    @CalledByNative public int getExtraRotation() { return extraRotation; }
}
