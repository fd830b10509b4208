/*
 * Implements part of an RTC SDK facade on top of an ILavaRtcEngine. It covers camera torch,
 * exposure and focus control, speakerphone and voice effects, audio dumps, the screen-share
 * substream and an external video capturer. Most methods first check that the engine exists and
 * return -501 when it does not; otherwise they pass the engine's result through
 * engineCodeToRtcCode, and several also record the call with reportApiEvent. Local state lives in
 * mUserSelf, whose VideoInfo entries are looked up by the source keys "video-default" and
 * "screen-share-default". Camera settings made while local video is not started are also copied
 * into mCameraParam, and the external capturer fields are guarded by mExternalLock.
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
import com.netease.lava.api.IVideoCapturer;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.nertc.impl.video.RtcVideoFrame;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.audio.NERtcVoiceChangerType;
import com.netease.lava.nertc.sdk.audio.NERtcVoiceEqualizationType;
import com.netease.lava.nertc.sdk.audio.NERtcVoiceReverbType;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.HardwareVideoEncoder;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.YuvConverter;

import java.io.File;
import java.util.HashMap;

/**
 * Besides the SDK facade, the class acts as the engine's sink and as an observer for stats, audio
 * devices and network changes. It passes itself as the camera's area-focus callback when exposure
 * or focus points are set.
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver,ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback{

    /**
     * Null until the engine is created. Nearly every method checks it first and fails with -501 or
     * -700 when it is null.
     */
    private ILavaRtcEngine mRtcEngine;

    /**
     * The local user's state. Its VideoInfo entries, keyed by source name, track whether the
     * camera stream and the screen-share stream are started.
     */
    private RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Remote users keyed by uid. subscribeRemoteSubStreamVideo does nothing, and reports 0, for a
     * uid that is not in this array.
     */
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    /**
     * Read from any thread, hence volatile. The camera methods act only at status 1 or 3, and
     * startScreenCapture caches its request at status 5.
     */
    private volatile int mStatus;

    /**
     * Created lazily by the camera setters to hold torch, exposure and focus values that are set
     * while local video is not started.
     */
    private RtcCameraParam mCameraParam;
    private boolean mFrontCamera = true;                    //当前相机是否前置，默认前置
    private boolean mLocalFrontPreviewMirror = true;        //是否开启前置本端视频镜像，默认开启

    /**
     * Set once startAudioDump reaches the engine; stopAudioDump leaves it set.
     */
    private boolean mCalledAudioDump = false;
    private String mDumpPath;

    /**
     * When true, startScreenCapture caches its request instead of starting capture.
     */
    private volatile boolean mFailOverLeave = false;

    /**
     * Only role 0 lets startScreenCapture begin capturing at once; any other role caches the
     * request.
     */
    private volatile int currentRole = 0;


    @Override
    public boolean isCameraTorchSupported() {
        if (mRtcEngine != null) {
            try {
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null){
                    boolean ret = mRtcEngine.getCamera().isCameraTorchSupported();
                    Trace.i("NERtcImpl", "isCameraTorchSupported: " + ret);
                    return ret;
                }
            } catch ( Exception e ) {
                Trace.w("NERtcImpl", "call isCameraTorchSupported failed: " + e.getMessage());
            }
        }
        Trace.w("NERtcImpl", "call isCameraTorchSupported failed,camera not started ");
        return false;
    }

    @Override
    public int setCameraTorchOn(boolean flash) {
        Trace.i("NERtcImpl", "setCameraTorchOn: " + flash);
        if (mRtcEngine != null) {
            try {
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null){
                    RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
                    // The flash value is copied into mCameraParam only while local video is not
                    // started.
                    if (!videoInfo.isVideoStarted) {
                        if (mCameraParam == null) {
                            mCameraParam = new RtcCameraParam();
                        }
                        mCameraParam.isFlashOn = flash;
                    }
                    return mRtcEngine.getCamera().setFlash(flash);
                }
            } catch ( Exception e ) {
                Trace.w("NERtcImpl", "setCameraTorchOn: " + flash + " failed: " + e.getMessage());
            }
        }
        // Failure and a missing camera both return -700 here, like the exposure and focus setters.
        Trace.w("NERtcImpl", "setCameraTorchOn: " + flash + " failed,camera not started");
        return -700;
    }


    @Override
    public boolean isCameraExposurePositionSupported() {
        if (mRtcEngine != null) {
            try {
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null){
                    boolean ret = mRtcEngine.getCamera().isCameraExposurePositionSupported();
                    Trace.i("NERtcImpl", "isCameraExposurePositionSupported: " + ret);
                    return ret;
                }
            } catch ( Exception e ) {
                Trace.w("NERtcImpl", "call isCameraExposurePositionSupported failed: " + e.getMessage());
            }
        }
        Trace.w("NERtcImpl", "call isCameraExposurePositionSupported failed,camera not started ");
        return false;
    }

    @Override
    public int setCameraExposurePosition(float x, float y) {
        Trace.i("NERtcImpl", "setCameraExposurePosition: " + x + "," + y);
        if (mRtcEngine != null) {
            try {
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null){
                    mRtcEngine.getCamera().setFocusAndMeteringCallback(this);
                    mRtcEngine.getCamera().setMeteringAreas(x,y);
                    RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
                    if (!videoInfo.isVideoStarted) {
                        if (mCameraParam == null) {
                            mCameraParam = new RtcCameraParam();
                        }
                        mCameraParam.exposureX = x;
                        mCameraParam.exposureY = y;
                    }
                    return 0;
                }
            } catch ( Exception e ) {
                Trace.w("NERtcImpl", "setCameraExposurePosition failed: " + e.getMessage());
            }
        }
        Trace.w("NERtcImpl", "setCameraExposurePosition: " + x + "," + y + " failed,camera not started");
        return -700;
    }

    @Override
    public boolean isCameraFocusSupported() {
        if (mRtcEngine != null) {
            try {
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    boolean ret = mRtcEngine.getCamera().isCameraFocusSupported();
                    Trace.i("NERtcImpl", "isCameraFocusSupported: " + ret);
                    return ret;
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "call isCameraFocusSupported failed: " + e.getMessage());
            }
        }
        Trace.w("NERtcImpl", "call isCameraFocusSupported failed,camera not started ");
        return false;
    }

    @Override
    public int setCameraFocusPosition(float x, float y) {
        Trace.i("NERtcImpl", "setCameraFocusPosition: " + x + "," + y);
        if (mRtcEngine != null) {
            try {
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null){
                    mRtcEngine.getCamera().setFocusAndMeteringCallback(this);
                    mRtcEngine.getCamera().setFocusAreas(x,y);
                    RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
                    if (!videoInfo.isVideoStarted) {
                        if (mCameraParam == null) {
                            mCameraParam = new RtcCameraParam();
                        }
                        mCameraParam.focusX = x;
                        mCameraParam.focusY = y;
                    }
                    return 0;
                }
            } catch ( Exception e ) {
                Trace.w("NERtcImpl", "setCameraFocusPosition failed: " + e.getMessage());
            }
        }
        Trace.w("NERtcImpl", "setCameraFocusPosition: " + x + "," + y + " failed,camera not started");
        return -700;
    }
    @Override
    public boolean isSpeakerphoneOn() {
        // Reports false whenever the engine has not been created.
        return mRtcEngine != null && mRtcEngine.isSpeakerphoneOn();
    }

    @Override
    public int setSpeakerphoneOn(boolean enable) {
        Trace.i("NERtcImpl", "setSpeakerphoneOn: " + enable);
        int ret = -501;
        if (mRtcEngine != null) {
            // The requested state is recorded before the engine call, whatever that call returns.
            mUserSelf.isSpeakerphoneOn = enable;
            ret = engineCodeToRtcCode(mRtcEngine.setSpeakerphoneOn(enable));
        }
        // Reported in every case, including -501 when no engine exists.
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        reportApiEvent("setSpeakerphoneOn", ret, param);
        return ret;
    }

    @Override
    public int setAudioFocusMode(int focusMode) {
        Trace.i("NERtcImpl", "setAudioFocusMode: " + focusMode);
        int ret = -501;
        if (mRtcEngine == null) {
            return ret;
        }
        // The focus mode integer is forwarded without any check.
        return engineCodeToRtcCode(mRtcEngine.setAudioFocusMode(focusMode));
    }

    @Override
    public int startAudioDump() {
        Trace.i("NERtcImpl", "startAudioDump");
        int ret = -501;
        if (mRtcEngine == null) {
            return ret;
        }
        // Marked before the engine call, so it is true even when the engine refuses the dump.
        mCalledAudioDump = true;
        // The dump file is always nertc_audio.dump inside mDumpPath. A null mDumpPath makes
        // java.io.File resolve the bare file name instead. The second argument is passed as 0.
        return engineCodeToRtcCode(mRtcEngine.startAudioDump(new File(mDumpPath, "nertc_audio.dump").getAbsolutePath(), 0L));
    }

    @Override
    public int stopAudioDump() {
        Trace.i("NERtcImpl", "stopAudioDump");
        int ret = -501;
        if (mRtcEngine == null) {
            return ret;
        }
        return engineCodeToRtcCode(mRtcEngine.stopAudioDump());
    }

    @Override
    public int setLocalVoiceChangerPreset(NERtcVoiceChangerType type) {
        Trace.i("NERtcImpl", "setLocalVoiceChanger:" + type + ", value:" + type.value());
        int ret = -501;
        if (mRtcEngine == null) {
            return ret;
        }
        // Sends the preset's numeric value, not the enum, to the engine; the reverb and
        // equalization presets below do the same.
        return engineCodeToRtcCode(mRtcEngine.setLocalVoiceChangerPreset(type.value()));
    }

    @Override
    public int setLocalVoiceReverbPreset(NERtcVoiceReverbType type) {
        Trace.i("NERtcImpl", "setLocalVoiceReverbPreset:" + type + ", value:" + type.value());
        int ret = -501;
        if (mRtcEngine == null) {
            return ret;
        }
        return engineCodeToRtcCode(mRtcEngine.setLocalVoiceReverbPreset(type.value()));
    }

    @Override
    public int setLocalVoiceEqualizations(int[] bandGain) {
        int ret = -501;
        if (mRtcEngine == null) {
            return ret;
        }
        // The band gain array goes to the engine as is, with no length or range checks and no
        // logging.
        return engineCodeToRtcCode(mRtcEngine.setLocalVoiceEqualizations(bandGain));
    }

    @Override
    public int setLocalVoiceEqualizationPreset(NERtcVoiceEqualizationType type) {
        Trace.i("NERtcImpl", "setLocalVoiceEqualizationPreset:" + type + ", value:" + type.value());
        int ret = -501;
        if (mRtcEngine == null) {
            return ret;
        }
        return engineCodeToRtcCode(mRtcEngine.setLocalVoiceEqualizationPreset(type.value()));
    }

    @Override
    public int setupLocalSubStreamVideoCanvas(IVideoRender render) {
        Trace.i("NERtcImpl", "setupLocalSubStreamVideoCanvas: " + render);
        int ret = -501;
        if (mRtcEngine == null) {
            return ret;
        }

        // The screen-share source key routes this render to the substream rather than the camera
        // stream.
        ret = setLocalRender("screen-share-default", render);

        // The render's mirror is switched off only after a successful bind with a non-null render.
        if (ret == 0 && render != null) {
            render.setMirror(false);
        }
        return engineCodeToRtcCode(ret);
    }

    @Override
    public int setupRemoteSubStreamVideoCanvas(IVideoRender render, long uid) {
        Trace.i("NERtcImpl", "setupRemoteSubStreamVideoCanvas uid: " + uid + " render: " + render);
        int ret = -501;
        if (mRtcEngine == null) {
            return ret;
        }

        // Binds the render to uid's screen-share source; unlike the local substream, the render's
        // mirror is left unchanged here.
        ret = setRemoteRender(uid, "screen-share-default", render);

        return engineCodeToRtcCode(ret);
    }

    @Override
    public int startScreenCapture(NERtcScreenConfig screenConfig, Intent mediaProjectionPermissionResultData,
                                  MediaProjection.Callback mediaProjectionCallback) {
        Trace.i("NERtcImpl", "startScreenCapture profile: " + screenConfig + " intent: " + mediaProjectionPermissionResultData + " callback: " + mediaProjectionCallback + " current Role: " + currentRole);

        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "screen-share-default");
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "startScreenCapture sdk uninitialized");
            return -700;
        } else if (videoInfo.isVideoStarted) {
            Trace.w("NERtcImpl", "startScreenCapture cancel because has already startScreenCapture");
            return -700;
        }
        int ret = 0;

        if (mStatus != 5 && !mFailOverLeave && currentRole == 0) {
            ret = startLocalScreenInternal(screenConfig, mediaProjectionPermissionResultData, mediaProjectionCallback);
            ret = engineCodeToRtcCode(ret);
        } else {
            // cache the request until the session is usable again
            Trace.w("NERtcImpl", "startScreenCapture but is fail over so cache it!");
            // Marking the stream started makes later startScreenCapture calls return -700 and lets
            // stopScreenCapture clear the cached request.
            videoInfo.isVideoStarted = true;
            videoInfo.screenIntent = mediaProjectionPermissionResultData;
            videoInfo.screenCallback = mediaProjectionCallback;
            videoInfo.screenConfig = screenConfig;
        }

        HashMap<String, Object> param = new HashMap<>();
        // Only the screen profile is reported, not the intent or the callback.
        param.put("screenProfile", screenConfig.videoProfile);
        reportApiEvent("startScreenCapture", ret, param);
        return ret;
    }

    @Override
    public void stopScreenCapture() {
        Trace.i("NERtcImpl", "stopScreenCapture");
        int ret = stopScreenCaptureInternal();
        reportApiEvent("stopScreenCapture", ret, null);
    }

    private int stopScreenCaptureInternal() {
        // The hardware encoder's screen-cast mode is cleared first, even when the engine is null
        // or no capture is running.
        HardwareVideoEncoder.setScreenCast(false);
        int ret = -501;
        if (mRtcEngine != null) {
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "screen-share-default");
            // Clearing isVideoStarted also cancels a request cached by startScreenCapture, since
            // that request is marked by this same flag.
            if (videoInfo.isVideoStarted) {
                videoInfo.isVideoStarted = false;
                videoInfo.isVideoMuted = false;
                this.stopLocalScreenInternal();
            }
        }
        return ret;
    }

    @Override
    public int subscribeRemoteSubStreamVideo(long uid, boolean subscribe) {
        Trace.i("NERtcImpl", "subscribeRemoteSubStreamVideo uid: " + uid + " subscribe: " + subscribe);
        int ret;
        if (!isValidStatus()) {
            ret = -700;
            Trace.e("NERtcImpl", "subscribeRemoteSubStreamVideo ERR_INVALID_OPERATION");
        } else {
            ret = 0;
            RtcUserInfo rtcUserInfo = mUserSparseArray.get(uid);
            if (rtcUserInfo != null) {
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(rtcUserInfo, "screen-share-default");
                videoInfo.isVideoSubscribed = subscribe;
                if (videoInfo.isVideoStarted) {

                    String sourceId = videoInfo.sourceId;
                    Trace.i("NERtcImpl", "subscribeRemoteSubStreamVideo uid: " + uid + " profile: " + videoInfo.subProfile + " sourceId: " + sourceId);
                    // The engine call uses the remote stream's stored subProfile and sourceId.
                    ret = engineCodeToRtcCode(subscribe ? mRtcEngine.subscribeVideo(uid, videoInfo.subProfile, sourceId) : mRtcEngine.unsubscribeVideo(uid, sourceId));
                    // After a successful subscribe, the stored render is set up and attached to
                    // the remote source. An unsubscribe does not detach the render here.
                    if (ret == 0 && subscribe && videoInfo.videoRender != null) {
                        initRender(uid, videoInfo.videoRender, videoInfo.videoType);
                        mRtcEngine.setRemoteVideoRender(videoInfo.videoRender, uid, sourceId);
                    }
                }
                // Clears the last frame shown on an NERtcVideoView on unsubscribe, whether or not
                // the stream was started.
                if (!subscribe && videoInfo.videoRender instanceof NERtcVideoView) {
                    ((NERtcVideoView)videoInfo.videoRender).clearImage();
                }
            }
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        param.put("subscribe", subscribe);
        reportApiEvent("subscribeRemoteSubStreamVideo", ret, param);
        return ret;
    }


    /**
     * Maps a publish profile to capture size and rate. Profile 1 gives 320x240 at 15 fps, 2 gives
     * 640x360, and 4 gives 1920x1080. Any other value, such as 0 or 3, falls to 1280x720. Every
     * profile except 1 uses 30 fps.
     */
    private RtcVideoFrame getVideoFrameByProfile(int profile){
        RtcVideoFrame videoFrame = new RtcVideoFrame();
        switch (profile){
            case 1:
                videoFrame.width = 320;
                videoFrame.height = 240;
                videoFrame.fps = 15;
                break;
            case 2:
                videoFrame.width = 640;
                videoFrame.height = 360;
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
     * Holds the last enable value passed to setExternalVideoSource while an engine exists.
     */
    private boolean mIsExternalVideoSource;

    /**
     * Reset to false whenever the external capturer is created or released.
     */
    private boolean mIsExternalVideoSourceSetFormat = false;

    /**
     * Guards the external capturer and the fields tied to it. Java monitors are reentrant, so the
     * helpers can lock it again from inside setExternalVideoSource.
     */
    private final Object mExternalLock = new Object();

    /**
     * Set by createExternalCapturer and cleared by releaseExternalCapturer.
     */
    private IVideoCapturer mExternalCapturer;

    /* external handler thread */
    private Handler mEglHandler;

    /* external i420 buffer */
    private byte[] mExternalI420Buffer;

    /**
     * Released and set to null on mEglHandler's thread when the external capturer is released.
     */
    private YuvConverter yuvConverter;

    @Override
    public void setExternalVideoSource(boolean enable) {
        Trace.i("NERtcImpl", "setExternalVideoSource: " + enable);
        int ret = -501;

        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setExternalVideoSource failed sdk uninitialized !");
        } else  {
            synchronized (mExternalLock) {
                if (enable) {
                    if (mExternalCapturer != null) {
                        Trace.e("NERtcImpl", "externalVideoSource already enabled");
                    } else {
                        createExternalCapturer();
                    }
                } else {
                    releaseExternalCapturer();
                }
                // Set even on a repeated enable, so it holds the last request.
                mIsExternalVideoSource = enable;
                ret = 0;
            }
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        reportApiEvent("setExternalVideoSource", ret, param);
    }

    /**
     * Asks the engine for an external capturer and sets its format from the local camera stream's
     * publish profile. For example, pubProfile 2 gives 640x360 at 30 fps. The check inside the
     * lock means a second call keeps the first capturer.
     */
    private void createExternalCapturer() {
        synchronized (mExternalLock) {
            if (mExternalCapturer == null) {
                mExternalCapturer = mRtcEngine.createExternalVideoCapturer();
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
                RtcVideoFrame videoFrame = getVideoFrameByProfile(videoInfo.pubProfile);
                mExternalCapturer.setFormat(videoFrame.width, videoFrame.height, videoFrame.fps);
                mIsExternalVideoSourceSetFormat = false;
                // External frames are shown unmirrored in the local render.
                if (videoInfo.videoRender != null) {
                    videoInfo.videoRender.setMirror(false);
                }
            }
        }
    }

    private void releaseExternalCapturer() {
        synchronized (mExternalLock) {
            if (mExternalCapturer != null) {
                // The field is cleared before the engine destroys the capturer.
                mExternalCapturer = null;
                mRtcEngine.destroyExternalVideoCapturer();
                mIsExternalVideoSourceSetFormat = false;
                Trace.i("NERtcImpl", "destroyExternalVideoCapturer in setExternalVideoSource false");
                mExternalI420Buffer = null;
                if (mEglHandler != null) {
                    // the converter is released on the handler thread that owns it
                    mEglHandler.post( () -> {
                        if (yuvConverter != null) {
                            yuvConverter.release();
                            yuvConverter = null;
                        }
                    });
                }
                mEglHandler = null;
                // Local preview mirroring is restored from the camera settings. It is on only when
                // front mirroring is enabled and the front camera is in use, so the back camera
                // gives false.
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
                if (videoInfo.videoRender != null) {
                    videoInfo.videoRender.setMirror(mLocalFrontPreviewMirror && mFrontCamera);
                }
            }
        }
    }
}
