/*
 * Keeps one RTC channel's per-user render frame rates and latest network figures, answers the
 * engine's stats queries from them, and reacts to network changes by reconnecting and re-fetching
 * the channel's server addresses. A network type change updates the stored network figures, asks
 * the engine to reconnect at once while joined (status 3), and then schedules a delayed task that
 * fetches channel info again. That task, or the one built by redirectSwitchIpWithTask, compares a
 * mark of the returned server addresses with serverIpMarkCode. Only when the mark differs and the
 * channel is still joined does it switch to status 5 and rejoin through
 * processGetChannelInfoSuccess with force join set. Delayed work runs on the shared room thread's
 * handler.
 */
package com.netease.lava.nertc.impl.channel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.RTCRenderFpsInfo;
import com.netease.lava.api.model.RTCStatsMiscellaneousInfo;
import com.netease.lava.base.http.HttpStackResponse;
import com.netease.lava.base.thread.CancelableTask;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.APIStatusMark;
import com.netease.lava.nertc.impl.RtcConnectionType;
import com.netease.lava.nertc.impl.RtcUserInfo;
import com.netease.lava.nertc.impl.SharedThread;
import com.netease.lava.nertc.interact.RtcConfig;
import com.netease.lava.nertc.interact.RtcServerConfigParser;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.network.MediaInfoEvent;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback;
import com.netease.lava.video.VideoViewActionListener;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;
import java.util.ArrayList;
import java.util.Collection;

