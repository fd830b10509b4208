/*
 * Turns a join request into a room login on the native engine. joinChannelImpl resets per-join
 * state, first leaving an earlier room when the status is 4, then posts a cancelable task on the
 * room thread. That task POSTs a channel request (getChannelInfo), parses the reply
 * (parserChannelInfo, parseConfigCode) and branches to processGetChannelInfoSuccess or
 * processGetChannelInfoFailedWhenJoin. On success a clock offset is derived from four timestamps,
 * and the compat JSON, forced servers, relay, record and live settings are pushed into the engine
 * before joinRoom or switchChannel. mStatus is the shared state: 2 marks a join in progress, and 1
 * or 4 stops the flow at several checkpoints.
 */
package com.netease.lava.nertc.impl;
import android.text.TextUtils;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.INativeApiBridge;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioProcessingParam;
import com.netease.lava.api.model.RTCAudioSDKAPIConfig;
import com.netease.lava.api.model.RTCCompatParam;
import com.netease.lava.api.model.RTCIceServerParam;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.RTCRecordParam;
import com.netease.lava.base.thread.CancelableTask;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.base.http.HttpStack;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioAdapter;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioProcessAdapter;
import com.netease.lava.nertc.interact.ChannelRequest;
import com.netease.lava.nertc.interact.NtpRequest;
import com.netease.lava.nertc.interact.RtcConfig;
import com.netease.lava.nertc.interact.RtcLogTrace;
import com.netease.lava.nertc.interact.RtcServerConfigParser;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.channel.LoginEvent;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcNetworkProxy;
import com.netease.lava.nertc.sdk.NERtcServerAddresses;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameObserver;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

