/*
 * Implements part of the public RTC API on top of an ILavaRtcEngine: audio recording and playback
 * volume, fallback options, channel switching, snapshots, canvas watermarks, leaving the channel,
 * and sending and subscribing to audio. Most entry points first check mRtcEngine and mStatus,
 * returning 30005 when the call is not allowed and 30003 for bad arguments. Engine results pass
 * through engineCodeToRtcCode, and many methods report their outcome through
 * PluginManager.reportApiEvent. Local state lives in mUserSelf and remote users in
 * mUserSparseArray keyed by uid. Channel switching runs as a CancelableTask on the room thread,
 * and error callbacks are posted to the UI thread.
 */
package com.netease.lava.nertc.impl;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoSnapShot;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.base.thread.CancelableTask;
import com.netease.lava.nertc.base.http.HttpStack;
import com.netease.lava.nertc.interact.RtcServerConfigParser;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.channel.SwitchChannelEvent;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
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

/**
 * Besides the NERtcEx API, the class receives engine, stats, audio-device, network, camera
 * area-focus and stats-report callbacks.
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink,
        ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver,
        CameraVideoCapturer.AreaFocusCallback,
        ILavaRTCStatsReportCallback {

    /**
     * Holds the local user's audio flags and per-stream video info, which the snapshot, watermark
     * and local audio methods read and update.
     */
    private RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Remote users keyed by uid; a missing entry makes subscribeRemoteAudioStream return 30105.
     */
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    private ILavaRtcEngine mRtcEngine;
    /**
     * Volatile because the switch task on the room thread reads and writes it alongside caller
     * threads; the fallback setters accept only 1, isValidStatus accepts 3 or 5, and
     * switchChannelImpl sets 6.
     */
    private volatile int mStatus = 1;
    private RtcCameraParam mCameraParam;

    private boolean mAutoStartAudio = true;         //是否自动发送本地音频
    /**
     * While true, subscribeRemoteAudioStream and subscribeAllRemoteAudioStreams refuse with 30005
     * before doing anything.
     */
    private boolean mAutoSubscribeAudio = true;     //是否自动收流
    private boolean mAutoSubscribeAllAudio = false; //是否自动收所有人的音频
    private long mCallJoinTimeMs;                   //入会信令请求开始时间
    /**
     * Computed as the time the channel-info response arrived minus mCallJoinTimeMs.
     */
    private long mSignalTimeElapsed;                //入会信令请求耗时
    /**
     * Shared login settings: the fallback setters write into it, switchChannelImpl changes
     * priority and preemption on it, and the engine switch reads its session id.
     */
    private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();
    /**
     * Kept so the posted switch task can be reached for cancellation.
     */
    private CancelableTask switchChannelTask;

    @Override
    public int stopAudioRecording() {
        Trace.i("NERtcImpl", "stopAudioRecording ");
        int code = 30005;
        if (isValidStatus()) {
            int ret = mRtcEngine.stopAudioRecording();
            code = engineCodeToRtcCode(ret);
        }
        PluginManager.reportApiEvent("stopAudioRecording", code);
        return code;
    }


    @Override
    public int adjustUserPlaybackSignalVolume(long uid, int volume) {
        // Status is checked before the arguments, so volume 150 with no engine yields 30005, while
        // volume 150 in status 3 yields 30003; valid volumes are 0 to 100 inclusive.
        int code = 0;
        if (!isValidStatus()) {
            code = 30005;
        } else if (volume < 0 || volume > 100 || uid < 0) {
            code = 30003;
        } else {
            int ret = mRtcEngine.adjustUserPlaybackSignalVolume(uid, volume);
            code = engineCodeToRtcCode(ret);
        }
        if (code == 0) {
            Trace.i("NERtcImpl", "adjustUserPlaybackSignalVolume , uid: " + uid + " , volume: " + volume);
        } else {
            Trace.e("NERtcImpl", "adjustUserPlaybackSignalVolume error , status " + mStatus + ", uid: " + uid +
                    " , volume: " + volume + ", ret : " + code);
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("volume", volume);
        PluginManager.reportApiEvent("adjustUserPlaybackSignalVolume", code, params);
        return code;
    }

    @Override
    public int setLocalPublishFallbackOption(int option) {
        // The option is checked before the status, so option 1 always gives 30003; valid options
        // (0 or 2) are only stored in rtcLoginParam, and only while mStatus is 1.
        int ret;
        if (option != 0
                && option != 2) {
            ret = 30003;
        } else if (mStatus != 1) {
            ret = 30005;
            Trace.w("NERtcImpl", "setLocalPublishFallbackOption error, option: " + option);
        } else {
            Trace.i("NERtcImpl", "setLocalPublishFallbackOption , option: " + option);
            rtcLoginParam.setPublishFallbackOption(option);
            ret = 0;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("option", option);
        PluginManager.reportApiEvent("setLocalPublishFallbackOption", ret, params);
        return ret;
    }

    @Override
    public int setRemoteSubscribeFallbackOption(int option) {
        // Same pattern as the publish setter, but the accepted options here are 1 and 2.
        int ret;
        if (option != 1
                && option != 2) {
            ret = 30003;
        } else if (mStatus != 1) {
            ret = 30005;
            Trace.w("NERtcImpl", "setRemoteSubscribeFallbackOption error, option: " + option);
        } else {
            Trace.i("NERtcImpl", "setRemoteSubscribeFallbackOption , option: " + option);
            rtcLoginParam.setSubscribeFallbackOption(option);
            ret = 0;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("option", option);
        PluginManager.reportApiEvent("setRemoteSubscribeFallbackOption", ret, params);
        return ret;
    }

    /**
     * Records the request start time and the previous status so that a failed engine switch can
     * restore it, then sets status 6 before posting the task.
     */
    private void switchChannelImpl(String token, String channelName, long uid) {
        mCallJoinTimeMs = System.currentTimeMillis();
        int preState = mStatus;
        mStatus = 6;
        rtcLoginParam.setMediaPriority(100);
        rtcLoginParam.setPreemptiveMode(false);
        // Runs on the room thread; the channel-info response decides between the success path and
        // a direct engine switch.
        CancelableTask title = new CancelableTask("switchChannelImpl") {
            @Override
            public void action() {
                HttpStack.HttpStackResponse response = getChannelInfo(token, channelName, uid);
                mSignalTimeElapsed = System.currentTimeMillis() - mCallJoinTimeMs;
                int code = 0;
                RtcServerConfigParser config = null;
                Trace.i("NERtcImpl", "switchChannelImpl response: " + response);
                // A null response maps to 408 and a non-200 HTTP code to 500; otherwise the code
                // comes from the parsed config.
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
                String error = config != null ? config.getError() : null;
                long cid = 0;
                // Checked after the request, so a cancelled task neither changes state nor reports
                // a SwitchChannelEvent.
                if (isCanceled()) {
                    Trace.w("NERtcImpl", "try switch channel , task cancel ");
                    return;
                }
                // On success the task itself is passed on, and the event carries the channel id
                // from the config.
                if (config != null && code == 0) {
                    processGetChannelInfoSuccess(channelName, uid, config, true, this);
                    cid = config.getConfig().channel;
                } else {
                    // Without an engine the previous status is restored and no event is reported.
                    if (mRtcEngine == null) {
                        mStatus = preState;
                        Trace.e("NERtcImpl", "switchChannelImpl engine is null");
                        return;
                    }
                    // Status 4 or 1 means leaveChannel ran meanwhile (it sets 4, or 1 if the
                    // engine leave fails), so the switch is abandoned.
                    if (mStatus == 4 || mStatus == 1) {
                        Trace.w("NERtcImpl", "try switch channel , but stats is :" + mStatus);
                        return;
                    }
                    // A nonzero engine result restores the previous status only if it is still 6,
                    // so a status changed by another path is not overwritten; the raw engine code
                    // goes to onError.
                    int ret = mRtcEngine.switchChannel(0, channelName, rtcLoginParam.getSessionId(), false);
                    if (ret != 0) {
                        if (mStatus == 6) {
                            mStatus = preState;
                        }
                        Trace.e("NERtcImpl", "switchChannelImpl err -> " + ret);
                        onError(ret);
                    }
                }
                // On the failure path cid stays 0 in the reported event.
                SwitchChannelEvent report
                        = new SwitchChannelEvent(cid, code, channelName, error);
                PluginManager.reportEvent(report);
            }
        };
        switchChannelTask = title;
        postOnRoomThread(switchChannelTask);
    }

    //region 截图

    @Override
    public int takeLocalSnapshot(NERtcVideoStreamType streamType, NERtcTakeSnapshotCallback callback) {
        // The main stream type maps to "video-default" and every other type to
        // "screen-share-default"; a snapshot is allowed while preview runs or the stream is
        // started. The method returns 0 at once, and the bitmap arrives later through the
        // callback.
        Trace.i("NERtcImpl", "takeLocalSnapshot streamType: " + streamType + " callback: " + callback);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "takeLocalSnapshot failed rtcEngine is null");
            return 30005;
        }
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? "video-default" : "screen-share-default");
        if (!mUserSelf.isVideoPreview && !videoInfo.isVideoStarted) {
            Trace.e("NERtcImpl", "takeLocalSnapshot video not started!");
            return 30005;
        }
        // uid 0 addresses the local user in the engine call.
        mRtcEngine.takeSnapshot(0, videoInfo.sourceId, new IVideoSnapShot() {
            @Override
            public void onSnapShot(ByteBuffer data, int width, int height, int angle) {
                snapshot(data, width, height, angle, callback, true);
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
        // findVideoInfo can return null for an unknown user or stream; both null and a stream that
        // has not started give 30005.
        RtcUserInfo.VideoInfo videoInfo = findVideoInfo(uid, parseVideoType(streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? "video-default" : "screen-share-default"));
        if (videoInfo == null || !videoInfo.isVideoStarted) {
            Trace.e("NERtcImpl", "takeRemoteSnapshot video not started!");
            return 30005;
        }
        mRtcEngine.takeSnapshot(uid, videoInfo.sourceId, new IVideoSnapShot() {
            @Override
            public void onSnapShot(ByteBuffer data, int width, int height, int angle) {
                snapshot(data, width, height, angle, callback, false);
            }
        });
        return 0;
    }

    private void snapshot(ByteBuffer data, int width, int height, int angle, NERtcTakeSnapshotCallback callback, boolean isTakeLocal) {
        Bitmap bitmap;
        try {
            // data.array() throws for a buffer without an accessible backing array; that
            // exception, like conversion failures, lands in the catch below.
            bitmap = NV21ToBitmap.getInstance().nv21ToBitmap(data.array(), width, height);
            if (angle != 0) {
                Matrix m = new Matrix();
                // Rotation is in degrees; for example, a 640x480 frame with angle 90 comes out of
                // createBitmap as 480x640.
                m.setRotate(angle);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, false);
            }
            Trace.i("NERtcImpl", (isTakeLocal ? "takeLocalSnapshot" : "takeRemoteSnapshot") + " success bitmap: " + bitmap + " width: " + width + " height: " + height);
            callback.onTakeSnapshotResult(0, bitmap);
        } catch (Exception e) {
            Trace.e("NERtcImpl", (isTakeLocal ? "takeLocalSnapshot" : "takeRemoteSnapshot") + " failed: " + e.getMessage());
            // Each frame the engine delivers produces exactly one callback, either 0 with a bitmap
            // or 30001 with null.
            callback.onTakeSnapshotResult(30001, null);
        }
    }

    //endregion

    //region 水印

    @Override
    public int setLocalCanvasWatermarkConfigs(NERtcVideoStreamType streamType, NERtcCanvasWatermarkConfig config) {
        // Limits are at most 10 text and 4 image watermarks, so 11 text entries give 30003; a null
        // config skips these checks and is handed to the view as is. It only takes effect when the
        // stream's render is an NERtcVideoView, otherwise the result is 30003.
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
        if (videoInfo.videoRender instanceof NERtcVideoView) {
            ((NERtcVideoView) videoInfo.videoRender).setWatermarkConfig(config);
        } else {
            Trace.e("NERtcImpl", "setLocalCanvasWatermarkConfigs failed streamType: " + streamType + " canvas not set!");
            return 30003;
        }
        return 0;
    }

    @Override
    public int setRemoteCanvasWatermarkConfigs(long uid, NERtcVideoStreamType streamType, NERtcCanvasWatermarkConfig config) {
        // Unlike takeRemoteSnapshot, an unknown user or stream here gives 30003 rather than 30005.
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
        if (videoInfo != null && videoInfo.videoRender instanceof NERtcVideoView) {
            ((NERtcVideoView) videoInfo.videoRender).setWatermarkConfig(config);
        } else {
            Trace.e("NERtcImpl", "setRemoteCanvasWatermarkConfigs failed streamType: " + streamType + " canvas not set!");
            return 30003;
        }
        return 0;
    }
    //endregion

    @Override
    public int leaveChannel() {
        // Pending cancelable tasks are cancelled and the camera parameters cleared before the
        // engine is touched, so a queued switch task sees cancellation or status 4.
        int ret, code;
        Trace.i("NERtcImpl", "leaveChannel");
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "leaveChannel failed rtcEngine is null");
            code = 30005;
        } else {
            cancelAllCancelableTask();
            mCameraParam = null;
            ret = 0;
            // Captured before the status changes below, because mStatus is overwritten with 4 or
            // 1.
            boolean isJoining = mStatus == 2 || mStatus == 6;
            // At status 1 the engine leave is skipped and the result is 0.
            if (mStatus != 1) {
                mStatus = 4;
                Trace.i("NERtcImpl", "leaveChannel call mRtcEngine.leaveRoom");

                stopAllMedia();
                mRtcEngine.stopMediaRelay();
                ret = mRtcEngine.leaveRoom(0);
                if (ret != 0) {
                    Trace.w("NERtcImpl", "leaveChannel modify status: " + mStatus);
                    mStatus = 1;
                    //engine失败的情况下模拟他的回调，让上层感知并保持调用的异步性
                    postOnUI(() -> dealLeaveRoom(engineCodeToRtcCode(0), true, false));
                }
                Trace.i("NERtcImpl", "leaveChannel call mRtcEngine.leaveRoom return: " + ret);
            }
            // The screen-cast flag is cleared on every path that has an engine, including status
            // 1.
            HardwareVideoEncoder.setScreenCast(false);
            code = engineCodeToRtcCode(ret);
            //如果是登录的时候调用则忽略此状态
            if (isJoining && code == 30101) {
                // For example, leaving during a switch (status 6) where the engine result maps to
                // 30101 is reported as 0.
                code = 0;
            }
        }
        PluginManager.reportApiEvent("leaveChannel", code);
        return code;
    }

    //region 音频发送

    @Override
    public int enableLocalAudio(boolean enabled) {
        // The preference is stored even when nothing is started or stopped; outside status 3, or
        // without an engine, the method returns 0.
        Trace.i("NERtcImpl", "enableLocalAudio: " + enabled + " , role : " + rtcLoginParam.getUserRole());
        int code = 0;
        mAutoStartAudio = enabled;
        if (mStatus == 3 && mRtcEngine != null) {
            if (enabled) {
                code = startLocalAudio();
            } else {
                code = stopLocalAudio();
            }
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("enable", enabled);
        PluginManager.reportApiEvent("enableLocalAudio", code, params);
        return code;
    }

    /**
     * Returns 0 without an engine call when audio is already started or the user is an audience
     * member.
     */
    private int startLocalAudio() {
        Trace.i("NERtcImpl", "startLocalAudio");
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "startLocalAudio failed rtcEngine is null");
            return 30005;
        }
        if (mUserSelf.isAudioStarted) {
            Trace.w("NERtcImpl", "startLocalAudio cancel because has already startAudio");
            return 0;
        }
        if (isAudience()) {
            Trace.w("NERtcImpl", "startLocalAudio cancel because is audience");
            return 0;
        }
        int ret = mRtcEngine.startAudio();
        // On failure the started flag stays false and onError(50000) fires, yet
        // tryMuteAudioInternal and the audio function event still run and the translated engine
        // code is returned.
        mUserSelf.isAudioStarted = ret == 0;
        if (!mUserSelf.isAudioStarted) {
            Trace.e("NERtcImpl", "startLocalAudio failed!");
            onError(50000);
        }
        tryMuteAudioInternal();
        FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO, true, null);
        return engineCodeToRtcCode(ret);
    }

    /**
     * The function event is committed on the calling thread; the sink is fetched on the UI thread
     * at delivery time, so with no sink the error is dropped.
     */
    private void onError(int code) {
        FunctionEvent.commit(FunctionEvent.FUNCTION_ON_ERROR, true, String.valueOf(code));
        postOnUI(() -> {
            NERtcCallbackEx sink = getCallbackEx();
            if (sink != null) {
                sink.onError(code);
            }
        });
    }

    private int stopLocalAudio() {
        Trace.i("NERtcImpl", "stopLocalAudio");
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "stopLocalAudio failed rtcEngine is null");
            return 30005;
        }
        // Started and muted flags are cleared before the engine call, so they read false even if
        // the engine stop fails; if audio was not started, nothing is called and 0 is returned.
        if (mUserSelf.isAudioStarted) {
            mUserSelf.isAudioStarted = false;
            mUserSelf.isAudioMuted = false;
            FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO, false, null);
            int ret = mRtcEngine.stopAudio();
            return engineCodeToRtcCode(ret);
        }

        return 0;
    }

    private boolean isValidStatus() {
        // Only statuses 3 and 5 with an engine pass; several audio methods use this gate.
        return mRtcEngine != null && (mStatus == 3 || mStatus == 5);
    }

    //endregion

    //region 音频接收

    @Override
    public int subscribeRemoteAudioStream(long uid, boolean subscribe) {
        // The early 30005 return in automatic mode skips the API report. checkUid may change the
        // uid, and the changed value is used both for lookup and for reporting.
        Trace.i("NERtcImpl", "subscribeRemoteAudioStream uid: " + uid + " subscribe: " + subscribe);
        if (mAutoSubscribeAudio) {
            Trace.e("NERtcImpl", "subscribeRemoteAudioStream uid: " + uid + " subscribe: " + subscribe + " failed: ENGINE_ERROR_INVALID_STATE");
            return 30005;
        }
        uid = checkUid(uid);
        int ret = 0;
        if (!isValidStatus()) {
            ret = 30005;
            Trace.e("NERtcImpl", "subscribeRemoteAudioStream  ERR_INVALID_OPERATION");
        } else {
            RtcUserInfo userInfo = mUserSparseArray.get(uid);
            if (userInfo == null) {
                ret = 30105;
            } else {
                // The engine is called only if the remote user's audio has started; the flag below
                // records the choice either way, but an unknown uid (30105) stores nothing.
                if (userInfo.isAudioStarted) {
                    FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO_SUB, subscribe, null, uid);
                    ret = subscribe ? subscribeAudioInner(userInfo, true) : unsubscribeAudioInner(userInfo, true);
                }
                userInfo.isAudioSubscribed = subscribe;
            }
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("subscribe", subscribe);
        PluginManager.reportApiEvent("subscribeRemoteAudioStream", ret, params);
        return ret;
    }

    @Override
    public int subscribeAllRemoteAudioStreams(boolean subscribe) {
        // Not gated by isValidStatus, and the preference is stored before the loop. Subscribing
        // skips users already subscribed, while unsubscribing calls every user. ret is reset per
        // user, so the result is the last user's code, or 0 when there are no users.
        Trace.i("NERtcImpl", "subscribeAllRemoteAudioStream subscribe: " + subscribe);
        if (mAutoSubscribeAudio) {
            Trace.e("NERtcImpl", "subscribeAllRemoteAudioStream subscribe: " + subscribe + " failed: ENGINE_ERROR_INVALID_STATE");
            return 30005;
        }
        int ret = 0;
        mAutoSubscribeAllAudio = subscribe;
        int count = mUserSparseArray.size();
        for (int i = 0; i < count; ++i) {
            RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
            ret = 0;
            if (subscribe) {
                if (!userInfo.isAudioSubscribed) {
                    ret = subscribeAudioInner(userInfo, true);
                }
            } else {
                ret = unsubscribeAudioInner(userInfo, true);
            }
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("subscribe", subscribe);
        PluginManager.reportApiEvent("subscribeAllRemoteAudioStreams", ret, params);
        return ret;
    }

    //endregion

}
