/*
 * Chooses the probed directions with upLink and downLink and gives an expected bitrate for each,
 * all read by native code through the annotated getters; unset fields are false or 0.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKProbeConfig {
    public boolean upLink;
    public boolean downLink;
    public int expectedUpLinkBitrate;
    public int expectedDownLinkBitrate;

    @CalledByNative public boolean isUpLink() { return upLink; }
    @CalledByNative public boolean isDownLink() { return downLink; }
    @CalledByNative public int getExpectedUpLinkBitrate() { return expectedUpLinkBitrate; }
    @CalledByNative public int getExpectedDownLinkBitrate() { return expectedDownLinkBitrate; }
}
