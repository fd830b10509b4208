/*
 * Wraps a video sink so that frames arriving through onFrame are passed on to whichever
 * IVideoRender target is currently set, and frames are dropped with throttled logging while none
 * is set. A snapshot callback, once registered, is served by the next forwarded frame: the frame
 * is converted to an NV21 byte buffer and handed over before the frame goes to the target. Methods
 * marked as called by native code report the mirror flag, external-render flag and buffer type of
 * the current target. Two locks are in play: the instance monitor guards the target and frame
 * counter, while mLock guards the pending snapshot request.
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

    private String sourceId;
    private long uid;
    private long cid;
    private IVideoRender targetRender;
    /**
     * Pending one-shot snapshot request; null means none, and onFrame clears it after delivering
     * one image.
     */
    private volatile IVideoSnapShot snapShot;
    private final Object mLock = new Object();

    /**
     * Counts every frame received since the last setTarget call and is used only to throttle the
     * drop log.
     */
    private long recvFrameCount = 0;

    private static final int LOG_INTERVAL_COUNT = 600;

    public ProxyVideoRender(){

    }

    @Keep
    @CalledByNative
    public boolean isMirror() {
        // Reading the field once keeps the null check and the call on the same reference if
        // setTarget runs meanwhile.
        IVideoRender render = targetRender;
        return render != null && render.isMirror();
    }

    @Keep
    @CalledByNative
    public boolean isExternalRender() {
        IVideoRender render = targetRender;
        return render != null && render.isExternalRender();
    }

    private static final int kVideoBufferTypeRawData = 0x01;
    private static final int kVideoBufferTypeTexture = 0x02;

    @Keep
    @CalledByNative
    public int getVideoBufferType() {
        IVideoRender render = targetRender;
        if (render == null) {
            // Zero tells the native caller there is no target, distinct from both buffer type
            // codes.
            return 0;
        }
        switch (render.getVideoBufferType()) {
            case VIDEO_BUFFER_TYPE_RAW_DATA:
                return kVideoBufferTypeRawData;
            case VIDEO_BUFFER_TYPE_TEXTURE:
                return kVideoBufferTypeTexture;
            default:
                // Any unrecognised render type falls back to raw data.
                return kVideoBufferTypeRawData;
        }
    }

    public void setSnapShotCallback(IVideoSnapShot iVideoSnapShot) {
        // A request made while a frame holds mLock waits, then is served by a later frame.
        synchronized (mLock) {
            this.snapShot = iVideoSnapShot;
        }
    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        recvFrameCount++;
        if (targetRender == null) {
            // With an interval of 600 this logs on received counts 1, 601, 1201 and so on.
            if (recvFrameCount % LOG_INTERVAL_COUNT == 1) { //每隔多少帧打印一次frame日志
                Trace.w(TAG, "Dropping frame in proxy because target is null , recv count: "+recvFrameCount);
            }
            return;
        }
        synchronized (mLock) {
            if (snapShot != null) {  // 需要截图
                boolean isTexture = false;
                VideoFrame.Buffer videoBuffer = frame.getBuffer();
                // The I420 copy is released right after the NV21 conversion below.
                VideoFrame.I420Buffer i420Buffer = videoBuffer.toI420();
                int width = videoBuffer.getOriWidth();
                int height = videoBuffer.getOriHeight();
                boolean isTextureBuffer = videoBuffer instanceof VideoFrame.TextureBuffer;
                boolean isWrapTextureBuffer = videoBuffer instanceof VideoFrame.WrapTextureBuffer;
                if (isTextureBuffer || isWrapTextureBuffer) {
                    isTexture = true;
                }
                // Texture buffers take their size from getWidth/getHeight instead of the original
                // dimensions.
                if (isTexture) {
                    width = videoBuffer.getWidth();
                    height = videoBuffer.getHeight();
                }
                ByteBuffer nv21Buffer = ByteBuffer
                        .allocateDirect(width * height * 3 / 2);
                YuvHelper.I420ToNV21(i420Buffer.getDataY(), i420Buffer.getStrideY(),
                        i420Buffer.getDataU(), i420Buffer.getStrideU(),
                        i420Buffer.getDataV(), i420Buffer.getStrideV(),
                        nv21Buffer, width, height);
                i420Buffer.release();
                snapShot.onSnapShot(nv21Buffer, width, height, frame.getRotation());
                // Clearing the request makes each callback receive exactly one image.
                snapShot = null;
            }
        }
        // The frame is forwarded whether or not a snapshot was taken.
        targetRender.onFrame(frame);
    }

    public synchronized void setTarget(IVideoRender target) {
        // Resetting the count makes the next dropped frame log at once as count 1.
        this.recvFrameCount = 0;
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
        return this.cid;
    }

    public long getUid() {
        return this.uid;
    }

    public String getSourceId() {
        return this.sourceId;
    }
}
