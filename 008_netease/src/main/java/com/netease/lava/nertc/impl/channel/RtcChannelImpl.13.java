/*
 * Runs one RTC channel on top of the native engine. It requests channel info over HTTP, optionally
 * after a cloud-proxy request, and maps the server's reply code. It also creates and destroys the
 * native channel handle and hands the engine quick-signal and turn addresses to ping. When the
 * connection drops, a ReconnectRunnable is posted to the UI thread; it moves the server index
 * forward, rejoins, and reports a disconnect once the retries are used up. Lastmile probe
 * callbacks pass results to the probe observer on the UI thread, then either stop the probe or
 * destroy the native channel, depending on mStatus.
 */
package com.netease.lava.nertc.impl.channel;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCChannelConfig;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.RTCUrlParam;
import com.netease.lava.base.http.HttpStackResponse;
import com.netease.lava.base.thread.CancelableTask;
import com.netease.lava.base.util.CommonUtils;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.APIStatusMark;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.impl.RtcConfigParam;
import com.netease.lava.nertc.impl.RtcUserInfo;
import com.netease.lava.nertc.interact.ChannelRequest;
import com.netease.lava.nertc.interact.RtcConfig;
import com.netease.lava.nertc.interact.RtcServerConfigParser;
import com.netease.lava.nertc.interact.proxy.CloudProxyParser;
import com.netease.lava.nertc.interact.proxy.CloudProxyRequest;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.channel.RaceRequestResultEvent;
import com.netease.lava.nertc.sdk.LastmileProbeResult;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcServerAddresses;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.video.VideoViewActionListener;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RtcChannelImpl extends NERtcChannel implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCStatsReportCallback, LastmileProbeStateObserver, VideoViewActionListener, APIStatusMark.APIStatusListener {

    private String TAG = RtcChannelImpl.class.getSimpleName();

    private ILavaRtcEngine mRtcEngine;

    private NERtcCallback mMainCallback;
    private NERtcChannelCallback mChannelCallback;

    /**
     * Channel state code, starting at 1. ReconnectRunnable sets it to 5 and will not rejoin while
     * it is 1 or 4. A failed lastmile probe resets it to 1 unless it is 3.
     */
    private volatile int mStatus = 1;

    //last mile probe test status report.
    private volatile int mLastmileProbeReportStatus = 1;
    /**
     * Elapsed-realtime duration of the last getChannelInfo call, measured from the start of that
     * method, so it includes the cloud-proxy request when one is made.
     */
    private long getChannelInfoCostTimeMs;
    /**
     * 掉线重连开始时间
     */
    private long rejoinStartTimeMs;
    /**
     * 尝试服务器索引
     */
    private int tryServerIndex = 0;
    /**
     * 尝试重连次数
     */
    private int tryCount = 0;
    /**
     * Pending reconnect task. At most one stays posted, because postReconnectRunnable cancels and
     * unposts the previous one before posting a new one.
     */
    private CancelableTask mReconnectRunnable;


    /**
     * Supplies the session id, p2p mode, 1v1 flag and network-probe flag to every channel and
     * cloud-proxy request.
     */
    private RTCLoginParam mRtcLoginParam = new RTCLoginParam();
    /**
     * When non-null, its channel and cloud-proxy servers override the defaults, and
     * processPingAddressList skips pinging.
     */
    private final NERtcServerAddresses mServerAddress;
    private String permissionSecretKey;

    /**
     * ping地址列表的编号
     */
    private volatile int mPingAddressId;

    /**
     * Emptied each time processPingAddressList installs a new address list.
     */
    ArrayList<String> mJoinFailedList = new ArrayList<>();

    /**
     * Both ping maps are emptied in processPingAddressList. ReconnectRunnable logs whether the
     * success map holds entries.
     */
    HashMap<String, RTCUrlParam> mSucceedPingMap = new HashMap<>();
    HashMap<String, RTCUrlParam> mFailPingMap = new HashMap<>();

    /**
     * In cancelAllCancelableTask, each of these references is nulled before its task is cancelled.
     */
    private CancelableTask joinChannelTask;
    private CancelableTask switchChannelTask;
    private CancelableTask probeChannelTask;

    public final RtcUserInfo mUserSelf = new RtcUserInfo();

    /**
     * Zero means no native channel. createNativeChannel does nothing while it is non-zero, and
     * destroyNativeChannel zeroes it before destroying.
     */
    private volatile long mNativeRtcChannel = 0; // channel句柄
    private RtcConfigParam mConfigParam;

    /**
     * Source of the shared channel config and the audio profile used when building channel
     * requests.
     */
    private final RtcChannelManager mRtcChannelManager;
    /**
     * Asked to reset the engine config after a reconnect join returns 0.
     */
    private MainChannelObserver mMainChannelObserver;
    private LastmileProbeStateObserver mLastmileProbeChannelObserver;

    /**
     * Target for API events and for the race-result event.
     */
    private final PluginManager mPluginManager;
    //云代理参数
    private CloudProxyParser mCloudProxyParser;
    /**
     * 重新连接时候的加入的原因
     */
    private volatile int rejoinReason;


    /**
     * Ignored unless a probe is running. It records status 3, which matches neither branch of
     * onLastmileProbeFailed. It then posts the result to the observer on the UI thread and
     * finishes through onLastmileProbeComplete.
     */
    @Override
    public void onLastmileProbeResultSuccess(LastmileProbeResult result) {
        Trace.i(TAG, "onLastmileProbeResultSuccess");
        if (!isLastmileProbeTesting()) {
            return;
        }
        mLastmileProbeReportStatus = 3;

        if (mLastmileProbeChannelObserver != null) {
            postOnUI(() -> mLastmileProbeChannelObserver.onLastmileProbeResultSuccess(result));
        }

        onLastmileProbeComplete();
    }

    /**
     * Ignored unless a probe is running. The status is copied before being reset so the posted
     * lambda sees the value at failure time. With 1, the observer gets quality 0 and then a result
     * whose state is 3. With 2, it gets only a result with state 2. With any other value, such as
     * 3 after a success, it gets nothing.
     */
    @Override
    public void onLastmileProbeFailed() {
        Trace.i(TAG, "onLastmileProbeFailed, mLastmileProbeReportStatus: " + mLastmileProbeReportStatus);
        if (!isLastmileProbeTesting()) {
            Trace.i(TAG, "onLastmileProbeFailed, invalid state, not in last mile probe testing, return");
            return;
        }
        final int status = mLastmileProbeReportStatus;
        if (mLastmileProbeChannelObserver != null) {
            postOnUI(() -> {
                if (status == 1) {
                    //这里没有质量参数的返回
                    mLastmileProbeChannelObserver.onLastmileQualitySuccess(0);
                    Trace.i(TAG, "onLastmileProbeFailed, call onLastmileQualitySuccess, quality: 0");

                    LastmileProbeResult resut = new LastmileProbeResult();
                    resut.state = 3;
                    mLastmileProbeChannelObserver.onLastmileProbeResultSuccess(resut);
                    Trace.i(TAG, "onLastmileProbeFailed, call onLastmileProbeResultSuccess, result: " + resut);
                } else if (status == 2) {
                    LastmileProbeResult resut = new LastmileProbeResult();
                    resut.state = 2;
                    mLastmileProbeChannelObserver.onLastmileProbeResultSuccess(resut);
                    Trace.i(TAG, "onLastmileProbeFailed, call onLastmileProbeResultSuccess, result: " + resut);
                }
            });
        }
        // Reset right after posting; the lambda uses the captured copy, so this write doesn't
        // change what the observer receives.
        mLastmileProbeReportStatus = 1;

        // 如果在通话状态，则不要改变当前的状态
        if (mStatus == 3) {
            stopLastmileProbeTest();
        } else {
            // In any status other than 3, the native channel is destroyed and the status goes back
            // to 1.
            mStatus = 1;
            destroyNativeChannel();
        }
    }

    @Override
    public void onLastmileProbeComplete() {
        Trace.i(TAG, "onLastmileProbeComplete");
        // The guard keeps a second completion, or a completion after a failure has already reset
        // things, from stopping the probe again.
        if (!isLastmileProbeTesting()) {
            return;
        }
        stopLastmileProbeTest();
    }


    public void reportApiEvent(String tag, int ret, HashMap<String, Object> param) {
        mPluginManager.reportApiEvent(tag, ret, param);
    }

    /**
     * Does nothing when no engine is attached.
     */
    @Override
    public void mirrorChange(IVideoRender videoRender, boolean mirror) {
        if (mRtcEngine == null) {
            return;
        }
        mRtcEngine.renderMirrorChange(videoRender, mirror);

    }

    /**
     * The main stream type reads the main preview flag; any other type, including null, reads the
     * sub-stream flag.
     */
    public boolean isPreviewStart(NERtcVideoStreamType streamType) {
        return streamType == NERtcVideoStreamType.kNERtcVideoStreamTypeMain
                ? mUserSelf.isVideoPreview : mUserSelf.isSubVideoPreview;
    }

    /**
     * Ignored on channels that are not the main channel, so only the main channel ever stores a
     * main callback.
     */
    public void setMainChannelNERtcCallback(NERtcCallback callback) {
        Trace.i(TAG, "setMainChannelNERtcCallback " + " ,callback: " + callback + " , isMainChannel: " + isMainChannel());
        if (isMainChannel()) {
            mMainCallback = callback;
        }
    }


    /**
     * One reconnect attempt, posted on the UI thread; reconnectReason is copied into rejoinReason
     * only if the join actually runs.
     */
    private class ReconnectRunnable extends CancelableTask {

        private int reconnectReason;

        public ReconnectRunnable(String customFlag, int reason) {
            super(customFlag);
            reconnectReason = reason;
        }

        @Override
        public void action() {
            if (mRtcEngine == null) {
                Trace.w(TAG, "ReconnectRunnable but mRtcEngine is null ");
                return;
            }
            // This method sets status 5 below, so later attempts don't notify the app again unless
            // the status changes in between. The main extended callback takes precedence over the
            // channel callback.
            if (mStatus != 5) {
                NERtcCallbackEx callback = getMainCallbackEx();
                if (callback != null) {
                    Trace.i(TAG, "start reconnect call onReconnectingStart to app");
                    callback.onReconnectingStart();
                } else if (mChannelCallback != null) {
                    Trace.i(TAG, "start reconnect call onReconnectingStart to app cid: " + getChannelId()
                            + " uid: " + mUserSelf.userId);
                    mChannelCallback.onReconnectingStart(getChannelId(), mUserSelf.userId);
                }
            }

            // The index is saved for the log because updateServerParam(false) can change
            // tryServerIndex before the join.
            int preIndex = tryServerIndex;
            updateServerParam(false);

            // No rejoin happens in status 4 or 1, or without an engine; the attempt is only
            // logged.
            if ((mStatus != 4
                    && mStatus != 1)
                    && mRtcEngine != null) {
                // Checked just before the state changes, so a cancelled task neither sets status 5
                // nor joins.
                if (isCanceled()) {
                    Trace.w(TAG, "almost to join or switch , but task canceled ");
                    return;
                }
                mStatus = 5;
                rejoinReason = reconnectReason;
                int ret = joinRoomInternal();
                // Speakerphone state is reapplied whatever joinRoomInternal returned.
                mRtcEngine.setSpeakerphoneOn(GlobalRef.isSpeakerphoneOn);
                if (ret == 0) {
                    /**
                     * 加入成功后，重置参数
                     */
                    if (mMainChannelObserver != null) {
                        mMainChannelObserver.resetEngineConfig();
                    }
                }
                Trace.i(TAG, "ReconnectRunnable " + " , use ping first: " + (!mSucceedPingMap.isEmpty()) + " "
                        + " , use index : " + preIndex
                        + " , next index: " + tryServerIndex + ", count: " + tryCount + " , ret : " + ret
                        + " , reason : " + rejoinReason);
                /**
                 * 重连失败且重试已用完时回调错误码
                 */
                if (ret != 0 && isServerRetryUseUp()) {
                    callOnDisconnect(30015);
                }
                // Incremented after the log line, so the logged count leaves out the current
                // attempt.
                tryCount++;
            } else {
                Trace.w(TAG, "almost to join or switch , but stats is :" + mStatus);
            }
        }

    }

    /**
     * The field is read into a local and nulled first, so a new task posted afterwards is not
     * cancelled by mistake.
     */
    private void clearReconnectRunnable() {
        CancelableTask task = mReconnectRunnable;
        mReconnectRunnable = null;
        if (task != null) {
            task.cancel();
            Trace.i(TAG, "clear reconnectRunnable");
            removeCallbacksOnUI(task);
        }
    }

    /**
     * The start time is reset only when forced or still zero, so a series of retries keeps its
     * first timestamp. For example, a drop at elapsed 1000 ms sets 1000, and a later unforced post
     * at 4000 ms keeps 1000.
     */
    private void postReconnectRunnable(int reason, boolean forceResetStartTime) {
        if (mReconnectRunnable != null) {
            mReconnectRunnable.cancel();
            removeCallbacksOnUI(mReconnectRunnable);
        }
        if (forceResetStartTime || rejoinStartTimeMs == 0L) {
            /**
             * 第一次需要设置startTime
             */
            rejoinStartTimeMs = SystemClock.elapsedRealtime();
        }
        mReconnectRunnable = new ReconnectRunnable("Reconnect", reason);
        postOnUI(mReconnectRunnable);
    }


    /**
     * Each held task is read into a local and its field nulled before cancel, so code running
     * afterwards sees no pending join, switch, probe or reconnect task.
     */
    private void cancelAllCancelableTask() {
        setupSwitchIPConnectTask(true, null);
        clearReconnectRunnable();
        CancelableTask joinTask = joinChannelTask;
        joinChannelTask = null;
        if (joinTask != null) {
            joinTask.cancel();
        }

        CancelableTask switchTask = switchChannelTask;
        switchChannelTask = null;
        if (switchTask != null) {
            switchTask.cancel();
        }

        cancelAllRelayTask();

        CancelableTask probeTask = probeChannelTask;
        probeChannelTask = null;
        if (probeTask != null) {
            probeTask.cancel();
        }
    }

    /**
     * Returns null when the cloud-proxy response is null. It returns the proxy response itself
     * when the proxy's HTTP code, parsed code or parsing fails. Otherwise it returns the channel
     * server's response, posted with racingCount.
     */
    private HttpStackResponse getChannelInfo(String token, String channelName, long uid, boolean isRejoin,
            int racingCount, boolean cloudProxy) {
        long startTime = SystemClock.elapsedRealtime();
        ChannelRequest request = getChannelInfoRequest(token, channelName, uid, isRejoin);
        // The cloud proxy is tried only when proxyType is 1 and the caller asks for it.
        if (mConfigParam.proxyType == 1 && cloudProxy) {
            CloudProxyRequest cloudProxyRequest = new CloudProxyRequest(null,
                    channelName, uid, GlobalRef.appKey);
            cloudProxyRequest.setSessionId(mRtcLoginParam.getSessionId());
            if (mServerAddress != null) {
                if (mServerAddress.cloudProxyServer != null) {
                    cloudProxyRequest.setCustomServer(mServerAddress.cloudProxyServer);
                }
                cloudProxyRequest.setUseIPV6(mServerAddress.useIPv6);
            }
            HttpStackResponse response = cloudProxyRequest.doPost(GlobalRef.applicationContext,
                    5000);
            Trace.i(TAG, "cloudProxy response: " + response);
            // Posted after every proxy request, before its result is checked.
            postConnectStateChange(2, 13);
            if (response == null) {
                Trace.e(TAG, "getChannelInfo CloudProxyRequest response null");
                return null;
            }
            if (response.code != 200) {
                Trace.e(TAG, "getChannelInfo CloudProxyRequest response error code: " + response.code);
                return response;
            }
            try {
                // Stored before its code is checked, so a parser with a non-200 code stays in the
                // field; processPingAddressList later reads its relayList.
                mCloudProxyParser = new CloudProxyParser(response.result);
                if (mCloudProxyParser.code != 200) {
                    Trace.e(TAG, "getChannelInfo CloudProxyRequest get response but code is: " + mCloudProxyParser.code);
                    return response;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Trace.e(TAG, "getChannelInfo CloudProxyRequest parse response error: " + e.getMessage());
                return response;
            }
        }
        // Racing requests get a fresh random X-Request-Id each call. The new map repeats
        // X-Forwarded-For, so forwardIP is still sent whether setExtraHeaders replaces or merges
        // the headers set in getChannelInfoRequest.
        if (racingCount > 1) {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("X-Request-Id", UUID.randomUUID().toString());
            if (!TextUtils.isEmpty(mConfigParam.forwardIP)) {
                headers.put("X-Forwarded-For", mConfigParam.forwardIP);
            }
            request.setExtraHeaders(headers);
        }
        HttpStackResponse response = request.doPost(racingCount);
        getChannelInfoCostTimeMs = SystemClock.elapsedRealtime() - startTime;
        Trace.i(TAG, "getChannelInfo " + " channelName: " + channelName + " uid: " + uid
                + " isRejoin: " + isRejoin + " , cost: " + getChannelInfoCostTimeMs);
        return response;
    }

    /**
     * Builds the request without token, channel name or uid (0, not a rejoin) and returns its
     * headers and encoded post data as JSON. On a JSONException, it logs and returns whatever was
     * added before the failure.
     */
    public String getChannelInfoRequestInfoForCallKit() {
        ChannelRequest request = getChannelInfoRequest(null, null, 0, false);
        JSONObject object = new JSONObject();
        try {
            object.put("header", request.getHeaderForCallKit());
            object.put("postData", request.getEncodedQueryForCallKit());
        } catch (JSONException e) {
            Trace.e(TAG, e.getMessage());
        }
        return object.toString();
    }


    /**
     * Builds a request from the shared config, audio profile, login parameters, network type and
     * config fields, and stores the 1v1 decision in mRtcLoginParam as a side effect.
     */
    private ChannelRequest getChannelInfoRequest(String token, String channelName, long uid, boolean isRejoin) {
        ChannelShareConfig shareConfig = mRtcChannelManager.channelShareConfig();
        int audioScenario = mRtcChannelManager.getAudioProfileParam().getAudioScenario();
        // Scenario 3 is sent to the server as 1; other values pass unchanged.
        if (audioScenario == 3) {
            audioScenario = 1;
        }
        boolean configEnable1v1 = Compat.adaptBoolean(CompatibleKey.KEY_1V1_MODEL_ENABLE, true);
        Trace.i(TAG, "config enable 1v1 : " + configEnable1v1 + ", user setting : " + mConfigParam.isUserEnable1V1Mode);
        // 1v1 mode is enabled only if both the user setting and the compat key allow it; the
        // compat key defaults to true when unset.
        mRtcLoginParam.setEnable1V1Mode(mConfigParam.isUserEnable1V1Mode && configEnable1v1);
        NetworkMonitorAutoDetect.ConnectionType connectionType = NetworkMonitor.getInstance().getCurrentConnectionType();
        ChannelRequest request =
                new ChannelRequest(GlobalRef.applicationContext,
                        connectionType,
                        token,
                        permissionSecretKey,
                        channelName,
                        uid,
                        GlobalRef.appKey,
                        !mRtcLoginParam.isP2pMode(),
                        shareConfig.isLiveMode,
                        audioScenario,
                        shareConfig.channelProfile,
                        mRtcLoginParam.isEnable1V1Mode(),
                        isRejoin,
                        mRtcLoginParam.isEnableNetworkProbe());
        //设置chanenl的base url
        if (mServerAddress != null && mServerAddress.channelServer != null) {
            request.setCustomServer(mServerAddress.channelServer);
        }

        // 如果设置了forwardIP，则追加X-Forwarded-For的头部数据
        HashMap<String, String> extraHeaders = new HashMap<>();
        // The header map is attached only when forwardIP is set, so a request without it carries
        // no extra headers from here.
        if (!TextUtils.isEmpty(mConfigParam.forwardIP)) {
            extraHeaders.put("X-Forwarded-For", mConfigParam.forwardIP);
            request.setExtraHeaders(extraHeaders);
        }
        //自定义info
        if (!TextUtils.isEmpty(mConfigParam.getChannelInfoCustomData)) {
            request.setCustomUserData(mConfigParam.getChannelInfoCustomData);
        }

        // The session id is set last on every request, including the one built for CallKit.
        request.setSessionId(mRtcLoginParam.getSessionId());
        return request;
    }

    /**
     * 统计最终的结果
     */
    private void commitFinalRaceEvent(int channelRacingLimit) {
        // No race event is reported unless racing allowed more than one request.
        if (channelRacingLimit <= 1) {
            return;
        }
        mPluginManager.reportEvent(new RaceRequestResultEvent());
    }

    /**
     * Returns null when parsing throws. A null response also ends here, because reading its result
     * throws and is caught; parseConfigCode then maps null to 500.
     */
    public RtcServerConfigParser parserChannelInfo(HttpStackResponse response) {
        RtcServerConfigParser config = null;
        try {
            config = new RtcServerConfigParser(response.result);
        } catch (Exception e) {
            Trace.e(TAG, "joinChannel response parse failed " + e.getMessage());
        }
        return config;
    }

    /**
     * Maps the parsed server code to a result: null gives 500 and 200 gives 0. Codes 4011 to 4014
     * become 30121, so 4012 gives 30121. 600, 403, 414 and every other code are returned
     * unchanged.
     */
    private int parseConfigCode(RtcServerConfigParser config) {
        int code;
        if (config == null) {
            code = 500;
        } else if (config.getCode() == 200) {
            code = 0;
        } else if (config.getCode() == 600) {
            code = 600;
        } else if (config.getCode() == 403) {
            code = 403;
        } else if (config.getCode() == 414) {
            code = 414;
        } else if (config.getCode() <= 4014
                && config.getCode() >= 4011) {
            Trace.w(TAG, "getChannelInfo err: " + config.getCode());
            code = 30121;
        } else {
            code = config.getCode();
        }
        return code;
    }

    /**
     * Does nothing without an engine or when a handle already exists, so repeated calls create at
     * most one native channel. This object is passed twice as the listener arguments.
     */
    private void createNativeChannel(long roomID) {
        if (mRtcEngine == null) {
            return;
        }
        if (mNativeRtcChannel != 0) {
            Trace.i(TAG, "createNativeChannel mRtcEngine is not null.");
            return;
        }
        RTCChannelConfig channelConfig = new RTCChannelConfig();
        channelConfig.setEnableVideoAutoPub(mConfigParam.isAutoStartVideo);
        channelConfig.setEnableVideoAutoSub(mConfigParam.mAutoSubscribeVideo);
        mNativeRtcChannel = mRtcEngine.createChannel(channelConfig, roomID, this, this);
        Trace.i(TAG, "createNativeChannel roomID: " + roomID + " nativeHandle: " + mNativeRtcChannel);
    }

    /**
     * The handle is zeroed and the external capturer released even when there is nothing to
     * destroy. The engine destroys the channel by channel id only if a handle existed and an
     * engine is attached.
     */
    private void destroyNativeChannel() {
        long rtcChannel = mNativeRtcChannel;
        mNativeRtcChannel = 0;
        releaseExternalCapturer();
        if (rtcChannel != 0 && mRtcEngine != null) {
            Trace.i(TAG, "destroyNativeChannel roomID: " + getChannelId());
            mRtcEngine.destroyChannel(getChannelId());
        } else {
            Trace.w(TAG, "destroyNativeChannel roomID: " + getChannelId() +
                    ", native:" + rtcChannel + ", engine: " + mRtcEngine);
        }
    }

    /**
     * Resets the join-failure list and both ping maps, then installs all addresses. Pinging is
     * skipped when there is no engine, when custom server addresses are set, or when the cloud
     * proxy returned relay addresses.
     */
    private void processPingAddressList(RtcConfig rtcConfig) {
        mJoinFailedList.clear();
        // 清理成功和失败的ping列表
        mSucceedPingMap.clear();
        mFailPingMap.clear();

        setupAllAddressList(rtcConfig);
        //云代理是否返回了relay地址
        boolean isCloudProxy = (mConfigParam.proxyType == 1 && mCloudProxyParser != null) &&
                CommonUtils.isStringListNotEmpty(mCloudProxyParser.relayList);
        //如果用户设置服务器地址则后面的逻辑取消，如果cloudProxy生效也跳过保留地址
        if (mRtcEngine != null && mServerAddress == null && !isCloudProxy) {
            // Each list sent to keepPingAddress gets a new id.
            mPingAddressId++;

            ArrayList<RTCUrlParam> initialPingList = new ArrayList<>();

            // Quick-signal addresses get type 1 and turn addresses type 0, all with rtt -1 until
            // pinged. Only the first turn group is used, so 2 quick addresses plus 3 in
            // turn.get(0) give a list of 5.
            if (rtcConfig.signalQuickList != null) {
                for (String quickAddr : rtcConfig.signalQuickList) {
                    RTCUrlParam qicAdd = new RTCUrlParam();
                    qicAdd.setType(1);
                    //设置一个初始化的值
                    qicAdd.setRtt(-1);
                    qicAdd.setUrl(quickAddr);
                    initialPingList.add(qicAdd);
                }
            }

            //get turn single
            if (CommonUtils.isCollectionNotEmpty(rtcConfig.turn)) {
                for (String turnAddr : rtcConfig.turn.get(0)) {
                    RTCUrlParam tunAdd = new RTCUrlParam();
                    tunAdd.setType(0);
                    //设置一个初始化的值
                    tunAdd.setRtt(-1);
                    tunAdd.setUrl(turnAddr);
                    initialPingList.add(tunAdd);
                }
            }

            if (mRtcEngine != null) {
                mRtcEngine.keepPingAddress(initialPingList, mPingAddressId, rtcConfig.channel);
                Trace.i(TAG, "processPingAddressList with index: " + mPingAddressId + " , total size: "
                        + initialPingList.size());
            }
        }
    }


}
