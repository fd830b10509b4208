/*
 * Mutable frame holder that Java code fills through public fields and native code reads through
 * the annotated getters, one getter per field.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

/** One buffer of plane_count planes; plane i starts at offset[i] with row stride stride[i]. */
@Keep
public class LiteSDKVideoFrame {
    public byte[] buffer;
    public int width;
    public int height;
    public int rotation;
    public long timestamp;
    public int videoFormat;
    public int plane_count;
    /**
     * Room for up to three planes; getOffset and getStride return these same array objects, so
     * later writes to them are seen by whoever holds the arrays.
     */
    public int[] offset = new int[3];
    public int[] stride = new int[3];
    public int buffer_length;

    @CalledByNative public byte[] getBuffer() { return buffer; }
    @CalledByNative public int getWidth() { return width; }
    @CalledByNative public int getHeight() { return height; }
    @CalledByNative public int getRotation() { return rotation; }
    @CalledByNative public long getTimestamp() { return timestamp; }
    @CalledByNative public int getVideoFormat() { return videoFormat; }
    @CalledByNative public int getPlaneCount() { return plane_count; }
    @CalledByNative public int[] getOffset() { return offset; }
    @CalledByNative public int[] getStride() { return stride; }
    @CalledByNative public int getBufferLength() { return buffer_length; }
}
