/*
 * Receives captured video frames, optionally runs them through a process-wide frame filter,
 * optionally redraws texture frames into an RGB texture, and hands each result to a native video
 * source with its capture time and filter cost. The GL framebuffer and drawer are created in the
 * constructor and freed by releaseCapturerObserver, after which frames are no longer delivered to
 * native code. The filter and the conversion switch are static, so they apply to every instance,
 * but screen-cast instances skip the filter. Conversion issues GLES20 calls, so it must run on a
 * thread with a current GL context.
 */
package com.netease.lava.impl;

import android.graphics.Matrix;
import android.opengl.GLES20;
import android.os.Handler;

import com.netease.lava.api.IVideoFrameFilter;
import com.netease.lava.video.device.cameracapture.core.CapturerObserver;
import com.netease.lava.webrtc.GlGenericDrawer;
import com.netease.lava.webrtc.GlRectDrawer;
import com.netease.lava.webrtc.GlTextureFrameBuffer;
import com.netease.lava.webrtc.GlUtil;
import com.netease.lava.webrtc.Logging;
import com.netease.lava.webrtc.TextureBufferImpl;
import com.netease.lava.webrtc.TimestampAligner;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.lava.webrtc.VideoFrameDrawer;
import com.netease.lava.webrtc.YuvConverter;

public class LavaNativeCapturerObserver implements CapturerObserver {

    private static String TAG = LavaNativeCapturerObserver.class.getSimpleName();

    /**
     * Native source handle passed to every native call; fixed for the life of the instance.
     */
    private final long nativeSource;
    /**
     * A single RGBA render target reused by every conversion and resized per frame. Each converted
     * buffer points at this one texture, so the next conversion overwrites its contents.
     */
    private final GlTextureFrameBuffer rgbTextureFrameBuffer;
    private final GlGenericDrawer drawer;
    /**
     * Volatile flag set by releaseCapturerObserver; once set, frames are still converted and
     * released but are not handed to native code.
     */
    private volatile boolean isReleased;
    /**
     * 是否是辅流
     */
    private boolean mIsScreenCast;
    /**
     * Static and volatile: one filter shared by all instances, replaced by setFilter from any
     * thread; null turns filtering off.
     */
    private static volatile IVideoFrameFilter videoFrameFilter;

    /**
     * Static switch read by isNeedReplaceVideoFrame; when true, texture frames are redrawn into
     * RGB before delivery.
     */
    private static boolean useCaptureFormatConvert = false;

    public static void setFilter(IVideoFrameFilter frameFilter) {
        videoFrameFilter = frameFilter;
    }

    public LavaNativeCapturerObserver(long nativeSource, boolean isScreenCast) {
        this.nativeSource = nativeSource;
        rgbTextureFrameBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
        drawer = new GlRectDrawer();
        this.mIsScreenCast = isScreenCast;
        this.isReleased = false;
    }

    /**
     * Sets the flag before freeing the GL objects so that onFrameCaptured stops calling native
     * code from then on.
     */
    public void releaseCapturerObserver() {
        Logging.d(TAG, "releaseCapturerObserver.");
        isReleased = true;

        drawer.release();
        rgbTextureFrameBuffer.release();
    }

    public static void setCaptureFormatConvert(boolean isCaptureFormatConvert) {
        useCaptureFormatConvert = isCaptureFormatConvert;
        Logging.d(TAG, " useCaptureFormatConvert " + useCaptureFormatConvert);
    }


