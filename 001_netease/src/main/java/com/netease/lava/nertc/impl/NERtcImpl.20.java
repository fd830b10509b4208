/*
 * Keeps the RTC engine's local and remote media state in step with the native engine, which is
 * held in mRtcEngine. Per-user audio and video records live in mUserSelf and in mUserSparseArray,
 * keyed by uid. The subscribe, mute and restart helpers read those records before they call the
 * engine, and write them back after. Calls made while the status is not valid are cached in the
 * records rather than sent. A java.util.Timer thread samples NTP round trips through the engine
 * and writes the resulting offset into ntpTimeOffset. startUpdateNtp replaces any running timer,
 * and stopUpdateNtp tears it down.
 */
package com.netease.lava.nertc.impl;

import android.content.Context;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.INativeApiBridge;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioProfileParam;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.RTCRenderFpsInfo;
import com.netease.lava.base.thread.CancelableTask;
import com.netease.lava.base.thread.TimerCancelableTask;
import com.netease.lava.nertc.base.http.HttpStack;
import com.netease.lava.nertc.interact.RtcLogTrace;
import com.netease.lava.nertc.interact.RtcNtpParser;
import com.netease.lava.nertc.interact.UploadFileRequest;
import com.netease.lava.nertc.interact.UploadType;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.audio.NERtcAudioExternalFrame;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the public API inherited from NERtcEx, the class receives engine, stats, audio-device,
 * network and camera-focus callbacks through the interfaces it implements, so one instance both
 * drives the engine and receives its events.
 */
