/*
 * Manages one RTC channel's connection life on top of a native engine: picking the signalling
 * server to join or rejoin through, reconnecting after a loss, tearing down on disconnect or
 * leave, and passing user-leave events to the app. Server choice prefers addresses from the map of
 * successful pings, sorted by round-trip time. Otherwise it walks the full server list in a cycle
 * from tryServerIndex, skipping addresses in mJoinFailedList until every entry has been visited
 * once. Disconnects go through dealLeaveRoom, which stops media, clears users and, unless the
 * result is 30208, resets the login identity and native channel. Events go to the main callback
 * for the main channel, otherwise to the per-channel callback.
 */
package com.netease.lava.nertc.impl.channel;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.RTCRecordParam;
import com.netease.lava.api.model.RTCServerParam;
import com.netease.lava.api.model.RTCUrlParam;
import com.netease.lava.api.model.RTCVideoCorrectionConfiguration;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.base.util.CommonUtils;
import com.netease.lava.nertc.impl.APIStatusMark;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.impl.RtcConfigParam;
import com.netease.lava.nertc.impl.RtcUserInfo;
import com.netease.lava.nertc.interact.RtcConfig;
import com.netease.lava.nertc.interact.proxy.CloudProxyParser;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ApiCounter;
import com.netease.lava.nertc.reporter.api.ParametersApiTracker;
import com.netease.lava.nertc.reporter.channel.LogoutEvent;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcServerAddresses;
import com.netease.lava.nertc.sdk.NERtcUserLeaveExtraInfo;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.video.VideoViewActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class RtcChannelImpl extends NERtcChannel
        implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCStatsReportCallback,
        LastmileProbeStateObserver, VideoViewActionListener, APIStatusMark.APIStatusListener {
    private String TAG = "RtcChannelImpl";

    private ILavaRtcEngine mRtcEngine;
    private NERtcCallback mMainCallback;
    private NERtcChannelCallback mChannelCallback;
    /**
     * Read across threads. dealLeaveRoom sets it back to 1 unless it is 2, and reJoinInternal sets
     * 5 while rejoining. A rejoin is refused while it is 1, 4 or 5.
     */
    private volatile int mStatus = 1;
    /**
     * Set from elapsedRealtime when a rejoin starts, so it is unaffected by wall-clock changes.
     */
    private long rejoinStartTimeMs;
    /**
     * Cursor into allSignalServerList that only grows; reads take it modulo the list size. A value
     * at or past the size means every entry has been visited once.
     */
    private int tryServerIndex = 0;
    /**
     * Compared against 3 by isServerRetryUseUp; it is not changed anywhere in this code.
     */
    private int tryCount = 0;
    private RtcConfig rtcConfig;
    private RTCLoginParam mRtcLoginParam = new RTCLoginParam();
    private final Handler mUIHandler;
    /**
     * Copied from the chosen server. 0 applies the WebSocket proxy settings and 1 applies the
     * quick-list and QUIC proxy settings; any other value aborts the update.
     */
    private int serverType = 0;
    /**
     * When false, type-1 servers are skipped in the list walk and an empty quick list no longer
     * counts as empty.
     */
    private boolean useQuickConfig = true;
    private final NERtcServerAddresses mServerAddress;
    private RTCRecordParam mRecordParam;
    private String mMediaServer;
    ArrayList<RTCUrlParam> allSignalServerList = new ArrayList<>();
    /**
     * URLs whose join failed; the list walk skips them until every entry has been visited once.
     */
    ArrayList<String> mJoinFailedList = new ArrayList<>();
    /**
     * Keyed by URL. An entry is removed once it is chosen, or when a join through it fails.
     */
    HashMap<String, RTCUrlParam> mSucceedPingMap = new HashMap<>();
    public final RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Remote users keyed by user id; userLeave removes entries.
     */
    private final LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    private RtcConfigParam mConfigParam;
    private final RtcChannelManager mRtcChannelManager;
    private MainChannelObserver mMainChannelObserver;
    private final PluginManager mPluginManager;
    private final ApiCounter mApiCounter;
    private CloudProxyParser mCloudProxyParser;
    private volatile int rejoinReason;

    /**
     * Returns true only if a server was chosen and the engine accepted it with result 0. With
     * onlyTryUnusedIp, it gives up instead of wrapping back to addresses that already failed.
     */
    private boolean updateServerParam(boolean onlyTryUnusedIp) {
        if (rtcConfig == null) {
            Trace.e(TAG, "update server param err , rtcConfig is null ");
            return false;
        }

        // The IPv6 setting decides which TURN and quick lists are checked for emptiness.
        boolean userSettingIPV6 = mServerAddress != null && mServerAddress.useIPv6;
        boolean isTurnEmpty = CommonUtils.isCollectionEmpty(rtcConfig.turn)
                || CommonUtils.isCollectionEmpty(rtcConfig.turn.get(0));
        if (userSettingIPV6) {
            isTurnEmpty = !CommonUtils.isStringListNotEmpty(rtcConfig.turnIpv6);
        }
        boolean isQuickEmpty = !CommonUtils.isStringListNotEmpty(rtcConfig.signalQuickList);
        if (userSettingIPV6) {
            isQuickEmpty = !CommonUtils.isStringListNotEmpty(rtcConfig.signalQuickIPV6List);
        }
        // With quick disabled, isQuickEmpty is forced false, so the combined emptiness check below
        // cannot reject.
        if (!useQuickConfig) {
            //当前不支持quick
            isQuickEmpty = false;
        }
        if (isQuickEmpty && isTurnEmpty) {
            Trace.e(TAG, "update server param err , server list is empty , use quick: " + useQuickConfig);
            return false;
        }

        RTCServerParam serverParam = new RTCServerParam();
        RTCUrlParam selectServerPara = null;

        // Snapshot of the pinged servers, sorted by ascending rtt. For equal rtt, a type-1 first
        // argument sorts ahead, so a quick server at 40 ms beats a type-0 server at 40 ms.
        ArrayList<RTCUrlParam> succeedPingUrlList = new ArrayList<>(mSucceedPingMap.values());
        // 按照rtt和type进行排序
        Collections.sort(succeedPingUrlList, (o1, o2) -> {
            if (o1.getRtt() == o2.getRtt() && o1.getType() == 1) {
                return -1;
            } else {
                return o1.getRtt() - o2.getRtt();
            }
        });

        // Example: with 3 servers and tryServerIndex 2, maxFindIndex is 5 and the loop visits
        // indexes 2, 3 and 4, which are entries 2, 0 and 1. From index 3 on, failed URLs are no
        // longer skipped, and with onlyTryUnusedIp the method returns false there. With an empty
        // list the loop never runs and the method fails.
        if (succeedPingUrlList.isEmpty()) {
            int allServerSize = allSignalServerList.size();
            int maxFindIndex = tryServerIndex + allServerSize;
            while (tryServerIndex < maxFindIndex) {
                boolean isAllServerHadTry = tryServerIndex >= allServerSize;
                if (onlyTryUnusedIp && isAllServerHadTry) {
                    Trace.w(TAG, "update server param failed , only try un used ip , index: " + tryServerIndex + " , size: " + allServerSize);
                    return false;
                }
                RTCUrlParam tempServerPara = allSignalServerList.get(tryServerIndex % allServerSize);
                if (tempServerPara.getType() == 1 && !useQuickConfig) {
                    tryServerIndex++;
                    continue;
                }
                // Entries whose address family differs from the IPv6 setting are never chosen,
                // even after every entry has been visited.
                if (isAllServerHadTry || !mJoinFailedList.contains(tempServerPara.getUrl())) {
                    // 过滤使用过且失败的地址
                    if (tempServerPara.isIpv6() && userSettingIPV6) {
                        selectServerPara = tempServerPara;
                        break;
                    }
                    if (!tempServerPara.isIpv6() && !userSettingIPV6) {
                        selectServerPara = tempServerPara;
                        break;
                    }
                }
                tryServerIndex++;
            }
            // Moves past the chosen entry so the next call starts after it. It also advances when
            // nothing matched.
            tryServerIndex++;
            if (selectServerPara == null) {
                // if not found , index will skip it next time
                Trace.e(TAG, "update server param from all ip list failed , index: " + tryServerIndex + " , ipv6: " + userSettingIPV6);
                return false;
            }
        } else {
            // The best pinged server is taken out of the map so it is tried only once.
            selectServerPara = succeedPingUrlList.get(0);
            mSucceedPingMap.remove(selectServerPara.getUrl());
        }

        mMediaServer = selectServerPara.getUrl();
        serverType = selectServerPara.getType();

        // Type 0: a cloud proxy with proxyType 1 sets the WebSocket proxy URI. A user WebSocket
        // proxy then overrides it: proxy P and first ws entry A give the server P/?ip=A, and the
        // proxy URI is cleared.
        if (serverType == 0) {
            // 网络代理
            if (mConfigParam.proxyType == 1 && mCloudProxyParser != null && CommonUtils.isStringListNotEmpty(mCloudProxyParser.wsList)) {
                serverParam.setWsProxyURI(mCloudProxyParser.wsList.get(0));
            }
            // 用户地址
            if (mServerAddress != null && !TextUtils.isEmpty(mServerAddress.webSocketProxyServer) && CommonUtils.isStringListNotEmpty(rtcConfig.wsList)) {
                mMediaServer = mServerAddress.webSocketProxyServer + "/?ip=" + rtcConfig.wsList.get(0);
                serverParam.setWsProxyURI(null);
            }

        } else if (serverType == 1) {
            // 网络代理
            if (mConfigParam.proxyType == 1 && mCloudProxyParser != null && CommonUtils.isStringListNotEmpty(mCloudProxyParser.quickList)) {
                mMediaServer = mCloudProxyParser.quickList.get(0);
                if (CommonUtils.isStringListNotEmpty(rtcConfig.wsList)) {
                    serverParam.setBackendURI(rtcConfig.wsList.get(0));
                }
            }
            // 用户地址
            if (mServerAddress != null && !TextUtils.isEmpty(mServerAddress.quicProxyServer)) {
                mMediaServer = mServerAddress.quicProxyServer;
                if (CommonUtils.isStringListNotEmpty(rtcConfig.wsList)) {
                    serverParam.setBackendURI(rtcConfig.wsList.get(0));
                }
            }
        } else {
            Trace.w(TAG, "update server type error : " + serverType);
            return false;
        }
        serverParam.setServerURI(mMediaServer);
        serverParam.setToken(rtcConfig.token);
        // STUN is only set in P2P mode, and only when none of server video, audio or speaker
        // recording is on.
        if (rtcConfig.stun != null && !rtcConfig.stun.isEmpty() && mRtcLoginParam.isP2pMode()
                && !mConfigParam.isServerRecordVideo && !mConfigParam.isServerRecordAudio && !mConfigParam.isServerRecordSpeaker) {
            serverParam.setStunServerURI(rtcConfig.stun.get(0));
        }
        serverParam.setStunServerUsername(null);
        serverParam.setStunServerPassword(null);
        serverParam.setServerType(serverType);
        serverParam.setForceUpdateServerURI(true);
        Trace.i(TAG, "update server addr: " + mMediaServer + " , type: " + serverType +
                " , rtt: " + selectServerPara.getRtt() + " , next index: " + tryServerIndex + " , use ping : " + !succeedPingUrlList.isEmpty());
        return mRtcEngine.updateServerURL(serverParam, getChannelId()) == 0;
    }

    /**
     * Skipped when there is no engine or when the status is 1, 4 or 5. Setting 5 before joining
     * makes overlapping rejoin calls return at this guard.
     */
    private void reJoinInternal(int reason) {
        if (mRtcEngine == null || mStatus == 4
                || mStatus == 1 || mStatus == 5) {
            Trace.w(TAG, "reJoinInternal , but stats is :" + mStatus + ", reason: " + reason);
            return;
        }
        // Start time for this rejoin attempt.
        rejoinStartTimeMs = SystemClock.elapsedRealtime();

        stopVideoForReconnect();
        Trace.i(TAG, "reconnect joinRoom");

        // The extended main callback takes precedence; otherwise the per-channel callback is told
        // with the channel and user ids.
        NERtcCallbackEx callbackEx = getMainCallbackEx();
        if (callbackEx != null) {
            Trace.i(TAG, "start reconnect call onReconnectingStart to app");
            callbackEx.onReconnectingStart();
        } else if (mChannelCallback != null) {
            mChannelCallback.onReconnectingStart(getChannelId(), mUserSelf.userId);
        }

        // Posts connect state 4 with reason 9 before the rejoin.
        postConnectStateChange(4, 9);
        mRtcEngine.setRecordParam(mRecordParam, getChannelId());
        mRtcEngine.setStatsInterval(2000, getChannelId());
        // Checked again because the app callback and engine calls above run first, and a leave in
        // that gap would set status 1 or 4.
        if (mStatus == 4 || mStatus == 1 || mRtcEngine == null) {
            Trace.w(TAG, "try re join inner , but stats is :" + mStatus);
            return;
        }
        mStatus = 5;
        rejoinReason = reason;
        int ret = joinRoomInternal();
        // Speakerphone state is restored from the global setting whatever the join returned.
        mRtcEngine.setSpeakerphoneOn(GlobalRef.isSpeakerphoneOn);
        if (ret == 0 && mMainChannelObserver != null) {
            mMainChannelObserver.resetEngineConfig();
        }
        Trace.i(TAG, "reconnect joinRoom return: " + ret);
        // A failed rejoin is reported as disconnect 30015, which also tears the channel down
        // through dealLeaveRoom.
        if (ret != 0) {
            callOnDisconnect(30015);
        }
    }

    /**
     * Runs at once on the main thread; otherwise it posts to the handler. If there is no handler,
     * the runnable is dropped.
     */
    private void postOnUI(Runnable runnable) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else if (mUIHandler != null) {
            mUIHandler.post(runnable);
        }
    }

    private void removeCallbacksOnUI(Runnable runnable) {
        if (mUIHandler != null) {
            mUIHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Always posts, even on the main thread, since a delay is wanted.
     */
    private void postOnUI(Runnable runnable, int delay) {
        if (mUIHandler != null) {
            mUIHandler.postDelayed(runnable, delay);
        }
    }

    /**
     * True when the TURN config is missing or empty, so no retry is possible, or after 3 tries.
     */
    private boolean isServerRetryUseUp() {
        if (rtcConfig == null || CommonUtils.isCollectionEmpty(rtcConfig.turn)
                || CommonUtils.isCollectionEmpty(rtcConfig.turn.get(0))) {
            Trace.e(TAG, "check server retry use up err , rtcConfig : " + rtcConfig);
            return true;
        }
        return tryCount >= (3);
    }

    /**
     * Runs on the UI thread. It tears down with media stopped but no onLeaveChannel, then reports
     * onDisconnect. The connect state becomes 1, with reason 2 for 30207, 3 for 30206, else 4.
     */
    private void callOnDisconnect(final int rtcResult) {
        ThreadUtils.runOnUiThread(() -> {
            if (mRtcEngine != null) {
                mRtcEngine.stopAudioRecording();
            }
            dealLeaveRoom(rtcResult, false, true);
            if (mMainCallback != null) {
                Trace.i(TAG, "call onDisconnect reason: " + rtcResult);
                mMainCallback.onDisconnect(rtcResult);
            } else if (mChannelCallback != null) {
                Trace.i(TAG, "call onDisconnect reason: " + rtcResult);
                mChannelCallback.onDisconnect(rtcResult);
            }
            if (rtcResult == 30207) {
                postConnectStateChange(1, 2);
            } else if (rtcResult == 30206) {
                postConnectStateChange(1, 3);
            } else {
                postConnectStateChange(1, 4);
            }
        });
    }

    /**
     * callback asks for onLeaveChannel and state reporting. needStopMedia stops local capture
     * first. Result 30208 keeps the login identity and native channel.
     */
    private void dealLeaveRoom(int rtcResult, boolean callback, boolean needStopMedia) {
        Trace.i(TAG, "dealLeaveRoomAction , ret: " + rtcResult + ", callback: " + callback + ", stop:" + needStopMedia);
        cancelAllCancelableTask();
        LogoutEvent.commit(rtcResult, mPluginManager);
        resetParameters();
        mApiCounter.flush();
        ParametersApiTracker.clear();
        mPluginManager.refreshEvent();
        if (needStopMedia) {
            stopAllMedia();
        }
        if (mRtcEngine != null) {
            RTCVideoCorrectionConfiguration cfg = new RTCVideoCorrectionConfiguration();
            cfg.setAvailable(false);
            mRtcEngine.setVideoCorrectionConfig(cfg);
        }

        // Users are cleared with true for every result except 30208.
        clearAllUsers(rtcResult != 30208);

        if (rtcResult != 30208) {
            // A status of 2 is kept so a join already under way is not marked idle. It also
            // suppresses the leave callback below.
            if (mStatus != 2) {
                mStatus = 1;
            } else {
                Trace.w(TAG, "deal leave room , status is joining");
            }
            if (mRtcEngine != null) {
                mRtcEngine.dealLeaveRoom(mRtcLoginParam.isMainChannel(), getChannelId());
                if (getChannelId() > 0) {
                    mRtcEngine.clearStats(getChannelId());
                }
            }
            destroyNativeChannel();
            if (mMainChannelObserver != null) {
                mMainChannelObserver.clearEngineConfig();
            }

            mRtcChannelManager.resetVideoChannel(this);
            // Drops every pending UI runnable, delayed ones included, so none fires after the
            // leave.
            mUIHandler.removeCallbacksAndMessages(null);

            mRtcLoginParam.setUserID(0);
            mRtcLoginParam.setUserName(null);
            mRtcLoginParam.setRoomID(0);
            mRtcLoginParam.setRoomName(null);
            mRtcLoginParam.setSessionId(null);
            mConfigParam.isAutoPublishAudio = true;
            mPluginManager.configReportInfo(null, 0L, 0L);
        }
        // Subscription and fallback options reset for every result, 30208 included.
        mRtcLoginParam.setAudioSubscribeOnlyBy(null);
        mRtcLoginParam.setPublishFallbackOption(0);
        mRtcLoginParam.setSubscribeFallbackOption(1);

        boolean finalCallback = callback && mStatus != 2;
        Trace.i(TAG, "deal leave room , status : " + mStatus + " , setting call back: " + callback + " , final call back : " + finalCallback);

        // 30207 maps to reason 2, 30206 to 3, and anything else to 1, unlike the disconnect path,
        // which uses 4.
        if (finalCallback) {
            if (rtcResult == 30207) {
                postConnectStateChange(1, 2);
            } else if (rtcResult == 30206) {
                postConnectStateChange(1, 3);
            } else {
                postConnectStateChange(1, 1);
            }
            if (isMainChannel()) {
                Trace.i(TAG, "call onLeaveChannel: " + rtcResult);
                mMainCallback.onLeaveChannel(rtcResult);
            } else if (mChannelCallback != null) {
                Trace.i(TAG, "call onLeaveChannel: " + rtcResult);
                mChannelCallback.onLeaveChannel(rtcResult);
            }
        }
    }

    /**
     * Clears the channel-info request settings so they do not carry over to the next join.
     */
    private void resetParameters() {
        mConfigParam.disableGetChannelInfo = false;
        mConfigParam.getChannelInfoCustomData = null;
        mConfigParam.getChannelInfoResponse = null;
    }

    /**
     * Unknown user ids are ignored. A leave reason of 3 becomes result 30206, 4 becomes 30205, and
     * anything else becomes 0.
     */
    private void userLeave(long userID, int reason, String customInfo) {
        RtcUserInfo userInfo = mUserSparseArray.get(userID);
        if (userInfo == null) {
            return;
        }

        // Each of the user's audio entries flagged inAslBlackList is passed to the engine with
        // true before the user record is dropped.
        for (int i = 0; i < userInfo.audioMap.size(); i++) {
            RtcUserInfo.AudioInfo audioInfo = userInfo.audioMap.valueAt(i);
            if (audioInfo != null && audioInfo.inAslBlackList && mRtcEngine != null) {
                mRtcEngine.updateAslBlackLst(getChannelId(), userID, audioInfo.audioType, true);
            }
        }

        clearUser(mUserSparseArray.get(userID), false);
        mUserSparseArray.remove(userID);
        int result = 0;
        if (reason == 3) {
            result = 30206;
        } else if (reason == 4) {
            result = 30205;
        }

        NERtcUserLeaveExtraInfo leaveExtraInfo = new NERtcUserLeaveExtraInfo();
        leaveExtraInfo.customInfo = customInfo;

        // Both the short onUserLeave and the form with extra info are called, with the same result
        // code.
        if (isMainChannel()) {
            mMainCallback.onUserLeave(userID, result);
        } else if (mChannelCallback != null) {
            mChannelCallback.onUserLeave(userID, result);
        }
        if (isMainChannel()) {
            mMainCallback.onUserLeave(userID, result, leaveExtraInfo);
        } else if (mChannelCallback != null) {
            mChannelCallback.onUserLeave(userID, result, leaveExtraInfo);
        }
    }

    /**
     * Records the current mMediaServer, which may be the composed proxy URL, as failed so the next
     * server update skips it.
     */
    private void updatePingJoinedFailedAddressList() {
        String failedUrl = mMediaServer;
        mSucceedPingMap.remove(failedUrl);
        mJoinFailedList.add(failedUrl);
    }

    /**
     * Audience members return early. Each local audio is stopped and restarted with its saved
     * publish flag, then its mute state is applied again.
     */
    private void restartMedia(String tag) {
        if (isAudience()) {
            Trace.w(TAG, tag + " restartMedia error audience");
            return;
        }

        for (int i = 0; i < mUserSelf.audioMap.size(); i++) {
            RtcUserInfo.AudioInfo audioInfo = mUserSelf.audioMap.valueAt(i);
            if (audioInfo != null) {
                stopLocalAudioInternal(audioInfo.audioType, "restartMedia#" + tag);
                startLocalAudioInternal(audioInfo.audioType, audioInfo.isLocalAudioPublished, "restartMedia#" + tag);
                tryMuteAudioInternal(audioInfo.audioType);
            }
        }

        // The main camera restarts only if it was running, and the start result is saved.
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        if (videoInfo.isVideoStarted) {
            stopLocalVideoInternal("restartMedia#" + tag, NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
            int ret = startLocalVideoInternal("restartMedia#" + tag, NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
            saveCameraChannelState(ret, NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        }

        // A running substream restarts as a screen share with its saved config, intent and
        // callback, or else as sub-camera video.
        RtcUserInfo.VideoInfo screenInfo = getVideoInfo(mUserSelf, "screen-share-default");
        if (screenInfo.isVideoStarted) {
            if (screenInfo.isScreenStarted) {
                stopLocalScreenInternal("restartMedia#" + tag);
                startLocalScreenInternal(screenInfo.screenConfig, screenInfo.screenIntent, screenInfo.screenCallback, "restartMedia#" + tag);
            } else {
                stopLocalVideoInternal("restartMedia#" + tag, NERtcVideoStreamType.kNERtcVideoStreamTypeSub);
                int ret = startLocalVideoInternal("restartMedia#" + tag, NERtcVideoStreamType.kNERtcVideoStreamTypeSub);
                saveCameraChannelState(ret, NERtcVideoStreamType.kNERtcVideoStreamTypeSub);
            }
        }
        // Mute state is applied again to both video streams whether or not they were restarted.
        tryMuteVideoInternal(NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        tryMuteVideoInternal(NERtcVideoStreamType.kNERtcVideoStreamTypeSub);
    }

    /**
     * Stops only what is running; a running substream stops both screen capture and sub video.
     */
    private void stopAllMedia() {
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        if (videoInfo.isVideoStarted) {
            stopLocalVideoInternal("stopAllMedia", NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        }
        RtcUserInfo.VideoInfo screenInfo = getVideoInfo(mUserSelf, "screen-share-default");
        if (screenInfo.isVideoStarted) {
            stopLocalScreenInternal("stopAllMedia");
            stopLocalVideoInternal("stopAllMedia", NERtcVideoStreamType.kNERtcVideoStreamTypeSub);
        }

        for (int i = 0; i < mUserSelf.audioMap.size(); i++) {
            RtcUserInfo.AudioInfo audioInfo = mUserSelf.audioMap.valueAt(i);
            if (audioInfo != null && audioInfo.isAudioStarted) {
                stopLocalAudioInternal(audioInfo.audioType, "stopAllMedia");
            }
        }
    }

}
