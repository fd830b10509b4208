/*
 * Turns the result of a channel-info request into engine settings for one RTC channel, then logs
 * in by switching channel, starting a last-mile probe, or joining. The success handler checks the
 * volatile status and the cancel task, derives the server time offset, and merges compat JSON and
 * forced-server overrides into the shared rtcConfig. It then creates the native channel, installs
 * signal, relay, record and profile settings, and fills mRtcLoginParam before the login call. On
 * success the channel is registered with the channel manager. On failure, probe failure is
 * signalled and a join-failed callback is posted to the UI thread, which the fetch-failure handler
 * also does.
 */
package com.netease.lava.nertc.impl.channel;

import android.os.SystemClock;
import android.text.TextUtils;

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
import com.netease.lava.api.model.RTCUrlParam;
import com.netease.lava.base.thread.CancelableTask;
import com.netease.lava.base.util.CommonUtils;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.APIStatusMark;
import com.netease.lava.nertc.impl.Config;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.impl.RtcConfigParam;
import com.netease.lava.nertc.impl.RtcUserInfo;
import com.netease.lava.nertc.interact.RtcConfig;
import com.netease.lava.nertc.interact.RtcServerConfigParser;
import com.netease.lava.nertc.interact.proxy.CloudProxyParser;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.sdk.LastmileProbeConfig;
import com.netease.lava.nertc.sdk.NERtcNetworkProxy;
import com.netease.lava.nertc.sdk.NERtcServerAddresses;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.predecoder.NERtcPreDecodeObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoEncoderQosObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.video.VideoViewActionListener;
import com.netease.lava.webrtc.NetworkMonitor;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class RtcChannelImpl extends NERtcChannel implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCStatsReportCallback, LastmileProbeStateObserver, VideoViewActionListener, APIStatusMark.APIStatusListener {

    /**
     * Not final: it is reassigned to "RtcChannelImpl_" plus the channel name once login is about
     * to start, so later log lines carry the channel name.
     */
    private String TAG = "RtcChannelImpl";

    private ILavaRtcEngine mRtcEngine;

    // 记录状态
    private volatile int mStatus = 1;

    // 通过 join3 开启视频
    private boolean mLocalVideoStartedByJoin3 = false;

    /**
     * Start mark on the SystemClock.elapsedRealtime() clock; the fetch-failure handler subtracts
     * it from the current elapsed realtime to report how long the attempt took.
     */
    private long mCallJoinTimeMs;

    /**
     * Server retry cursor; reset to 0 together with tryCount each time channel info arrives
     * successfully.
     */
    private int tryServerIndex = 0;

    private int tryCount = 0;

    /**
     * Last server config received; null until the first successful fetch, which is why
     * getRoomServerToken guards against null.
     */
    private RtcConfig rtcConfig;

    /**
     * Filled with a default LastmileProbeConfig if still null when a probe login is about to
     * start.
     */
    private LastmileProbeConfig mLastmileProbeConfig;

    // 用户登录参数配置
    private RTCLoginParam mRtcLoginParam = new RTCLoginParam();

    /**
     * Compared with the compat JOIN3_ENABLE value; on a match, and if auto start video is on,
     * main-stream local video is started before joinRoomInternal.
     */
    private int JOIN3_WITH_VIDEO_PUB = 4;

    //默认集成quick配置
    private boolean useQuickConfig = true;

    // 网络代理参数
    private final NERtcNetworkProxy mNetworkProxy = null;

    /**
     * Caller-supplied addresses: roomServer overrides Config.getRoomServer(), and mediaProxyServer
     * adds an extra TURN relay entry.
     */
    private final NERtcServerAddresses mServerAddress;

    //录制控制参数
    private RTCRecordParam mRecordParam;

    // ASL 状态
    private volatile boolean mASLEnable;

    /**
     * Read from the "qos.conf" object of the compat JSON, defaulting to true; if parsing throws it
     * keeps its previous value.
     */
    private boolean qosConfigTurnOnASL;

    /**
     * Passed into the login param and into switchChannelWithParam.
     */
    private String permissionSecretKey;

    /**
     * Replaced only when a compat param was produced, so a later config without compat text leaves
     * the earlier audio compat in place.
     */
    private RTCAudioProcessingParam mCompatAPMParams = null;

    /**
     * Rebuilt by setupAllAddressList in this order: quick IPv6, quick IPv4, TURN IPv6, then the
     * first TURN IPv4 group.
     */
    ArrayList<RTCUrlParam> allSignalServerList = new ArrayList<>();

    /**
     * Hash of the host part of the first TURN address, or -1 when there is none; see markServerIP.
     */
    private int serverIpMarkCode;

    // 保存自己的信息
    public final RtcUserInfo mUserSelf = new RtcUserInfo();
    private RtcConfigParam mConfigParam;
    private final RtcChannelManager mRtcChannelManager;
    private MainChannelObserver mMainChannelObserver;
    private final PluginManager mPluginManager;
    private CloudProxyParser mCloudProxyParser;
    private volatile NERtcPreDecodeObserver preDecodeObserver;
    private volatile NERtcVideoEncoderQosObserver videoEncoderQosObserver;

    /**
     * Clears the list first, so repeated calls do not pile up duplicates; quick entries get type 1
     * and TURN entries type 0, each tagged with its IP family, and null source lists are skipped.
     */
    private void setupAllAddressList(RtcConfig rtcConfig) {
        allSignalServerList.clear();

        if (rtcConfig.signalQuickIPV6List != null) {
            for (String ip : rtcConfig.signalQuickIPV6List) {
                RTCUrlParam quickIpv6Addr = new RTCUrlParam();
                quickIpv6Addr.setType(1);
                quickIpv6Addr.setUrl(ip);
                quickIpv6Addr.setIpv6(true);
                allSignalServerList.add(quickIpv6Addr);
            }
        }

        if (rtcConfig.signalQuickList != null) {
            for (String ip : rtcConfig.signalQuickList) {
                RTCUrlParam wsIpv4AddrParam = new RTCUrlParam();
                wsIpv4AddrParam.setType(1);
                wsIpv4AddrParam.setIpv6(false);
                wsIpv4AddrParam.setUrl(ip);
                allSignalServerList.add(wsIpv4AddrParam);
            }
        }

        if (rtcConfig.turnIpv6 != null) {
            for (String ip : rtcConfig.turnIpv6) {
                RTCUrlParam wsIpv6UrlAddrParam = new RTCUrlParam();
                wsIpv6UrlAddrParam.setType(0);
                wsIpv6UrlAddrParam.setIpv6(true);
                wsIpv6UrlAddrParam.setUrl(ip);
                allSignalServerList.add(wsIpv6UrlAddrParam);
            }
        }

        // rtcConfig.turn is a list of address groups; only group 0 is used here, as in
        // markServerIP.
        if (CommonUtils.isCollectionNotEmpty(rtcConfig.turn)) {
            for (String ip : rtcConfig.turn.get(0)) {
                RTCUrlParam wsIpv4AddrParam = new RTCUrlParam();
                wsIpv4AddrParam.setType(0);
                wsIpv4AddrParam.setIpv6(false);
                wsIpv4AddrParam.setUrl(ip);
                allSignalServerList.add(wsIpv4AddrParam);
            }
        }

    }

    /**
     * Runs the steps in a fixed order, and the status check is repeated just before login. Early
     * exits before the native channel exists signal probe failure; a failed login converts the
     * engine code and, for a non-switch call, posts callbackJoinFailed with sub-step 11.
     */
    private void processGetChannelInfoSuccess(String channelName, long uid, RtcServerConfigParser config, final boolean isSwitch, final CancelableTask task) {
        // 如果已经销毁, 返回
        if (mStatus == 4 || mStatus == 1 || mRtcEngine == null) {
            Trace.w(TAG, "get channel info success , but stats is :" + mStatus);
            onLastmileProbeFailed();
            return;
        }

        if (task != null && task.isCanceled()) {
            Trace.w(TAG, "get channel info success , but task cancel");
            onLastmileProbeFailed();
            return;
        }

        rtcConfig = config.getConfig();

        // A fresh join always reinstalls servers; a switch does so only when the new config sets
        // switchChannelOn, otherwise only the token is pushed in the else branch below.
        final boolean needUpdateServer = !isSwitch || config.getConfig().switchChannelOn;
        // 重置服务器重试状态
        tryServerIndex = 0;
        tryCount = 0;

        long t4 = System.currentTimeMillis();
        // NTP-style estimate on this millisecond clock: t1..t4 = 1000, 1500, 1510, 1100 gives rtt
        // = 100 - 10 = 90 and clientNtpTime = 1510 + 45 = 1555. The manager gets 1100 - 1555 =
        // -455 and the login param gets +455.
        long rtt = (t4 - rtcConfig.t1) - (rtcConfig.t3 - rtcConfig.t2);
        long clientNtpTime = rtcConfig.t3 + rtt / 2;
        // 保存自定义数据
        mConfigParam.getChannelInfoCustomData = rtcConfig.customUserData;
        mRtcChannelManager.initNtpTimeOffset(t4 - clientNtpTime);
        mPluginManager.setServerStartTime(clientNtpTime);
        mRtcLoginParam.setServerTimeOffset(clientNtpTime - t4);

        // A uid of 0 means the caller left it to the server, so the userId from the config is
        // used.
        if (uid == 0) {
            uid = rtcConfig.userId;
        }
        // 加密类型置为 0
        rtcConfig.encrypt_type = 0;

        if (mNetworkProxy != null) {
            RtcConfig.NetworkProxy proxy = new RtcConfig.NetworkProxy();
            proxy.scheme = mNetworkProxy.scheme;
            proxy.userName = mNetworkProxy.userName;
            proxy.userPassword = mNetworkProxy.userPassword;
            proxy.host = mNetworkProxy.host;
            proxy.port = mNetworkProxy.port;
            rtcConfig.networkProxy = proxy;
        }

        if (mRtcEngine != null) {
            //设置音频引擎配置
            mRtcEngine.updateAudioApiEngineConfig(mRtcChannelManager.getAudioSDKAPIEngineConfig());
            //设置音频 profile
            mRtcEngine.updateAudioProfile(mRtcChannelManager.getAudioProfileParam(), null);
        }
        updateAudioRecordFlag();

        RTCCompatParam compatParam = null;
        // When audio auto-subscribe is off, turn_on_asl is forced to false and the JSON is written
        // back into rtcConfig.compat, so convertCompatParam sees the change. A missing "qos.conf"
        // makes getJSONObject throw, which is only logged; conversion still runs on the compat
        // text.
        if (StringUtils.isNotEmpty(rtcConfig.compat)) {
            try {
                JSONObject jsonObject = new JSONObject(rtcConfig.compat);
                JSONObject qosJson = jsonObject.getJSONObject("qos.conf");
                if (!mConfigParam.isAutoSubscribeAudio) {
                    qosJson.put("turn_on_asl", false);
                    rtcConfig.compat = jsonObject.toString();
                }
                qosConfigTurnOnASL = qosJson.optBoolean("turn_on_asl", true);
            } catch (Exception e) {
                Trace.e(TAG, "parse rtcConfig.compat failed");
            }
            compatParam = mRtcEngine.convertCompatParam(rtcConfig.compat, isMainChannel());
            // QUIC stays on unless the converted compat carries a QoS section with QUIC off; with
            // empty compat text the previous value is kept.
            useQuickConfig = compatParam == null || compatParam.getQosCompat() == null || compatParam.getQosCompat().isTurnOnQuic();
        }
        Trace.i(TAG, "turnOnQuic : " + useQuickConfig);
        if (compatParam != null) {
            mCompatAPMParams = compatParam.getAudioCompat();
        }

        // The explicit forceMediaServer wins; the compat key is only a fallback when none was set.
        // The override leaves a single TURN group holding that one server and empties the quick
        // lists and turnIpv6.
        if (mConfigParam.forceMediaServer == null && Compat.contains(CompatibleKey.KEY_NET_SERVER_TURN)) {
            mConfigParam.forceMediaServer = Compat.adaptString(CompatibleKey.KEY_NET_SERVER_TURN, null);
        }
        if (mConfigParam.forceMediaServer != null) {
            rtcConfig.turn.clear();
            rtcConfig.turn.add(new ArrayList<String>(1));
            rtcConfig.turn.get(0).add(mConfigParam.forceMediaServer);
            rtcConfig.signalQuickList = new ArrayList<String>(0);
            rtcConfig.signalQuickIPV6List = new ArrayList<String>(0);
            if (rtcConfig.turnIpv6 != null) {
                rtcConfig.turnIpv6.clear();
            }
            Trace.w(TAG, "force set media server for test , server " + mConfigParam.forceMediaServer);
        }

        // Applied after the media-server override, so when both are set TURN ends up as one empty
        // group; markServerIP then returns -1, and only the quick server remains, with QUIC forced
        // on.
        if (mConfigParam.forceQuicServer != null) {
            rtcConfig.turn.clear();
            rtcConfig.turn.add(new ArrayList<String>(1));
            rtcConfig.signalQuickList = new ArrayList<String>(0);
            rtcConfig.signalQuickIPV6List = new ArrayList<String>(0);
            rtcConfig.signalQuickList.add(mConfigParam.forceQuicServer);
            Trace.w(TAG, "force set quick server for test , server " + mConfigParam.forceQuicServer);
            useQuickConfig = true;
        }
        if (mRtcEngine == null) {
            onLastmileProbeFailed();
            mStatus = 1;
            return;
        }

        // Computed from the TURN list after any overrides above have been applied.
        serverIpMarkCode = markServerIP(rtcConfig);

        createNativeChannel(rtcConfig.channel);

        processPingAddressList(rtcConfig);

        if (needUpdateServer) {
            updateServerParam(true);
            if (rtcConfig.relayAddrs != null && rtcConfig.relayToken != null) {
                RTCIceServerParam iceServerParam = new RTCIceServerParam();
                iceServerParam.setUsername(rtcConfig.relayToken);
                // Password is uid/channel, e.g. uid 42 in channel 7 gives "42/7"; the cloud-proxy
                // relays below use uid/relayTokenTimeStamp instead.
                iceServerParam.setPassword(uid + "/" + rtcConfig.channel);
                String turn = "turn:";
                List<String> listAddr = new ArrayList<>();
                for (String address : rtcConfig.relayAddrs) {
                    String relayAddress = address;
                    if (!address.startsWith(turn)) {
                        relayAddress = turn + address;
                    }
                    listAddr.add(relayAddress);
                }
                Trace.w(TAG, "relay server " + listAddr);
                iceServerParam.setUrls(listAddr);
                mRtcEngine.updateRelayServerURL(iceServerParam, getChannelId());
            }

            // proxyType 1: 云代理
            if (mConfigParam.proxyType == 1 && mCloudProxyParser != null && mCloudProxyParser.relayList != null) {
                RTCIceServerParam iceServerParam = new RTCIceServerParam();
                iceServerParam.setUsername(mCloudProxyParser.relayToken);
                iceServerParam.setPassword(uid + "/" + mCloudProxyParser.relayTokenTimeStamp);
                List<String> listAddr = new ArrayList<>();
                String turn = "turn:";
                for (String address : mCloudProxyParser.relayList) {
                    String relayAddress = address;
                    if (!address.startsWith(turn)) {
                        relayAddress = turn + address;
                    }
                    listAddr.add(relayAddress);
                }
                Trace.w(TAG, "relay proxy server " + listAddr);
                iceServerParam.setUrls(listAddr);
                mRtcEngine.updateRelayServerURL(iceServerParam, getChannelId());
            }

            if (mServerAddress != null && !TextUtils.isEmpty(mServerAddress.mediaProxyServer)) {
                RTCIceServerParam iceServerParam = new RTCIceServerParam();
                // This relay uses fixed credential strings rather than a server-issued token.
                iceServerParam.setUsername("netease");
                iceServerParam.setPassword("netease");
                List<String> listAddr = new ArrayList<>();
                String turn = "turn:";
                String address = turn + mServerAddress.mediaProxyServer;
                listAddr.add(address);
                Trace.w(TAG, "relay private server " + listAddr);
                iceServerParam.setUrls(listAddr);
                mRtcEngine.updateRelayServerURL(iceServerParam, getChannelId());
            }

        } else {
            mRtcEngine.updateServerToken(rtcConfig.token, getChannelId());
        }

        // 设置录制参数
        mRecordParam = new RTCRecordParam();

        // Record settings come from mConfigParam; caller is always false and layout always null
        // here.
        mRecordParam.setHost(mConfigParam.isServerRecordSpeaker);
        mRecordParam.setRecordType(mConfigParam.serverRecordMode);
        mRecordParam.setSupportAudioRecord(mConfigParam.isServerRecordAudio);
        mRecordParam.setSupportVideoRecord(mConfigParam.isServerRecordVideo);
        mRecordParam.setCaller(false);
        mRecordParam.setLayout(null);

        mRtcEngine.setRecordParam(mRecordParam, getChannelId());

        mRtcEngine.setStatsInterval(2000, getChannelId());

        if (rtcConfig.srtp != null) {
            mRtcEngine.setEncrypt(rtcConfig.srtp, getChannelId());
        }

        // 设置互动模式还是直播模式
        mRtcEngine.setChannelProfile(mRtcChannelManager.channelShareConfig().channelProfile);
        // 设置发流模式
        mRtcEngine.setLiveStreamEnable(mRtcChannelManager.channelShareConfig().isLiveMode, getChannelId());

        // 设置视频发送策略
        mRtcEngine.setVideoPubMode(mConfigParam.videoPubMode, getChannelId());

        Trace.i(TAG, "processGetChannelInfoSuccess , cname " + channelName + ", status: " + mStatus);

        // 如果已经销毁, 返回
        if (mStatus == 4 || mStatus == 1 || mRtcEngine == null) {
            Trace.w(TAG, "get channel info success to join or switch, but stats is :" + mStatus);
            onLastmileProbeFailed();
            return;
        }

        TAG = "RtcChannelImpl_" + channelName;

        int ret;
        // Unlike the two earlier exits, a cancel at this point returns without calling
        // onLastmileProbeFailed.
        if (task != null && task.isCanceled()) {
            Trace.w(TAG, "get channel info success to join or switch , but task cancel");
            return;
        }
        // 设置 ASL 是否开启
        mASLEnable = mConfigParam.isAutoSubscribeAudio && qosConfigTurnOnASL;
        // Only the main channel publishes its uid and channel into GlobalRef.
        if (isMainChannel()) {
            GlobalRef.localUid = uid;
            GlobalRef.channelId = config.getConfig().channel;
        }

        mRtcLoginParam.setUserID(uid);
        //协议中登录 name 是用户 id 的字符串。
        mRtcLoginParam.setUserName(String.valueOf(uid));
        mRtcLoginParam.setRoomID(config.getConfig().channel);
        mRtcLoginParam.setRoomName(config.getConfig().channelName);
        mRtcLoginParam.setDeviceID(DeviceUtils.getDeviceId(GlobalRef.applicationContext));
        mRtcLoginParam.setPermissionKey(permissionSecretKey);

        // Switching passes needUpdateServer, so the engine knows whether servers were reinstalled;
        // otherwise a probe test starts the probe, and anything else joins.
        if (isSwitch) {
            ret = mRtcEngine.switchChannelWithParam(rtcConfig.channel, channelName, mRtcLoginParam.getSessionId(), needUpdateServer, getChannelId(), permissionSecretKey, mRtcLoginParam.getCustomInfo());
        } else if (isLastmileProbeTesting()) {
            if (mLastmileProbeConfig == null) {
                Trace.w(TAG, "get probe channel info success, but config is null");
                mLastmileProbeConfig = new LastmileProbeConfig();
            }
            ret = mRtcEngine.startProbe(mRtcLoginParam);
        } else {

            if (Compat.contains(CompatibleKey.JOIN3_ENABLE)) {
                int enableJoin3 = Compat.adaptInt(CompatibleKey.JOIN3_ENABLE, 0);
                if (enableJoin3 == JOIN3_WITH_VIDEO_PUB) {
                    if (mConfigParam.isAutoStartVideo) {
                        Trace.i(TAG, "processGetChannelInfoSuccess join3 startVideo");
                        int result = startLocalVideo(NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
                        if (result == 0) {
                            mLocalVideoStartedByJoin3 = true;
                        }
                    }
                }
            }


            ret = joinRoomInternal();
        }

        // Self info is recorded whatever ret turns out to be.
        mUserSelf.userId = uid;
        mUserSelf.channelId = mRtcLoginParam.getRoomID();
        mUserSelf.channelName = mRtcLoginParam.getRoomName();

        if (preDecodeObserver != null) {
            mRtcEngine.enablePreDecodeObserver(getChannelId(), true);
        }

        if (videoEncoderQosObserver != null) {
            mRtcEngine.enableVideoEncoderQosObserver(getChannelId(), true);
        }

        // Removing before adding keeps a single entry for this channel in the joined map; the
        // main-channel observer then resets engine config.
        if (ret == 0) {
            mRtcChannelManager.removeJoinedMap(this);
            mRtcChannelManager.addJoinedMap(this);
            if (mMainChannelObserver != null) {
                mMainChannelObserver.resetEngineConfig();
            }
        } else {
            onLastmileProbeFailed();
            Trace.e(TAG, "joinRoom failed : " + ret);
            final int finalRet = engineCodeToRtcCode(ret);
            // 调用方法失败
            postOnUI(() -> {
                // A failed switch only logs and signals probe failure; the UI callback fires for
                // joins and probes.
                if (!isSwitch) {
                    callbackJoinFailed(finalRet, 5, 11, "processGetChannelInfoSuccess");
                }
            });
        }
    }

    private int markServerIP(RtcConfig rtcConfig) {
        if (rtcConfig == null) {
            return -1;
        }

        List<String> ipList = new ArrayList<>();
        //optimal server list
        if (CommonUtils.isCollectionNotEmpty(rtcConfig.turn)) {
            ipList.addAll(rtcConfig.turn.get(0));
        }

        if (ipList.isEmpty()) {
            return -1;
        }

        String firstIp = ipList.get(0);
        Trace.i(TAG, "markServerIP firstIp: " + firstIp);
        int portIndex = firstIp.indexOf(":");
        if (portIndex != -1) {
            firstIp = firstIp.substring(0, portIndex);
        }
        return firstIp.hashCode();
    }

    /**
     * Resets status to 1, reports the login event with the elapsed time since the join call, and
     * posts callbackJoinFailed with sub-step 10, distinguishing it from the step 11 used after a
     * failed login.
     */
    private void processGetChannelInfoFailedWhenJoin(String channelName, int code, int subCode, String errorMsg) {
        NetworkMonitor.getInstance().getCurrentConnectionType();
        mStatus = 1;
        reportLoginEvent(code, errorMsg, subCode, 0L, 0L, 0L, 0L, SystemClock.elapsedRealtime() - mCallJoinTimeMs, 0L);
        // 调用方法失败
        postOnUI(() -> {
            callbackJoinFailed(code, 5, 10, "processGetChannelInfoFailedWhenJoin");
        });
    }


    /**
     * A caller-supplied roomServer takes precedence; otherwise the default from Config is used.
     */
    private String getRoomServerUrl() {
        if (mServerAddress != null && mServerAddress.roomServer != null) {
            return mServerAddress.roomServer;
        } else {
            return Config.getRoomServer();
        }
    }

    /**
     * Null until a channel-info fetch has succeeded.
     */
    private String getRoomServerToken() {
        return rtcConfig != null ? rtcConfig.roomServerToken : null;
    }

    /**
     * 是否处于有效状态
     */
    public boolean isValidStatus() {
        // True only while an engine exists and the status is 3 or 5.
        return mRtcEngine != null && (mStatus == 3 || mStatus == 5);
    }

}
