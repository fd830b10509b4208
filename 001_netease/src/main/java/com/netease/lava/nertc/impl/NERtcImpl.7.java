/*
 * Forwards camera-focus, speakerphone, audio-focus, audio-dump, voice-effect, screen-share
 * sub-stream and external video source calls to the engine held in mRtcEngine. Most public methods
 * follow one pattern: log the call, start from result 30005, call the engine only when it exists,
 * convert its code with engineCodeToRtcCode, then report the API name, result and parameters
 * through PluginManager.reportApiEvent. Shared state includes the per-source VideoInfo records on
 * mUserSelf (keyed "video-default" and "screen-share-default"), the ten-band equalizer gains, and
 * the external capturer guarded by mExternalLock. A screen capture requested while mStatus is 5,
 * while mFailOverLeave is set, or for a user role other than 0 is cached in VideoInfo instead of
 * being started.
 */
package com.netease.lava.nertc.impl;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.INativeApiBridge;
import com.netease.lava.api.IVideoCapturer;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.nertc.impl.video.RtcVideoFrame;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ApiCounter;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.audio.NERtcReverbParam;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.video.render.ILavaVideoRender;
import com.netease.lava.webrtc.HardwareVideoEncoder;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.YuvConverter;

import java.io.File;
import java.util.HashMap;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink,
        ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver,
        CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback, INativeApiBridge {
    private ILavaRtcEngine mRtcEngine;
    private RtcUserInfo mUserSelf = new RtcUserInfo();
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    private RtcCameraParam mCameraParam;
    /**
     * Volatile so that reads from other threads see the latest write; the focus methods act only
     * when it is 1 or 3, and startScreenCapture defers when it is 5.
     */
    private volatile int mStatus = 1;
    private boolean mFrontCamera = true; // front camera by default
    private boolean mLocalFrontPreviewMirror = true; // mirror the front camera preview by default
    private Handler mEglHandler;
    /**
     * Set by startAudioDump even when the engine is null, so it records that the dump was
     * requested, not that it started.
     */
    private boolean mCalledAudioDump = false;
    /**
     * Parent directory for nertc_audio.dump; with a null parent, java.io.File treats the name as a
     * path on its own.
     */
    private String mDumpPath;
    /**
     * When true, startScreenCapture caches the request instead of starting capture.
     */
    private volatile boolean mFailOverLeave = false;
    /**
     * startScreenCapture reads the user role here; only role 0 starts capture at once.
     */
    private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();
    private YuvConverter yuvConverter;

    @Override
    public boolean isCameraFocusSupported() {
        // Counted before any check, so calls made without an engine or camera are counted as well.
        ApiCounter.addCount(ApiCounter.INDEX_isCameraFocusSupported);
        if (mRtcEngine != null) {
            try {
                // The camera is queried only in status 1 or 3 with a non-null camera; an exception
                // from the camera falls through to the catch and then to false.
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    boolean value = mRtcEngine.getCamera().isCameraFocusSupported();
                    Trace.i("NERtcImpl", "isCameraFocusSupported: " + value);
                    return value;
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "call isCameraFocusSupported failed: " + e.getMessage());
            }
        }
        // Reached after a null engine, a rejected status or camera, or an exception, so this
        // message is logged in all of those cases.
        Trace.w("NERtcImpl", "call isCameraFocusSupported failed,camera not started ");
        return false;
    }

    @Override
    public int setCameraFocusPosition(float x, float y) {
        Trace.i("NERtcImpl", "setCameraFocusPosition: " + x + "," + y);
        // Stays 30005 when the engine is null or the status or camera check fails.
        int rtcCode = 30005;
        if (mRtcEngine != null) {
            try {
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    // Set before the camera calls, so an exception from them replaces it with -1
                    // in the catch.
                    rtcCode = 0;
                    // Registers this object as the AreaFocusCallback before the areas are set, so
                    // focus results come back here.
                    mRtcEngine.getCamera().setFocusAndMeteringCallback(this);
                    mRtcEngine.getCamera().setFocusAreas(x, y);
                    RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
                    // While local main video is not started, the point is also stored in
                    // mCameraParam, which is created on first use.
                    if (!videoInfo.isVideoStarted) {
                        if (mCameraParam == null) {
                            mCameraParam = new RtcCameraParam();
                        }
                        mCameraParam.focusX = x;
                        mCameraParam.focusY = y;
                    }
                } else {
                    Trace.w("NERtcImpl", "setCameraFocusPosition: " + x + "," + y + " failed,camera not started");
                }
            } catch (Exception e) {
                rtcCode = -1;
                Trace.w("NERtcImpl", "setCameraFocusPosition failed: " + e.getMessage());
            }
        }
        // The report is sent for every outcome, including the 30005 and -1 results.
        HashMap<String, Object> param = new HashMap<>();
        param.put("x", x);
        param.put("y", y);
        PluginManager.reportApiEvent("setCameraFocusPosition", rtcCode, param);

        return rtcCode;
    }

    @Override
    public boolean isSpeakerphoneOn() {
        // A missing engine reads as speakerphone off rather than throwing.
        return mRtcEngine != null && mRtcEngine.isSpeakerphoneOn();
    }

    @Override
    public int setSpeakerphoneOn(boolean enable) {
        Trace.i("NERtcImpl", "setSpeakerphoneOn: " + enable);
        int rtcCode = 30005;
        if (mRtcEngine != null) {
            // The requested state is stored on mUserSelf before the engine call, so it is kept
            // even if the engine returns a failure.
            mUserSelf.isSpeakerphoneOn = enable;
            int code = mRtcEngine.setSpeakerphoneOn(enable);
            rtcCode = engineCodeToRtcCode(code);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        PluginManager.reportApiEvent("setSpeakerphoneOn", rtcCode, param);
        return rtcCode;
    }

    @Override
    public int setAudioFocusMode(int focusMode) {
        Trace.i("NERtcImpl", "setAudioFocusMode: " + focusMode);
        // Unlike the neighbouring setters, this returns early and sends no report event.
        if (mRtcEngine == null) {
            return 30005;
        }
        int code = mRtcEngine.setAudioFocusMode(focusMode);
        return engineCodeToRtcCode(code);
    }

    @Override
    public int startAudioDump() {
        Trace.i("NERtcImpl", "startAudioDump");
        int rtcCode = 30005;
        if (mRtcEngine != null) {
            int code = mRtcEngine.startAudioDump(new File(mDumpPath, "nertc_audio.dump").getAbsolutePath(), 0L);
            rtcCode = engineCodeToRtcCode(code);
        }
        // Set after the engine branch, whatever the engine returned.
        mCalledAudioDump = true;
        PluginManager.reportApiEvent("startAudioDump", rtcCode);
        return rtcCode;
    }

    @Override
    public int stopAudioDump() {
        Trace.i("NERtcImpl", "stopAudioDump");
        int rtcCode = 30005;
        if (mRtcEngine != null) {
            int code = mRtcEngine.stopAudioDump();
            rtcCode = engineCodeToRtcCode(code);
        }
        PluginManager.reportApiEvent("stopAudioDump", rtcCode);
        return rtcCode;
    }

    @Override
    public int setAudioEffectPreset(int preset) {
        Trace.i("NERtcImpl", "setAudioEffectPreset:" + preset);
        int rtcCode = 30005;
        if (mRtcEngine != null) {
            int code = mRtcEngine.setAudioEffectPreset(preset);
            rtcCode = engineCodeToRtcCode(code);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("preset", preset);
        PluginManager.reportApiEvent("setAudioEffectPreset", rtcCode, param);
        return rtcCode;
    }

    @Override
    public int setVoiceBeautifierPreset(int preset) {
        Trace.i("NERtcImpl", "setVoiceBeautifierPreset:" + preset);
        int rtcCode = 30005;
        if (mRtcEngine != null) {
            int code = mRtcEngine.setVoiceBeautifierPreset(preset);
            rtcCode = engineCodeToRtcCode(code);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("preset", preset);
        PluginManager.reportApiEvent("setVoiceBeautifierPreset", rtcCode, param);
        return rtcCode;
    }

    @Override
    public int setLocalVoicePitch(double pitch) {
        Trace.i("NERtcImpl", "setLocalVoicePitch:" + pitch);
        int rtcCode = 30005;
        if (mRtcEngine != null) {
            // The engine result is returned as is, with no engineCodeToRtcCode conversion, unlike
            // the preset setters above.
            rtcCode = mRtcEngine.setLocalVoicePitch(pitch);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("pitch", pitch);
        PluginManager.reportApiEvent("setLocalVoicePitch", rtcCode, param);
        return rtcCode;
    }

    /**
     * One gain per band index 0 to 9. Each call changes one entry and sends the whole array, so
     * other bands keep their earlier values; e.g. setting band 3 to 5 and then band 7 to -2 sends
     * an array with [3]=5 and [7]=-2 and zeros elsewhere.
     */
    private int[] voiceBandGains = new int[10];

    @Override
    public int setLocalVoiceEqualization(int bandFrequency, int bandGain) {
        Trace.i("NERtcImpl", "setLocalVoiceEqualization: frequency : " + bandFrequency + ", gain:" + bandGain);
        int rtcCode = 30005;
        if (mRtcEngine != null) {
            // The engine check comes first, so with no engine even a bad band returns 30005 and
            // nothing is stored; with an engine, an index outside 0..9 gives 30003 and leaves the
            // array untouched.
            if (bandFrequency >= 0 && bandFrequency < 10) {
                voiceBandGains[bandFrequency] = bandGain;
                int code = mRtcEngine.setLocalVoiceEqualizations(voiceBandGains);
                rtcCode = engineCodeToRtcCode(code);
            } else {
                rtcCode = 30003;
            }
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("frequency", bandFrequency);
        param.put("gain", bandGain);
        PluginManager.reportApiEvent("setLocalVoiceEqualization", rtcCode, param);
        return rtcCode;
    }

    /**
     * Puts both presets back to 0, pitch to 1.0, reverb to fixed values and the gains to a new
     * zeroed array, so later equalizer calls start from flat; the engine's return codes are
     * ignored.
     */
    private void resetLocalVoiceEffect() {
        if (mRtcEngine == null) {
            return;
        }
        mRtcEngine.setAudioEffectPreset(0);
        mRtcEngine.setVoiceBeautifierPreset(0);
        mRtcEngine.setLocalVoicePitch(1.0);
        // Every value lies inside the ranges that setLocalVoiceReverbParam checks: wet 0, dry 1,
        // damping 1, roomSize 0.1, decayTime 0.1 and preDelay 0 each sit on a bound.
        mRtcEngine.setLocalVoiceReverbParam(0, 1, 1, 0.1f, 0.1f, 0);
        voiceBandGains = new int[10];
        mRtcEngine.setLocalVoiceEqualizations(voiceBandGains);
    }

    @Override
    public int setLocalVoiceReverbParam(NERtcReverbParam param) {
        if (param == null) {
            Trace.i("NERtcImpl", "setLocalVoiceReverbParam: null");
        } else {
            Trace.i("NERtcImpl", "setLocalVoiceReverbParam: "
                    + "wetg : " + param.wetGain + ", dryg:" + param.dryGain
                    + ", damp:" + param.damping + ",roomsize:" + param.roomSize
                    + ",decaytime:" + param.decayTime + ", predelay:" + param.preDelay);
        }
        int rtcCode = 30005;
        // The null and range checks run before the engine check, so bad input yields 30003 even
        // without an engine. Bounds are inclusive; e.g. roomSize 0.05 or decayTime 25 gives 30003,
        // while roomSize 0.1 passes.
        if (param == null) {
            rtcCode = 30003;
        } else if (param.wetGain < 0.f || param.wetGain > 1.f
                || param.dryGain < 0.f || param.dryGain > 1.f
                || param.damping < 0.f || param.damping > 1.f
                || param.roomSize < 0.1 || param.roomSize > 2.f
                || param.decayTime < 0.1 || param.decayTime > 20.f
                || param.preDelay < 0.f || param.preDelay > 1.f) {
            rtcCode = 30003;
        } else if (mRtcEngine != null) {
            // The engine's result is returned without engineCodeToRtcCode.
            rtcCode = mRtcEngine.setLocalVoiceReverbParam(
                    param.wetGain, param.dryGain, param.damping, param.roomSize, param.decayTime, param.preDelay);
        }
        HashMap<String, Object> paramAPI = new HashMap<>();
        // A null param is reported with an empty map.
        if (param != null) {
            paramAPI.put("wetg", param.wetGain);
            paramAPI.put("dryg", param.dryGain);
            paramAPI.put("damp", param.damping);
            paramAPI.put("roomsize", param.roomSize);
            paramAPI.put("decaytime", param.decayTime);
            paramAPI.put("predelay", param.preDelay);
        }
        PluginManager.reportApiEvent("setLocalVoiceReverbParam", rtcCode, paramAPI);
        return rtcCode;
    }

    @Override
    public int setupLocalSubStreamVideoCanvas(IVideoRender render) {
        Trace.i("NERtcImpl", "setupLocalSubStreamVideoCanvas: " + render);
        int ret = 30005;
        if (mRtcEngine != null) {
            // Binds the render to the local screen-share source; mirroring is turned off only when
            // binding returned 0 and the render is non-null.
            ret = setLocalRender("screen-share-default", render);
            if (ret == 0) {
                if (render != null) {
                    render.setMirror(false);
                }
            }
            // The render-binding result is treated as an engine code and converted here.
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("setup", render != null);
        // The render is reported by hash string, and a separate flag records whether it is null.
        param.put("render", hashCodeStr(render));
        PluginManager.reportApiEvent("setupLocalSubStreamVideoCanvas", ret, param);

        return ret;
    }

    @Override
    public int setupRemoteSubStreamVideoCanvas(IVideoRender render, long uid) {
        Trace.i("NERtcImpl", "setupRemoteSubStreamVideoCanvas uid: " + uid + " render: " + render);
        int ret = 30005;
        if (mRtcEngine != null) {
            ret = setRemoteRender(uid, "screen-share-default", render);
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        param.put("setup", render != null);
        param.put("render", hashCodeStr(render));
        PluginManager.reportApiEvent("setupRemoteSubStreamVideoCanvas", ret, param);

        return ret;
    }

    @Override
    public int startScreenCapture(NERtcScreenConfig screenConfig, Intent mediaProjectionPermissionResultData,
            MediaProjection.Callback mediaProjectionCallback) {
        Trace.i("NERtcImpl", "startScreenCapture profile: " + screenConfig + " intent: " + mediaProjectionPermissionResultData + " callback: " + mediaProjectionCallback + " current Role: " + rtcLoginParam.getUserRole());

        // Looked up before the engine check, so the screen-share VideoInfo is fetched even when
        // the call then fails.
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "screen-share-default");
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "startScreenCapture sdk uninitialized");
            return 30005;
        }
        // Also true after an earlier cached request, so a second call before stop returns 30005 in
        // that case too.
        if (videoInfo.isVideoStarted) {
            Trace.w("NERtcImpl", "startScreenCapture cancel because has already startScreenCapture");
            return 30005;
        }
        // Runs before the branch, so the config is checked whether capture starts now or is
        // cached.
        checkVideoEncodeConfig(screenConfig);

        int ret = 0;
        // Starts capture only when status is not 5, mFailOverLeave is false and the role is 0.
        // Otherwise it stores the intent, callback and config, marks the source started, and
        // returns ret still 0.
        if (mStatus != 5 && !mFailOverLeave && rtcLoginParam.getUserRole() == 0) {
            ret = startLocalScreenInternal(screenConfig, mediaProjectionPermissionResultData, mediaProjectionCallback, "startScreenCapture");
            ret = engineCodeToRtcCode(ret);
        } else {
            Trace.w("NERtcImpl", "startScreenCapture but is fail over so cache it!");
            videoInfo.isVideoStarted = true;
            videoInfo.screenIntent = mediaProjectionPermissionResultData;
            videoInfo.screenCallback = mediaProjectionCallback;
            videoInfo.screenConfig = screenConfig;
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("screenProfile", screenConfig.videoProfile);
        PluginManager.reportApiEvent("startScreenCapture", ret, param);
        return ret;
    }

    @Override
    public void stopScreenCapture() {
        Trace.i("NERtcImpl", "stopScreenCapture");
        // The result is only reported, because this method returns void.
        int rtcCode = stopScreenCaptureInternal();
        PluginManager.reportApiEvent("stopScreenCapture", rtcCode, null);
    }

    private int stopScreenCaptureInternal() {
        // Runs first and unconditionally, even when there is no engine or capture was never
        // started.
        HardwareVideoEncoder.setScreenCast(false);
        int ret = 30005;
        if (mRtcEngine != null) {
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "screen-share-default");
            // Clearing the flag also cancels a request that was only cached; if it was never set,
            // the result stays 30005.
            if (videoInfo.isVideoStarted) {
                videoInfo.isVideoStarted = false;
                ret = stopLocalScreenInternal("stopScreenCaptureInternal");
            }
        }
        return ret;
    }

    @Override
    public int subscribeRemoteSubStreamVideo(long uid, boolean subscribe) {
        Trace.i("NERtcImpl", "subscribeRemoteSubStreamVideo uid: " + uid + " subscribe: " + subscribe);
        int ret = 30005;
        // On an invalid status nothing changes and 30005 is reported.
        if (!isValidStatus()) {
            Trace.e("NERtcImpl", "subscribeRemoteSubStreamVideo ERR_INVALID_OPERATION");
        } else {
            // An unknown uid gives 30105 and leaves videoInfo null, so no subscription changes.
            RtcUserInfo rtcUserInfo = mUserSparseArray.get(uid);
            if (rtcUserInfo != null) {
                ret = 0;
            } else {
                ret = 30105;
            }
            RtcUserInfo.VideoInfo videoInfo = null;
            if (rtcUserInfo != null) {
                videoInfo = getVideoInfo(rtcUserInfo, "screen-share-default");
            }
            if (videoInfo != null) {
                // Asking for the state already held changes nothing and returns 0.
                // isVideoManualUnSub records that this user was unsubscribed by an explicit call.
                if (videoInfo.isVideoSubscribed != subscribe) {
                    videoInfo.isVideoSubscribed = subscribe;
                    videoInfo.isVideoManualUnSub = !subscribe;
                    if (subscribe) {
                        // Subscribes with the source id and receive profile already stored on the
                        // remote user's screen-share VideoInfo.
                        ret = subscribeVideoInner(uid, videoInfo.sourceId, videoInfo.subProfile);
                    } else {
                        // The engine's result is returned unconverted. Afterwards the image on an
                        // ILavaVideoRender is cleared.
                        ret = mRtcEngine.unsubscribeVideo(uid, videoInfo.sourceId);
                        if (videoInfo.videoRender instanceof ILavaVideoRender) {
                            ((ILavaVideoRender) videoInfo.videoRender).clearImage();
                        }
                    }
                }
            }
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        param.put("subscribe", subscribe);
        PluginManager.reportApiEvent("subscribeRemoteSubStreamVideo", ret, param);
        return ret;
    }

    //resolution
    private RtcVideoFrame getVideoFrameByProfile(int profile) {
        // Maps a profile to size and frame rate; profile 3 and any unlisted value fall to 1280x720
        // at 30 fps. For example, profile 2 gives 640x480 at 30 fps, and profile 0 gives 160x120
        // at 15 fps.
        RtcVideoFrame videoFrame = new RtcVideoFrame();
        switch (profile) {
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
            default:
                videoFrame.width = 1280;
                videoFrame.height = 720;
                videoFrame.fps = 30;
                break;
        }

        return videoFrame;
    }

    /**
     * Set by setExternalVideoSource after the capturer is created or released.
     */
    private boolean mIsExternalVideoSource;
    private IVideoCapturer mExternalCapturer;
    /**
     * Reset to false each time the capturer is created or released.
     */
    private boolean mIsExternalVideoSourceSetFormat = false;
    /**
     * Guards the external capturer, its format flag and the I420 buffer; create and release lock
     * it again inside setExternalVideoSource, which Java's reentrant monitors allow.
     */
    private final Object mExternalLock = new Object();
    /**
     * Dropped when the external capturer is released.
     */
    private byte[] mExternalI420Buffer;

    @Override
    public void setExternalVideoSource(boolean enable) {
        Trace.i("NERtcImpl", "setExternalVideoSource: " + enable);
        int rtcCode = 30005;
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setExternalVideoSource failed sdk uninitialized !");
        } else if (enable && videoInfo.isVideoStarted) {
            rtcCode = 30004;
            Trace.e("NERtcImpl", "setExternalVideoSource failed video already start !");
        } else {
            synchronized (mExternalLock) {
                if (enable) {
                    // A repeated enable logs and keeps the existing capturer, yet still returns 0
                    // and keeps the flag true.
                    if (mExternalCapturer != null) {
                        Trace.e("NERtcImpl", "externalVideoSource already enabled");
                    } else {
                        createExternalCapturer();
                    }
                } else {
                    releaseExternalCapturer();
                }
                mIsExternalVideoSource = enable;
                rtcCode = 0;
            }
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        PluginManager.reportApiEvent("setExternalVideoSource", rtcCode, param);
    }

    /**
     * Creates the capturer only if none exists and sets its format from the main source's publish
     * profile; e.g. pubProfile 1 gives setFormat(320, 240, 15). The local render is unmirrored
     * while the external source is in use.
     */
    private void createExternalCapturer() {
        synchronized (mExternalLock) {
            if (mExternalCapturer == null) {
                mExternalCapturer = mRtcEngine.createExternalVideoCapturer();
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
                RtcVideoFrame videoFrame = getVideoFrameByProfile(videoInfo.pubProfile);
                mExternalCapturer.setFormat(videoFrame.width, videoFrame.height, videoFrame.fps);
                mIsExternalVideoSourceSetFormat = false;
                if (videoInfo.videoRender != null) {
                    videoInfo.videoRender.setMirror(false);
                }
            }
        }
    }

    /**
     * Does nothing if no capturer exists. Otherwise it destroys the engine's external capturer,
     * clears the buffer and format flag, and frees the YUV converter and the EGL handler. Finally
     * it sets the local render's mirror back to mLocalFrontPreviewMirror && mFrontCamera, which is
     * true by default.
     */
    private void releaseExternalCapturer() {
        synchronized (mExternalLock) {
            if (mExternalCapturer != null) {
                // The field is cleared before the engine destroy call.
                mExternalCapturer = null;
                mRtcEngine.destroyExternalVideoCapturer();
                mIsExternalVideoSourceSetFormat = false;
                Trace.i("NERtcImpl", "destroyExternalVideoCapturer in setExternalVideoSource false");
                mExternalI420Buffer = null;
                if (mEglHandler != null) {
                    // The converter is released on the handler's own thread, and the task is
                    // posted before releaseEglHandler runs; with no handler, the converter is not
                    // released here.
                    mEglHandler.post(() -> {
                        if (yuvConverter != null) {
                            yuvConverter.release();
                            yuvConverter = null;
                        }
                    });
                }
                releaseEglHandler();
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
                if (videoInfo.videoRender != null) {
                    videoInfo.videoRender.setMirror(mLocalFrontPreviewMirror && mFrontCamera);
                }
            }
        }
    }
}
