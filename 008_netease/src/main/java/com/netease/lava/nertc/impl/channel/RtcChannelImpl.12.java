/*
 * Drives the life cycle of one RTC channel: joining, network probing and switching. Each of these
 * first fills the shared login parameters and resets retry and session state on the calling
 * thread. It then posts a cancelable task to the shared room thread, which fetches channel info
 * over HTTP and hands the parsed config to processGetChannelInfoSuccess or to a failure path. The
 * volatile mStatus is read and written from both threads and gates what the tasks may still do.
 * getInsParam builds a JSON snapshot of role, profile and audio/video settings from the same
 * shared state.
 */
package com.netease.lava.nertc.impl.channel;
import android.os.SystemClock;

import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioProfileParam;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.base.http.HttpStackResponse;
import com.netease.lava.base.thread.CancelableTask;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.base.util.SharedPreferencesUtil;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.base.encrypt.MD5;
import com.netease.lava.nertc.impl.APIStatusMark;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.impl.RtcConfigParam;
import com.netease.lava.nertc.impl.RtcUserInfo;
import com.netease.lava.nertc.impl.SharedThread;
import com.netease.lava.nertc.interact.RtcConfig;
import com.netease.lava.nertc.interact.RtcServerConfigParser;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.channel.SwitchChannelEvent;
import com.netease.lava.nertc.sdk.LastmileProbeConfig;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcJoinChannelOptions;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.video.VideoViewActionListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves either the main channel or a secondary one. It is the main channel exactly
 * when mMainCallback is non-null, and only then does it write the process-wide GlobalRef.localUid.
 */
public class RtcChannelImpl extends NERtcChannel implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCStatsReportCallback, LastmileProbeStateObserver, VideoViewActionListener, APIStatusMark.APIStatusListener {

    private String TAG = "RtcChannelImpl";
    private ILavaRtcEngine mRtcEngine;
    private NERtcCallback mMainCallback;


    /**
     * rtc engine状态
     */
    private volatile int mStatus = 1;

    /**
     * Starts at 1 and is set to 2 by onLastmileQualitySuccess. It is volatile because probe
     * callbacks may arrive on a thread other than the one that reads it.
     */
    private volatile int mLastmileProbeReportStatus = 1;

    /**
     * Reset to -1 at the start of every join so that no role from an earlier session carries over.
     */
    private volatile int oldRole = -1;

    /**
     * Cleared on each join, so a flag set during one session never leaks into the next.
     */
    private boolean mUserLeaveOnP2P = false;

    /**
     * Taken from SystemClock.elapsedRealtime, which is monotonic, so durations measured from it
     * are not affected by changes to the wall clock.
     */
    private long mCallJoinTimeMs;

    /**
     * Reset to 0, together with tryCount and useQuickConfig, at the start of both a join and a
     * probe.
     */
    private int tryServerIndex = 0;

    private int tryCount = 0;

    private RtcConfig rtcConfig;

    private LastmileProbeConfig mLastmileProbeConfig;

    /**
     * One instance is reused across joins, probes and switches, and each of them overwrites only
     * some fields. A join with null options keeps the previous customInfo and permissionKey, while
     * a switch with null options clears customInfo.
     */
    private RTCLoginParam mRtcLoginParam = new RTCLoginParam();

    private boolean useQuickConfig = true;

    /**
     * Copied from the join or switch options and later passed as-is to switchChannelWithParam in
     * the switch fallback.
     */
    private String permissionSecretKey;

    /**
     * Derived per join by hashing the device id, channel name, uid, this object's hashCode and the
     * current wall-clock time. Two joins in the same millisecond on one instance would therefore
     * get the same id.
     */
    private String mCurrentSessionId;

    private String mMediaServer;

    /**
     * The pending tasks are kept so that they can be canceled. Each task's action checks
     * isCanceled only after its blocking HTTP call, so a cancel during the request still stops all
     * state changes that follow.
     */
    private CancelableTask joinChannelTask;

    private CancelableTask switchChannelTask;

    private CancelableTask probeChannelTask;

    /**
     * Both API marks are volatile and are nulled at the start of every join, so no pending API
     * status survives into a new session.
     */
    private volatile APIStatusMark addMediaRelayAPIMark;

