/*
 * Routes the SDK's local and remote video calls to the native engine in mRtcEngine and keeps
 * per-user stream state in RtcUserInfo objects: mUserSelf for the local user and mUserSparseArray
 * for remote users. setLocalVideoConfig validates, clamps and stores the camera config in the
 * local "video-default" entry, and getVideoEncodeConfigure later turns that stored entry into the
 * engine's encoder settings. Before any render is bound, checkRender detaches it from earlier
 * local or remote bindings. startLocalVideo only records the start while mStatus is 5 or
 * mFailOverLeave is set; otherwise it stops any preview and starts capture through
 * startLocalVideoInternal. Most public methods end by reporting their result code through
 * PluginManager.reportApiEvent.
 */
package com.netease.lava.nertc.impl;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.INativeApiBridge;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioProfileParam;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.RTCVideoEncoderConfigure;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.video.NERtcEncodeConfig;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import java.util.Collection;
import java.util.HashMap;

/**
 * Besides the SDK base class, it implements engine sink, stats, audio device, network, camera
 * focus and native bridge callback interfaces, so one object serves as both API surface and
 * callback receiver.
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback,
        ILavaRTCStatsReportCallback, INativeApiBridge {

    /**
     * setLocalRender, setRemoteRender and checkRender call this without a null check, so every
     * caller must test it first.
     */
    private ILavaRtcEngine mRtcEngine; // rtc 实例
    private RtcCameraParam mCameraParam; // 相机参数
    /**
     * findVideoInfo also falls back to this object when asked for uid -1 or the local uid and no
     * remote entry exists for it.
     */
    private RtcUserInfo mUserSelf = new RtcUserInfo(); // 自己的 userInfo, 包含本地的 video audio 配置数据等
    /**
     * checkRender scans every value here to find a render that is already bound to another remote
     * stream.
     */
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>(); // key: userId value: UserInfo
    /**
     * Starts at 1. The value 3 lets enableLocalVideo reach the engine and makes both preview calls
     * fail with 30005. The value 5 makes startLocalVideo only record the start. It is volatile, so
     * reads see the latest write from any thread.
     */
    private volatile int mStatus = 1;
    private boolean mFrontCamera = true; // 是否使用前置摄像头
    // 是否开启本地视频预览镜像,默认开启镜像
    private boolean mLocalFrontPreviewMirror = true;
    // 是否自动开启视频源
    private boolean mAutoStartVideo = false;
    // 是否使用双流(默认开启)
    private boolean mEnableDualStream = true;
    /**
     * Read only when the degradation preference is DEGRADATION_DEFAULT: 0 gives degradation 3 and
     * 1 gives 2. Any other value leaves the degradation unset.
     */
    private int mChannelProfile = 0;
    /**
     * When true, startLocalVideo defers capture exactly as status 5 does.
     */
    private volatile boolean mFailOverLeave = false;

    //是否使用外部视频模块
    private boolean mIsExternalVideoSource;

    /**
     * enableLocalVideo logs the user role taken from this object.
     */
    private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();

    /**
     * Packs the profile and scenario into the event parameters so the report carries them next to
     * the result code.
     */
    private void reportAudioProfileApi(int profile, int scenario, int ret) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("profile", profile);
        param.put("scenario", scenario);
        PluginManager.reportApiEvent("setAudioProfile", ret, param);
    }

    /**
     * The parameters come from getAudioProfileParam. Without an engine they are built but nothing
     * is applied.
     */
    private void updateEngineAudioProfileParam(String audioConfig) {
        RTCAudioProfileParam audioProfileParam = getAudioProfileParam();
        if (mRtcEngine != null) {
            mRtcEngine.updateAudioProfile(audioProfileParam, audioConfig);
        }
    }

    /**
     * Only some profile values change the parameter: 1 and 2 set sample rate code 1; 3 and 5 set
     * code 2; 4 and 6 set code 2 and also enable stereo send and receive. Any other value,
     * including 0, leaves the parameter as it was. For example, profile 6 gives code 2 with stereo
     * on in both directions.
     */
    private void setupAudioProfileParam(int audioProfile, RTCAudioProfileParam audioProfileParam) {
        switch (audioProfile) {
            case 1:
            case 2:
                audioProfileParam.setAudioSamplerate(1);
                break;
            case 3:
            case 5:
                audioProfileParam.setAudioSamplerate(2);
                break;
            case 4:
            case 6:
                audioProfileParam.setAudioSamplerate(2);
                audioProfileParam.setAudioUseStereoSender(true);
                audioProfileParam.setAudioUseStereoReceiver(true);
                break;
            default:
                break;
        }
    }

    /**
     * Gets the entry for a source or creates one. A new entry takes its type from parseVideoType
     * and is stored, so it never returns null and repeated calls return the same object. Read-only
     * callers such as getVideoEncodeConfigure therefore also create the local "video-default"
     * entry.
     */
    private RtcUserInfo.VideoInfo getVideoInfo(RtcUserInfo userInfo, String sourceId) {
        RtcUserInfo.VideoInfo ret = userInfo.videoMap.get(sourceId);
        if (ret == null) {
            ret = new RtcUserInfo.VideoInfo();
            ret.sourceId = sourceId;
            ret.videoType = parseVideoType(sourceId);
            userInfo.videoMap.put(sourceId, ret);
        }
        return ret;
    }

    /**
     * Gets the entry for a stream type or creates one, in the same way as getVideoInfo; a new
     * entry is stored under that type.
     */
    private RtcUserInfo.AudioInfo getAudioInfo(RtcUserInfo userInfo, int audioSteamType) {
        RtcUserInfo.AudioInfo ret = userInfo.audioMap.get(audioSteamType);
        if (ret == null) {
            ret = new RtcUserInfo.AudioInfo();
            ret.audioType = audioSteamType;
            userInfo.audioMap.put(audioSteamType, ret);
        }
        return ret;
    }

    /**
     * Maps "screen-share-default" to 2 and the two camera ids, "video-default" and
     * "video-external-default", to 1. Any other id, including null, maps to 0, because equals is
     * called on the literal.
     */
    private int parseVideoType(String sourceId) {
        if ("screen-share-default".equals(sourceId)) {
            return 2;
        } else if ("video-default".equals(sourceId)
                   || "video-external-default".equals(sourceId)) {
            return 1;
        }
        return 0;
    }

    /**
     * Looks in the remote users first, so a remote entry that has the local uid wins over
     * mUserSelf. Returns the first entry of the matching type in the map's iteration order.
     * Returns null if no user is found or no entry has that type.
     */
    private RtcUserInfo.VideoInfo findVideoInfo(long userId, int videoType) {
        RtcUserInfo userInfo = mUserSparseArray.get(userId);
        if (userInfo == null && (userId == -1 || userId == mUserSelf.userId)) {
            userInfo = mUserSelf;
        }
        if (userInfo == null || userInfo.videoMap.isEmpty()) {
            return null;
        }
        Collection<RtcUserInfo.VideoInfo> videoInfoCollection = userInfo.videoMap.values();
        for (RtcUserInfo.VideoInfo videoInfo : videoInfoCollection) {
            if (videoInfo.videoType == videoType) {
                return videoInfo;
            }
        }
        return null;
    }

    @Override
    public int setLocalVideoConfig(NERtcVideoConfig videoConfig) {
        // A null config keeps this value. A non-null config returns 30005 when there is no engine,
        // and 0 otherwise.
        int ret = 30003;
        if (videoConfig == null) {
            Trace.e("NERtcImpl", "setLocalVideoConfig: videoConfig = null");
        } else {
            Trace.i("NERtcImpl", "setLocalVideoConfig: " + videoConfig);
            if (mRtcEngine == null) {
                Trace.e("NERtcImpl", "setLocalVideoConfig ERR_INVALID_OPERATION");
                return 30005;
            }
            // A custom size is checked only when one is given; 0x0 means the profile decides. If
            // the engine rejects the size, the call still succeeds: for example, 1x1 is reset to
            // 0x0 with profile 2, and ret is later overwritten with 0.
            if (videoConfig.width != 0 || videoConfig.height != 0) {
                RTCVideoEncoderConfigure tmp = new RTCVideoEncoderConfigure();
                tmp.setWidth(videoConfig.width);
                tmp.setHeight(videoConfig.height);
                ret = mRtcEngine.isValidByEncodeConfig(tmp);
                if (ret != 0) {
                    Trace.w("NERtcImpl", "setLocalVideoConfig ILLEGAL_ARGUMENT");
                    videoConfig.width = 0;
                    videoConfig.height = 0;
                    videoConfig.videoProfile = 2;
                }
            }
            // Clamping comes after the size reset, so the stored profile always ends up between 0
            // and 4.
            mFrontCamera = videoConfig.frontCamera;
            checkVideoEncodeConfig(videoConfig);
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
            videoInfo.pubProfile = videoConfig.videoProfile;
            // Stores the caller's object itself, not a copy, so later changes to its fields show
            // up in the next getVideoEncodeConfigure.
            videoInfo.videoConfig = videoConfig;

            mCameraParam = null;

            if (mRtcEngine != null) {
                mRtcEngine.setVideoColorFormat(videoConfig.colorFormat);
                mRtcEngine.setVideoConfig(getVideoEncodeConfigure());
            }
            ret = 0;
        }

        // The reported values are the ones left after correction and clamping. For a null config
        // the map stays null.
        HashMap<String, Object> param = null;
        if (videoConfig != null) {
            param = new HashMap<>();
            param.put("videoProfile", videoConfig.videoProfile);
            param.put("frontCamera", videoConfig.frontCamera);
            param.put("videoCropMode", videoConfig.videoCropMode);
            param.put("videoColorFormat", videoConfig.colorFormat);
            param.put("frameRate", videoConfig.frameRate);
            if (videoConfig.width != 0 || videoConfig.height != 0) {
                param.put("width", videoConfig.width);
                param.put("height", videoConfig.height);
            }
            if (videoConfig.bitrate != 0) {
                param.put("bitrate", videoConfig.bitrate);
            }
            if (videoConfig.minBitrate != 0) {
                param.put("minBitrate", videoConfig.minBitrate);
            }
            if (videoConfig.minFramerate != 0) {
                param.put("minFrameRate", videoConfig.minFramerate);
            }
        }
        PluginManager.reportApiEvent("setLocalVideoConfig", ret, param);
        return ret;
    }

    /**
     * Clamps the config in place: the profile to the range 0 to 4, and negative minFramerate,
     * minBitrate and bitrate to 0. For example, profile 7 with bitrate -100 becomes profile 4 with
     * bitrate 0. It accepts the base NERtcEncodeConfig type.
     */
    private void checkVideoEncodeConfig(NERtcEncodeConfig videoConfig) {
        if (videoConfig == null) {
            return;
        }

        if (videoConfig.videoProfile < 0) {
            videoConfig.videoProfile = 0;
        }
        if (videoConfig.videoProfile > 4) {
            videoConfig.videoProfile = 4;
        }
        if (videoConfig.minFramerate < 0) {
            videoConfig.minFramerate = 0;
        }
        if (videoConfig.minBitrate < 0) {
            videoConfig.minBitrate = 0;
        }
        if (videoConfig.bitrate < 0) {
            videoConfig.bitrate = 0;
        }
    }

    @Override
    public int startVideoPreview() {
        Trace.i("NERtcImpl", "startVideoPreview");
        int ret = 0;
        // do-while(false) lets each early exit break out to the single report below, so every path
        // is reported exactly once.
        do {
            if (mRtcEngine == null || isAudience() || mStatus == 3) {
                Trace.w("NERtcImpl", "startVideoPreview ERR_INVALID_OPERATION");
                ret = 30005;
                break;
            }
            // Set before the engine call and not reset if startPreview returns an error.
            mUserSelf.isVideoPreview = true;
            if (mIsExternalVideoSource) {
                createExternalCapturer();
            }
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
            // Uses the camera side and the profile last stored by setLocalVideoConfig; preview
            // ignores the rest of the encoder config.
            ret = mRtcEngine.startPreview(mFrontCamera, videoInfo.pubProfile);
            ret = engineCodeToRtcCode(ret);
        } while (false);

        PluginManager.reportApiEvent("startVideoPreview", ret);
        return ret;
    }

    @Override
    public int stopVideoPreview() {
        Trace.i("NERtcImpl", "stopVideoPreview");
        int ret = 0;
        do {
            if (mRtcEngine == null || mStatus == 3) {
                Trace.w("NERtcImpl", "stopVideoPreview ERR_INVALID_OPERATION");
                ret = 30005;
                break;
            }
            // The external capturer is released before the preview check, so it is released even
            // when no preview was running.
            if (mIsExternalVideoSource) {
                releaseExternalCapturer();
            }
            // With no preview running this returns 0 without calling the engine.
            if (!mUserSelf.isVideoPreview) {
                break;
            }
            ret = mRtcEngine.stopPreview();
            mUserSelf.isVideoPreview = false;

            ret = engineCodeToRtcCode(ret);
        } while (false);

        PluginManager.reportApiEvent("stopVideoPreview", ret);
        return ret;
    }

    @Override
    public int setupLocalVideoCanvas(IVideoRender render) {
        Trace.i("NERtcImpl", "setupLocalVideoCanvas: " + render);
        int ret = 30005;
        if (mRtcEngine != null) {
            ret = setLocalRender("video-default", render);
            if (ret == 0 && render != null) {
                // Mirroring applies only when the mirror option is on and the front camera is
                // selected, and only after a successful bind.
                render.setMirror(mLocalFrontPreviewMirror && mFrontCamera);
            }
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("setup", render != null);
        // Reports the render's hashCodeStr text instead of the object itself.
        param.put("render", hashCodeStr(render));
        PluginManager.reportApiEvent("setupLocalVideoCanvas", ret, param);
        return ret;
    }

    /**
     * A null render unbinds the screen or camera source from the engine, releases the old render
     * and clears its watermark, then returns 0. Otherwise checkRender first detaches the render
     * from other bindings, and the render is stored before the engine call, so it stays stored
     * even if the engine returns an error.
     */
    private int setLocalRender(String sourceId, IVideoRender render) {
        int ret;
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, sourceId);
        if (render == null) {
            if ("screen-share-default".equals(sourceId)) {
                mRtcEngine.setScreenCastRender(null);
            } else {
                mRtcEngine.setLocalVideoRender(null);
            }
            releaseRender(videoInfo.videoRender);
            clearRenderWatermark(videoInfo.videoRender);
            videoInfo.videoRender = null;
            return 0;
        }
        checkRender(render, mUserSelf.userId, videoInfo.sourceId);
        initRender(mUserSelf.userId, render, videoInfo.videoType);
        videoInfo.videoRender = render;
        if ("screen-share-default".equals(sourceId)) {
            ret = mRtcEngine.setScreenCastRender(render);
        } else {
            ret = mRtcEngine.setLocalVideoRender(render);
        }
        return ret;
    }


    @Override
    public int setupRemoteVideoCanvas(IVideoRender render, long uid) {
        Trace.i("NERtcImpl", "setupRemoteVideoCanvas uid: " + uid + " render: " + render);
        uid = checkUid(uid);
        int ret = 30005;
        if (mRtcEngine != null) {
            ret = setRemoteRender(uid, "video-default", render);
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        param.put("setup", render != null);
        param.put("render", hashCodeStr(render));
        PluginManager.reportApiEvent("setupRemoteVideoCanvas", ret, param);

        return ret;
    }

    /**
     * For an unknown uid no entry is created: the render is still handed to the engine under the
     * given sourceId and a warning is logged. For a known user the stored entry's sourceId is
     * used, and a successful bind turns mirroring off for remote video.
     */
    private int setRemoteRender(long uid, String sourceId, IVideoRender render) {
        int ret;
        RtcUserInfo userInfo = mUserSparseArray.get(uid);
        RtcUserInfo.VideoInfo videoInfo = null;
        IVideoRender videoRender = null;
        if (userInfo != null) {
            videoInfo = getVideoInfo(userInfo, sourceId);
            videoRender = videoInfo.videoRender;
            sourceId = videoInfo.sourceId;
        }
        if (render == null) {
            mRtcEngine.setRemoteVideoRender(null, uid, sourceId);
            clearRenderWatermark(videoRender);
            releaseRender(videoRender);

            if (videoInfo != null) {
                videoInfo.videoRender = null;
            }
            return 0;
        }
        checkRender(render, uid, sourceId);
        initRender(uid, render, parseVideoType(sourceId));
        if (videoInfo != null) {
            videoInfo.videoRender = render;
        } else {
            Trace.w("NERtcImpl", "setRemoteRender but not find user uid: " + uid + " sourceId: " + sourceId);
        }
        ret = mRtcEngine.setRemoteVideoRender(render, uid, sourceId);

        if (ret == 0) {
            render.setMirror(false);
        }
        return ret;
    }

    /**
     * The local scan runs only when the target uid is neither the local uid nor 0. Unlike the
     * remote scan, it clears every local source that holds this render rather than stopping at the
     * first one.
     */
    private void checkRender(IVideoRender render, long uid, String sourceId) {
        // 检验是否之前使用了本地绘制，如果是则移除
        if (uid != mUserSelf.userId && uid != 0) {
            for (RtcUserInfo.VideoInfo videoInfo : mUserSelf.videoMap.values()) {
                if (render == videoInfo.videoRender) {
                    Trace.w("NERtcImpl", "setupVideoCanvas local render: " + render + " has bind in uid: " + mUserSelf.userId + " sourceId:" + sourceId + " so unbind");
                    if ("screen-share-default".equals(videoInfo.sourceId)) {
                        mRtcEngine.setScreenCastRender(null);
                    } else {
                        mRtcEngine.setLocalVideoRender(null);
                    }
                    videoInfo.videoRender = null;
                }
            }
        }
        // Only the first other-user binding that holds this render is cleared; the method returns
        // there. The unbind call passes the sourceId of that binding.
        for (int i = 0; i < mUserSparseArray.size(); ++i) {
            RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
            if (userInfo.videoMap.isEmpty()) {
                continue;
            }
            for (RtcUserInfo.VideoInfo videoInfo : userInfo.videoMap.values()) {
                // Bindings of the same uid are skipped, so a render can move between a user's own
                // sources without this unbind.
                if (render == videoInfo.videoRender && userInfo.userId != uid) {
                    Trace.w("NERtcImpl", "setupVideoCanvas sourceId: " + sourceId + " remote render: " + render + " has bind in uid: " + userInfo.userId + " so unbind");
                    mRtcEngine.setRemoteVideoRender(null, userInfo.userId, videoInfo.sourceId);
                    videoInfo.videoRender = null;
                    return;
                }
            }
        }
    }

    @Override
    public int enableLocalVideo(boolean enable) {
        Trace.i("NERtcImpl", "enableLocalVideo: " + enable + " , role : " + rtcLoginParam.getUserRole());
        int ret = 0;
        // The request is always remembered, but the engine is started or stopped only when status
        // is 3; in any other state this returns 0.
        mAutoStartVideo = enable;
        if (mStatus == 3 && mRtcEngine != null) {
            if (enable) {
                ret = startLocalVideo();
            } else {
                ret = stopLocalVideo();
            }
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        PluginManager.reportApiEvent("enableLocalVideo", ret, param);
        return ret;
    }


    /**
     * Builds the encoder config from the local "video-default" entry. With no stored config only
     * the profile is set. Simulcast follows mEnableDualStream.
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
            // Degradation mapping: MAINTAIN_FRAMERATE gives 1, MAINTAIN_QUALITY gives 2, DEFAULT
            // depends on mChannelProfile, and any other value gives 3.
            switch (videoInfo.videoConfig.degradationPrefer) {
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
                default:
                    configure.setDegradation(3);
                    break;
            }
            configure.setVideoCropMode(videoInfo.videoConfig.videoCropMode);
            // Mirror and orientation modes are passed as enum ordinals, so reordering those enums
            // changes what the engine receives.
            configure.setMirrorMode(videoInfo.videoConfig.mirrorMode.ordinal());
            configure.setOrientationMode(videoInfo.videoConfig.orientationMode.ordinal());
        }
        return configure;
    }

    /**
     * Negative frame rate and bitrate limits become 0. Simulcast is always off for screen sharing,
     * and the content preference is passed as its enum ordinal.
     */
    private RTCVideoEncoderConfigure getScreenEncoderConfigure(NERtcScreenConfig screenConfig) {
        RTCVideoEncoderConfigure configure = new RTCVideoEncoderConfigure();
        configure.setProfile(screenConfig.videoProfile);
        configure.setFramerate(screenConfig.frameRate.getValue());
        configure.setMinFrameRate(screenConfig.minFramerate > 0 ? screenConfig.minFramerate:0);
        configure.setBitrate(screenConfig.bitrate > 0 ? screenConfig.bitrate : 0);
        configure.setMinBitrate(screenConfig.minBitrate > 0 ? screenConfig.minBitrate : 0);
        configure.setSimulcast(false);
        configure.setSubPrefer(screenConfig.contentPrefer.ordinal());
        return configure;
    }

    // 开始采集视频并发送
    private int startLocalVideo() {
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        Trace.i("NERtcImpl", "startLocalVideo profile: " + videoInfo.pubProfile + " frontCamera: " + mFrontCamera);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "startLocalVideo failed rtcEngine is null");
            return 30005;
        }
        // An earlier start, whether real or cached during fail-over, makes this a no-op returning
        // 0. Audience users also get 0 without any action.
        if (videoInfo.isVideoStarted) {
            Trace.w("NERtcImpl", "startLocalVideo cancel because has already startVideo");
            return 0;
        }
        if (isAudience()) {
            Trace.w("NERtcImpl", "startLocalVideo cancel because is audience");
            return 0;
        }

        int ret = 0;
        // fail over 期间只记录状态，稍后再启动
        if (mStatus == 5 || mFailOverLeave) {
            Trace.w("NERtcImpl", "startLocalVideo but is fail over so cache it!");
            videoInfo.isVideoStarted = true;
        } else {
            // Any running preview is stopped and flagged off before capture starts.
            if (mUserSelf.isVideoPreview) {
                mRtcEngine.stopPreview();
                mUserSelf.isVideoPreview = false;
            }
            ret = startLocalVideoInternal("startLocalVideo");
            // On failure the flag stays false, so a later call retries, and onError is raised with
            // 50001.
            videoInfo.isVideoStarted = (ret == 0);
            if (videoInfo.isVideoStarted) {
                Trace.i("NERtcImpl", "startLocalVideo success");
            } else {
                Trace.e("NERtcImpl", "startLocalVideo failed");
                onError(50001, true);
            }
            // Runs whether the start succeeded or failed.
            tryMuteVideoInternal();
        }

        return engineCodeToRtcCode(ret);
    }

    // reason 用于辅助记录日志信息方便定位
    private int startLocalVideoInternal(String reason) {
        // Returns raw engine-style codes: -1 with no engine, 403 for an audience user, otherwise
        // the result of startVideo. startLocalVideo converts them with engineCodeToRtcCode.
        if (mRtcEngine == null) {
            return -1;
        }

        if (isAudience()) {
            Trace.w("NERtcImpl", "startLocalVideoInternal cancel because is audience");
            return 403;
        }

        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        // The stored render is initialised and bound before capture starts; it may be null if no
        // canvas was set up.
        initRender(mUserSelf.userId, videoInfo.videoRender, videoInfo.videoType);
        mRtcEngine.setLocalVideoRender(videoInfo.videoRender);
        if (mIsExternalVideoSource) {
            createExternalCapturer();
        }
        int ret = mRtcEngine.startVideo(mFrontCamera);
        if (ret == 0) {
            // Records which source actually started, so later logic can tell external capture from
            // camera capture.
            mUserSelf.isExternalVideoStart = mIsExternalVideoSource;
            // 使用外部视频不需要回滚摄像头状态
            if (!mIsExternalVideoSource) {
                recoverCameraParam();
            }
        }
        // Committed on every attempt that gets past the guards, with the profile, result and the
        // caller's reason text.
        FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, true, "pubProfile: " +
                videoInfo.pubProfile + " , pubRet: " + ret + " , reason:" + reason);
        return ret;
    }
}
