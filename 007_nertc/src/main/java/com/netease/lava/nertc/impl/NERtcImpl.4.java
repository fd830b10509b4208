/*
 * Turns audio profile and scenario choices, local video configuration and render bindings into
 * settings on the underlying lava engine, and tracks per-user video state. Local state lives in
 * mUserSelf and remote users in mUserSparseArray keyed by uid; each user's videoMap maps a source
 * id to a VideoInfo that getVideoInfo creates on first access. Public methods log the call, check
 * mRtcEngine and mStatus, apply the change and report the call with its result code through
 * PluginManager.reportApiEvent. setLocalVideoConfig stores the config that startVideoPreview and
 * getVideoEncodeConfigure read later. The render setters call checkRender first so that a render
 * is detached from other users' sources before it is bound.
 */
package com.netease.lava.nertc.impl;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioProcessingParam;
import com.netease.lava.api.model.RTCAudioProfileParam;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.RTCVideoEncoderConfigure;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.audio.RtcAudioProfileParam;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.video.NERtcEncodeConfig;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import java.util.Collection;
import java.util.HashMap;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback,
        ILavaRTCStatsReportCallback {
    /**
     * Engine that every call is forwarded to; most public methods return 30005, the code logged as
     * ERR_INVALID_OPERATION, while it is null.
     */
    private ILavaRtcEngine mRtcEngine;
    /**
     * Both stay -1 until setAudioProfile picks a scenario; the bluetooth default is the fallback
     * passed to Compat.adaptInt.
     */
    private int mDefaultHeadsetProfile = -1;
    private int mDefaultBluetoothProfile = -1;

    private RtcCameraParam mCameraParam;
    private RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Remote users keyed by uid; the local user is never stored here, which is why findVideoInfo
     * falls back to mUserSelf.
     */
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    /**
     * Starts at 1; at 3, startVideoPreview and stopVideoPreview are refused, and enableLocalVideo
     * acts on the engine only then.
     */
    private volatile int mStatus = 1;
    /**
     * Taken from the last accepted NERtcVideoConfig and used both to open the preview camera and
     * to decide local mirroring.
     */
    private boolean mFrontCamera = true;
    private boolean mLocalFrontPreviewMirror = true;
    /**
     * Recorded on every enableLocalVideo call, including calls made while mStatus is not 3 and
     * nothing is started.
     */
    private boolean mAutoStartVideo = false;
    /**
     * Passed as the simulcast flag of the camera encoder; the screen encoder always sends false
     * instead.
     */
    private boolean mEnableDualStream = true;
    /**
     * Only consulted when the stored config asks for DEGRADATION_DEFAULT.
     */
    private int mChannelProfile = 0;
    /**
     * Rebuilt on every setAudioProfile call, so earlier fields never carry over.
     */
    private RtcAudioProfileParam mAudioProfile;
    private int mAudioScenario = -1;
    /**
     * When true, the preview start and stop also create and release the external capturer.
     */
    private boolean mIsExternalVideoSource;
    private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();

    @Override
    public int setAudioProfile(int profile, int scenario) {
        Trace.i("NERtcImpl", "setAudioProfile profile: " + profile + " scenario: " + scenario);
        mAudioProfile = new RtcAudioProfileParam();
        mAudioScenario = scenario;
        // Both zero marks the profile as default and stores scenario -1, but the switch below
        // still uses the argument 0. Example: (0, 0) sets default, stores -1, and case 0 turns the
        // profile into 1.
        if (scenario == 0 && profile == 0) {
            mAudioProfile.setDefault(true);
            mAudioScenario = -1;
        }
        int ret = 0;
        switch (scenario) {
            case 0:
            case 1:
                // Profile 0 becomes 1 here and 5 for scenario 2; scenarios 3 and 4 keep 0, so
                // getAudioProfileParam leaves sample rate and bitrate unset for them.
                if (profile == 0) {
                    profile = 1;
                }
                mAudioProfile.setAudioEncodeMode(0);
                mAudioProfile.setAudioSource(7);
                mAudioProfile.setAudioStreamType(0);
                mAudioProfile.setAudioModeType(3);
                mDefaultHeadsetProfile = 1;
                mDefaultBluetoothProfile = 1;
                break;
            case 2:
                if (profile == 0) {
                    profile = 5;
                }
                mAudioProfile.setAudioEncodeMode(1);
                mAudioProfile.setAudioSource(0);
                mAudioProfile.setAudioStreamType(3);
                mAudioProfile.setAudioModeType(0);
                mDefaultHeadsetProfile = 0;
                mDefaultBluetoothProfile = 0;
                break;
            case 3:
                mAudioProfile.setAudioEncodeMode(1);
                mAudioProfile.setAudioSource(7);
                mAudioProfile.setAudioStreamType(0);
                mAudioProfile.setAudioModeType(3);
                mDefaultHeadsetProfile = 0;
                mDefaultBluetoothProfile = 0;
                break;
            case 4:
                mAudioProfile.setAudioEncodeMode(1);
                mAudioProfile.setAudioSource(0);
                mAudioProfile.setAudioStreamType(3);
                mAudioProfile.setAudioModeType(0);
                mDefaultHeadsetProfile = 0;
                mDefaultBluetoothProfile = 0;
                break;
            // An unknown scenario still applies a fallback configuration and profile 2, but
            // returns 30003; the headset and bluetooth defaults keep their previous values, which
            // are -1 if no valid scenario was set before.
            default:
                ret = 30003;
                Trace.w("NERtcImpl", "setAudioProfile scenario invalid: " + scenario + " so use default");
                if (profile == 0) {
                    profile = 2;
                }
                mAudioProfile.setAudioEncodeMode(0);
                mAudioProfile.setAudioSource(7);
                mAudioProfile.setAudioStreamType(0);
                mAudioProfile.setAudioModeType(3);
                break;
        }

        // When the engine exists, the bluetooth mode it reports replaces this value, and only mode
        // 1 turns SCO on.
        int bluetoothProfile = Compat.adaptInt(CompatibleKey.KEY_AUDIO_BLUETOOTH_MODE, mDefaultBluetoothProfile);

        RTCAudioProcessingParam p = new RTCAudioProcessingParam();
        if (mRtcEngine != null) {
            mRtcEngine.getAudioProcessingParam(p);
            bluetoothProfile = p.getAudioBluetoothMode();
            // bluetooth mode 1 uses SCO
            mRtcEngine.setAudioBlueToothSCO((bluetoothProfile == 1));
        }

        // Runs after the switch because the profile may have been remapped above.
        getAudioProfileParam(profile, mAudioProfile);

        // Nothing reaches the engine when it is null; the object built above is still kept in
        // mAudioProfile.
        updateAudioProfileParam();

        HashMap<String, Object> param = new HashMap<>();
        // The reported profile is the remapped one. Example: (0, 2) is reported as profile 5.
        param.put("profile", profile);
        param.put("scenario", scenario);
        PluginManager.reportApiEvent("setAudioProfile", ret, param);
        return ret;
    }

    /**
     * Copies sample rate, max bitrate, encode mode and both stereo flags into the engine's
     * parameter type; does nothing if the profile or the engine is missing.
     */
    private void updateAudioProfileParam() {
        RtcAudioProfileParam audioProfileParam = getAudioProfile();
        if (audioProfileParam != null && mRtcEngine != null) {
            RTCAudioProfileParam param = new RTCAudioProfileParam();
            param.setAudioSamplerate(audioProfileParam.getAudioEncodeSamplerate());
            param.setAudioEncodeMaxbitrate(audioProfileParam.getAudioEncodeMaxbitrate());
            param.setAudioEncodeMode(audioProfileParam.getAudioEncodeMode());
            param.setAudioUseStereoReceiver(audioProfileParam.isAudioUseStereoReceiver());
            param.setAudioUseStereoSender(audioProfileParam.isAudioUseStereoSender());
            mRtcEngine.updateAudioProfile(param);
        }
    }

    /**
     * Profiles 1 to 6 set a sample-rate index of 1 or 2 and a max bitrate from 20000 to 128000; 4
     * and 6 also enable stereo send and receive. Any other value, such as 0, leaves the object
     * unchanged.
     */
    private void getAudioProfileParam(int profile, RtcAudioProfileParam audioProfileParam) {
        switch (profile) {
            case 1:
                audioProfileParam.setAudioEncodeSamplerate(1);
                audioProfileParam.setAudioEncodeMaxbitrate(20000);
                break;
            case 2:
                audioProfileParam.setAudioEncodeSamplerate(1);
                audioProfileParam.setAudioEncodeMaxbitrate(32000);
                break;
            case 3:
                audioProfileParam.setAudioEncodeSamplerate(2);
                audioProfileParam.setAudioEncodeMaxbitrate(32000);
                break;
            case 4:
                audioProfileParam.setAudioEncodeSamplerate(2);
                audioProfileParam.setAudioEncodeMaxbitrate(64000);
                audioProfileParam.setAudioUseStereoSender(true);
                audioProfileParam.setAudioUseStereoReceiver(true);
                break;
            case 5:
                audioProfileParam.setAudioEncodeSamplerate(2);
                audioProfileParam.setAudioEncodeMaxbitrate(64000);
                break;
            case 6:
                audioProfileParam.setAudioEncodeSamplerate(2);
                audioProfileParam.setAudioEncodeMaxbitrate(128000);
                audioProfileParam.setAudioUseStereoSender(true);
                audioProfileParam.setAudioUseStereoReceiver(true);
                break;
            default:
                break;
        }
    }

    /**
     * Lazily creates and caches the VideoInfo for a source. A plain lookup therefore also adds an
     * entry, with its type derived from the source id.
     */
    private RtcUserInfo.VideoInfo getVideoInfo(RtcUserInfo userInfo, String sourceId) {
        RtcUserInfo.VideoInfo videoInfo = userInfo.videoMap.get(sourceId);
        if (videoInfo == null) {
            videoInfo = new RtcUserInfo.VideoInfo();
            videoInfo.sourceId = sourceId;
            videoInfo.videoType = parseVideoType(sourceId);
            userInfo.videoMap.put(sourceId, videoInfo);
        }
        return videoInfo;
    }

    // 2 = screen share, 1 = camera (internal or external), 0 = unknown
    private int parseVideoType(String sourceId) {
        if ("screen-share-default".equals(sourceId)) {
            return 2;
        } else if ("video-default".equals(sourceId) || "video-external-default".equals(sourceId)) {
            return 1;
        }
        return 0;
    }

    /**
     * An unknown uid of -1 or the local id resolves to mUserSelf. Returns the first entry whose
     * type matches, in the map's iteration order, or null.
     */
    private RtcUserInfo.VideoInfo findVideoInfo(long uid, int videoType) {
        RtcUserInfo userInfo = mUserSparseArray.get(uid);
        if (userInfo == null && (uid == -1 || uid == mUserSelf.userId)) {
            userInfo = mUserSelf;
        }
        if (userInfo != null && !userInfo.videoMap.isEmpty()) {
            Collection<RtcUserInfo.VideoInfo> videoInfoCollection = userInfo.videoMap.values();
            for (RtcUserInfo.VideoInfo videoInfo : videoInfoCollection) {
                if (videoInfo.videoType == videoType) {
                    return videoInfo;
                }
            }
        }
        return null;
    }

    @Override
    public int setLocalVideoConfig(NERtcVideoConfig videoConfig) {
        int ret = 30003;
        if (videoConfig == null) {
            Trace.e("NERtcImpl", "setLocalVideoConfig: videoConfig = null");
        } else {
            Trace.i("NERtcImpl", "setLocalVideoConfig: " + videoConfig);
            if (mRtcEngine == null) {
                Trace.e("NERtcImpl", "setLocalVideoConfig ERR_INVALID_OPERATION");
                return 30005;
            }
            // Only an explicit size is checked; 0x0 leaves the size to the profile.
            if (videoConfig.width != 0 || videoConfig.height != 0) {
                RTCVideoEncoderConfigure tmp = new RTCVideoEncoderConfigure();
                tmp.setWidth(videoConfig.width);
                tmp.setHeight(videoConfig.height);
                ret = mRtcEngine.isValidByEncodeConfig(tmp);
                if (ret != 0) {
                    Trace.w("NERtcImpl", "setLocalVideoConfig ILLEGAL_ARGUMENT");
                    // A size the engine rejects is dropped in favour of profile 2 with 0x0, and
                    // the call still returns 0 because ret is set to 0 below.
                    videoConfig.width = 0;
                    videoConfig.height = 0;
                    videoConfig.videoProfile = 2;
                }
            }
            mFrontCamera = videoConfig.frontCamera;
            // Clamping runs after any reset, so a rejected size leaves profile 2 in place.
            checkVideoEncodeConfig(videoConfig);
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
            // startVideoPreview and getVideoEncodeConfigure read these two fields later.
            videoInfo.pubProfile = videoConfig.videoProfile;
            videoInfo.videoConfig = videoConfig;
            mCameraParam = null;
            if (mRtcEngine != null) {
                mRtcEngine.setVideoCropMode(videoConfig.videoCropMode);
                mRtcEngine.setVideoColorFormat(videoConfig.colorFormat);
            }
            ret = 0;
        }
        HashMap<String, Object> param = null;
        if (videoConfig != null) {
            param = new HashMap<>();
            param.put("videoProfile", videoConfig.videoProfile);
            param.put("frontCamera", videoConfig.frontCamera);
            param.put("videoCropMode", videoConfig.videoCropMode);
            param.put("videoColorFormat", videoConfig.colorFormat);
            param.put("frameRate", videoConfig.frameRate);
            // Width and height are reported only when still nonzero, so a rejected size appears
            // without them.
            if (videoConfig.width != 0 || videoConfig.height != 0) {
                param.put("width", videoConfig.width);
                param.put("height", videoConfig.height);
            }
        }
        PluginManager.reportApiEvent("setLocalVideoConfig", ret, param);
        return ret;
    }

    /**
     * Clamps videoProfile into 0..4 (7 becomes 4, -1 becomes 0) and raises negative min frame
     * rate, min bitrate and bitrate to 0; null is ignored.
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
        if (mRtcEngine != null && !isAudience() && mStatus != 3) {
            mUserSelf.isVideoPreview = true;
            if (mIsExternalVideoSource) {
                createExternalCapturer();
            }
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
            // Uses the profile stored by setLocalVideoConfig, or the fresh VideoInfo's default if
            // none was set.
            ret = mRtcEngine.startPreview(mFrontCamera, videoInfo.pubProfile);
            ret = engineCodeToRtcCode(ret);
        } else {
            Trace.w("NERtcImpl", "startVideoPreview ERR_INVALID_OPERATION");
            ret = 30005;
        }
        PluginManager.reportApiEvent("startVideoPreview", ret);
        return ret;
    }

    @Override
    public int stopVideoPreview() {
        Trace.i("NERtcImpl", "stopVideoPreview");
        int ret = 0;
        if (mRtcEngine == null || mStatus == 3) {
            Trace.w("NERtcImpl", "stopVideoPreview ERR_INVALID_OPERATION");
            ret = 30005;
        } else {
            // The external capturer is released even when no preview flag is set; the engine stop
            // runs only if a preview was started, otherwise 0 is returned.
            if (mIsExternalVideoSource) {
                releaseExternalCapturer();
            }
            if (mUserSelf.isVideoPreview) {
                ret = mRtcEngine.stopPreview();
                mUserSelf.isVideoPreview = false;
                ret = engineCodeToRtcCode(ret);
            }
        }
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
                render.setMirror(mLocalFrontPreviewMirror && mFrontCamera);
            }
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("setup", render != null);
        param.put("render", String.valueOf(render != null ? render.hashCode() : "null"));
        PluginManager.reportApiEvent("setupLocalVideoCanvas", ret, param);
        return ret;
    }

    /**
     * A null render unbinds the engine side first, then releases the old render and clears its
     * watermark. A non-null render is detached from other users, initialised with this source's
     * type, stored, and bound to the screen-cast or local slot according to the source id.
     */
    private int setLocalRender(String sourceId, IVideoRender render) {
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, sourceId);
        int ret;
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
        uid = NERtcImpl.checkUid(uid);
        int ret = 30005;
        if (mRtcEngine != null) {
            ret = setRemoteRender(uid, "video-default", render);
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        param.put("setup", render != null);
        param.put("render", String.valueOf(render != null ? render.hashCode() : "null"));
        PluginManager.reportApiEvent("setupRemoteVideoCanvas", ret, param);
        return ret;
    }


    /**
     * Works for uids not yet in mUserSparseArray: the engine is still bound with the given source
     * id and a warning is logged, but no VideoInfo records the render, so checkRender cannot find
     * it later.
     */
    private int setRemoteRender(long uid, String sourceId, IVideoRender render) {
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
        int ret = mRtcEngine.setRemoteVideoRender(render, uid, sourceId);
        // Remote renders are always shown unmirrored once the engine accepts them.
        if (ret == 0) {
            render.setMirror(false);
        }
        return ret;
    }

    // Unbinds the render from any other user it is still attached to
    private void checkRender(IVideoRender render, long uid, String sourceId) {
        // Local sources are scanned only when the target is a remote user, and every matching
        // local entry is cleared.
        if (uid != mUserSelf.userId) {
            for (RtcUserInfo.VideoInfo videoInfo : mUserSelf.videoMap.values()) {
                if (render == videoInfo.videoRender) {
                    Trace.w("NERtcImpl", "setupVideoCanvas " +
                            "local render: " + render + " has bind in uid: " + mUserSelf.userId + " sourceId:" + sourceId + " so unbind");
                    mRtcEngine.setLocalVideoRender(null);
                    videoInfo.videoRender = null;
                }
            }
        }

        // The remote scan returns after the first match found for a different user.
        int len = mUserSparseArray.size();
        for (int i = 0; i < len; i++) {
            RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
            if (!userInfo.videoMap.isEmpty()) {
                for (RtcUserInfo.VideoInfo videoInfo : userInfo.videoMap.values()) {
                    if (render == videoInfo.videoRender && userInfo.userId != uid) {
                        Trace.w("NERtcImpl", "setupVideoCanvas " +
                                "sourceId: " + sourceId + " remote render: " + render + " has bind in uid: " + userInfo.userId + " so unbind");
                        mRtcEngine.setRemoteVideoRender(null, userInfo.userId, sourceId);
                        videoInfo.videoRender = null;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public int enableLocalVideo(boolean enable) {
        Trace.i("NERtcImpl", "enableLocalVideo: " + enable + " , role : " + rtcLoginParam.getUserRole());
        int ret = 0;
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
     * Without a stored config only the profile is set. DEGRADATION_DEFAULT maps to 3 for channel
     * profile 0 and 2 for channel profile 1, and leaves degradation unset for other channel
     * profiles.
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
            switch (videoInfo.videoConfig.degradationPrefer) {
                case DEGRADATION_DEFAULT:
                    // default preference depends on the channel profile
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
            // Mirror and orientation are sent as enum ordinals, so reordering those enums changes
            // the values the engine receives.
            configure.setMirrorMode(videoInfo.videoConfig.mirrorMode.ordinal());
            configure.setOrientationMode(videoInfo.videoConfig.orientationMode.ordinal());
        }
        return configure;
    }

    /**
     * Values of zero or less for min frame rate, bitrate and min bitrate are sent as 0; simulcast
     * is always off for screen share, and the content preference is sent as an enum ordinal.
     */
    private RTCVideoEncoderConfigure getScreenEncoderConfigure(NERtcScreenConfig screenConfig) {
        RTCVideoEncoderConfigure configure = new RTCVideoEncoderConfigure();
        configure.setProfile(screenConfig.videoProfile);
        configure.setFramerate(screenConfig.frameRate.getValue());
        configure.setMinFrameRate(screenConfig.minFramerate > 0 ? screenConfig.minFramerate : 0);
        configure.setBitrate(screenConfig.bitrate > 0 ? screenConfig.bitrate : 0);
        configure.setMinBitrate(screenConfig.minBitrate > 0 ? screenConfig.minBitrate : 0);
        configure.setSimulcast(false);
        configure.setSubPrefer(screenConfig.contentPrefer.ordinal());
        return configure;
    }
}
