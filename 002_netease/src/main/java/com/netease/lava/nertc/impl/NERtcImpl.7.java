/*
 * Drives joining an RTC channel. setParameters stores application settings in fields, and pushes
 * the audio-processing switches into the engine at once if the engine already exists.
 * joinChannelImpl posts an HTTP dispatch request on the shared misc thread and copies the parsed
 * reply into fields. It then posts back to the UI thread to configure the engine and call
 * joinRoom. updateServerParam picks the media server from that reply, preferring a QUIC signal
 * address once and then cycling through the first TURN list, and reJoinInternal joins again with
 * the stored channel, record parameters and role.
 */
package com.netease.lava.nertc.impl;
import android.text.TextUtils;

import com.netease.lava.api.IAudioFrameFilter;
import com.netease.lava.api.IAudioProcessObserver;
import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioProcessingParam;
import com.netease.lava.api.model.RTCCompatParam;
import com.netease.lava.api.model.RTCIceServerParam;
import com.netease.lava.api.model.RTCRecordParam;
import com.netease.lava.api.model.RTCServerParam;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.base.http.HttpStack;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.interact.ChannelRequest;
import com.netease.lava.nertc.interact.RtcConfig;
import com.netease.lava.nertc.interact.RtcLogTrace;
import com.netease.lava.nertc.interact.RtcServerConfigParser;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.channel.LoginEvent;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcNetworkProxy;
import com.netease.lava.nertc.sdk.NERtcParameters;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Subclasses NERtcEx and wraps the ILavaRtcEngine held in mRtcEngine, while also acting as the
 * sink and observer for engine, stats, audio device, network and camera focus callbacks.
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback,
        ILavaRTCStatsReportCallback {

    /**
     * Sent as the app key in every ChannelRequest built by joinChannelImpl.
     */
    private String mAppkey = null;
    private NERtcCallback mCallback = null;
    /**
     * When non-null, its scheme, user name, password, host and port are copied into
     * rtcConfig.networkProxy after a successful dispatch reply.
     */
    private NERtcNetworkProxy mNetworkProxy = null;

    /**
     * Each use here is behind a null check, except inside updateServerParam, which is only reached
     * from within such a check.
     */
    private ILavaRtcEngine mRtcEngine = null;           //底层sdk的接口

    /**
     * 记录录制相关参数
     **/
    private boolean mServerRecordAudio = false;         //是否录制音频
    private boolean mServerRecordVideo = false;         //是否录制视频
    private boolean mServerRecordSpeaker = false;       //是否录制主讲人
    /**
     * Copied into RTCRecordParam.setRecordType at join time and sent in LoginEvent on a failed
     * dispatch.
     */
    private int mServerRecordMode;                      //录制模式

    /**
     * Taken from rtcConfig.channel after a successful reply, then reused by reJoinInternal and as
     * the suffix of the relay password.
     */
    private long mChannelId;                            //房间Id
    private String mChannelName;                        //房间名称
    private String mRoomServerToken;                    //进房用的token,服务器分发的
    /**
     * Set to 1 by the misc-thread dispatch callback on failure and to 5 by reJoinInternal, which
     * does nothing while it already holds 5; volatile makes these writes visible across threads.
     */
    private volatile int mStatus;                       //引擎状态

    private RtcUserInfo mUserSelf = new RtcUserInfo();      //自己

    /**
     * Only reported in LoginEvent here; overwritten by key_video_camera_type.
     */
    private int mCameraType = 1;
    private boolean mLocalFrontPreviewMirror = true;    //本地前置摄像头是否镜像
    private boolean mHWEncode = false;                  //是否使用硬件编码
    private boolean mHWDecode = false;                  //是否使用硬件解码
    private RTCRecordParam mRecordParam;                //服务器录制参数
    private boolean mLiveMode = false;                  //是否全是直播模式
    private boolean mMultiMode = true;                  //是否多人视频模式
    private boolean mEncryptEnabled = false;            //是否加密
    private boolean mAutoSubscribeAudio = true;         //收到音轨自动订阅
    private boolean mAudioBluetoothSCO = true;          //是否开启SCO音频通道

    private String mMediaServer;                        //媒体服务器地址，服务器分发的
    /**
     * When non-null at dispatch time, becomes the only entry of the first TURN list, replacing
     * whatever the server sent.
     */
    private String mForceMediaServer;                   //测试用的服务器地址
    private RtcConfig rtcConfig;                        //后台返回的rtc配置
    private RtcLogTrace mRtcLogTrace = null;            //后台指定的log跟踪配置

    private int mVideoPubMode = 1;          //视频发送模式
    private int mChannelProfile = 0;
    /**
     * Parsed by the engine from the reply's compat string; its audio part is overridden by the
     * local AEC, AGC, NS and AI NS switches before being applied.
     */
    private RTCCompatParam mCompatParam;    //服务器分发的兼容性配置
    /**
     * Reset to -1 at the start of each join.
     */
    private int currentRouting = -1;
    /**
     * Incremented on each TURN pick and taken modulo the list size, so with 2 servers the indexes
     * 0, 1, 2 pick servers 0, 1, 0.
     */
    private int tryServerIndex = 0;         //使用服务器数组中第几个来请求服务器
    /**
     * Reset to 0 at each join; isServerRetryUseUp treats retries as used up once this reaches 3.
     */
    private int tryCount = 0;               //总共尝试连接的次数

    private long mCallJoinTimeMs;
    /**
     * Time from mCallJoinTimeMs until the dispatch reply returned; passed twice to LoginEvent on
     * failure.
     */
    private long mSignalTimeElapsed;
    private IAudioFrameFilter mAudioFrameFilter;
    private IAudioProcessObserver mAudioProcessObserver;
    private String forwardIP;
    /**
     * Passed as the role argument to every joinRoom call, both from the UI-thread join task and
     * from reJoinInternal.
     */
    private volatile int currentRole = 0;
    /**
     * 0 when the media server came from the TURN list and 1 when it came from the QUIC list;
     * passed to RTCServerParam and LoginEvent.
     */
    private int serverType = 0;
    /**
     * Last audio-processing parameters applied to the engine at join, after the local switches
     * were folded in.
     */
    private RTCAudioProcessingParam mCompatAPMParams = null;

    /**
     * Raw map from the last setParameters call; replaced whole on each call, while fields set by
     * earlier calls keep their values.
     */
    private RtcParameters mRtcParameters = null;
    /**
     * When false at join, the compat audio param's AEC type is forced to 0; the AGC and NS flags
     * below work the same way for their types.
     */
    private boolean mIsEnableAEC = true;
    private boolean mIsEnableAGC = true;
    private boolean mIsEnableNS = true;
    private boolean mIsAudioMix = false;
    private boolean mIsEmulator = false;
    private boolean mIsAiNSEnable = false;

    /**
     * 应用传入的参数，引擎已创建时同步到引擎
     */
    @Override
    public void setParameters(NERtcParameters parameters) throws IllegalArgumentException {
        // A null argument leaves every field and the stored map untouched.
        if (parameters == null) {
            return;
        }

        // The map is swapped in before the empty check, so an empty parameter set still replaces
        // it but changes no field.
        mRtcParameters = parameters.getRawParameters();
        Set<String> keys = mRtcParameters.keys();
        if (keys.isEmpty()) {
            return;
        }
        // Each key is applied only if present, so absent keys keep whatever an earlier call or the
        // default set.
        if (mRtcParameters.containsKey("key_auto_subscribe_audio")) {
            mAutoSubscribeAudio = parameters.getBoolean(NERtcParameters.KEY_AUTO_SUBSCRIBE_AUDIO);
        }
        if (mRtcParameters.containsKey("key_video_local_preview_mirror")) {
            mLocalFrontPreviewMirror = parameters.getBoolean(NERtcParameters.KEY_VIDEO_LOCAL_PREVIEW_MIRROR);
        }
        if (mRtcParameters.containsKey("key_server_record_audio")) {
            mServerRecordAudio = parameters.getBoolean(NERtcParameters.KEY_SERVER_RECORD_AUDIO);
        }
        if (mRtcParameters.containsKey("key_server_record_video")) {
            mServerRecordVideo = parameters.getBoolean(NERtcParameters.KEY_SERVER_RECORD_VIDEO);
        }
        if (mRtcParameters.containsKey("key_server_record_speaker")) {
            mServerRecordSpeaker = parameters.getBoolean(NERtcParameters.KEY_SERVER_RECORD_SPEAKER);
        }
        if (mRtcParameters.containsKey("key_server_record_mode")) {
            mServerRecordMode = parameters.getInteger(NERtcParameters.KEY_SERVER_RECORD_MODE);
        }
        // Hardware encode is on only for the exact string media_codec_hardware; any other value,
        // including null, turns it off. Decode mode below follows the same rule.
        if (mRtcParameters.containsKey("key_video_encode_mode")) {
            String mode = parameters.getString(NERtcParameters.KEY_VIDEO_ENCODE_MODE);
            mHWEncode = "media_codec_hardware".equals(mode);
        }
        if (mRtcParameters.containsKey("key_video_camera_type")) {
            mCameraType = parameters.getInteger(NERtcParameters.KEY_VIDEO_CAMERA_TYPE);
        }
        if (mRtcParameters.containsKey("key_video_decode_mode")) {
            String mode = parameters.getString(NERtcParameters.KEY_VIDEO_DECODE_MODE);
            mHWDecode = "media_codec_hardware".equals(mode);
        }
        if (mRtcParameters.containsKey("key_publish_self_stream")) {
            mLiveMode = parameters.getBoolean(NERtcParameters.KEY_PUBLISH_SELF_STREAM);
        }
        if (mRtcParameters.containsKey("key_video_send_mode")) {
            mVideoPubMode = parameters.getInteger(NERtcParameters.KEY_VIDEO_SEND_MODE);
        }
        // From here on, values are read straight from the raw map by literal key rather than
        // through NERtcParameters constants.
        if (mRtcParameters.containsKey("key_data_encrypt_mode")) {
            mEncryptEnabled = mRtcParameters.getBoolean("key_data_encrypt_mode");
        }
        if (mRtcParameters.containsKey("key_audio_bluetooth_sco")) {
            mAudioBluetoothSCO = mRtcParameters.getBoolean("key_audio_bluetooth_sco");
        }
        if (mRtcParameters.containsKey("key_media_server_uri")) {
            mForceMediaServer = mRtcParameters.getString("key_media_server_uri");
        }
        if (mRtcParameters.containsKey("key_dispatcher_forwarded_ip")) {
            forwardIP = mRtcParameters.getString("key_dispatcher_forwarded_ip");
            Trace.i("NERtcImpl", "forward ip : " + forwardIP);
        }
        // The audio switches below reach a live engine immediately; with no engine they are only
        // stored and take effect at join through the compat audio param.
        if (mRtcParameters.containsKey("key_audio_aec_enable")) {
            mIsEnableAEC = mRtcParameters.getBoolean("key_audio_aec_enable");
            if (mRtcEngine != null) {
                // Compat lookups fall back to -1 for mode, source and playout stream, and to 2 for
                // the AEC type, when no compat value exists.
                int sys_mode = Compat.adaptInt(CompatibleKey.KEY_AUDIO_MODE, -1);
                int source = Compat.adaptInt(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE, -1);
                int play_stream = Compat.adaptInt(CompatibleKey.KEY_AUDIO_PLAYOUT_STREAM_TYPE, -1);
                int aecType = Compat.adaptInt(CompatibleKey.KEY_AUDIO_AEC_TYPE, 2);

                // Both branches pass the same source and stream and set the same audio mode; only
                // the AEC type differs, being 0 when AEC is off.
                if (mIsEnableAEC) {
                    mRtcEngine.setAecType(aecType, source, play_stream);
                    mRtcEngine.setAudioMode(sys_mode);
                } else {
                    // 关闭aec时类型置0，source和stream_type保持不变
                    mRtcEngine.setAecType(0, source, play_stream);
                    mRtcEngine.setAudioMode(sys_mode);
                }
            }
        }
        if (mRtcParameters.containsKey("key_audio_agc_enable")) {
            mIsEnableAGC = mRtcParameters.getBoolean("key_audio_agc_enable");
            if (mRtcEngine != null) {
                // With AGC off the type is 0; with it on, the type is the compat value, defaulting
                // to 1.
                int agc_type = mIsEnableAGC ? Compat.adaptInt(CompatibleKey.KEY_AUDIO_AGC_TYPE, 1) : 0;
                mRtcEngine.setAgcType(agc_type);
            }
        }
        if (mRtcParameters.containsKey("key_audio_ns_enable")) {
            mIsEnableNS = mRtcParameters.getBoolean("key_audio_ns_enable");
            if (mRtcEngine != null) {
                // With NS off the type is 0; with it on, the type is the compat value, defaulting
                // to 2.
                int ns_type = mIsEnableNS ? Compat.adaptInt(CompatibleKey.KEY_AUDIO_NS_TYPE, 2) : 0;
                mRtcEngine.setNsType(ns_type);
            }
        }
        if (mRtcParameters.containsKey("key_audio_external_audio_mix")) {
            mIsAudioMix = mRtcParameters.getBoolean("key_audio_external_audio_mix");
            if (mRtcEngine != null) {
                mRtcEngine.setIsAudioMix(mIsAudioMix);
            }
        }
        if (mRtcParameters.containsKey("key_audio_ai_ns_enable")) {
            mIsAiNSEnable = mRtcParameters.getBoolean("key_audio_ai_ns_enable");
            if (mRtcEngine != null) {
                mRtcEngine.setAiNSEnable(mIsAiNSEnable);
            }
        }

    }

    /**
     * 获取服务器分发，成功后进房
     */
    private void joinChannelImpl(final String token, final String channelName, final long uid) {

        // Posts connect-state change (2, 5), then resets the retry counters and routing before any
        // network work starts.
        postConnectStateChange(2, 5);
        // Stored globally because both joinRoom calls read GlobalRef.localUid rather than this
        // argument.
        GlobalRef.localUid = uid;
        PluginManager.configReportInfo(null, -1L, uid);
        tryServerIndex = 0;
        tryCount = 0;
        currentRouting = -1;

        // Audio scenario 3 is sent to the dispatch server as 1; every other value passes through
        // unchanged.
        int audioScenario = getAudioScenario();
        if (audioScenario == 3)
            audioScenario = 1;

        final ChannelRequest request = new ChannelRequest(token, channelName, uid, mAppkey, mMultiMode, mLiveMode,
                audioScenario, mChannelProfile);
        // The blocking HTTP post runs on the shared misc thread; all engine configuration is
        // posted back to the UI thread through postOnUI.
        SharedThread.getMisc().getHandler().post(() -> {
            NetworkMonitorAutoDetect.ConnectionType currentConnectionType = NetworkMonitor.getInstance().getCurrentConnectionType();
            int errorCode = 0;
            HashMap<String, String> headers = new HashMap<>();
            // The X-Forwarded-For header is added only when key_dispatcher_forwarded_ip supplied a
            // non-empty value.
            if (!TextUtils.isEmpty(forwardIP)) {
                headers.put("X-Forwarded-For", forwardIP);
            }
            // 5000 is the timeout argument given to doPost; the connection type is sampled just
            // before the request.
            HttpStack.HttpStackResponse response = request.doPost(GlobalRef.applicationContext, currentConnectionType, headers, 5000);

            // 服务器分发耗时统计初始值
            mSignalTimeElapsed = System.currentTimeMillis() - mCallJoinTimeMs;

            // Error codes are 408 for no response and 500 for a non-200 HTTP status or an
            // unparsable body; otherwise the parser's own non-200 code is used. Each failure sets
            // mStatus to 1.
            if (response == null) {
                Trace.e("NERtcImpl", "joinChannel request error response is null ");
                errorCode = 408;
                mStatus = 1;
            } else {
                Trace.i("NERtcImpl", "joinChannel response: " + response.toString());
                if (response.code != 200) {
                    Trace.e("NERtcImpl", "joinChannel request error http failed -> " + response.code);
                    errorCode = 500;
                    mStatus = 1;
                } else {
                    RtcServerConfigParser serverConfigParser = null;
                    // A parse exception is only logged; the parser stays null, which leads to the
                    // 500 branch below.
                    try {
                        serverConfigParser = new RtcServerConfigParser(response.result);
                    } catch (Exception e) {
                        Trace.e("NERtcImpl", "joinChannel response parse failed " + e.getMessage());
                    }

                    // The 600, 403 and 414 branches give the same result as the final else, which
                    // passes any non-200 parser code through unchanged.
                    if (serverConfigParser == null || serverConfigParser.getCode() != 200) {
                        mStatus = 1;
                        if (serverConfigParser == null) {
                            errorCode = 500;
                        } else if (serverConfigParser.getCode() == 600) {
                            errorCode = 600;
                        } else if (serverConfigParser.getCode() == 403) {
                            errorCode = 403;
                        } else if (serverConfigParser.getCode() == 414) {
                            errorCode = 414;
                        } else {
                            errorCode = serverConfigParser.getCode();
                        }
                    } else {
                        rtcConfig = serverConfigParser.getConfig();
                        // 根据网络数据计算时间差
                        long t4 = System.currentTimeMillis();
                        // With t1=1000, t2=1100, t3=1150 and t4=1300, delay is
                        // (1300-1000)-(1150-1100)=250 and clock is 1150+250/2=1275, which becomes
                        // the server start time.
                        long delay = (t4 - rtcConfig.t1) - (rtcConfig.t3 - rtcConfig.t2);
                        long clock = rtcConfig.t3 + (delay / 2);
                        // 设置服务器时间
                        PluginManager.setServerStartTime(clock);

                        // Channel id, name and token are saved here on the misc thread before the
                        // posted UI task reads them for joinRoom and the relay password.
                        mChannelId = rtcConfig.channel;     //会议号都保存下来
                        mChannelName = channelName;
                        GlobalRef.channelId = rtcConfig.channel;    // 用于状态上报
                        mRoomServerToken = rtcConfig.roomServerToken;
                        PluginManager.configReportInfo(null, rtcConfig.channel, uid);
                        // The config carries the local uid, and its encrypt_type is overwritten
                        // with 0 whatever the server sent.
                        rtcConfig.userId = uid;

                        // 加密类型固定为0
                        rtcConfig.encrypt_type = 0;

                        if (mNetworkProxy != null) {
                            // The proxy is read once into a local, so all five copied fields come
                            // from the same object.
                            NERtcNetworkProxy proxy = mNetworkProxy;
                            rtcConfig.networkProxy = new RtcConfig.NetworkProxy();
                            rtcConfig.networkProxy.scheme = proxy.scheme;
                            rtcConfig.networkProxy.userName = proxy.userName;
                            rtcConfig.networkProxy.userPassword = proxy.userPassword;
                            rtcConfig.networkProxy.host = proxy.host;
                            rtcConfig.networkProxy.port = proxy.port;
                        }

                        // 兼容性配置由引擎解析
                        if (StringUtils.isNotEmpty(rtcConfig.compat)) {
                            // If the engine is null at this point, mCompatParam becomes null and
                            // the compat audio, video and QoS settings are skipped at join.
                            mCompatParam = mRtcEngine != null ? mRtcEngine.convertCompatParam(rtcConfig.compat) : null;
                        }

                        // 如果没有压测服务器，检查sdk接口是否有配置压测服务器地址
                        if (mForceMediaServer == null && Compat.contains(CompatibleKey.KEY_NET_SERVER_TURN)) {
                            mForceMediaServer = Compat.adaptString(CompatibleKey.KEY_NET_SERVER_TURN, null);
                        }
                        if (mForceMediaServer != null) {
                            // The outer list and its first inner list are created if missing, so
                            // index 0 exists before the forced address becomes its only entry.
                            if (rtcConfig.turn == null) {
                                rtcConfig.turn = new ArrayList<>();
                            }
                            if (rtcConfig.turn.isEmpty()) {
                                rtcConfig.turn.add(new ArrayList<>());
                            }
                            rtcConfig.turn.get(0).clear();
                            rtcConfig.turn.get(0).add(mForceMediaServer);
                            Trace.w("NERtcImpl", "force set media server for test , server " + mForceMediaServer);
                        }

                        // 是否使用后台指定的log跟踪
                        if (rtcConfig.logTrace != null) {
                            mRtcLogTrace = rtcConfig.logTrace;
                        }

                        // Engine setup runs only if the engine still exists when this task runs;
                        // otherwise this join reports nothing further, since errorCode stays 0.
                        postOnUI(() -> {
                            if (mRtcEngine != null) {
                                // 设置媒体sdk的服务器地址
                                updateServerParam();

                                // 设置relay server
                                if (rtcConfig.relayAddrs != null && rtcConfig.relayToken != null) {
                                    // The relay user name is the relay token and the password is
                                    // uid/channelId, so uid 42 in channel 7 gives 42/7; addresses
                                    // without the turn: prefix get it prepended.
                                    RTCIceServerParam relayParam = new RTCIceServerParam();
                                    relayParam.setUsername(rtcConfig.relayToken);
                                    relayParam.setPassword(uid + "/" + mChannelId);
                                    String head = "turn:";
                                    List<String> address = new ArrayList<>();
                                    for (String single : rtcConfig.relayAddrs) {
                                        if (!single.startsWith(head)) {
                                            single = head + single;
                                        }
                                        address.add(single);
                                    }
                                    Trace.w("NERtcImpl", "relay server " + address);
                                    relayParam.setUrls(address);
                                    mRtcEngine.updateRelayServerURL(relayParam);
                                }

                                // 设置录制相关配置
                                mRecordParam = new RTCRecordParam();
                                // Built from the setParameters values and kept in mRecordParam so
                                // reJoinInternal can reapply it; caller is always false and layout
                                // always null.
                                mRecordParam.setHost(mServerRecordSpeaker);
                                mRecordParam.setRecordType(mServerRecordMode);
                                mRecordParam.setSupportAudioRecord(mServerRecordAudio);
                                mRecordParam.setSupportVideoRecord(mServerRecordVideo);
                                mRecordParam.setCaller(false);
                                mRecordParam.setLayout(null);

                                // 设置媒体sdk录制参数
                                mRtcEngine.setRecordParam(mRecordParam);
                                // The same stats interval of 2000 is set again in reJoinInternal.
                                mRtcEngine.setStatsInterval(2000);

                                if (rtcConfig.srtp != null) {
                                    mRtcEngine.setEncrypt(rtcConfig.srtp);
                                }

                                mRtcEngine.setLiveStreamEnable(mLiveMode);
                                mRtcEngine.setChannelProfile(mChannelProfile);
                                mRtcEngine.setVideoPubMode(mVideoPubMode);

                                // The server's compat audio param is overridden locally: AEC, AGC
                                // or NS turned off forces that type to 0, and AI NS always follows
                                // mIsAiNSEnable.
                                if (mCompatParam != null) {
                                    RTCAudioProcessingParam apmParam = mCompatParam.getAudioCompat();
                                    if (!mIsEnableAEC) {
                                        apmParam.setAecType(0);
                                    }
                                    if (!mIsEnableAGC) {
                                        apmParam.setAgcType(0);
                                    }
                                    if (!mIsEnableNS) {
                                        apmParam.setNsType(0);
                                    }
                                    apmParam.setAinsEnable(mIsAiNSEnable);
                                    mRtcEngine.setAudioProcessingParam(apmParam);
                                    mCompatAPMParams = apmParam;
                                    mRtcEngine.setVideoCompatParam(mCompatParam.getVideoCompat());
                                    mRtcEngine.setQosCompatParam(mCompatParam.getQosCompat());
                                }

                                mRtcEngine.setAudioBlueToothSCO(mAudioBluetoothSCO);

                                // Single-user mode is passed as the negation of mMultiMode, and
                                // the uid is sent both as a number and as its decimal string.
                                int joinCode = mRtcEngine.joinRoom(mChannelId, mChannelName,
                                        GlobalRef.localUid, String.valueOf(GlobalRef.localUid),
                                        !mMultiMode, currentRole);

                                // A non-zero code is mapped through engineCodeToRtcCode. Both the
                                // callback and the state change (5, 11) happen only when a
                                // callback is set.
                                if (joinCode != 0) {
                                    if (mCallback != null) {
                                        Trace.e("NERtcImpl", "joinRoom failed : " + joinCode);
                                        mCallback.onJoinChannel(engineCodeToRtcCode(joinCode), mChannelId, 0);
                                        postConnectStateChange(5, 11);
                                    }
                                } else {
                                    // The audio frame filter and process observer are attached
                                    // only after joinRoom returns 0.
                                    if (mAudioFrameFilter != null) {
                                        mRtcEngine.setAudioFrameFilter(mAudioFrameFilter);
                                    }
                                    if (mAudioProcessObserver != null) {
                                        mRtcEngine.setAudioProcessObserver(mAudioProcessObserver);
                                    }
                                }
                            }
                        });
                    }
                }
            }

            // Only the failure paths reach here with a non-zero code; the login event is committed
            // on the misc thread, and the callback and state change (5, 10) run on the UI thread.
            if (errorCode != 0) {
                // Copied into a local because errorCode is reassigned and the lambda needs an
                // effectively final value.
                int final_code = errorCode;
                LoginEvent.commit(mMediaServer, mMultiMode, mServerRecordAudio, mServerRecordVideo, mServerRecordSpeaker, mServerRecordMode,
                        final_code, mSignalTimeElapsed, mSignalTimeElapsed, currentConnectionType, mChannelProfile, mIsEmulator,
                        mCameraType, serverType, 0);
                postOnUI(() -> {
                    if (mCallback != null) {
                        mCallback.onJoinChannel(final_code, mChannelId, 0);
                    }
                    postConnectStateChange(5, 10);
                });
            }
        });
    }

    /**
     * 服务器分发回来后配置底层服务器地址
     */
    private boolean updateServerParam() {
        // Returns false without touching the engine when there is no config or no server of either
        // kind; returns true only when updateServerURL returns 0.
        if (rtcConfig == null) {
            Trace.e("NERtcImpl", "update server param err , rtcConfig is null ");
            return false;
        }

        // TURN counts as empty when the outer list or its first inner list is empty; only that
        // first inner list is ever read.
        boolean turnEmpty = rtcConfig.turn == null || rtcConfig.turn.isEmpty() || rtcConfig.turn.get(0).isEmpty();
        boolean quicEmpty = rtcConfig.signalQuicList == null || rtcConfig.signalQuicList.isEmpty();
        if (quicEmpty && turnEmpty) {
            Trace.e("NERtcImpl", "update server param err , server list is empty :");
            return false;
        }

        // A QUIC address is used once: its list is cleared after the first entry is taken, so the
        // next call cycles through the TURN servers instead.
        if (quicEmpty) {
            mMediaServer = rtcConfig.turn.get(0).get(tryServerIndex % rtcConfig.turn.get(0).size());
            tryServerIndex++;
            serverType = 0;
        } else {
            mMediaServer = rtcConfig.signalQuicList.get(0);
            serverType = 1;
            rtcConfig.signalQuicList.clear();
        }

        // 设置媒体sdk的服务器地址
        RTCServerParam param = new RTCServerParam();
        param.setServerURI(mMediaServer);
        param.setToken(rtcConfig.token);
        // A STUN server is set only in non-multi mode with no server recording of audio, video or
        // speaker; the STUN user name and password are always null.
        if (rtcConfig.stun != null && !rtcConfig.stun.isEmpty() && !mMultiMode && !mServerRecordVideo && !mServerRecordAudio && !mServerRecordSpeaker) {
            param.setStunServerURI(rtcConfig.stun.get(0));
        }
        param.setStunServerUsername(null);
        param.setStunServerPassword(null);
        param.setServerType(serverType);
        return mRtcEngine.updateServerURL(param) == 0;
    }

    /**
     * Reports retries as used up when there is no config or no TURN server, or once tryCount
     * reaches 3.
     */
    private boolean isServerRetryUseUp() {
        if (rtcConfig == null || rtcConfig.turn.isEmpty() || rtcConfig.turn.get(0).isEmpty()) {
            Trace.e("NERtcImpl", "check server retry use up err , rtcConfig : " + rtcConfig);
            return true;
        }

        return tryCount >= 3;
    }

    /**
     * Acts only when an engine exists and mStatus is not already 5. Setting 5 before joinRoom
     * stops a later call from starting a second reconnect until mStatus changes.
     */
    private void reJoinInternal() {
        if (mRtcEngine != null && mStatus != 5) {

            // Video is stopped and the app is told about reconnecting before the state change (4,
            // 9) and the join.
            stopVideoForReconnect();

            Trace.i("NERtcImpl", "reconnect joinRoom");

            NERtcCallbackEx cb = getCallbackEx();
            if (cb != null) {
                Trace.i("NERtcImpl", "start reconnect call onReconnectingStart to app");
                cb.onReconnectingStart();
            }

            postConnectStateChange(4, 9);
            mStatus = 5;
            // Reuses the record parameters, channel id, name and role stored by the last join
            // instead of asking the dispatch server again.
            mRtcEngine.setRecordParam(mRecordParam);
            mRtcEngine.setStatsInterval(2000);
            int joinCode = mRtcEngine.joinRoom(mChannelId, mChannelName,
                    GlobalRef.localUid, String.valueOf(GlobalRef.localUid), !mMultiMode, currentRole);
            // The speakerphone state kept in mUserSelf is applied again after joinRoom.
            mRtcEngine.setSpeakerphoneOn(mUserSelf.isSpeakerphoneOn);
            Trace.i("NERtcImpl", "reconnect joinRoom return: " + joinCode);
            // A failed rejoin is reported as a disconnect with code 30015, not through
            // onJoinChannel.
            if (joinCode != 0) {
                callOnDisconnect(30015);
            }
        }
    }

}
