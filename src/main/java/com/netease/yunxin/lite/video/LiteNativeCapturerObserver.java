/*
 * Receives capture start, stop and frame callbacks and forwards each one to a native source
 * identified by a pointer. Frames can first pass through a process-wide filter, except for screen
 * capture. Each frame either goes straight to native on the calling thread, or is retained and
 * posted to a dedicated adapter thread. That thread owns a lazily created EGL context that shares
 * a static context; there, filtered texture frames are copied into a private texture, and in one
 * path converted to I420, before delivery. The path is picked per frame from flags mirrored from
 * ContextUtils. A separate path keeps only the newest frame and draws it into one of three RGBA
 * framebuffers, and releaseCapturerObserver tears everything down on the adapter thread.
 */
package com.netease.yunxin.lite.video;

import android.graphics.Matrix;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.lava.webrtc.EglBase;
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
import com.netease.yunxin.lite.util.ContextUtils;
import com.netease.yunxin.lite.util.LooperUtils;
import com.netease.yunxin.lite.video.device.cameracapture.core.CapturerObserver;

import javax.annotation.Nullable;

/**
 * <h2>视频数据观察者</h2>
 *
 * <ul>
 *   <li>监听采集开始、采集停止和视频帧回调，并将数据传递给native层，<b>系统内部使用</b>
 * </ul>
 */
public class LiteNativeCapturerObserver implements CapturerObserver {
    /** <b>日志显示TAG</b> */
    private static String TAG = "LavaNativeCapturerObserver";
    /** <p>用于在返回图像时, 由上层开发者调用, 进行外部美颜处理</p> */
    private static volatile IVideoFrameFilter videoFrameFilter;
    /** <p>native层指针</p> */
    private final long nativeSource;
    /** <p>是否使用新线程处理</p> */
    private static boolean useAdaptThread = false;
    /** <b>适配线程的Handler</b> */
    Handler adapterHandler;
    /** <p>yuv和texture转换</p> */
    YuvConverter yuvConverter;
    /** <p>管理EGL环境</p> */
    private EglBase mEglBase;
    /** <p>共享EGL环境</p> */
    private static EglBase.Context sharedContext;

    /**
     * Set to true when creating the EGL context on the adapter thread throws. From then on both
     * frame paths skip the adapter thread and hand frames straight to native; nothing in this
     * class sets it back to false.
     */
    private boolean mEglBaseCreateFailed = false;
    /** <p>帧buffer句柄</p> */
    private int frameBufferId;
    /** <p>Texture句柄</p> */
    private int dstTextureId;
    /** <p>是否注册回调任务</p> */
    private boolean hasCallbacks = false;
    /** <p>宽</p> */
    private int mWidth;
    /** <p>高</p> */
    private int mHeight;
    /** <p>释放状态</p> */
    private volatile boolean isReleased;
    /**
     * The filter is static, so one filter serves every observer instance, and volatile so capture
     * threads see the latest value without locking. Passing null turns filtering off.
     */
    public static void setFilter(IVideoFrameFilter frameFilter)
    {
        videoFrameFilter = frameFilter;
    }
    /** <p>是否是录屏</p> */
    private boolean mIsScreenCast;
    /**
     * 视频数据可以使用CPU通道处理, 也可以基于GPU通道处理
     * true: GPU通道处理
     * false: CPU通道处理
     */
    private static boolean useGPUBaseProcess = false;
    /** <p>视频帧索引</p> */
    private long m_FrameIndex;
    /** <p>待投递的视频帧</p> */
    private VideoFrame resultFrame;
    /**
     * One flag per slot of rgbTextureFrameBuffers. A flag is true while a frame waits to be drawn
     * into that slot. The array is created lazily on the adapter thread by handlerTextureFrame and
     * set to null on release.
     */
    @Nullable private boolean[] hasPendingTexture;
    /**
     * True while the frame built on that slot's texture is still held downstream.
     * returnTextureFrame clears it once the release callback of that slot's buffer runs, so a slot
     * is never redrawn while native still reads it.
     */
    @Nullable private boolean[] isTextureInUse;
    /**
     * Three RGBA render targets that tryDeliverTextureFrame rotates through, so a new frame can be
     * drawn while earlier ones are still held.
     */
    @Nullable private GlTextureFrameBuffer[] rgbTextureFrameBuffers;
    /**
     * Used only on the adapter thread inside tryDeliverTextureFrame. releaseCapturerObserver
     * releases it only when useGPUBaseProcess is set.
     */
    private final GlGenericDrawer drawer = new GlRectDrawer();
    private final VideoFrameDrawer frameDrawer = new VideoFrameDrawer();
    /**
     * 是否使用新的图像采集处理接口
     */
    private static boolean useCaptureObserverNewOption = true;

    /**
     * Every EGL context created later on an adapter thread shares with this context, so textures
     * made in it, such as filter output, can be read by copyTexture. The value is read only when
     * mEglBase is first created, so changing it afterwards does not affect an observer that
     * already has a context.
     */
    public static void setEGLBase(final EglBase.Context context) {
        sharedContext = context;
        Logging.d(TAG, "setEGLBase: " + sharedContext);
    }

