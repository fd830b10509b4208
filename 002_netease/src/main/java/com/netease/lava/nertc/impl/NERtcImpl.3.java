/*
 * Drives local camera video, screen casting and audio through the RTC engine, and keeps each
 * user's publish and subscribe state in RtcUserInfo records so that requests made before a stream
 * can act are stored on flags rather than lost. Public calls check mStatus or isValidStatus and
 * update flags on mUserSelf or on a remote user's VideoInfo. They call the engine only when the
 * matching stream is started, then convert the engine code with engineCodeToRtcCode and report the
 * call. startLocalVideo stops any preview, starts capture through startLocalVideoInternal, then
 * reapplies a stored mute through tryMuteVideoInternal. Camera zoom calls reach the engine's
 * camera only in status 1 or 3.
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
import com.netease.lava.api.IVideoCapturer;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCVideoEncoderConfigure;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.HardwareVideoEncoder;
import com.netease.lava.webrtc.NetworkMonitor;
import java.util.HashMap;

// This file is an excerpt of a larger class. It covers local audio and video start/stop,
// screen sharing, remote stream subscription, SEI messages, mute controls and camera zoom
// and switching. The members below are declared elsewhere in the class and are used here:
//   private void reportApiEvent(String tag, int ret, HashMap<String, Object> param)
//   private void onError(int errorCode)
//   private boolean isValidStatus()
//   private RtcUserInfo.VideoInfo getVideoInfo(RtcUserInfo userInfo, String sourceId)
//   private void createExternalCapturer()
//   private void releaseExternalCapturer()
//   private void recoverCameraParam()
//   private int engineCodeToRtcCode(int engineCode)
//   private void initRender(long uid, IVideoRender render, int videoType)
//   private boolean isAudience()
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback {
    private ILavaRtcEngine mRtcEngine;
    /**
     * Local user state; its videoMap holds one VideoInfo per source id, and the code here uses
     * "video-default" for the camera and "screen-share-default" for the screen cast.
     */
    private RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Remote users keyed by uid; a uid with no entry makes subscribeRemoteVideoStream return 0
     * without doing anything.
     */
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    /**
     * Channel state read across threads; the values compared here are 1, 2 (switchCamera cancels),
     * 3 (enableLocalVideo acts and switchCamera switches live) and 5 (startLocalVideo only marks
     * the video as started).
     */
    private volatile int mStatus;
    /**
     * Facing passed to startVideo; switchCamera flips it only when the engine returns 0, so it
     * follows the camera that is actually open.
     */
    private boolean mFrontCamera = true;
    /**
     * Zoom set while video is not started; switchCamera discards it because it was set on the
     * previous camera.
     */
    private RtcCameraParam mCameraParam;
    /**
     * Mirroring is applied to the local render only while the front camera is active.
     */
    private boolean mLocalFrontPreviewMirror = true;
    /**
     * Holds the last enableLocalVideo request, even when that call could not act on the engine.
     */
    private boolean mAutoStartVideo = false;
    /**
     * Becomes the simulcast flag of the camera encoder config; the screen encoder always turns
     * simulcast off.
     */
    private boolean mEnableDualStream = true;
    /**
     * Picks the degradation used for DEGRADATION_DEFAULT: 0 maps to 3 and 1 maps to 2.
     */
    private int mChannelProfile = 0;
    private volatile boolean mFailOverLeave = false;
    /**
     * When set, an external capturer is created before the video starts and released before it
     * stops, and camera parameters are not restored.
     */
    private boolean mIsExternalVideoSource;
    /**
     * While non-null, switchCamera refuses to act.
     */
    private IVideoCapturer mExternalCapturer;
    private volatile int currentRole = 0;

    /**
     * Keeps a render attached to at most one stream before it is bound to (uid, sourceId). If uid
     * is remote, every local VideoInfo holding the render is unbound. Then the remote users are
     * scanned, and the first VideoInfo of a different user holding it is unbound. Bindings of the
     * same uid are left alone, even under another sourceId.
     */
    private void checkRender(IVideoRender render, long uid, String sourceId) {
        if (uid != mUserSelf.userId) {// must be remote
            for (RtcUserInfo.VideoInfo videoInfo : mUserSelf.videoMap.values()) {
                if (render == videoInfo.videoRender) {
                    Trace.w("NERtcImpl", "setupVideoCanvas local render: " + render + " has bind in uid: " + mUserSelf.userId + " sourceId:" + sourceId + " so unbind");
                    mRtcEngine.setLocalVideoRender(null);
                    videoInfo.videoRender = null;
                }
            }
        }

        int len = mUserSparseArray.size();
        for (int i = 0; i < len; i++) {
            RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
            // Users with no video sources cannot hold the render.
            if (userInfo.videoMap.isEmpty())
                continue;
            for (RtcUserInfo.VideoInfo videoInfo : userInfo.videoMap.values()) {
                if (render == videoInfo.videoRender) {
                    if (userInfo.userId != uid) {
                        Trace.w("NERtcImpl", "setupVideoCanvas sourceId: " + sourceId + " remote render: " + render + " has bind in uid: " + userInfo.userId + " so unbind");
                        mRtcEngine.setRemoteVideoRender(null, userInfo.userId, videoInfo.sourceId);
                        videoInfo.videoRender = null;
                        // Returns after the first remote unbinding, so at most one remote binding
                        // is removed per call.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Only a non-audience user in status 3 with an engine starts or stops video. In any other case
     * the call records mAutoStartVideo, reports, and returns 0.
     */
    @Override
    public int enableLocalVideo(boolean enable) {
        Trace.i("NERtcImpl", "enableLocalVideo: " + enable + " , role : " + currentRole);
        int ret = 0;
        // Stored before the state check so the request is kept even when nothing is started now.
        mAutoStartVideo = enable;

        if (!isAudience() && mStatus == 3 && mRtcEngine != null) {
            if (enable)
                ret = startLocalVideo();
            else
                ret = stopLocalVideo();
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        reportApiEvent("enableLocalVideo", ret, param);
        return ret;
    }

    /**
     * Always sets the profile from the local "video-default" VideoInfo. Width, height, frame
     * rates, bitrates, simulcast and degradation are set only when videoConfig is non-null.
     */
    private RTCVideoEncoderConfigure getVideoEncodeConfigure() {
        RTCVideoEncoderConfigure configure = new RTCVideoEncoderConfigure();
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        configure.setProfile(videoInfo.pubProfile);

        if (videoInfo.videoConfig != null) {
            configure.setWidth(videoInfo.videoConfig.width);
            configure.setHeight(videoInfo.videoConfig.height);
            configure.setFramerate(videoInfo.videoConfig.frameRate.getValue());
            configure.setMinFrameRate(videoInfo.videoConfig.minFramerate);
            configure.setBitrate(videoInfo.videoConfig.bitrate);
            configure.setMinBitrate(videoInfo.videoConfig.minBitrate);
            configure.setSimulcast(mEnableDualStream);
            // 视频编码质量偏好
            switch (videoInfo.videoConfig.degradationPrefer) {
                // Example: DEGRADATION_DEFAULT with mChannelProfile 0 gives 3 and with 1 gives 2.
                // Any other channel profile leaves degradation unset.
                case DEGRADATION_DEFAULT:
                    if (mChannelProfile == 0) {
                        configure.setDegradation(3);
                    } else if (mChannelProfile == 1) {
                        configure.setDegradation(2);
                    }
                    break;
                case DEGRADATION_MAINTAIN_FRAMERATE:
                    configure.setDegradation(1);
                    break;
                case DEGRADATION_MAINTAIN_QUALITY:
                    configure.setDegradation(2);
                    break;
                // Any other preference falls back to 3, the same value as the default case with
                // channel profile 0.
                default:
                        configure.setDegradation(3);
            }
        }
        return configure;
    }

    /**
     * Builds the screen-cast encoder config from the caller's settings. It never enables
     * simulcast, and it passes contentPrefer as its ordinal, so the order of that enum's constants
     * matters.
     */
    private RTCVideoEncoderConfigure getScreenEncoderConfigure(NERtcScreenConfig screenConfig) {
        RTCVideoEncoderConfigure configure = new RTCVideoEncoderConfigure();
        configure.setProfile(screenConfig.videoProfile);
        configure.setFramerate(screenConfig.frameRate.getValue());
        // Values of zero or below are clamped to 0; for example, a bitrate of -1 becomes 0.
        configure.setMinFrameRate(screenConfig.minFramerate > 0 ? screenConfig.minFramerate : 0);
        configure.setBitrate(screenConfig.bitrate > 0 ? screenConfig.bitrate : 0);
        configure.setMinBitrate(screenConfig.minBitrate > 0 ? screenConfig.minBitrate : 0);
        configure.setSimulcast(false);
        configure.setSubPrefer(screenConfig.contentPrefer.ordinal());
        return configure;
    }

    /**
     * Returns -700 without touching the engine when there is no engine or the camera video is
     * already started, so a second start is rejected.
     */
    private int startLocalVideo() {
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        Trace.i("NERtcImpl", "startLocalVideo profile: " + videoInfo.pubProfile + " frontCamera: " + mFrontCamera);

        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "startLocalVideo failed rtcEngine is null");
            return -700;
        } else if (videoInfo.isVideoStarted) {
            Trace.w("NERtcImpl", "startLocalVideo cancel because has already startVideo");
            return -700;
        }
        int ret = 0;

        // In status 5 or during a fail-over leave, only isVideoStarted is set and no engine call
        // is made. The return value is then the converted code of 0.
        if (mStatus != 5 && !mFailOverLeave) {
            // Any running preview is stopped and its flag cleared before capture starts.
            if (mUserSelf.isVideoPreview) {
                mRtcEngine.stopPreview();
                mUserSelf.isVideoPreview = false;
            }
            FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, true, String.valueOf(videoInfo.pubProfile));
            ret = startLocalVideoInternal();
            // The started flag follows the engine result; a failure is also raised as error 50001
            // through onError.
            videoInfo.isVideoStarted = ret == 0;
            if (videoInfo.isVideoStarted)
                Trace.i("NERtcImpl", "startLocalVideo success");
            else {
                Trace.e("NERtcImpl", "startLocalVideo failed");
                onError(50001);
            }
            // Reapplies a mute requested while the video was stopped. It runs even after a failed
            // start but acts only when isVideoMuted is set.
            tryMuteVideoInternal();
        } else {
            Trace.w("NERtcImpl", "startLocalVideo but is fail over so cache it!");
            videoInfo.isVideoStarted = true;
        }
        return engineCodeToRtcCode(ret);
    }

    /**
     * Returns raw engine codes: -1 with no engine, 403 for an audience member, otherwise the
     * startVideo result.
     */
    private int startLocalVideoInternal() {
        if (mRtcEngine == null)
            return -1;
        if (isAudience()) {
            Trace.w("NERtcImpl", "startLocalVideoInternal cancel because is audience");
            return 403;
        }

        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        // The render is set up and bound before startVideo, and an external capturer is created
        // before it too.
        initRender(mUserSelf.userId, videoInfo.videoRender, videoInfo.videoType);
        mRtcEngine.setLocalVideoRender(videoInfo.videoRender);
        if (mIsExternalVideoSource)
            createExternalCapturer();

        int ret = mRtcEngine.startVideo(getVideoEncodeConfigure(), mFrontCamera);

        // On success the external-source mode actually used is recorded. Only camera capture gets
        // its stored camera parameters back through recoverCameraParam.
        if (ret == 0) {
            mUserSelf.isExternalVideoStart = mIsExternalVideoSource;
            if (!mIsExternalVideoSource)
                recoverCameraParam();
        }
        return ret;
    }

    /**
     * Returns -1 with no engine, -3 if any argument is null, and 403 for an audience member.
     * Otherwise it binds the screen render and starts the cast.
     */
    private int startLocalScreenInternal(NERtcScreenConfig screenConfig, Intent intent, MediaProjection.Callback callback) {
        if (mRtcEngine == null)
            return -1;
        if (screenConfig == null || intent == null || callback == null) {
            Trace.e("NERtcImpl", "startLocalScreenInternal failed , kErrorInvalidParam ");
            return -3;
        }
        if (isAudience()) {
            Trace.w("NERtcImpl", "startLocalScreenInternal cancel because is audience");
            return 403;
        }
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "screen-share-default");
        initRender(mUserSelf.userId, videoInfo.videoRender, videoInfo.videoType);
        mRtcEngine.setScreenCastRender(videoInfo.videoRender);
        int ret = mRtcEngine.startScreenCast(getScreenEncoderConfigure(screenConfig), intent, callback);

        // Only a successful start records state: it marks the hardware encoder as screen casting,
        // sets maxProfile and pubProfile to the screen profile, and keeps the config, intent and
        // callback on the screen VideoInfo.
        if (ret == 0) {
            HardwareVideoEncoder.setScreenCast(true);
            videoInfo.isVideoStarted = true;
            videoInfo.maxProfile = screenConfig.videoProfile;
            videoInfo.pubProfile = screenConfig.videoProfile;
            videoInfo.screenConfig = screenConfig;
            videoInfo.screenIntent = intent;
            videoInfo.screenCallback = callback;

            Trace.i("NERtcImpl", "startLocalScreenInternal success");
        } else {
            Trace.e("NERtcImpl", "startLocalScreenInternal failed");
        }
        return ret;
    }

    /**
     * Returns -1 with no engine, 403 for an audience member, otherwise the raw startAudio result;
     * no audio flag is changed here.
     */
    private int startLocalAudioInternal() {
        if (mRtcEngine == null)
            return -1;
        if (isAudience()) {
            Trace.w("NERtcImpl", "startLocalAudioInternal err because is audience");
            return 403;
        }
        return mRtcEngine.startAudio();
    }

    /**
     * Only ever mutes and never unmutes; it returns 0 when the stored flag is false.
     */
    private int tryMuteVideoInternal() {
        if (mRtcEngine == null)
            return -1;

        int ret = 0;

        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        if (videoInfo.isVideoMuted) {
            ret = mRtcEngine.muteVideo();
            Trace.i("NERtcImpl", "muteVideo , ret : " + ret);
        }
        return ret;
    }

    /**
     * Audio counterpart of tryMuteVideoInternal, reading the mute flag that muteLocalAudioStream
     * stores on mUserSelf.
     */
    private int tryMuteAudioInternal() {
        if (mRtcEngine == null)
            return -1;
        int ret = 0;
        if (mUserSelf.isAudioMuted) {
            ret = mRtcEngine.muteAudio();
            Trace.i("NERtcImpl", "muteAudio , ret : " + ret);
        }
        return ret;
    }

    /**
     * Stopping video that is not started returns 0 with no engine call, so repeated stops are
     * harmless.
     */
    private int stopLocalVideo() {
        Trace.i("NERtcImpl", "stopLocalVideo");
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "stopLocalVideo failed rtcEngine is null");
            return -700;
        }
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        if (videoInfo.isVideoStarted) {
            // Both flags are cleared before the engine stop and regardless of its result, so a
            // mute does not carry over to the next start.
            videoInfo.isVideoStarted = false;
            videoInfo.isVideoMuted = false;

            FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, false, null);
            return engineCodeToRtcCode(stopLocalVideoInternal());
        }
        return 0;
    }

    /**
     * The external capturer is released before stopVideo; the raw engine code is returned, or -1
     * with no engine.
     */
    private int stopLocalVideoInternal() {
        if (mRtcEngine == null)
            return -1;
        if (mIsExternalVideoSource)
            releaseExternalCapturer();
        return mRtcEngine.stopVideo();
    }



    /**
     * Returns the raw stopScreenCast code, or -1 with no engine; no VideoInfo flag is changed
     * here.
     */
    private int stopLocalScreenInternal() {
        if (mRtcEngine == null)
            return -1;
        return mRtcEngine.stopScreenCast();
    }


    /**
     * Returns -700 when the status is invalid. The choice and the subscribe flag are stored on the
     * remote VideoInfo, but the engine is called only once that user's video is started.
     */
    @Override
    public int subscribeRemoteVideoStream(long uid, NERtcRemoteVideoStreamType streamType, boolean subscribe) {
        Trace.i("NERtcImpl", "subscribeRemoteVideoStream uid: " + uid + " streamType: " + streamType + " subscribe: " + subscribe);
        int ret = -700;

        if (!isValidStatus()) {
            Trace.e("NERtcImpl", "subscribeRemoteVideoStream ERR_INVALID_OPERATION");
        } else {
            ret = 0;
            RtcUserInfo rtcUserInfo = mUserSparseArray.get(uid);
            if (rtcUserInfo != null) {
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(rtcUserInfo, "video-default");
                // Low maps to profile 1 and High copies the remote publish profile. Any other
                // value, including null, keeps the previous subProfile.
                if (streamType == NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeLow) {
                    videoInfo.subProfile = 1;
                } else if (streamType == NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh) {
                    videoInfo.subProfile = videoInfo.pubProfile;
                }
                videoInfo.isVideoSubscribed = subscribe;
                if (videoInfo.isVideoStarted) {
                    String sourceId = videoInfo.sourceId;
                    Trace.i("NERtcImpl", "subscribeRemoteVideoStream uid: " + uid + " profile: " + videoInfo.subProfile + " sourceId: " + sourceId);
                    ret = engineCodeToRtcCode(subscribe ? mRtcEngine.subscribeVideo(uid, videoInfo.subProfile, sourceId) : mRtcEngine.unsubscribeVideo(uid, sourceId));

                    // The render is bound only after a successful subscribe and only if the
                    // application already supplied one.
                    if (ret == 0 && subscribe && videoInfo.videoRender != null) {
                        initRender(uid, videoInfo.videoRender, videoInfo.videoType);
                        mRtcEngine.setRemoteVideoRender(videoInfo.videoRender, uid, sourceId);
                    }
                    FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO_SUB, subscribe, String.valueOf(videoInfo.subProfile), Long.valueOf(uid));
                }
                // On unsubscribe a NERtcVideoView is cleared even when the remote video never
                // started, so it does not keep showing the last frame.
                if (! subscribe && videoInfo.videoRender instanceof NERtcVideoView) {
                    ((NERtcVideoView)videoInfo.videoRender).clearImage();
                }
            }
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        if (subscribe) {
            // The stream type is reported only when subscribing, and a null type is reported as 0.
            param.put("streamType", streamType != null ? streamType.ordinal() : 0);
        }
        param.put("subscribe", subscribe);
        reportApiEvent("subscribeRemoteVideoStream", ret, param);
        return ret;
    }

    /**
     * Returns 414 for a null or empty message and -700 for an invalid status. Only
     * kNERtcVideoStreamTypeSub sends on the sub stream; any other value, including null, uses the
     * main stream. The engine code is returned without engineCodeToRtcCode.
     */
    @Override
    public int sendSEIMsg(String seiMsg, NERtcVideoStreamType streamType) {
        Trace.i("NERtcImpl", "sendSEIMsg streamType: " + streamType);
        if (StringUtils.isEmpty(seiMsg)) {
            Trace.e("NERtcImpl", "sendSEIMsg RESERVE_ERROR_INVALID_PARAMETER");
            return 414;
        } else if (!isValidStatus()) {
            Trace.e("NERtcImpl", "sendSEIMsg ERR_INVALID_OPERATION");
            return -700;
        }
        return mRtcEngine.sendSEIMsg(seiMsg, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeSub);
    }

    /**
     * Same checks as the two-argument form, but it always sends on the main stream.
     */
    @Override
    public int sendSEIMsg(String seiMsg) {
        Trace.i("NERtcImpl", "sendSEIMsg ");
        if (StringUtils.isEmpty(seiMsg)) {
            Trace.e("NERtcImpl", "sendSEIMsg RESERVE_ERROR_INVALID_PARAMETER");
            return 414;
        } else if (!isValidStatus()) {
            Trace.e("NERtcImpl", "sendSEIMsg ERR_INVALID_OPERATION");
            return -700;
        }
        return mRtcEngine.sendSEIMsg(seiMsg, false);
    }

    /**
     * The mute flag is always stored and the engine is called only while local audio is started;
     * otherwise the call returns 0 and the stored flag is what tryMuteAudioInternal reads later.
     */
    @Override
    public int muteLocalAudioStream(boolean mute) {
        Trace.i("NERtcImpl", "muteLocalAudioStream: " + mute);
        int ret = -700;

        if (!isValidStatus()) {
            Trace.e("NERtcImpl", "muteLocalAudioStream ERR_INVALID_OPERATION");
        } else {
            mUserSelf.isAudioMuted = mute;
            if (mUserSelf.isAudioStarted)
                ret = engineCodeToRtcCode(mute ? mRtcEngine.muteAudio() : mRtcEngine.unMuteAudio());
            else {
                Trace.w("NERtcImpl", "local audio is not started so cache muteLocalAudioStream");
                ret = 0;
            }
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("mute", mute);
        reportApiEvent("muteLocalAudioStream", ret, param);
        return ret;
    }

    /**
     * Works like muteLocalAudioStream for camera video. A mute stored while the video is stopped
     * is applied by tryMuteVideoInternal once startLocalVideo succeeds.
     */
    @Override
    public int muteLocalVideoStream(boolean mute) {
        Trace.i("NERtcImpl", "muteLocalVideoStream: " + mute);
        int ret = -700;

        if (!isValidStatus()) {
            Trace.e("NERtcImpl", "muteLocalVideoStream ERR_INVALID_OPERATION");
        } else {
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
            videoInfo.isVideoMuted = mute;
            if (videoInfo.isVideoStarted)
                ret = engineCodeToRtcCode(mute ? mRtcEngine.muteVideo() : mRtcEngine.unMuteVideo());
            else {
                Trace.w("NERtcImpl", "local video is not started so cache muteLocalVideoStream");
                ret = 0;
            }
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("mute", mute);
        reportApiEvent("muteLocalVideoStream", ret, param);
        return ret;
    }

    /**
     * Starts from -5, which is returned when there is no engine, an external capturer is present,
     * or the status is 2.
     */
    @Override
    public int switchCamera() {
        Trace.i("NERtcImpl", "switchCamera");
        int ret = -5;
        if (mRtcEngine != null) {
            if (mExternalCapturer != null) {
                Trace.w("NERtcImpl", "switchCamera in externalVideoSource mode so cancel");
                return engineCodeToRtcCode(ret);
            }
            if (mStatus == 2) {
                Trace.w("NERtcImpl", "switchCamera on joining so cancel");
                return engineCodeToRtcCode(ret);
            }
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
            // In status 3 the engine switches the live camera; in any other state the preview is
            // restarted with the opposite facing at the local publish profile.
            if (mStatus == 3) {
                ret = mRtcEngine.switchCamera();
            } else {
                mRtcEngine.stopPreview();
                ret = mRtcEngine.startPreview(!mFrontCamera, videoInfo.pubProfile);
            }
            if (ret == 0)
                mFrontCamera = !mFrontCamera;

            // Runs even when the switch failed. Example: with mirroring enabled, a camera now on
            // the front is mirrored and one now on the back is not.
            IVideoRender localRender = videoInfo.videoRender;
            if (localRender != null) {
                mRtcEngine.setLocalVideoRender(localRender);
                localRender.setMirror(mLocalFrontPreviewMirror && mFrontCamera);
            }
            // A zoom stored before the switch belonged to the previous camera, so it is dropped.
            mCameraParam = null;
        }
        return engineCodeToRtcCode(ret);
    }

    /**
     * Answers only in status 1 or 3 when the engine exposes a camera. Any exception is logged and
     * the result is false.
     */
    @Override
    public boolean isCameraZoomSupported() {
        if (mRtcEngine != null) {
            try {
                if (((mStatus == 3) || (mStatus == 1)) && mRtcEngine.getCamera() != null) {
                    boolean ret = mRtcEngine.getCamera().isCameraZoomSupported();
                    Trace.i("NERtcImpl", "isCameraZoomSupported: " + ret);
                    return ret;
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "call isCameraZoomSupported failed: " + e.getMessage());
            }
        }
        Trace.w("NERtcImpl", "call isCameraZoomSupported failed,camera not started ");
        return false;
    }

    /**
     * The zoom is applied right away. While camera video is not started it is also kept in
     * mCameraParam, created on first use, for recoverCameraParam to restore after a successful
     * start.
     */
    @Override
    public void setCameraZoomFactor(int zoomValue) {
        Trace.i("NERtcImpl", "setCameraZoomFactor: " + zoomValue);
        if (mRtcEngine != null) {
            try {
                if (((mStatus == 3) || (mStatus == 1)) && mRtcEngine.getCamera() != null) {
                    mRtcEngine.getCamera().setZoom(zoomValue);
                    RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
                    if (!videoInfo.isVideoStarted) {
                        if (mCameraParam == null) {
                            mCameraParam = new RtcCameraParam();
                        }
                        mCameraParam.zoomValue = zoomValue;
                    }
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "setCameraZoomFactor: " + zoomValue + " failed: " + e.getMessage());
            }
        }
    }



    /**
     * Returns 0 when there is no engine, the status is not 1 or 3, there is no camera, or the
     * camera throws.
     */
    @Override
    public int getCameraCurrentZoom() {
        if (mRtcEngine != null) {
            try {
                if (((mStatus == 3) || (mStatus == 1)) && mRtcEngine.getCamera() != null) {
                    return mRtcEngine.getCamera().getCurrentZoom();
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "getCameraCurrentZoom failed: " + e.getMessage());
            }

        }
        return 0;
    }

    /**
     * Same rules as getCameraCurrentZoom: 0 is returned whenever the camera cannot be queried.
     */
    @Override
    public int getCameraMaxZoom() {
        if (mRtcEngine != null) {
            try {
                if (((mStatus == 3) || (mStatus == 1)) && mRtcEngine.getCamera() != null) {
                    return mRtcEngine.getCamera().getMaxZoom();
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "getCameraMaxZoom failed: " + e.getMessage());
            }
        }
        return 0;
    }

}
