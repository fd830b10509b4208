package com.netease.lava.video;

/** Frame rate rules for capture, shared with the lite engine's helper. */
public class VideoCompatHelper {
    /**
     * fpsCompat lists rules "width x height : fps"; returns the fps of the rule closest in pixel
     * count to width * height, or 0 when there is none.
     */
    public static int findBestFpsForCapturer(String fpsCompat, int width, int height) {
        return com.netease.yunxin.lite.video.VideoCompatHelper.findBestFpsForCapture(fpsCompat, width, height);
    }
}