    /**
     * 初始化视频观察者
     * @param nativeSource native层指针
     * @param isScreenCast 是否是录屏
     */
    @CalledByNative
    public LiteNativeCapturerObserver(long nativeSource,boolean isScreenCast) {
        // The pointer is passed back unchanged in every native call and identifies the native
        // source this observer feeds.
        this.nativeSource = nativeSource;
        this.mIsScreenCast = isScreenCast;
        this.isReleased = false;
        // 创建适配线程
        HandlerThread adapterThread = new HandlerThread("AdapterThread");
        // Each observer starts its own thread. All GL work is posted to this thread, so the EGL
        // context made current there is only ever used from it.
        adapterThread.start();
        adapterHandler = new Handler(adapterThread.getLooper());
        // Created here but only used on the adapter thread, through the TextureBufferImpl wrappers
        // that receive it, when a texture buffer is converted with toI420.
        yuvConverter = new YuvConverter();
        m_FrameIndex = 0;
        Logging.d(TAG, "ctor ");
    }
    /**
     * <b>Release环境</b>
     * <ul>
     *   <li>在适配线程上释放GL资源和EGL环境
     *   <li>Handler环境退出
     * </ul>
     */
    @CalledByNative
    public void releaseCapturerObserver() {
        Logging.d(TAG, "releaseCapturerObserver.");
        // The flag is set before the cleanup task is posted, so frame tasks already queued on the
        // adapter thread see it and skip their native call.
        this.isReleased = true;
        if (adapterHandler != null) {
            // Cleanup runs on the adapter thread because the GL objects and the EGL context were
            // created and made current there.
            adapterHandler.post(() -> {
                Logging.d(TAG, "releaseCapturerObserver in handler start");
                if(useGPUBaseProcess) {
                    drawer.release();
                    frameDrawer.release();
                    if (hasPendingTexture != null) {
                        hasPendingTexture = null;
                    }
                    if (isTextureInUse != null) {
                        isTextureInUse = null;
                    }
                    if (rgbTextureFrameBuffers != null) {
                        // Indexing all three slots is valid because handlerTextureFrame fills
                        // every slot whenever it creates the array.
                        for (int i = 0; i < 3; i++) {
                            rgbTextureFrameBuffers[i].release();
                        }
                        rgbTextureFrameBuffers = null;
                    }
                    // Under the GPU flag, the FBO and copy texture are only deleted when the new
                    // capture option is also on. This matches onFrameCaptured dispatching to
                    // onFrameCaptured3, the path that creates them, only when both flags are true.
                    if(useCaptureObserverNewOption) {
                        // 删除FBO, TEXTURE
                        GLES20.glDeleteTextures(1, new int[]{dstTextureId}, 0);
                        dstTextureId = 0;
                        GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
                        frameBufferId = 0;
                    }
                } else {
                    // 删除Texture和Frame
                    GLES20.glDeleteTextures(1, new int[]{dstTextureId}, 0);
                    dstTextureId = 0;
                    GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
                    frameBufferId = 0;
                }
                if (yuvConverter != null) {
                    yuvConverter.release();
                    yuvConverter = null;
                }
                if (mEglBase != null) {
                    mEglBase.release();
                    mEglBase = null;
                }
                // This runs after the GL cleanup, so any frame task posted after this one is
                // discarded. quitSafely then stops the looper, and clearing the field makes later
                // capture callbacks stop posting work.
                adapterHandler.removeCallbacksAndMessages(null);
                LooperUtils.quitSafely(adapterHandler);
                adapterHandler = null;
                Logging.d(TAG, "releaseCapturerObserver in handler end");
            });
        }
    }
    /**
     * <b>采集开始</b>
     * <ul>
     *   <li>将采集开始的结果传递给native层
     * </ul>
     *
     * @param success true 表示采集开始成功，false 表示失败
     */
    @Override
    public void onCapturerStarted(boolean success) {
        // Clearing the flag lets frames flow again after onCapturerStopped, so a capture that is
        // stopped and then restarted keeps delivering.
        this.isReleased = false;
        nativeCapturerStarted(nativeSource, success);
    }
    /**
     * <b>采集停止</b>
     * <ul>
     *   <li>标记为已释放，并通知native层
     * </ul>
     */
    @Override
    public synchronized void onCapturerStopped() {
        // The method is synchronized with onFrameCaptured, so a stop cannot interleave with the
        // dispatch of a frame on the capture thread. Tasks already posted to the adapter thread
        // check the flag themselves before calling native.
        this.isReleased = true;
        nativeCapturerStopped(nativeSource);
    }