public class RtcChannelImpl extends NERtcChannel implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCStatsReportCallback, LastmileProbeStateObserver, VideoViewActionListener,
        APIStatusMark.APIStatusListener {
    private String TAG = "RtcChannelImpl";

    private ILavaRtcEngine mRtcEngine;
    private NERtcChannelCallback mChannelCallback;
    /**
     * Channel state: the code here treats 3 as joined and 5 as reconnecting. It is volatile so
     * tasks running on the room thread read the latest value.
     */
    private volatile int mStatus = 1;
    /**
     * Set to elapsedRealtime at the start of every switch-IP or redirect task action, before any
     * of that action's early returns.
     */
    private long rejoinStartTimeMs;

    /**
     * Both are reset to 0 when a task adopts a newly fetched config while the status is already 5.
     */
    private int tryServerIndex = 0;
    private int tryCount = 0;
    private RtcConfig rtcConfig;
    private RTCLoginParam mRtcLoginParam = new RTCLoginParam();
    /**
     * Value from markServerIP for the current addresses. Tasks compare it with the mark of a
     * freshly fetched config to decide whether the addresses changed.
     */
    private int serverIpMarkCode; // mark the ip

    public final RtcUserInfo mUserSelf = new RtcUserInfo();
    private final LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();

    private final PluginManager mPluginManager;
    /**
     * Reason stored when a task starts a rejoin: 12 from the connection-change task, 13 from the
     * redirect task.
     */
    private volatile int rejoinReason;
    /**
     * These three start at Integer.MIN_VALUE, -1 and -1, are overwritten by
     * onNetworkCapabilitiesChanged, and return to those starting values when the connection type
     * becomes CONNECTION_NONE.
     */
    private int netSignalStrength = Integer.MIN_VALUE;
    private int netLinkDownBandwidthKbps = -1;
    private int netUpBandwidthKbps = -1;

    /**
     * Builds one entry per local video stream and one per subscribed remote video stream, copying
     * the expected and actual render rates. It returns null when there is nothing to report or
     * when iteration throws, never a partial array.
     */
    @Override
    public RTCRenderFpsInfo[] getRenderFpsInfo() {
        int len = mUserSparseArray.size();
        // Capacity allows two entries for each remote user plus self; for example, 3 remote users
        // gives room for 8 before the list grows.
        ArrayList<RTCRenderFpsInfo> fpsInfoArrayList = new ArrayList<>((len + 1) * 2);
        try { // Guard against iterator access exceptions
            // Local streams are added without any subscription check, because only remote streams
            // carry a subscription state that matters here.
            Collection<RtcUserInfo.VideoInfo> videolocalInfoMap = mUserSelf.videoMap.values();
            for (RtcUserInfo.VideoInfo videoInfo : videolocalInfoMap) {
                RTCRenderFpsInfo localFpsInfo = new RTCRenderFpsInfo();
                localFpsInfo.uid = mUserSelf.userId;
                localFpsInfo.videoType = videoInfo.videoType;
                localFpsInfo.toRenderFps = videoInfo.toRenderFps;
                localFpsInfo.renderFps = videoInfo.renderFps;

                fpsInfoArrayList.add(localFpsInfo);
            }
        } catch (Throwable e) {
            Trace.w(TAG,"getRenderFpsInfo failed: " + e.getMessage());
            // Any Throwable, such as the map changing during iteration, drops the whole result
            // rather than returning the local entries alone.
            return null;
        }

        if (len > 0) {
            try { // Guard against iterator access exceptions
                for (int i = 0; i < len; i++) {
                    RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
                    Collection<RtcUserInfo.VideoInfo> videoInfoMap = userInfo.videoMap.values();
                    for (RtcUserInfo.VideoInfo videoInfo : videoInfoMap) {
                        // Unsubscribed remote streams are skipped, so a user whose streams are all
                        // unsubscribed adds nothing.
                        if (!videoInfo.isVideoSubscribed) { // is unsubscribe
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
            } catch (Throwable e) {
                Trace.w(TAG, "getRenderFpsInfo failed: " + e.getMessage());
                return null;
            }
        }

        // An empty list turns into null rather than an empty array, so callers must handle null.
        if (fpsInfoArrayList.isEmpty()) {
            return null;
        }

        RTCRenderFpsInfo[] fpsInfoArray = new RTCRenderFpsInfo[fpsInfoArrayList.size()];
        fpsInfoArrayList.toArray(fpsInfoArray);
        return fpsInfoArray;
    }

    /**
     * Returns a fresh snapshot of the three network fields each time, so later network updates do
     * not change an object already returned.
     */
    @Override
    public RTCStatsMiscellaneousInfo getMiscellaneousInfo() {
        RTCStatsMiscellaneousInfo miscellaneousInfo = new RTCStatsMiscellaneousInfo();
        miscellaneousInfo.netSignalStrength = netSignalStrength;
        miscellaneousInfo.netLinkDownBandwidthKbps = netLinkDownBandwidthKbps;
        miscellaneousInfo.netUpBandwidthKbps = netUpBandwidthKbps;
        return miscellaneousInfo;
    }


    /**
     * Stats reports arrive here but are ignored.
     */
    @Override // ILavaRTCStatsReportCallback
    public void onStatsReport(String json) {
    }

    @Override
    public void onICEMessage(long userID, String msg, int errCode, long roomID) {
        // Logs the message and then records it, with the engine error code converted by
        // engineCodeToRtcCode before it is committed.
        Trace.i(TAG, "onICEMessage userID: " + userID + " iceMessage: " + msg + " errCode: " + errCode + " cid: " + roomID);

        // Internal event tracking
        MediaInfoEvent.commit(msg, userID, engineCodeToRtcCode(errCode), mPluginManager);
    }

    /**
     * While a last-mile probe is running the whole handler is skipped, including the reconnect and
     * the switch-IP scheduling.
     */
    public void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType connectionType) {
        Trace.i(TAG, "onConnectionTypeChanged ....");

        if (isLastmileProbeTesting()) {
            Trace.i(TAG, "onConnectionTypeChanged: not needed to reconnect when last-mile probe testing");
            return;
        }

        // get connection type string for reporting
        int type = connectionType.ordinal();
        // The ordinal becomes a readable name, used in the logs and as the label of the switch-IP
        // task.
        String netType = RtcConnectionType.toString(type);

        // Any real connection triggers an immediate engine reconnect when joined. CONNECTION_NONE
        // instead clears the network figures. Either way setupSwitchIPConnectTask runs next, and
        // for CONNECTION_NONE it only cancels pending tasks.
        if (connectionType != NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE) {
            if (mStatus == 3) { // Joined
                if (mRtcEngine != null) {
                    Trace.w(TAG, "onConnectionTypeChanged to: " + RtcConnectionType.toString(type) + " so call engine reconnect");
                    // A nonzero return is only logged; no retry is made here.
                    int ret = mRtcEngine.reconnect(getChannelId());
                    if (ret == 0) {
                        Trace.i(TAG, "reconnect success");
                    } else {
                        Trace.e(TAG,"reconnect failed: " + ret);
                    }
                }
            } else {
                Trace.w(TAG, "onConnectionTypeChanged to: " + RtcConnectionType.toString(type) + " but stats not joined , stats : " + mStatus);
            }
        } else {
            netSignalStrength = Integer.MIN_VALUE;
            netLinkDownBandwidthKbps = -1;
            netUpBandwidthKbps = -1;
        }

        // try to switch ip...
        setupSwitchIPConnectTask(connectionType == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE, netType);
    }

    /**
     * Stores the raw values as given; they are read back by getMiscellaneousInfo.
     */
    public void onNetworkCapabilitiesChanged(int signalStrength, int downBandwidthKbps, int upBandwidthKbps) {
        netSignalStrength = signalStrength;
        netLinkDownBandwidthKbps = downBandwidthKbps;
        netUpBandwidthKbps = upBandwidthKbps;
    }

    /**
     * A delay of zero or less posts the runnable to run as soon as possible instead of through
     * postDelayed.
     */
    private void postOnRoomThreadDelay(Runnable runnable, long delayMs) {
        if (delayMs > 0) {
            SharedThread.getRoom().getHandler().postDelayed(runnable, delayMs);
        } else {
            SharedThread.getRoom().getHandler().post(runnable);
        }
    }
    /**
     * Removes only callbacks still waiting in the queue; a task already running is not stopped by
     * this.
     */
    private void removeTaskOnRoomThread(Runnable runnable) {
        SharedThread.getRoom().getHandler().removeCallbacks(runnable);
    }


    /**
     * Pending connection-change tasks. Each new network change cancels and removes every task here
     * before adding at most one new task.
     */
    private final ArrayList<CancelableTask> switchLoginIPTasks = new ArrayList<>();

    /**
     * Example: a switch from Wi-Fi to mobile while joined cancels any older task and posts a new
     * one after the configured delay, 2000 ms by default. Another change within that delay
     * replaces it, so only the last change refetches channel info.
     */
    private void setupSwitchIPConnectTask(boolean justClear, String netTypeStr) {
        // When the compat switch is off, nothing is cancelled or scheduled, and older tasks stay
        // queued.
        boolean switchIPEnable = Compat.adaptBoolean(CompatibleKey.KEY_SWITCH_IP_ENABLE, true);
        Trace.i(TAG, "setupSwitchIPConnectTask , switchIPEnable: " + switchIPEnable);
        if (!switchIPEnable) {
            return;
        }
        // Tasks are both flagged cancelled and removed from the handler, so a task already running
        // sees isCanceled() and a queued one never runs.
        for (CancelableTask task : switchLoginIPTasks) {
            task.cancel();
            removeTaskOnRoomThread(task);
        }
        switchLoginIPTasks.clear();

        if (justClear) {
            return;
        }

        // New tasks are only scheduled while joined; the action checks the status again because it
        // can change during the delay.
        if (mStatus != 3) {
            Trace.w(TAG, "trySwitchIPConnect , status " + mStatus);
            return;
        }

        CancelableTask newTask = new CancelableTask(netTypeStr) {

            @Override
            public void action() {
                // The token from the current config is reused when one exists; a blank room name
                // stops the task before any request.
                rejoinStartTimeMs = SystemClock.elapsedRealtime();
                if (mStatus != 3) {// not joined
                    Trace.w(TAG, "setupSwitchIPConnectTask action start , status " + mStatus);
                    return;
                }
                String token = rtcConfig != null ? rtcConfig.token : null;
                String channelName = mRtcLoginParam.getRoomName();
                if (TextUtils.isEmpty(channelName)) {
                    Trace.w(TAG, "setupSwitchIPConnectTask channelName is invalid");
                    return;
                }
                HttpStackResponse response =
                        getChannelInfo(token, channelName, mRtcLoginParam.getUserID(), true, 1, true);
                Trace.i(TAG, "setupSwitchIPConnectTask getChannelInfo respone: " + (response == null ? null : response.result));

                // Only an HTTP 200 response with a config that parses to code 0 goes on to the
                // address comparison.
                if (response != null && response.code == 200) {
                    RtcServerConfigParser config = parserChannelInfo(response);
                    int code = parseConfigCode(config);
                    if (code != 0) {
                        Trace.w(TAG, "setupSwitchIPConnectTask parser failed: " + response + " , task id:" + getTaskId());
                        return;
                    }
                    RtcConfig newRtcConfig = config.getConfig();
                    int newServerIpMarkCode = markServerIP(newRtcConfig);
                    if (serverIpMarkCode == newServerIpMarkCode) {
                        Trace.i(TAG, "setupSwitchIPConnectTask , ip no change, task id:" + getTaskId() + " , canceled : " + isCanceled());
                        return;
                    }
                    // The new mark is stored before the cancel check. A cancelled task therefore
                    // still records the new address set, and a later task that fetches the same
                    // set stops at the no-change check.
                    serverIpMarkCode = newServerIpMarkCode;
                    if (isCanceled()) {
                        Trace.i(TAG, "setupSwitchIPConnectTask , ip changed , but canceled , task id: " + getTaskId());
                        return;
                    }
                    Trace.i(TAG, "setupSwitchIPConnectTask , ip changed: " + newServerIpMarkCode);
                    if (mRtcEngine == null) {
                        Trace.w(TAG, "setupSwitchIPConnectTask action , engine is null , task id: " + getTaskId());
                        return;
                    }

                    // If another path has already moved the channel to reconnecting, the fetched
                    // config is adopted, the server index and try count are reset, and the check
                    // below then returns without starting a second rejoin.
                    if (mStatus == 5) { // reconnecting
                        rtcConfig = config.getConfig();
                        tryServerIndex = 0;
                        tryCount = 0;
                    }
                    if (mStatus != 3) {// not joined
                        Trace.w(TAG, "setupSwitchIPConnectTask action , status " + mStatus + " , task id: " + getTaskId());
                        return;
                    }

                    // Pending reconnect work is cleared first, so it does not run alongside the
                    // rejoin started below.
                    clearReconnectRunnable();

                    // 重连前停止采集视频
                    stopVideoForReconnect();

                    // Listeners are told on the UI thread. The main extended callback takes
                    // precedence, and the channel callback with channel id and own user id is used
                    // only when the main one is absent.
                    postOnUI(() -> {
                        // 网络连接状态
                        postConnectStateChange(4, 12); // network state reconnecting

                        NERtcCallbackEx callbackEx = getMainCallbackEx();
                        if (callbackEx != null) {
                            callbackEx.onReconnectingStart();
                        } else if (mChannelCallback != null) {
                            mChannelCallback.onReconnectingStart(getChannelId(), mUserSelf.userId);
                        }
                    });
                    // Reason and status are set before the rejoin call, so a status check made
                    // during the rejoin sees 5.
                    rejoinReason = 12;
                    mStatus = 5; // reconnecting
                    // Force join is enabled only for this rejoin call and switched off again right
                    // after it returns; the task itself is passed along.
                    mRtcLoginParam.setForceJoin(true);
                    processGetChannelInfoSuccess(mRtcLoginParam.getRoomName(), mRtcLoginParam.getUserID(), config, false, this);
                    mRtcLoginParam.setForceJoin(false);
                } else {
                    Trace.w(TAG, "setupSwitchIPConnectTask response failed: " + response);
                }
            }
        };

        // The delay comes from a compat setting, 2000 ms by default.
        int delayTime = Compat.adaptInt(CompatibleKey.KEY_SWITCH_IP_JOIN_DELAY, 2000);
        Trace.i(TAG, "setupSwitchIPConnectTask , switch ip delay: " + delayTime + " , task id:" + newTask.getTaskId());
        // The task is stored before posting so that the next network change can cancel it.
        switchLoginIPTasks.add(newTask);
        postOnRoomThreadDelay(newTask, delayTime);
    }

    /**
     * Follows the same fetch-and-compare steps as the connection-change task, but uses reason 13
     * and does not stop video capture. The task is not stored in switchLoginIPTasks, so
     * setupSwitchIPConnectTask's clearing loop does not cancel it.
     */
    private void redirectSwitchIpWithTask() {

        if (mStatus != 3) {
            Trace.w(TAG, "trySwitchIPConnect , status " + mStatus);
            return;
        }

        // The label "redirect" identifies this task in the logs, where the other task uses the
        // network type name.
        CancelableTask newTask = new CancelableTask("redirect") {

            @Override
            public void action() {
                rejoinStartTimeMs = SystemClock.elapsedRealtime();
                if (mStatus != 3) {// not joined
                    Trace.w(TAG, "redirectSwitchIpWithTask action start , status " + mStatus);
                    return;
                }
                String token = rtcConfig != null ? rtcConfig.token : null;
                String channelName = mRtcLoginParam.getRoomName();
                if (TextUtils.isEmpty(channelName)) {
                    Trace.w(TAG, "setupSwitchIPConnectTask channelName is invalid");
                    return;
                }
                HttpStackResponse response = getChannelInfo(token, channelName, mRtcLoginParam.getUserID(), true, 1, true);
                Trace.i(TAG, "redirectSwitchIpWithTask getChannelInfo respone: " + (response == null ? null : response.result));

                if (response != null && response.code == 200) {
                    RtcServerConfigParser config = parserChannelInfo(response);
                    int code = parseConfigCode(config);
                    if (code != 0) {
                        Trace.w(TAG, "redirectSwitchIpWithTask parser failed: " + response + " , task id:" + getTaskId());
                        return;
                    }
                    RtcConfig newRtcConfig = config.getConfig();
                    int newServerIpMarkCode = markServerIP(newRtcConfig);
                    if (serverIpMarkCode == newServerIpMarkCode) {
                        Trace.i(TAG, "redirectSwitchIpWithTask , ip no change, task id:" + getTaskId() + " , canceled : " + isCanceled());
                        return;
                    }
                    serverIpMarkCode = newServerIpMarkCode;
                    if (isCanceled()) {
                        Trace.i(TAG, "redirectSwitchIpWithTask , ip changed , but canceled , task id: " + getTaskId());
                        return;
                    }
                    Trace.i(TAG, "redirectSwitchIpWithTask , ip changed: " + newServerIpMarkCode);
                    if (mRtcEngine == null) {
                        Trace.w(TAG, "redirectSwitchIpWithTask action , engine is null , task id: " + getTaskId());
                        return;
                    }

                    // As in the connection-change task, a status already at 5 adopts the fetched
                    // config and resets the retry counters, then returns at the joined check
                    // below.
                    if (mStatus == 5) { // reconnecting
                        rtcConfig = config.getConfig();
                        tryServerIndex = 0;
                        tryCount = 0;
                    }
                    if (mStatus != 3) {// not joined
                        Trace.w(TAG, "redirectSwitchIpWithTask action , status " + mStatus + " , task id: " + getTaskId());
                        return;
                    }

                    clearReconnectRunnable();

                    // Only the main extended callback hears onReconnectingStart here; there is no
                    // fallback to the channel callback.
                    postOnUI(() -> {
                        // 网络连接状态
                        postConnectStateChange(4, 12); // network state reconnecting

                        NERtcCallbackEx callbackEx = getMainCallbackEx();
                        if (callbackEx != null) {
                            callbackEx.onReconnectingStart();
                        }
                    });
                    // Reason 13 separates this redirect rejoin from the connection-change rejoin,
                    // which uses 12.
                    rejoinReason = 13;
                    mStatus = 5; // reconnecting
                    mRtcLoginParam.setForceJoin(true);
                    processGetChannelInfoSuccess(mRtcLoginParam.getRoomName(), mRtcLoginParam.getUserID(), config, false, this);
                    mRtcLoginParam.setForceJoin(false);
                } else {
                    Trace.w(TAG, "redirectSwitchIpWithTask response failed: " + response);
                }
            }
        };

        int delayTime = Compat.adaptInt(CompatibleKey.KEY_SWITCH_IP_JOIN_DELAY, 2000);
        Trace.i(TAG, "redirectSwitchIpWithTask , switch ip delay: " + delayTime + " , task id:" + newTask.getTaskId());
        // It is posted without the compat enable check that setupSwitchIPConnectTask applies,
        // after the same delay setting, 2000 ms by default.
        postOnRoomThreadDelay(newTask, delayTime);
    }
}
