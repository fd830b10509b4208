/*
 * An image placed on a live stream layout at x, y with the given size and stacking order, read
 * field by field by native code through the getters.
 */
package com.netease.yunxin.lite.model.live;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKLiveStreamImageInfo {
    public String url;
    public int x;
    public int y;
    public int width;
    public int height;
    public int zOrder;

    @CalledByNative public String getUrl() { return url; }
    @CalledByNative public int getX() { return x; }
    @CalledByNative public int getY() { return y; }
    @CalledByNative public int getWidth() { return width; }
    @CalledByNative public int getHeight() { return height; }
    @CalledByNative public int getZOrder() { return zOrder; }
}