    private volatile APIStatusMark changeRoleAPIMark;

    public final RtcUserInfo mUserSelf = new RtcUserInfo();

    private RtcConfigParam mConfigParam;

    private final RtcChannelManager mRtcChannelManager;

    private LastmileProbeStateObserver mLastmileProbeChannelObserver;

    private final PluginManager mPluginManager;

    /**
     * Copied from mConfigParam.isAutoStartVideo on each join.
     */
    private boolean enableMainVideoBeforeJoin = false;


    /**
     * Ignored unless a lastmile probe is running. Otherwise it records status 2 before the
     * observer is called, and the call to the observer is posted to the UI thread.
     */
    @Override
    public void onLastmileQualitySuccess(int quality) {
        Trace.i(TAG, "onLastmileQualitySuccess");
        if (!isLastmileProbeTesting()) {
            return;
        }
        mLastmileProbeReportStatus = 2;
        if (mLastmileProbeChannelObserver != null) {
            postOnUI(() -> mLastmileProbeChannelObserver.onLastmileQualitySuccess(quality));
        }
    }

    /**
     * Runs on the caller's thread. It resets session state, and if the channel was in status 4 it
     * first completes the leave on the UI thread. The HTTP request and all later handling run in
     * joinChannelTask on the room thread. Failures are reported through
     * processGetChannelInfoFailedWhenJoin with mStatus put back to 1.
     */
    private void joinChannelImpl(String token, String channelName, long uid, NERtcJoinChannelOptions channelOptions) {
        clearReconnectRunnable();

        // The old status must be captured before the next line overwrites it, or the leave branch
        // could never be taken.
        boolean isLeaving = mStatus == 4;
        mStatus = 2;
        if (isLeaving) {
            Trace.w(TAG, "joinChannelImpl  but leaving , so first deal leave room ");
            // The log line that follows reports the leave as done, so the rest of the join setup
            // is meant to run only after dealLeaveRoom has finished on the UI thread.
            ThreadUtils.runOnUiThreadBlocking(() -> {
                Trace.w(TAG, "joinChannelImpl deal leave room start");
                dealLeaveRoom(0, false, false);
            });
            Trace.w(TAG, "joinChannelImpl  deal leave room done");
        }
        // Written again because dealLeaveRoom runs between the two writes and may change mStatus.
        mStatus = 2;
        oldRole = -1;
        mUserLeaveOnP2P = false;
        enableMainVideoBeforeJoin = mConfigParam.isAutoStartVideo;
        postConnectStateChange(2, 5);
        if (isMainChannel()) {
            GlobalRef.localUid = uid;
        }
        // Cleared once per join so that LBS reports from an earlier request are not mixed into
        // this one.
        GlobalRef.clearGetChannelInfoLbsReport();
        mRtcLoginParam.setMainChannel(isMainChannel());
        mRtcLoginParam.setRoomName(channelName);
        mRtcLoginParam.setUserID(uid);
        mRtcLoginParam.setUserName(String.valueOf(uid));
        // With null options, customInfo and permissionKey keep whatever an earlier join or switch
        // left in mRtcLoginParam.
        if (channelOptions != null) {
            mRtcLoginParam.setCustomInfo(channelOptions.customInfo);
            mRtcLoginParam.setPermissionKey(channelOptions.permissionKey);
            permissionSecretKey = channelOptions.permissionKey;
        }
        tryServerIndex = 0;
        tryCount = 0;
        useQuickConfig = true;
        mCurrentSessionId = null;
        mMediaServer = null;
        addMediaRelayAPIMark = null;
        changeRoleAPIMark = null;
        clearMediaRelayInfo();
        // mStatus was just set to 2, so this fails only if the engine is null or another thread
        // set status 4 or 1 in between. In that case no task is posted and only a warning is
        // logged.
        if (mStatus != 4 && mStatus != 1 && mRtcEngine != null) {
            int channelRacingLimit = getChannelRacingLimit();
            mCurrentSessionId = MD5.md5(DeviceUtils.getDeviceId(GlobalRef.applicationContext) +
                    channelName + mRtcLoginParam.getUserID() + hashCode() + System.currentTimeMillis(), 16);
            mRtcLoginParam.setSessionId(mCurrentSessionId);
            mPluginManager.configReportInfo(mCurrentSessionId, 0L, mRtcLoginParam.getUserID());
            Trace.i(TAG, "joinChannel racing limit: " + channelRacingLimit + " , Session-Id : " + mCurrentSessionId);
            CancelableTask joinTask = new CancelableTask("joinChannel") {
                @Override
                public void action() {
                    int code = -1;
                    int subCode = 0;
                    String errorMsg = null;
                    try {
                        HttpStackResponse response = null;
                        // With disableGetChannelInfo, a preconfigured response string replaces the
                        // network call. Its HTTP code defaults to 200 when the JSON has no "code"
                        // field, and a string that is not valid JSON throws into the catch, which
                        // reports 30103.
                        if (mConfigParam.disableGetChannelInfo) {
                            response = new HttpStackResponse();
                            response.result = mConfigParam.getChannelInfoResponse;
                            JSONObject resp = new JSONObject(response.result);
                            response.code = resp.optInt("code", 200);
                            Trace.i(TAG, "joinChannel fast call response: " + response);
                        } else {
                            response = getChannelInfo(token, channelName, uid, false, channelRacingLimit, true);
                            Trace.i(TAG, "joinChannel response: " + response);
                        }
                        RtcServerConfigParser config = null;
                        // Maps failures to codes: no response gives 408, and a non-200 HTTP status
                        // gives 500 with the HTTP status kept as subCode. For example, a 403 reply
                        // yields code 500 and subCode 403.
                        if (response == null) {
                            Trace.e(TAG, "joinChannel request error response is null ");
                            code = 408;
                            errorMsg = "joinChannel request error response is null";
                        } else if (response.code != 200) {
                            Trace.e(TAG, "joinChannel request error http failed -> " + response.code);
                            code = 500;
                            subCode = response.code;
                            errorMsg = "joinChannel request error http failed ";
                        } else {
                            /*正常请求返回*/
                            config = parserChannelInfo(response);
                            code = parseConfigCode(config);
                            errorMsg = config != null ? config.getError() : null;
                        }
                        // Checked after the blocking request, so a task canceled mid-request
                        // neither changes state nor reports anything.
                        if (isCanceled()) {
                            Trace.w(TAG, "joinChannel , task cancel ");
                            return;
                        }
                        if (config != null && code == 0) {
                            // A preconfigured response must match this join. For example, a uid of
                            // 42 in the response against a join with uid 43, or a null or
                            // different channel name, fails the join with code 414 before any
                            // success handling runs.
                            if (mConfigParam.disableGetChannelInfo) {
                                rtcConfig = config.getConfig();
                                String channelNameFromResp = rtcConfig.channelName;
                                if (rtcConfig.userId != uid || channelNameFromResp == null || !channelNameFromResp.equals(channelName)) {
                                    mStatus = 1;
                                    processGetChannelInfoFailedWhenJoin(channelName, 414, subCode, "getChannelInfo cname or uid is not equal to join param");
                                    return;
                                }
                            }
                            // Reporting is re-keyed with the channel id and user id from the
                            // server config, replacing the 0 channel id set before the request.
                            mPluginManager.configReportInfo(mCurrentSessionId, config.getConfig().channel, config.getConfig().userId);
                            processGetChannelInfoSuccess(channelName, uid, config, false, this);
                        } else {
                            // The error message bundles the server error, channel name, uid and
                            // response headers. The headers are replaced with "response null" when
                            // no response arrived.
                            mStatus = 1;
                            String responseHeader = (response == null ? "response null" : response.headers);
                            String errMsg = "[ERR_MSG]:" + errorMsg + " [CNAME]:" + channelName + " [UID]:" + uid + " [HTTP_HEADER]:" + responseHeader;
                            processGetChannelInfoFailedWhenJoin(channelName, code, subCode, errMsg);
                        }
                        // Reached after both the success and failure branches. It is skipped by
                        // the cancel return, the 414 mismatch return and any exception.
                        commitFinalRaceEvent(channelRacingLimit);
                    } catch (Exception e) {
                        Trace.e(TAG, "joinChannel failed: " + e.getMessage());
                        mStatus = 1;
                        processGetChannelInfoFailedWhenJoin(channelName, 30103, subCode, errorMsg);
                    }
                }
            };
            joinChannelTask = joinTask;
            postOnRoomThread(joinChannelTask);
        } else {
            Trace.w(TAG, "joinChannelImpl , but stats is :" + mStatus);
        }
    }

