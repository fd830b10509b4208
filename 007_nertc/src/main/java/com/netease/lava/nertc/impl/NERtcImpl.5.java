/*
 * Part of the engine wrapper that drives the native RTC engine for local camera video, screen
 * sharing, local audio, remote video subscription, SEI messages, mute switches and camera
 * controls. Most calls check `mRtcEngine` and the `mStatus` value before calling the engine. Each
 * one records its outcome in `mUserSelf` or in the per-user `VideoInfo` slots returned by
 * `getVideoInfo`. Settings that arrive before capture is running are cached and replayed later:
 * mute flags by `tryMuteVideoInternal`/`tryMuteAudioInternal`, and zoom, torch and exposure via
 * `mCameraParam` and `recoverCameraParam` after a successful camera start. Public entry points
 * mostly report their result through `PluginManager.reportApiEvent` or count calls with
 * `ApiCounter`.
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
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ApiCounter;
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

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback {

    // rtc 引擎
    private ILavaRtcEngine mRtcEngine;

    /**
     * Camera settings (zoom, torch, exposure) made while local video is not started; created on
     * first such call, replayed by recoverCameraParam only after a camera-sourced startVideo
     * succeeds, and set to null by switchCamera.
     */
    private RtcCameraParam mCameraParam;

    /**
     * State of the local user: preview flag, audio started and muted flags, and the video slots
     * that getVideoInfo returns for the "video-default" and "screen-share-default" keys.
     */
    private RtcUserInfo mUserSelf = new RtcUserInfo();

    /**
     * Remote users keyed by uid after checkUid; subscribeRemoteVideoStream returns 30105 when the
     * uid has no entry.
     */
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();

    /**
     * Engine state code, starting at 1; the code here only compares it with 1, 2, 3 and 5 (camera
     * queries accept only 1 or 3, switchCamera refuses 2, startLocalVideo defers on 5). Volatile,
     * so a write on one thread is seen by readers on others.
     */
    private volatile int mStatus = 1;

    // 是否前置,default is true
    private boolean mFrontCamera = true;

    /**
     * Combined with mFrontCamera in switchCamera: the local render is mirrored only when both are
     * true.
     */
    private boolean mLocalFrontPreviewMirror = true;

    /**
     * While true, startLocalVideo only records the started flag and makes no engine call.
     */
    private volatile boolean mFailOverLeave = false;

    // 是否使用第三方视频源
    private boolean mIsExternalVideoSource;

    /**
     * A non-null capturer makes switchCamera return 30005 without touching the camera.
     */
    private IVideoCapturer mExternalCapturer;

    /**
     * 开启本地视频
     *
     * @return CODE
     */
    private int startLocalVideo() {
        // The default video slot is read before the engine check so the first log line can show
        // its publish profile.
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        Trace.i("NERtcImpl", "startLocalVideo profile: " + videoInfo.pubProfile + " frontCamera: " + mFrontCamera);
        // Checks run in this order: a missing engine gives 30005; an already started video or an
        // audience role returns 0 without touching the engine.
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "startLocalVideo failed rtcEngine is null");
            return 30005;
        }
        if (videoInfo.isVideoStarted) {
            Trace.w("NERtcImpl", "startLocalVideo cancel because has already startVideo");
            return 0;
        }
        if (isAudience()) {
            Trace.w("NERtcImpl", "startLocalVideo cancel because is audience");
            return 0;
        }
        // Stays 0 in the deferred branch, so the caller sees success even though nothing was
        // started yet.
        int ret = 0;
        // 状态不为5且未失败离开时：关闭预览后开启视频；否则只缓存开启状态
        if (mStatus != 5 && !mFailOverLeave) {
            //先关闭上一次打开的webcam preview
            if (mUserSelf.isVideoPreview) {
                // The preview is stopped and its flag cleared before video starts, so
                // isVideoPreview stays false once startVideo has taken over the local render.
                mRtcEngine.stopPreview();
                mUserSelf.isVideoPreview = false;
            }
            // 开启video
            FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, true, String.valueOf(videoInfo.pubProfile));
            // isVideoStarted follows the engine result. A failure raises onError(50001).
            // tryMuteVideoInternal runs afterwards either way, to reapply a mute cached by
            // muteLocalVideoStream.
            ret = startLocalVideoInternal();
            videoInfo.isVideoStarted = ret == 0;
            if (videoInfo.isVideoStarted) {
                Trace.i("NERtcImpl", "startLocalVideo success");
            } else {
                Trace.e("NERtcImpl", "startLocalVideo failed");
                onError(50001);
            }
            //静音处理
            tryMuteVideoInternal();
        } else {
            Trace.w("NERtcImpl", "startLocalVideo but is fail over so cache it!");
            // Deferred case: for example, with mStatus 5 the flag becomes true and the method
            // returns 0, but neither startVideo nor the cached mute is applied here.
            videoInfo.isVideoStarted = true;
        }
        // Engine codes from startLocalVideoInternal (such as -1 or 403) are mapped to public codes
        // only at this point.
        return engineCodeToRtcCode(ret);
    }

    /**
     * 开启本地视频内部执行接口
     *
     * @return CODE
     */
    private int startLocalVideoInternal() {
        // Returns raw engine-level codes (-1 without an engine, 403 for an audience role), which
        // callers convert with engineCodeToRtcCode.
        if (mRtcEngine == null) {
            return -1;
        }
        if (isAudience()) {
            Trace.w("NERtcImpl", "startLocalVideoInternal cancel because is audience");
            return 403;
        }
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        // The render is set up and bound as the engine's local render before capture is started.
        initRender(mUserSelf.userId, videoInfo.videoRender, videoInfo.videoType);
        mRtcEngine.setLocalVideoRender(videoInfo.videoRender);
        if (mIsExternalVideoSource) {
            // In external-source mode a capturer is created before startVideo; mFrontCamera is
            // still passed but only picks a lens for camera capture.
            createExternalCapturer();
        }
        int ret = mRtcEngine.startVideo(getVideoEncodeConfigure(), mFrontCamera);
        if (ret == 0) {
            // On success, records which kind of source is running. Cached zoom, torch and exposure
            // are replayed only for the camera, because they are camera settings.
            mUserSelf.isExternalVideoStart = mIsExternalVideoSource;
            if (!mIsExternalVideoSource) {
                recoverCameraParam();
            }
        }
        return ret;
    }

    /**
     * 开启本地屏幕分享
     *
     * @return CODE
     */
    private int startLocalScreenInternal(NERtcScreenConfig screenConfig, Intent intent, MediaProjection.Callback callback) {
        if (mRtcEngine == null) {
            return -1;
        }
        // Null arguments give -3 and are checked before the audience role, so an audience caller
        // with a null intent gets -3 rather than 403.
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
        // The screen-share slot's render is bound to the engine's screen-cast output, separate
        // from the camera render.
        mRtcEngine.setScreenCastRender(videoInfo.videoRender);
        int ret = mRtcEngine.startScreenCast(getScreenEncoderConfigure(screenConfig), intent,
                callback);
        if (ret == 0) {
            // On success the encoder is switched to screen-cast mode, and the screen slot stores
            // the config, intent and callback and takes both its max and publish profile from
            // screenConfig.videoProfile; on failure the slot is left untouched.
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
     * 开启本地音频
     *
     * @return CODE
     */
    private int startLocalAudioInternal() {
        // Returns the engine result unconverted; no audio started flag is set here.
        if (mRtcEngine == null) {
            return -1;
        }
        if (isAudience()) {
            Trace.w("NERtcImpl", "startLocalAudioInternal err because is audience");
            return 403;
        }
        return mRtcEngine.startAudio();
    }

    /**
     * 处理对视频流静音操作
     *
     * @return CODE
     */
    private int tryMuteVideoInternal() {
        // Returns -1 without an engine, 0 when no mute is cached, otherwise the result of
        // muteVideo; it only ever mutes, never unmutes.
        int ret = -1;
        if (mRtcEngine == null) {
            return ret;
        }
        ret = 0;
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        if (videoInfo.isVideoMuted) {
            ret = mRtcEngine.muteVideo();
            Trace.i("NERtcImpl", "muteVideo , ret : " + ret);
        }
        return ret;
    }

    /**
     * 处理对音频流静音操作
     *
     * @return CODE
     */
    private int tryMuteAudioInternal() {
        // Same pattern for audio, reading the mute flag that muteLocalAudioStream caches on
        // mUserSelf.
        int ret = -1;
        if (mRtcEngine == null) {
            return ret;
        }
        ret = 0;
        if (mUserSelf.isAudioMuted) {
            ret = mRtcEngine.muteAudio();
            Trace.i("NERtcImpl", "muteAudio , ret : " + ret);
        }
        return ret;
    }

    /**
     * 关闭本地视频
     *
     * @return CODE
     */
    private int stopLocalVideo() {
        Trace.i("NERtcImpl", "stopLocalVideo");
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "stopLocalVideo failed rtcEngine is null");
            return 30005;
        }
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        // Both flags are cleared before the engine call, so the slot reads as stopped even if
        // stopVideo fails, and a later start will not re-mute. When video was never started the
        // result is 0 with no engine call.
        if (videoInfo.isVideoStarted) {
            videoInfo.isVideoStarted = false;
            videoInfo.isVideoMuted = false;
            FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, false, null);
            return engineCodeToRtcCode(stopLocalVideoInternal());
        }
        return 0;
    }

    /**
     * 关闭本地视频，内部使用
     *
     * @return CODE
     */
    private int stopLocalVideoInternal() {
        if (mRtcEngine == null) {
            return -1;
        }
        // The external capturer is released before stopVideo, the reverse of the start order.
        if (mIsExternalVideoSource) {
            releaseExternalCapturer();
        }
        return mRtcEngine.stopVideo();
    }

    /**
     * 关闭本地屏幕分享
     *
     * @return CODE
     */
    private int stopLocalScreenInternal() {
        if (mRtcEngine == null) {
            return -1;
        }
        // Returns the engine's stop result unconverted; the screen-share slot is not changed here.
        return mRtcEngine.stopScreenCast();
    }

    /**
     * 订阅或取消订阅一路远端视频，可选择大流或小流
     *
     * @param uid          目标uid
     * @param streamType 大小流
     * @param subscribe     true-订阅，false-取消订阅
     * @return ERROR - 30005：状态无效,30105：未找到此用户
     */
    @Override
    public int subscribeRemoteVideoStream(long uid, NERtcRemoteVideoStreamType streamType, boolean subscribe) {
        Trace.i("NERtcImpl", "subscribeRemoteVideoStream uid: " + uid + " streamType: " + streamType + " subscribe: " + subscribe);
        // The uid is normalized by checkUid before lookup, and the normalized value is also the
        // one reported.
        uid = checkUid(uid);
        // Kept as the result when the status check fails, so an invalid state reports 30005
        // without touching any user entry.
        int finalRet = 30005;

        //检查引擎状态
        if (!isValidStatus()) {
            Trace.e("NERtcImpl", "subscribeRemoteVideoStream ERR_INVALID_OPERATION");
        } else {
            //获取用户
            RtcUserInfo rtcUserInfo = mUserSparseArray.get(uid);
            if (rtcUserInfo != null) {
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(rtcUserInfo, "video-default");
                //设置视频流
                if (streamType == NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeLow) {
                    // Low maps to profile 1 and high to profile 4; any other value, including
                    // null, keeps the slot's previous subProfile.
                    videoInfo.subProfile = 1;
                } else if (streamType == NERtcRemoteVideoStreamType.kNERtcRemoteVideoStreamTypeHigh) {
                    videoInfo.subProfile = 4;
                }
                // The wish to subscribe is stored even when the remote video has not started; in
                // that case no engine call is made and the result is 0. Example: uid 1001, low,
                // subscribe, remote not started gives subProfile 1, isVideoSubscribed true and a
                // return of 0.
                videoInfo.isVideoSubscribed = subscribe;
                finalRet = 0;
                //检查是否已经开启视频
                if (videoInfo.isVideoStarted) {
                    String sourceId = videoInfo.sourceId;
                    Trace.i("NERtcImpl", "subscribeRemoteVideoStream uid: " + uid + " profile: " + videoInfo.subProfile + " sourceId: " + sourceId);
                    //订阅或取消订阅
                    finalRet = engineCodeToRtcCode(subscribe
                            ? mRtcEngine.subscribeVideo(uid, videoInfo.subProfile, sourceId)
                            : mRtcEngine.unsubscribeVideo(uid, sourceId));
                    // The render is bound to the remote stream only after a successful subscribe,
                    // and only when the app has supplied one for this slot.
                    if (finalRet == 0 && subscribe && videoInfo.videoRender != null) {
                        initRender(uid, videoInfo.videoRender, videoInfo.videoType);

                        mRtcEngine.setRemoteVideoRender(videoInfo.videoRender, uid, sourceId);
                    }
                    FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO_SUB, subscribe,
                            String.valueOf(videoInfo.subProfile), uid);
                }
                //取消订阅，清除上次订阅的画面
                if (!subscribe && videoInfo.videoRender instanceof NERtcVideoView) {
                    ((NERtcVideoView) videoInfo.videoRender).mVideoView.clearImage();
                }
            } else {
                finalRet = 30105;
            }
        }
        // The report holds uid and subscribe, plus streamType's ordinal only when subscribing (0
        // when streamType is null).
        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        if (subscribe) {
            param.put("streamType", streamType != null ? streamType.ordinal() : 0);
        }
        param.put("subscribe", subscribe);
        PluginManager.reportApiEvent("subscribeRemoteVideoStream", finalRet, param);
        return finalRet;
    }

    /**
     * 同步发送SEI消息
     *
     * @param streamType 流类型
     * @param seiMsg   自定义消息内容
     * @return ERROR_CODE
     */
    @Override
    public int sendSEIMsg(String seiMsg, NERtcVideoStreamType streamType) {
        Trace.i("NERtcImpl", "sendSEIMsg streamType: " + streamType);
        ApiCounter.addCount(ApiCounter.INDEX_sendSEIMsgWithStreamChannelType);

        // An empty message is rejected with 30003 before the status check, so it wins over an
        // invalid state.
        if (StringUtils.isEmpty(seiMsg)) {
            Trace.e("NERtcImpl", "sendSEIMsg ENGINE_ERROR_INVALID_PARAM");
            return 30003;
        }
        if (!isValidStatus()) {
            Trace.e("NERtcImpl", "sendSEIMsg ERR_INVALID_OPERATION");
            return 30005;
        }

        // Only the sub stream type selects the second stream; null or the main type send on the
        // main stream. The engine result is returned unconverted.
        return mRtcEngine.sendSEIMsg(seiMsg, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeSub);
    }

    /**
     * 同步发送SEI消息（主流）
     *
     * @see NERtcEx#sendSEIMsg(String,NERtcVideoStreamType)
     */
    @Override
    public int sendSEIMsg(String seiMsg) {
        ApiCounter.addCount(ApiCounter.INDEX_sendSEIMsg);
        Trace.i("NERtcImpl", "sendSEIMsg ");

        if (StringUtils.isEmpty(seiMsg)) {
            Trace.e("NERtcImpl", "sendSEIMsg ENGINE_ERROR_INVALID_PARAM");
            return 30003;
        }
        if (!isValidStatus()) {
            Trace.e("NERtcImpl", "sendSEIMsg ERR_INVALID_OPERATION");
            return 30005;
        }

        // Same checks as the overload with a stream type, always sending on the main stream.
        return mRtcEngine.sendSEIMsg(seiMsg, false);
    }

    /**
     * 本地音频是否静音
     *
     * @param mute true-静音，false-取消静音
     * @return ERR_CODE
     */
    @Override
    public int muteLocalAudioStream(boolean mute) {
        Trace.i("NERtcImpl", "muteLocalAudioStream: " + mute);
        int ret = 0;
        // 静音状态缓存下来
        mUserSelf.isAudioMuted = mute;
        // The engine is called only with a valid status and started audio; otherwise the call is
        // just cached and returns 0.
        if (isValidStatus() && mUserSelf.isAudioStarted) {
            ret = engineCodeToRtcCode(mute ? mRtcEngine.muteAudio() : mRtcEngine.unMuteAudio());
        } else {
            Trace.w("NERtcImpl", "cache muteLocalAudioStream , status : " + isValidStatus() + " , " +
                    "audio start :" + mUserSelf.isAudioStarted);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("mute", mute);
        PluginManager.reportApiEvent("muteLocalAudioStream", ret, param);
        return ret;
    }

    /**
     * 同步停止/继续本地视频流
     *
     * @param mute
     * {@code true:}：关闭
     * {@code false:} 开启
     * @return ERR_CODE
     */
    @Override
    public int muteLocalVideoStream(boolean mute) {
        Trace.i("NERtcImpl", "muteLocalVideoStream: " + mute);
        int ret = 0;
        // The mute flag lives on the default camera slot, which startLocalVideo reads when it
        // calls tryMuteVideoInternal.
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        // 视频静音状态缓存下来
        videoInfo.isVideoMuted = mute;
        // The engine is called only when the status is valid and video has started; otherwise the
        // cached flag is applied on the next successful startLocalVideo, and 0 is returned.
        if (isValidStatus() && videoInfo.isVideoStarted) {
            ret = engineCodeToRtcCode(mute ? mRtcEngine.muteVideo() : mRtcEngine.unMuteVideo());
        } else {
            Trace.w("NERtcImpl", "cache muteLocalVideoStream , status : " + isValidStatus()
                    + " , video start : " + videoInfo.isVideoStarted);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("mute", mute);
        PluginManager.reportApiEvent("muteLocalVideoStream", ret, param);
        return ret;
    }

    /**
     * 切换前置/后置摄像头。
     *
     * @return 0 方法调用成功
     */
    @Override
    public int switchCamera() {
        Trace.i("NERtcImpl", "switchCamera");
        // 30005 stays the result for every refusal path below, and for a missing engine.
        int ret = 30005;
        if (mRtcEngine != null) {
            if (mExternalCapturer != null) {
                Trace.w("NERtcImpl", "switchCamera in externalVideoSource mode so cancel");
                PluginManager.reportApiEvent("switchCamera", ret);
                return engineCodeToRtcCode(ret);
            }
            // 加入房间中
            if (mStatus == 2) {
                Trace.w("NERtcImpl", "switchCamera on joining so cancel");
                PluginManager.reportApiEvent("switchCamera", ret);
                return engineCodeToRtcCode(ret);
            }
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
            // 状态3时切换视频的摄像头，否则重启预览
            if (mStatus == 3) {
                if (videoInfo == null || !videoInfo.isVideoStarted) {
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
                ret = mRtcEngine.startPreview(!mFrontCamera, videoInfo.pubProfile);
            }
            if (ret == 0) {
                // mFrontCamera flips only on success, so it stays in step with the lens actually
                // in use.
                mFrontCamera = !mFrontCamera;
            }
            // The render is re-bound and its mirror recomputed. Example: mirroring allowed and the
            // switch lands on the back camera gives setMirror(false).
            IVideoRender localRender = videoInfo.videoRender;
            if (localRender != null) {
                mRtcEngine.setLocalVideoRender(localRender);
                localRender.setMirror(mLocalFrontPreviewMirror && mFrontCamera);
            }
            // 摄像头切换后，缓存的相机参数不再使用
            mCameraParam = null;
        }
        PluginManager.reportApiEvent("switchCamera", ret);
        return engineCodeToRtcCode(ret);
    }

    /**
     * 是否支持相机级别的缩放
     *
     * @return true-支持，false-不支持
     */
    @Override
    public boolean isCameraZoomSupported() {
        ApiCounter.addCount(ApiCounter.INDEX_isCameraZoomSupported);
        if (mRtcEngine != null) {
            try {
                // Answers only in status 1 or 3 with a camera object. An exception is logged and
                // treated as unsupported, so the caller gets false.
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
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
     * 设置相机级别的缩放
     *
     * @param zoomValue 缩放级别值
     */
    @Override
    public void setCameraZoomFactor(int zoomValue) {
        int ret = 30005;
        Trace.i("NERtcImpl", "setCameraZoomFactor: " + zoomValue);
        if (mRtcEngine != null) {
            try {
                // ret is set to 0 before setZoom, so a throwing setZoom still ends with -1 from
                // the catch block.
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    ret = 0;
                    mRtcEngine.getCamera().setZoom(zoomValue);
                    // 视频未开启时缓存设置，开启后恢复
                    RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
                    // The zoom is applied at once and, while video is not started, also cached so
                    // recoverCameraParam can restore it after startVideo; the method returns
                    // nothing and reports ret only to the plugin.
                    if (!videoInfo.isVideoStarted) {
                        if (mCameraParam == null) {
                            mCameraParam = new RtcCameraParam();
                        }
                        //缓存相机缩放
                        mCameraParam.zoomValue = zoomValue;
                    }
                }
            } catch (Exception e) {
                ret = -1;
                Trace.w("NERtcImpl", "setCameraZoomFactor: " + zoomValue + " failed: " + e.getMessage());
            }
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("factor", zoomValue);
        PluginManager.reportApiEvent("setCameraZoomFactor", ret, param);
    }

    /**
     * 获取相机当前的缩放级别
     *
     * @return 0-默认
     */
    @Override
    public int getCameraCurrentZoom() {
        ApiCounter.addCount(ApiCounter.INDEX_getCameraCurrentZoom);
        if (mRtcEngine != null) {
            try {
                // Any refusal or exception also yields 0, which cannot be told apart from a real
                // zoom level of 0.
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    return mRtcEngine.getCamera().getCurrentZoom();
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "getCameraCurrentZoom failed: " + e.getMessage());
            }
        }
        return 0;
    }

    /**
     * 获取相机最大的缩放级别
     *
     * @return 缩放级别，0-默认
     */
    @Override
    public int getCameraMaxZoom() {
        ApiCounter.addCount(ApiCounter.INDEX_getCameraMaxZoom);
        if (mRtcEngine != null) {
            try {
                // Same gate and fallback as getCameraCurrentZoom: 0 when the camera is unavailable
                // or throws.
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    return mRtcEngine.getCamera().getMaxZoom();
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "getCameraMaxZoom failed: " + e.getMessage());
            }
        }
        return 0;
    }

    /**
     * 是否支持相机闪光灯
     *
     * @return true-支持 ,false-不支持
     */
    @Override
    public boolean isCameraTorchSupported() {
        ApiCounter.addCount(ApiCounter.INDEX_isCameraTorchSupported);
        if (mRtcEngine != null) {
            try {
                // Same gate as the zoom query; exceptions and an unavailable camera both give
                // false.
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    boolean ret = mRtcEngine.getCamera().isCameraTorchSupported();
                    Trace.i("NERtcImpl", "isCameraTorchSupported: " + ret);
                    return ret;
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "call isCameraTorchSupported failed: " + e.getMessage());
            }
        }
        Trace.w("NERtcImpl", "call isCameraTorchSupported failed,camera not started ");
        return false;
    }

    /**
     * 设置相机闪光灯开启/关闭
     *
     * @param flash 开/关
     * @return CODE
     */
    @Override
    public int setCameraTorchOn(boolean flash) {
        Trace.i("NERtcImpl", "setCameraTorchOn: " + flash);
        int ret = 30005;
        if (mRtcEngine != null) {
            try {
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    // The torch state is cached before setFlash runs, so it is kept even when
                    // setFlash fails or throws.
                    RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
                    if (!videoInfo.isVideoStarted) {
                        if (mCameraParam == null) {
                            mCameraParam = new RtcCameraParam();
                        }
                        //缓存闪光灯状态
                        mCameraParam.isFlashOn = flash;
                    }
                    // setFlash's code is returned as is, without engineCodeToRtcCode; an exception
                    // gives -1.
                    ret = mRtcEngine.getCamera().setFlash(flash);
                }
            } catch (Exception e) {
                ret = -1;
                Trace.w("NERtcImpl", "setCameraTorchOn: " + flash + " failed: " + e.getMessage());
            }
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("on", flash);
        PluginManager.reportApiEvent("setCameraTorchOn", ret, param);
        return ret;
    }

    /**
     * 是否支持设置相机曝光位置
     *
     * @return 是否支持设置曝光位置
     */
    @Override
    public boolean isCameraExposurePositionSupported() {
        ApiCounter.addCount(ApiCounter.INDEX_isCameraExposurePositionSupported);
        if (mRtcEngine != null) {
            try {
                // Same gate as the other camera queries; exceptions and an unavailable camera both
                // give false.
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    boolean ret = mRtcEngine.getCamera().isCameraExposurePositionSupported();
                    Trace.i("NERtcImpl", "isCameraExposurePositionSupported: " + ret);
                    return ret;
                }
            } catch (Exception e) {
                Trace.w("NERtcImpl", "call isCameraExposurePositionSupported failed: " + e.getMessage());
            }
        }
        Trace.w("NERtcImpl", "call isCameraExposurePositionSupported failed,camera not started ");
        return false;
    }

    /**
     * 设置相机的曝光位置
     *
     * @param x x
     * @param y y
     * @return 0 表示成功
     */
    @Override
    public int setCameraExposurePosition(float x, float y) {
        int ret = 30005;
        Trace.i("NERtcImpl", "setCameraExposurePosition: " + x + "," + y);
        if (mRtcEngine != null) {
            try {
                if ((mStatus == 1 || mStatus == 3) && mRtcEngine.getCamera() != null) {
                    // This object registers itself as the focus and metering callback before the
                    // metering area is set, so it receives that callback.
                    mRtcEngine.getCamera().setFocusAndMeteringCallback(this);
                    mRtcEngine.getCamera().setMeteringAreas(x, y);
                    // 视频未开启时缓存设置，开启后恢复
                    RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
                    if (!videoInfo.isVideoStarted) {
                        if (mCameraParam == null) {
                            mCameraParam = new RtcCameraParam();
                        }
                        //缓存曝光位置
                        mCameraParam.exposureX = x;
                        mCameraParam.exposureY = y;
                    }
                    // 0 is returned only when both camera calls complete; an exception makes it
                    // -1.
                    ret = 0;
                }
            } catch (Exception e) {
                ret = -1;
                Trace.w("NERtcImpl", "setCameraExposurePosition failed: " + e.getMessage());
            }
        } else {
            // This branch logs only when the engine is missing; a wrong status or a missing camera
            // leaves ret at 30005 with no log line.
            Trace.w("NERtcImpl", "setCameraExposurePosition: " + x + "," + y + " failed,camera not started");
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("x", x);
        param.put("y", y);
        PluginManager.reportApiEvent("setCameraExposurePosition", ret, param);
        return ret;
    }

}