    /**
     * Both paths cast the buffer to TextureBufferImpl. With isConverter true, it returns a new RGB
     * buffer drawn from the frame's texture. Otherwise it wraps the same texture id, size, type,
     * matrix, handler and converter in a new TextureBufferImpl with a null release callback,
     * without copying any pixels.
     */
    public VideoFrame.Buffer doReplaceVideoFrame(VideoFrame frame, boolean isConverter) {
        VideoFrame.Buffer buffer = frame.getBuffer();
        TextureBufferImpl textureBuffer = (TextureBufferImpl) buffer;
        if (isConverter) {
            boolean mirror = frame.isMirror();
            VideoFrame.Buffer texBufRgbBuffer = convertToRGB((VideoFrame.TextureBuffer) frame.getBuffer(), mirror);
            return texBufRgbBuffer;
        } else {
            int width = textureBuffer.getWidth();
            int height = textureBuffer.getHeight();
            Matrix renderMatrix = textureBuffer.getTransformMatrix();

            Handler t = textureBuffer.getHandler();
            YuvConverter yuvConverter = textureBuffer.getYuvConverter();
            TextureBufferImpl texBuffer = new TextureBufferImpl(width, height, textureBuffer.getType(), textureBuffer.getTextureId(), renderMatrix, t, yuvConverter, null);
            return (VideoFrame.Buffer) texBuffer;
        }


    }

    /**
     * True only when the buffer reports the texture type and the static conversion switch is on;
     * other buffer types are delivered as they are.
     */
    public boolean isNeedReplaceVideoFrame(VideoFrame frame) {
        boolean isNeedReplace = false;
        VideoFrame.Buffer buffer = frame.getBuffer();
        VideoFrame.Buffer.BufferType bufferType = buffer.getInternalBufferType();
        boolean isTextureFrame = bufferType == VideoFrame.Buffer.BufferType.kBufferTypeTexture;
        if (isTextureFrame && useCaptureFormatConvert) {//需要格式转换
            isNeedReplace = true;
        }
        return isNeedReplace;
    }

    /**
     * Draws the input texture into the reusable RGBA framebuffer at the input's own size, then
     * wraps that framebuffer's texture as an RGB TextureBufferImpl. The wrapper keeps the input's
     * transform matrix, handler and YuvConverter.
     */
    public VideoFrame.Buffer convertToRGB(VideoFrame.TextureBuffer inputTextureBuffer, boolean mirror) {
        TextureBufferImpl textureBuffer = (TextureBufferImpl) inputTextureBuffer;
        int width = textureBuffer.getWidth();
        int height = textureBuffer.getHeight();
        Matrix renderMatrix = textureBuffer.getTransformMatrix();

        Handler t = textureBuffer.getHandler();
        YuvConverter yuvConverter = textureBuffer.getYuvConverter();

        // Vertical flip around the texture center
        Matrix transformMatrix = new Matrix();
        // Maps texture y to 1 - y around the center by translating to (0.5, 0.5), scaling y by -1
        // and translating back. For example, y = 0.2 goes to -0.3, then 0.3, then 0.8.
        transformMatrix.reset();
        transformMatrix.preTranslate(0.5f, 0.5f);
        transformMatrix.preScale(1.0f, -1.0f);
        transformMatrix.preTranslate(-0.5f, -0.5f);

        // Resizing before binding makes the render target match this frame's width and height.
        rgbTextureFrameBuffer.setSize(width, height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, rgbTextureFrameBuffer.getFrameBufferId());
        GlUtil.checkNoGLES2Error("glBindFramebuffer");
        VideoFrameDrawer.drawTexture(drawer, inputTextureBuffer, transformMatrix, width, height, 0, 0, width, height);
        GlUtil.checkNoGLES2Error("convertToRGB");
        // Rebinding framebuffer 0 restores the default target so that later GL drawing is not
        // redirected into the RGB buffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // The release callback is null because the texture belongs to rgbTextureFrameBuffer, not
        // to this wrapper.
        TextureBufferImpl texBuffer = new TextureBufferImpl(width, height, VideoFrame.TextureBuffer.Type.RGB, rgbTextureFrameBuffer.getTextureId(), renderMatrix, t, yuvConverter, null);
        return (VideoFrame.Buffer) texBuffer;
    }


    private static native void nativeCapturerStarted(long nativeSource, boolean success);

    private static native void nativeCapturerStopped(long nativeSource);

