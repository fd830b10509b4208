/*
 * Receives from CameraCapturer the outcome of each start, the stop, and every frame of the current
 * session.
 */
package com.netease.yunxin.lite.video.device.cameracapture.core;

import com.netease.lava.webrtc.VideoFrame;

/** Receives the capture start and stop results and the captured frames of a VideoCapturer. */
public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
