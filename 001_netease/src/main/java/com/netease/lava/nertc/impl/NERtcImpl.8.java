/*
 * Adapts the public NERtc media API onto the engine held in mRtcEngine. External video frames are
 * converted to I420 and handed to mExternalCapturer. External audio source and render are switched
 * on the engine, audio frame observers and request formats are wrapped and registered, and an
 * installed video filter runs the app's callback on a GL handler thread. Most setters check that
 * mRtcEngine exists, call it, map the result through engineCodeToRtcCode and report it with
 * PluginManager.reportApiEvent. mEglHandler and mEglBase are shared by the external texture path
 * and the video callback path, and whichever runs first creates them.
 */
package com.netease.lava.nertc.impl;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.INativeApiBridge;
import com.netease.lava.api.IVideoCapturer;
import com.netease.lava.api.IVideoFrameFilter;
import com.netease.lava.api.LavaYuvHelper;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioFrameRequestFormat;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.nertc.impl.audio.ExternalAudioSourceConfig;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioAdapter;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioProcessAdapter;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ApiCounter;
import com.netease.lava.nertc.reporter.device.AudioDeviceEvent;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.audio.NERtcAudioExternalFrame;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameObserver;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameRequestFormat;
import com.netease.lava.nertc.sdk.audio.NERtcAudioProcessObserver;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.EglBase14;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.RendererCommon;
import com.netease.lava.webrtc.TextureBufferImpl;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.lava.webrtc.YuvConverter;
import com.netease.lava.webrtc.YuvHelper;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback, INativeApiBridge {

    /**
     * Engine every call here is forwarded to; while it is null the methods return the code logged
     * as ERR_INVALID_OPERATION, or report it and do nothing.
     */
    private ILavaRtcEngine mRtcEngine;
    /**
     * GL handler shared by pushExternalVideoFrame and the video callback filter; it is created
     * lazily and never reset here, so the first path to run decides its thread.
     */
    private Handler mEglHandler;
    /**
     * EGL context made current on mEglHandler's thread; the first path to create it decides which
     * context it shares with.
     */
    private EglBase mEglBase;
    private RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Read from caller threads without the lock, so volatile keeps the latest value visible; the
     * methods compare it with 3 and 5.
     */
    private volatile int mStatus = 1;
    private boolean mIsAudioLevelCallback = false;
    private NERtcStatsObserver mStatsObserver;

    /**
     * Serialises pushExternalVideoFrame so the reused conversion buffers below are never written
     * by two frames at once.
     */
    private final Object mExternalLock = new Object();
    /**
     * Set after the first pushed frame fixes the capturer format; later frames with another size
     * do not call setFormat again.
     */
    private boolean mIsExternalVideoSourceSetFormat = false;
    private IVideoCapturer mExternalCapturer;
    /**
     * Reused I420 target for NV21 and RGBA input, reallocated only when the frame size changes.
     */
    private byte[] mExternalI420Buffer;
    private String reportAudioInputDevice = null;
    private String reportAudioOutputDevice = null;
    private NERtcAudioFrameObserver mAudioFrameObserver;
    private NERtcLavaAudioProcessAdapter.NERtcAudioProcessObserverWrapper mAudioProcessObserver;
    private ExternalAudioSourceConfig externalAudioSourceConfig;
    /**
     * Chooses glFinish over glFlush after the video callback; only read here.
     */
    private boolean useGlFinish = false;
    private YuvConverter yuvConverter;
    /**
     * Direct buffer for the I420 copy of texture frames, kept across frames to avoid a new
     * allocation per frame.
     */
    private ByteBuffer byteBuffer;
    private byte[] rawI420;


    @Override
    public boolean pushExternalVideoFrame(NERtcVideoFrame frame) {
        // All checks and the conversion run under the lock, so concurrent pushes queue up rather
        // than share mExternalI420Buffer, byteBuffer or rawI420.
        synchronized (mExternalLock) {
            // A frame is refused when the user is an audience member, nothing is set up, neither
            // preview nor external video has started, or the status is 5; the caller gets false.
            if (isAudience() || mRtcEngine == null || mExternalCapturer == null || frame == null
                    || (!mUserSelf.isVideoPreview && !mUserSelf.isExternalVideoStart) || mStatus == 5) {
                return false;
            }

            // The capturer format comes from the first frame; the frame rate comes from the
            // default video config, or is 30 when no config is set.
            if (!mIsExternalVideoSourceSetFormat) {
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
                int fps = videoInfo.videoConfig != null ? videoInfo.videoConfig.frameRate.getValue() : 30;
                mIsExternalVideoSourceSetFormat = true;
                mExternalCapturer.setFormat(frame.width, frame.height, fps);
            }
            switch (frame.format) {
                case NV21:
                case RGBA:
                    // I420 needs width*height bytes of luma plus a quarter of that for each chroma
                    // plane, so 640x480 gives 640*480*3/2 = 460800 bytes.
                    if (mExternalI420Buffer == null || mExternalI420Buffer.length != (frame.width * frame.height * 3 / 2)) {
                        mExternalI420Buffer = new byte[frame.width * frame.height * 3 / 2];
                    }
                    // The format ordinal tells the native converter the input layout; frame.data
                    // then points at the shared buffer, so the caller's frame object no longer
                    // holds its own bytes.
                    LavaYuvHelper.nativeToI420(frame.data, frame.format.ordinal(), frame.width, frame.height, mExternalI420Buffer);
                    frame.data = mExternalI420Buffer;
                    break;
                case TEXTURE_OES:
                case TEXTURE_RGB:
                    // Texture frames need a GL thread for readback; it is built once, on the first
                    // texture frame.
                    if (mEglHandler == null) {
                        // Without a looper on the calling thread, a dedicated thread gets its own
                        // EGL context, which shares with the context current on the caller.
                        if (Looper.myLooper() == null) {
                            HandlerThread thread = new HandlerThread("NERtc_External_V_GLThread");
                            thread.start();
                            mEglHandler = new Handler(thread.getLooper());
                            yuvConverter = new YuvConverter();
                            // eglGetCurrentContext is per thread, so the caller's context must be
                            // captured here, before work moves to the new thread.
                            EGLContext currentEglContext = EGL14.eglGetCurrentContext();

                            //sdk 内部不使用共享上下文，自己创建
                            ThreadUtils.runOnThreadBlocking(mEglHandler, () -> {
                                if (mEglBase == null) {
                                    mEglBase = EglBase.create(new EglBase14.Context(currentEglContext), EglBase.CONFIG_PIXEL_BUFFER);
                                    mEglBase.createDummyPbufferSurface();
                                    mEglBase.makeCurrent();
                                }
                            });

                        } else {
                            // The calling thread already has a looper, so the handler posts back
                            // to it and no new EGL context is made here.
                            mEglHandler = new Handler();
                            yuvConverter = new YuvConverter();
                        }
                    }
                    // The video callback path can create mEglHandler without a converter, so this
                    // covers a converter that is still missing.
                    if (yuvConverter == null) {
                        yuvConverter = new YuvConverter();
                    }
                    VideoFrame.TextureBuffer.Type textureType = VideoFrame.TextureBuffer.Type.OES;
                    if (frame.format == NERtcVideoFrame.Format.TEXTURE_RGB) {
                        textureType = VideoFrame.TextureBuffer.Type.RGB;
                    }
                    // The texture is wrapped together with mEglHandler and yuvConverter so that
                    // toI420 can read it back on the GL thread; the transform matrix is converted
                    // to the Android Matrix form the buffer expects.
                    VideoFrame.Buffer buffer = new TextureBufferImpl(frame.width, frame.height, textureType,
                            frame.textureId, RendererCommon.convertMatrixToAndroidGraphicsMatrix(frame.transformMatrix),
                            mEglHandler, yuvConverter, null);
                    VideoFrame.I420Buffer i420Buffer = buffer.toI420();
                    // Reallocates only when the size changes; limit equals capacity for a freshly
                    // allocated buffer, so the check compares against the I420 size.
                    if (byteBuffer == null || byteBuffer.limit() != buffer.getWidth() * buffer.getHeight() * 3 / 2) {
                        byteBuffer = ByteBuffer.allocateDirect(buffer.getWidth() * buffer.getHeight() * 3 / 2);
                    }
                    byteBuffer.position(0);
                    // Copies the planes with their strides into one tightly packed I420 block of
                    // width*height*3/2 bytes.
                    YuvHelper.I420Copy(i420Buffer.getDataY(), i420Buffer.getStrideY(),
                            i420Buffer.getDataU(), i420Buffer.getStrideU(),
                            i420Buffer.getDataV(), i420Buffer.getStrideV(),
                            byteBuffer, frame.width, frame.height);

                    // The copy may move the position, so it is rewound before the bytes are read
                    // out into the heap array.
                    byteBuffer.position(0);
                    if (rawI420 == null || rawI420.length != byteBuffer.limit()) {
                        rawI420 = new byte[byteBuffer.limit()];
                    }
                    byteBuffer.get(rawI420);
                    frame.data = rawI420;
                    // Both buffers are released after their bytes are copied, so the texture
                    // wrapper and its I420 readback are not held past this call.
                    i420Buffer.release();
                    buffer.release();
                    break;
                default:
                    break;
            }
            // Whatever the input format, frame.data holds I420 here, except for formats the switch
            // passes through; a return of 0 from putData means accepted.
            int ret = mExternalCapturer.putData(frame.data, frame.width, frame.height, frame.rotation);
            return ret == 0;
        }
    }


    @Override
    public int setExternalAudioSource(boolean enabled, int sample_rate, int channels) {
        Trace.i("NERtcImpl", "setExternalAudioSource enable: " + enabled + " sampleRate:" + sample_rate + " channel:" + channels);
        int finalRet = 0;
        boolean needReStartAudio = false;
        // Used to detect a repeat of the current setting, which then returns 0 without touching
        // the engine.
        ExternalAudioSourceConfig paramConfig = new ExternalAudioSourceConfig(enabled, sample_rate, channels);
        if (mRtcEngine == null) {
            Trace.w("NERtcImpl", "setExternalAudioSource  status error");
            finalRet = 30005;
        } else if (paramConfig.equals(externalAudioSourceConfig)) {
            Trace.w("NERtcImpl", "setExternalAudioSource \uff0calready set , enabled: " + enabled);
        } else {
            RtcUserInfo.AudioInfo audioInfo = getAudioInfo(mUserSelf, 0);
            // The engine switch happens with local audio stopped if the user is in status 3 and
            // audio is running; audio is started again afterwards.
            if (mStatus == 3 && audioInfo.isAudioStarted) {
                stopLocalAudioInternal(0, "setExternalAudioSource");
                needReStartAudio = true;
            }
            finalRet = engineCodeToRtcCode(mRtcEngine.setExternalAudioSource(enabled, sample_rate, channels, 0));
            if (finalRet == 0) {
                // The config is stored only on success, so a failed call with the same arguments
                // is tried again next time.
                externalAudioSourceConfig = paramConfig;
                // Reports the input device change, naming the external source when it is enabled
                // or the last recorded input device when it is disabled.
                PluginManager.reportEvent(new AudioDeviceEvent(0,
                        "InputDeviceChange", enabled ? "NERtcExternalAudioSource" : reportAudioInputDevice));
            }
            // Local audio is restarted even when the engine call failed, so a running stream is
            // not left stopped.
            if (needReStartAudio) {
                startLocalAudioInternal(0, "setExternalAudioSource");
            }
        }

        // Every path, including the uninitialised and unchanged cases, is reported with the final
        // code and whether audio was restarted.
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enabled);
        param.put("channels", channels);
        param.put("sampleRate", sample_rate);
        param.put("restart", needReStartAudio);
        PluginManager.reportApiEvent("setExternalAudioSource", finalRet, param);
        return finalRet;
    }

    @Override
    public int pushExternalAudioFrame(NERtcAudioExternalFrame frame) {
        // Track 0 is used, the same index the source setup above passes to the engine.
        return pushExternalAudioFrameInternal(frame, 0);
    }

    @Override
    public int setExternalAudioRender(boolean enable, int sampleRate, int channels) {
        Trace.i("NERtcImpl", "setExternalAudioRender enable: " + enable + " sampleRate:" + sampleRate + " channels:" + channels);
        int ret = 0;
        // Refused while status is 3; this branch returns before the report below, so rejected
        // calls are not sent to reportApiEvent.
        if (mRtcEngine == null || mStatus == 3) {
            ret = 30005;
            Trace.e("NERtcImpl", "setExternalAudioRender  ERR_INVALID_OPERATION");
            return ret;
        } else {
            // The raw engine code is checked for 0 before mapping, and only success reports an
            // output device change.
            ret = mRtcEngine.setExternalAudioRender(enable, sampleRate, channels);
            if (ret == 0) {
                PluginManager.reportEvent(new AudioDeviceEvent(
                        1, "OutputDeviceChange", enable ? "NERtcExternalAudioRender" : reportAudioOutputDevice));
            }
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        param.put("channels", channels);
        param.put("sampleRate", sampleRate);
        PluginManager.reportApiEvent("setExternalAudioRender", ret, param);
        return ret;
    }

    @Override
    public int pullExternalAudioFrame(ByteBuffer buffer, int len) {
        // Counted before any validation, so rejected calls are counted too.
        ApiCounter.addCount(ApiCounter.INDEX_pullExternalAudioFrame);
        int ret = 0;
        // The buffer must hold len bytes; for example a len of 1920 needs a capacity of at least
        // 1920.
        if (buffer == null || buffer.capacity() < len) {
            Trace.e("NERtcImpl", "pullExternalAudioFrame ILLEGAL_ARGUMENT buffer: " + (buffer == null ? "null" : buffer.capacity()) + " len: " + len);
            return 30003;
        }
        // Only direct buffers are accepted; heap buffers return the same code as a bad size.
        if (!buffer.isDirect()) {
            Trace.e("NERtcImpl", "pullExternalAudioFrame ILLEGAL_ARGUMENT buffer must directBuffer !");
            return 30003;
        }
        if (!isValidStatus()) {
            ret = 30005;
            Trace.e("NERtcImpl", "pullExternalAudioFrame ERR_INVALID_OPERATION");
        } else {
            ret = mRtcEngine.pullExternalAudioFrame(buffer, len);
            ret = engineCodeToRtcCode(ret);
        }
        return ret;
    }


    @Override
    public void setVideoCallback(final NERtcVideoCallback videoCallback, final boolean textureWithI420) {
        Trace.i("NERtcImpl", "setVideoCallback: " + videoCallback);
        int ret = 30005;
        if (mRtcEngine != null) {
            ret = 0;
            // A null callback removes the filter, so frames are no longer passed through the app.
            if (videoCallback == null) {
                mRtcEngine.setVideoFrameFilter(null);
            } else {
                mRtcEngine.setVideoFrameFilter(new IVideoFrameFilter() {
                    // Reused across frames so the data array is allocated only when a larger frame
                    // arrives.
                    NERtcVideoFrame rtcVideoFrame = null;
                    VideoFrame filterdFrame = null;

                    @Override
                    public VideoFrame onVideoFrameFilter(VideoFrame videoFrame) {
                        // Runs on the engine's frame thread; if no GL handler exists yet, a
                        // dedicated thread is started for the callback.
                        if (mEglHandler == null) {
                            HandlerThread thread = new HandlerThread("NERtcGLThread");
                            thread.start();
                            mEglHandler = new Handler(thread.getLooper());
                        }
                        if (rtcVideoFrame == null) {
                            rtcVideoFrame = new NERtcVideoFrame();
                        }

                        rtcVideoFrame.width = videoFrame.getBuffer().getWidth();
                        rtcVideoFrame.height = videoFrame.getBuffer().getHeight();
                        rtcVideoFrame.rotation = videoFrame.getRotation();
                        rtcVideoFrame.timeStamp = videoFrame.getTimestampNs();

                        // The array grows only when a frame needs more, so a smaller frame can
                        // leave a longer array than the frame uses.
                        int dataLength = rtcVideoFrame.width * rtcVideoFrame.height * 3 / 2;
                        if (rtcVideoFrame.data == null || rtcVideoFrame.data.length < dataLength) {
                            rtcVideoFrame.data = new byte[dataLength];
                        }

                        // The helper fills or replaces the reused frame; a null result skips the
                        // callback and null is returned for this frame.
                        rtcVideoFrame = VideoFrameUtils.getNeRTCVideoFrame(videoFrame, textureWithI420, rtcVideoFrame);
                        if (rtcVideoFrame == null) {
                            return null;
                        }

                        // Blocking, so filterdFrame is set before this method reads it on the next
                        // line.
                        ThreadUtils.runOnThreadBlocking(mEglHandler, () -> {
                            if (mEglBase == null) {
                                // sdk 内部使用共享上下文
                                mEglBase = EglBase.create(mRtcEngine.getEglSharedContext(), EglBase.CONFIG_PIXEL_BUFFER);
                                mEglBase.createDummyPbufferSurface();
                                mEglBase.makeCurrent();
                            }

                            // A false result means the frame was not changed, and null is returned
                            // in place of a converted frame.
                            boolean filter = videoCallback.onVideoCallback(rtcVideoFrame);
                            if (!filter) {
                                filterdFrame = null;
                                return;
                            }

                            // Makes the callback's GL work visible before the frame is rebuilt;
                            // glFinish waits for completion, while glFlush only submits the
                            // commands.
                            if (useGlFinish) {
                                GLES20.glFinish();
                            } else {
                                GLES20.glFlush();
                            }
                            // Builds the outgoing engine frame from the possibly modified data,
                            // using the original frame for what the callback does not supply.
                            filterdFrame = VideoFrameUtils.getWebRtcVideoFrame(rtcVideoFrame, videoFrame);
                        });

                        return filterdFrame;
                    }
                });
            }
        }

        // Only a hash string of the callback is reported; the result code is reported but not
        // returned, since the method is void.
        HashMap<String, Object> param = new HashMap<>();
        param.put("callback", hashCodeStr(videoCallback));
        PluginManager.reportApiEvent("setVideoCallback", ret, param);
    }

    @Override
    public int setAudioFrameObserver(NERtcAudioFrameObserver observer) {
        Trace.i("NERtcImpl", "setAudioFrameObserver: " + observer);
        int ret = 30005;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setAudioFrameObserver failed sdk uninitialized");
        } else if (observer == mAudioFrameObserver) {
            ret = 0;
            Trace.w("NERtcImpl", "setAudioFrameObserver not change , " + observer);
        } else {
            // The wrapper adapts the public observer to the engine's frame filter; the field is
            // updated even when the engine returns an error.
            ret = mRtcEngine.setAudioFrameFilter(observer == null ? null : NERtcLavaAudioAdapter.wrapObserver(observer));
            mAudioFrameObserver = observer;
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("observer", hashCodeStr(observer));
        PluginManager.reportApiEvent("setAudioFrameObserver", ret, param);
        return ret;
    }

    @Override
    public int setAudioProcessObserver(NERtcAudioProcessObserver audioProcessObserver) {
        Trace.i("NERtcImpl", "setAudioProcessObserver: " + audioProcessObserver);
        int ret = 30005;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setAudioProcessObserver failed sdk uninitialized");
        } else {
            // The wrapper is kept in a field, so clearing sets both the field and the engine
            // observer to null; this method reports nothing.
            if (audioProcessObserver == null) {
                mAudioProcessObserver = null;
                ret = mRtcEngine.setAudioProcessObserver(null);
            } else {
                mAudioProcessObserver = NERtcLavaAudioProcessAdapter.wrapAudioProcessObserver(audioProcessObserver);
                ret = mRtcEngine.setAudioProcessObserver(mAudioProcessObserver);
            }
            ret = engineCodeToRtcCode(ret);
        }
        return ret;
    }

    @Override
    public int setRecordingAudioFrameParameters(NERtcAudioFrameRequestFormat format) {
        Trace.i("NERtcImpl", "setRecordingAudioFrameParameters: " + format);
        int ret = 30005;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setRecordingAudioFrameParameters failed sdk uninitialized");
        } else {
            // A null format sends a request with reset set rather than null, to clear any earlier
            // recording format.
            if (format == null) {
                RTCAudioFrameRequestFormat tmp = new RTCAudioFrameRequestFormat();
                tmp.setReset(true);
                ret = mRtcEngine.setRecordingAudioFrameParameters(tmp);
            } else {
                ret = mRtcEngine.setRecordingAudioFrameParameters(NERtcLavaAudioAdapter.wrapReqFormat(format));
            }
            ret = engineCodeToRtcCode(ret);
        }
        // With a null format the report carries no parameters.
        HashMap<String, Object> param = null;
        if (format != null) {
            param = new HashMap<>();
            param.put("channels", format.getChannels());
            param.put("sampleRate", format.getSampleRate());
            param.put("mode", format.getOpMode());
        }
        PluginManager.reportApiEvent("setRecordingAudioFrameParameters", ret, param);
        return ret;
    }

    @Override
    public int setPlaybackAudioFrameParameters(NERtcAudioFrameRequestFormat format) {
        Trace.i("NERtcImpl", "setPlaybackAudioFrameParameters: " + format);
        int ret = 30005;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setPlaybackAudioFrameParameters failed sdk uninitialized");
        } else {
            // A null format sends a reset request, just as for recording, to clear the playback
            // format.
            if (format == null) {
                RTCAudioFrameRequestFormat tmp = new RTCAudioFrameRequestFormat();
                tmp.setReset(true);
                ret = mRtcEngine.setPlaybackAudioFrameParameters(tmp);
            } else {
                ret = mRtcEngine.setPlaybackAudioFrameParameters(NERtcLavaAudioAdapter.wrapReqFormat(format));
            }
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String, Object> param = null;
        if (format != null) {
            param = new HashMap<>();
            param.put("channels", format.getChannels());
            param.put("sampleRate", format.getSampleRate());
            param.put("mode", format.getOpMode());
        }
        PluginManager.reportApiEvent("setPlaybackAudioFrameParameters", ret, param);
        return ret;
    }

    @Override
    public int setMixedAudioFrameParameters(NERtcAudioFrameRequestFormat format) {
        Trace.i("NERtcImpl", "setMixedAudioFrameParameters: " + format);
        int ret = 30005;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setPlaybackAudioFrameParameters failed sdk uninitialized");
        } else {
            // A null format sends a reset request to clear the mixed format; the report below
            // carries no parameters in that case.
            if (format == null) {
                RTCAudioFrameRequestFormat tmp = new RTCAudioFrameRequestFormat();
                tmp.setReset(true);
                ret = mRtcEngine.setMixedAudioFrameParameters(tmp);
            } else {
                ret = mRtcEngine.setMixedAudioFrameParameters(NERtcLavaAudioAdapter.wrapReqFormat(format));
            }
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String, Object> param = null;
        if (format != null) {
            param = new HashMap<>();
            param.put("channels", format.getChannels());
            param.put("sampleRate", format.getSampleRate());
            param.put("mode", format.getOpMode());
        }
        PluginManager.reportApiEvent("setMixedAudioFrameParameters", ret, param);
        return ret;
    }


    //------------------nertc extend api---------------------------
    @Override
    public void postOnGLThread(Runnable runnable) {
        // If no GL handler exists yet the runnable is dropped without notice.
        if (mEglHandler != null) {
            mEglHandler.post(runnable);
        }
    }

    @Override
    public void setStatsObserver(NERtcStatsObserver statsObserver) {
        // Stored as is; no engine check, and no report is made.
        mStatsObserver = statsObserver;
    }

    @Override
    public int enableAudioVolumeIndication(boolean enable, int interval) {
        int ret = 0;
        Trace.i("NERtcImpl", "enableAudioVolumeIndication: " + enable + " interval: " + interval);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "enableAudioVolumeIndication failed sdk uninitialized !");
            ret = 30005;
        } else if (enable && interval < 100) {
            ret = 30003;
            Trace.e("NERtcImpl", "enableAudioVolumeIndication: invalid param interval: " + interval);
        } else {
            // The flag is updated before the engine call, so it changes even if the engine then
            // fails.
            mIsAudioLevelCallback = enable;
            if (enable) {
                ret = engineCodeToRtcCode(mRtcEngine.setAudioLevelCallbackInterval(interval));
            } else {
                // Disabling is sent to the engine as an interval of 0.
                ret = engineCodeToRtcCode(mRtcEngine.setAudioLevelCallbackInterval(0));
            }
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        param.put("interval", interval);
        PluginManager.reportApiEvent("enableAudioVolumeIndication", ret, param);
        return ret;
    }

    @Override
    public int adjustRecordingSignalVolume(int volume) {
        Trace.i("NERtcImpl", "adjustRecordingSignalVolume: " + volume);
        int ret = 30005;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "adjustRecordingSignalVolume failed sdk uninitialized !");
        } else {
            // The volume is passed to the engine without a range check here.
            ret = engineCodeToRtcCode(mRtcEngine.setRecordSignalVolume(volume));
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("volume", volume);
        PluginManager.reportApiEvent("adjustRecordingSignalVolume", ret, param);
        return ret;
    }

}
