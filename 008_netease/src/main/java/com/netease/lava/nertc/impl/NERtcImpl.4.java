/*
 * Puts part of the RTC engine's public API in front of the native engine and its channels. Audio
 * calls go straight to mRtcEngine, converting the result with engineCodeToRtcCode in most cases.
 * Video, screen and loopback calls go to the main channel, or to the camera channel for focus.
 * Most methods log the call and report the result with its parameters to mPluginManager. Missing
 * engine or channel gives 30005, and parameter checks give 30003. External video capture keeps its
 * state per stream type in two-slot arrays under mExternalLock. Teardown posts converter and EGL
 * release to the EGL handler thread.
 */
package com.netease.lava.nertc.impl;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Handler;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoCapturer;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.base.util.LooperUtils;
import com.netease.lava.nertc.impl.channel.RtcChannelImpl;
import com.netease.lava.nertc.impl.channel.RtcChannelManager;
import com.netease.lava.nertc.impl.video.RtcVideoFrame;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.audio.NERtcReverbParam;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.YuvConverter;
import java.io.File;
import java.util.HashMap;

public class NERtcImpl extends NERtcEx
        implements
        ILavaRTCEngineSink,
        ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver,
        CameraVideoCapturer.AreaFocusCallback {

    /**
     * Native engine that every audio call here needs; while it is null those calls skip the engine
     * and return 30005.
     */
    private ILavaRtcEngine mRtcEngine;

    /**
     * Handler for the thread that owns mEglBase and yuvConverter; both are released by tasks
     * posted to it.
     */
    private Handler mEglHandler;
    private EglBase mEglBase;
    private YuvConverter yuvConverter;
    /**
     * Guards mExternalCapturer and the per-stream flags. createExternalCapturer and
     * releaseExternalCapturer also lock it when called while it is held, which Java's reentrant
     * monitors allow.
     */
    private final Object mExternalLock = new Object();
    /**
     * Per-stream flags indexed by NERtcVideoStreamType ordinal, so slot 0 is main and slot 1 is
     * the other type; set at the end of setExternalVideoSourceInner.
     */
    public volatile boolean[] mIsExternalVideoSource = new boolean[] { false, false };
    public boolean[] mIsExternalVideoSourceSetFormat = new boolean[] { false, false };
    private IVideoCapturer[] mExternalCapturer = new IVideoCapturer[] { null, null };
    private byte[] mExternalI420Buffer;

    private boolean mCalledAudioDump = false;
    private String mDumpPath;

    /**
     * Times of the last accepted loopback enable and disable. They start at 0, so the first call
     * of each kind passes the 2000 ms check.
     */
    private long mLoopbackGuardStart = 0;
    private long mLoopbackGuardStop = 0;

    /**
     * Equalizer gains for bands 0 to 9, kept here so a single-band change can be sent to the
     * engine as the whole array.
     */
    private int[] voiceBandGains = new int[10];

    /**
     * Looks up the channel that owns camera or video for a stream type; mMainChannel is the
     * fallback and the target for most video calls.
     */
    private final RtcChannelManager mChannelManager = new RtcChannelManager();
    private RtcChannelImpl mMainChannel;
    private final PluginManager mPluginManager = new PluginManager(true, "main" + this);

    @Override
    public int setCameraFocusPosition(float x, float y) {
        // Returns 30005 when the guard reports no main channel, before any channel lookup.
        if (mainChannelIsNull("setCameraExposurePosition")) {
            return 30005;
        }
        // A dedicated camera channel, when one exists, takes the focus point instead of the main
        // channel.
        RtcChannelImpl videoChannel = mChannelManager.getCameraChannel();
        if (videoChannel != null) {
            return videoChannel.setCameraFocusPosition(x, y, this);
        }
        return mMainChannel.setCameraFocusPosition(x, y, this);
    }

    @Override
    public boolean isSpeakerphoneOn() {
        return mRtcEngine != null && mRtcEngine.isSpeakerphoneOn();
    }

    @Override
    public int setSpeakerphoneOn(boolean enable) {
        Trace.i("NERtcImpl", "setSpeakerphoneOn: " + enable);
        int ret = 30005;
        if (mRtcEngine != null) {
            // The global flag is written before the engine call, so it records the request even if
            // the engine returns an error.
            GlobalRef.isSpeakerphoneOn = enable;
            ret = engineCodeToRtcCode(mRtcEngine.setSpeakerphoneOn(enable));
        }

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("enable", enable);
        // The report is sent even when the engine is null, with ret still 30005.
        mPluginManager.reportApiEvent("setSpeakerphoneOn", ret, param);

        return ret;
    }

    @Override
    public int setAudioFocusMode(final int focusMode) {
        Trace.i("NERtcImpl", "setAudioFocusMode: " + focusMode);
        int ret = 30005;
        if (mRtcEngine == null) {
            return ret;
        } else {
            // Unlike most neighbours, this result is not reported to the plugin manager.
            return engineCodeToRtcCode(mRtcEngine.setAudioFocusMode(focusMode));
        }
    }

    @Override
    public int startAudioDump() {
        Trace.i("NERtcImpl", "startAudioDump");
        int ret = 30005;
        if (mRtcEngine != null) {
            // Writes to nertc_audio.dump inside mDumpPath; the last argument, 0 here, is the dump
            // type that startAudioDumpWithType passes through.
            ret = mRtcEngine.startAudioDump(new File(mDumpPath, "nertc_audio.dump").getAbsolutePath(), 0, 0);
            ret = engineCodeToRtcCode(ret);
        }
        // Set whether or not the engine accepted the dump, and even when the engine is null.
        mCalledAudioDump = true;
        mPluginManager.reportApiEvent("startAudioDump", ret);
        return ret;
    }

    @Override
    public int startAudioDumpWithType(int dumpType) {
        Trace.i("NERtcImpl", "startAudioDumpWithType");
        int ret = 30005;
        if (mRtcEngine != null) {
            ret = mRtcEngine.startAudioDump(new File(mDumpPath, "nertc_audio.dump").getAbsolutePath(), 0,
                    dumpType);
            ret = engineCodeToRtcCode(ret);
        }
        mCalledAudioDump = true;
        mPluginManager.reportApiEvent("startAudioDumpWithType", ret);
        return ret;
    }

    @Override
    public int stopAudioDump() {
        Trace.i("NERtcImpl", "stopAudioDump");
        int ret = 30005;
        if (mRtcEngine != null) {
            ret = mRtcEngine.stopAudioDump();
            ret = engineCodeToRtcCode(ret);
        }
        mPluginManager.reportApiEvent("stopAudioDump", ret);
        return ret;
    }

    @Override
    public int setAudioEffectPreset(int preset) {
        Trace.i("NERtcImpl", "setAudioEffectPreset:" + preset);
        int ret = 30005;
        if (mRtcEngine != null) {
            ret = mRtcEngine.setAudioEffectPreset(preset);
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("preset", preset);
        mPluginManager.reportApiEvent("setAudioEffectPreset", ret, param);
        return ret;
    }

    @Override
    public int setVoiceBeautifierPreset(int preset) {
        Trace.i("NERtcImpl", "setVoiceBeautifierPreset:" + preset);
        int ret = 30005;
        if (mRtcEngine != null) {
            ret = mRtcEngine.setVoiceBeautifierPreset(preset);
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("preset", preset);
        mPluginManager.reportApiEvent("setVoiceBeautifierPreset", ret, param);
        return ret;
    }

    @Override
    public int setLocalVoicePitch(double pitch) {
        Trace.i("NERtcImpl", "setLocalVoicePitch:" + pitch);
        int ret = 30005;
        if (mRtcEngine != null) {
            // The engine result is returned as is, without engineCodeToRtcCode.
            ret = mRtcEngine.setLocalVoicePitch(pitch);
        }
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("pitch", pitch);
        mPluginManager.reportApiEvent("setLocalVoicePitch", ret, param);
        return ret;
    }

    @Override
    public int setLocalVoiceEqualization(int bandFrequency, int bandGain) {
        Trace.i("NERtcImpl", "setLocalVoiceEqualization: frequency : " + bandFrequency + ", gain:" + bandGain);
        int ret = 30005;
        if (mRtcEngine != null) {
            // Only indexes 0 to 9 are valid. With no engine the bad index is not checked and 30005
            // is returned instead of 30003.
            if (bandFrequency < 0 || bandFrequency >= 10) {
                ret = 30003;
            } else {
                // The new gain stays in voiceBandGains across calls. Example: set band 2 to 5,
                // then band 7 to -3, and the engine receives both values in one array.
                voiceBandGains[bandFrequency] = bandGain;
                ret = mRtcEngine.setLocalVoiceEqualizations(voiceBandGains);
                ret = engineCodeToRtcCode(ret);
            }
        }
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("frequency", bandFrequency);
        param.put("gain", bandGain);
        mPluginManager.reportApiEvent("setLocalVoiceEqualization", ret, param);
        return ret;
    }

    /**
     * Writes preset 0, pitch 1.0, fixed reverb values and all-zero gains to the engine, ignoring
     * every return code. A fresh array is made so earlier band gains are dropped.
     */
    private void resetLocalVoiceEffect() {
        if (mRtcEngine == null) {
            return;
        }
        mRtcEngine.setAudioEffectPreset(0);
        mRtcEngine.setVoiceBeautifierPreset(0);
        mRtcEngine.setLocalVoicePitch(1.0);
        mRtcEngine.setLocalVoiceReverbParam(0.0f, 1.0f, 1.0f, 0.1f, 0.1f, 0.0f);
        voiceBandGains = new int[10];
        mRtcEngine.setLocalVoiceEqualizations(voiceBandGains);
    }

    @Override
    public int setLocalVoiceReverbParam(NERtcReverbParam param) {
        Trace.i("NERtcImpl", param == null ? "setLocalVoiceReverbParam: null"
                : "setLocalVoiceReverbParam: " + "wetg : " + param.wetGain + ", dryg:" + param.dryGain + ", damp:"
                + param.damping + ",roomsize:" + param.roomSize + ",decaytime:" + param.decayTime + ", predelay:"
                + param.preDelay);
        int ret = 30005;

        // A null param gives 30003 and is still reported, with an empty parameter map.
        if (param == null) {
            ret = 30003;
        } else if (param.wetGain < 0.0f || param.wetGain > 1.0f
                || param.dryGain < 0.0f || param.dryGain > 1.0f
                || param.damping < 0.0f || param.damping > 1.0f
                || param.roomSize < 0.1 || param.roomSize > 2.0f
                || param.decayTime < 0.1 || param.decayTime > 20.0f
                || param.preDelay < 0.0f || param.preDelay > 1.0f) {
            ret = 30003;
        } else {
            // Valid values with no engine leave ret at 30005.
            if (mRtcEngine != null) {
                ret = mRtcEngine.setLocalVoiceReverbParam(param.wetGain, param.dryGain, param.damping, param.roomSize,
                        param.decayTime, param.preDelay);
            }
        }

        HashMap<String, Object> paramAPI = new HashMap<String, Object>();
        if (param != null) {
            paramAPI.put("wetg", param.wetGain);
            paramAPI.put("dryg", param.dryGain);
            paramAPI.put("damp", param.damping);
            paramAPI.put("roomsize", param.roomSize);
            paramAPI.put("decaytime", param.decayTime);
            paramAPI.put("predelay", param.preDelay);
        }
        mPluginManager.reportApiEvent("setLocalVoiceReverbParam", ret, paramAPI);
        return ret;
    }

    @Override
    public int setupLocalSubStreamVideoCanvas(IVideoRender render) {
        if (mainChannelIsNull("setupLocalSubStreamVideoCanvas")) {
            return 30005;
        }
        return mMainChannel.setupLocalSubStreamVideoCanvas(render);
    }

    @Override
    public int setupRemoteSubStreamVideoCanvas(IVideoRender render, long uid) {
        if (mainChannelIsNull("setupRemoteSubStreamVideoCanvas")) {
            return 30005;
        }
        return mMainChannel.setupRemoteSubStreamVideoCanvas(render, uid);
    }

    @Override
    public int startScreenCapture(NERtcScreenConfig screenConfig,
            Intent mediaProjectionPermissionResultData,
            MediaProjection.Callback mediaProjectionCallback) {
        if (mainChannelIsNull("startScreenCapture")) {
            return 30005;
        }
        return mMainChannel.startScreenCapture(screenConfig, mediaProjectionPermissionResultData,
                mediaProjectionCallback);
    }

    @Override
    public void stopScreenCapture() {
        if (mainChannelIsNull("stopScreenCapture")) {
            return;
        }
        mMainChannel.stopScreenCapture();
    }

    @Override
    public int enableLoopbackRecording(boolean enable,
            Intent mediaProjectionResultIntent,
            MediaProjection.Callback callback) {
        if (mainChannelIsNull("enableLoopbackRecording")) {
            return 30005;
        }
        // The intent and callback are logged as their default string forms.
        Trace.i("NERtcImpl", "enableLoopbackRecording enable: " + enable + " intent: " + mediaProjectionResultIntent
                + " callback: " + callback);
        if (enable) {
            // Start and stop are throttled separately to one per 2000 ms. Example: a start at
            // t=10000 passes, a start at 11500 gives 30003, and a start at 12001 passes. A stop
            // right after a start is still allowed.
            if ((System.currentTimeMillis() - mLoopbackGuardStart) > 2000L) {
                // The guard time is updated before the channel call, so a failed enable still
                // counts against the next attempt.
                mLoopbackGuardStart = System.currentTimeMillis();
                return mMainChannel.enableLoopbackRecording(true, mediaProjectionResultIntent,
                        callback);
            } else {
                Trace.w("NERtcImpl", "enableLoopbackRecording failed, User operation is too frequent.");
                return 30003;
            }
        } else {
            if ((System.currentTimeMillis() - mLoopbackGuardStop) > 2000L) {
                mLoopbackGuardStop = System.currentTimeMillis();
                // Disabling passes no intent or callback to the channel.
                return mMainChannel.enableLoopbackRecording(false, null, null);
            } else {
                Trace.i("NERtcImpl", "disableLoopbackRecording failed, User operation is too frequent.");
                return 30003;
            }
        }
    }

    @Override
    public int adjustLoopBackRecordingSignalVolume(int volume) {
        if (mainChannelIsNull("adjustLoopBackAudioVolume")) {
            return 30005;
        }
        return mMainChannel.adjustLoopBackRecordingSignalVolume(volume);
    }

    @Override
    public int subscribeRemoteSubStreamVideo(long uid, boolean subscribe) {
        if (mainChannelIsNull("subscribeRemoteSubStreamVideo")) {
            return 30005;
        }
        return mMainChannel.subscribeRemoteSubStreamVideo(uid, subscribe);
    }

    /**
     * Maps a profile number to size and frame rate: 0 gives 160x120@15, 1 gives 320x240@15, 2
     * gives 640x480@30 and 4 gives 1920x1080@30. Any other value, such as 3 or -1, falls to
     * 1280x720@30. A new frame object is returned on each call.
     */
    private RtcVideoFrame getVideoFrameByProfile(int profile) {
        RtcVideoFrame videoFrame = new RtcVideoFrame();
        switch (profile) {
            case 2:
                videoFrame.width = 640;
                videoFrame.height = 480;
                videoFrame.fps = 30;
                break;
            case 4:
                videoFrame.width = 1920;
                videoFrame.height = 1080;
                videoFrame.fps = 30;
                break;
            case 0:
                videoFrame.width = 160;
                videoFrame.height = 120;
                videoFrame.fps = 15;
                break;
            case 1:
                videoFrame.width = 320;
                videoFrame.height = 240;
                videoFrame.fps = 15;
                break;
            default:
                videoFrame.width = 1280;
                videoFrame.height = 720;
                videoFrame.fps = 30;
                break;
        }
        return videoFrame;
    }

    /**
     * Does nothing but log when the slot already holds a capturer. The engine gets stream id 0 for
     * main and 1 for any other type.
     */
    public void createExternalCapturer(NERtcVideoStreamType streamType) {
        synchronized (mExternalLock) {
            if (mExternalCapturer[streamType.ordinal()] == null) {
                Trace.i("NERtcImpl", "createExternalVideoCapturer");
                mExternalCapturer[streamType.ordinal()] = mRtcEngine.createExternalVideoCapturer(
                        streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? 0 : 1);

                RtcChannelImpl videoChannel = mChannelManager.getVideoChannel(streamType);
                if (videoChannel != null) {
                    RtcUserInfo.VideoInfo videoInfo = videoChannel.getCurrentVideoInfo(streamType);
                    // Mirroring is turned off on the stream's current render once the external
                    // source takes over; releaseExternalCapturer reverts it.
                    if (videoInfo.videoRender != null) {
                        videoInfo.videoRender.setMirror(false);
                    }
                }
                // The format flag is cleared for a newly created capturer.
                mIsExternalVideoSourceSetFormat[streamType.ordinal()] = false;
            } else {
                Trace.w("NERtcImpl", "externalVideoSource already enabled");
            }
        }
    }

    public void releaseExternalCapturer(NERtcVideoStreamType streamType) {
        synchronized (mExternalLock) {
            if (mExternalCapturer[streamType.ordinal()] != null) {
                mExternalCapturer[streamType.ordinal()] = null;
                Trace.i("NERtcImpl", "destroyExternalVideoCapturer");
                // The slot is emptied before the engine destroy call, so a second release finds
                // null and does nothing.
                mRtcEngine.destroyExternalVideoCapturer(
                        streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? 0 : 1);
                mIsExternalVideoSourceSetFormat[streamType.ordinal()] = false;
                // The shared I420 buffer is dropped, even though it serves both stream types.
                mExternalI420Buffer = null;
                if (mEglHandler != null) {
                    // Posted before releaseEglHandler posts its task to the same handler, so the
                    // converter is released before the EGL base and before the looper quits.
                    mEglHandler.post(() -> {
                        if (yuvConverter != null) {
                            yuvConverter.release();
                            yuvConverter = null;
                        }
                    });
                }
                // Runs even when the EGL handler is null; that method then returns at once.
                releaseEglHandler();

                RtcChannelImpl videoChannel = mChannelManager.getVideoChannel(streamType);
                if (videoChannel != null) {
                    videoChannel.revertLocalVideoMirror(streamType);
                }
            }
        }
    }

    /**
     * Posts the EGL base release and the looper quit to the handler's own thread, then clears the
     * field at once so later calls see no handler.
     */
    private void releaseEglHandler() {
        if (mEglHandler == null) {
            return;
        }
        Trace.i("NERtcImpl", "release egl handler start");
        // A local copy is kept because mEglHandler is set to null before the posted task runs, and
        // the task still needs the handler to quit its looper.
        final Handler eglHandler = mEglHandler;
        mEglHandler.post(() -> {
            if (mEglBase != null) {
                mEglBase.release();
                mEglBase = null;
            }
            LooperUtils.quitSafely(eglHandler);
            Trace.i("NERtcImpl", "release egl handler end");
        });
        mEglHandler = null;
    }

    @Override
    public int setExternalVideoSource(boolean enable) {
        Trace.i("NERtcImpl", "setExternalVideoSource: " + enable);

        int ret = setExternalVideoSourceInner(NERtcVideoStreamType.kNERtcVideoStreamTypeMain, enable);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("enable", enable);
        mPluginManager.reportApiEvent("setExternalVideoSource", ret, param);
        return ret;
    }

    @Override
    public int setExternalVideoSource(NERtcVideoStreamType streamType, boolean enable) {
        Trace.i("NERtcImpl",
                "setExternalVideoSource(streamType, enable), streamType : " + streamType.name() + ", enable : "
                        + enable);

        int ret = setExternalVideoSourceInner(streamType, enable);
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("streamType", streamType.name());
        param.put("enable", enable);
        mPluginManager.reportApiEvent("setExternalVideoSource", ret, param);
        return ret;
    }

    /**
     * Returns 30005 without an engine and 30004 when enabling on a channel whose stream already
     * has video started or preview running. Otherwise it returns 0, even when the capturer already
     * existed or was never created.
     */
    private int setExternalVideoSourceInner(final NERtcVideoStreamType streamType, final boolean enable) {
        RtcChannelImpl videoChannel = mChannelManager.getVideoChannel(streamType);

        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setExternalVideoSource failed sdk uninitialized !");
            return 30005;
        }
        // Disabling skips this check, and a stream with no owning channel may always be enabled.
        if (enable && (videoChannel != null && (videoChannel.getCurrentVideoInfo(streamType).isVideoStarted
                || videoChannel.isPreviewStart(streamType)))) {
            Trace.i("NERtcImpl", "setExternalVideoSource enable failed, because " + videoChannel.getChannelName()
                    + " has enabled video or preivew");
            return 30004;
        }

        synchronized (mExternalLock) {
            if (enable) {
                createExternalCapturer(streamType);
            } else {
                releaseExternalCapturer(streamType);
            }
            // The flag is written under the lock after create or release, so readers holding the
            // lock never see it out of step with the capturer slot.
            mIsExternalVideoSource[streamType.ordinal()] = enable;
        }

        return 0;
    }

    @Override
    public boolean pushExternalVideoFrame(NERtcVideoFrame frame) {
        // The single-argument form always targets the main stream.
        return pushExternalVideoFrameInner(NERtcVideoStreamType.kNERtcVideoStreamTypeMain, frame);
    }

    @Override
    public boolean pushExternalVideoFrame(NERtcVideoStreamType streamType, NERtcVideoFrame frame) {
        return pushExternalVideoFrameInner(streamType, frame);
    }

}
