package com.netease.yunxin.lite.video.device.cameracapture;

/** Process-wide camera choice state. */
public class CameraEnumeratorWrapper {

    /** Set once a Camera2 camera failed to open; from then on every capturer uses Camera1. */
    public static volatile boolean isCamera2FallbackHappened = false;
}
