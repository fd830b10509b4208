/*
 * Callbacks that native code invokes when an encoder asks for a key frame or changes its bitrate
 * for one stream.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

/** Encoder QoS events; videoStreamType is 2 to 5 (main to fourth). */
@Keep
public interface LiteSDKVideoEncoderQosObserver {
    @CalledByNative
    void onRequestSendKeyFrame(int videoStreamType);

    @CalledByNative
    void onBitrateUpdated(int bitrateBps, int videoStreamType);
}