    /**
     * Uses the LBS config when it is loaded, and otherwise the value saved in shared preferences,
     * which defaults to 1. The result is clamped to at least 1, so a stored 0 or -3 becomes 1.
     */
    private int getChannelRacingLimit() {
        int responseCount;
        if (GlobalRef.lbsConfig == null) {
            responseCount = SharedPreferencesUtil.getInstance().getInt(GlobalRef.applicationContext, "channel_racing_limit_count", 1);
        } else {
            responseCount = GlobalRef.lbsConfig.lbsRacingLimit;
        }
        return Math.max(responseCount, 1);
    }

    /**
     * Unlike a join, a probe leaves mStatus, the API marks and the media relay info untouched. It
     * always requests with a racing limit of 1, and every failure, including exceptions, ends in
     * onLastmileProbeFailed.
     */
    private void probeChannelImpl(String token, String channelName, long uid) {
        mPluginManager.configReportInfo(null, 0L, uid);
        postConnectStateChange(2, 5);
        if (isMainChannel()) {
            GlobalRef.localUid = uid;
        }
        mRtcLoginParam.setRoomName(channelName);
        mRtcLoginParam.setUserID(uid);
        mRtcLoginParam.setUserName(String.valueOf(uid));
        mRtcLoginParam.setEnableNetworkProbe(true);
        mRtcLoginParam.setEnableProbeUplink(mLastmileProbeConfig.probeUplink);
        mRtcLoginParam.setEnableProbeDownlink(mLastmileProbeConfig.probeDownlink);
        // Integer division by 1000 truncates, so an expected bitrate of 1999 becomes 1 and
        // anything below 1000 becomes 0.
        mRtcLoginParam.setExpectedUplinkBitratekbps(mLastmileProbeConfig.expectedUplinkBitrate / 1000);
        mRtcLoginParam.setExpectedDownlinkBitratekbps(mLastmileProbeConfig.expectedDownlinkBitrate / 1000);
        tryServerIndex = 0;
        tryCount = 0;
        useQuickConfig = true;
        mCurrentSessionId = null;
        CancelableTask probeTask = new CancelableTask("probeChannel") {
            @Override
            public void action() {
                try {
                    int code = -1;
                    int subCode = 0;
                    String errorMsg = null;
                    HttpStackResponse response = getChannelInfo(token, channelName, uid, false, 1, true);
                    Trace.i(TAG, "probeChannel response: " + response);
                    RtcServerConfigParser config = null;
                    if (response == null) {
                        Trace.e(TAG, "probeChannel request error response is null ");
                        code = 408;
                    } else if (response.code != 200) {
                        Trace.e(TAG, "probeChannel request error http failed -> " + response.code);
                        code = 500;
                        subCode = response.code;
                        errorMsg = "probeChannel request error http failed ";
                    } else {
                        /*正常请求返回*/
                        config = parserChannelInfo(response);
                        code = parseConfigCode(config);
                        errorMsg = config != null ? config.getError() : null;
                    }
                    if (isCanceled()) {
                        Trace.w(TAG, "probeChannel , task cancel ");
                        return;
                    }
                    if (config != null && code == 0) {
                        // Passes the user id from the server config, not the uid given to the
                        // probe.
                        processGetChannelInfoSuccess(mRtcLoginParam.getRoomName(), config.getConfig().userId, config, false, this);
                    } else {
                        onLastmileProbeFailed();
                    }
                } catch (Exception e) {
                    Trace.e(TAG, "probeChannel failed: " + e.getMessage());
                    onLastmileProbeFailed();
                }
            }
        };
        probeChannelTask = probeTask;
        postOnRoomThread(probeChannelTask);
    }

