/*
 * One encoded video frame as public fields: codec and frame type, the NAL byte data with a
 * separate int array of lengths, a timestamp and the frame size. Native code reads each through
 * its getter; nothing here ties nalLengths to nalData, so both must be set.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKVideoEncodedFrame {
    public int codecType;
    public int frameType;
    public byte[] nalData;
    public int[] nalLengths;
    public long timestampUs;
    public int width;
    public int height;

    @CalledByNative public int getCodecType() { return codecType; }
    @CalledByNative public int getFrameType() { return frameType; }
    @CalledByNative public byte[] getNalData() { return nalData; }
    @CalledByNative public int[] getNalLengths() { return nalLengths; }
    @CalledByNative public long getTimestampUs() { return timestampUs; }
    @CalledByNative public int getWidth() { return width; }
    @CalledByNative public int getHeight() { return height; }
}
