/*
 * Mutable pair of frame-rate bounds; toString shows them in plain fps, so [15000, 30000] prints as
 * [15.0:30.0].
 */
package com.netease.yunxin.lite.video.device.cameracapture.core;

/** A camera frame rate range, in frames per second times 1000. */
public class CameraFrameRateRange {
    public int min;
    public int max;

    public CameraFrameRateRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public String toString() {
        return "[" + (min / 1000.0f) + ":" + (max / 1000.0f) + "]";
    }
}