    /**
     * <b>图像数据采集</b>
     * <ul>
     *   <li>根据当前配置选择处理方式，并将视频帧传递给native层
     * </ul>
     * @param frame 采集到的视频帧
     */
    @Override
    public synchronized void onFrameCaptured(VideoFrame frame) {
        // 同步配置开关
        if (useAdaptThread != ContextUtils.isUseAdaptThread() || useGPUBaseProcess != ContextUtils.isUseGPUBaseProcess() ||
                useCaptureObserverNewOption != ContextUtils.isUseCaptureObserverNewOption()) {
            // The flags are static, so they are shared by all instances, and they are compared
            // with ContextUtils on every frame. Copying them only when one differs means the log
            // line appears once per change rather than once per frame.
            useAdaptThread = ContextUtils.isUseAdaptThread();
            useGPUBaseProcess = ContextUtils.isUseGPUBaseProcess();
            useCaptureObserverNewOption = ContextUtils.isUseCaptureObserverNewOption();
            Logging.d(TAG, "onFrameCaptured, useAdaptThread:" + useAdaptThread + ", useGPUBaseProcess:" + useGPUBaseProcess + ", useCaptureObserverNewOption:" + useCaptureObserverNewOption);
        }

        // 根据配置选择处理接口
        if (useCaptureObserverNewOption && useGPUBaseProcess) {
            // 新接口
            onFrameCaptured3(frame);
        } else {
            // 原始接口
            onFrameCaptured1(frame);
        }
    }

