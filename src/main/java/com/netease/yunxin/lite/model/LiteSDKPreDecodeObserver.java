/*
 * Native code calls onFrame with a LiteSDKPreDecodeFrameInfo for each remote frame before it is
 * decoded.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

/** Receives remote media frames before decoding. */
@Keep
public interface LiteSDKPreDecodeObserver {
    @CalledByNative
    void onFrame(LiteSDKPreDecodeFrameInfo frameInfo);
}
