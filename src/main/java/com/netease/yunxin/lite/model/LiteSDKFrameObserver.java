/*
 * Native code calls onFrame with a LiteSDKVideoFrameInfo for each remote frame it delivers.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

/** Receives remote video frames from native code. */
@Keep
public interface LiteSDKFrameObserver {
    @CalledByNative
    void onFrame(LiteSDKVideoFrameInfo videoFrame);
}