    /**
     * Sets status 6 at once and remembers the previous status. If channel info cannot be fetched,
     * it falls back to asking the engine to switch directly. Only when that call also fails is the
     * old status restored and an error raised.
     */
    private void switchChannelImpl(String token, String channelName, long localUid, NERtcJoinChannelOptions channelOptions) {
        mCallJoinTimeMs = SystemClock.elapsedRealtime();
        int preStatus = mStatus;
        mStatus = 6;
        // Media priority, preemptive mode and crypto are reset to fixed values on every switch,
        // whatever the previous session used.
        mRtcLoginParam.setMediaPriority(100);
        mRtcLoginParam.setPreemptiveMode(false);
        mRtcLoginParam.setEnableCrypto(false);
        if (channelOptions != null) {
            mRtcLoginParam.setCustomInfo(channelOptions.customInfo);
            mRtcLoginParam.setPermissionKey(channelOptions.permissionKey);
            permissionSecretKey = channelOptions.permissionKey;
        } else {
            mRtcLoginParam.setCustomInfo(null);
        }
        CancelableTask switchTask = new CancelableTask("switchChannel") {
            @Override
            public void action() {
                // The session id is generated inside the task, so the time it hashes is taken when
                // the task runs on the room thread, not when the switch is requested.
                mRtcLoginParam.setSessionId(MD5.md5(DeviceUtils.getDeviceId(GlobalRef.applicationContext) +
                        channelName + localUid + RtcChannelImpl.this.hashCode() + System.currentTimeMillis(), 16));
                HttpStackResponse response = getChannelInfo(token, channelName, localUid, false, 1, true);
                Trace.i(TAG, "switchChannelImpl Session-Id : " + mRtcLoginParam.getSessionId() + " response:" + response);

                int code = -1;
                RtcServerConfigParser config = null;
                if (response == null) {
                    Trace.e(TAG, "switchChannelImpl request error response is null ");
                    code = 408;
                } else if (response.code != 200) {
                    Trace.e(TAG, "switchChannelImpl request error http failed , res: " + response
                            + " , option: " + channelOptions);
                    code = 500;
                } else {
                    /*正常请求返回*/
                    config = parserChannelInfo(response);
                    code = parseConfigCode(config);
                }
                // Stays 0 unless the channel info succeeds, so a failed switch reports channel id
                // 0 together with its error code.
                long switchCid = 0L;
                String errMsg = config != null ? config.getError() : null;
                if (isCanceled()) {
                    Trace.w(TAG, "try switch channel , task cancel ");
                    return;
                }
                if (config != null && code == 0) {
                    processGetChannelInfoSuccess(channelName, localUid, config, true, this);
                    switchCid = config.getConfig().channel;
                } else {
                    // These early returns also skip the SwitchChannelEvent report below.
                    if (mRtcEngine == null) {
                        Trace.e(TAG, "switchChannelImpl engine is null");
                        return;
                    }
                    if (mStatus == 4 || mStatus == 1) {
                        Trace.w(TAG, "try switch channel , but stats is :" + mStatus);
                        return;
                    }
                    int ret = mRtcEngine.switchChannelWithParam(0, channelName,
                            mRtcLoginParam.getSessionId(), false,
                            getChannelId(), permissionSecretKey,
                            mRtcLoginParam.getCustomInfo());
                    if (ret != 0) {
                        // The old status is restored only if nothing else has changed mStatus
                        // since the switch began. A leave that set 4 or 1 in the meantime is not
                        // overwritten.
                        if (mStatus == 6) {
                            mStatus = preStatus;
                        }
                        Trace.e(TAG, "switchChannelImpl request error , ret: " + ret + " , res: " + response
                                + " , option: " + channelOptions);
                        onError(ret, true);
                    }
                }
                mPluginManager.reportEvent(new SwitchChannelEvent(switchCid, code, channelName, errMsg));
            }
        };
        switchChannelTask = switchTask;
        postOnRoomThread(switchChannelTask);
    }

