/*
 * Feeds video produced outside the SDK into a native engine, identified by a long handle, for one
 * stream type; frames can be raw or already encoded. The constructor registers the capturer
 * natively, and setFormat, putData and putEncodeData forward only while the handle is nonzero.
 * release clears the handle before destroying it, so later pushes return -1 without reaching
 * native code.
 */
package com.netease.lava.impl;

import com.netease.lava.api.IVideoCapturer;

public class LavaExternalVideoCapturer implements IVideoCapturer {

    /**
     * Volatile so that a release on one thread is seen by threads pushing frames; 0 marks the
     * capturer as unusable.
     */
    private volatile long engine;
    private int streamType;
    private int quality;

    public LavaExternalVideoCapturer(long engine, int streamType) {
        this.engine = engine;
        this.streamType = streamType;
        nativeCreate(engine, streamType);
    }


    @Override
    public void setFormat(int width, int height, int fps) {
        if (engine != 0) {
            // Quality is the pixel count, so 1280x720 gives 921600; it stays 0 until setFormat
            // runs with a nonzero engine.
            this.quality = width * height;
            nativeSetFormat(engine, width, height, fps, streamType);
        }
    }


    @Override
    public int putData(byte[] data, int width, int height, int rotation) {
        // Rotation must be a multiple of 90, and negative multiples pass too because -90 % 90 is
        // 0; any other value returns -3 before the engine is checked.
        if (rotation % 90 != 0) {
            return -3;
        }

        if (engine == 0) {
            return -1;
        }
        return nativePutData(engine, data, width, height, rotation, streamType);
    }

    @Override
    public int putEncodeData(int codecId, int frameType, int width, int height, int[] nalArray, byte[] data, long timeStamp) {
        if (engine == 0) {
            return -1;
        }
        return nativePutEncodeData(engine, codecId, frameType, width, height, nalArray, data, timeStamp, streamType);
    }

    public int getQuality() {
        return quality;
    }

    public void release() {
        // The handle is copied and zeroed first so that concurrent pushers see 0; a second release
        // passes 0 to nativeDestroy.
        long temp = engine;
        engine = 0;
        nativeDestroy(temp, streamType);
    }


    private native void nativeCreate(long engine, int streamType);

    private native void nativeSetFormat(long engine, int width, int height, int fps, int streamType);

    private native int nativePutData(long engine, byte[] data, int width, int height, int rotation, int streamType);

    private native int nativePutEncodeData(long engine, int codecId, int frameType,
                                           int width, int height, int[] nalArray,
                                           byte[] data, long timeStamp, int streamType);

    private native void nativeDestroy(long engine, int streamType);

}
