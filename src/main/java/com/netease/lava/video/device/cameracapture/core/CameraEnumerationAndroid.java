/*
 * Pairs a capture size with a frame rate range and prints both for logs. The range keeps rates
 * scaled by 1000, so toString divides them back to frames per second.
 */
package com.netease.lava.video.device.cameracapture.core;

/** Capture formats shared by the camera enumerators. */
public class CameraEnumerationAndroid {

    /** A size and frame rate range a camera can capture at. */
    public static class CaptureFormat {
        /** Frame rates in frames per second multiplied by 1000, as Camera1 reports them. */
        public static class FramerateRange {
            public int min;
            public int max;

            public FramerateRange(int min, int max) {
                this.min = min;
                this.max = max;
            }

            @Override
            public String toString() {
                // Divides by 1000.0f in float, so a range of 15000 to 29970 prints as
                // [15.0:29.97]; integer division would drop the fraction.
                return "[" + (min / 1000.0f) + ":" + (max / 1000.0f) + "]";
            }
        }

        public final int width;
        public final int height;
        public final FramerateRange framerate;

        public CaptureFormat(int width, int height, int minFramerate, int maxFramerate) {
            this.width = width;
            this.height = height;
            this.framerate = new FramerateRange(minFramerate, maxFramerate);
        }

        @Override
        public String toString() {
            return width + "x" + height + "@" + framerate;
        }
    }
}
