/*
 * Channel name, channel token and user id as public fields for media relay, read by native code
 * through the annotated getters; unset fields arrive as null or 0.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKMediaRelayItem {
    public String channelName;
    public String channelToken;
    public long userId;

    @CalledByNative public String getChannelName() { return channelName; }
    @CalledByNative public String getChannelToken() { return channelToken; }
    @CalledByNative public long getUserId() { return userId; }
}
