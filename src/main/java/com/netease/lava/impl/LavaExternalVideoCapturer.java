/*
 * Feeds externally produced video into a native engine handle. The constructor registers the
 * capturer natively, setFormat, putData and putEncodeData pass the format and raw or encoded
 * frames through, and release destroys the native side. Each call checks the handle first; once
 * release has zeroed it, the call is skipped or returns -1.
 */
package com.netease.lava.impl;

import com.netease.lava.api.IVideoCapturer;

public class LavaExternalVideoCapturer implements IVideoCapturer {


    public LavaExternalVideoCapturer(long engine) {
        this.engine = engine;
        nativeCreate(engine);
    }

    private volatile long engine;

    /**
     * Pixel count from the last setFormat, e.g. 1280x720 gives 921600; it stays 0 until setFormat
     * runs with a nonzero handle.
     */
    private int quality;

    @Override
    public void setFormat(int w, int h, int fps) {
        if (engine != 0) {
            quality = w * h;
            nativeSetFormat(engine, w, h, fps);
        }
    }

    @Override
    public int putData(byte[] data, int width, int height, int rotation) {
        int ret = -1;
        if (engine != 0) {
            ret = nativePutData(engine, data, width, height, rotation);
        }
        return ret;
    }

    @Override
    public int putEncodeData(int size, int width, int height, int frameType, int[] spsPpsSize, byte[] data, long dts) {
        if (engine == 0) {
            return -1;
        }
        return nativePutEncodeData(engine, size, width, height, frameType, spsPpsSize, data, dts);
    }

    public int getQuality() {
        return quality;
    }

    public void release() {
        // The volatile handle is copied and then zeroed before destroying, so a later release sees
        // 0 and skips nativeDestroy, and later put calls return -1.
        long temp = engine;
        engine = 0;
        if (temp != 0) {
            nativeDestroy(temp);
        }
    }

    private native void nativeCreate(long engine);

    private native void nativeSetFormat(long engine, int w, int h, int fps);

    private native int nativePutData(long engine, byte[] data, int width, int height, int rotation);

    private native int nativePutEncodeData(long engine, int size, int width, int height, int frameType,
                                           int[] spsPpsSize, byte[] data, long dts);

    private native void nativeDestroy(long engine);

}
