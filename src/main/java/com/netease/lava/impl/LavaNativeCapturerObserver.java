/*
 * Receives captured video frames and forwards them, with timing data, to a native source handle.
 * Each camera frame may pass through built-in beauty processing, which is set up lazily on the
 * first frame after beauty is prepared, and then through an optional process-wide filter set via
 * setFilter. Screen-cast frames skip both steps. If the filter returns a frame, that frame
 * replaces the original in the native call.
 */
package com.netease.lava.impl;

import com.netease.lava.api.IVideoFrameFilter;
import com.netease.lava.beauty.NERtcBeauty;
import com.netease.lava.video.device.cameracapture.core.CapturerObserver;
import com.netease.lava.webrtc.TextureBufferImpl;
import com.netease.lava.webrtc.TimestampAligner;
import com.netease.lava.webrtc.VideoFrame;

public class LavaNativeCapturerObserver implements CapturerObserver {

    private static String TAG = "LavaNativeCapturerObserver";


    private final long nativeSource;

    private boolean mIsScreenCast;

    /**
     * Shared by all instances; volatile so a filter set on one thread is seen by the capture
     * threads.
     */
    private static volatile IVideoFrameFilter videoFrameFilter = null;

    public static void setFilter(IVideoFrameFilter iVideoFrameFilter) {
        LavaNativeCapturerObserver.videoFrameFilter = iVideoFrameFilter;
    }

    public LavaNativeCapturerObserver(long nativeSource, boolean isScreenCast) {
        this.nativeSource = nativeSource;
        mIsScreenCast = isScreenCast;
    }

    @Override
    public void onCapturerStarted(boolean success) {
        nativeCapturerStarted(nativeSource, success);
    };


    @Override
    public void onCapturerStopped() {
        nativeCapturerStopped(nativeSource);
    }

    int faceBeautyFlag = 0;

    @Override
    public void onFrameCaptured(VideoFrame frame) {

        // Beauty is initialised once it is prepared but not yet running, using the current camera
        // frame's size and rotation.
        if (NERtcBeauty.getInstance().getBeautyPrepared()){
            if (!NERtcBeauty.getInstance().getBeautyStatus() && !mIsScreenCast) {
                NERtcBeauty.getInstance().initBeauty(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), frame.getRotation());
            }
        }

        // The capture time is taken before any processing, and each cost below is the time elapsed
        // since it.
        long cameraCaptureTimeNs = TimestampAligner.getRtcTimeNanos();
        long internalBeautyProcessTimeCost = 0;


        /* 前处理美颜 */
        if (NERtcBeauty.getInstance().getBeautyStatus() && !mIsScreenCast) {
            NERtcBeauty.getInstance().processFaceBeautyFrame(frame);

            internalBeautyProcessTimeCost = TimestampAligner.getRtcTimeNanos() - cameraCaptureTimeNs;
        }

        if(null != videoFrameFilter && !mIsScreenCast) {
            VideoFrame newFrame = videoFrameFilter.onVideoFrameFilter(frame);
            if(null != newFrame) {
                // This cost spans both the internal beauty step and the external filter, since
                // both are measured from the same start, so the internal cost is passed as 0 here.
                long externalBeautyProcessTimeCost = TimestampAligner.getRtcTimeNanos() - cameraCaptureTimeNs;
                nativeOnFrameCaptured(nativeSource, newFrame.getBuffer().getWidth(),
                        newFrame.getBuffer().getHeight(), newFrame.getRotation(), cameraCaptureTimeNs, 0, externalBeautyProcessTimeCost, newFrame.getBuffer());
                /* 纹理类型的帧不在这里释放 */
                if(!(newFrame.getBuffer() instanceof TextureBufferImpl)) {
                    // A non-texture frame returned by the filter is released here after the native
                    // call. The original frame is not released anywhere in this method.
                    newFrame.release();
                }
                return;
            }
        }
        nativeOnFrameCaptured(nativeSource, frame.getBuffer().getWidth(),
                frame.getBuffer().getHeight(), frame.getRotation(), cameraCaptureTimeNs, internalBeautyProcessTimeCost, 0, frame.getBuffer());

    }

    private static native void nativeCapturerStarted(long source, boolean success);
    private static native void nativeCapturerStopped(long source);
    private static native void nativeOnFrameCaptured(long source, int width, int height, int rotation, long timestampNs,
                                                     long internalBeautyProcessTimeCost, long externalBeautyProcessTimeCost, VideoFrame.Buffer buffer);
}
