/*
 * A rectangle as x, y, width and height floats, set only through the four-argument constructor
 * since there is no no-argument one; no range is enforced, and native code reads each value
 * through its getter.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKFrameNormalizedRect {
    public float x;
    public float y;
    public float w;
    public float h;

    public LiteSDKFrameNormalizedRect(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    @CalledByNative public float getX() { return x; }
    @CalledByNative public float getY() { return y; }
    @CalledByNative public float getW() { return w; }
    @CalledByNative public float getH() { return h; }
}
