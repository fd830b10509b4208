/*
 * Implements the channel, snapshot, watermark, local audio and audio profile entry points of the
 * RTC facade on top of a native engine held in mRtcEngine. Channel switching posts a task to the
 * room thread; the task fetches channel info over HTTP and either applies the parsed config or
 * falls back to a direct engine switch. Snapshots arrive asynchronously as NV21 buffers and are
 * turned into Bitmaps for the caller's callback. All methods share mStatus, mUserSelf,
 * mUserSparseArray and rtcLoginParam. Public methods return 0 on success, 30005 when the engine is
 * absent and 30003 for rejected parameters, and most report the result through PluginManager.
 */
package com.netease.lava.nertc.impl;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.INativeApiBridge;
import com.netease.lava.api.IVideoSnapShot;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioProfileParam;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.base.thread.CancelableTask;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.base.http.HttpStack;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.interact.RtcServerConfigParser;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.channel.SwitchChannelEvent;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.video.NERtcTakeSnapshotCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.lava.nertc.sdk.watermark.NERtcCanvasWatermarkConfig;
import com.netease.lava.video.NV21ToBitmap;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.HardwareVideoEncoder;
import com.netease.lava.webrtc.NetworkMonitor;
import java.nio.ByteBuffer;
import java.util.HashMap;
import org.json.JSONObject;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback,
        ILavaRTCStatsReportCallback, INativeApiBridge {

    /**
     * Native engine handle; every public method below checks it for null before doing anything
     * else.
     */
    private ILavaRtcEngine mRtcEngine;
    /**
     * Camera parameters; leaveChannel sets this to null.
     */
    private RtcCameraParam mCameraParam;

    /**
     * Local user's audio and video state, read through getVideoInfo and getAudioInfo by local
     * snapshot, watermark and start/stop audio.
     */
    private RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Remote users keyed by uid; subscribeAllRemoteAudioStreams walks it by index and skips null
     * entries.
     */
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();

    /**
     * Channel status as a plain int, volatile because the room-thread switch task reads and writes
     * it alongside caller threads. Values used here: 1 at start and after a failed leave, 4 while
     * leaving, 6 during a switch, 3 needed to start or stop audio at once, and 3 or 5 for
     * isValidStatus.
     */
    private volatile int mStatus = 1;

    private boolean mLiveMode = false;
    /**
     * Holds the last enableLocalAudio request, recorded even when the status is not 3 and nothing
     * is started.
     */
    private boolean mAutoStartAudio = true;
    /**
     * Taken from the inherited mAutoSubscribeAudio; when true, subscribeAllRemoteAudioStreams
     * toggles the ASL stream instead of visiting each user.
     */
    private boolean mASLEnable = mAutoSubscribeAudio;
    /**
     * Null until subscribeAllRemoteAudioStreams is first called.
     */
    private Boolean mAutoSubscribeAllAudio = null;

    private RTCAudioProfileParam mAudioProfile;
    /**
     * -1 lies outside the valid ranges (profile 0..6, scenario 0..3), so the first setAudioProfile
     * call never takes the no-change shortcut.
     */
    private int mAudioProfileInt = -1;
    private int mAudioScenarioInt = -1;

    /**
     * Only when this is true does clearStatsInternal tell the engine to set the audio level
     * interval back to 0.
     */
    private boolean mIsAudioLevelCallback = false;
    private NERtcStatsObserver mStatsObserver;

    private boolean mIsExternalVideoSource;

    /**
     * Set when a switch starts; mSignalTimeElapsed is the time until the channel info response
     * arrives.
     */
    private long mCallJoinTimeMs;
    private long mSignalTimeElapsed;

    /**
     * Login parameters changed by switchChannelImpl and tryEnableAslStream.
     */
    private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();

    /**
     * Most recently posted switch task.
     */
    private CancelableTask switchChannelTask;

    /**
     * Records the start time, saves the current status and sets it to 6. It sets media priority
     * 100 with preemptive mode off, then posts the work to the room thread. The task ends in one
     * of three ways: it applies the fetched config, falls back to mRtcEngine.switchChannel, or
     * returns early without reporting.
     */
    private void switchChannelImpl(String token, String channelName, long localUid) {

        mCallJoinTimeMs = System.currentTimeMillis();

        // Captured before the overwrite so a failed fallback can restore it.
        final int preStatus = mStatus;
        mStatus = 6;

        rtcLoginParam.setMediaPriority(100);
        rtcLoginParam.setPreemptiveMode(false);

        CancelableTask switchTask = new CancelableTask("switchChannelImpl") {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void action() {

                // Blocking network request, run on the room thread rather than the caller's
                // thread.
                HttpStack.HttpStackResponse response = getChannelInfo(token, channelName, localUid);
                // For example, a start at 1000 ms and a response at 1350 ms give 350.
                mSignalTimeElapsed = System.currentTimeMillis() - mCallJoinTimeMs;
                int code = 0;
                Trace.i("NERtcImpl", "switchChannelImpl response: " + response);
                RtcServerConfigParser config = null;
                // A missing response maps to code 408 and any non-200 HTTP code maps to 500; only
                // a 200 response has its body parsed.
                if (response == null) {
                    Trace.e("NERtcImpl", "switchChannelImpl request error response is null ");
                    code = 408;
                } else if (response.code != 200) {

                    Trace.e("NERtcImpl", "switchChannelImpl request error http failed -> " + response.code);
                    code = 500;
                } else {
                    config = parserChannelInfo(response);
                    code = parseConfigCode(config);
                }

                long switchCid = 0;
                String errMsg = config != null ? config.getError() : null;
                // Checked after the slow request; a cancelled task returns before the
                // SwitchChannelEvent report, and so do the two early returns below.
                if (isCanceled()) {
                    Trace.w("NERtcImpl", "try switch channel , task cancel ");
                    return;
                } else if (config != null && code == 0) {
                    processGetChannelInfoSuccess(channelName, localUid, config, true, this);
                    switchCid = config.getConfig().channel;
                } else {
                    if (mRtcEngine == null) {
                        Trace.e("NERtcImpl", "switchChannelImpl engine is null");
                        return;
                    }

                    // Status 4 or 1, as set by leaveChannel, means the channel was left while the
                    // request ran, so no fallback switch is tried.
                    if (mStatus == 4 || mStatus == 1) {
                        Trace.w("NERtcImpl", "try switch channel , but stats is :" + mStatus);
                        return;
                    }
                    int ret = mRtcEngine.switchChannel(0, channelName, false);
                    if (ret != 0) {
                        // Restores the saved status only if it is still 6, so a status changed
                        // meanwhile by another path is kept.
                        if (mStatus == 6) {
                            mStatus = preStatus;
                        }
                        Trace.e("NERtcImpl", "switchChannelImpl err -> " + ret);
                        onError(ret, true);
                    }
                }
                // switchCid stays 0 unless the config path succeeded; errMsg is null when nothing
                // was parsed.
                PluginManager.reportEvent(new SwitchChannelEvent(switchCid, code, channelName, errMsg));
            }
        };

        postOnRoomThread(switchTask);
        switchChannelTask = switchTask;
    }

    @Override
    public int takeLocalSnapshot(NERtcVideoStreamType streamType, NERtcTakeSnapshotCallback callback) {
        Trace.i("NERtcImpl", "takeLocalSnapshot streamType: " + streamType + " callback: " + callback);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "takeLocalSnapshot failed rtcEngine is null");
            return 30005;
        }
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? "video-default" : "screen-share-default");
        // An active local preview is enough even if the stream itself has not started.
        if (!mUserSelf.isVideoPreview && !videoInfo.isVideoStarted) {
            Trace.e("NERtcImpl", "takeLocalSnapshot video not started!");
            return 30005;
        }
        // Uid 0 addresses the local user in the engine call.
        mRtcEngine.takeSnapshot(0, videoInfo.sourceId, new IVideoSnapShot() {
            @Override
            public void onSnapShot(ByteBuffer NV21Buffer, int width, int height, int rotation) {
                snapshot(NV21Buffer, width, height, rotation, callback, true);
            }
        });
        return 0;
    }

    @Override
    public int takeRemoteSnapshot(long uid, NERtcVideoStreamType streamType, NERtcTakeSnapshotCallback callback) {
        Trace.i("NERtcImpl", "takeRemoteSnapshot uid: " + uid + " streamType: " + streamType + " callback: " + callback);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "takeRemoteSnapshot failed rtcEngine is null");
            return 30005;
        }
        RtcUserInfo.VideoInfo videoInfo = findVideoInfo(uid, parseVideoType(streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? "video-default" : "screen-share-default"));
        if (videoInfo == null || !videoInfo.isVideoStarted) {
            Trace.e("NERtcImpl", "takeRemoteSnapshot video not started!");
            return 30005;
        }
        mRtcEngine.takeSnapshot(uid, videoInfo.sourceId, new IVideoSnapShot() {
            @Override
            public void onSnapShot(ByteBuffer NV21Buffer, int width, int height, int rotation) {
                snapshot(NV21Buffer, width, height, rotation, callback, false);
            }
        });
        return 0;
    }

    /**
     * Copies the NV21 buffer into a byte array, converts it to a Bitmap and rotates it if needed.
     * Any exception is caught and reported to the callback as 30001 with a null bitmap; the local
     * flag only changes the log text.
     */
    private void snapshot(ByteBuffer NV21Buffer, int width, int height, int rotation, NERtcTakeSnapshotCallback callback, boolean local) {
        try {
            NV21ToBitmap.getInstance().init(GlobalRef.applicationContext);
            // The copy reads capacity bytes from position 0; if the buffer's limit is below its
            // capacity, get throws and the catch block reports 30001.
            NV21Buffer.position(0);
            byte[] rawNV21 = new byte[NV21Buffer.capacity()];
            NV21Buffer.get(rawNV21);
            Bitmap bitmap = NV21ToBitmap.getInstance().nv21ToBitmap(rawNV21, width, height);
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation);
                // Rotates the whole frame, so with rotation 90 a 640x480 frame gives a 480x640
                // bitmap; the log below still prints the unrotated width and height.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
            }
            Trace.i("NERtcImpl", (local ? "takeLocalSnapshot" : "takeRemoteSnapshot") + " success bitmap: " + bitmap + " width: " + width + " height: " + height);
            callback.onTakeSnapshotResult(0, bitmap);
        } catch (Exception e) {
            Trace.e("NERtcImpl", (local ? "takeLocalSnapshot" : "takeRemoteSnapshot") + " failed: "+e.getMessage());
            callback.onTakeSnapshotResult(30001, null);
        }
    }

    @Override
    public int setLocalCanvasWatermarkConfigs(NERtcVideoStreamType streamType, NERtcCanvasWatermarkConfig config) {
        Trace.i("NERtcImpl", "setLocalCanvasWatermarkConfigs streamType: " + streamType + " config: " + config);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setLocalCanvasWatermarkConfigs failed rtcEngine is null");
            return 30005;
        }
        if (config != null) {
            if (config.textWatermarks != null && config.textWatermarks.length > 10) {
                Trace.e("NERtcImpl", "setLocalCanvasWatermarkConfigs failed textWatermarks len > 10");
                return 30003;
            }
            if (config.imageWatermarks != null && config.imageWatermarks.length > 4) {
                Trace.e("NERtcImpl", "setLocalCanvasWatermarkConfigs failed imageWatermarks len > 4");
                return 30003;
            }
        }
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? "video-default" : "screen-share-default");
        // The watermark can only be applied when the stream renders into an NERtcVideoView; any
        // other render, or none, gives 30003.
        if (!(videoInfo.videoRender instanceof NERtcVideoView)) {
            Trace.e("NERtcImpl", "setLocalCanvasWatermarkConfigs failed streamType: " + streamType + " canvas not set!");
            return 30003;
        } else {
            ((NERtcVideoView) videoInfo.videoRender).setWatermarkConfig(config);
        }
        return 0;
    }

    @Override
    public int setRemoteCanvasWatermarkConfigs(long uid, NERtcVideoStreamType streamType, NERtcCanvasWatermarkConfig config) {
        Trace.i("NERtcImpl", "setRemoteCanvasWatermarkConfigs uid: " + uid + " streamType: " + streamType + " config: " + config);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setRemoteCanvasWatermarkConfigs failed rtcEngine is null");
            return 30005;
        }
        if (config != null) {
            if (config.textWatermarks != null && config.textWatermarks.length > 10) {
                Trace.e("NERtcImpl", "setRemoteCanvasWatermarkConfigs failed textWatermarks len > 10");
                return 30003;
            }
            if (config.imageWatermarks != null && config.imageWatermarks.length > 4) {
                Trace.e("NERtcImpl", "setRemoteCanvasWatermarkConfigs failed imageWatermarks len > 4");
                return 30003;
            }
        }
        RtcUserInfo.VideoInfo videoInfo = findVideoInfo(uid, parseVideoType(streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? "video-default" : "screen-share-default"));
        if (videoInfo == null || !(videoInfo.videoRender instanceof NERtcVideoView)) {
            Trace.e("NERtcImpl", "setRemoteCanvasWatermarkConfigs failed streamType: " + streamType + " canvas not set!");
            return 30003;
        } else {
            ((NERtcVideoView) videoInfo.videoRender).setWatermarkConfig(config);
        }
        return 0;
    }

    /**
     * Called by leaveChannel after leaving the room; it always drops the stats observer and the
     * audio level flag.
     */
    private void clearStatsInternal() {
        if (mIsAudioLevelCallback && mRtcEngine != null) {
            mRtcEngine.setAudioLevelCallbackInterval(0);
        }
        mIsAudioLevelCallback = false;
        mStatsObserver = null;
    }

    @Override
    public int leaveChannel() {
        Trace.w("NERtcImpl", "leaveChannel");
        int ret = 30005;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "leaveChannel failed rtcEngine is null");
        } else {
            cancelAllCancelableTask();
            stopUpdateNtp();
            mCameraParam = null;

            if (mStatus != 1) {
                uploadLogTraceInfoOnce();

                // Set to 4 before leaving the room so a switch task still running sees 4 and skips
                // its fallback switch.
                mStatus = 4;
                Trace.i("NERtcImpl", "leaveChannel call mRtcEngine.leaveRoom");
                if (mIsExternalVideoSource) {
                    releaseExternalCapturer();
                }
                ret = leaveRoomInternal(0);
                clearStatsInternal();

                // A failed leave is finished locally: the status goes to 1, dealLeaveRoom is
                // posted to the UI with code 0, and the caller is given 0.
                if (ret != 0) {
                    Trace.w("NERtcImpl", "leaveChannel modify status: " + mStatus + " , ret: " + ret);
                    mStatus = 1;
                    postOnUI(() -> dealLeaveRoom(engineCodeToRtcCode(0), true,false));
                    ret = 0;
                }
                Trace.w("NERtcImpl", "leaveChannel call mRtcEngine.leaveRoom return: " + ret);
            }
            HardwareVideoEncoder.setScreenCast(false);
            ret = engineCodeToRtcCode(ret);
        }
        PluginManager.reportApiEvent("leaveChannel", ret);
        return ret;
    }

    @Override
    public int enableLocalAudio(final boolean enable) {
        Trace.i("NERtcImpl", "enableLocalAudio: " + enable + " , role : " + rtcLoginParam.getUserRole());
        int ret = 0;
        mAutoStartAudio = enable;
        if (mStatus == 3 && mRtcEngine != null) {
            if (enable) {
                ret = startLocalAudio(0);
            } else {
                ret = stopLocalAudio(0);
            }
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        PluginManager.reportApiEvent("enableLocalAudio", ret, param);
        return ret;
    }

    /**
     * Does nothing and returns 0 if the stream is already started or the user is an audience
     * member. isAudioStarted becomes true only when the engine returns 0, and tryMuteAudioInternal
     * runs whatever the result.
     */
    private int startLocalAudio(int audioSteamType) {
        Trace.i("NERtcImpl", "startLocalAudio , type: " + audioSteamType);
        int ret;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "startLocalAudio failed rtcEngine is null");
            return 30005;
        }

        RtcUserInfo.AudioInfo audioInfo = getAudioInfo(mUserSelf, audioSteamType);
        if (audioInfo.isAudioStarted) {
            Trace.w("NERtcImpl", "startLocalAudio cancel because has already startAudio , type: " + audioSteamType);
            return 0;
        }

        if (isAudience()) {
            Trace.w("NERtcImpl", "startLocalAudio cancel because is audience, type: " + audioSteamType);
            return 0;
        }

        ret = startLocalAudioInternal(audioSteamType, "startLocalAudio");
        audioInfo.isAudioStarted = (ret == 0);
        tryMuteAudioInternal(audioSteamType);
        return engineCodeToRtcCode(ret);
    }

    /**
     * The callback is looked up when the UI task runs, so a callback cleared in the meantime is
     * skipped rather than invoked.
     */
    private void onError(final int errorCode, boolean needReport){
        if(needReport){
            FunctionEvent.commit(FunctionEvent.FUNCTION_ON_ERROR, true, String.valueOf(errorCode));
        }
        postOnUI(() ->{
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onError(errorCode);
            }
        });
    }

    /**
     * Clears the started flag before the engine call, so the flag is false even if the stop fails;
     * a stream that was never started returns 0.
     */
    private int stopLocalAudio(int audioSteamType) {
        Trace.i("NERtcImpl", "stopLocalAudio, type : " + audioSteamType);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "stopLocalAudio failed rtcEngine is null, type : " + audioSteamType);
            return 30005;
        }
        RtcUserInfo.AudioInfo audioInfo = getAudioInfo(mUserSelf, audioSteamType);
        if (audioInfo.isAudioStarted) {
            audioInfo.isAudioStarted = false;
            int ret = stopLocalAudioInternal(audioSteamType, "stopLocalAudio");
            return engineCodeToRtcCode(ret);
        }
        return 0;
    }
    private boolean isValidStatus() {
        return mRtcEngine != null && (mStatus == 3 || mStatus == 5);
    }

    @Override
    public int subscribeRemoteAudioStream(long uid, boolean subscribe) {
        Trace.i("NERtcImpl", "subscribeRemoteAudioStream uid: " + uid + " subscribe: " + subscribe);
        int ret = subscribeRemoteAudioStreamInternal(uid, 0, subscribe);
        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        param.put("subscribe", subscribe);
        PluginManager.reportApiEvent("subscribeRemoteAudioStream", ret, param);
        return ret;
    }

    @Override
    public int subscribeAllRemoteAudioStreams(boolean subscribe) {
        Trace.i("NERtcImpl", "subscribeAllRemoteAudioStream subscribe: " + subscribe);
        int ret = 0;
        mAutoSubscribeAllAudio = subscribe;
        if (mASLEnable) {
            ret = tryEnableAslStream(subscribe);
        } else {
            for (int i=0; i<mUserSparseArray.size();++i) {
                RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
                if (userInfo == null) {
                    Trace.w("NERtcImpl", "subscribeAllRemoteAudioStream , but user be removed , i : " + i);
                    continue;
                }
                ret = subscribeSingleUserAllAudio(userInfo, subscribe, true, true);
            }
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("subscribe", subscribe);
        PluginManager.reportApiEvent("subscribeAllRemoteAudioStreams", ret, param);
        return ret;
    }

    private int tryEnableAslStream(boolean enable) {
        // The flag is written into the login params before the status check, so it is kept even
        // when the engine is not called and 0 is returned.
        rtcLoginParam.setAslStreamEnable(enable);

        int ret = 0;
        if (!isValidStatus()) {
            Trace.w("NERtcImpl", "tryMuteAllRemoteAudioStream , but status is   " + mStatus + " enable: " + enable);
        } else {
            ret = mRtcEngine.enableAslStream(enable);
        }
        return ret;
    }

    @Override
    public int setAudioProfile(int profile, int scenario) {
        if (scenario > 3 || scenario < 0 || profile > 6 || profile < 0) {
            Trace.w("NERtcImpl", "setAudioProfile invalid param scenario : " + scenario + " , profile: " + profile);
            reportAudioProfileApi(profile, scenario, 30003);
            return 30003;
        }

        // Compares raw inputs, so after a call with (0, 2) a second (0, 2) call hits this shortcut
        // even though the engine was given profile 5.
        if (profile == mAudioProfileInt && scenario == mAudioScenarioInt) {
            // 场景和profile均没有发生变化
            reportAudioProfileApi(profile, scenario, 0);
            Trace.w("NERtcImpl", "setAudioProfile no change , profile: " + profile + " scenario: " + scenario + ", status: " + mStatus);
            return 0;
        } else {
            Trace.i("NERtcImpl", "setAudioProfile profile: " + profile + " scenario: " + scenario + ", status: " + mStatus);
        }
        JSONObject audioConfigJson = null;

        if (isInChannel()) {
            String audioConfig = Compat.getScenarioAudioConfig(scenario);
            try {
                if (StringUtils.isNotEmpty(audioConfig)) {
                    JSONObject rawJson = new JSONObject(audioConfig);
                    audioConfigJson = new JSONObject();

                    audioConfigJson.put("audio.profile", rawJson);
                } else {
                    Trace.w("NERtcImpl", "setAudioProfile , but audio config load error");
                }
            } catch (Exception e) {
                Trace.e("NERtcImpl", "setAudioProfile,  exception: " + Log.getStackTraceString(e));
            }
            if (audioConfigJson == null) {
                reportAudioProfileApi(profile, scenario, 30001);
                return 30001;
            }
        }

        mAudioProfile = new RTCAudioProfileParam();
        // Raw values are stored before profile 0 is substituted below.
        mAudioScenarioInt = scenario;
        mAudioProfileInt = profile;
        // Only the pair (0, 0) is marked as the default profile.
        mAudioProfile.setDefault(scenario == 0 && profile == 0);
        int ret = 0;

        // Profile 0 becomes 1 for scenarios 0 and 1 and 5 for scenario 2, while scenario 3 keeps
        // it. For example, (0, 2) gives encode mode 1, source 0, stream type 3, mode type 0 and
        // profile 5.
        switch (scenario) {
            case 0:
            case 1:
                if (profile == 0) {
                    profile = 1;
                }
                mAudioProfile.setAudioEncodeMode(0);
                mAudioProfile.setAudioSource(7);
                mAudioProfile.setAudioStreamType(0);
                mAudioProfile.setAudioModeType(3);
                break;
            case 2:
                if (profile == 0) {
                    profile = 5;
                }
                mAudioProfile.setAudioEncodeMode(1);
                mAudioProfile.setAudioSource(0);
                mAudioProfile.setAudioStreamType(3);
                mAudioProfile.setAudioModeType(0);
                break;
            case 3:
                mAudioProfile.setAudioEncodeMode(1);
                mAudioProfile.setAudioSource(7);
                mAudioProfile.setAudioStreamType(0);
                mAudioProfile.setAudioModeType(3);
                break;
            default:
                ret = 30003;
                Trace.w("NERtcImpl", "setAudioProfile scenario invalid: " + scenario + " so use default");
                if (profile == 0) {
                    profile = 1;
                }
                mAudioProfile.setAudioEncodeMode(0);
                mAudioProfile.setAudioSource(7);
                mAudioProfile.setAudioStreamType(0);
                mAudioProfile.setAudioModeType(3);
                break;
        }
        mAudioProfile.setAudioProfile(profile);
        mAudioProfile.setAudioScenario(scenario);

        final int audioScenario = getAudioScenario();
        Compat.load(false, audioScenario, mLiveMode);
        // The JSON exists only when in a channel, so outside a channel the new profile is only
        // stored and loaded into Compat.
        if (audioConfigJson != null) {
            updateEngineAudioProfileParam(audioConfigJson.toString());
        }
        // Reports the profile after substitution, such as 5 for the (0, 2) call.
        reportAudioProfileApi(profile, scenario, ret);
        return ret;
    }

}
