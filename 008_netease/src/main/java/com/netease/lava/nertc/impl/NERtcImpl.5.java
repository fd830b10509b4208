/*
 * Feeds caller-supplied media into the RTC engine and exposes raw frames to the caller. Pushed
 * video frames are turned into packed I420 under a lock: NV21 and RGBA bytes are converted
 * natively, and OES or RGB textures are read back on a GL handler thread. The result goes to the
 * external capturer for that stream type. The external audio source and render are configured
 * here, and rendered audio can be pulled into a direct buffer. Video frame filters and audio frame
 * and process observers are installed or cleared on the engine. The push path and the video filter
 * share the lazily created GL handler and EGL base, and many calls report their result and
 * parameters to the plugin manager.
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
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoCapturer;
import com.netease.lava.api.IVideoFrameFilter;
import com.netease.lava.api.LavaYuvHelper;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioFrameRequestFormat;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.nertc.impl.audio.ExternalAudioSourceConfig;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioAdapter;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioProcessAdapter;
import com.netease.lava.nertc.impl.channel.RtcChannelImpl;
import com.netease.lava.nertc.impl.channel.RtcChannelManager;
import com.netease.lava.nertc.impl.video.RtcVideoFrame;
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
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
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

/**
 * Engine facade that also acts as sink and observer for engine, audio device, network and camera
 * focus callbacks.
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback {

    /**
     * Engine handle; when null, most methods here bail out with 30005.
     */
    private ILavaRtcEngine mRtcEngine;
    // external source
    private final Object mExternalLock = new Object();
    /**
     * Indexed by stream type ordinal, two slots; a push is refused unless the slot for its stream
     * is true.
     */
    public volatile boolean[] mIsExternalVideoSource = {false, false};
    /**
     * Set after the first accepted push for a stream fixes the capturer format, so later frames
     * skip that step.
     */
    public boolean[] mIsExternalVideoSourceSetFormat = {false, false};
    /**
     * Per-stream capturer receiving the converted frames; a null slot makes pushes for that stream
     * fail.
     */
    private IVideoCapturer[] mExternalCapturer = {null, null};
    /**
     * Scratch I420 buffer for NV21/RGBA conversion, reused while frame size stays the same.
     */
    private byte[] mExternalI420Buffer;
    /**
     * GL handler, created either by the texture push path or by the video filter, whichever runs
     * first, and then shared by both and by postOnGLThread.
     */
    private Handler mEglHandler;
    private NERtcLavaAudioAdapter.NERtcAudioFrameWrapper mAudioFrameObserver;
    private NERtcLavaAudioProcessAdapter.NERtcAudioProcessObserverWrapper mAudioProcessObserver;
    // channels
    private final RtcChannelManager mChannelManager = new RtcChannelManager();
    private RtcChannelImpl mMainChannel;
    // report
    private final PluginManager mPluginManager = new PluginManager(true, "main" + this);
    private final ApiCounter mApiCounter = new ApiCounter(mPluginManager);

    private ExternalAudioSourceConfig externalAudioSourceConfig;

    private String reportAudioInputDevice = null;
    private String reportAudioOutputDevice = null;

    /**
     * EGL base made current on the handler thread, so texture readback and video callbacks there
     * have a GL context.
     */
    private EglBase mEglBase;
    /**
     * Chooses glFinish over glFlush after a video callback; while false, only glFlush is issued.
     */
    private boolean useGlFinish = false;

    /**
     * Returns true only when the capturer's putData returns 0. Returns false on a missing engine,
     * capturer, frame or channel, a disabled external source or a channel that is rejoining. The
     * frame's data field is replaced by the converted I420 bytes, so the caller's frame object is
     * changed.
     */
    private boolean pushExternalVideoFrameInner(NERtcVideoStreamType streamType, NERtcVideoFrame frame) {
        synchronized (mExternalLock) {
            RtcChannelImpl channel = mChannelManager.getVideoChannel(streamType);
            if (mRtcEngine == null || mExternalCapturer[streamType.ordinal()] == null || frame == null || channel == null || !mIsExternalVideoSource[streamType.ordinal()] || channel.isReJoining()) {
                return false;
            }

            // On the first frame for a stream, the capturer format comes from the channel's video
            // config, or from the frame itself when there is no config.
            if (!mIsExternalVideoSourceSetFormat[streamType.ordinal()]) {
                RtcUserInfo.VideoInfo info = channel.getCurrentVideoInfo(streamType);
                if (info.videoConfig == null) {
                    // With no config, the capturer gets the frame's own size at 30 fps, e.g.
                    // 1280x720 at 30.
                    int fps = 30;
                    mExternalCapturer[streamType.ordinal()].setFormat(frame.width, frame.height, fps);
                } else {
                    RtcVideoFrame userInfoDefaultFrame = getVideoFrameByProfile(info.pubProfile);
                    // A zero or negative configured size falls back to the profile's default
                    // frame; e.g. width 0 with a profile default of 640 gives 640.
                    int width = info.videoConfig.width > 0 ? info.videoConfig.width : userInfoDefaultFrame.width;
                    int height = info.videoConfig.height > 0 ? info.videoConfig.height : userInfoDefaultFrame.height;
                    // A frame rate value of 0 or below falls back to 30 fps.
                    int fps = info.videoConfig.frameRate.getValue() > 0 ? info.videoConfig.frameRate.getValue() : 30;
                    mExternalCapturer[streamType.ordinal()].setFormat(width, height, fps);
                }
                mIsExternalVideoSourceSetFormat[streamType.ordinal()] = true;
                if (info.videoRender != null) {
                    // Mirroring is turned off for the local render once the format is set.
                    info.videoRender.setMirror(false);
                }
            }

            switch (frame.format) {
                // nv21 or rgba to I420
                case NV21:
                case RGBA:
                    // I420 needs width*height*3/2 bytes, e.g. 640x480 gives 460800; the buffer is
                    // reallocated only when that size changes.
                    if (mExternalI420Buffer == null || mExternalI420Buffer.length != (frame.width * frame.height * 3 / 2)) {
                        mExternalI420Buffer = new byte[frame.width * frame.height * 3 / 2];
                    }
                    LavaYuvHelper.nativeToI420(
                            frame.data, frame.format.ordinal(), frame.width, frame.height, mExternalI420Buffer);
                    // The frame now points at the shared scratch buffer, which the next NV21/RGBA
                    // push overwrites.
                    frame.data = mExternalI420Buffer;
                    break;
                case TEXTURE_OES:
                case TEXTURE_RGB: {
                    // The first texture push creates the GL handler and converter. It uses the
                    // caller's looper if the thread has one, otherwise a new handler thread.
                    if (mEglHandler == null) {
                        boolean crossThread = false;
                        Looper looper = Looper.myLooper();
                        // A caller thread without a looper cannot host the handler, so a dedicated
                        // thread is started and crossThread marks that its context must be shared.
                        if (looper == null) {
                            HandlerThread handlerThread = new HandlerThread("NERtc_External_V_GLThread");
                            handlerThread.start();
                            looper = handlerThread.getLooper();
                            crossThread = true;
                            mEglHandler = new Handler(looper);
                            yuvConverter = new YuvConverter();
                        } else {
                            mEglHandler = new Handler(looper);
                            yuvConverter = new YuvConverter();
                        }

                        // share the caller's EGL context with the newly created GL thread
                        if (crossThread) {
                            // The current EGL context is thread-local, so it is read here on the
                            // caller's thread before work moves to the new GL thread.
                            EGLContext eglContext = EGL14.eglGetCurrentContext();
                            // Blocks until the EGL base exists and is current, so the readback
                            // below has a context that shares the caller's textures.
                            ThreadUtils.runOnThreadBlocking(mEglHandler, () -> {
                                if (mEglBase == null) {
                                    mEglBase = EglBase.create(new EglBase14.Context(eglContext), EglBase.CONFIG_PIXEL_BUFFER);
                                    mEglBase.createDummyPbufferSurface();
                                    mEglBase.makeCurrent();
                                }
                            });
                        }
                    }
                    // The handler may have been created by the video filter path, which makes no
                    // converter, so one is created here when missing.
                    if (yuvConverter == null) {
                        yuvConverter = new YuvConverter();
                    }
                    VideoFrame.TextureBuffer.Type type = VideoFrame.TextureBuffer.Type.OES;
                    if (frame.format == NERtcVideoFrame.Format.TEXTURE_RGB) {
                        type = VideoFrame.TextureBuffer.Type.RGB;
                    }
                    // Wraps the texture with its transform matrix, the GL handler and the
                    // converter, so toI420 can read it back on that handler.
                    VideoFrame.Buffer textureBuffer = new TextureBufferImpl(frame.width, frame.height, type, frame.textureId,
                            RendererCommon.convertMatrixToAndroidGraphicsMatrix(frame.transformMatrix), mEglHandler, yuvConverter, null);

                    // Reads the texture back into an I420 buffer with per-plane strides.
                    VideoFrame.I420Buffer i420Buffer = textureBuffer.toI420();
                    // Direct buffer and heap copy are resized only when width*height*3/2 changes,
                    // e.g. 1280x720 gives 1382400 bytes.
                    if (byteBuffer == null || byteBuffer.limit() != (textureBuffer.getWidth() * textureBuffer.getHeight() * 3) / 2) {
                        byteBuffer = ByteBuffer.allocateDirect(textureBuffer.getWidth() * textureBuffer.getHeight() * 3 / 2);
                        rawI420 = new byte[byteBuffer.capacity()];
                    }
                    byteBuffer.position(0);
                    // Packs the strided Y, U and V planes back to back, so putData gets one
                    // contiguous I420 block.
                    YuvHelper.I420Copy(i420Buffer.getDataY(), i420Buffer.getStrideY(), i420Buffer.getDataU(), i420Buffer.getStrideU(),
                            i420Buffer.getDataV(), i420Buffer.getStrideV(), byteBuffer, frame.width, frame.height);
                    byteBuffer.position(0);
                    // Copies the direct buffer into the heap array, because putData takes
                    // frame.data as a byte array.
                    byteBuffer.get(rawI420);
                    frame.data = rawI420;

                    // Both buffers are released once the bytes are copied out.
                    i420Buffer.release();
                    textureBuffer.release();
                    break;
                }
                // Other formats are passed through with their data untouched.
                default:
                    break;
            }
            int res = mExternalCapturer[streamType.ordinal()].putData(frame.data, frame.width, frame.height, frame.rotation);
            return res == 0;
        }
    }

    /**
     * Texture path state kept across pushes: converter, direct readback buffer, and its heap copy
     * that becomes frame.data.
     */
    private YuvConverter yuvConverter;
    private ByteBuffer byteBuffer;
    private byte[] rawI420;
    @Override
    public int setExternalAudioSource(boolean enabled, int sample_rate, int channels) {
        Trace.i("NERtcImpl", "setExternalAudioSource enable: " + enabled + " sampleRate:" + sample_rate + " channel:" + channels);
        int ret = 0;
        boolean restart = false;
        ExternalAudioSourceConfig newConfig = new ExternalAudioSourceConfig(enabled, sample_rate, channels);
        if (mRtcEngine == null) {
            // 30005 here means the SDK is uninitialized; the call is still reported below.
            ret = 30005;
            Trace.w("NERtcImpl", "setExternalAudioSource  status error,SDK is uninitialized!");
        } else if (newConfig.equals(externalAudioSourceConfig)) {
            Trace.w("NERtcImpl", "setExternalAudioSource  same config , enable: " + enabled + " sampleRate:" + sample_rate + " channel:" + channels);
        } else {
            RtcChannelImpl mainRtcChannel = mChannelManager.getAudioChannel(0);
            restart = mainRtcChannel != null && mainRtcChannel.isAudioStarted(0) && mainRtcChannel.isJoined();
            if (restart) {
                mainRtcChannel.stopLocalAudioInternal(0, "setExternalAudioSource");
            }
            // The engine call sits between stop and start, so a running capture is never
            // reconfigured live.
            ret = engineCodeToRtcCode(mRtcEngine.setExternalAudioSource(enabled, sample_rate, channels, 0));
            if (restart) {
                mainRtcChannel.startLocalAudioInternal(0, mainRtcChannel.isAudioPublished(0), "setExternalAudioSource");
            }
            // The config is remembered only on success, so a failed attempt with the same values
            // is retried next time, not skipped.
            if (ret == 0) {
                externalAudioSourceConfig = newConfig;
                // Disabling reports the last known real input device instead of the external
                // source.
                mPluginManager.reportEvent(new AudioDeviceEvent(0, "InputDeviceChange", enabled ? "NERtcExternalAudioSource" : reportAudioInputDevice));
            }
        }

        // Reported for every outcome, including the uninitialized and same-config cases, together
        // with whether a restart happened.
        HashMap<String, Object> params = new HashMap<>();
        params.put("enable", enabled);
        params.put("channels", channels);
        params.put("sampleRate", sample_rate);
        params.put("restart", restart);
        mPluginManager.reportApiEvent("setExternalAudioSource", ret, params);
        return ret;
    }

    @Override
    public int pushExternalAudioFrame(NERtcAudioExternalFrame frame) {
        return pushExternalAudioFrameInternal(frame, 0);
    }

    @Override
    public int setExternalAudioRender(boolean enable, int sampleRate, int channels) {
        Trace.i("NERtcImpl", "setExternalAudioRender enable: " + enable + " sampleRate:" + sampleRate + " channels:" + channels);
        // Accepts sample rates of at least 16000 and 1 to 4 channels; e.g. 8000 Hz or 0 channels
        // gives 30003.
        boolean illegalParam = sampleRate < 16000 || channels < 1 || channels > 4;
        int ret;
        // Configuration is refused with 30005 when the main channel is missing or when its
        // isValidStatus is true, the opposite of the check in pullExternalAudioFrame.
        if (mRtcEngine == null || mainChannelIsNull("setExternalAudioRender") || mMainChannel.isValidStatus()) {
            ret = 30005;
        } else if (illegalParam) {
            ret = 30003;
        } else {
            ret = mRtcEngine.setExternalAudioRender(enable, sampleRate, channels);
        }
        // Tested before mapping, so the local 30005/30003 codes and engine failures both skip the
        // device-change event.
        if (ret == 0) {
            mPluginManager.reportEvent(new AudioDeviceEvent(1, "OutputDeviceChange", enable ? "NERtcExternalAudioRender" : reportAudioOutputDevice));
        }
        ret = engineCodeToRtcCode(ret);
        HashMap<String, Object> params = new HashMap<>();
        params.put("enable", enable);
        params.put("channels", channels);
        params.put("sampleRate", sampleRate);
        mPluginManager.reportApiEvent("setExternalAudioRender", ret, params);
        return ret;
    }

    @Override
    public int pullExternalAudioFrame(ByteBuffer buffer, int len) {
        // The call is counted only after the main channel is found to exist.
        if (mainChannelIsNull("pullExternalAudioFrame")) {
            return 30005;
        }
        mApiCounter.addCount(ApiCounter.INDEX_pullExternalAudioFrame);

        // The buffer must hold len bytes; e.g. capacity 1920 with len 3840 gives 30003.
        if (buffer == null || buffer.capacity() < len) {
            Trace.e("NERtcImpl", "pullExternalAudioFrame ILLEGAL_ARGUMENT buffer: " + (buffer == null ? "null" : buffer.capacity()) + " len: " + len);
            return 30003;
        }
        // Only direct buffers are accepted; heap buffers give 30003.
        if (!buffer.isDirect()) {
            Trace.e("NERtcImpl", "pullExternalAudioFrame ILLEGAL_ARGUMENT buffer must directBuffer !");
            return 30003;
        }
        // Pulling needs isValidStatus to be true on the main channel, while render setup above
        // needs it to be false.
        if (!mMainChannel.isValidStatus()) {
            Trace.e("NERtcImpl", "pullExternalAudioFrame ERR_INVALID_OPERATION");
            return 30005;
        }

        int ret = mRtcEngine.pullExternalAudioFrame(buffer, len);
        ret = engineCodeToRtcCode(ret);
        return ret;
    }

    @Override
    public void setVideoCallback(final NERtcVideoCallback videoCallback, final boolean textureWithI420) {
        Trace.i("NERtcImpl", "setVideoCallback: " + videoCallback);
        int ret = 30005;
        if (mRtcEngine != null) {
            ret = 0;
            // A null callback removes the frame filter.
            if (videoCallback == null) {
                mRtcEngine.setVideoFrameFilter(null);
            } else {

                // Each frame is copied into a reusable NERtc frame and handed to the callback on
                // the GL thread. The filter returns a rebuilt frame only when the callback reports
                // a change, and null otherwise.
                mRtcEngine.setVideoFrameFilter(new IVideoFrameFilter() {
                    // Reused across frames of this filter; written by the engine's filter thread
                    // and read inside the blocking GL task.
                    NERtcVideoFrame rtcVideoFrame = null;
                    VideoFrame filterdFrame = null;

                    @Override
                    public VideoFrame onVideoFrameFilter(VideoFrame videoFrame) {
                        // Creates a GL thread if the texture push path has not already made a
                        // handler; this path makes no converter.
                        if (mEglHandler == null) {
                            HandlerThread handlerThread = new HandlerThread("NERtcGLThread");
                            handlerThread.start();
                            mEglHandler = new Handler(handlerThread.getLooper());
                        }

                        if (rtcVideoFrame == null) {
                            rtcVideoFrame = new NERtcVideoFrame();
                        }
                        rtcVideoFrame.width = videoFrame.getBuffer().getWidth();
                        rtcVideoFrame.height = videoFrame.getBuffer().getHeight();
                        rtcVideoFrame.rotation = videoFrame.getRotation();
                        rtcVideoFrame.timeStamp = videoFrame.getTimestampNs();

                        // Data is grown only when too small, e.g. 1280x720 needs 1382400 bytes; a
                        // larger array from an earlier frame is kept.
                        final int length = rtcVideoFrame.width * rtcVideoFrame.height * 3 / 2;
                        if (rtcVideoFrame.data == null || rtcVideoFrame.data.length < length) {
                            rtcVideoFrame.data = new byte[length];
                        }
                        // A null result from the conversion makes the filter return null.
                        rtcVideoFrame = VideoFrameUtils.getNeRTCVideoFrame(videoFrame, textureWithI420, rtcVideoFrame);

                        if (rtcVideoFrame == null) {
                            return null;
                        }

                        // Runs on the GL thread and waits, so filterdFrame is set before it is
                        // returned below. The first run builds an EGL base from the engine's
                        // shared context.
                        ThreadUtils.runOnThreadBlocking(mEglHandler, () -> {
                            if (mEglBase == null) {
                                mEglBase = EglBase.create(mRtcEngine.getEglSharedContext(), EglBase.CONFIG_PIXEL_BUFFER);
                                mEglBase.createDummyPbufferSurface();
                                mEglBase.makeCurrent();
                            }
                            boolean changed = videoCallback.onVideoCallback(rtcVideoFrame);
                            // No change from the callback gives null, so the filter passes nothing
                            // back.
                            if (!changed) {
                                filterdFrame = null;
                                return;
                            }
                            // GL work issued by the callback is submitted before the frame is
                            // rewrapped for the engine.
                            if (useGlFinish) {
                                GLES20.glFinish();
                            } else {
                                GLES20.glFlush();
                            }
                            filterdFrame = VideoFrameUtils.getWebRtcVideoFrame(rtcVideoFrame, videoFrame);
                        });
                        return filterdFrame;
                    }
                });
            }
        }

        HashMap<String, Object> params = new HashMap<>();
        // The callback is reported by its hash string, and the call is reported even when the
        // engine is missing.
        params.put("callback", hashCodeStr(videoCallback));
        mPluginManager.reportApiEvent("setVideoCallback", ret, params);
    }

    @Override
    public int setAudioFrameObserver(NERtcAudioFrameObserver observer) {

        Trace.i("NERtcImpl", "setAudioFrameObserver: " + observer);
        int ret = 30005;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setAudioFrameObserver failed sdk uninitialized");
        } else {
            // Null clears both the kept wrapper and the engine's filter.
            if (observer == null) {
                mAudioFrameObserver = null;
                ret = mRtcEngine.setAudioFrameFilter(null);
            } else {
                // The wrapper is kept in a field while it is installed on the engine.
                mAudioFrameObserver = NERtcLavaAudioAdapter.wrapObserver(observer);
                ret = mRtcEngine.setAudioFrameFilter(mAudioFrameObserver);
            }
            ret = engineCodeToRtcCode(ret);
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("observer", hashCodeStr(observer));
        mPluginManager.reportApiEvent("setAudioFrameObserver", ret, params);
        return ret;
    }

    @Override
    public int setAudioProcessObserver(NERtcAudioProcessObserver audioProcessObserver) {
        Trace.i("NERtcImpl", "setAudioProcessObserver: " + audioProcessObserver);
        int ret = 30005;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setAudioProcessObserver failed sdk uninitialized");
        } else {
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
            if (format == null) {
                // A null format sends a request with the reset flag set.
                RTCAudioFrameRequestFormat tmp = new RTCAudioFrameRequestFormat();
                tmp.setReset(true);
                ret = mRtcEngine.setRecordingAudioFrameParameters(tmp);
            } else {
                ret = mRtcEngine.setRecordingAudioFrameParameters(NERtcLavaAudioAdapter.wrapReqFormat(format));
            }
            ret = engineCodeToRtcCode(ret);
        }

        // Params stay null when no format was given, so only the result is reported.
        HashMap<String, Object> params = null;
        if (format != null) {
            params = new HashMap<>();
            params.put("channels", format.getChannels());
            params.put("sampleRate", format.getSampleRate());
        }
        mPluginManager.reportApiEvent("setRecordingAudioFrameParameters", ret, params);
        return ret;
    }

    @Override
    public int setPlaybackAudioFrameParameters(NERtcAudioFrameRequestFormat format) {
        Trace.i("NERtcImpl", "setPlaybackAudioFrameParameters: " + format);
        int ret = 30005;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setPlaybackAudioFrameParameters failed sdk uninitialized");
        } else {
            if (format == null) {
                RTCAudioFrameRequestFormat tmp = new RTCAudioFrameRequestFormat();
                tmp.setReset(true);
                ret = mRtcEngine.setPlaybackAudioFrameParameters(tmp);
            } else {
                ret = mRtcEngine.setPlaybackAudioFrameParameters(NERtcLavaAudioAdapter.wrapReqFormat(format));
            }
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String, Object> params = null;
        if (format != null) {
            params = new HashMap<>();
            params.put("channels", format.getChannels());
            params.put("sampleRate", format.getSampleRate());
        }
        mPluginManager.reportApiEvent("setPlaybackAudioFrameParameters", ret, params);
        return ret;
    }

    @Override
    public int setMixedAudioFrameParameters(NERtcAudioFrameRequestFormat format) {
        Trace.i("NERtcImpl", "setMixedAudioFrameParameters: " + format);
        int ret = 30005;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setPlaybackAudioFrameParameters failed sdk uninitialized");
        } else {
            if (format == null) {
                RTCAudioFrameRequestFormat tmp = new RTCAudioFrameRequestFormat();
                tmp.setReset(true);
                ret = mRtcEngine.setMixedAudioFrameParameters(tmp);
            } else {
                ret = mRtcEngine.setMixedAudioFrameParameters(NERtcLavaAudioAdapter.wrapReqFormat(format));
            }
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String, Object> params = null;
        if (format != null) {
            params = new HashMap<>();
            params.put("channels", format.getChannels());
            params.put("sampleRate", format.getSampleRate());
            // The mixed format also reports its operation mode.
            params.put("mode", format.getOpMode());
        }
        mPluginManager.reportApiEvent("setMixedAudioFrameParameters", ret, params);
        return ret;
    }


    @Override
    public void postOnGLThread(Runnable runnable) {
        // Without a GL handler, which exists only after a texture push or a video filter run, the
        // runnable is dropped silently.
        if (mEglHandler != null) {
            mEglHandler.post(runnable);
        }
    }

    @Override
    public void setStatsObserver(NERtcStatsObserver statsObserver) {
        Trace.i("NERtcImpl", "setStatsObserver: " + statsObserver);
        // Ignored while there is no main channel.
        if (mMainChannel != null) {
            mMainChannel.setStatsObserver(statsObserver);
        }
    }

    @Override
    public int enableAudioVolumeIndication(boolean enable, int interval) {
        // Calls the three-argument overload with false for the last argument.
        return enableAudioVolumeIndication(enable, interval, false);
    }
}
