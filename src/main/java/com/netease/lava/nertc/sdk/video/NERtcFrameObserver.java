/*
 * Receives remote users' video frames and played streaming frames, both as NERtcVideoFrameInfo.
 */
package com.netease.lava.nertc.sdk.video;

public interface NERtcFrameObserver {

    void onRemoteVideoFrame(NERtcVideoFrameInfo neRTCVideoFrameInfo);

    void onPlayStreamingVideoFrame(NERtcVideoFrameInfo neRTCVideoFrameInfo);
}