public class NERtcImpl extends NERtcEx
        implements ILavaRTCEngineSink,
        ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver,
        CameraVideoCapturer.AreaFocusCallback,
        ILavaRTCStatsReportCallback,
        INativeApiBridge {

    private ILavaRtcEngine mRtcEngine;
    private NERtcOption mOption;

    private RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Remote users keyed by uid. The subscribe helpers look users up here, so a uid must be
     * normalised with checkUid before lookup.
     */
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();

    /**
     * Volatile because it is read from several threads. isInChannel treats 2, 3, 5 and 6 as
     * in-channel values.
     */
    private volatile int mStatus = 1;

    private boolean mAutoStartAudio = true;
    private boolean mAutoSubscribeAudio = true;
    /**
     * Starts with the same value as mAutoSubscribeAudio, which is true. While it is true,
     * subscribeRemoteAudioStreamInternal edits the ASL blacklist instead of subscribing directly.
     */
    private boolean mASLEnable = mAutoSubscribeAudio;

    private RtcLogTrace mRtcLogTrace = null;
    private boolean mCalledAudioDump = false;
    private int mChannelProfile = 0;

    private RTCAudioProfileParam mAudioProfile;

    private String mDumpPath;

    /**
     * 当前声音路由
     */
    private int currentAudioDevice = -1;

    /**
     * 缓存登录相关信息
     */
    private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();

    /**
     * Written by the NTP timer thread and read elsewhere, hence volatile.
     */
    private volatile long ntpTimeOffset;

    private boolean enableNtpUpdater = false;

    // Cancelable task
    private CancelableTask joinChannelTask;
    private CancelableTask switchChannelTask;
    private CancelableTask startMediaRelayTask;
    private CancelableTask updateMediaRelayTask;

    private Timer updateNtpTimer;
    private TimerCancelableTask updateNtpTimeTask;
    /**
     * Remaining NTP samples in the current timer run. startUpdateNtp resets it to 10, and each
     * finished run leaves it at 1, so later periodic runs take a single sample.
     */
    private int ntpUpdateCount = 10;

    private boolean isAudience() {
        return rtcLoginParam.getUserRole() == 1;
    }

    /**
     * Rebuilds every local stream that is currently running. Audience members have nothing to
     * publish, so the method returns at once for them.
     */
    private void restartMedia(String from) {

        if (isAudience()) {
            Trace.w("NERtcImpl", from + " restartMedia error audience");
            return;
        }

        // Each local audio type is stopped and started again. The stored mute state is then
        // re-applied, because a fresh start would otherwise publish unmuted.
        for (int i = 0; i < mUserSelf.audioMap.size(); i++) {
            RtcUserInfo.AudioInfo audioInfo = mUserSelf.audioMap.valueAt(i);
            if (null != audioInfo) {
                stopLocalAudioInternal(audioInfo.audioType, "restartMedia#" + from);
                startLocalAudioInternal(audioInfo.audioType, "restartMedia#" + from);
                tryMuteAudioInternal(audioInfo.audioType);
            }
        }

        // The camera is restarted only if it was already started, so a restart never turns on
        // video that the user left off.
        RtcUserInfo.VideoInfo cameraVideoInfo = getVideoInfo(mUserSelf, "video-default");
        if (cameraVideoInfo.isVideoStarted) {
            stopLocalVideoInternal("restartMedia#" + from);
            startLocalVideoInternal("restartMedia#" + from);
        }

        RtcUserInfo.VideoInfo shareVideoInfo = getVideoInfo(mUserSelf, "screen-share-default");
        if (shareVideoInfo.isVideoStarted) {
            stopLocalScreenInternal("restartMedia#" + from);
            // The restart reuses the config, intent and callback saved when sharing first began,
            // which means those fields must still be set on the VideoInfo.
            startLocalScreenInternal(shareVideoInfo.screenConfig, shareVideoInfo.screenIntent, shareVideoInfo.screenCallback, "restartMedia#" + from);
        }

        // Video mute is re-applied once, after both the camera and the screen stream have been
        // rebuilt.
        tryMuteVideoInternal();
    }

    /**
     * Runs inline when already on the room thread, so callers on that thread keep their ordering.
     * Calls from any other thread are queued to the room handler.
     */
    private void postOnRoomThread(Runnable runnable) {
        if (
                SharedThread.getRoom().getHandler()
                        .getLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            SharedThread.getRoom().getHandler().post(runnable);
        }
    }

    private void postOnMiscThreadDelay(Runnable runnable, long delay) {
        if (SharedThread.getRoom().getHandler()
                .getLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            SharedThread.getMisc().getHandler().postDelayed(runnable, delay);
        }
    }

    /**
     * With negative uids enabled, a uid of zero or below is reinterpreted as its unsigned low 32
     * bits. For example, -1 becomes 4294967295 and 0 stays 0. Positive uids pass through
     * unchanged.
     */
    public static long checkUid(long uid) {
        if (uid <= 0L && GlobalRef.enableNegativeUid) {
            return uid & 0xFFFFFFFFL;
        }
        return uid;
    }


    @Override
    public RTCRenderFpsInfo[] getRenderFpsInfo() {

        // An empty user table returns null rather than an empty array. Callers must handle null in
        // this case, and also when no subscribed video is found.
        int len = mUserSparseArray.size();
        if (len == 0) {
            return null;
        }

        // The initial capacity assumes about two streams per user, the camera and the screen
        // share.
        List<RTCRenderFpsInfo> fpsInfoArrayList = new ArrayList<>(len * 2);

        try {
            for (int i = 0; i < len; i++) {
                RtcUserInfo userInfo = mUserSparseArray.valueAt(i);

                Collection<RtcUserInfo.VideoInfo> videoInfoMap = userInfo.videoMap.values();

                for (RtcUserInfo.VideoInfo videoInfo : videoInfoMap) {
                    // Only subscribed streams are reported, since unsubscribed ones have no render
                    // statistics to give.
                    if (!videoInfo.isVideoSubscribed) {
                        continue;
                    }
                    RTCRenderFpsInfo renderFpsInfo = new RTCRenderFpsInfo();
                    renderFpsInfo.uid = userInfo.userId;
                    renderFpsInfo.videoType = videoInfo.videoType;
                    renderFpsInfo.toRenderFps = videoInfo.toRenderFps;
                    renderFpsInfo.renderFps = videoInfo.renderFps;

                    fpsInfoArrayList.add(renderFpsInfo);
                }
            }
        } catch (Throwable throwable) {
            Trace.w("NERtcImpl", "getRenderFpsInfo failed: " + throwable.getMessage());
            return null;
        }

        if (fpsInfoArrayList.isEmpty()) {
            return null;
        }

        RTCRenderFpsInfo[] fpsInfoArray = new RTCRenderFpsInfo[fpsInfoArrayList.size()];
        fpsInfoArrayList.toArray(fpsInfoArray);
        return fpsInfoArray;
    }

    /**
     * Each timer run takes up to ntpUpdateCount samples. Each sample is fed to the engine, which
     * keeps the running NTP offset and the RTT factors.
     */
    private void startUpdateNtp() {

        TimerCancelableTask updateNtpTask = new TimerCancelableTask("UpdateNtp") {
            @Override
            public void action() {
                int errorCode = 0;
                // Failed or unparsable responses consume one attempt and loop again without the
                // two-second pause. Only valid samples sleep.
                while (ntpUpdateCount > 0 && !isCanceled()) {
                    HttpStack.HttpStackResponse response = getNtpTimeInfo();
                    RtcNtpParser rtcNtpParser = new RtcNtpParser();
                    ntpUpdateCount--;
                    if (null == response) {
                        errorCode = 408;
                        Trace.e("NERtcImpl", "getNtp request error response is null ");
                    } else if (response.code != 200) {
                        errorCode = 500;
                        Trace.e("NERtcImpl", "getNtp request error http failed -> " + response);
                    } else {
                        rtcNtpParser.parse(response.result);
                        // A sample counts only when all three server timestamps are positive,
                        // which filters out responses that parsed to zero.
                        boolean vaild = rtcNtpParser.t1 > 0L && rtcNtpParser.t2 > 0L && rtcNtpParser.t3 > 0L;
                        if (vaild) {
                            // T4
                            long t4 = System.currentTimeMillis();
                            // RTT = T4 - T1 - (T3 - T2)
                            long rtt = t4 - rtcNtpParser.t1 - (rtcNtpParser.t3 - rtcNtpParser.t2);
                            // Gateway time = T3 + RTT / 2
                            long gatewayTimestamp = rtcNtpParser.t3 + rtt / 2L;
                            // NTP offset
                            long offset = t4 - gatewayTimestamp;
                            if (mRtcEngine != null) {
                                int result = mRtcEngine.addNTPOffsetFactor(rtt, offset);
                                if (result != 0) {
                                    Trace.w("NERtcImpl", "startUpdateNtp, addNTPOffsetFactor failed: " + result);
                                }
                                // The engine combines the samples, so the stored offset is the
                                // engine's aggregate rather than this single sample's offset.
                                ntpTimeOffset = mRtcEngine.getNTPOffset();
                                Long[] factors = mRtcEngine.getRttFactors();
                                // Once at least five factors exist, a sample faster than the last
                                // factor raises the remaining count back to 5. This lets a run
                                // keep sampling while round trips are still getting better.
                                if (null != factors && factors.length >= 5 && rtt < factors[factors.length - 1]
                                        && ntpUpdateCount < 5) {
                                    // RTT below the last recorded factor: allow more samples
                                    ntpUpdateCount = 5;
                                }
                            }
                            // Checked before sleeping, so a cancel takes effect without waiting
                            // out another two seconds.
                            if (isCanceled()) {
                                Trace.w("NERtcImpl", "startUpdateNtp task canceled when loop, task id: " + getTaskId());
                                return;
                            }
                            try {
                                Thread.sleep(2_000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if (isCanceled()) {
                    Trace.w("NERtcImpl", "startUpdateNtp task canceled, task id: " + getTaskId());
                    return;
                }

                // Leaves one sample for each later run of the 120-second timer.
                ntpUpdateCount = 1;
                Trace.i("NERtcImpl", "startUpdateNtp after update ntp" +
                        ", new offset: " + ntpTimeOffset
                        + ", task id: " + getTaskId() + " , canceled: " + isCanceled());
            }
        };

        // Cancels any earlier timer and task first, so only one sampling thread runs at a time.
        if (updateNtpTimer != null) {
            updateNtpTimer.cancel();
        }
        if (updateNtpTimeTask != null) {
            updateNtpTimeTask.cancel();
        }
        ntpUpdateCount = 10;

        updateNtpTimer = new Timer();
        // The first run starts immediately, and the task then repeats every 120000 ms on the
        // timer's own thread.
        updateNtpTimer.schedule(updateNtpTask, 0, 120_000);
        updateNtpTimeTask = updateNtpTask;
    }

    private void stopUpdateNtp() {
        // Returns early when no timer exists. In that case enableNtpUpdater is left as it is.
        if (updateNtpTimer == null) {
            return;
        }
        updateNtpTimer.cancel();
        updateNtpTimer = null;
        if (updateNtpTimeTask != null) {
            updateNtpTimeTask.cancel();
            updateNtpTimeTask = null;
        }
        enableNtpUpdater = false;
    }

    private void cancelAllCancelableTask() {

        // 清掉断网重连相关
        clearReconnectRunnable();

        CancelableTask task;

        // Each field is cleared before its task is cancelled. If cancellation leads back into this
        // object, it will then see no pending task.
        task = joinChannelTask;
        joinChannelTask = null;
        if (task != null) {
            task.cancel();
        }

        task = switchChannelTask;
        switchChannelTask = null;
        if (task != null) {
            task.cancel();
        }

        task = startMediaRelayTask;
        startMediaRelayTask = null;
        if (task != null) {
            task.cancel();
        }

        task = updateMediaRelayTask;
        updateMediaRelayTask = null;
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Queues log upload for the current trace's cid and uid, plus the audio dump if one was
     * requested. It then clears the trace and the dump flag, so a second call uploads nothing
     * until a new trace is set.
     */
    private void uploadLogTraceInfoOnce() {

        if (mRtcLogTrace != null) {
            UploadFileRequest.commit(mOption.logDir, UploadType.LOG, mRtcLogTrace.getCid(), mRtcLogTrace.getUid());
            if (mCalledAudioDump) {
                UploadFileRequest.commit(mDumpPath, UploadType.AUDIO_DUMP, mRtcLogTrace.getCid(), mRtcLogTrace.getUid());
            }
        }
        mRtcLogTrace = null;
        mCalledAudioDump = false;
    }

    @Override
    public void onStatsReport(String report) {

    }

    /**
     * Handles a remote video start. The user must already be in mUserSparseArray, or the start is
     * logged and dropped.
     */
    private void userVideoStart(long uid, final String subStream, final int profile, String from) {

        final RtcUserInfo userInfo = mUserSparseArray.get(uid);
        if (userInfo == null) {
            Trace.e("NERtcImpl", from + " user video start error,user not joined");
            return;
        }
        boolean isSubStream = "screen-share-default".equals(subStream);
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(userInfo, isSubStream ? "screen-share-default" : "video-default");

        // mark
        videoInfo.isVideoStarted = true;
        videoInfo.pubProfile = profile;
        videoInfo.sourceId = subStream;
        if (isSubStream) {
            // For the screen-share stream, the subscribe profile follows the publish profile. The
            // camera keeps whatever subscribe profile was stored before.
            videoInfo.subProfile = videoInfo.pubProfile;
        }

        // The per-stream flag stops a repeated start from subscribing twice. It is set only after
        // the engine returns 0, so a failed subscribe is tried again on the next start.
        if (userInfo.hasFlag("User_Video_Start_Subscribed_Flag_" + subStream)) {
            Trace.w("NERtcImpl", from + " user video start, but had subscribed , uid " + uid + ", id: " + subStream);
            return;
        }

        int ret = subscribeVideoInner(uid, subStream, videoInfo.subProfile);
        if (ret == 0) {
            userInfo.markFlag("User_Video_Start_Subscribed_Flag_" + subStream, true);
            FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO_SUB, true, "ret : " + ret, uid);
        }
    }

    /**
     * Marks a remote audio stream as started. It subscribes directly only when ASL is off and no
     * earlier subscribe succeeded for this audio type.
     */
    private void userAudioStart(long uid, int audioType, boolean aslEnable, String from) {

        RtcUserInfo userInfo = mUserSparseArray.get(uid);
        if (userInfo == null) {
            Trace.e("NERtcImpl", from + "user audio start error,user not joined");
            return;
        }

        RtcUserInfo.AudioInfo audioInfo = getAudioInfo(userInfo, audioType);
        audioInfo.isAudioStarted = true;
        audioInfo.aslEnable = aslEnable;

        // ASL 订阅，返回
        if (aslEnable) {
            // Under ASL, the engine's audio selection handles this stream, so no direct subscribe
            // is made.
            return;
        }

        if (userInfo.hasFlag("User_Audio_Start_Subscribed_Flag_" + audioType)) {
            return;
        }

        int ret = subscribeAudioInner(uid, audioInfo, false);
        if (ret == 0) {
            userInfo.markFlag("User_Audio_Start_Subscribed_Flag_" + audioType, true);
            Trace.i("NERtcImpl", from + ": " + uid + " sdk subscribeAudio");
            // Type 0 is reported as the main audio event, and any other type as the sub audio
            // event.
            FunctionEvent.commit(audioType == 0 ? FunctionEvent.FUNCTION_AUDIO_SUB : FunctionEvent.FUNCTION_SUB_SUB_AUDIO, true, null, uid);
        }
    }

    /**
     * Logs each missing permission and reports either the list or an all-clear message to the
     * plugin manager. An empty list produces the all-clear text.
     */
    private void checkPermissionInternal(Context context) {

        List<String> permission = ILavaRtcEngine.checkPermission(context);
        HashMap<String, Object> param = new HashMap<>();
        for (String s : permission) {
            Trace.e("NERtcImpl", "Permission miss : " + s);
        }
        param.put("miss", permission.isEmpty() ? "all permission is ok" : permission);
        PluginManager.reportApiEvent("checkPermission", 0, param);
    }

    /**
     * 配置ASL 订阅白名单，我们的订阅是在黑名单里剔除，需要取反
     **/

    int subscribeRemoteAudioStreamInternal(long uid, int streamType, boolean subscribe) {
        // Checks run in this order: status first, which returns 30005; then the user, which
        // returns 30105; then the subscribe mode. A user lookup therefore never masks an invalid
        // status.
        int ret = 0;
        uid = checkUid(uid);
        RtcUserInfo rtcUserInfo = mUserSparseArray.get(uid);
        if (!isValidStatus()) {
            ret = 30005;
            Trace.e("NERtcImpl", "subscribeRemoteAudioStreamInternal invalid status :" + mStatus);
        } else if (rtcUserInfo == null) {
            ret = 30105;
            Trace.e("NERtcImpl", "subscribeRemoteAudioStreamInternal, but user not found, uid: " + uid + " subscribe: " + subscribe + ", type: " + streamType);
        } else {
            RtcUserInfo.AudioInfo audioInfo = getAudioInfo(rtcUserInfo, streamType);
            if (mASLEnable) {
                // 取反
                audioInfo.inAslBlackList = !subscribe;
                // The engine keeps a blacklist, so a subscribe request of true removes the stream
                // from it. The local inAslBlackList flag stores the inverse of the request.
                ret = mRtcEngine.updateAslBlackLst(uid, streamType, subscribe);
            } else if (mAutoSubscribeAudio) {
                // Manual subscription is refused with 30004 while auto-subscribe is on.
                ret = 30004;
                Trace.e("NERtcImpl", "subscribeRemoteAudioStreamInternal but auto sub ");
            } else {
                // only act when the subscribe state changes
                if (audioInfo.isAudioSubscribed != subscribe) {
                    // If the remote stream has not started yet, only the desired state is stored.
                    // userAudioStart's later subscribe can then act on it.
                    if (audioInfo.isAudioStarted) {
                        FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO_SUB, subscribe, "ret :" + ret, uid);
                        ret = subscribe ?
                                subscribeAudioInner(uid, audioInfo, true) :
                                unsubscribeAudioInner(uid, audioInfo, true);
                    }
                    audioInfo.isAudioSubscribed = subscribe;
                }
            }
        }
        return ret;
    }

    /**
     * Applies the same subscribe or unsubscribe to every audio type the user has. It returns the
     * result of the last non-null entry, or -1 when the user has none.
     */
    int subscribeSingleUserAllAudio(RtcUserInfo rtcUserInfo, boolean subscribe, boolean forceSub, boolean updateFlag) {
        int ret = -1;
        for (int i = 0; i < rtcUserInfo.audioMap.size(); i++) {
            RtcUserInfo.AudioInfo audioInfo = rtcUserInfo.audioMap.valueAt(i);
            if (audioInfo != null) {
                if (subscribe) {
                    ret = subscribeAudioInner(rtcUserInfo.userId, audioInfo, forceSub);
                } else {
                    ret = unsubscribeAudioInner(rtcUserInfo.userId, audioInfo, updateFlag);
                }
            }
        }

        return ret;
    }

    /**
     * Repeating the current mute state returns 0 without touching the engine.
     */
    private int muteLocalAudioStreamInternal(boolean mute, int audioSteamType) {
        int ret = 0;
        RtcUserInfo.AudioInfo audioInfo = getAudioInfo(mUserSelf, audioSteamType);
        if (audioInfo.isAudioMuted == mute) {
            Trace.w("NERtcImpl", "muteLocalAudioStreamInternal cancel because has already mute , type: " + audioSteamType + ", mute:" + mute);
            return ret;
        }
        // The state is saved before the status check. A mute set before joining is therefore
        // remembered even though the engine is not called.
        audioInfo.isAudioMuted = mute;
        if (isValidStatus()) {
            ret = mute ? mRtcEngine.muteAudio(audioSteamType) : mRtcEngine.unMuteAudio(audioSteamType);
            // Engine return codes are converted to the public code space before being returned.
            ret = engineCodeToRtcCode(ret);
        } else {
            Trace.w("NERtcImpl", "cache muteLocalAudioStreamInternal , status : " + isValidStatus()
                    + " , audio start :" + audioInfo.isAudioStarted + ", mute:" + mute + " , type: " + audioSteamType);
        }
        return ret;
    }

    private int pushExternalAudioFrameInternal(NERtcAudioExternalFrame neRtcAudioFrame, int audioSteamType) {
        RtcUserInfo.AudioInfo audioInfo = getAudioInfo(mUserSelf, audioSteamType);
        // Frames are forwarded only when the engine exists, the frame is non-null, and the local
        // stream is started and unmuted. Every other case returns 30005.
        if (mRtcEngine != null && neRtcAudioFrame != null && audioInfo.isAudioStarted && !audioInfo.isAudioMuted) {

            return mRtcEngine.pushExternalAudioFrame(neRtcAudioFrame.audioData, neRtcAudioFrame.samplesPerChannel,
                    neRtcAudioFrame.sampleRate, neRtcAudioFrame.numberOfChannels, neRtcAudioFrame.syncTimestamp, audioSteamType);
        } else {
            return 30005;
        }
    }

    /**
     * Wraps the single key and value as a one-field JSON object, such as {"key":value}, before
     * passing it to the engine. Nothing is sent when there is no engine.
     */
    private void setPrivateParameterInternal(String key, Object value) {
        if (mRtcEngine == null) {
            return;
        }
        try {
            JSONObject param = new JSONObject();
            param.put(key, value);
            mRtcEngine.setPrivateParameter(param.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a JSON summary of the channel profile, the role, the audio scenario, profile and max
     * bitrate, and the camera's publish settings.
     */
    private String getInsParam() {
        JSONObject insParam = new JSONObject();
        try {
            insParam.put("channelProfile", mChannelProfile);
            insParam.put("clientRole", rtcLoginParam.getUserRole());
            JSONObject audioConfig = new JSONObject();
            RTCAudioProfileParam audioProfileParam = mAudioProfile;
            // Without a stored audio profile, both scenario and profile fall back to 0. The
            // bitrate is -1 when there is no engine.
            int audioScenario = audioProfileParam != null ? audioProfileParam.getAudioScenario() : 0;
            int audioProfile = audioProfileParam != null ? audioProfileParam.getAudioProfile() : 0;
            audioConfig.put("scenario", audioScenario);
            audioConfig.put("profile", audioProfile);
            audioConfig.put("maxBitrate", mRtcEngine != null ? mRtcEngine.queryAudioMaxBitrate(audioScenario, audioProfile, 0) : -1);
            insParam.put("audioConfig", audioConfig);
            JSONObject videoConfig = new JSONObject();
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
            videoConfig.put("maxProfile", videoInfo.pubProfile);

            // The detailed video fields are added only when a video config has been stored.
            // Otherwise videoConfig carries just maxProfile.
            if (videoInfo.videoConfig != null) {
                videoConfig.put("frameRate", videoInfo.videoConfig.frameRate);
                videoConfig.put("minFrameRate", videoInfo.videoConfig.minFramerate);
                videoConfig.put("bitrate", videoInfo.videoConfig.bitrate);
                videoConfig.put("width", videoInfo.videoConfig.width);
                videoConfig.put("height", videoInfo.videoConfig.height);
                videoConfig.put("cropMode", videoInfo.videoConfig.videoCropMode);
                videoConfig.put("degradationPreference", videoInfo.videoConfig.degradationPrefer);
                videoConfig.put("colorFormat", videoInfo.videoConfig.colorFormat);
            }

            insParam.put("videoConfig", videoConfig);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return insParam.toString();
    }

    /**
     * Requires both an engine and one of the four in-channel status values.
     */
    private boolean isInChannel() {
        return mRtcEngine != null && (mStatus == 2
                || mStatus == 3
                || mStatus == 5
                || mStatus == 6);
    }


    /**
     * Treats audio routes 1 and 3 as wired headsets.
     */
    private boolean isWiredHead() {
        return currentAudioDevice == 1
                || currentAudioDevice == 3;
    }

    /**
     * Produces a short identity for logs, such as "Foo##12345", or "null" when the object is null.
     */
    private String hashCodeStr(Object o) {
        if (null == o) {
            return "null";
        }
        return o.getClass().getSimpleName() + "##" + o.hashCode();
    }

    /**
     * The engine needs audio recording only for role 0 with audio auto-start enabled.
     */
    private void updateAudioRecordFlag() {
        if (mRtcEngine != null) {
            mRtcEngine.updateNeedAudioRecordFlag(rtcLoginParam.getUserRole() == 0 && mAutoStartAudio);
        }
    }

    /**
     * Returns -1 when there is no engine. Otherwise it returns the engine's own leave result.
     */
    private int leaveRoomInternal(int reason) {

        if (mRtcEngine == null) {
            return -1;
        }

        int ret = mRtcEngine.leaveRoom(reason);

        return ret;
    }

    /**
     * A uid of 0 is replaced by the globally stored local uid. Any other value, including a
     * negative one, is returned as given.
     */
    public static long tryGetLocalUid(long local) {
        if (local == 0) {
            Trace.w("NERtcImpl", "tryGetLocalUid , uid is 0 ,so use local uid");
            return GlobalRef.localUid;
        }
        return local;
    }

}
