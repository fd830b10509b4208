/*
 * Passes each rendered frame on to a replaceable VideoSink target and drops frames while the
 * target is null. Once a snapshot callback is set, the next frame serves it: that frame is
 * converted to an NV21 copy and handed to the callback, which is then cleared so it fires only
 * once. Scaling, mirror and clear requests are accepted and ignored.
 */
package com.netease.lava.impl;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.IVideoSnapShot;
import com.netease.lava.api.Trace;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.lava.webrtc.VideoSink;
import com.netease.lava.webrtc.YuvHelper;

import java.nio.ByteBuffer;

public class ProxyVideoRender implements IVideoRender {

    private static final String TAG = "ProxyVideoSink";

    private VideoSink target;

    private volatile IVideoSnapShot snapShot;

    private final Object mLock = new Object();

    @Override
    public void setScalingType(ScalingType type) {
        // not implement
    }

    @Override
    public void setMirror(boolean mirror) {
        // not implement
    }

    @Override
    public void clearImage() {
        // not implement
    }

    public void setSnapShotCallback(IVideoSnapShot iVideoSnapShot) {
        synchronized (mLock) {
            snapShot = iVideoSnapShot;
        }
    }

    @Override
    public synchronized void onFrame(VideoFrame videoFrame) {
        if (target == null) {
            Trace.d(TAG, "Dropping frame in proxy because target is null.");
            return;
        }

        // mLock guards the snapshot check and clear against setSnapShotCallback, which does not
        // take the object lock held by onFrame.
        synchronized (mLock) {
            if (snapShot != null) {
                VideoFrame.Buffer buffer = videoFrame.getBuffer();
                VideoFrame.I420Buffer i420Buffer = buffer.toI420();
                int width = buffer.getWidth();
                int height = buffer.getHeight();
                // NV21 size is a full Y plane plus interleaved quarter-size VU, e.g. 640x480 gives
                // 307200 + 153600 = 460800 bytes.
                ByteBuffer nv21Buffer = ByteBuffer.allocateDirect(width * height * 3 / 2);
                YuvHelper.I420ToNV21(i420Buffer.getDataY(), i420Buffer.getStrideY(),
                        i420Buffer.getDataU(), i420Buffer.getStrideU(),
                        i420Buffer.getDataV(), i420Buffer.getStrideV(),
                        nv21Buffer, width, height);
                i420Buffer.release();
                snapShot.onSnapShot(nv21Buffer, width, height, videoFrame.getRotation());
                snapShot = null;
            }
        }
        target.onFrame(videoFrame);
    }

    public synchronized void setTarget(VideoSink target) {
        this.target = target;
    }
}
