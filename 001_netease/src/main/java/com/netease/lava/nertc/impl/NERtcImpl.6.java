/*
 * Implements part of the RTC engine facade. Public API methods check the engine handle and the
 * volatile status, update the per-user audio and video state kept in mUserSelf and
 * mUserSparseArray, call mRtcEngine, and report the outcome through Trace, FunctionEvent and
 * PluginManager. The private *Internal helpers hold the raw engine calls for screen share, audio
 * and video and return engine codes, which public callers pass through engineCodeToRtcCode. Camera
 * zoom, torch and exposure calls act only when the status is 1 or 3 and a camera exists. While
 * local video is not started, their values are also kept in mCameraParam, which switchCamera
 * clears.
 */
package com.netease.lava.nertc.impl;
import android.content.Intent;
import android.media.projection.MediaProjection;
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
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ApiCounter;
import com.netease.lava.nertc.reporter.device.AudioErrorCodeEvent;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.video.render.ILavaVideoRender;
import com.netease.lava.webrtc.HardwareVideoEncoder;
import com.netease.lava.webrtc.NetworkMonitor;
import java.util.HashMap;
import java.util.Map;

/**
 * Through the interfaces it implements, this object receives engine, stats, audio-device, network,
 * area-focus and stats-report callbacks. setCameraExposurePosition registers this same instance as
 * the camera's focus and metering callback.
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver,
        CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback, INativeApiBridge {

    /**
     * Every method here checks this for null first: the internal helpers then return -1, and most
     * public methods return 30005.
     */
    private ILavaRtcEngine mRtcEngine;

    private RtcCameraParam mCameraParam;//摄像头参数

    private RtcUserInfo mUserSelf = new RtcUserInfo();//本地用户
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();//房间里所有用户

    /**
     * Volatile because it is read across threads. Here, 1 and 3 allow camera queries. switchCamera
     * refuses 2, which its log calls joining, and treats 3 as the state where the started video is
     * switched instead of the preview.
     */
    private volatile int mStatus = 1;//引擎的状态
    /**
     * Flipped only when a switch returns 0. It is combined with mLocalFrontPreviewMirror to set
     * the local render's mirror.
     */
    private boolean mFrontCamera = true;//当前摄像头是否是前置
    private boolean mLocalFrontPreviewMirror = true;//本地预览开启时是否开启镜像，默认开启

    /**
     * When true, stopLocalVideoInternal releases the external capturer before stopping the engine
     * video.
     */
    private boolean mIsExternalVideoSource;//视频源是否是外部源

    /**
     * A non-null value makes switchCamera refuse with 30005 before any status check.
     */
    private IVideoCapturer mExternalCapturer;//外部源视频采集

    /**
     * Starts screen capture on the local user's "screen-share-default" video slot. The checks run
     * in this order: a null engine gives -1, any null argument gives -3, and the audience role
     * gives 403. The render is initialised and attached before startScreenCast is called. Only on
     * result 0 is the slot marked started, with the config, intent and callback stored in it. The
     * FunctionEvent is committed on success and failure alike, carrying the caller's reason.
     */
    private int startLocalScreenInternal(NERtcScreenConfig screenConfig, Intent intent, MediaProjection.Callback callback, String reason) {
        if (mRtcEngine == null) {
            return -1;
        }

        if (screenConfig == null || intent == null || callback == null) {
            Trace.e("NERtcImpl", "startLocalScreenInternal failed , kErrorInvalidParam ");
            return -3;
        }

        if (isAudience()) {
            Trace.w("NERtcImpl", "startLocalScreenInternal cancel because is audience");
            return 403;
        }

        RtcUserInfo.VideoInfo info = getVideoInfo(mUserSelf, "screen-share-default");
        initRender(mUserSelf.userId, info.videoRender, info.videoType);

        mRtcEngine.setScreenCastRender(info.videoRender);
        int result = mRtcEngine.startScreenCast(getScreenEncoderConfigure(screenConfig), intent, callback);
        if (result == 0) {
            // The hardware encoder is told that screen cast is active only after the engine
            // accepted the start.
            HardwareVideoEncoder.setScreenCast(true);
            info.isVideoStarted = true;
            // The max and published profiles both take the requested screen profile.
            info.maxProfile = screenConfig.videoProfile;
            info.pubProfile = screenConfig.videoProfile;
            info.screenConfig = screenConfig;
            info.screenIntent = intent;
            info.screenCallback = callback;
            Trace.i("NERtcImpl", "startLocalScreenInternal success");
        } else {
            Trace.e("NERtcImpl", "startLocalScreenInternal failed");
        }

        FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, true, "screen , pubProfile: " + info.pubProfile + " , pubRet: " + result + ", reason: " + reason);

        return result;
    }

    /**
     * Starts local audio for streamType, passing 4 as the second engine argument. The stop path
     * passes the same value, and the mixer helpers pass 8. Audience users get 403 without an
     * engine call. updateAudioRecordFlag runs before startAudio here, but after stopAudio in
     * stopLocalAudioInternal.
     */
    private int startLocalAudioInternal(int streamType, String reason) {
        if (mRtcEngine == null) {
            return -1;
        }

        if (isAudience()) {
            Trace.w("NERtcImpl", "startLocalAudioInternal err because is audience , type:" + streamType);
            return 403;
        }

        updateAudioRecordFlag();
        int result = mRtcEngine.startAudio(streamType, 4);

        if (result != 0) {
            Trace.e("NERtcImpl", "startLocalAudio failed , ret : " + result + ", type:" + streamType);
        }

        // Engine code -11 is reported as AudioErrorCodeEvent 40000 and raised through onError with
        // 40000. The method still returns the raw -11 to its caller.
        if (result == -11) {
            // no record permission
            int errorCode = 40000;
            PluginManager.reportEvent(new AudioErrorCodeEvent(errorCode, "start audio but no permission"));
            onError(errorCode, false);
        }

        // streamType 0 is logged as the main audio function; any other value is logged as the
        // pub/sub audio function.
        FunctionEvent.commit(
                streamType == 0 ?
                        FunctionEvent.FUNCTION_AUDIO : FunctionEvent.FUNCTION_PUB_SUB_AUDIO,
                true, "ret: " + result + " , reason: " + reason);

        return result;
    }

    /**
     * Stops audio for streamType and refreshes the record flag after the engine call, then commits
     * a stop event. It returns the raw engine code.
     */
    private int stopLocalAudioInternal(int streamType, String reason) {
        if (mRtcEngine == null) {
            return -1;
        }

        int result = mRtcEngine.stopAudio(streamType, 4);
        updateAudioRecordFlag();

        FunctionEvent.commit(
                streamType == 0 ?
                        FunctionEvent.FUNCTION_AUDIO : FunctionEvent.FUNCTION_PUB_SUB_AUDIO,
                false, "ret: " + result + " , reason: " + reason);

        return result;
    }

    /**
     * Starts audio with stream 0 and flag 8 only when the task has sendEnabled true and
     * sendWitchAudioType 0. A null task or engine, or any other task setting, makes this a silent
     * no-op. stopAudioForMixerInternal applies the identical test, so start and stop stay paired.
     */
    private void startAudioForMixerInternal(RtcAudioTask audioTask) {
        if (audioTask == null || mRtcEngine == null) {
            return;
        }

        if (!audioTask.sendEnabled || audioTask.sendWitchAudioType != 0) {
            return;
        }

        mRtcEngine.startAudio(0, 8);
    }

    private void stopAudioForMixerInternal(RtcAudioTask audioTask) {
        if (audioTask == null || mRtcEngine == null) {
            return;
        }

        if (!audioTask.sendEnabled || audioTask.sendWitchAudioType != 0) {
            return;
        }

        mRtcEngine.stopAudio(0, 8);
    }

    /**
     * Re-applies a cached video mute. muteVideo is sent only if the default video slot is marked
     * muted; otherwise the method returns 0 with no engine call. muteLocalVideoStream stores that
     * flag even when it cannot apply it, and that stored flag is what this method reads.
     */
    private int tryMuteVideoInternal() {
        if (mRtcEngine == null) {
            return -1;
        }

        int result = 0;
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        if (videoInfo.isVideoMuted) {
            result = mRtcEngine.muteVideo();
            Trace.i("NERtcImpl", "muteVideo , ret : " + result);
        }

        return result;
    }

    /**
     * Same cached-mute pattern for audio, keyed by streamType. An unmuted slot returns 0 without
     * touching the engine.
     */
    private int tryMuteAudioInternal(int streamType) {
        if (mRtcEngine == null) {
            return -1;
        }

        int result = 0;
        RtcUserInfo.AudioInfo audioInfo = getAudioInfo(mUserSelf, streamType);
        if (audioInfo.isAudioMuted) {
            result = mRtcEngine.muteAudio(streamType);
            Trace.i("NERtcImpl", "muteAudio , ret : " + result + " , type: " + streamType);
        }

        return result;
    }

    /**
     * Clears isVideoStarted before the engine call, so the slot reads as stopped even if stopVideo
     * fails. If video was never started, the method returns 0 and commits no event. A null engine
     * returns 30005 directly instead of going through engineCodeToRtcCode.
     */
    private int stopLocalVideo() {
        Trace.i("NERtcImpl", "stopLocalVideo");

        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "stopLocalVideo failed rtcEngine is null");
            return 30005;
        }
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");

        if (videoInfo.isVideoStarted) {
            videoInfo.isVideoStarted = false;
            return engineCodeToRtcCode(stopLocalVideoInternal("stopLocalVideo"));
        } else {
            return 0;
        }
    }

    /**
     * Releases the external capturer first when an external source is in use, then stops engine
     * video and commits the stop event with the caller's reason. It returns the raw engine code.
     */
    private int stopLocalVideoInternal(String reason) {
        if (mRtcEngine == null) {
            return -1;
        }

        if (mIsExternalVideoSource) {
            releaseExternalCapturer();
        }

        int result = mRtcEngine.stopVideo();

        FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, false, "ret: " + result + " , reason: " + reason);

        return result;
    }

    /**
     * Stops the screen cast and commits a stop event marked "screen". Unlike the start path, it
     * does not reset the slot fields or the encoder's screen-cast flag here.
     */
    private int stopLocalScreenInternal(String reason) {
        if (mRtcEngine == null) {
            return -1;
        }

        int result = mRtcEngine.stopScreenCast();

        FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, false, "screen ret: " + result + " , reason: " + reason);

        return result;
    }

    /**
     * ret starts at 30005 for an invalid status. It becomes 30105 when the uid has no entry in
     * mUserSparseArray, and 0 when the user exists. The engine is called only when the stored
     * subscribe flag or profile differs from the request. For example, repeating a subscribe with
     * the same stream type returns 0 with no engine call. The API event is reported in every case.
     */
    @Override
    public int subscribeRemoteVideoStream(long uid, NERtcRemoteVideoStreamType streamType, boolean subscribe) {
        Trace.i("NERtcImpl", "subscribeRemoteVideoStream uid: " + uid + " streamType: " + streamType + " subscribe: " + subscribe);
        uid = checkUid(uid);
        int ret = 30005;
        RtcUserInfo.VideoInfo info = null;
        if (!isValidStatus()) {
            Trace.e("NERtcImpl", "subscribeRemoteVideoStream ERR_INVALID_OPERATION");
        } else {
            RtcUserInfo userInfo = mUserSparseArray.get(uid);

            ret = userInfo != null ? 0 : 30105;
            info = userInfo != null ? getVideoInfo(userInfo, "video-default") : null;
            // The low stream type maps to subProfile 1; any other value, including null, maps to
            // 4.
            int subProfile = streamType == NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeLow ? 1 : 4;

            if (info != null && (info.isVideoSubscribed != subscribe || subProfile != info.subProfile)) {
                // The cached state is written before the engine call, so it holds the requested
                // state even when that call fails.
                info.subProfile = subProfile;
                info.isVideoSubscribed = subscribe;
                info.isVideoManualUnSub = !subscribe;

                if (subscribe) {
                    ret = subscribeVideoInner(uid, info.sourceId, info.subProfile);
                } else {
                    ret = mRtcEngine.unsubscribeVideo(uid, info.sourceId);
                    // On unsubscribe, a render that is an ILavaVideoRender has its image cleared,
                    // so the last remote frame is not left on it.
                    if (info.videoRender instanceof ILavaVideoRender) {
                        ((ILavaVideoRender) info.videoRender).clearImage();
                    }
                }

                FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO_SUB, subscribe,
                        "ret :" + ret, uid);
            }
        }

        Map<String, Object> in = new HashMap<>();
        in.put("uid", uid);
        // streamType is reported only for a subscribe. A null type is reported as 0.
        if (subscribe) {
            in.put("streamType", streamType != null ? streamType.ordinal() : 0);
        }
        in.put("subscribe", subscribe);
        PluginManager.reportApiEvent("subscribeRemoteVideoStream", ret, in);
        return ret;
    }

    /**
     * Empty data returns 30003, and that check runs before the status check that returns 30005.
     * Only kNERtcVideoStreamTypeSub sends on the sub stream; any other value, including null,
     * sends on the main stream.
     */
    @Override
    public int sendSEIMsg(String data, NERtcVideoStreamType channelType) {
        ApiCounter.addCount(ApiCounter.INDEX_sendSEIMsgWithStreamChannelType);
        if (StringUtils.isEmpty(data)) {
            Trace.e("NERtcImpl", "sendSEIMsg ENGINE_ERROR_INVALID_PARAM");
            return 30003;
        }
        if (!isValidStatus()) {
            Trace.e("NERtcImpl", "sendSEIMsg ERR_INVALID_OPERATION");
            return 30005;
        }

        return engineCodeToRtcCode(mRtcEngine.sendSEIMsg(data, channelType == NERtcVideoStreamType.kNERtcVideoStreamTypeSub));
    }

    /**
     * Same checks and codes as the two-argument overload, but always sends on the main stream.
     */
    @Override
    public int sendSEIMsg(String data) {
        ApiCounter.addCount(ApiCounter.INDEX_sendSEIMsg);
        if (StringUtils.isEmpty(data)) {
            Trace.e("NERtcImpl", "sendSEIMsg ENGINE_ERROR_INVALID_PARAM");
            return 30003;
        }
        if (!isValidStatus()) {
            Trace.e("NERtcImpl", "sendSEIMsg ERR_INVALID_OPERATION");
            return 30005;
        }

        return engineCodeToRtcCode(mRtcEngine.sendSEIMsg(data, false));
    }

    /**
     * Delegates with stream type 0. The report records the internal call's result.
     */
    @Override
    public int muteLocalAudioStream(boolean mute) {
        Trace.i("NERtcImpl", "muteLocalAudioStream: " + mute);
        int ret = muteLocalAudioStreamInternal(mute, 0);
        Map<String, Object> in = new HashMap<>();
        in.put("mute", mute);
        PluginManager.reportApiEvent("muteLocalAudioStream", ret, in);
        return ret;
    }

    /**
     * Stores the mute flag first, then applies it only when the status is valid and the default
     * video is started. Otherwise the method returns 0 and logs that the flag is cached for
     * tryMuteVideoInternal.
     */
    @Override
    public int muteLocalVideoStream(boolean mute) {
        Trace.i("NERtcImpl", "muteLocalVideoStream: " + mute);
        int ret = 0;
        RtcUserInfo.VideoInfo info = getVideoInfo(mUserSelf, "video-default");
        info.isVideoMuted = mute;

        if (isValidStatus() && info.isVideoStarted) {
            ret = engineCodeToRtcCode(mute ? mRtcEngine.muteVideo() : mRtcEngine.unMuteVideo());
        } else {
            Trace.w("NERtcImpl", "cache muteLocalVideoStream , status : " + isValidStatus() + " , video start : " + info.isVideoStarted);
        }

        Map<String, Object> in = new HashMap<>();
        in.put("mute", mute);
        PluginManager.reportApiEvent("muteLocalVideoStream", ret, in);
        return ret;
    }

    /**
     * Refuses with 30005 when the engine is null, an external capturer is set, the status is 2, or
     * the needed stream is not running. Each early refusal reports before it returns. In status 3
     * the engine switches the running camera. In any other status the preview is stopped and
     * restarted on the opposite camera with the published profile.
     */
    @Override
    public int switchCamera() {
        Trace.i("NERtcImpl", "switchCamera");
        int ret = 30005;

        if (mRtcEngine != null) {
            if (mExternalCapturer != null) {
                Trace.w("NERtcImpl", "switchCamera in externalVideoSource mode so cancel");
                PluginManager.reportApiEvent("switchCamera", ret);
                return engineCodeToRtcCode(ret);
            }

            if (mStatus == 2) {
                Trace.w("NERtcImpl", "switchCamera on joining so cancel");
                PluginManager.reportApiEvent("switchCamera", ret);
                return engineCodeToRtcCode(ret);
            }

            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
            if (mStatus == 3) {
                if (!videoInfo.isVideoStarted) {
                    Trace.w("NERtcImpl", "switchCamera video not started so cancel");
                    PluginManager.reportApiEvent("switchCamera", ret);
                    return engineCodeToRtcCode(ret);
                }
                ret = mRtcEngine.switchCamera();
            } else {
                if (!mUserSelf.isVideoPreview) {
                    Trace.w("NERtcImpl", "switchCamera preview not started so cancel");
                    PluginManager.reportApiEvent("switchCamera", ret);
                    return engineCodeToRtcCode(ret);
                }
                mRtcEngine.stopPreview();
                // Passes !mFrontCamera because mFrontCamera is flipped only after a 0 result.
                ret = mRtcEngine.startPreview(!mFrontCamera, videoInfo.pubProfile);
            }

            if (ret == 0) {
                mFrontCamera = !mFrontCamera;
            }

            // The render is re-attached and its mirror recomputed even when ret is non-zero. For
            // example, with mirroring enabled and the back camera now active, setMirror(false) is
            // called.
            IVideoRender localRender = videoInfo.videoRender;
            if (localRender != null) {//切换摄像头后需要重新设置本地渲染
                mRtcEngine.setLocalVideoRender(localRender);
                //前置默认镜像
                localRender.setMirror(mLocalFrontPreviewMirror && mFrontCamera);
            }

            // Cached camera settings are dropped after every switch attempt, whatever ret is.
            mCameraParam = null;
        }
        PluginManager.reportApiEvent("switchCamera", ret);
        return engineCodeToRtcCode(ret);
    }

    /**
     * Returns the camera's answer only in status 1 or 3 with a camera present. Any other status, a
     * missing camera or an exception logs a warning and returns false.
     */
    @Override
    public boolean isCameraZoomSupported() {
        ApiCounter.addCount(ApiCounter.INDEX_isCameraZoomSupported);
        boolean result = false;
        if (mRtcEngine != null) {
            try {
                if (mStatus == 1 || mStatus == 3) {
                    if (mRtcEngine.getCamera() != null) {
                        result = mRtcEngine.getCamera().isCameraZoomSupported();
                        Trace.i("NERtcImpl", "isCameraZoomSupported: " + result);
                        return result;
                    }
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "call isCameraZoomSupported failed: " + e.getMessage());
            }
        }
        Trace.w("NERtcImpl", "call isCameraZoomSupported failed,camera not started ");
        return result;
    }

    /**
     * ret is set to 0 before setZoom, so a throwing setZoom is still reported as -1 through the
     * catch. When video is not started, the factor is also kept in mCameraParam. The method
     * returns nothing, so its result is visible only in the API report.
     */
    @Override
    public void setCameraZoomFactor(int factor) {
        Trace.i("NERtcImpl", "setCameraZoomFactor: " + factor);
        int ret = 30005;
        if (mRtcEngine != null) {
            try {
                if (mStatus == 1 || mStatus == 3) {
                    if (mRtcEngine.getCamera() != null) {
                        ret = 0;
                        mRtcEngine.getCamera().setZoom(factor);

                        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
                        if (!videoInfo.isVideoStarted) {
                            if (mCameraParam == null) {
                                mCameraParam = new RtcCameraParam();
                            }
                            mCameraParam.zoomValue = factor;
                        }
                    }
                }
            } catch (Exception e) {
                ret = -1;
                Trace.w("NERtcImpl", "setCameraZoomFactor: " + factor + " failed: " + e.getMessage());
            }
        }
        Map<String, Object> in = new HashMap<>();
        in.put("factor", factor);
        PluginManager.reportApiEvent("setCameraZoomFactor", ret, in);
    }

    /**
     * Returns 0 when the camera is unavailable or the call throws, so that value cannot be told
     * apart from a real zoom of 0.
     */
    @Override
    public int getCameraCurrentZoom() {
        ApiCounter.addCount(ApiCounter.INDEX_getCameraCurrentZoom);
        int result = 0;
        if (mRtcEngine != null) {
            try {
                if (mStatus == 1 || mStatus == 3) {
                    if (mRtcEngine.getCamera() != null) {
                        result = mRtcEngine.getCamera().getCurrentZoom();
                    }
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "getCameraCurrentZoom failed: " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Same gating as getCameraCurrentZoom. 0 means either no camera or a failed call.
     */
    @Override
    public int getCameraMaxZoom() {
        ApiCounter.addCount(ApiCounter.INDEX_getCameraMaxZoom);
        int result = 0;
        if (mRtcEngine != null) {
            try {
                if (mStatus == 1 || mStatus == 3) {
                    if (mRtcEngine.getCamera() != null) {
                        result = mRtcEngine.getCamera().getMaxZoom();
                    }
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "getCameraMaxZoom failed: " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Same gating as isCameraZoomSupported: false also covers a missing camera, a wrong status and
     * exceptions.
     */
    @Override
    public boolean isCameraTorchSupported() {
        ApiCounter.addCount(ApiCounter.INDEX_isCameraTorchSupported);
        boolean result = false;
        if (mRtcEngine != null) {
            try {
                if (mStatus == 1 || mStatus == 3) {
                    if (mRtcEngine.getCamera() != null) {
                        result = mRtcEngine.getCamera().isCameraTorchSupported();
                        Trace.i("NERtcImpl", "isCameraTorchSupported: " + result);
                        return result;
                    }
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "call isCameraTorchSupported failed: " + e.getMessage());
            }
        }
        Trace.w("NERtcImpl", "call isCameraTorchSupported failed,camera not started ");
        return result;
    }

    /**
     * Unlike zoom, the flag is cached before setFlash is called, and ret is the camera's own
     * result. An exception gives -1, and an unavailable camera or wrong status gives 30005.
     */
    @Override
    public int setCameraTorchOn(boolean on) {
        Trace.i("NERtcImpl", "setCameraTorchOn: " + on);
        int ret = 30005;
        if (mRtcEngine != null) {
            try {
                if (mStatus == 1 || mStatus == 3) {
                    if (mRtcEngine.getCamera() != null) {
                        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
                        if (!videoInfo.isVideoStarted) {
                            if (mCameraParam == null) {
                                mCameraParam = new RtcCameraParam();
                            }
                            mCameraParam.isFlashOn = on;
                        }
                        ret = mRtcEngine.getCamera().setFlash(on);
                    }
                }
            } catch (Exception e) {
                ret = -1;
                Trace.w("NERtcImpl", "setCameraTorchOn: " + on + " failed: " + e.getMessage());
            }
        }
        Map<String, Object> in = new HashMap<>();
        in.put("on", on);
        PluginManager.reportApiEvent("setCameraTorchOn", ret, in);
        return ret;
    }

    /**
     * Same gating as the other support queries. false also covers a missing camera, a wrong status
     * and exceptions.
     */
    @Override
    public boolean isCameraExposurePositionSupported() {
        ApiCounter.addCount(ApiCounter.INDEX_isCameraExposurePositionSupported);
        boolean result = false;
        if (mRtcEngine != null) {
            try {
                if (mStatus == 1 || mStatus == 3) {
                    if (mRtcEngine.getCamera() != null) {
                        result = mRtcEngine.getCamera().isCameraExposurePositionSupported();
                        Trace.i("NERtcImpl", "isCameraExposurePositionSupported: " + result);
                        return result;
                    }
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "call isCameraExposurePositionSupported failed: " + e.getMessage());
            }
        }
        Trace.w("NERtcImpl", "call isCameraExposurePositionSupported failed,camera not started ");
        return result;
    }

    /**
     * Registers this object as the focus and metering callback, then sets metering areas at (x,
     * y). ret becomes 0 only after both calls return. The coordinates are cached only while video
     * is not started. A null engine logs a warning and reports 30005. A status other than 1 or 3,
     * or a missing camera, reports 30005 without that log.
     */
    @Override
    public int setCameraExposurePosition(float x, float y) {
        Trace.i("NERtcImpl", "setCameraExposurePosition: " + x + "," + y);
        int ret = 30005;
        if (mRtcEngine != null) {
            try {
                if (mStatus == 1 || mStatus == 3) {
                    if (mRtcEngine.getCamera() != null) {
                        mRtcEngine.getCamera().setFocusAndMeteringCallback(this);
                        mRtcEngine.getCamera().setMeteringAreas(x, y);

                        ret = 0;
                        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
                        if (!videoInfo.isVideoStarted) {
                            if (mCameraParam == null) {
                                mCameraParam = new RtcCameraParam();
                            }
                            mCameraParam.exposureX = x;
                            mCameraParam.exposureY = y;
                        }
                    }
                }
            } catch (Exception e) {
                ret = -1;
                Trace.w("NERtcImpl", "setCameraExposurePosition failed: " + e.getMessage());
            }
        } else {
            Trace.w("NERtcImpl", "setCameraExposurePosition: " + x + "," + y + " failed,camera not started");
        }
        Map<String, Object> in = new HashMap<>();
        in.put("x", x);
        in.put("y", y);
        PluginManager.reportApiEvent("setCameraExposurePosition", ret, in);
        return ret;
    }

}
