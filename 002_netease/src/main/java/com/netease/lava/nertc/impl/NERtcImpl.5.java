/*
 * Connects the public SDK calls for external media and audio processing to the underlying engine
 * held in mRtcEngine. External video frames are converted to I420 and pushed into a capturer.
 * External audio is pushed or pulled as raw buffers. Video and audio observers are wrapped and
 * installed as engine filters, and audio mixing tasks are created. Every entry point first checks
 * mRtcEngine and fails early when it is null. Most setters map the engine result through
 * engineCodeToRtcCode and log it with reportApiEvent. The GL handler mEglHandler is shared by the
 * texture push path, the video callback filter and postOnGLThread; whichever runs first creates
 * it.
 */
package com.netease.lava.nertc.impl;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.netease.lava.api.IAudioFrameFilter;
import com.netease.lava.api.IAudioProcessObserver;
import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoCapturer;
import com.netease.lava.api.IVideoFrameFilter;
import com.netease.lava.api.LavaYuvHelper;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioFrameRequestFormat;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioAdapter;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioProcessAdapter;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.device.AudioDeviceEvent;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.audio.NERtcAudioExternalFrame;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameObserver;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameRequestFormat;
import com.netease.lava.nertc.sdk.audio.NERtcAudioProcessObserver;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioMixingOption;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.RendererCommon;
import com.netease.lava.webrtc.TextureBufferImpl;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.lava.webrtc.YuvConverter;
import com.netease.lava.webrtc.YuvHelper;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback {

    /**
     * Null until the engine is created; every method below tests it before use and returns false,
     * -501 or -700 when it is missing.
     */
    private ILavaRtcEngine mRtcEngine;
    private Handler mEglHandler;
    private EglBase mEglBase;
    private RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Volatile because it is read outside any lock; pushExternalVideoFrame refuses frames while it
     * equals 5.
     */
    private volatile int mStatus;
    private boolean mIsAudioLevelCallback = false;
    private NERtcStatsObserver mStatsObserver;
    private RtcAudioTask mAudioMixingTask;
    /**
     * Serializes pushExternalVideoFrame so the format flag and the reusable conversion buffers are
     * never touched by two pushes at once.
     */
    private final Object mExternalLock = new Object();
    /**
     * Flipped to true by the first accepted external frame, so setFormat is called once with that
     * frame's size; later frames of another size do not call setFormat again.
     */
    private boolean mIsExternalVideoSourceSetFormat = false;
    private IVideoCapturer mExternalCapturer;
    /**
     * Reused I420 target for NV21/RGBA conversion, reallocated only when the frame size changes.
     */
    private byte[] mExternalI420Buffer;
    private IAudioFrameFilter mAudioFrameFilter;
    private IAudioProcessObserver mAudioProcessObserver;
    /**
     * Created lazily for texture pushes and handed to TextureBufferImpl so toI420 can read the
     * texture back.
     */
    private YuvConverter yuvConverter;
    /**
     * Direct buffer reused across texture pushes; reallocated when the I420 size changes.
     */
    private ByteBuffer byteBuffer;

    /**
     * Converts the frame to I420 when needed, then hands it to the external capturer; returns true
     * only when putData returns 0.
     */
    @Override
    public boolean pushExternalVideoFrame(NERtcVideoFrame frame) {
    	synchronized (mExternalLock) {
            // A push is dropped when there is no engine, capturer or frame, when neither preview
            // nor the external video source is running, or while mStatus is 5.
            if (mRtcEngine == null || mExternalCapturer == null || frame == null
                    || (!mUserSelf.isVideoPreview && !mUserSelf.isExternalVideoStart)
                    || mStatus == 5) {
                return false;
            }
            if (!mIsExternalVideoSourceSetFormat) {
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
                // Falls back to 30 fps when the default video stream has no config.
                int fps = videoInfo.videoConfig != null ? videoInfo.videoConfig.frameRate.getValue() : 30;
                mIsExternalVideoSourceSetFormat = true;
                mExternalCapturer.setFormat(frame.width, frame.height, fps);
            }
            switch (frame.format) {
                case NV21:
                case RGBA:
                    // I420 needs width*height*3/2 bytes: for 640x480 that is 307200 luma bytes
                    // plus 153600 chroma bytes, 460800 in all.
                    if (mExternalI420Buffer == null || mExternalI420Buffer.length != (frame.width * frame.height * 3 / 2)) {
                        mExternalI420Buffer = new byte[frame.width * frame.height * 3 / 2];
                    }
                    // The format is passed as its enum ordinal, so the native side depends on the
                    // declaration order of NERtcVideoFrame.Format.
                    LavaYuvHelper.nativeToI420(frame.data, frame.format.ordinal(), frame.width, frame.height, mExternalI420Buffer);
                    // The caller's frame object is changed in place to point at the shared buffer,
                    // which the next push overwrites.
                    frame.data = mExternalI420Buffer;
                    break;
                case TEXTURE_OES:
                case TEXTURE_RGB:
                    // The no-argument Handler binds to the calling thread's Looper. The converter
                    // is created together with it, or on the first texture push after the video
                    // callback made the handler.
                    if (mEglHandler == null) {
                        mEglHandler = new Handler();
                        yuvConverter = new YuvConverter();
                    }
                    if (yuvConverter == null) {
                        yuvConverter = new YuvConverter();
                    }
                    // OES is the default; only TEXTURE_RGB switches to an RGB texture type.
                    VideoFrame.TextureBuffer.Type textureType = VideoFrame.TextureBuffer.Type.OES;
                    if (frame.format == NERtcVideoFrame.Format.TEXTURE_RGB) {
                        textureType = VideoFrame.TextureBuffer.Type.RGB;
                    }
                    // The texture is wrapped without a release callback; toI420 uses mEglHandler
                    // and yuvConverter to read the pixels back into memory.
                    VideoFrame.Buffer buffer = new TextureBufferImpl(frame.width, frame.height, textureType, frame.textureId,
                            RendererCommon.convertMatrixToAndroidGraphicsMatrix(frame.transformMatrix), mEglHandler, yuvConverter, null);
                    VideoFrame.I420Buffer i420Buffer = buffer.toI420();
                    // The size is compared against limit, which equals capacity for a freshly
                    // allocated buffer, so a buffer of the right size is reused.
                    if (byteBuffer == null || byteBuffer.limit() != buffer.getWidth() * buffer.getHeight() * 3 / 2) {
                        byteBuffer = ByteBuffer.allocateDirect(buffer.getWidth() * buffer.getHeight() * 3 / 2);
                    }
                    // Resets the position so the copy always starts at the beginning of the reused
                    // buffer.
                    byteBuffer.position(0);
                    YuvHelper.I420Copy(i420Buffer.getDataY(), i420Buffer.getStrideY(), i420Buffer.getDataU(),
                            i420Buffer.getStrideU(), i420Buffer.getDataV(), i420Buffer.getStrideV(), byteBuffer,
                            frame.width, frame.height);
                    frame.data = byteBuffer.array();
                    // Both buffers are released only after the copy, because the copy reads planes
                    // owned by i420Buffer.
                    i420Buffer.release();
                    buffer.release();
                    break;
                default:
                    break;
            }
            // Formats not listed in the switch are passed through with their original data.
            int ret = mExternalCapturer.putData(frame.data, frame.width, frame.height, frame.rotation);
            return ret == 0;
        }
    }

    /**
     * Refuses once local audio has started (returns -1), so it must be called before audio starts.
     */
    @Override
    public int setExternalAudioSource(boolean enabled, int sample_rate, int channels) {
        Trace.i("NERtcImpl", "setExternalAudioSource enable: " + enabled
                + " sampleRate:" + sample_rate + " channel:" + channels);
        if (mRtcEngine == null || mUserSelf.isAudioStarted) {
            Trace.w("NERtcImpl", "setExternalAudioSource  status error");
            return -1;
        }
        int finalRet = mRtcEngine.setExternalAudioSource(enabled, sample_rate, channels);
        // A device-change event is reported only when enabling succeeded.
        if (finalRet == 0 && enabled) {
            PluginManager.reportEvent(new AudioDeviceEvent(0, "InputDeviceChange", "NERtcExternalAudioSource"));
        }
        // The API event and the return value carry the raw engine code; unlike the render variant,
        // it is not passed through engineCodeToRtcCode.
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enabled);
        param.put("channels", channels);
        param.put("sampleRate", sample_rate);
        reportApiEvent("setExternalAudioSource", finalRet, param);
        return finalRet;
    }

    /**
     * Returns false without touching the engine when audio has not started or is muted, so frames
     * pushed in those states are dropped.
     */
    @Override
    public boolean pushExternalAudioFrame(NERtcAudioExternalFrame frame) {
        if (mRtcEngine == null || frame == null || !mUserSelf.isAudioStarted || mUserSelf.isAudioMuted)
            return false;

        byte[] buffer = frame.audioData;
        int samplesPerChannel = frame.samplesPerChannel;
        int sampleRate = frame.sampleRate;
        int numChannels = frame.numberOfChannels;

        return mRtcEngine.pushExternalAudioFrame(buffer, samplesPerChannel, sampleRate, numChannels);
    }

    /**
     * The do/while(false) block lets each failed check break out to the single return; -700 is
     * returned when there is no engine.
     */
    @Override
    public int setExternalAudioRender(boolean enable, int sampleRate, int channels) {
        Trace.i("NERtcImpl", "setExternalAudioRender enable: " + enable + " sampleRate:" + sampleRate + " channels:" + channels);
        int ret = 0;
        do {
            if (mRtcEngine == null) {
                ret = -700;
                Trace.e("NERtcImpl", "setExternalAudioRender  ERR_INVALID_OPERATION");
                break;
            }
            ret = mRtcEngine.setExternalAudioRender(enable, sampleRate, channels);
            if (ret == 0 && enable) {
                PluginManager.reportEvent(new AudioDeviceEvent(1, "OutputDeviceChange", "NERtcExternalAudioRender"));
            }
            ret = engineCodeToRtcCode(ret);
            HashMap<String, Object> param = new HashMap<>();
            param.put("enable", enable);
            param.put("channels", channels);
            param.put("sampleRate", sampleRate);
            reportApiEvent("setExternalAudioRender", ret, param);
        } while (false);
        return ret;
    }

    /**
     * Fills buffer with up to len bytes of rendered audio from the engine; argument errors give
     * -400 and a bad state gives -700.
     */
    @Override
    public int pullExternalAudioFrame(ByteBuffer buffer, int len) {
        int ret = 0;
        do {
            // A null buffer, or one whose capacity is smaller than len, is rejected before any
            // state check.
            if (buffer == null || buffer.capacity() < len) {
                Trace.e("NERtcImpl", "pullExternalAudioFrame ILLEGAL_ARGUMENT buffer: " + (buffer == null ? "null" : buffer.capacity()) + " len: " + len);
                ret = -400;
                break;
            }
            // Heap buffers are rejected; only direct buffers reach the engine.
            if (!buffer.isDirect()) {
                Trace.e("NERtcImpl", "pullExternalAudioFrame ILLEGAL_ARGUMENT buffer must directBuffer !");
                ret = -400;
                break;
            }
            // isValidStatus is checked last, so argument errors are reported even when the engine
            // is not ready.
            if (!isValidStatus()) {
                ret = -700;
                Trace.e("NERtcImpl", "pullExternalAudioFrame ERR_INVALID_OPERATION");
                break;
            }
            ret = mRtcEngine.pullExternalAudioFrame(buffer, len);
            ret = engineCodeToRtcCode(ret);
        } while (false);
        return ret;
    }

    /**
     * A null callback removes the engine's video filter. Otherwise each frame goes to the callback
     * on the GL thread, and what the callback returns decides whether a replacement frame is sent
     * on.
     */
    @Override
    public void setVideoCallback(final NERtcVideoCallback videoCallback, boolean textureWithI420) {
        Trace.i("NERtcImpl", "setVideoCallback: " + videoCallback);
        if (mRtcEngine != null) {
            if (videoCallback == null) {
                mRtcEngine.setVideoFrameFilter(null);
            } else {
                mRtcEngine.setVideoFrameFilter(new IVideoFrameFilter() {
                    // Both fields belong to this filter instance and are reused across frames, so
                    // each call overwrites the previous frame's values.
                    NERtcVideoFrame rtcVideoFrame = null;
                    VideoFrame filterdFrame = null;
                    @Override
                    public VideoFrame onVideoFrameFilter(final VideoFrame videoFrame) {
                        // The first filtered frame starts a dedicated GL thread;
                        // pushExternalVideoFrame and postOnGLThread then use the same handler.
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

                        // The data array only grows; a smaller frame reuses the larger array.
                        int dataLength = rtcVideoFrame.width * rtcVideoFrame.height * 3 / 2;
                        if (rtcVideoFrame.data == null || rtcVideoFrame.data.length < dataLength) {
                            rtcVideoFrame.data = new byte[dataLength];
                        }

                        // A null result means the frame could not be converted, and null is
                        // returned to the engine for that frame.
                        rtcVideoFrame = VideoFrameUtils.getNeRTCVideoFrame(videoFrame, textureWithI420, rtcVideoFrame);
                        if (rtcVideoFrame == null) {
                            return null;
                        }
                        // Blocks the engine's thread until the callback finishes, so filterdFrame
                        // is set before it is returned below.
                        ThreadUtils.runOnThreadBlocking(mEglHandler, () -> {
                            // The EGL context is created once, on the GL thread, sharing the
                            // engine's context. It is bound to a dummy pbuffer so the callback can
                            // issue GL calls without a window.
                            if (mEglBase == null) {
                                mEglBase = EglBase.create(mRtcEngine.getEglSharedContext(), EglBase.CONFIG_PIXEL_BUFFER);
                                mEglBase.createDummyPbufferSurface();
                                mEglBase.makeCurrent();
                            }

                            // When the callback returns false, null is returned for this frame.
                            boolean filter = videoCallback.onVideoCallback(rtcVideoFrame);
                            if (!filter) {
                                filterdFrame = null;
                                return;
                            }
                            // Waits for the GL work the callback issued to finish before its
                            // output is wrapped into a frame.
                            GLES20.glFinish();

                            filterdFrame = VideoFrameUtils.getWebRtcVideoFrame(rtcVideoFrame, videoFrame);
                        });
                        return filterdFrame;
                    }
                });
            }
        }
    }

    /**
     * Stays at -501 and is reported that way when there is no engine; a null observer clears the
     * filter.
     */
    @Override
    public int setAudioFrameObserver(final NERtcAudioFrameObserver observer) {
        Trace.i("NERtcImpl", "setAudioFrameObserver: " + observer);
        int ret = -501;
        do {
            if (mRtcEngine == null) {
                Trace.e("NERtcImpl", "setAudioFrameObserver failed sdk uninitialized");
                break;
            }
            if (observer == null) {
                mAudioFrameFilter = null;
                ret = mRtcEngine.setAudioFrameFilter(null);
            } else {
                // The wrapped adapter is kept in a field as well as given to the engine.
                mAudioFrameFilter = NERtcLavaAudioAdapter.wrapObserver(observer);
                ret = mRtcEngine.setAudioFrameFilter(mAudioFrameFilter);
            }
            ret = engineCodeToRtcCode(ret);
        } while (false);
        reportApiEvent("setAudioFrameObserver", ret, null);
        return ret;
    }

    /**
     * Same flow as setAudioFrameObserver, but the result is not sent to reportApiEvent.
     */
    @Override
    public int setAudioProcessObserver(NERtcAudioProcessObserver audioProcessObserver) {
        Trace.i("NERtcImpl", "setAudioProcessObserver: " + audioProcessObserver);
        int ret = -501;
        do {
            if (mRtcEngine == null) {
                Trace.e("NERtcImpl", "setAudioProcessObserver failed sdk uninitialized");
                break;
            }
            if (audioProcessObserver == null) {
                mAudioProcessObserver = null;
                ret = mRtcEngine.setAudioProcessObserver(null);
            } else {
                mAudioProcessObserver = NERtcLavaAudioProcessAdapter.wrapAudioProcessObserver(audioProcessObserver);
                ret = mRtcEngine.setAudioProcessObserver(mAudioProcessObserver);
            }
            ret = engineCodeToRtcCode(ret);
        } while (false);
        return ret;
    }

    @Override
    public int setRecordingAudioFrameParameters(NERtcAudioFrameRequestFormat format) {
        Trace.i("NERtcImpl", "setRecordingAudioFrameParameters: " + format);
        int ret = -501;
        do {
            if (mRtcEngine == null) {
                Trace.e("NERtcImpl", "setRecordingAudioFrameParameters failed sdk uninitialized");
                break;
            }
            // A null format becomes a request with the reset flag set instead of an error.
            if (format == null) {
                RTCAudioFrameRequestFormat tmp = new RTCAudioFrameRequestFormat();
                tmp.setReset(true);
                ret = mRtcEngine.setRecordingAudioFrameParameters(tmp);
            } else {
                ret = mRtcEngine.setRecordingAudioFrameParameters(NERtcLavaAudioAdapter.wrapReqFormat(format));
            }

            ret = engineCodeToRtcCode(ret);
        } while (false);
        // Channels and sample rate are reported only when a format was given; a null format
        // reports no parameters.
        HashMap<String, Object> param = null;
        if (format != null) {
            param = new HashMap<>();
            param.put("channels", format.getChannels());
            param.put("sampleRate", format.getSampleRate());
        }
        reportApiEvent("setRecordingAudioFrameParameters", ret, param);
        return ret;
    }

    /**
     * Same flow as the recording variant, applied to the playback stream.
     */
    @Override
    public int setPlaybackAudioFrameParameters(NERtcAudioFrameRequestFormat format) {
        Trace.i("NERtcImpl", "setPlaybackAudioFrameParameters: " + format);
        int ret = -501;
        do {
            if (mRtcEngine == null) {
                Trace.e("NERtcImpl", "setPlaybackAudioFrameParameters failed sdk uninitialized");
                break;
            }

            if (format == null) {
                RTCAudioFrameRequestFormat tmp = new RTCAudioFrameRequestFormat();
                tmp.setReset(true);
                ret = mRtcEngine.setPlaybackAudioFrameParameters(tmp);
            } else {
                ret = mRtcEngine.setPlaybackAudioFrameParameters(NERtcLavaAudioAdapter.wrapReqFormat(format));
            }

            ret = engineCodeToRtcCode(ret);
        } while (false);
        HashMap<String, Object> param = null;
        if (format != null) {
            param = new HashMap<>();
            param.put("channels", format.getChannels());
            param.put("sampleRate", format.getSampleRate());
        }
        reportApiEvent("setPlaybackAudioFrameParameters", ret, param);
        return ret;
    }

    /**
     * Same flow as the recording variant, applied to the mixed stream.
     */
    @Override
    public int setMixedAudioFrameParameters(NERtcAudioFrameRequestFormat format) {
        Trace.i("NERtcImpl", "setMixedAudioFrameParameters: " + format);
        int ret = -501;
        do {
            if (mRtcEngine == null) {
                Trace.e("NERtcImpl", "setMixedAudioFrameParameters failed sdk uninitialized");
                break;
            }
            if (format == null) {
                RTCAudioFrameRequestFormat tmp = new RTCAudioFrameRequestFormat();
                tmp.setReset(true);
                ret = mRtcEngine.setMixedAudioFrameParameters(tmp);
            } else {
                ret = mRtcEngine.setMixedAudioFrameParameters(NERtcLavaAudioAdapter.wrapReqFormat(format));
            }

            ret = engineCodeToRtcCode(ret);

        } while (false);
        HashMap<String, Object> param = null;
        if (format != null) {
            param = new HashMap<>();
            param.put("channels", format.getChannels());
            param.put("sampleRate", format.getSampleRate());
        }
        reportApiEvent("setMixedAudioFrameParameters", ret, param);
        return ret;
    }

    /**
     * The runnable is silently dropped until a GL handler exists, that is, before the first
     * filtered video frame or texture push.
     */
    @Override
    public void postOnGLThread(Runnable runnable) {
        if (mEglHandler != null) {
            mEglHandler.post(runnable);
        }
    }

    /**
     * Stored only; no engine call is made here.
     */
    @Override
    public void setStatsObserver(NERtcStatsObserver statsObserver) {
        mStatsObserver = statsObserver;
    }

    @Override
    public int enableAudioVolumeIndication(boolean enable, int interval) {
        Trace.i("NERtcImpl", "enableAudioVolumeIndication: " + enable + " interval: " + interval);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "enableAudioVolumeIndication failed sdk uninitialized !");
            return -501;
        }
        // The flag is recorded before the engine call, so it changes even if the engine rejects
        // the interval.
        mIsAudioLevelCallback = enable;
        if (enable) {
            return engineCodeToRtcCode(mRtcEngine.setAudioLevelCallbackInterval(interval));
        }
        // Disabling is sent to the engine as an interval of 0.
        return engineCodeToRtcCode(mRtcEngine.setAudioLevelCallbackInterval(0));
    }

    @Override
    public int adjustRecordingSignalVolume(int volume) {
        Trace.i("NERtcImpl", "adjustRecordingSignalVolume: " + volume);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "adjustRecordingSignalVolume failed sdk uninitialized !");
            return -501;
        }
        return engineCodeToRtcCode(mRtcEngine.setRecordSignalVolume(volume));
    }

    @Override
    public int adjustPlaybackSignalVolume(int volume) {
        Trace.i("NERtcImpl", "adjustPlaybackSignalVolume: " + volume);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "adjustPlaybackSignalVolume failed sdk uninitialized !");
            return -501;
        }
        return engineCodeToRtcCode(mRtcEngine.setPlayoutSignalVolume(volume));
    }

    // Maps the SDK volume range (0-100) to the engine range (0-255).
    private int sdkVolumeToLavaVolume(int sdkVolume) {
        // Integer division truncates: 50 becomes 12750/100 = 127, and 100 becomes 255.
        return sdkVolume * 255 / 100;
    }

    // Maps the engine volume range (0-255) back to the SDK range (0-100).
    private int lavaVolumeToSdkVolume(int lavaVolume) {
        // Truncates as well: 127 gives 12700/255 = 49, so a 50 does not survive the round trip.
        return lavaVolume * 100 / 255;
    }

    /**
     * Only one mixing task may exist: -400 for a missing path, -501 without an engine, -500 while
     * mAudioMixingTask is still set. A non-negative engine result is the new task id.
     */
    @Override
    public int startAudioMixing(NERtcCreateAudioMixingOption option) {
        Trace.i("NERtcImpl", "startAudioMixing: " + option);
        HashMap<String, Object> param = null;
        int finalRet;
        do {
            if (option == null || TextUtils.isEmpty(option.path)) {
                Trace.e("NERtcImpl", "startAudioMixing illegal argument !");
                finalRet = -400;
                break;
            }
            if (mRtcEngine == null) {
                Trace.e("NERtcImpl", "startAudioMixing failed sdk uninitialized !");
                finalRet = -501;
                break;
            }
            if (mAudioMixingTask != null) {
                Trace.e("NERtcImpl", "startAudioMixing failed the previous audioMixing is not stopped yet");
                finalRet = -500;
                break;
            }
            RtcAudioTask audioMixingTask = new RtcAudioTask();
            // Type 0 is passed to createAudioMixTask as given.
            audioMixingTask.type = 0;
            audioMixingTask.path = option.path;
            audioMixingTask.settingLoopCount = option.loopCount;
            audioMixingTask.loopCount = option.loopCount;
            // A loop count of 0 or below marks the task as looping without end; for example, -1
            // gives looped = true.
            audioMixingTask.looped = option.loopCount <= 0;
            audioMixingTask.playbackEnabled = option.playbackEnabled;
            audioMixingTask.playbackVolume = option.playbackVolume;
            audioMixingTask.sendEnabled = option.sendEnabled;
            audioMixingTask.sendVolume = option.sendVolume;

            // Send and playback volumes are converted from the 0-100 range to 0-255 before the
            // engine sees them.
            long ret = mRtcEngine.createAudioMixTask(audioMixingTask.type, audioMixingTask.path, audioMixingTask.sendEnabled,
                    sdkVolumeToLavaVolume(audioMixingTask.sendVolume), audioMixingTask.playbackEnabled, sdkVolumeToLavaVolume(audioMixingTask.playbackVolume));
            // A negative return is an engine error and becomes the method result; any other value
            // is the task id, and only then is the task registered and stored.
            if (ret < 0) {
                Trace.e("NERtcImpl", "startAudioMixing failed: " + ret);
                finalRet = (int)ret;
            } else {
                finalRet = 0;
                audioMixingTask.taskId = ret;
                mRtcEngine.addMixTask(audioMixingTask.taskId);
                mAudioMixingTask = audioMixingTask;
                Trace.i("NERtcImpl", "startAudioMixing success");
            }
            // Parameters are filled only after validation passes; the early exits report a null
            // map.
            param = new HashMap<>();
            param.put("loopCount", option.loopCount);
            param.put("playbackEnabled", option.playbackEnabled);
            param.put("playbackVolume", option.playbackVolume);
            param.put("sendEnabled", option.sendEnabled);
            param.put("sendVolume", option.sendVolume);
        } while (false);
        reportApiEvent("startAudioMixing", finalRet, param);
        return finalRet;
    }

}