/**
 * NERtc引擎实现
 *
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback
        , ILavaRTCStatsReportCallback, INativeApiBridge {

    // rtc native 引擎对象
    private ILavaRtcEngine mRtcEngine;

    // app key
    private String mAppkey;

    /**
     * Set to the requested name only on the switch path of processGetChannelInfoSuccess; cleared
     * at each join and when the engine call fails.
     */
    private String mSwitchChannelName;
    private String mMediaServer;
    /**
     * When non-null, replaces the first turn group of the server config with this single address;
     * if still null it may be filled once from the compat key and then kept for later joins.
     */
    private String mForceMediaServer;
    /**
     * When non-null, becomes the only entry of the signalling QUIC list and forces useQuicConfig
     * to true.
     */
    private String mForceQuicServer;
    private NERtcCallback mCallback;

    // 服务器录制配置
    private RTCRecordParam mRecordParam;

    /**
     * Copied field by field into rtcConfig.networkProxy on every successful channel lookup.
     */
    private NERtcNetworkProxy mNetworkProxy = null;

    // 自身信息
    private RtcUserInfo mUserSelf = new RtcUserInfo();

    //NERtc index status
    private volatile int mStatus = 1;

    // CameraType
    private int mCameraType = 1;
    // 是否live模式
    private boolean mLiveMode = false;

    // 服务器录制
    private int mServerRecordMode;
    /**
     * These three flags feed both the RTCRecordParam sent to the engine and the LoginEvent
     * reported on failure.
     */
    private boolean mServerRecordAudio = false;
    private boolean mServerRecordVideo = false;
    private boolean mServerRecordSpeaker = false;

    private boolean mAutoSubscribeAudio = true;
    /**
     * Starts equal to mAutoSubscribeAudio and is recomputed from the server's qos.conf; it can
     * only be true when local auto-subscribe is on.
     */
    private boolean mASLEnable = mAutoSubscribeAudio;

    private boolean mUserLeaveOnP2P = false;
    private RtcLogTrace mRtcLogTrace = null;
    private int mVideoPubMode = 1;
    private int mChannelProfile = 0;
    private RTCCompatParam mCompatParam;
    /**
     * Reset to false at the start of every join.
     */
    private volatile boolean mFailOverLeave = false;

    /**
     * Start time of the current join; mSignalTimeElapsed is measured from it, so it also counts
     * any blocking leave done first.
     */
    private long mCallJoinTimeMs;

    /**
     * 信令耗时时间
     */
    private long mSignalTimeElapsed;

    /**
     * Both are reset to -1 at each join.
     */
    private int currentAudioDevice = -1;
    private int rtcAudioOutputRoute = -1;

    private String mRoomServerToken; //媒体房间服务器token

    private String reportAudioInputDevice = null;
    private String reportAudioOutputDevice = null;
    private NERtcAudioFrameObserver mAudioFrameObserver;
    private NERtcLavaAudioProcessAdapter.NERtcAudioProcessObserverWrapper mAudioProcessObserver;

    private RtcConfig rtcConfig;

    /**
     * Server retry position and count; reset to 0 both when a join starts and when channel info
     * arrives.
     */
    private int tryServerIndex = 0;
    private int tryCount = 0;
    /**
     * Sent as the X-Forwarded-For header of the channel request when non-empty.
     */
    private String forwardIP;

    /**
     * Reset to -1 at each join.
     */
    private volatile int oldRole = -1;

    private int serverType = 0; //服务器类型

    //默认使用quic配置
    private boolean useQuicConfig = true;

    /**
     * RTC的音频优化自带APM参数
     */
    private RTCAudioProcessingParam mCompatAPMParams = null;

    /**
     * 1V1房间加速模式配置
     */
    private boolean userEnable1V1Mode = false;

    /**
     * Filled with the requested name and uid when a join starts, then overwritten with the
     * server-assigned user ID, room ID and time offset on success.
     */
    private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();
    private NERtcServerAddresses mServerAddress;
    /**
     * Client time minus estimated server time, in the units of the config timestamps.
     */
    private volatile long ntpTimeOffset;
    private CancelableTask joinChannelTask;
    /**
     * Passed through to the LoginEvent when a join fails.
     */
    private String userCustomExtraInfo;

    /**
     * 音频参数
     */
    private RTCAudioSDKAPIConfig audioAPIConfig = new RTCAudioSDKAPIConfig();

    /**
     * send join channel request
     */
    private void joinChannelImpl(final String token, final String channelName, final long uid) {

        // Read before mStatus is overwritten; the trace text treats status 4 as still leaving,
        // which triggers a leave before joining.
        final boolean continueJoinMute = mStatus == 4;
        mStatus = 2;
        mCallJoinTimeMs = System.currentTimeMillis();

        // Pending cancelable tasks are cancelled before a new join task is built; the join task
        // checks isCanceled at several points and returns early.
        cancelAllCancelableTask();


        if (continueJoinMute) {
            Trace.w("NERtcImpl", "joinChannelImpl  but leaving , so first deal leave room ");
            // Blocking call: the caller waits until dealLeaveRoom has run on the UI thread, so the
            // resets below happen after the old room is handled.
            ThreadUtils.runOnUiThreadBlocking(() -> {
                Trace.w("NERtcImpl", "joinChannelImpl deal leave room start");
                dealLeaveRoom(0, false, false);
            });

            Trace.w("NERtcImpl", "joinChannelImpl  deal leave room done");
        }

        // Set to 2 again after the leave step, so the join continues in the in-progress state
        // whatever that step left behind.
        mStatus = 2;

        oldRole = -1;

        mUserLeaveOnP2P = false;

        mFailOverLeave = false;

        mUserSelf.userId = uid;

        checkPermissionInternal(GlobalRef.applicationContext);

        // init channel context
        mSwitchChannelName = null;

        PluginManager.configReportInfo(null, 0, uid);

        // 进入房间
        postConnectStateChange(2, 5);

        GlobalRef.localUid = uid;

        // Only name and uid are known now; the user name is the decimal uid (uid 1234 gives
        // "1234"), and the room ID comes later from the server reply.
        rtcLoginParam.setRoomName(channelName);
        rtcLoginParam.setUserID(uid);
        rtcLoginParam.setUserName(String.valueOf(uid));

        // Clears the chosen media server and retry counters so a new join starts from the first
        // server.
        mMediaServer = null;
        tryServerIndex = 0;
        tryCount = 0;

        useQuicConfig = true;

        currentAudioDevice = -1;
        rtcAudioOutputRoute = -1;

        reportAudioInputDevice = null;
        reportAudioOutputDevice = null;

        // 按音频配置决定是否使用蓝牙SCO
        mRtcEngine.setAudioBlueToothSCO(audioAPIConfig.getBluetoothProfile() != 0);

        mCompatAPMParams = null;


        // If a leave or reset happened meanwhile (status 4 or 1) or there is no engine, no request
        // is posted.
        if (mStatus == 4 || mStatus == 1 || mRtcEngine == null) {
            Trace.w("NERtcImpl", "joinChannelImpl , but stats is :" + mStatus);
            return;
        }

        joinChannelTask = new CancelableTask("joinChannelImpl") {
            @Override
            public void action() {
                // Network request on the room thread; the signalling time includes the blocking
                // leave, if any, because it counts from mCallJoinTimeMs.
                HttpStack.HttpStackResponse response = getChannelInfo(token, channelName, uid);
                mSignalTimeElapsed = System.currentTimeMillis() - mCallJoinTimeMs;

                int errorCode = 0;
                int internalCode = 0;
                String errorMessage = null;
                Trace.i("NERtcImpl", "joinChannel response: " + response);
                RtcServerConfigParser conf = null;
                // Error mapping: no response gives 408, a non-200 HTTP status gives 500 with the
                // HTTP code kept as internalCode, otherwise the parsed body's code is used.
                if (response == null) {
                    Trace.e("NERtcImpl", "joinChannel request error response is null ");
                    errorCode = 408;
                    errorMessage = "joinChannel request error response is null";
                } else if (response.code != 200) {
                    Trace.e("NERtcImpl", "joinChannel request error http failed -> " + response.code);
                    errorCode = 500;
                    internalCode = response.code;
                    errorMessage = "joinChannel request error http failed ";

                } else {
                    conf = parserChannelInfo(response);
                    errorCode = parseConfigCode(conf);

                    errorMessage = conf != null ? conf.getError() : null;

                }

                // Checked after the request returns, because the join may have been cancelled
                // while the call was waiting.
                if (isCanceled()) {
                    Trace.w("NERtcImpl", "joinChannelImpl but task cancel: " + getTaskId());
                    return;
                }

                // Success needs both a parsed config and a mapped code of 0, that is body code
                // 200.
                if (conf != null && errorCode == 0) {
                    PluginManager.configReportInfo(null, conf.getConfig().channel, uid);
                    processGetChannelInfoSuccess(channelName, uid, conf, false, this);
                } else {
                    // Response headers are added to the error text when a response exists.
                    String header = response == null ? "response is null" : response.headers;
                    // 连接错误
                    mStatus = 1;
                    // Builds one diagnostic string with the error, channel name, uid and headers
                    // for the failure report.
                    errorMessage = "[ERR_MSG]:" + errorMessage + " [CNAME]:" + channelName + " [UID]:" + uid + " [HTTP_MSG]:" + errorMessage + " [HEADER]:" + header;
                    processGetChannelInfoFailedWhenJoin(channelName, errorCode, internalCode, errorMessage);
                }
            }
        };

        // The whole request and response flow runs on the room thread, not on the caller's thread.
        postOnRoomThread(joinChannelTask);
    }


    private HttpStack.HttpStackResponse getChannelInfo(final String token, final String channelName, final long uid) {

        // Scenario 3 is sent to the server as scenario 1; all other values pass unchanged.
        int scene = getAudioScenario();
        if (scene == 3) {
            scene = 1;
        }

        // 1V1 mode is requested only when both the user setting and the compat flag (default true)
        // are on; user true and compat false gives false.
        boolean config1v1Enable = Compat.adaptBoolean(CompatibleKey.KEY_1V1_MODEL_ENABLE, true);
        Trace.i("NERtcImpl", "config enable 1v1 : " + config1v1Enable + ", user setting : " + userEnable1V1Mode);
        rtcLoginParam.setEnable1V1Mode(userEnable1V1Mode && config1v1Enable);

        // request channel info
        ChannelRequest request = new ChannelRequest(token, channelName, uid, mAppkey, !rtcLoginParam.isP2pMode(),
                mLiveMode, scene, mChannelProfile, rtcLoginParam.isEnable1V1Mode());

        // A custom channel server from the configured addresses overrides the default request
        // target.
        if (mServerAddress != null && mServerAddress.channelServer != null) {
            request.setCustomServer(mServerAddress.channelServer);
        }
        NetworkMonitorAutoDetect.ConnectionType connectionType = NetworkMonitor.getInstance().getCurrentConnectionType();

        HashMap<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(forwardIP)) {
            headers.put("X-Forwarded-For", forwardIP);
        }

        // Blocking POST with the current connection type, optional headers and a timeout argument
        // of 5000.
        HttpStack.HttpStackResponse response = request.doPost(GlobalRef.applicationContext, connectionType, headers, 5000);
        return response;
    }


    /**
     * 同步服务器时间
     */
    private HttpStack.HttpStackResponse getNtpTimeInfo() {
        // Posts a bare NtpRequest with a 10000 timeout argument and returns the raw response.
        NtpRequest request = new NtpRequest();
        return request.doPost(10000);
    }


    /**
     * Returns null when the body cannot be parsed; parseConfigCode then maps that null to 500.
     */
    public RtcServerConfigParser parserChannelInfo(HttpStack.HttpStackResponse response) {
        RtcServerConfigParser conf = null;
        try {
            conf = new RtcServerConfigParser(response.result);
        } catch (Exception e) {
            Trace.e("NERtcImpl", "joinChannel response parse failed " + e.getMessage());
        }
        return conf;
    }

    /**
     * Maps body code 200 to 0 and returns every other body code unchanged; only a null parser
     * becomes 500.
     */
    private int parseConfigCode(RtcServerConfigParser conf) {
        if (conf == null) {
            return 500;
        } else if (conf.getCode() == 200) {
            return 0;
        } else if (conf.getCode() == 600) {
            return 600;
        } else if (conf.getCode() == 403) {
            return 403;
        } else if (conf.getCode() == 414) {
            return 414;
        } else {
            return conf.getCode();
        }
    }

    /**
     * Applies a successful channel lookup to the engine and joins, or switches when switchChannel
     * is true; task may be null, and its cancel flag is checked twice.
     */
    private void processGetChannelInfoSuccess(final String channelName,
                                              final long uid, final RtcServerConfigParser conf,
                                              final boolean switchChannel, CancelableTask task) {

        /**
         * 拉取配置，设置参数，进入房间
         */
        if (mStatus == 4 || mStatus == 1 || mRtcEngine == null) {
            Trace.w("NERtcImpl", "get channel info success , but stats is :" + mStatus);
            return;
        }

        // A cancelled task stops here before any engine state is changed.
        if (task != null && task.isCanceled()) {
            Trace.w("NERtcImpl", "get channel info success , but task cancel , task : " + task.getTaskId());
            return;
        }

        final RtcServerConfigParser confParser = conf;
        final long userId;
        // A uid of 0 means the server assigns the user ID from its config.
        if (uid == 0) {
            userId = confParser.getConfig().userId;
        } else {
            userId = uid;
        }

        rtcConfig = confParser.getConfig();
        // A normal join always logs into the server; a switch does so only when the server config
        // has switchChannelOn.
        final boolean joinServer = !switchChannel || confParser.getConfig().switchChannelOn;

        tryServerIndex = 0;
        tryCount = 0;

        long t4 = System.currentTimeMillis();
        // NTP-style estimate with t1 and t4 on the client clock and t2, t3 on the server; e.g.
        // t1=1000, t2=1100, t3=1120, t4=1060 gives rtt=40, ntpt=1140, offset=-80, and the login
        // param gets +80.
        long rtt = t4 - rtcConfig.t1 - (rtcConfig.t3 - rtcConfig.t2);
        long ntpt = rtcConfig.t3 + rtt / 2;
        //计算服务器时间与客户端时间偏移
        ntpTimeOffset = t4 - ntpt;
        PluginManager.setServerStartTime(ntpt);
        rtcLoginParam.setServerTimeOffset(ntpt - t4);

        // Kept for later use by the room connection.
        mRoomServerToken = rtcConfig.roomServerToken;

        // 无加密参数
        rtcConfig.encrypt_type = 0;

        // The proxy set on this object is copied into the server config.
        if (mNetworkProxy != null) {
            RtcConfig.NetworkProxy networkProxy = new RtcConfig.NetworkProxy();
            networkProxy.scheme = mNetworkProxy.scheme;
            networkProxy.userName = mNetworkProxy.userName;
            networkProxy.userPassword = mNetworkProxy.userPassword;
            networkProxy.host = mNetworkProxy.host;
            networkProxy.port = mNetworkProxy.port;
            rtcConfig.networkProxy = networkProxy;
        }

        // update native api config
        mRtcEngine.updateAudioApiConfig(audioAPIConfig);
        // 更新rtc音频采集参数
        updateAudioRecordFlag();

        // 音频相关配置
        updateEngineAudioProfileParam(null);

        //解析兼容配置
        if (StringUtils.isNotEmpty(rtcConfig.compat)) {
            // When auto-subscribe is off, turn_on_asl is forced to false and the JSON
            // re-serialised so the engine sees it; a missing qos.conf throws and leaves mASLEnable
            // as it was.
            try {
                JSONObject jsonObject = new JSONObject(rtcConfig.compat);
                JSONObject qosConf = jsonObject.getJSONObject("qos.conf");
                if (!mAutoSubscribeAudio) {
                    qosConf.put("turn_on_asl", false); //本地设置为关，下发为关
                    rtcConfig.compat = jsonObject.toString();
                }

                // A missing turn_on_asl key counts as false.
                mASLEnable = mAutoSubscribeAudio && qosConf.optBoolean("turn_on_asl", false);
            } catch (Exception e) {
                Trace.e("NERtcImpl", "parse rtcConfig.compat failed");
            }
            // QUIC stays on unless the converted compat has a QoS section that turns it off.
            mCompatParam = mRtcEngine != null ? mRtcEngine.convertCompatParam(rtcConfig.compat)
                    : null;
            useQuicConfig = mCompatParam == null || mCompatParam.getQosCompat() == null ||
                    mCompatParam.getQosCompat().isTurnOnQuic();

        }
        Trace.i("NERtcImpl", "turnOnQuic : " + useQuicConfig);


        // The compat value is used only when no forced server was set, and it is stored in the
        // field.
        if (mForceMediaServer == null && Compat.contains(CompatibleKey.KEY_NET_SERVER_TURN)) {
            //未设置强制媒体服务器，但是有server的兼容值
            mForceMediaServer = Compat.adaptString(CompatibleKey.KEY_NET_SERVER_TURN, null);
        }

        // The first turn group is created if absent, then cleared so it holds only the forced
        // server.
        if (mForceMediaServer != null) {
            if (rtcConfig.turn == null) {
                rtcConfig.turn = new ArrayList<>();
            }
            if (rtcConfig.turn.isEmpty()) {
                rtcConfig.turn.add(new ArrayList<>());
            }
            rtcConfig.turn.get(0).clear();
            rtcConfig.turn.get(0).add(mForceMediaServer);
            Trace.w("NERtcImpl", "force set media server for test , server " + mForceMediaServer);

            // With a forced media server and no forced QUIC server, the QUIC signalling list is
            // emptied.
            if (mForceQuicServer == null) {
                rtcConfig.signalQuicList.clear();
            }
        }

        // The list is created if absent and left with the forced server as its only entry.
        if (mForceQuicServer != null) {
            if (rtcConfig.signalQuicList == null) {
                rtcConfig.signalQuicList = new ArrayList<>();
            }
            rtcConfig.signalQuicList.clear();
            rtcConfig.signalQuicList.add(mForceQuicServer);
            Trace.w("NERtcImpl", "force set quic server for test , server " + mForceQuicServer);
            useQuicConfig = true;
        }

        // An earlier log trace is kept when the new config carries none.
        if (rtcConfig.logTrace != null) {
            mRtcLogTrace = rtcConfig.logTrace;
        }
        if (mRtcEngine == null) {
            return;
        }
        // Server parameters are sent only on a full join; a switch without server login just
        // updates the token below.
        if (joinServer == true) {
            updateServerParam(true);

            if (rtcConfig.relayAddrs != null && rtcConfig.relayToken != null) {
                RTCIceServerParam iceServerParam = new RTCIceServerParam();
                iceServerParam.setUsername(rtcConfig.relayToken);
                // The relay password is "userId/channel", e.g. user 42 in channel 9001 gives
                // "42/9001".
                iceServerParam.setPassword(userId + "/" + rtcConfig.channel);
                String turn = "turn:";
                List<String> listAddr = new ArrayList<>();
                for (String address : rtcConfig.relayAddrs) {
                    // Addresses without the scheme get it prefixed, so "host:3478" becomes
                    // "turn:host:3478".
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


        // A new record param is built for each lookup from the current record flags; caller is
        // always false and layout null.
        mRecordParam = new RTCRecordParam();
        mRecordParam.setHost(mServerRecordSpeaker);
        mRecordParam.setRecordType(mServerRecordMode);
        mRecordParam.setSupportAudioRecord(mServerRecordAudio);
        mRecordParam.setSupportVideoRecord(mServerRecordVideo);
        mRecordParam.setCaller(false);
        mRecordParam.setLayout(null);
        mRtcEngine.setRecordParam(mRecordParam);

        // 数据统计
        mRtcEngine.setStatsInterval(2000);

        // rtc encrypt
        if (rtcConfig.srtp != null) {
            mRtcEngine.setEncrypt(rtcConfig.srtp);
        }

        // 设置live mode
        mRtcEngine.setLiveStreamEnable(mLiveMode);
        mRtcEngine.setChannelProfile(mChannelProfile);
        mRtcEngine.setVideoPubMode(mVideoPubMode);

        int ret = 0;
        Trace.i("NERtcImpl", "processGetChannelInfoSuccess , cname " + channelName);

        // Rechecked because a leave can happen while the config above is applied.
        if (mStatus == 4 || mStatus == 1 || mRtcEngine == null) {
            Trace.w("NERtcImpl", "get channel info success to join or switch, but stats is :" + mStatus);
            return;
        }

        // Globals and the login param now take the server-assigned user ID and channel ID.
        GlobalRef.localUid = userId;
        GlobalRef.channelId = confParser.getConfig().channel;
        // update user id
        mUserSelf.userId = userId;

        // update rtc login param
        rtcLoginParam.setUserID(userId);
        rtcLoginParam.setUserName(String.valueOf(userId));
        rtcLoginParam.setRoomID(GlobalRef.channelId);
        rtcLoginParam.setRoomName(channelName);
        rtcLoginParam.setDeviceID(DeviceUtils.getDeviceId(GlobalRef.applicationContext));

        // add check to cancel task
        if (task != null && task.isCanceled()) {
            Trace.w("NERtcImpl", "get channel info success to join or switch , but task cancel");
            return;
        }
        // 服务器加入房间
        if (switchChannel) {
            mSwitchChannelName = channelName;
            ret = mRtcEngine.switchChannel(rtcConfig.channel, channelName, joinServer);
        } else {
            ret = mRtcEngine.joinRoom(rtcLoginParam);
        }

        // On success the stored audio observers are attached to the engine, the frame observer in
        // its wrapped form.
        if (ret == 0) {
            // 加入房间成功
            if (mAudioFrameObserver != null) {
                mRtcEngine.setAudioFrameFilter(NERtcLavaAudioAdapter.wrapObserver(mAudioFrameObserver));
            }
            if (mAudioProcessObserver != null) {
                mRtcEngine.setAudioProcessObserver(mAudioProcessObserver);
            }
        } else {
            // On failure the switch name is cleared; only a normal join reports onJoinChannel with
            // the engine code converted, then a state change.
            mSwitchChannelName = null;
            Trace.e("NERtcImpl", "joinRoom failed : " + ret);
            final int finalRet = ret;
            final long channelId = rtcConfig.channel;
            postOnUI(() -> {
                if (!switchChannel) {
                    if (mCallback != null) {
                        mCallback.onJoinChannel(engineCodeToRtcCode(finalRet), channelId, 0, mUserSelf.userId);
                        postConnectStateChange(5, 11);
                    }
                }
            });
        }
    }

    /**
     * Marks the status as 1, reports a LoginEvent with the signalling time in two arguments, and
     * posts the callback and a state change to the UI thread.
     */
    private void processGetChannelInfoFailedWhenJoin(String channelName, int errorCode, int httpCode, String error) {
        NetworkMonitorAutoDetect.ConnectionType connectionType = NetworkMonitor.getInstance().getCurrentConnectionType();
        mStatus = 1;
        LoginEvent.commit(mMediaServer,!rtcLoginParam.isP2pMode(), mServerRecordAudio,
                mServerRecordVideo, mServerRecordSpeaker, mServerRecordMode, errorCode,
                mSignalTimeElapsed, mSignalTimeElapsed, connectionType, mChannelProfile,
                mCameraType, serverType, 0, false, rtcLoginParam.isEnable1V1Mode(),
                error, httpCode,userCustomExtraInfo);
        postOnUI(() -> {
            if (mCallback != null) {
                // The room ID is whatever rtcLoginParam still holds, since this join sets it only
                // on success.
                mCallback.onJoinChannel(errorCode, rtcLoginParam.getRoomID(), 0, mUserSelf.userId);
            }
            postConnectStateChange(5, 10);
        });
    }

}
