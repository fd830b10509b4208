/*
 * Holds one remote frame as native code hands it over: the private constructor is the only way to
 * build one, and every field it fills stays public for Java-side readers.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

import java.nio.ByteBuffer;

/** A decoded remote video frame, built only by native code. mediaType is 2 to 5 (main to fourth). */
@Keep
public class LiteSDKVideoFrameInfo {
    public int mediaType;
    public long uid;
    public String streamId;
    public long timestampMs;
    /**
     * The buffer is stored as given, not copied; the offset and stride arrays are likewise kept by
     * reference.
     */
    public ByteBuffer data;
    public long length;
    public int PlaneCount;
    public long[] offset;
    public int[] stride;
    public int width;
    public int height;
    public int rotation;
    /**
     * The constructor never sets this, so it stays false unless some caller assigns it.
     */
    public boolean isPlayStreaming;

    @CalledByNative
    private LiteSDKVideoFrameInfo(int mediaType, long uid, String streamId, long timestampMs, ByteBuffer data,
            long length, int planeCount, long[] offset, int[] stride, int width, int height, int rotation) {
        this.mediaType = mediaType;
        this.uid = uid;
        this.streamId = streamId;
        this.timestampMs = timestampMs;
        this.data = data;
        this.length = length;
        this.PlaneCount = planeCount;
        this.offset = offset;
        this.stride = stride;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }
}
