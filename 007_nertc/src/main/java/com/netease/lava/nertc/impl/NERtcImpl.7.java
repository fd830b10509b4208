/*
 * Bridges the public NERtc audio and video API onto an ILavaRtcEngine instance: most calls first
 * check that the engine exists and that the local user's state allows the call, then forward to
 * the engine, convert its result with engineCodeToRtcCode where they do so, and many also report
 * the call and outcome through PluginManager. External audio input has an ordering rule: the
 * source must be configured before local audio starts, and frames are pushed only after it has
 * started. A video callback runs on a GL thread that is created on first use and has its own EGL
 * context. Audio mixing keeps a single active RtcAudioTask and remembers the last send and
 * playback volumes for the next mix.
 */
package com.netease.lava.nertc.impl;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoFrameFilter;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioFrameRequestFormat;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioAdapter;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioProcessAdapter;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ApiCounter;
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
import com.netease.lava.webrtc.VideoFrame;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class NERtcImpl extends NERtcEx
        implements ILavaRTCEngineSink,
        ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver,
        CameraVideoCapturer.AreaFocusCallback,
        ILavaRTCStatsReportCallback {

    /**
     * The engine targeted by the forwarding calls; while it is null those calls return 30005,
     * logged as uninitialized, instead of touching it.
     */
    private ILavaRtcEngine mRtcEngine;
    /**
     * Local user state; isAudioStarted and isAudioMuted gate the external audio source calls
     * below.
     */
    private RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Engine status value, volatile so reads from other threads see the latest write;
     * setExternalAudioRender refuses to run while it equals 3.
     */
    private volatile int mStatus = 1;
    private boolean mIsAudioLevelCallback = false;

    private NERtcStatsObserver mStatsObserver;

    /**
     * The single active mixing task: non-null from a successful startAudioMixing until
     * stopAudioMixing, and required by the pause, resume and volume calls.
     */
    private RtcAudioTask mAudioMixingTask;

    /**
     * Adapter-wrapped observers held while registered with the engine, and cleared when a null
     * observer is set.
     */
    private NERtcLavaAudioAdapter.NERtcAudioFrameWrapper mAudioFrameObserver;
    private NERtcLavaAudioProcessAdapter.NERtcAudioProcessObserverWrapper mAudioProcessObserver;

    /**
     * Last send and playback volumes on the 0..100 SDK scale; startAudioMixing falls back to them
     * when the option gives a negative volume, so a volume set during one mix carries into the
     * next.
     */
    private int audioMixSendVolume = 100;
    private int audioMixPlayVolume = 100;

    @Override
    public int setExternalAudioSource(boolean enabled, int sampleRate, int channels) {

        Trace.i("NERtcImpl", "setExternalAudioSource enable: " + enabled + " sampleRate:" +
                sampleRate + " channel:" + channels);

        // The source may only be configured before local audio starts; once isAudioStarted is set
        // the call fails with -1 and nothing is reported.
        if (mRtcEngine == null || mUserSelf.isAudioStarted) {
            Trace.w("NERtcImpl", "setExternalAudioSource  status error");
            return -1;
        }

        int finalRet = mRtcEngine.setExternalAudioSource(enabled, sampleRate, channels);

        // The input-device change event is sent only for a successful enable; the API event below
        // is reported either way with the raw engine result.
        if (finalRet == 0 && enabled) {
            PluginManager.reportEvent(new AudioDeviceEvent(0, "InputDeviceChange", "NERtcExternalAudioSource"));
        }

        HashMap<String, Object> param = new HashMap<>();

        param.put("enable", enabled);
        param.put("channels", channels);
        param.put("sampleRate", sampleRate);

        PluginManager.reportApiEvent("setExternalAudioSource", finalRet, param);
        return finalRet;

    }

    @Override
    public int pushExternalAudioFrame(NERtcAudioExternalFrame frame) {

        // Frames are accepted only after audio has started and while it is unmuted, the reverse of
        // setExternalAudioSource's condition, so the source is set first and frames pushed after
        // start; otherwise 30005 is returned and nothing is forwarded.
        if (mRtcEngine == null || frame == null || !mUserSelf.isAudioStarted || mUserSelf.isAudioMuted) {
            return 30005;
        }
        byte[] buffer = frame.audioData;
        int samplesPerChannel = frame.samplesPerChannel;
        int sampleRate = frame.sampleRate;
        int numChannels = frame.numberOfChannels;
        // The frame's fields are passed unpacked and the engine result is returned as is, without
        // engineCodeToRtcCode.
        return mRtcEngine.pushExternalAudioFrame(buffer, samplesPerChannel, sampleRate, numChannels);
    }

    @Override
    public int setExternalAudioRender(boolean enable, int sampleRate, int channels) {
        Trace.i("NERtcImpl", "setExternalAudioRender enable: " + enable + " sampleRate:" +
                sampleRate + " channels:" + channels);

        int ret = 0;

        // Unlike the source setter this ignores the local audio state; it is refused only with no
        // engine or while mStatus is 3.
        if (mRtcEngine == null || mStatus == 3) {
            ret = 30005;
            Trace.e("NERtcImpl", "setExternalAudioRender  ERR_INVALID_OPERATION");
        } else {
            ret = mRtcEngine.setExternalAudioRender(enable, sampleRate, channels);

            // As with the source, the output-device event is sent only for a successful enable.
            if (ret == 0 && enable) {
                PluginManager.reportEvent(new AudioDeviceEvent(1, "OutputDeviceChange", "NERtcExternalAudioRender"));
            }

            // The code is converted before reporting, so the report and the caller see the same
            // value.
            ret = engineCodeToRtcCode(ret);
            HashMap<String, Object> param = new HashMap<>();

            param.put("enable", enable);
            param.put("channels", channels);
            param.put("sampleRate", sampleRate);

            PluginManager.reportApiEvent("setExternalAudioRender", ret, param);

        }
        return ret;
    }

    @Override
    public int pullExternalAudioFrame(ByteBuffer buffer, int len) {

        // Counted before validation, so rejected calls are counted too.
        ApiCounter.addCount(ApiCounter.INDEX_pullExternalAudioFrame);
        int ret = 0;

        // Checks run in order: a null or too small buffer (e.g. capacity 1920 with len 3840) and a
        // heap buffer both give 30003, and only valid arguments reach the isValidStatus check that
        // gives 30005.
        if (buffer == null || buffer.capacity() < len) {
            Trace.e("NERtcImpl", "pullExternalAudioFrame ILLEGAL_ARGUMENT buffer: " + (buffer == null ? "null" : buffer.capacity()) + " len: " + len);
            ret = 30003;
        } else if (!buffer.isDirect()) {
            Trace.e("NERtcImpl", "pullExternalAudioFrame ILLEGAL_ARGUMENT buffer must directBuffer !");
            ret = 30003;
        } else if (!isValidStatus()) {
            ret = 30005;
            Trace.e("NERtcImpl", "pullExternalAudioFrame ERR_INVALID_OPERATION");
        } else {
            ret = mRtcEngine.pullExternalAudioFrame(buffer, len);
            ret = engineCodeToRtcCode(ret);
        }
        return ret;
    }

    @Override
    public void setVideoCallback(NERtcVideoCallback neRtcVideoCallback, boolean enableHwAcc) {

        Trace.i("NERtcImpl", "setVideoCallback: " + neRtcVideoCallback);

        // ret becomes 0 whenever an engine exists, whether installing or clearing the filter, and
        // stays 30005 only without one; it is reported, not returned.
        int ret = 30005;

        if (mRtcEngine != null) {
            ret = 0;
            if (neRtcVideoCallback == null) {
                mRtcEngine.setVideoFrameFilter(null);
            } else {

                // The filter is an anonymous class so it can keep one NERtcVideoFrame and the last
                // output frame across calls and reuse them for every frame.
                mRtcEngine.setVideoFrameFilter(new IVideoFrameFilter() {
                    NERtcVideoFrame rtcVideoFrame = null;
                    VideoFrame filterdFrame = null;

                    @Override
                    public VideoFrame onVideoFrameFilter(VideoFrame videoFrame) {
                        // The GL thread is started by the first filtered frame and kept in
                        // mEglHandler for later frames and for postOnGLThread.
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

                        // The byte array is sized at one and a half bytes per pixel, e.g. 640x480
                        // needs 460800 bytes, and reallocated only when a larger frame arrives, so
                        // equal or smaller frames reuse it.
                        int dataLength = rtcVideoFrame.width * rtcVideoFrame.height * 3 / 2;
                        if ((rtcVideoFrame.data == null) || (rtcVideoFrame.data.length < dataLength)) {
                            rtcVideoFrame.data = new byte[dataLength];
                        }

                        // The conversion result replaces the cached frame; a null result makes the
                        // filter return null without calling the user callback.
                        rtcVideoFrame = VideoFrameUtils.getNeRTCVideoFrame(videoFrame, enableHwAcc, rtcVideoFrame);

                        if (rtcVideoFrame == null)
                            return null;

                        // The user callback runs on the GL thread while this thread waits, so
                        // filterdFrame is set before it is returned below.
                        ThreadUtils.runOnThreadBlocking(mEglHandler, () -> {
                            // The EGL context is created once, on the GL thread, sharing the
                            // engine's context and made current on a dummy pbuffer so the callback
                            // can issue GL calls without a window surface.
                            if (mEglBase == null) {
                                mEglBase = EglBase.create(mRtcEngine.getEglSharedContext(), EglBase.CONFIG_PIXEL_BUFFER);
                                mEglBase.createDummyPbufferSurface();
                                mEglBase.makeCurrent();
                            }
                            // Returning false from the callback makes the filter return null for
                            // this frame instead of a converted one.
                            boolean filter = neRtcVideoCallback.onVideoCallback(rtcVideoFrame);
                            if (!filter) {
                                filterdFrame = null;
                                return;
                            }

                            // glFinish waits for the GL commands issued by the callback to
                            // complete before its result is turned back into an engine VideoFrame.
                            GLES20.glFinish();
                            filterdFrame = VideoFrameUtils.getWebRtcVideoFrame(rtcVideoFrame, videoFrame);
                        });
                        return filterdFrame;
                    }
                });
            }
        }
        HashMap<String, Object> param = new HashMap<>();
        // Only the callback's hash code, or the text null, is reported.
        param.put("callback", String.valueOf(neRtcVideoCallback != null ? (Object) neRtcVideoCallback.hashCode() : "null"));
        PluginManager.reportApiEvent("setVideoCallback", ret, param);
    }

    /**
     * Created by the video filter on its first frame; until then postOnGLThread skips posted
     * runnables. mEglBase is touched only inside tasks run on this handler's thread.
     */
    private Handler mEglHandler;
    private EglBase mEglBase;

    /**
     * 设置原始音频帧回调
     *
     * @param neRtcAudioFrameObserver 原始音频帧回调对象
     */
    @Override
    public int setAudioFrameObserver(NERtcAudioFrameObserver neRtcAudioFrameObserver) {

        Trace.i("NERtcImpl", "setAudioFrameObserver: " + neRtcAudioFrameObserver);
        int ret = 30005;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setAudioFrameObserver failed sdk uninitialized");
        } else {
            // A null observer clears both the stored wrapper and the engine filter; otherwise the
            // adapter's wrapper is stored and registered.
            if (neRtcAudioFrameObserver == null) {
                mAudioFrameObserver = null;
                ret = mRtcEngine.setAudioFrameFilter(null);
            } else {
                this.mAudioFrameObserver = NERtcLavaAudioAdapter.wrapObserver(neRtcAudioFrameObserver);
                ret = mRtcEngine.setAudioFrameFilter(mAudioFrameObserver);
            }
            ret = engineCodeToRtcCode(ret);
        }
        PluginManager.reportApiEvent("setAudioFrameObserver", ret, null);
        return ret;
    }


    /**
     * 设置关于 AudioProcess 的回调
     */
    @Override
    public int setAudioProcessObserver(NERtcAudioProcessObserver neRtcAudioProcessObserver) {
        Trace.i("NERtcImpl", "setAudioProcessObserver: " + neRtcAudioProcessObserver);
        int ret = 30005;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setAudioProcessObserver failed sdk uninitialized");
        } else {
            if (neRtcAudioProcessObserver == null) {
                mAudioProcessObserver = null;
                ret = mRtcEngine.setAudioProcessObserver(null);
            } else {
                this.mAudioProcessObserver = NERtcLavaAudioProcessAdapter.wrapAudioProcessObserver(neRtcAudioProcessObserver);
                ret = mRtcEngine.setAudioProcessObserver(mAudioProcessObserver);
            }
            ret = engineCodeToRtcCode(ret);
        }
        return ret;
    }

    @Override
    public int setRecordingAudioFrameParameters(NERtcAudioFrameRequestFormat requestFormat) {

        Trace.i("NERtcImpl", "setRecordingAudioFrameParameters: " + requestFormat);
        int ret = 30005;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setRecordingAudioFrameParameters failed sdk uninitialized");
        } else {
            // A null format is not rejected: a fresh RTCAudioFrameRequestFormat flagged with
            // setReset(true) is sent instead, and the report then carries no parameters.
            if (requestFormat == null) {
                RTCAudioFrameRequestFormat tmp = new RTCAudioFrameRequestFormat();
                tmp.setReset(true);
                ret = mRtcEngine.setRecordingAudioFrameParameters(tmp);
            } else {
                ret = mRtcEngine.setRecordingAudioFrameParameters(NERtcLavaAudioAdapter.wrapReqFormat(requestFormat));
            }
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String, Object> param = null;
        if (requestFormat != null) {
            param = new HashMap<>();
            param.put("channels", requestFormat.getChannels());
            param.put("sampleRate", requestFormat.getSampleRate());
        }
        PluginManager.reportApiEvent("setRecordingAudioFrameParameters", ret, param);

        return ret;
    }

    @Override
    public int setPlaybackAudioFrameParameters(NERtcAudioFrameRequestFormat requestFormat) {
        Trace.i("NERtcImpl", "setPlaybackAudioFrameParameters: " + requestFormat);
        int ret = 30005;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setPlaybackAudioFrameParameters failed sdk uninitialized");
        } else {
            // Same reset-on-null rule as the recording format.
            if (requestFormat == null) {
                RTCAudioFrameRequestFormat tmp = new RTCAudioFrameRequestFormat();
                tmp.setReset(true);
                ret = mRtcEngine.setPlaybackAudioFrameParameters(tmp);
            } else {
                ret = mRtcEngine.setPlaybackAudioFrameParameters(NERtcLavaAudioAdapter.wrapReqFormat(requestFormat));
            }
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String, Object> param = null;
        if (requestFormat != null) {
            param = new HashMap<>();
            param.put("channels", requestFormat.getChannels());
            param.put("sampleRate", requestFormat.getSampleRate());
        }
        PluginManager.reportApiEvent("setPlaybackAudioFrameParameters", ret, param);
        return ret;
    }

    @Override
    public int setMixedAudioFrameParameters(NERtcAudioFrameRequestFormat requestFormat) {

        Trace.i("NERtcImpl", "setMixedAudioFrameParameters: " + requestFormat);
        int ret = 30005;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setPlaybackAudioFrameParameters failed sdk uninitialized");
        } else {
            // Same reset-on-null rule; this report also includes the op mode.
            if (requestFormat == null) {
                RTCAudioFrameRequestFormat tmp = new RTCAudioFrameRequestFormat();
                tmp.setReset(true);
                ret = mRtcEngine.setMixedAudioFrameParameters(tmp);
            } else {
                ret = mRtcEngine.setMixedAudioFrameParameters(NERtcLavaAudioAdapter.wrapReqFormat(requestFormat));
            }
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String, Object> param = null;
        if (requestFormat != null) {
            param = new HashMap<>();
            param.put("channels", requestFormat.getChannels());
            param.put("sampleRate", requestFormat.getSampleRate());
            param.put("mode", requestFormat.getOpMode());
        }
        PluginManager.reportApiEvent("setMixedAudioFrameParameters", ret, param);
        return ret;
    }

    @Override
    public void postOnGLThread(Runnable runnable) {
        // Runnables posted before the first filtered video frame creates the GL thread are skipped
        // without notice.
        if (mEglHandler != null)
            mEglHandler.post(runnable);
    }

    @Override
    public void setStatsObserver(NERtcStatsObserver neRtcStatsObserver) {
        // Stored without checking the engine; a null value is accepted.
        this.mStatsObserver = neRtcStatsObserver;
    }

    /**
     * 启动说话者音量提示回调
     *
     * @param enable   是否启动提示
     * @param interval 回调间隔
     */
    @Override
    public int enableAudioVolumeIndication(boolean enable, int interval) {
        int ret = 0;
        Trace.i("NERtcImpl", "enableAudioVolumeIndication: " + enable + " interval: " + interval);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "enableAudioVolumeIndication failed sdk uninitialized !");
            ret = 30005;
        } else {
            // Disabling sends an interval of 0 to the engine; the interval argument is forwarded
            // only when enabling, though it is reported in both cases.
            mIsAudioLevelCallback = enable;
            if (enable)
                ret = engineCodeToRtcCode(mRtcEngine.setAudioLevelCallbackInterval(interval));
            else
                ret = engineCodeToRtcCode(mRtcEngine.setAudioLevelCallbackInterval(0));
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        param.put("interval", interval);
        PluginManager.reportApiEvent("enableAudioVolumeIndication", ret, param);
        return ret;
    }

    @Override
    public int adjustRecordingSignalVolume(int value) {

        // The value goes to the engine unscaled, unlike the mixing volumes below.
        ApiCounter.addCount(ApiCounter.INDEX_adjustRecordingSignalVolume);
        Trace.i("NERtcImpl", "adjustRecordingSignalVolume: " + value);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "adjustRecordingSignalVolume failed sdk uninitialized !");
            return 30005;
        } else {
            return engineCodeToRtcCode(mRtcEngine.setRecordSignalVolume(value));
        }
    }

    @Override
    public int adjustPlaybackSignalVolume(int value) {
        Trace.i("NERtcImpl", "adjustPlaybackSignalVolume: " + value);
        ApiCounter.addCount(ApiCounter.INDEX_adjustPlaybackSignalVolume);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "adjustPlaybackSignalVolume failed sdk uninitialized !");
            return 30005;
        } else {
            // Also passed to the engine unscaled.
            return engineCodeToRtcCode(mRtcEngine.setPlayoutSignalVolume(value));
        }
    }

    // SDK volume range 0..100 maps to engine volume range 0..255
    private int sdkVolumeToLavaVolume(int sdkVolume) {
        // Integer division truncates: 50 maps to 12750/100 = 127, and 100 maps to 255.
        return sdkVolume * 255 / 100;
    }

    private int lavaVolumeToSdkVolume(int lavaVolume) {
        // Truncation can lose one step on a round trip: 127 maps back to 12700/255 = 49, so a send
        // volume set to 50 reads back as 49.
        return lavaVolume * 100 / 255;
    }

    @Override
    public int startAudioMixing(NERtcCreateAudioMixingOption option) {
        Trace.i("NERtcImpl", "startAudioMixing: " + option);
        int finalRet;
        HashMap<String, Object> param = null;
        // Argument checks come before the engine check, so a missing path gives 30003 even with no
        // engine.
        if (option == null || TextUtils.isEmpty(option.path)) {
            Trace.e("NERtcImpl", "startAudioMixing illegal argument !");
            finalRet = 30003;
        } else if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "startAudioMixing failed sdk uninitialized !");
            finalRet = 30005;
        } else if (mAudioMixingTask != null) {
            Trace.e("NERtcImpl", "startAudioMixing failed the previous audioMixing is not stopped yet");
            finalRet = 30005;
        } else {
            RtcAudioTask audioMixingTask = new RtcAudioTask();
            audioMixingTask.type = 0;
            audioMixingTask.path = option.path;
            audioMixingTask.settingLoopCount = option.loopCount;
            audioMixingTask.loopCount = option.loopCount;
            // A loop count of zero or less sets looped, e.g. -1 or 0; a count of 3 leaves looped
            // false.
            audioMixingTask.looped = option.loopCount <= 0;
            audioMixingTask.playbackEnabled = option.playbackEnabled;
            // A negative volume keeps the last used value, e.g. playbackVolume -1 after an earlier
            // mix at 60 starts at 60.
            audioMixingTask.playbackVolume = option.playbackVolume >= 0 ? option.playbackVolume : audioMixPlayVolume;
            audioMixingTask.sendEnabled = option.sendEnabled;
            audioMixingTask.sendVolume = option.sendVolume >= 0 ? option.sendVolume : audioMixSendVolume;

            // The resolved volumes are remembered even if creating the task fails below.
            audioMixPlayVolume = audioMixingTask.playbackVolume;
            audioMixSendVolume = audioMixingTask.sendVolume;

            // A negative result from createAudioMixingTask becomes the final code, and the task is
            // neither added to the engine nor stored, so a later start is still allowed.
            int ret = createAudioMixingTask(audioMixingTask, "startAudioMixing failed :");
            if (ret < 0) {
                finalRet = ret;
            } else {
                finalRet = 0;
                // The taskId left on the task by createAudioMixingTask identifies it to the engine
                // for every later mix call.
                mRtcEngine.addMixTask(audioMixingTask.taskId);
                mAudioMixingTask = audioMixingTask;
                Trace.i("NERtcImpl", "startAudioMixing success");
            }
            Trace.i("NERtcImpl", "startAudioMixing playback: " + audioMixingTask.playbackVolume + " , send: " + audioMixingTask.sendVolume);

            // Both the requested and the resolved volumes are reported, so a fallback from a
            // negative value is visible.
            param = new HashMap<>();
            param.put("loopCount", option.loopCount);
            param.put("playbackEnabled", option.playbackEnabled);
            param.put("playbackVolume", option.playbackVolume);
            param.put("sendEnabled", option.sendEnabled);
            param.put("sendVolume", option.sendVolume);
            param.put("realPlaybackVolume", audioMixingTask.playbackVolume);
            param.put("realSendVolume", audioMixingTask.sendVolume);
        }
        PluginManager.reportApiEvent("startAudioMixing", finalRet, param);
        return finalRet;
    }


    @Override
    public int stopAudioMixing() {
        Trace.i("NERtcImpl", "stopAudioMixing");
        int ret = 30005;
        // Without a started mix this returns 30005; clearing mAudioMixingTask after removal lets a
        // new startAudioMixing succeed.
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.i("NERtcImpl", "stopAudioMixing failed AudioMixing not started");
        } else {
            mRtcEngine.removeMixTask(mAudioMixingTask.taskId);
            mAudioMixingTask = null;
            ret = 0;
        }
        PluginManager.reportApiEvent("stopAudioMixing", ret, null);
        return ret;
    }

    @Override
    public int pauseAudioMixing() {
        Trace.i("NERtcImpl", "pauseAudioMixing");
        int ret = 30005;
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e("NERtcImpl", "pauseAudioMixing failed AudioMixing not started");
        } else {
            mRtcEngine.pauseMixTask(mAudioMixingTask.taskId);
            // The paused flag mirrors the engine state on the task; resumeAudioMixing clears it.
            mAudioMixingTask.paused = true;
            ret = 0;
        }
        PluginManager.reportApiEvent("pauseAudioMixing", ret, null);
        return ret;
    }

    @Override
    public int resumeAudioMixing() {
        Trace.i("NERtcImpl", "resumeAudioMixing");
        int ret = 30005;
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e("NERtcImpl", "resumeAudioMixing failed AudioMixing not started");
        } else {
            mRtcEngine.resumeMixTask(mAudioMixingTask.taskId);
            mAudioMixingTask.paused = false;
            ret = 0;
        }
        PluginManager.reportApiEvent("resumeAudioMixing", ret, null);
        return ret;
    }

    @Override
    public int setAudioMixingSendVolume(int volume) {
        Trace.i("NERtcImpl", "setAudioMixingSendVolume: " + volume);
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e("NERtcImpl", "setAudioMixingSendVolume failed AudioMixing not started");
            return 30005;
        } else if (volume < 0) {
            return 30003;
        } else {
            mRtcEngine.setMixSendVolume(mAudioMixingTask.taskId, sdkVolumeToLavaVolume(volume));
            mAudioMixingTask.sendVolume = volume;
            audioMixSendVolume = volume;
            return 0;
        }
    }

    @Override
    public int getAudioMixingSendVolume() {
        Trace.i("NERtcImpl", "getAudioMixingSendVolume");
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e("NERtcImpl", "getAudioMixingSendVolume failed AudioMixing not started");
            return 30005;
        } else {
            // Reads the engine's volume and scales it back, so the result can be one below the
            // value that was set.
            return lavaVolumeToSdkVolume(mRtcEngine.getMixSendVolume(mAudioMixingTask.taskId));
        }
    }

    @Override
    public int setAudioMixingPlaybackVolume(int volume) {
        Trace.i("NERtcImpl", "setAudioMixingPlaybackVolume: " + volume);
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e("NERtcImpl", "setAudioMixingPlaybackVolume failed AudioMixing not started");
            return 30005;
        } else if (volume < 0) {
            return 30003;
        }
        // As with the send volume: scaled for the engine, with the SDK value stored on the task
        // and as the next default.
        mRtcEngine.setMixPlayVolume(mAudioMixingTask.taskId, sdkVolumeToLavaVolume(volume));
        mAudioMixingTask.playbackVolume = volume;
        audioMixPlayVolume = volume;
        return 0;
    }

}
