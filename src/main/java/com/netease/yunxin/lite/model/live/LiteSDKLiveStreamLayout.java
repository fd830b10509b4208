/*
 * Canvas of a live stream: its size, background color, background images and per-user transcoding
 * entries, which native code reads through the getters.
 */
package com.netease.yunxin.lite.model.live;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKLiveStreamLayout {
    public int width;
    public int height;
    public int backgroundColor;
    /**
     * Both arrays are returned as stored, so null or empty arrays reach native code unchanged.
     */
    public LiteSDKLiveStreamImageInfo[] backgroundImgArray;
    public LiteSDKLiveStreamUserTranscoding[] userTranscodingArray;

    @CalledByNative public int getWidth() { return width; }
    @CalledByNative public int getHeight() { return height; }
    @CalledByNative public int getBackgroundColor() { return backgroundColor; }
    @CalledByNative public LiteSDKLiveStreamImageInfo[] getBackgroundImgArray() { return backgroundImgArray; }
    @CalledByNative public LiteSDKLiveStreamUserTranscoding[] getUserTranscodingArray() { return userTranscodingArray; }
}