    /**
     * <b>图像数据采集</b>
     * <ul>
     *   <li>外部处理后的纹理帧可在适配线程上拷贝并转换为I420
     * </ul>
     */
    public void onFrameCaptured1(VideoFrame frame) {
        // 采集数据回来的时间
        long cameraCaptureTimeNs = TimestampAligner.getRtcTimeNanos();
            // 对isScreenCast进行判断
        if (videoFrameFilter != null && !mIsScreenCast) {
                // The filter runs synchronously on the capture thread. Its duration is measured
                // from cameraCaptureTimeNs, for example 1,000,000 ns before the call and 4,000,000
                // ns after gives a cost of 3,000,000 ns.
                VideoFrame videoFrame = videoFrameFilter.onVideoFrameFilter(frame);
                if (videoFrame != null) {
                    // 外部美颜耗时
                    long externalBeautyProcessTimeCost = TimestampAligner.getRtcTimeNanos() - cameraCaptureTimeNs;
                    // Checked after the filter returns, because the observer can be released while
                    // the filter is working.
                    if (isReleased) {
                        return;
                    }
                    // 不使用适配线程时直接将数据返回给Native
                    if (!useAdaptThread || mEglBaseCreateFailed) {
                        // Direct delivery passes the filtered buffer as it is, with a conversion
                        // cost of 0. Device orientation is read from the original captured frame,
                        // not from the filter output.
                        nativeOnFrameCaptured(nativeSource,
                                videoFrame.getBuffer().getWidth(),
                                videoFrame.getBuffer().getHeight(),
                                videoFrame.getRotation(),
                                videoFrame.isMirror(),
                                frame.getDeviceOrientation(),
                                cameraCaptureTimeNs,
                                externalBeautyProcessTimeCost,
                                0,
                                videoFrame.getBuffer(),
                                videoFrame.getColorSpaceRange(),
                                videoFrame.getColorSpaceMatrix(),
                                videoFrame.getColorSpaceTransfer());
                        return;
                    } else {
                        if (adapterHandler != null) {
                            // Keeps the filtered frame alive across the hop to the adapter thread.
                            // The matching release is at the EGL failure branch below or at the
                            // end of the task.
                            videoFrame.retain();
                            // 在适配线程上处理采集的数据
                            boolean isPosted = adapterHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    VideoFrame.Buffer buffer;
                                    VideoFrame resultFrame = videoFrame;
                                    long convertTimeStartNs = TimestampAligner.getRtcTimeNanos();
                                    long convertTimeCostNs = 0;
                                    try {
                                        if (mEglBase == null) {
                                            // Created once per observer, on the adapter thread,
                                            // sharing sharedContext. A dummy pbuffer surface is
                                            // enough because nothing is displayed and drawing
                                            // targets the FBO. This path makes the context current
                                            // only at creation, relying on the thread keeping it
                                            // current afterwards.
                                            mEglBase = EglBase.create(sharedContext, EglBase.CONFIG_PIXEL_BUFFER);
                                            mEglBase.createDummyPbufferSurface();
                                            mEglBase.makeCurrent();
                                            // 生成FBO和TEXTURE
                                            int frame[] = new int[1];
                                            // The framebuffer and destination texture are
                                            // generated once and then reused for every frame.
                                            GLES20.glGenFramebuffers(1, frame, 0);
                                            frameBufferId = frame[0];
                                            dstTextureId = GlUtil.generateTexture(GLES20.GL_TEXTURE_2D);
                                            Logging.d(TAG, "onFrameCaptured - 1, make current！ Generate fbo:" + frameBufferId + " dstTextureId: " + dstTextureId);
                                        }
                                    } catch (Exception e) {
                                        // RenderThread creating EGLContext failed.
                                        Logging.e(TAG, "onFrameCaptured - 1, EglBase create context exception: " + e.getMessage());
                                        // 释放videoFrame
                                        mEglBase = null;
                                        // Later frames now take the direct branch, because it
                                        // tests this flag before posting anything.
                                        mEglBaseCreateFailed = true;
                                        videoFrame.release();
                                        return;
                                    }
                                    // Buffers that are not TextureBufferImpl skip the copy and are
                                    // delivered as received, with a conversion cost of 0.
                                    if (videoFrame.getBuffer() instanceof TextureBufferImpl) {
                                        // kBufferTypeTexture
                                        TextureBufferImpl originBuffer = (TextureBufferImpl) videoFrame.getBuffer();
                                        // 分配texture, 大小改变才分配。GL_TEXTURE_2D
                                        if (mWidth != originBuffer.getWidth() || mHeight != originBuffer.getHeight()) {
                                            // Storage is reallocated only when the size changes.
                                            // For example, 1280x720 followed by 1280x720 reuses
                                            // the texture, while a switch to 720x1280 reallocates
                                            // it as GL_RGB.
                                            mWidth = originBuffer.getWidth();
                                            mHeight = originBuffer.getHeight();
                                            GlUtil.allocateTexture(dstTextureId, GLES20.GL_RGB, mWidth, mHeight);
                                        }
                                        // 是否是黑名单
                                        boolean isGp = ContextUtils.isGPUCopyBlackList();
                                        // 复制texture数据 GL_TEXTURE_2D
                                        GlUtil.copyTexture(originBuffer.getTextureId(), frameBufferId, dstTextureId, originBuffer.getWidth(), originBuffer.getHeight(), isGp);
                                        // Wraps the private copy, keeping the source size, type
                                        // and transform matrix. The adapter handler and
                                        // yuvConverter are passed in so that toI420 has a GL
                                        // thread and converter to use; no release callback is
                                        // given.
                                        buffer = new TextureBufferImpl(originBuffer.getWidth(), originBuffer.getHeight(), originBuffer.getType(), dstTextureId, originBuffer.getTransformMatrix(), adapterHandler, yuvConverter, null);
                                        // The source buffer is dropped as soon as its pixels have
                                        // been copied, so the filter's texture is freed before the
                                        // conversion below.
                                        originBuffer.release();
                                        // This path converts to I420 right away, so native
                                        // receives a CPU buffer. Rotation, timestamp, mirror flag
                                        // and colour space are carried over from the filtered
                                        // frame.
                                        resultFrame = new VideoFrame(buffer.toI420(), videoFrame.getRotation(), videoFrame.getTimestampNs(), videoFrame.isMirror(), videoFrame.getColorSpaceRange(), videoFrame.getColorSpaceMatrix());
                                        resultFrame.setDeviceOrientation(videoFrame.getDeviceOrientation());
                                        // The start time was read before the EGL setup, so the
                                        // first frame's conversion cost also includes creating the
                                        // context, FBO and texture.
                                        convertTimeCostNs = TimestampAligner.getRtcTimeNanos() - convertTimeStartNs;
                                    }
                                    // Checked again here because the observer may have been
                                    // released while this task waited in the queue.
                                    if (!isReleased) {
                                        nativeOnFrameCaptured(nativeSource,
                                                resultFrame.getBuffer().getWidth(),
                                                resultFrame.getBuffer().getHeight(),
                                                resultFrame.getRotation(),
                                                resultFrame.isMirror(),
                                                frame.getDeviceOrientation(),
                                                cameraCaptureTimeNs,
                                                externalBeautyProcessTimeCost,
                                                convertTimeCostNs,
                                                resultFrame.getBuffer(),
                                                resultFrame.getColorSpaceRange(),
                                                resultFrame.getColorSpaceMatrix(),
                                                resultFrame.getColorSpaceTransfer());
                                    }
                                    // 释放videoFrame
                                    resultFrame.release();
                                }
                            });
                            // Records that adapter tasks may be queued. The direct path below uses
                            // it to clear that queue once, instead of clearing on every frame.
                            if (isPosted && !hasCallbacks) {
                                hasCallbacks = true;
                            }
                            return;
                        }
                    }
                } else {
                    // No frame back: the app's video callback dropped it, or it could not be handed over.
                    return;
                }
            }
            // This is reached when there is no filter or no handler. Queued adapter tasks
            // are dropped so stale frames are not delivered after fresh ones.
            if (adapterHandler != null && hasCallbacks) {
                adapterHandler.removeCallbacksAndMessages(null);
                hasCallbacks = false;
            }
        // Unfiltered frames, or filtered frames when there is no handler, are delivered here on
        // the capture thread. A filtered frame that reaches this point still sends the original
        // frame.
        VideoFrame resultFrame = frame;
        if (!isReleased) {
            // Both costs are 0 because no filtering or conversion was counted for this frame.
            nativeOnFrameCaptured(nativeSource,
                    resultFrame.getBuffer().getWidth(),
                    resultFrame.getBuffer().getHeight(),
                    resultFrame.getRotation(),
                    resultFrame.isMirror(),
                    resultFrame.getDeviceOrientation(),
                    cameraCaptureTimeNs,
                    0,
                    0,
                    resultFrame.getBuffer(),
                    resultFrame.getColorSpaceRange(),
                    resultFrame.getColorSpaceMatrix(),
                    resultFrame.getColorSpaceTransfer());
        }
    }

    /**
     * <b>图像数据采集</b>
     * <ul>
     *   <li>纹理帧在适配线程上处理，其他帧直接传递给native层
     * </ul>
     */
    public void onFrameCaptured3(VideoFrame frame) {
        // This starts as the captured frame and is replaced by the filter's output when there is a
        // filter.
        VideoFrame resultFrame = frame;
        // 采集数据回来的时间
        long cameraCaptureTimeNs = TimestampAligner.getRtcTimeNanos();
        /**<b>外部美颜处理数据消耗时间</b>*/
        long externalBeautyProcessTimeCost = 0;
        /**<b>是否得到外部处理后的有效帧</b>*/
        boolean isCreateHandler = false;
        // 外部滤镜处理
        if (videoFrameFilter != null && !mIsScreenCast) {
            // As in onFrameCaptured1, a null result means the frame is not delivered at all.
            VideoFrame videoFrame = videoFrameFilter.onVideoFrameFilter(frame);
            if (videoFrame != null) {
                // 外部美颜时间计算
                externalBeautyProcessTimeCost = TimestampAligner.getRtcTimeNanos() - cameraCaptureTimeNs;
                resultFrame = videoFrame;
                // Marks that the frame came from the filter. On the adapter thread, only such
                // frames get the texture copy.
                isCreateHandler = true;
            } else {
                // No frame back: the app's video callback dropped it, or it could not be handed over.
                return;
            }
        }
        // This stores the difference of two getRtcTimeNanos readings, and stays 0 when there is no
        // filter.
        resultFrame.setExternalBeautyProcessTimeMs(externalBeautyProcessTimeCost);
        // Checked after the filter call, which may take long enough for a release to happen in
        // between.
        if (isReleased) {
            return;
        }

        // 类型判断
        VideoFrame.Buffer.BufferType bufferType = resultFrame.getBuffer().getInternalBufferType();
        // Only texture frames are sent to the adapter thread. Every other buffer type is delivered
        // directly below.
        boolean isTextureFrame = (bufferType == VideoFrame.Buffer.BufferType.kBufferTypeTexture);

        // The timestamp passed here is the frame's own getTimestampNs. The posted branch passes
        // cameraCaptureTimeNs instead, so the two branches report different clocks.
        if (mEglBaseCreateFailed || !isTextureFrame) {
            nativeOnFrameCaptured(nativeSource,
                    resultFrame.getBuffer().getWidth(),
                    resultFrame.getBuffer().getHeight(),
                    resultFrame.getRotation(),
                    resultFrame.isMirror(),
                    resultFrame.getDeviceOrientation(),
                    resultFrame.getTimestampNs(),
                    resultFrame.getExternalBeautyProcessTimeMs(),
                    0,
                    resultFrame.getBuffer(),
                    resultFrame.getColorSpaceRange(),
                    resultFrame.getColorSpaceMatrix(),
                    resultFrame.getColorSpaceTransfer());
            return;
        }

        // 在适配线程上处理纹理帧，并将数据返回给Native
        if (adapterHandler != null) {
            // Copies into final locals so the posted runnable can capture values that were
            // reassigned above.
            final long finalExternalBeautyProcessTimeCost = externalBeautyProcessTimeCost;
            final boolean finalIsCreateHandler = isCreateHandler;
            final VideoFrame finalVideoFrame = resultFrame;
            // 保持帧的引用直到处理完成
            finalVideoFrame.retain();
            boolean isPosted = adapterHandler.post(new Runnable() {
                @Override
                public void run() {
                    VideoFrame.Buffer buffer;
                    VideoFrame resultVideoFrame = finalVideoFrame;
                    long convertTimeStartNs = TimestampAligner.getRtcTimeNanos();
                    long convertTimeCostNs = 0;
                    try {
                        // Unlike onFrameCaptured1, the existing context is made current again on
                        // every run before any GL calls.
                        if (mEglBase == null) {
                            mEglBase = EglBase.create(sharedContext, EglBase.CONFIG_PIXEL_BUFFER);
                            mEglBase.createDummyPbufferSurface();
                            mEglBase.makeCurrent();
                            // 生成FBO和TEXTURE
                            int frame[] = new int[1];
                            GLES20.glGenFramebuffers(1, frame, 0);
                            frameBufferId = frame[0];
                            dstTextureId = GlUtil.generateTexture(GLES20.GL_TEXTURE_2D);
                            Logging.d(TAG, "onFrameCaptured - 3, make current！ Generate fbo:" + frameBufferId + " dstTextureId: " + dstTextureId);
                        } else {
                            mEglBase.makeCurrent();
                        }
                    } catch (Exception e) {
                        // RenderThread creating EGLContext failed.
                        Logging.e(TAG, "onFrameCaptured - 3, EglBase create context exception: " + e.getMessage());
                        // 释放videoFrame
                        mEglBase = null;
                        // Later texture frames take the direct branch, because it checks this flag
                        // before posting.
                        mEglBaseCreateFailed = true;
                        finalVideoFrame.release();
                        return;
                    }

                    // An unfiltered texture frame also reaches this task but fails this check, so
                    // it is delivered unchanged with a conversion cost of 0.
                    if (finalVideoFrame.getBuffer() instanceof TextureBufferImpl && finalIsCreateHandler) {
                        // kBufferTypeTexture
                        TextureBufferImpl originBuffer = (TextureBufferImpl) finalVideoFrame.getBuffer();
                        // 分配texture, 大小改变才分配。GL_TEXTURE_2D
                        if (mWidth != originBuffer.getWidth() || mHeight != originBuffer.getHeight()) {
                            mWidth = originBuffer.getWidth();
                            mHeight = originBuffer.getHeight();
                            // Reallocated only when the size changes, the same rule as in
                            // onFrameCaptured1. The texture and its size fields are shared by both
                            // paths.
                            GlUtil.allocateTexture(dstTextureId, GLES20.GL_RGB, mWidth, mHeight);
                        }
                        // 是否是黑名单
                        boolean isGp = ContextUtils.isGPUCopyBlackList();
                        // 复制texture数据 GL_TEXTURE_2D
                        GlUtil.copyTexture(originBuffer.getTextureId(), frameBufferId, dstTextureId, originBuffer.getWidth(), originBuffer.getHeight(), isGp);
                        buffer = new TextureBufferImpl(originBuffer.getWidth(), originBuffer.getHeight(), originBuffer.getType(), dstTextureId, originBuffer.getTransformMatrix(), adapterHandler, yuvConverter, null);
                        originBuffer.release();
                        // Unlike onFrameCaptured1, the copy stays a texture buffer with no toI420
                        // call, so native receives a GPU buffer.
                        resultVideoFrame = new VideoFrame(buffer, finalVideoFrame.getRotation(), finalVideoFrame.getTimestampNs(), finalVideoFrame.isMirror(), finalVideoFrame.getColorSpaceRange(), finalVideoFrame.getColorSpaceMatrix());
                        resultVideoFrame.setDeviceOrientation(finalVideoFrame.getDeviceOrientation());
                        // Covers the copy and wrapping, plus the EGL setup on the very first
                        // frame, since the start time was read before it.
                        convertTimeCostNs = TimestampAligner.getRtcTimeNanos() - convertTimeStartNs;
                    }
                    // A release that happened while this task was queued stops the native call,
                    // but the frame is still released below.
                    if (!isReleased) {
                        nativeOnFrameCaptured(nativeSource,
                                resultVideoFrame.getBuffer().getWidth(),
                                resultVideoFrame.getBuffer().getHeight(),
                                resultVideoFrame.getRotation(),
                                resultVideoFrame.isMirror(),
                                resultVideoFrame.getDeviceOrientation(),
                                cameraCaptureTimeNs,
                                finalExternalBeautyProcessTimeCost,
                                convertTimeCostNs,
                                resultVideoFrame.getBuffer(),
                                resultVideoFrame.getColorSpaceRange(),
                                resultVideoFrame.getColorSpaceMatrix(),
                                resultVideoFrame.getColorSpaceTransfer());
                    }
                    // 释放videoFrame
                    resultVideoFrame.release();
                }
            });
            // Marks that adapter tasks may now be pending.
            if (isPosted && !hasCallbacks) {
                hasCallbacks = true;
            }
            return;
        }
        if (adapterHandler != null && hasCallbacks) {
            adapterHandler.removeCallbacksAndMessages(null);
            hasCallbacks = false;
        }
    }

    /**
     * Unlike the other two paths, a null filter result does not drop the frame here; the original
     * captured frame is used instead.
     */
    public void onFrameCaptured2(VideoFrame frame) {
        VideoFrame resultFrame_ = frame;

        // 采集数据回来的时间, 外部美颜的消耗时间
        long cameraCaptureTimeNs = TimestampAligner.getRtcTimeNanos();
        long externalBeautyProcessTimeCost = 0;

        // 对isScreenCast进行判断
        if (videoFrameFilter != null && !mIsScreenCast) {
            VideoFrame videoFrame = videoFrameFilter.onVideoFrameFilter(frame);
            if (videoFrame != null) {
                // 外部美颜耗时
                externalBeautyProcessTimeCost = TimestampAligner.getRtcTimeNanos() - cameraCaptureTimeNs;
                resultFrame_ = videoFrame;
            }
        }
        if (isReleased) {
            return;
        }
        // The cost is stored on the frame because handlerTextureFrame reads it back later, on the
        // adapter thread.
        resultFrame_.setExternalBeautyProcessTimeMs(externalBeautyProcessTimeCost);
        handlerTextureFrame(resultFrame_);
    }

    /**
     * <b>在适配线程上处理视频帧</b>
     * @param videoFrame 待处理的视频帧
     */
    public void handlerTextureFrame(VideoFrame videoFrame) {
        // Without a handler, after release, the frame is neither retained nor delivered.
        if (adapterHandler != null) {
            // The retained frame becomes resultFrame on the adapter thread. It is released either
            // when a newer frame replaces it or after it has been drawn.
            videoFrame.retain();
            adapterHandler.post(() -> {
                // This path creates the EGL context without the try/catch used by the other two
                // paths.
                if (mEglBase == null) {
                    mEglBase = EglBase.create(sharedContext, EglBase.CONFIG_PIXEL_BUFFER);
                    mEglBase.createDummyPbufferSurface();
                    mEglBase.makeCurrent();
                }
                // The three slot arrays are created together, once, on the adapter thread, which
                // is the only thread that touches them.
                if (hasPendingTexture == null) {
                    // 初始化三个帧buffer的状态
                    hasPendingTexture = new boolean[3];
                    for (int i = 0; i < 3; i++) {
                        hasPendingTexture[i] = false;
                    }
                }
                if (isTextureInUse == null) {
                    // 初始化三个帧buffer的状态
                    isTextureInUse = new boolean[3];
                    for (int i = 0; i < 3; i++) {
                        isTextureInUse[i] = false;
                    }
                }
                if (rgbTextureFrameBuffers == null) {
                    rgbTextureFrameBuffers = new GlTextureFrameBuffer[3];
                    // 生成三个rgba格式帧buffer
                    rgbTextureFrameBuffers[0] = new GlTextureFrameBuffer(GLES20.GL_RGBA);
                    rgbTextureFrameBuffers[1] = new GlTextureFrameBuffer(GLES20.GL_RGBA);
                    rgbTextureFrameBuffers[2] = new GlTextureFrameBuffer(GLES20.GL_RGBA);
                }
                if (isReleased) {
                    return;
                }

                // 赋值resultFrame给成员变量
                if (this.resultFrame != null) {
                    this.resultFrame.release();
                }
                this.resultFrame = videoFrame;

                VideoFrame.Buffer.BufferType bufferType = videoFrame.getBuffer().getInternalBufferType();
                boolean isTextureBuffer = (bufferType == VideoFrame.Buffer.BufferType.kBufferTypeTexture);
                // Non-texture frames always use slot 0, so a new one waits whenever slot 0 is
                // still in use.
                if (!isTextureBuffer) {
                    tryDeliverVideoFrame();
                } else {
                    // Texture frames rotate through the slots by the count of delivered frames.
                    // For example, after 4 deliveries 4 % 3 gives slot 1, and after 5 it gives
                    // slot 2.
                    int index = (int)(m_FrameIndex % 3);
                    hasPendingTexture[index] = true;
                    tryDeliverTextureFrame(index);
                }
            });
        }
    }

    /*
     * 非纹理帧固定使用第0个帧buffer。
     */
    private void tryDeliverVideoFrame() {
        // Sets the same pending flag that the texture branch sets, then reuses the same delivery
        // routine with the slot fixed at 0.
        int index = 0;
        hasPendingTexture[index] = true;
        tryDeliverTextureFrame(index);
    }

    /*
     * 将待投递的帧绘制到指定的rgb帧buffer上，并传递给native层。
     */
    private void tryDeliverTextureFrame(int index) {
        // If the slot is busy, the frame stays in resultFrame with its pending flag set.
        // returnTextureFrame tries again when that slot's buffer comes back.
        if (isReleased || resultFrame == null || !hasPendingTexture[index] || isTextureInUse[index]) {
            return;
        }

        // 设置使用状态
        isTextureInUse[index] = true;
        // 置为FALSE
        hasPendingTexture[index] = false;
        // The counter only grows on an actual delivery, so the next texture frame is assigned the
        // next slot.
        m_FrameIndex++;

        long convertTimeStartNs = TimestampAligner.getRtcTimeNanos();
        long convertTimeCostNs = 0;
        // This holds the value stored by onFrameCaptured2: a nanosecond difference of two clock
        // readings, even though the accessor name ends in Ms.
        long externalBeautyProcessTimeCost = resultFrame.getExternalBeautyProcessTimeMs();

        VideoFrame.Buffer.BufferType bufferType = resultFrame.getBuffer().getInternalBufferType();
        boolean isOESBuffer = (bufferType == VideoFrame.Buffer.BufferType.kBufferTypeTexture);

        int width = resultFrame.getBuffer().getWidth();
        int height = resultFrame.getBuffer().getHeight();

        // 设置图像变换参数
        Matrix boxMatrix = new Matrix();
        boxMatrix.reset();
        // Translating by 0.5, scaling and translating back flips the frame around the centre line.
        // For x = 0.25 the steps give -0.25, then 0.25, then 0.75, so x maps to 1 - x.
        boxMatrix.preTranslate(0.5f, 0.5f);
        // 非纹理帧水平翻转
        if (!isOESBuffer) {
            // The flip is applied only to non-texture frames; texture frames are drawn with a
            // matrix that just translates and translates back.
            boxMatrix.preScale(-1f, 1f);
        }
        boxMatrix.preTranslate(-0.5f, -0.5f);

        // 拷贝到rgb格式
        rgbTextureFrameBuffers[index].setSize(width, height);
        // Rendering into the slot's framebuffer, not the default one, is what turns the frame into
        // that slot's RGBA texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, rgbTextureFrameBuffers[index].getFrameBufferId());
        // Clearing to transparent black first means no pixels from the slot's previous frame
        // remain where the draw does not cover.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Rotation is set to 0 during the draw so the pixels are written unrotated, then restored
        // and sent as metadata. For example, a frame with rotation 90 is drawn as captured, and
        // native still receives 90.
        int rotation = resultFrame.getRotation();
        resultFrame.setRotation(0);
        frameDrawer.drawFrame(resultFrame, drawer, boxMatrix, 0, 0, width, height);
        resultFrame.setRotation(rotation);
        GlUtil.checkNoGLES2Error("tryDeliverTextureFrame");
        // Binding framebuffer 0 restores the default target, so later GL work on this thread does
        // not draw into the slot.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        Matrix matrix;
        // Texture frames keep their own transform matrix on the new buffer, while non-texture
        // frames get an identity matrix because they were drawn upright.
        if (isOESBuffer) {
            TextureBufferImpl oriBuffer = (TextureBufferImpl)resultFrame.getBuffer();
            matrix = oriBuffer.getTransformMatrix();
        } else {
            matrix = new Matrix();
        }

        // 创建回调函数
        Runnable funcList[] = new Runnable[] {
                this::returnTextureFrame0,
                this::returnTextureFrame1,
                this::returnTextureFrame2
        };
        // Each slot has its own no-argument callback, so the buffer frees exactly the slot whose
        // texture it wraps.
        Runnable releaseCallback = funcList[index];

        // 创建该帧
        VideoFrame.Buffer buffer = new TextureBufferImpl(width, height, VideoFrame.TextureBuffer.Type.RGB, rgbTextureFrameBuffers[index].getTextureId(), matrix, adapterHandler, yuvConverter, releaseCallback);
        // The conversion cost covers resizing the slot, the draw and creating the wrapper buffer.
        convertTimeCostNs = TimestampAligner.getRtcTimeNanos() - convertTimeStartNs;

        VideoFrame replaceFrame = new VideoFrame(buffer,
                resultFrame.getRotation(),
                resultFrame.getTimestampNs(),
                resultFrame.isMirror(),
                resultFrame.getColorSpaceRange(),
                resultFrame.getColorSpaceMatrix());

        // The source frame can be released here because its pixels have already been drawn into
        // the slot.
        resultFrame.release();

        // Native receives the slot's RGBA texture. Its size, rotation, mirror flag, timestamp and
        // colour space are copied from the source frame.
        nativeOnFrameCaptured(nativeSource,
                replaceFrame.getBuffer().getWidth(),
                replaceFrame.getBuffer().getHeight(),
                replaceFrame.getRotation(),
                replaceFrame.isMirror(),
                resultFrame.getDeviceOrientation(),
                replaceFrame.getTimestampNs(),
                externalBeautyProcessTimeCost,
                convertTimeCostNs,
                replaceFrame.getBuffer(),
                replaceFrame.getColorSpaceRange(),
                replaceFrame.getColorSpaceMatrix(),
                replaceFrame.getColorSpaceTransfer());

        // This drops this method's own reference to the new frame. The slot becomes free only when
        // the buffer's release callback calls returnTextureFrame.
        replaceFrame.release();
        // Clearing the field means a later retry on any slot finds nothing to send until
        // handlerTextureFrame stores a new frame.
        resultFrame = null;
    }

    /**
     * The release callback may run on any thread, so the slot update is posted to the adapter
     * thread, the only thread that touches the slot arrays. Reading the handler into a local keeps
     * the null check and the post on the same value.
     */
    private void returnTextureFrame(int index) {
        Handler handler = adapterHandler;
        if (handler == null) {
            return;
        }
        handler.post(() -> {
            isTextureInUse[index] = false;
            if (!isReleased) {
                // Freeing a slot also retries any frame that was left pending on it while it was
                // busy.
                tryDeliverTextureFrame(index);
            }
        });
    }

    /**
     * These three one-line wrappers give each slot a distinct Runnable that tryDeliverTextureFrame
     * can pick by index.
     */
    private void returnTextureFrame0() {
        returnTextureFrame(0);
    }

    private void returnTextureFrame1() {
        returnTextureFrame(1);
    }

    private void returnTextureFrame2() {
        returnTextureFrame(2);
    }


    /**
     * Reports the start result to the native source behind the pointer.
     */
    private static native void nativeCapturerStarted(long source, boolean success);

    private static native void nativeCapturerStopped(long source);

    /**
     * The callers pass two costs in nanoseconds, filter time and conversion time, along with the
     * buffer itself. Depending on the path, the buffer is the filter output, an I420 conversion, a
     * copied texture or a slot's RGBA texture.
     */
    private static native void nativeOnFrameCaptured(long source, int width, int height, int rotation, boolean isMirror,
                                              int deviceOrientation, long timestamp,
                                              long externalBeautyProcessTimeCost, long convertTimeCostNs, VideoFrame.Buffer buffer,
                                              int colorSpaceRange, int colorSpaceMatrix, int colorSpaceTransfer);
}
