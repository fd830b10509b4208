/*
 * Holds the width, height and fps range chosen for a capture session, and derives the NV21 buffer
 * size that one frame needs.
 */
package com.netease.yunxin.lite.video.device.cameracapture.core;

import android.graphics.ImageFormat;

/** Preview size and frame rate range a camera session captures with; frames are NV21. */
public class CameraCaptureFormat {
    public final int width;
    public final int height;
    public final CameraFrameRateRange framerate;
    public final int imageFormat = ImageFormat.NV21;

    public CameraCaptureFormat(int width, int height, CameraFrameRateRange framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
    }

    /** Bytes of one frame in imageFormat. */
    public int frameSize() {
        // NV21 uses 12 bits per pixel, so 640x480 gives 640*480*12/8 = 460800 bytes. Multiplying
        // before dividing by 8 avoids losing the fractional byte per pixel.
        return width * height * ImageFormat.getBitsPerPixel(imageFormat) / 8;
    }

    @Override
    public String toString() {
        // Example: 640x480@[15.0:30.0], with the range printed by CameraFrameRateRange.toString.
        return width + "x" + height + "@" + framerate;
    }
}
