package com.netease.lava.api;

import java.nio.ByteBuffer;

/** Receives one snapshot of a video stream. */
public interface IVideoSnapShot {

    /**
     * @param nv21 the frame in NV21 layout, width * height * 3 / 2 bytes
     * @param rotation frame rotation in degrees
     */
    void onSnapShot(ByteBuffer nv21, int width, int height, int rotation);
}
