/*
 * Sits between native video frames and an app-provided IVideoRender, passing each frame to the
 * current target. While a snapshot callback is pending, a frame is first converted into an NV21
 * byte buffer and handed to that callback once. The target can be swapped at any time, and frames
 * that arrive without one are dropped with a periodic warning. Uid, cid and sourceId are only
 * stored for callers to read back.
 */
package com.netease.lava.impl;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.IVideoSnapShot;
import com.netease.lava.api.Trace;
import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.lava.webrtc.VideoSink;
import com.netease.lava.webrtc.YuvHelper;

import java.nio.ByteBuffer;

@Keep
public class ProxyVideoRender implements VideoSink {
    private static final String TAG = "ProxyVideoSink";
    private IVideoRender targetRender;
    private final Object mLock = new Object();

    private volatile IVideoSnapShot snapShot;

    private String sourceId;

    @Keep
    @CalledByNative
    public boolean isMirror() {
        // Reads the field once into a local so that a concurrent setTarget cannot null it between
        // the check and the call.
        IVideoRender render = targetRender;
        return render != null && render.isMirror();
    }


    private long cid;
    private long uid;

    /**
     * One-shot: onFrame clears the callback after the first snapshot it serves.
     */
    public void setSnapShotCallback(IVideoSnapShot iVideoSnapShot) {
        synchronized (mLock) {
            snapShot = iVideoSnapShot;
        }
    }


    private long recvFrameCount;
    /**
     * Dropped frames are logged once per 600, so counts 1, 601, 1201 and so on produce a warning.
     */
    private static final int LOG_INTERVAL_COUNT = 600;

    @Override
    public synchronized void onFrame(VideoFrame videoFrame) {
        recvFrameCount++;
        if (targetRender == null) {
            if (recvFrameCount % LOG_INTERVAL_COUNT == 1) {
                Trace.w(TAG, "Dropping frame in proxy because target is null , recv count: " + recvFrameCount);
            }
            return;
        }

        synchronized (mLock) {
            if (snapShot != null) {
                VideoFrame.Buffer buffer = videoFrame.getBuffer();
                VideoFrame.I420Buffer frameBuffer = buffer.toI420();
                // Plain buffers use their original size, while texture buffers use their current
                // width and height.
                int width = buffer.getOriWidth();
                int height = buffer.getOriHeight();
                if (buffer instanceof VideoFrame.TextureBuffer || buffer instanceof VideoFrame.WrapTextureBuffer) {
                    width = buffer.getWidth();
                    height = buffer.getHeight();
                }
                // NV21 holds a full Y plane plus interleaved VU samples at a quarter size each, so
                // 640x480 needs 460800 bytes.
                ByteBuffer nv21Buffer = ByteBuffer.allocateDirect(width * height * 3 / 2);
                YuvHelper.I420ToNV21(frameBuffer.getDataY(), frameBuffer.getStrideY(),
                        frameBuffer.getDataU(), frameBuffer.getStrideU(),
                        frameBuffer.getDataV(), frameBuffer.getStrideV(), nv21Buffer, width, height);
                // Releases the buffer returned by toI420 right after conversion; the frame itself
                // still goes on to the target.
                frameBuffer.release();

                snapShot.onSnapShot(nv21Buffer, width, height, videoFrame.getRotation());
                snapShot = null;
            }
        }
        targetRender.onFrame(videoFrame);
    }


    public synchronized void setTarget(IVideoRender target) {
        // Resetting the count makes the next dropped frame log a warning immediately.
        recvFrameCount = 0;
        this.targetRender = target;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public long getCid() {
        return cid;
    }

    public long getUid() {
        return uid;
    }

    public String getSourceId() {
        return sourceId;
    }
}
