/*
 * Handles the stage after a channel-info request returns, and the cleanup and setup helpers around
 * it. On success, the parsed server config is stored in rtcConfig. Proxy settings, compat JSON
 * overrides and forced test servers are applied to it. The engine's server, relay, record, stats
 * and audio-processing settings are then configured, and the engine joins or switches the room.
 * Failures are reported to mCallback through postOnUI. Server selection shares tryServerIndex,
 * tryCount, useQuicConfig and serverType with the retry and reconnect paths, and the success path
 * resets the counters before the first server pick.
 */
package com.netease.lava.nertc.impl;
import android.util.Log;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioProcessingParam;
import com.netease.lava.api.model.RTCCompatParam;
import com.netease.lava.api.model.RTCIceServerParam;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.RTCRecordParam;
import com.netease.lava.api.model.RTCServerParam;
import com.netease.lava.base.thread.CancelableTask;
import com.netease.lava.base.util.FileUtil;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.base.CommonUtil;
import com.netease.lava.nertc.base.encrypt.MD5;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioAdapter;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioProcessAdapter;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.interact.RtcConfig;
import com.netease.lava.nertc.interact.RtcLogTrace;
import com.netease.lava.nertc.interact.RtcServerConfigParser;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.channel.LoginEvent;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcNetworkProxy;
import com.netease.lava.nertc.sdk.NERtcServerAddresses;
import com.netease.lava.nertc.sdk.NERtcVersion;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver,
        CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback {

    /**
     * Engine every join, switch and server update goes through; each entry path bails out when it
     * is null.
     */
    private ILavaRtcEngine mRtcEngine;
    private String mSwitchChannelName;
    private String mMediaServer;
    /**
     * Media server that, when set, replaces the whole first turn list of a fetched config; it can
     * also come from the KEY_NET_SERVER_TURN compat value.
     */
    private String mForceMediaServer;
    /**
     * Quic server that, when set, replaces signalQuicList and forces useQuicConfig on.
     */
    private String mForceQuicServer;
    private NERtcCallback mCallback;
    private RTCRecordParam mRecordParam;
    private RtcCameraParam mCameraParam;
    private NERtcNetworkProxy mNetworkProxy = null;
    private RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Remote users keyed by a long id; cleared together with mUserServerTmp in clearAllUsers.
     */
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    private LongSparseArray<Long> mUserServerTmp = new LongSparseArray<>();
    /**
     * Connection status read from several paths; join, switch and rejoin are refused while it is 1
     * or 4, and reJoinInternal sets it to 5 and refuses to run again while it stays 5.
     */
    private volatile int mStatus = 1;
    private int mCameraType = 1;
    private boolean mLiveMode = false;
    private int mServerRecordMode;
    private boolean mServerRecordAudio = false;
    private boolean mServerRecordVideo = false;
    private boolean mServerRecordSpeaker = false;
    private boolean mAutoSubscribeAudio = true;
    private boolean mAudioBluetoothSCO = true;
    private RtcLogTrace mRtcLogTrace = null;
    private int mVideoPubMode = 1;
    private int mChannelProfile = 0;
    private RTCCompatParam mCompatParam;
    private RtcAudioTask mAudioMixingTask;
    private LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();
    private RtcAudioTask mAudioEarBackTask;
    private RtcParameters mRtcParameters;
    private long mSignalTimeElapsed;
    private boolean mIsEnableAEC = true;
    private boolean mIsEnableAGC = true;
    private boolean mIsEnableNS = true;
    private boolean mIsEmulator = false;
    private boolean mIsAiNSEnable = false;
    private String mRoomServerToken;
    private NERtcLavaAudioAdapter.NERtcAudioFrameWrapper mAudioFrameObserver;
    private NERtcLavaAudioProcessAdapter.NERtcAudioProcessObserverWrapper mAudioProcessObserver;
    private RtcConfig rtcConfig;
    /**
     * Position in the turn list for the next pick in updateServerParam; reset to 0 for each new
     * channel config.
     */
    private int tryServerIndex = 0;
    /**
     * Retry counter compared against 3 in isServerRetryUseUp; reset to 0 for each new channel
     * config.
     */
    private int tryCount = 0;
    private int serverType = 0;
    /**
     * Chooses the quic branch in updateServerParam; only recomputed when the fetched config
     * carries compat text, otherwise the previous value stays.
     */
    private boolean useQuicConfig = true;
    private RTCAudioProcessingParam mCompatAPMParams = null;
    /**
     * Login parameters reused for the first join and for every rejoin; only the session id is
     * refreshed before each attempt.
     */
    private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();
    private NERtcServerAddresses mServerAddress;
    private String userCustomExtraInfo;

    /**
     * Applies a fetched channel config and then joins (isSwitch false) or switches (isSwitch
     * true). It returns early if the status is 1 or 4, the engine is gone or the task was
     * canceled. These checks are run both before configuring and again just before joining.
     */
    private void processGetChannelInfoSuccess(String channelName, long uid, RtcServerConfigParser serverConfigParser, boolean isSwitch, CancelableTask cancelableTask) {
        if (mStatus == 4 || mStatus == 1) {
            Trace.w("NERtcImpl", "get channel info success , but stats is :" + mStatus);
            return;
        }

        if(mRtcEngine == null) {
            Trace.w("NERtcImpl", "get channel info success , but stats is :" + mStatus);
            return;
        }

        // A canceled task means a newer request superseded this one, so its result is dropped.
        if (cancelableTask != null && cancelableTask.isCanceled()) {
            Trace.w("NERtcImpl", "get channel info success , but task cancel");
            return;
        }

        rtcConfig = serverConfigParser.getConfig();
        // A first join always updates servers; a switch only does so when the new config enables
        // switchChannelOn, otherwise just the token is refreshed.
        boolean needUpdateServer = !isSwitch || serverConfigParser.getConfig().switchChannelOn;
        tryServerIndex = 0;
        tryCount = 0;

        long t4 = System.currentTimeMillis();
        // Round trip minus server processing time. Example: t1=1000, t2=1040, t3=1050, t4=1100
        // gives rtt=(1100-1000)-(1050-1040)=90, and clientNtpTime=1050+45=1095.
        long rtt = (t4 - rtcConfig.t1) - (rtcConfig.t3 - rtcConfig.t2);
        long clientNtpTime = rtcConfig.t3 + rtt / 2;
        PluginManager.setServerStartTime(clientNtpTime);

        mRoomServerToken = rtcConfig.roomServerToken;
        rtcConfig.userId = uid;
        rtcConfig.encrypt_type = 0;

        // The user's proxy is copied field by field into the config, so the engine receives it
        // with the rest of rtcConfig.
        if (mNetworkProxy != null) {
            RtcConfig.NetworkProxy proxy = new RtcConfig.NetworkProxy();
            proxy.scheme = mNetworkProxy.scheme;
            proxy.userName = mNetworkProxy.userName;
            proxy.userPassword = mNetworkProxy.userPassword;
            proxy.host = mNetworkProxy.host;
            proxy.port = mNetworkProxy.port;
            rtcConfig.networkProxy = proxy;
        }

        if (StringUtils.isNotEmpty(rtcConfig.compat)) {
            try {
                // With auto-subscribe audio off, turn_on_asl is forced false inside the "qos.conf"
                // object. If that object is missing, getJSONObject throws, the error is logged and
                // the compat text stays unchanged.
                if (!mAutoSubscribeAudio) {
                    JSONObject jsonObject = new JSONObject(rtcConfig.compat);
                    JSONObject qosJson = jsonObject.getJSONObject("qos.conf");
                    qosJson.put("turn_on_asl", false);
                    rtcConfig.compat = jsonObject.toString();
                }
            } catch (Exception e) {
                Trace.e("NERtcImpl", "parse rtcConfig.compat failed");
            }

            mCompatParam = mRtcEngine != null ? mRtcEngine.convertCompatParam(rtcConfig.compat) : null;

            // Quic stays enabled unless the compat param has a qos section that turns it off.
            useQuicConfig = mCompatParam == null || mCompatParam.getQosCompat() == null || mCompatParam.getQosCompat().isTurnOnQuic();
        }
        Trace.i("NERtcImpl", "turnOnQuic : " + useQuicConfig);

        //强制指定的媒体服务器地址优先于动态下发的转发服务器地址
        if (mForceMediaServer == null && Compat.contains(CompatibleKey.KEY_NET_SERVER_TURN)) {
            mForceMediaServer = Compat.adaptString(CompatibleKey.KEY_NET_SERVER_TURN, null);
        }

        if (mForceMediaServer != null) {
            // Replaces every entry of the first turn list, so server picks can only return the
            // forced address.
            rtcConfig.turn.get(0).clear();
            rtcConfig.turn.get(0).add(mForceMediaServer);
            Trace.w("NERtcImpl", "force set media server for test , server " + mForceMediaServer);
        }

        if (mForceQuicServer != null) {
            if (rtcConfig.signalQuicList == null) {
                rtcConfig.signalQuicList = new ArrayList<>();
            }

            rtcConfig.signalQuicList.clear();
            rtcConfig.signalQuicList.add(mForceQuicServer);
            Trace.w("NERtcImpl", "force set quic server for test , server " + mForceQuicServer);
            // Forcing quic on makes updateServerParam take the quic branch even if compat disabled
            // it.
            useQuicConfig = true;
        }

        if (rtcConfig.logTrace != null) {
            mRtcLogTrace = rtcConfig.logTrace;
        }

        if (mRtcEngine == null) {
            return;
        }

        if (needUpdateServer) {
            // true limits turn picks to entries not yet tried, since tryServerIndex was just reset
            // to 0.
            updateServerParam(true);
            if (rtcConfig.relayAddrs != null && rtcConfig.relayToken != null) {
                RTCIceServerParam iceServerParam = new RTCIceServerParam();
                iceServerParam.setUsername(rtcConfig.relayToken);
                // Relay password is "uid/channel"; for uid 42 and channel 7 it is "42/7".
                iceServerParam.setPassword(uid + "/" + rtcConfig.channel);

                final String turn = "turn:";
                List<String> listAddr = new ArrayList<>();
                for (String address : rtcConfig.relayAddrs) {
                    // Addresses without the scheme get it prepended, so "host:3478" becomes
                    // "turn:host:3478"; already prefixed ones are kept as is.
                    if (!address.startsWith(turn)) {
                        address = turn + address;
                    }
                    listAddr.add(address);
                }

                Trace.w("NERtcImpl", "relay server " + listAddr);

                iceServerParam.setUrls(listAddr);
                mRtcEngine.updateRelayServerURL(iceServerParam);
            }
        } else {
            mRtcEngine.updateServerToken(rtcConfig.token);
        }

        // Built from the server-record settings and kept in mRecordParam, so reJoinInternal can
        // apply the same object again.
        mRecordParam = new RTCRecordParam();
        mRecordParam.setHost(mServerRecordSpeaker);
        mRecordParam.setRecordType(mServerRecordMode);
        mRecordParam.setSupportAudioRecord(mServerRecordAudio);
        mRecordParam.setSupportVideoRecord(mServerRecordVideo);
        mRecordParam.setCaller(false);
        mRecordParam.setLayout(null);
        mRtcEngine.setRecordParam(mRecordParam);

        mRtcEngine.setStatsInterval(2000);
        if (rtcConfig.srtp != null) {
            mRtcEngine.setEncrypt(rtcConfig.srtp);
        }

        mRtcEngine.setLiveStreamEnable(mLiveMode);
        mRtcEngine.setChannelProfile(mChannelProfile);
        mRtcEngine.setVideoPubMode(mVideoPubMode);

        // Audio settings from compat are overridden by user choices: a disabled AEC, AGC or NS
        // sets its type to 0. The AI NS flag is always copied. The resulting object is kept as
        // mCompatAPMParams.
        if (mCompatParam != null) {
            RTCAudioProcessingParam audioProcessingParam = mCompatParam.getAudioCompat();
            if (!mIsEnableAEC) {
                audioProcessingParam.setAecType(0);
            }

            if (!mIsEnableAGC) {
                audioProcessingParam.setAgcType(0);
            }

            if (!mIsEnableNS) {
                audioProcessingParam.setNsType(0);
            }

            audioProcessingParam.setAinsEnable(mIsAiNSEnable);
            mRtcEngine.setAudioProcessingParam(audioProcessingParam);
            mCompatAPMParams = audioProcessingParam;
        }

        mRtcEngine.setAudioBlueToothSCO(mAudioBluetoothSCO);

        int ret = 0;
        Trace.i("NERtcImpl", "processGetChannelInfoSuccess , cname " + channelName + ", status: " + mStatus);

        // The status is volatile and other paths change it, so it is checked again right before
        // the join or switch call.
        if (mStatus == 4 || mStatus == 1) {
            Trace.w("NERtcImpl", "get channel info success to join or switch, but stats is :" + mStatus);
            return;
        }

        if(mRtcEngine == null) {
            Trace.w("NERtcImpl", "get channel info success to join or switch, but stats is :" + mStatus);
            return;
        }

        if (cancelableTask != null && cancelableTask.isCanceled()) {
            Trace.w("NERtcImpl", "get channel info success to join or switch , but task cancel");
            return;
        }

        // Session id is the MD5 of room id, user id and current millis concatenated, so each
        // attempt gets a new id.
        rtcLoginParam.setSessionId(MD5.md5(String.valueOf(rtcLoginParam.getRoomID()) + rtcLoginParam.getUserID() + System.currentTimeMillis()));
        if (isSwitch) {
            mSwitchChannelName = channelName;
            ret = mRtcEngine.switchChannel(rtcConfig.channel, channelName, rtcLoginParam.getSessionId(), needUpdateServer);
        } else {
            ret = mRtcEngine.joinRoom(rtcLoginParam);
        }

        // On a zero return the stored audio frame and process observers are attached to the engine
        // for this session.
        if (ret == 0) {
            if (mAudioFrameObserver != null) {
                mRtcEngine.setAudioFrameFilter(mAudioFrameObserver);
            }

            if (mAudioProcessObserver != null) {
                mRtcEngine.setAudioProcessObserver(mAudioProcessObserver);
            }
        } else {
            // On failure only a first join is reported: onJoinChannel gets the mapped error code
            // and the connection state is posted as (5, 11). A failed switch is only logged.
            mSwitchChannelName = null;
            Trace.e("NERtcImpl", "joinRoom failed : " + ret);
            // Copied into effectively final locals so the UI lambda can capture them.
            int finalRet = ret;
            long cid = rtcConfig.channel;
            postOnUI(() -> {
                if (!isSwitch && mCallback != null) {
                    mCallback.onJoinChannel(engineCodeToRtcCode(finalRet), cid, 0);
                    postConnectStateChange(5, 11);
                }
            });
        }
    }

    /**
     * process get channel info failed
     */
    private void processGetChannelInfoFailedWhenJoin(String channelName, int reason, int subCode, String msg) {

        NetworkMonitorAutoDetect.ConnectionType type = NetworkMonitor.getInstance().getCurrentConnectionType();
        mStatus = 1;
        LoginEvent.commit(mMediaServer, !rtcLoginParam.isP2pMode(), mServerRecordAudio,
                mServerRecordVideo, mServerRecordSpeaker, mServerRecordMode, reason,
                mSignalTimeElapsed, mSignalTimeElapsed, type, mChannelProfile, mIsEmulator,
                mCameraType, serverType, 0, false, rtcLoginParam.isEnable1V1Mode(), msg, subCode, userCustomExtraInfo);

        postOnUI(() -> {
            if (mCallback != null) {
                mCallback.onJoinChannel(reason, rtcLoginParam.getRoomID(), 0);
            }
            postConnectStateChange(5, 10);
        });
    }

    /**
     * Picks the next media server and pushes it to the engine, returning true only when the engine
     * accepts it with 0. It returns false when there is no config, when both the quic and turn
     * lists are empty, or when onlyTryUnusedWSIp is set and every turn entry has been tried.
     */
    private boolean updateServerParam(boolean onlyTryUnusedWSIp) {

        if (rtcConfig == null) {
            Trace.e("NERtcImpl", "update server param err , rtcConfig is null ");
            return false;
        }

        boolean isTurnEmpty = rtcConfig.turn == null || rtcConfig.turn.isEmpty() || rtcConfig.turn.get(0).isEmpty();
        boolean isQuicEmpty = rtcConfig.signalQuicList == null || rtcConfig.signalQuicList.isEmpty();
        if (isQuicEmpty && isTurnEmpty) {
            Trace.e("NERtcImpl", "update server param err , server list is empty :");
            return false;
        }

        if (!isQuicEmpty && useQuicConfig) {
            // The quic server is used once: clearing the list makes the next call fall back to the
            // turn list.
            mMediaServer = rtcConfig.signalQuicList.get(0);
            serverType = 1;
            rtcConfig.signalQuicList.clear();
        } else {
            // The IPv6 turn list is used only when the user's server addresses ask for IPv6 and
            // the config supplies a non-empty IPv6 list.
            boolean useIpv6 = mServerAddress != null && mServerAddress.useIPv6 && rtcConfig.turnIpv6 != null && !rtcConfig.turnIpv6.isEmpty();
            List<String> turnList = useIpv6 ? rtcConfig.turnIpv6 : rtcConfig.turn.get(0);

            if (onlyTryUnusedWSIp && tryServerIndex >= turnList.size()) {
                Trace.w("NERtcImpl", "update server param warning ,all ipv6 use up, size : " + turnList.size() + ", ipv6 : " + useIpv6);
                return false;
            }

            // The modulo lets retries wrap around when onlyTryUnusedWSIp is false; with 3 entries
            // and index 4 the pick is entry 1.
            mMediaServer = turnList.get(tryServerIndex % turnList.size());
            tryServerIndex++;
            serverType = 0;
        }
        RTCServerParam serverParam = new RTCServerParam();
        serverParam.setServerURI(mMediaServer);
        serverParam.setToken(rtcConfig.token);

        // A stun server is set only in p2p mode and only when no server recording of audio, video
        // or speaker is requested.
        if (rtcConfig.stun != null && !rtcConfig.stun.isEmpty() && rtcLoginParam.isP2pMode()
                && !mServerRecordVideo && !mServerRecordAudio && !mServerRecordSpeaker) {
            serverParam.setStunServerURI(rtcConfig.stun.get(0));
        }

        serverParam.setStunServerUsername(null);
        serverParam.setStunServerPassword(null);
        serverParam.setServerType(serverType);
        serverParam.setForceUpdateServerURI(true);

        return mRtcEngine.updateServerURL(serverParam) == 0;
    }

    /**
     * Returns true when there is no usable turn list; otherwise true once tryCount reaches 3.
     */
    private boolean isServerRetryUseUp() {
        if (rtcConfig == null || rtcConfig.turn.isEmpty() || rtcConfig.turn.get(0).isEmpty()) {
            Trace.e("NERtcImpl", "check server retry use up err , rtcConfig : " + rtcConfig);
            return true;
        }

        return tryCount >= 3;
    }

    /**
     * Rejoins the current room with the stored login parameters. It does nothing when the engine
     * is gone or a rejoin is already in progress (status 5). Before joining it stops video,
     * notifies onReconnectingStart and posts connection state (4, 9). It then sets status 5 and
     * reapplies the record param and stats interval.
     */
    private void reJoinInternal() {
        if (mRtcEngine == null || mStatus == 5) {
            return;
        }

        stopVideoForReconnect();

        Trace.i("NERtcImpl", "reconnect joinRoom");

        // Only extended callbacks receive onReconnectingStart; a plain NERtcCallback gets just the
        // state change.
        NERtcCallbackEx callbackEx = getCallbackEx();
        if(callbackEx != null){
            Trace.i("NERtcImpl", "start reconnect call onReconnectingStart to app");
            callbackEx.onReconnectingStart();
        }

        postConnectStateChange(4, 9);
        mStatus = 5;

        mRtcEngine.setRecordParam(mRecordParam);
        mRtcEngine.setStatsInterval(2000);

        rtcLoginParam.setSessionId(MD5.md5(String.valueOf(rtcLoginParam.getRoomID()) + rtcLoginParam.getUserID() + System.currentTimeMillis()));

        if (mStatus == 4 || mStatus == 1) {
            Trace.w("NERtcImpl", "almost to join or switch , but stats is :" + mStatus);
            return;
        }

        if(mRtcEngine == null) {
            Trace.w("NERtcImpl", "almost to join or switch , but stats is :" + mStatus);
            return;
        }

        int ret = mRtcEngine.joinRoom(rtcLoginParam);
        // Speakerphone state is reapplied right after the join call, from the value kept for the
        // local user.
        mRtcEngine.setSpeakerphoneOn(mUserSelf.isSpeakerphoneOn);

        Trace.i("NERtcImpl", "reconnect joinRoom return: " + ret);
        if (ret != 0) {
            // A non-zero join result is treated as a disconnect with code 30015.
            callOnDisconnect(30015);
        }
    }

    /**
     * Reapplies stored camera settings to the engine's camera. Zoom is restored only when above 0
     * and flash only when on. Focus and exposure are restored when either coordinate differs from
     * -1. Any exception is logged and swallowed.
     */
    private void recoverCameraParam() {
        try {
            if (mCameraParam == null
                    || mRtcEngine == null || mRtcEngine.getCamera() == null) {
                return;
            }
            if (mCameraParam.zoomValue > 0) {
                Trace.i("NERtcImpl", "recover camera zoom: " + mCameraParam.zoomValue);
                mRtcEngine.getCamera().setZoom(mCameraParam.zoomValue);
            }
            if (mCameraParam.isFlashOn) {
                Trace.i("NERtcImpl", "recover camera flash on");
                mRtcEngine.getCamera().setFlash(mCameraParam.isFlashOn);
            }
            if (mCameraParam.focusX != -1 || mCameraParam.focusY != -1) {
                Trace.i("NERtcImpl", "recover camera focus: " + mCameraParam.focusX + "," + mCameraParam.focusY);
                mRtcEngine.getCamera().setFocusAreas(mCameraParam.focusX, mCameraParam.focusY);
            }
            if (mCameraParam.exposureX != -1 || mCameraParam.exposureY != -1) {
                Trace.i("NERtcImpl", "recover camera exposure: " + mCameraParam.exposureX + "," + mCameraParam.exposureY);
                mRtcEngine.getCamera().setMeteringAreas(mCameraParam.exposureX, mCameraParam.exposureY);
            }
        } catch (Exception ex) {
            Trace.w("NERtcImpl", "recover camera param failed: " + ex.getMessage());
        }
    }

    /**
     * Maps engine results to SDK codes: 0 stays 0, values below 30000 become 30000 plus their
     * magnitude, others pass through. Example: -5 gives 30005, 12 gives 30012, 30015 stays 30015.
     */
    private int engineCodeToRtcCode(int code) {
        return (code == 0 ? code : (code < 30000
                ? (30000 + Math.abs(code)) : code));
    }

    /**
     * Returns the absolute form of logDir when it is non-empty. Otherwise it uses the external
     * "log" files dir, or the private internal "log" dir when no external dir is available. An
     * app-key subfolder is appended when getAppKeyFileName returns non-null. The directory is not
     * created here.
     */
    private String ensureLogDirectory(String logDir, String appKey) {
        String logPath = null;
        if (StringUtils.isNotEmpty(logDir)) {
            try {
                File file = new File(logDir);
                logPath = file.getAbsolutePath();
            } catch (Exception e) {}
        }

        if (StringUtils.isEmpty(logPath)) {
            File sdCard = GlobalRef.applicationContext.getExternalFilesDir("log");
            if(sdCard == null){
                sdCard = GlobalRef.applicationContext.getDir("log", 0);
                Log.e("NERtcImpl", "Create log at external dir failed , current path is : " + sdCard.getAbsolutePath());
            }

            String appKeyDir = CommonUtil.getAppKeyFileName(appKey);
            File directory = appKeyDir != null ? new File(sdCard, appKeyDir) : sdCard;
            logPath = directory.getAbsolutePath();
        }

        return logPath;
    }

    /**
     * Same choice of base and app-key subfolder as for logs, under "dump", but missing directories
     * are created before the path is returned.
     */
    private String ensureDumpDirectory(String appKey) {
        File sdCard = GlobalRef.applicationContext.getExternalFilesDir("dump");
        if(sdCard == null){
            sdCard = GlobalRef.applicationContext.getDir("dump", 0);
        }

        String appKeyDir = CommonUtil.getAppKeyFileName(appKey);
        File directory = appKeyDir != null ? new File(sdCard, appKeyDir) : sdCard;
        if (!directory.exists()) {
            directory.mkdirs();
        }

        return directory.getAbsolutePath();
    }

    /**
     * Returns the root of the app's external files dir, falling back to an internal app dir when
     * external storage is unavailable.
     */
    private String ensureVideoDumpDirectory() {
        File sdCard = GlobalRef.applicationContext.getExternalFilesDir("");
        if (sdCard == null) {
            sdCard = GlobalRef.applicationContext.getDir("", 0);
        }

        return sdCard.getAbsolutePath();
    }

    /**
     * A failure to create the log path is only logged; the trace is still created and pointed at
     * logPath with the level converted to a trace filter.
     */
    private void createTrace(String logPath, int level) {
        boolean createFileRet = FileUtil.createFilePath(null, logPath);
        if(!createFileRet){
            Log.e("NERtcImpl", "Create log file failed ,  path is : " + logPath);
        }
        Trace.CreateTrace();
        Trace.setTraceFilter(Trace.LavaLevelToTraceLevel(level));
        Trace.setTraceFile(logPath, false);
    }

    private void disposeTrace() {
        Trace.ReturnTrace();
    }

    private void printNERTCInfo() {
        NERtcVersion version = NERtc.version();

        // Version fields are logged as one line, so each log file records the build it came from.
        Trace.i("NERtcImpl", "nertc: {ver:" + version.versionName + "." + version.versionCode
                + ", rev:" + version.buildRevision + ", branch:" + version.buildBranch
                + ", date:" + version.buildDate + ", host:" + version.buildHost
                + ", type:" + version.buildType + ", env:" + version.serverEnv + "}");
        Trace.i("NERtcImpl", "submodules: {lava:" + version.engineRevision + "}");
    }

    private void printParams() {
        // Logs each stored parameter with its key upper-cased; nothing is printed when there are
        // no parameters or none are set.
        if (mRtcParameters != null) {
            Set<String> keySet = mRtcParameters.keys();
            if (keySet.isEmpty()) {
                return;
            }

            for (String key : keySet) {
                Trace.i("NERtcImpl", "set parameter: [" + key.toUpperCase() + ", " + mRtcParameters.getObject(key) + "]");
            }
        }
    }

    /**
     * Returns null for a plain NERtcCallback, so every caller must null-check before using
     * extended callbacks.
     */
    private NERtcCallbackEx getCallbackEx() {
        if (mCallback instanceof NERtcCallbackEx) {
            return (NERtcCallbackEx) mCallback;
        }

        return null;
    }

    /**
     * Engine-side mix tasks are removed only when an engine exists. The local effect, mixing and
     * ear-back task references are cleared in every case.
     */
    private void clearAudioMixingTask() {
        if (mRtcEngine != null) {
            mRtcEngine.removeMixTaskAll();
        }

        mAudioEffectTasks.clear();
        mAudioMixingTask = null;
        mAudioEarBackTask = null;
    }

    /**
     * Remote users are cleared one by one before the arrays are emptied, because the loop reads
     * entries through valueAt; the local user is cleared only when needClearSelf is true.
     */
    private void clearAllUsers(boolean needClearSelf) {

        Trace.i("NERtcImpl", "clearAllUsers , clear self : " + needClearSelf);

        if (needClearSelf) {
            clearUser(mUserSelf, true);
        }

        int len = mUserSparseArray.size();
        for (int i = 0; i < len; ++i) {
            RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
            clearUser(userInfo, true);
        }

        mUserSparseArray.clear();
        mUserServerTmp.clear();
    }
}
