/*
 * A capturer reports to this observer whether it started, when it stopped, and each frame it
 * captures.
 */
package com.netease.lava.video.device.cameracapture.core;

import com.netease.lava.webrtc.VideoFrame;

/** Receives the capture state and the captured frames of a capturer. */
public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