    private static native void nativeOnFrameCaptured(long nativeSource, int width, int height, int rotation, long cameraCaptureTimeNs, long externalBeautyProcessTimeCost, VideoFrame.Buffer frameBuffer);

    @Override
    public void onCapturerStarted(boolean success) {
        nativeCapturerStarted(this.nativeSource, success);
    }

    @Override
    public void onCapturerStopped() {
        nativeCapturerStopped(this.nativeSource);
    }


    @Override
    public void onFrameCaptured(VideoFrame frame) {
        // Arrival time, sent as the capture time and used to measure the filter: arriving at
        // 1,000,000 ns with the filter returning at 4,000,000 ns gives a cost of 3,000,000 ns.
        long cameraCaptureTimeNs = TimestampAligner.getRtcTimeNanos();
        // The filter applies only when one is set and this instance is not a screen cast.
        if (videoFrameFilter != null && !mIsScreenCast) {
            // A non-null result replaces the captured frame; null means the original frame is
            // delivered with a cost of 0.
            VideoFrame videoFrame = videoFrameFilter.onVideoFrameFilter(frame);
            long externalBeautyProcessTimeCost = 0;
            if (videoFrame != null) {
                externalBeautyProcessTimeCost = TimestampAligner.getRtcTimeNanos() - cameraCaptureTimeNs;
                VideoFrame replaceFrame = videoFrame;
                boolean needConvert = isNeedReplaceVideoFrame(videoFrame);

                if (needConvert) {
                    VideoFrame.Buffer texBuffer = doReplaceVideoFrame(videoFrame, true);
                    replaceFrame = new VideoFrame(texBuffer, videoFrame.getRotation(), videoFrame.getTimestampNs());
                }
                // After release the frame is not delivered, but it still reaches the release step
                // below.
                if (!isReleased) {
                    nativeOnFrameCaptured(nativeSource, replaceFrame.getBuffer().getWidth(), replaceFrame.getBuffer().getHeight(), replaceFrame.getRotation(), cameraCaptureTimeNs, externalBeautyProcessTimeCost, replaceFrame.getBuffer());
                }
                // Ownership: a converted frame was created here and is released in every branch.
                // An unconverted filter result is released only when its buffer is not a
                // TextureBufferImpl, and the original captured frame is never released here.
                if (needConvert) {
                    replaceFrame.release();
                } else if (!(replaceFrame.getBuffer() instanceof TextureBufferImpl)) {
                    replaceFrame.release();
                }
            } else {
                VideoFrame replaceFrame = frame;
                boolean needConvert = isNeedReplaceVideoFrame(frame);

                if (needConvert) {
                    VideoFrame.Buffer texBuffer = doReplaceVideoFrame(frame, true);
                    replaceFrame = new VideoFrame(texBuffer, frame.getRotation(), frame.getTimestampNs());
                }


                if (!isReleased) {
                    nativeOnFrameCaptured(nativeSource, replaceFrame.getBuffer().getWidth(), replaceFrame.getBuffer().getHeight(), replaceFrame.getRotation(), cameraCaptureTimeNs, 0, replaceFrame.getBuffer());
                }
                if (needConvert) {
                    replaceFrame.release();
                }
            }
        } else {
            // With no filter or on a screen cast, the same convert, deliver and release steps run
            // with a filter cost of 0.
            VideoFrame replaceFrame = frame;
            boolean needConvert = isNeedReplaceVideoFrame(frame);
            if (needConvert) {
                VideoFrame.Buffer texBuffer = doReplaceVideoFrame(frame, true);
                replaceFrame = new VideoFrame(texBuffer, frame.getRotation(), frame.getTimestampNs());
            }

            if (!isReleased) {
                nativeOnFrameCaptured(nativeSource, replaceFrame.getBuffer().getWidth(), replaceFrame.getBuffer().getHeight(), replaceFrame.getRotation(), cameraCaptureTimeNs, 0, replaceFrame.getBuffer());
            }
            if (needConvert) {
                replaceFrame.release();
            }
        }
    }
}
