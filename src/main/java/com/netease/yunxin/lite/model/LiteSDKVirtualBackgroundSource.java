/*
 * Virtual background settings that Java sets through public fields and native code reads one at a
 * time through the annotated getters; nothing here checks the values.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKVirtualBackgroundSource {
    public int backgroundSourceType;
    public int color;
    public String source;
    public int blur_degree;

    @CalledByNative public int getBackgroundSourceType() { return backgroundSourceType; }
    @CalledByNative public int getColor() { return color; }
    @CalledByNative public String getSource() { return source; }
    @CalledByNative public int getBlurDegree() { return blur_degree; }
}
