/*
 * Bridges the public RTC calls to an ILavaRtcEngine: each call checks the engine handle and the
 * status, updates the per-user state held in mUserSelf and mUserSparseArray, and then forwards to
 * the engine. Local and remote video state lives in VideoInfo entries keyed by source id, which
 * getVideoInfo creates on first use. Later preview, render and lookup calls therefore see what
 * setLocalVideoConfig or the canvas setup stored. Audio settings pass from setAudioProfile into
 * mAudioProfile and then to the engine through updateAudioProfileParam. Several public calls
 * finish by sending their arguments and result to reportApiEvent.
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
import com.netease.lava.api.model.RTCVideoEncoderConfigure;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.RtcUserInfo.VideoInfo;
import com.netease.lava.nertc.impl.audio.RtcAudioProfileParam;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ApiEvent;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class NERtcImpl extends NERtcEx
        implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver
        , CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback {

    /**
     * Engine handle. Most calls check it for null first and return -700, or -501 in the canvas
     * setup methods, when it is absent.
     */
    private ILavaRtcEngine mRtcEngine;
    /**
     * Stays -1 until setAudioProfile gets scenario 0 to 4; an unknown scenario leaves both
     * defaults as they were.
     */
    private int mDefaultHeadsetProfile = -1;
    /**
     * Fallback value passed to Compat.adaptInt for the bluetooth mode in setAudioProfile.
     */
    private int mDefaultBluetoothProfile = -1;

    private RtcCameraParam mCameraParam;
    /**
     * State of the local user; findVideoInfo falls back to it when the uid is -1 or equals its
     * userId and the uid is not in the remote array.
     */
    private RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Remote users keyed by uid; subscription and remote render calls for a uid not found here
     * skip the per-user bookkeeping.
     */
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();

    /**
     * Volatile because status is read by many calls; the shown code compares it with 3, 4 and 5,
     * and leaveChannel moves it from 3 to 4.
     */
    private volatile int mStatus;
    private boolean mFrontCamera = true;
    /**
     * setupLocalVideoCanvas mirrors the local render only when both this flag and mFrontCamera are
     * true.
     */
    private boolean mLocalFrontPreviewMirror = true;

    /**
     * While true, setLocalVideoConfig raises a publish profile below 1 to 1.
     */
    private boolean mMultiMode = true;
    /**
     * Records the last enableLocalAudio request, even when that call could not apply it to the
     * engine.
     */
    private boolean mAutoStartAudio = true;
    /**
     * Set by subscribeAllRemoteAudioStreams as the latest all-users audio subscription choice.
     */
    private boolean mAutoSubscribeAudio = true;

    private RtcAudioProfileParam mAudioProfile;
    /**
     * -1 after setAudioProfile(0, 0); otherwise holds the caller's scenario, even an unknown one.
     */
    private int mAudioScenario = -1;

    /**
     * When set, the preview calls create the external capturer before the engine preview starts
     * and release it before the preview stops.
     */
    private boolean mIsExternalVideoSource;
    private volatile int currentRole = 0;

    @Override
    public int leaveChannel() {
        Trace.i("NERtcImpl", "leaveChannel");
        if (this.mRtcEngine == null) {
            Trace.e("NERtcImpl", "leaveChannel failed rtcEngine is null");
            return -700;
        }

        // Reconnect work and cached camera parameters are cleared even when status is not 3; in
        // that case no engine call is made and the result is engineCodeToRtcCode(0).
        clearReconnectRunnable();
        mCameraParam = null;
        int ret = 0;
        if (this.mStatus == 3) {
            // Moving to 4 before leaveRoom makes a repeated leaveChannel skip the engine call, and
            // isValidStatus (3 or 5) stops accepting subscriptions.
            this.mStatus = 4;
            Trace.i("NERtcImpl", "leaveChannel call mRtcEngine.leaveRoom");

            // The audio frame filter and process observer are detached before leaving the room, so
            // neither stays registered after the leave call.
            this.mRtcEngine.setAudioFrameFilter(null);
            this.mRtcEngine.setAudioProcessObserver(null);

            ret = this.mRtcEngine.leaveRoom(0);
            Trace.i("NERtcImpl", "leaveChannel call mRtcEngine.leaveRoom return: " + ret);
        }

        return engineCodeToRtcCode(ret);
    }

    @Override
    public int enableLocalAudio(boolean enable) {
        Trace.i("NERtcImpl", "enableLocalAudio: " + enable + " , role : " + currentRole);
        int ret = 0;
        // The preference is stored first. It reaches the engine only for a non-audience role with
        // status 3 and an engine present; otherwise the call returns 0 and the preference is just
        // kept.
        mAutoStartAudio = enable;
        if (!isAudience() && this.mStatus == 3 && this.mRtcEngine != null) {
            if (enable) {
                ret = startLocalAudio();
            } else {
                ret = stopLocalAudio();
            }
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        reportApiEvent("enableLocalAudio", ret, param);
        return ret;
    }

    private void reportApiEvent(String tag, int ret, HashMap<String, Object> param) {
        ApiEvent apiEvent = new ApiEvent(tag, ret, param);
        // These five tags are marked with setDisableFrequency(true); every other tag keeps the
        // ApiEvent default.
        if ("subscribeRemoteAudioStream".equals(tag)
                || "subscribeRemoteVideoStream".equals(tag)
                || "muteLocalAudioStream".equals(tag)
                || "muteLocalVideoStream".equals(tag)
                || "subscribeRemoteSubStreamVideo".equals(tag)) {
            apiEvent.setDisableFrequency(true);
        }
        long reportRet = PluginManager.reportEvent(apiEvent);
        // A negative plugin result is only logged; the event is not retried and the caller's
        // return code is unaffected.
        if (reportRet < 0) {
            Trace.i("NERtcImpl", "reportApiEvent too many , tag : " + tag);
        }
    }

    private int startLocalAudio() {
        Trace.i("NERtcImpl", "startLocalAudio");
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "startLocalAudio failed rtcEngine is null");
            return -700;
        }

        // A second start while the flag is set returns -700 rather than 0.
        if (this.mUserSelf.isAudioStarted) {
            Trace.w("NERtcImpl", "startLocalAudio cancel because has already startAudio");
            return -700;
        }

        // The audience case returns 403 as is, without engineCodeToRtcCode.
        if(isAudience()){
            Trace.w("NERtcImpl", "startLocalAudio cancel because is audience");
            return 403;
        }

        int ret = this.mRtcEngine.startAudio();
        // The flag becomes true only when the engine returns 0. A failure reports error 50000
        // through onError but still runs the mute step and the function event below.
        this.mUserSelf.isAudioStarted = (ret == 0);
        if (!this.mUserSelf.isAudioStarted) {
            Trace.e("NERtcImpl", "startLocalAudio failed!");
            onError(50000);
        }

        // Runs after the started flag is updated, whichever way the start went.
        tryMuteAudioInternal();
        FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO, true, null);
        return engineCodeToRtcCode(ret);
    }

    private void onError(int errorCode) {
        // The function event is committed on the calling thread. The user callback is posted to
        // the UI thread and looked up only when it runs, so it is skipped if no callback is set by
        // then.
        FunctionEvent.commit(FunctionEvent.FUNCTION_ON_ERROR, true, String.valueOf(errorCode));
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onError(errorCode);
            }
        });
    }

    private int stopLocalAudio() {
        Trace.i("NERtcImpl", "stopLocalAudio");
        if (this.mRtcEngine == null) {
            Trace.e("NERtcImpl", "stopLocalAudio failed rtcEngine is null");
            return -700;
        }

        // Both the started and muted flags are cleared before stopAudio, so local state reads as
        // stopped whatever the engine returns. A call when audio was never started returns 0
        // without reaching the engine.
        if (this.mUserSelf.isAudioStarted) {
            this.mUserSelf.isAudioStarted = false;
            this.mUserSelf.isAudioMuted = false;
            FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO, false, null);
            return engineCodeToRtcCode(this.mRtcEngine.stopAudio());
        }

        return 0;
    }

    private boolean isValidStatus() {
        // True only for status 3 or 5 with an engine present.
        return this.mRtcEngine != null && (this.mStatus == 3 || this.mStatus == 5);
    }

    @Override
    public int subscribeRemoteAudioStream(long uid, boolean subscribe) {
        Trace.i("NERtcImpl", "subscribeRemoteAudioStream uid: " + uid + " subscribe: " + subscribe);
        int ret = 0;
        if (!isValidStatus()) {
            ret = -700;
            Trace.e("NERtcImpl", "subscribeRemoteAudioStream  ERR_INVALID_OPERATION");
        } else {
            // An unknown uid leaves ret at 0, so the call reports success without any engine call.
            RtcUserInfo rtcUserInfo = this.mUserSparseArray.get(uid);
            if (rtcUserInfo != null) {
                // The wish is stored even while the remote user's audio is not started; the engine
                // is called only when isAudioStarted is true.
                rtcUserInfo.isAudioSubscribed = subscribe;
                if (rtcUserInfo.isAudioStarted) {
                    FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO_SUB, subscribe, null, uid);
                    ret = engineCodeToRtcCode(subscribe ? this.mRtcEngine.subscribeAudio(uid) : this.mRtcEngine.unsubscribeAudio(uid));
                }
            }
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        param.put("subscribe", subscribe);
        reportApiEvent("subscribeRemoteAudioStream", ret, param);
        return ret;
    }

    @Override
    public int subscribeAllRemoteAudioStreams(boolean subscribe) {
        Trace.i("NERtcImpl", "subscribeAllRemoteAudioStream subscribe: " + subscribe);
        int ret = 0;

        mAutoSubscribeAudio = subscribe;

        // Only users whose stored flag differs from the request get an engine call, and the flag
        // changes only when that call returns 0. ret is reset for each user, so the returned code
        // is the last entry's result, or 0 for an empty array.
        int len = this.mUserSparseArray.size();
        RtcUserInfo userInfo;
        for (int i = 0; i < len; i++) {
            userInfo = this.mUserSparseArray.valueAt(i);
            ret = 0;
            if (subscribe) {
                if (!userInfo.isAudioSubscribed) {
                    ret = this.mRtcEngine.subscribeAudio(userInfo.userId);
                }
            } else {
                if (userInfo.isAudioSubscribed) {
                    ret = this.mRtcEngine.unsubscribeAudio(userInfo.userId);
                }
            }

            if (ret == 0) {
                userInfo.isAudioSubscribed = subscribe;
            }
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("subscribe", subscribe);
        reportApiEvent("subscribeAllRemoteAudioStreams", ret, param);
        return ret;
    }

    @Override
    public int setAudioProfile(int profile, int scenario) {
        Trace.i("NERtcImpl", "setAudioProfile profile: " + profile + " scenario: " + scenario);
        // A fresh parameter object on every call, so settings from an earlier profile never carry
        // over.
        mAudioProfile = new RtcAudioProfileParam();
        mAudioScenario = scenario;
        // Both zero marks the profile as default and stores the scenario as -1, but the switch
        // below still runs with the local scenario 0.
        if (scenario == 0 && profile == 0) {
            mAudioProfile.setDefault(true);
            mAudioScenario = -1;
        }
        // Scenarios 0, 1 and unknown ones map profile 0 to 2, and scenario 2 maps it to 5.
        // Scenarios 3 and 4 keep profile 0, which getAudioProfileParam ignores. Example: (0, 2)
        // becomes profile 5, which gives samplerate code 2, max bitrate 64000 and encode mode 1.
        switch (scenario) {
            case 0:
            case 1:
                if (profile == 0) {
                    profile = 2;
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

            // Same audio settings as scenarios 0 and 1, but the headset and bluetooth defaults are
            // left untouched.
            default:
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

        // When an engine exists, the engine's own processing parameter replaces this value, and
        // SCO is enabled only when that mode equals 1.
        int bluetoothProfile = Compat.adaptInt(CompatibleKey.KEY_AUDIO_BLUETOOTH_MODE, mDefaultBluetoothProfile);
        RTCAudioProcessingParam p = new RTCAudioProcessingParam();
        if (mRtcEngine != null) {
            mRtcEngine.getAudioProcessingParam(p);
            bluetoothProfile = p.getAudioBluetoothMode();
            mRtcEngine.setAudioBlueToothSCO(bluetoothProfile == 1);
        }

        // Applies the profile after the scenario mapping, so the reported "profile" is the mapped
        // value, not the caller's. The method returns 0 in every case.
        getAudioProfileParam(profile, mAudioProfile);
        updateAudioProfileParam();

        HashMap<String, Object> param = new HashMap<>();
        param.put("profile", profile);
        param.put("scenario", scenario);
        reportApiEvent("setAudioProfile", 0, param);
        return 0;
    }

    private void updateAudioProfileParam() {
        RtcAudioProfileParam audioProfileParam = getAudioProfile();
        // Does nothing without an engine; only the samplerate, max bitrate, encode mode and the
        // two stereo flags are copied into the engine's type.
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

    private void getAudioProfileParam(int profile, RtcAudioProfileParam audioProfileParam) {
        // Profiles 1 to 6 each set a samplerate code and a max bitrate, and 4 and 6 also turn on
        // stereo in both directions. Any other value leaves the object unchanged.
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

    private VideoInfo getVideoInfo(RtcUserInfo userInfo, String sourceId) {
        // Creates the entry on first use, with its type taken from parseVideoType, so repeated
        // calls for one source id share one VideoInfo.
        VideoInfo videoInfo = userInfo.videoMap.get(sourceId);
        if (videoInfo == null) {
            videoInfo = new VideoInfo();
            videoInfo.sourceId = sourceId;
            videoInfo.videoType = parseVideoType(sourceId);
            userInfo.videoMap.put(sourceId, videoInfo);
        }
        return videoInfo;
    }

    private int parseVideoType(String sourceId) {
        // Screen share gives 2, the camera and external camera ids give 1, and any other id gives
        // 0.
        if ("screen-share-default".equals(sourceId)) {
            return 2;

        } else if ("video-default".equals(sourceId)
                || "video-external-default".equals(sourceId)) {
            return 1;

        } else {
            return 0;
        }
    }

    private VideoInfo findVideoInfo(long uid, int videoType) {
        RtcUserInfo userInfo = this.mUserSparseArray.get(uid);
        if (userInfo == null && (uid == -1 || uid == mUserSelf.userId)) {
            userInfo = mUserSelf;
        }

        if (userInfo == null || userInfo.videoMap.isEmpty()) {
            return null;
        }

        Collection<VideoInfo> videoInfoCollection = userInfo.videoMap.values();
        VideoInfo videoInfo;
        // Linear scan that returns the first entry of the requested type in the map's iteration
        // order, or null if none matches.
        for (Iterator<VideoInfo> iterator = videoInfoCollection.iterator(); iterator.hasNext(); ) {
            videoInfo = iterator.next();
            if (videoInfo.videoType == videoType) {
                return videoInfo;
            }
        }

        return null;
    }

    @Override
    public int setLocalVideoConfig(NERtcVideoConfig videoConfig) {
        int ret = 0;
        // A null config yields -400 and is still reported, with a null parameter map.
        if (videoConfig == null) {
            Trace.e("NERtcImpl", "setLocalVideoConfig: videoConfig = null");
            ret = -400;

        } else {
            Trace.i("NERtcImpl", "setLocalVideoConfig: " + videoConfig);
            if (this.mRtcEngine == null) {
                Trace.e("NERtcImpl", "setLocalVideoConfig ERR_INVALID_OPERATION");
                return -700;
            }

            // Size is checked only when width or height is nonzero. On rejection the caller's
            // object is rewritten to 0x0 with profile 2, and ret is later reset to 0, so the call
            // succeeds with that fallback.
            if (videoConfig.width != 0 || videoConfig.height != 0) {
                RTCVideoEncoderConfigure tmp = new RTCVideoEncoderConfigure();
                tmp.setWidth(videoConfig.width);
                tmp.setHeight(videoConfig.height);
                ret = this.mRtcEngine.isValidByEncodeConfig(tmp);

                if (ret != 0) {
                    Trace.w("NERtcImpl", "setLocalVideoConfig ILLEGAL_ARGUMENT");
                    videoConfig.width = 0;
                    videoConfig.height = 0;
                    videoConfig.videoProfile = 2;
                }
            }

            mFrontCamera = videoConfig.frontCamera;

            VideoInfo videoInfo = getVideoInfo(this.mUserSelf, "video-default");
            videoInfo.pubProfile = videoConfig.videoProfile;
            // check public profile invalid when multi mode
            if (mMultiMode && videoInfo.pubProfile < 1) {
                videoInfo.pubProfile = 1;
            }

            // Negative rates are clamped to 0 in the caller's own object, which is then kept by
            // reference in videoInfo.videoConfig.
            if (videoConfig.minFramerate < 0) {
                videoConfig.minFramerate = 0;
            }
            if (videoConfig.minBitrate < 0) {
                videoConfig.minBitrate = 0;
            }
            if (videoConfig.bitrate < 0) {
                videoConfig.bitrate = 0;
            }

            videoInfo.videoConfig = videoConfig;
            // Cached camera parameters are dropped so they do not outlive the new configuration.
            mCameraParam = null;
            if (mRtcEngine != null) {
                mRtcEngine.setVideoCropMode(videoConfig.videoCropMode);
                mRtcEngine.setVideoColorFormat(videoConfig.colorFormat);
            }
            ret = 0;
        }

        // The reported values are the ones after correction, so a rejected size appears as profile
        // 2 without width or height.
        HashMap<String, Object> param = null;
        if (videoConfig != null) {
            param = new HashMap<>();
            param.put("videoProfile", videoConfig.videoProfile);
            param.put("frontCamera", videoConfig.frontCamera);
            param.put("videoCropMode", videoConfig.videoCropMode);
            param.put("videoColorFormat", videoConfig.colorFormat);
            if (videoConfig.width != 0 || videoConfig.height != 0) {
                param.put("width", videoConfig.width);
                param.put("height", videoConfig.height);
            }
        }
        reportApiEvent("setLocalVideoConfig", ret, param);
        return ret;
    }

    @Override
    public int startVideoPreview() {
        Trace.i("NERtcImpl", "startVideoPreview");
        // Preview is refused while status is 3, as well as when there is no engine.
        if (this.mRtcEngine == null || mStatus == 3) {
            Trace.w("NERtcImpl", "startVideoPreview ERR_INVALID_OPERATION");
            return -700;
        }

        // Set before the engine call, so it stays true even when startPreview fails.
        this.mUserSelf.isVideoPreview = true;
        if (mIsExternalVideoSource) {
            createExternalCapturer();
        }
        VideoInfo videoInfo = getVideoInfo(this.mUserSelf, "video-default");
        // Uses the publish profile of the local "video-default" entry, which setLocalVideoConfig
        // may have adjusted.
        int ret = this.mRtcEngine.startPreview(mFrontCamera, videoInfo.pubProfile);
        return engineCodeToRtcCode(ret);
    }

    @Override
    public int stopVideoPreview() {
        Trace.i("NERtcImpl", "stopVideoPreview");
        if (this.mRtcEngine == null || mStatus == 3) {
            Trace.w("NERtcImpl", "stopVideoPreview ERR_INVALID_OPERATION");
            return -700;
        }
        if (mIsExternalVideoSource) {
            releaseExternalCapturer();
        }

        int ret = this.mRtcEngine.stopPreview();
        // Cleared after stopPreview whatever the engine returned.
        this.mUserSelf.isVideoPreview = false;
        return engineCodeToRtcCode(ret);
    }

    @Override
    public int setupLocalVideoCanvas(IVideoRender render) {
        Trace.i("NERtcImpl", "setupLocalVideoCanvas: " + render);
        int ret = -501;
        if (this.mRtcEngine == null) {
            // Without an engine, -501 is returned as is, not converted.
            return ret;
        }

        ret = setLocalRender("video-default", render);
        if (ret == 0 && render != null) {
            // Mirroring applies only after a successful attach. Example: front camera with
            // mirroring enabled gives true; the rear camera gives false.
            render.setMirror(mLocalFrontPreviewMirror && mFrontCamera);
        }

        return engineCodeToRtcCode(ret);
    }

    private int setLocalRender(String sourceId, IVideoRender render) {
        VideoInfo videoInfo = getVideoInfo(this.mUserSelf, sourceId);
        // A null render detaches the engine render for the matching slot (screen cast or camera)
        // and releases the previously stored render.
        if (render == null) {
            if ("screen-share-default".equals(sourceId)) {
                this.mRtcEngine.setScreenCastRender(null);
            } else {
                this.mRtcEngine.setLocalVideoRender(null);
            }
            releaseRender(videoInfo.videoRender);
            return 0;
        }

        // The render is checked and initialised for the local uid before being stored and handed
        // to the engine. The raw engine code is returned, and the caller converts it.
        checkRender(render, this.mUserSelf.userId, videoInfo.sourceId);

        initRender(this.mUserSelf.userId, render, videoInfo.videoType);
        videoInfo.videoRender = render;

        int ret;
        if ("screen-share-default".equals(sourceId)) {
            ret = this.mRtcEngine.setScreenCastRender(render);
        } else {
            ret = this.mRtcEngine.setLocalVideoRender(render);
        }

        return ret;
    }

    @Override
    public int setupRemoteVideoCanvas(IVideoRender render, long uid) {
        Trace.i("NERtcImpl", "setupRemoteVideoCanvas uid: " + uid + " render: " + render);
        int ret = -501;
        if (this.mRtcEngine == null) {
            return ret;
        }

        ret = setRemoteRender(uid, "video-default", render);

        return engineCodeToRtcCode(ret);
    }

    private int setRemoteRender(long uid, String sourceId, IVideoRender render) {
        RtcUserInfo userInfo = this.mUserSparseArray.get(uid);

        VideoInfo videoInfo = null;
        IVideoRender videoRender = null;
        // For a known user, the source id is taken from the stored entry and the old render is
        // kept so it can be released.
        if (userInfo != null) {
            videoInfo = getVideoInfo(userInfo, sourceId);
            videoRender = videoInfo.videoRender;
            sourceId = videoInfo.sourceId;
        }

        // Detaching clears the engine render, releases the old render and empties the stored slot.
        if (render == null) {
            this.mRtcEngine.setRemoteVideoRender(null, uid, sourceId);
            releaseRender(videoRender);
            if (videoInfo != null) {
                videoInfo.videoRender = null;
            }
            return 0;
        }

        checkRender(render, uid, sourceId);
        initRender(uid, render, parseVideoType(sourceId));

        // For an unknown uid the render is still attached in the engine but not recorded, so a
        // later null call cannot release it here.
        if (videoInfo != null) {
            videoInfo.videoRender = render;
        } else {
            Trace.w("NERtcImpl", "setRemoteRender but not find user uid: " + uid
                    + " sourceId: " + sourceId);
        }

        int ret = this.mRtcEngine.setRemoteVideoRender(render, uid, sourceId);
        // Remote renders are set to unmirrored only after the engine accepts them.
        if (ret == 0) {
            render.setMirror(false);
        }

        return ret;
    }

}