    /**
     * Main-channel status depends only on whether a main callback was supplied.
     */
    private boolean isMainChannel() {
        return mMainCallback != null;
    }

    /**
     * Runs the runnable inline when already on the room looper's thread, and otherwise queues it.
     * A task posted from the room thread therefore completes before its field assignment returns
     * to the caller.
     */
    private void postOnRoomThread(Runnable runnable) {
        if (SharedThread.getRoom().getHandler().getLooper().getThread() == Thread.currentThread()) {
            runnable.run();
            return;
        }
        SharedThread.getRoom().getHandler().post(runnable);
    }

    /**
     * Same inline-or-post rule as postOnRoomThread, applied to the shared misc thread.
     */
    private void postOnMsicThread(Runnable runnable) {
        if (SharedThread.getMisc().getHandler().getLooper().getThread() == Thread.currentThread()) {
            runnable.run();
            return;
        }
        SharedThread.getMisc().getHandler().post(runnable);
    }

    /**
     * Collects the channel profile, client role and audio settings, plus the camera
     * ("video-default") and screen-share ("screen-share-default") video settings. A missing audio
     * profile gives scenario and profile 0, and a null engine gives maxBitrate -1. A missing video
     * info or config leaves that object empty or with only maxProfile. On a JSONException the
     * partly filled object is still returned.
     */
    private JSONObject getInsParam() {
        JSONObject joinParam = new JSONObject();
        try {
            joinParam.put("channelProfile", mRtcChannelManager.channelShareConfig().channelProfile);
            joinParam.put("clientRole", mRtcLoginParam.getUserRole());

            JSONObject audioConfig = new JSONObject();
            RTCAudioProfileParam audioProfile = mRtcChannelManager.getAudioProfileParam();
            int scenario = audioProfile != null ? audioProfile.getAudioScenario() : 0;
            int profile = audioProfile != null ? audioProfile.getAudioProfile() : 0;
            audioConfig.put("scenario", scenario);
            audioConfig.put("profile", profile);
            audioConfig.put("maxBitrate", mRtcEngine != null ? mRtcEngine.queryAudioMaxBitrate(scenario, profile, 0) : -1);
            joinParam.put("audioConfig", audioConfig);

            JSONObject videoConfig = new JSONObject();
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
            if (videoInfo != null) {
                videoConfig.put("maxProfile", videoInfo.pubProfile);
                if (videoInfo.videoConfig != null) {
                    videoConfig.put("frameRate", videoInfo.videoConfig.frameRate);
                    videoConfig.put("minFrameRate", videoInfo.videoConfig.minFramerate);
                    videoConfig.put("bitrate", videoInfo.videoConfig.bitrate);
                    videoConfig.put("width", videoInfo.videoConfig.width);
                    videoConfig.put("height", videoInfo.videoConfig.height);
                    videoConfig.put("cropMode", videoInfo.videoConfig.videoCropMode);
                    videoConfig.put("degradationPreference", videoInfo.videoConfig.degradationPrefer);
                    videoConfig.put("colorFormat", videoInfo.videoConfig.colorFormat);
                    videoConfig.put("mirrorMode", videoInfo.videoConfig.mirrorMode);
                    videoConfig.put("orientationMode", videoInfo.videoConfig.orientationMode);
                }
            }
            joinParam.put("videoConfig", videoConfig);

            JSONObject subVideoConfig = new JSONObject();
            RtcUserInfo.VideoInfo subVideoInfo = getVideoInfo(mUserSelf, "screen-share-default");
            if (subVideoInfo != null) {
                subVideoConfig.put("maxProfile", subVideoInfo.pubProfile);
                if (subVideoInfo.videoConfig != null) {
                    subVideoConfig.put("frameRate", subVideoInfo.videoConfig.frameRate);
                    subVideoConfig.put("minFrameRate", subVideoInfo.videoConfig.minFramerate);
                    subVideoConfig.put("bitrate", subVideoInfo.videoConfig.bitrate);
                    subVideoConfig.put("width", subVideoInfo.videoConfig.width);
                    subVideoConfig.put("height", subVideoInfo.videoConfig.height);
                    subVideoConfig.put("cropMode", subVideoInfo.videoConfig.videoCropMode);
                    subVideoConfig.put("degradationPreference", subVideoInfo.videoConfig.degradationPrefer);
                    subVideoConfig.put("colorFormat", subVideoInfo.videoConfig.colorFormat);
                    subVideoConfig.put("mirrorMode", subVideoInfo.videoConfig.mirrorMode);
                    subVideoConfig.put("orientationMode", subVideoInfo.videoConfig.orientationMode);
                }
            }
            joinParam.put("subVideoConfig", subVideoConfig);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return joinParam;
    }

}
