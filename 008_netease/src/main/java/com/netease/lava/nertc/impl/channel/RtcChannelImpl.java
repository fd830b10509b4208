/*
 * Implements one RTC channel for the local user, holding its channel name and uid, a copy of the
 * config and a status value that the API methods move between none, joining, joined, leaving and
 * related states. The join, leave and switch calls check the status and the engine in a fixed
 * order, change the status, hand the work to the engine, and always report the call and its result
 * code through the plugin manager. The channel manager creates each instance, keeps track of which
 * instance owns audio and main or sub video, and holds the probe channel whose status blocks every
 * channel. init must set a channel name before joinChannel, which rejects an empty name.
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
import com.netease.lava.api.model.RTCAudioProcessingParam;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.RTCMediaRelayParam;
import com.netease.lava.api.model.RTCRecordParam;
import com.netease.lava.api.model.RTCUrlParam;
import com.netease.lava.base.thread.CancelableTask;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.impl.APIStatusMark;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.impl.NERtcImpl;
import com.netease.lava.nertc.impl.RtcCameraParam;
import com.netease.lava.nertc.impl.RtcConfigParam;
import com.netease.lava.nertc.impl.RtcUserInfo;
import com.netease.lava.nertc.interact.RtcConfig;
import com.netease.lava.nertc.interact.RtcLogTrace;
import com.netease.lava.nertc.interact.proxy.CloudProxyParser;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ApiCounter;
import com.netease.lava.nertc.reporter.channel.LoginEvent;
import com.netease.lava.nertc.reporter.statistic.StatisticBean;
import com.netease.lava.nertc.sdk.LastmileProbeConfig;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcJoinChannelOptions;
import com.netease.lava.nertc.sdk.NERtcNetworkProxy;
import com.netease.lava.nertc.sdk.NERtcServerAddresses;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback;
import com.netease.lava.nertc.sdk.predecoder.NERtcPreDecodeObserver;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoEncoderQosObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.video.VideoViewActionListener;
import com.netease.lava.webrtc.HardwareVideoEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the engine sink and stats observer for a single channel; several methods compare the
 * manager's current audio or video owner with this instance before they touch shared media state.
 */
public class RtcChannelImpl extends NERtcChannel implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCStatsReportCallback, LastmileProbeStateObserver, VideoViewActionListener,
        APIStatusMark.APIStatusListener {

    /**
     * Not final because init replaces it with "RtcChannelImpl_" plus the channel name, so later
     * log lines show which channel wrote them.
     */
    private String TAG = "RtcChannelImpl";
    private ILavaRtcEngine mRtcEngine;
    private NERtcCallback mMainCallback;
    private NERtcChannelCallback mChannelCallback;

    private static final int STATS_INTERVAL = 2000;
    private static final int MIN_RETRY_JOIN_COUNT = 3;
    private static final long FPS_REPORT_INTERVAL = 6000;

    // 还未建立通道
    private static final int STATUS_NONE = 1;
    // 正在加入通道
    private static final int STATUS_JOINING = 2;
    // 已加入通道
    private static final int STATUS_JOINED = 3;
    // 正在离开通道
    private static final int STATUS_LEAVEING = 4;
    // 正在重新加入通道
    private static final int STATUS_REJOING = 5;
    // 正在切换通道
    private static final int STATUS_SWITCHING = 6;
    /**
     * Volatile because other instances read it across threads: isLastmileProbeTesting reads the
     * probe channel's status from any channel. joinChannel moves it from NONE or LEAVEING to
     * JOINING, and leaveChannel moves any non-NONE status to LEAVEING, or straight back to NONE if
     * leaveRoom fails.
     */
    private volatile int mStatus = STATUS_NONE;

    private static final int LASTMILE_REPORT_STATUS_NONE = 1;
    private static final int LASTMILE_REPORT_STATUS_QUALITY = 2;
    private static final int LASTMILE_REPORT_STATUS_RESULT = 3;
    private volatile int mLastmileProbeReportStatus = LASTMILE_REPORT_STATUS_NONE;

    private static final int kMinExpectedBitrate = 100000;
    private static final int kMaxExpectedBitrate = 5000000;

    // 上一次角色
    private volatile int oldRole = -1;
    //用户是否在p2p模式下离开房间过
    private boolean mUserLeaveOnP2P = false;
    private boolean mLocalVideoStartedByJoin3 = false;
    //JoinWithOption参数为：(4)VideoPub
    private int JOIN3_WITH_VIDEO_PUB = 1 << 2;
    private NERtcStatsObserver mStatsObserver;

    private StatisticBean mStatisticCur;
    private boolean mIsAudioBanned = false;
    private boolean mIsVideoBanned = false;
    private long mCallJoinTimeMs;
    private long getChannelInfoCostTimeMs;
    /**
     * Emptied at the start of every accepted join, so it only holds failures from the current
     * attempt; 4 is just the initial capacity.
     */
    private ArrayList<LoginEvent.LoginFailedInfo> loginFailedInfoList = new ArrayList<>(4);
    private long rejoinStartTimeMs;

    private int tryServerIndex = 0;
    private int tryCount = 0;
    private volatile int mCallbackStatus;

    private RtcConfig rtcConfig;

    private LastmileProbeConfig mLastmileProbeConfig;
    private CancelableTask mReconnectRunnable;
    /**
     * Created once and kept across joins; updateConfigParam refreshes its crypto and scenario
     * fields, and leaveChannel passes its isMainChannel flag to leaveRoom.
     */
    private RTCLoginParam mRtcLoginParam = new RTCLoginParam();

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread whatever
     * thread called the API.
     */
    private final Handler mUIHandler;
    private int serverType = 0;
    private boolean useQuickConfig = true;
    private final NERtcNetworkProxy mNetworkProxy = null;
    private final NERtcServerAddresses mServerAddress;
    private RTCRecordParam mRecordParam;
    private RtcCameraParam mCameraParam;
    //是否用户主动设置了订阅所有房间音频流
    private Boolean mAutoSubscribeAllAudio = null;
    private volatile boolean mASLEnable;
    private boolean qosConfigTurnOnASL;
    private String permissionSecretKey;
    private String mCurrentSessionId;
    private String mMediaServer;
    private int mCameraType = 1;
    private boolean mFrontCamera = true;

    private RTCAudioProcessingParam mCompatAPMParams = null;
    /**
     * While this list has entries, switchChannel refuses with 30005.
     */
    ArrayList<RTCMediaRelayParam> mMediaRelayInfo = new ArrayList<>();
    private volatile int mPingAddressId;
    HashMap<String, RTCUrlParam> mSucceedPingMap = new HashMap<>();
    HashMap<String, RTCUrlParam> mFailPingMap = new HashMap<>();
    private int serverIpMarkCode;
    private CancelableTask joinChannelTask;
    private CancelableTask switchChannelTask;
    private CancelableTask startMediaRelayTask;
    private CancelableTask updateMediaRelayTask;
    private CancelableTask probeChannelTask;

    /**
     * The local user's record: channel name, user id, channel id and the per-stream audio and
     * video entries that the isAudio* and video helpers read.
     */
    public final RtcUserInfo mUserSelf = new RtcUserInfo();
    private final LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    private final Map<NERtcVideoStreamType, RtcUserInfo.CoverInfo> reCoverInfo = new HashMap<>();
    /**
     * Starts at 0 and is volatile so every thread sees the current value.
     */
    private volatile long mNativeRtcChannel = 0;

    private RtcConfigParam mConfigParam;
    private final RtcChannelManager mRtcChannelManager;
    private MainChannelObserver mMainChannelObserver;
    private LastmileProbeStateObserver mLastmileProbeChannelObserver;
    private final PluginManager mPluginManager;
    private final ApiCounter mApiCounter;

    private CloudProxyParser mCloudProxyParser;
    private volatile int rejoinReason;
    private volatile boolean mEnableLoopbackAudio = false;

    private volatile NERtcPreDecodeObserver preDecodeObserver;

    private volatile NERtcVideoEncoderQosObserver videoEncoderQosObserver;

    private int netSignalStrength = Integer.MIN_VALUE;
    private int netLinkDownBandwidthKbps = -1;
    private int netUpBandwidthKbps = -1;

    private boolean enableMainVideoBeforeJoin = false;

    /**
     * Package-private, so instances are built by the channel manager. The passed config is wrapped
     * in a new RtcConfigParam, and the flags changed below apply only to this channel's instance.
     */
    RtcChannelImpl(RtcChannelManager channelManager, RtcConfigParam configParam, NERtcServerAddresses serverAddresses,
                   ILavaRtcEngine rtcEngine, NERtcCallback callback, PluginManager pluginHelper,
                   ApiCounter apiCounter) {
        Trace.i(TAG, "new RtcChannelImpl");
        mServerAddress = serverAddresses;
        mRtcEngine = rtcEngine;
        mMainCallback = callback;
        mUIHandler = new Handler(Looper.getMainLooper());
        mRtcChannelManager = channelManager;
        mConfigParam = new RtcConfigParam(configParam);
        mPluginManager = pluginHelper;
        mApiCounter = apiCounter;

        // A channel that is not the main one never starts audio or video on its own. Its
        // auto-publish audio flag is forced to true.
        if (!isMainChannel()) {
            //子通道无媒体能力
            mConfigParam.isAutoStartMainAudio = false;
            mConfigParam.isAutoStartVideo = false;
            mConfigParam.isAutoPublishAudio = true;
        }

        // Claims audio slot 0 and the main video stream at construction time, before any join, so
        // that the manager already names this channel as owner.
        if (mConfigParam.isAutoStartMainAudio) { // 先占住语音channel
            mRtcChannelManager.setAudioChannel(0, this);
        }
        if (mConfigParam.isAutoStartVideo) { // 先占住视频channel
            mRtcChannelManager.setVideoChannel(NERtcVideoStreamType.kNERtcVideoStreamTypeMain, this);
        }
        mStatisticCur = new StatisticBean();
    }

    /**
     * Only the joined and rejoining states block this; in any other state the name, uid and log
     * tag are replaced.
     */
    public void init(String channelName, long uid) {
        if (isJoined() || isReJoining()) {
            Trace.w(TAG, "init channelName: " + channelName + " uid: " + uid + " failed because channel is joined or reJoining");
            return;
        }

        TAG = "RtcChannelImpl_" + channelName;
        Trace.i(TAG, "init channelName: " + channelName + " uid: " + uid);
        mUserSelf.channelName = channelName;
        mUserSelf.userId = NERtcImpl.checkUid(uid);
    }

    public void setLoginReportInfo(int cameraType) {
        mCameraType = cameraType;
    }

    public void setMainChannelObserver(MainChannelObserver mainChannelObserver) {
        this.mMainChannelObserver = mainChannelObserver;
    }

    public void setLastmileProbeChannelObserver(LastmileProbeStateObserver lastmileProbeChannelObserver) {
        this.mLastmileProbeChannelObserver = lastmileProbeChannelObserver;
    }

    /**
     * Replaces the config but keeps the three auto-start and auto-publish flags from the current
     * one, so the values the constructor forced for a non-main channel survive. The new crypto and
     * scenario values are pushed into the login parameters.
     */
    public void updateConfigParam(RtcConfigParam rtcConfigParams) {
        RtcChannelImpl mainVideoChannel = mRtcChannelManager.getVideoChannel(NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        // Worked out before mConfigParam is replaced, because it compares the old and new mirror
        // flags; the mirror is reapplied only if the flag changed and this channel owns main
        // video.
        boolean resetlocalFrontPreviewMirror = rtcConfigParams.isLocalFrontPreviewMirror != mConfigParam.isLocalFrontPreviewMirror
                && mainVideoChannel == this;
        boolean isAutoStartAudio = mConfigParam.isAutoStartMainAudio;
        boolean isAutoPublishAudio = mConfigParam.isAutoPublishAudio;
        boolean isAutoStartVideo = mConfigParam.isAutoStartVideo;
        mConfigParam = new RtcConfigParam(rtcConfigParams);
        mConfigParam.isAutoStartMainAudio = isAutoStartAudio;
        mConfigParam.isAutoPublishAudio = isAutoPublishAudio;
        mConfigParam.isAutoStartVideo = isAutoStartVideo;
        mRtcLoginParam.setEnableCrypto(mConfigParam.enableCrypto);
        mRtcLoginParam.setCryptoType(mConfigParam.cryptoType);
        mRtcLoginParam.setCryptoKey(mConfigParam.cryptoKey);
        mRtcLoginParam.setBusinessScenario(mConfigParam.sdkBusinessScenario);
        if (resetlocalFrontPreviewMirror) {
            revertLocalVideoMirror(NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        }
    }

    public RtcLogTrace getRtcLogTrace() {
        return rtcConfig == null ? null : rtcConfig.logTrace;
    }

    public RTCAudioProcessingParam getCompatAPMParams() {
        return mCompatAPMParams;
    }

    /**
     * A positive channel id on the local user wins; otherwise the id in rtcConfig is used. For
     * example, a user id of 0 and rtcConfig.channel 123 give 123.
     */
    public long getChannelId() {
        if (rtcConfig == null) {
            //未走过加入频道，channelId == mUserSelf.channelId == 0
            return mUserSelf.channelId;
        }
        return mUserSelf.channelId > 0 ? mUserSelf.channelId : rtcConfig.channel;
    }

    public boolean isIdle() {
        return mStatus == STATUS_NONE;
    }

    public boolean isJoined() {
        return mStatus == STATUS_JOINED;
    }

    public boolean isReJoining() {
        return mStatus == STATUS_REJOING;
    }

    /**
     * Needs a non-null engine and one of four active states; NONE and LEAVEING count as outside
     * the channel.
     */
    public boolean isInChannel() {
        return mRtcEngine != null
                && (mStatus == STATUS_JOINING
                || mStatus == STATUS_JOINED
                || mStatus == STATUS_REJOING
                || mStatus == STATUS_SWITCHING);
    }

    /**
     * Reads the status of the manager's probe channel, which may be a different instance. Any
     * state other than NONE means a probe is running.
     */
    public boolean isLastmileProbeTesting() {
        RtcChannelImpl probeChannel = mRtcChannelManager.getLastmileProbeChannel();
        return probeChannel != null && probeChannel.mStatus != STATUS_NONE;
    }

    /**
     * The channel argument picks which of the local user's audio entries is read; the same lookup
     * backs the mute and publish checks below.
     */
    public boolean isAudioStarted(int channel) {
        return getAudioInfo(mUserSelf, channel).isAudioStarted;
    }

    public boolean isAudioMute(int channel) {
        return getAudioInfo(mUserSelf, channel).isAudioMuted;
    }

    public boolean isAudioPublished(int channel) {
        return getAudioInfo(mUserSelf, channel).isLocalAudioPublished;
    }

    /**
     * The main stream type maps to the "video-default" entry and every other type maps to
     * "screen-share-default".
     */
    public RtcUserInfo.VideoInfo getCurrentVideoInfo(NERtcVideoStreamType type) {
        return getVideoInfo(mUserSelf, type == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? "video-default" : "screen-share-default");
    }

    /**
     * The mirror is on only when front-preview mirroring is enabled in the config and the front
     * camera is in use. Nothing happens if the stream has no render attached.
     */
    public void revertLocalVideoMirror(NERtcVideoStreamType type) {
        RtcUserInfo.VideoInfo local = getVideoInfo(mUserSelf, type == NERtcVideoStreamType.kNERtcVideoStreamTypeMain ? "video-default" : "screen-share-default");
        if (local.videoRender != null) {
            local.videoRender.setMirror(mConfigParam.isLocalFrontPreviewMirror && mFrontCamera);
        }
    }

    @Override
    public void setChannelCallback(NERtcChannelCallback cb) {
        Trace.i(TAG, "setChannelCallback: " + cb);
        mChannelCallback = cb;
    }

    @Override
    public void setStatsObserver(NERtcStatsObserver observer) {
        Trace.i(TAG, "setStatsObserver: " + observer);
        mStatsObserver = observer;
    }

    @Override
    public String getChannelName() {
        return mUserSelf.channelName;
    }

    /**
     * ==========================================
     * internal
     * ==========================================
     */

    private void clearStatsInternal() {
        // Turns volume indication off in the engine and drops the stats observer; leaveChannel
        // calls this right after leaveRoom.
        if (mRtcEngine != null) {
            mRtcEngine.enableAudioVolumeIndication(false, 0, false);
        }
        mStatsObserver = null;
    }

    /**
     * ==========================================
     * APIs
     * ==========================================
     */

    @Override
    public int joinChannel(String token) {
        // Both overloads go through joinChannelInternal; null options means no custom info or
        // permission key.
        return joinChannelInternal(token, null);
    }

    @Override
    public int joinChannel(String token, NERtcJoinChannelOptions options) {
        return joinChannelInternal(token, options);
    }

    /**
     * The checks run in order and the first one that fails sets the return code. The API event is
     * reported whether or not the join starts.
     */
    private int joinChannelInternal(String token, NERtcJoinChannelOptions options) {
        // 日志中只输出脱敏后的token
        String tokenLog = token;
        // Tokens longer than 3 characters are logged as their first three characters, "***" and
        // their last three. For example, "abcdefgh" is logged as "abc***fgh".
        if (token != null && token.length() > 3) {
            tokenLog = token.substring(0, 3) + "***" + token.substring(token.length() - 3);
        }

        // Only the first third of the permission key is logged. For example, a 9-character key
        // shows its first 3 characters.
        Trace.i(TAG, "joinChannel token: " + tokenLog
                + " channelName: " + mUserSelf.channelName
                + " uid: " + mUserSelf.userId
                + " status: " + mStatus
                + " negative: " + GlobalRef.enableNegativeUid
                + " customInfo: " + (options == null ? "null" : options.customInfo)
                + " permissionKey: " + (options == null ? "null" : (options.permissionKey == null ? "null" : options.permissionKey.substring(0, options.permissionKey.length() / 3))));

        int ret = 0;
        // A non-main channel can only join once the manager's main channel exists and is joined.
        if (!isMainChannel() && (mRtcChannelManager.getMainChannel() == null || !mRtcChannelManager.getMainChannel().isJoined())) {
            ret = 30005;
            Trace.e(TAG, "joinChannel error: statue illegal, main Channel not joined !");
        } else if (isLastmileProbeTesting()) {
            Trace.w(TAG, "joinChannel: joinChannel when last-mile probe testing!");
            ret = 30005;
        } else if (TextUtils.isEmpty(mUserSelf.channelName)) {
            ret = 30003;
            Trace.e(TAG, "joinChannel error: invalid param!");
        } else if ((mStatus != STATUS_NONE) && (mStatus != STATUS_LEAVEING)) {
            ret = 30005;
            Trace.e(TAG, "joinChannel error: statue illegal, aleady joined !");
        } else if (mRtcEngine == null) {
            ret = 30005;
            Trace.e(TAG, "joinChannel error: engine is null");
        } else {
            // Records the start time with elapsedRealtime, which is not affected by wall-clock
            // changes, and resets the cost, rejoin and failure records for this attempt.
            mCallJoinTimeMs = SystemClock.elapsedRealtime();
            getChannelInfoCostTimeMs = 0;
            rejoinStartTimeMs = 0;
            loginFailedInfoList.clear();
            clearReconnectRunnable();
            // The status becomes JOINING before joinChannelImpl runs, so a second join call made
            // meanwhile fails the status check with 30005.
            mStatus = STATUS_JOINING;

            oldRole = -1;
            mUserLeaveOnP2P = false;

            joinChannelImpl(token, mUserSelf.channelName, mUserSelf.userId, options);
        }

        final HashMap<String, Object> param = new HashMap<>();
        param.put("came", mUserSelf.channelName);
        param.put("local_uid", mUserSelf.userId);
        param.put("join_info", getInsParam());
        if (options != null) {
            // Custom info longer than 127 characters is not reported as is. For example, 200
            // characters are reported as "ERROR: customInfo too long: 200".
            String reportInfo = StringUtils.length(options.customInfo) > 127 ? "ERROR: customInfo too long: " + options.customInfo.length()
                    : options.customInfo;
            param.put("custom_info", reportInfo);
        }
        mPluginManager.reportApiEvent("joinChannel", ret, param);

        return ret;
    }

    @Override
    public int updatePermissionKey(String key) {
        Trace.i(TAG, "updatePermissionKey: " + (key == null ? "null" : key.substring(0, key.length() / 3)));
        int ret = 0;
        if (mRtcEngine == null) {
            ret = 30005;
        } else {
            permissionSecretKey = key;
            // The key is stored before the engine call and stays stored even if the engine returns
            // an error; the engine receives the current channel id from getChannelId.
            ret = mRtcEngine.updatePermissionKey(key, getChannelId());
        }
        final HashMap<String, Object> param = new HashMap<>();
        param.put("permission_key", key);
        mPluginManager.reportApiEvent("updatePermissionKey", ret, param);
        return ret;
    }

    @Override
    public int leaveChannel() {
        Trace.i(TAG, "leaveChannel");

        // Returned unchanged when the engine is null; in other cases it is overwritten or passed
        // through engineCodeToRtcCode below.
        int ret = 30005;
        boolean isJoining = false;
        if (mRtcEngine == null) {
            Trace.e(TAG, "leaveChannel failed rtcEngine is null");
        } else if (isLastmileProbeTesting()) {
            Trace.w(TAG, "leaveChannel when last-mile probe testing!");
            ret = 30005;
        } else {
            // Pending tasks are cancelled first so that none of them runs against a channel that
            // is leaving.
            cancelAllCancelableTask();

            mCameraParam = null;

            // Records whether the leave interrupts a join or switch in progress, so the 30101
            // result can be turned into 0 at the end.
            isJoining = mStatus == STATUS_JOINING || mStatus == STATUS_SWITCHING;
            HardwareVideoEncoder.setScreenCast(false);
            // With status NONE the engine is not called, and the initial 30005 is passed through
            // engineCodeToRtcCode.
            if (mStatus != STATUS_NONE) {
                mStatus = STATUS_LEAVEING;
                Trace.i(TAG, "leaveChannel call mRtcEngine.leaveRoom");
                mRtcEngine.stopAudioDump();
                releaseExternalCapturer();
                ret = mRtcEngine.leaveRoom(0, getChannelId(), mRtcLoginParam.isMainChannel());
                clearStatsInternal();
                // If leaveRoom fails, the status is forced back to NONE, the leave handling is
                // posted to the UI thread, and the caller still gets 0.
                if (ret != 0) {
                    Trace.w(TAG, "leaveChannel modify status: " + mStatus);
                    mStatus = STATUS_NONE;
                    postOnUI(() -> dealLeaveRoom(engineCodeToRtcCode(0),true, false));
                    ret = 0;
                }
                Trace.i(TAG, "leaveChannel call mRtcEngine.leaveRoom return: " + ret);
            }
            ret = engineCodeToRtcCode(ret);
        }

        // When the leave stopped a join or switch in progress, a 30101 result counts as success.
        if (isJoining && ret == 30101) {
            ret = 0;
        }

        mPluginManager.reportApiEvent("leaveChannel", ret);
        return ret;
    }

    /**
     * Releases an external capturer only for streams where external video is enabled and this
     * channel is the owner. The main and sub streams are checked separately.
     */
    private void releaseExternalCapturer() {
        RtcChannelImpl videoChannel = mRtcChannelManager.getVideoChannel(NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        if (mRtcChannelManager.isExternalVideoEnabled(NERtcVideoStreamType.kNERtcVideoStreamTypeMain) && videoChannel == this) {
            mRtcChannelManager.releaseExternalCapturerIfNeeded(NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        }

        videoChannel = mRtcChannelManager.getVideoChannel(NERtcVideoStreamType.kNERtcVideoStreamTypeSub);
        if (mRtcChannelManager.isExternalVideoEnabled(NERtcVideoStreamType.kNERtcVideoStreamTypeSub) && videoChannel == this) {
            mRtcChannelManager.releaseExternalCapturerIfNeeded(NERtcVideoStreamType.kNERtcVideoStreamTypeSub);
        }
    }

    /**
     * The checks run in order and the first one that fails sets the code. The call is reported
     * before switchChannelImpl runs, which happens only when the code is still 0 and uses
     * GlobalRef.localUid rather than mUserSelf.userId.
     */
    public int switchChannel(String token, String cname, NERtcJoinChannelOptions options) {
        Trace.i(TAG, "switchChannel , name : " + cname);

        int ret = 0;
        if (TextUtils.isEmpty(cname)) {
            ret = 30003;
        } else if (isLastmileProbeTesting()) {
            Trace.w(TAG, "switchChannel: switchChannel when last-mile probe testing!");
            ret = 30005;
        } else if (mStatus != STATUS_JOINED) {
            // Switching needs a fully joined channel; joining, rejoining or leaving returns 30109.
            ret = 30109;
        } else if (!isAudience()) {
            // Only an audience role may switch; any other role returns 403.
            ret = 403;
        } else if (mRtcChannelManager.isChannelCreated(cname)) {
            // The target name must not already belong to a channel the manager has created, or
            // 30100 is returned.
            ret = 30100;
        } else if (mConfigParam.isUserEnable1V1Mode) {
            ret = 30004;
        } else if (!mMediaRelayInfo.isEmpty() || isAddMediaRelayIng()) {
            // An active media relay, or one still being added, blocks the switch.
            ret = 30005;
            Trace.w(TAG, "switchChannel , name : " + cname + " but relay");
        }

        final HashMap<String, Object> param = new HashMap<>();
        param.put("cname", cname);
        mPluginManager.reportApiEvent("switchChannel", ret, param);
        if (ret == 0) {
            switchChannelImpl(token, cname, GlobalRef.localUid, options);
        }

        return ret;
    }

    ArrayList<RTCUrlParam> allSignalServerList = new ArrayList<>();
    ArrayList<String> mJoinFailedList = new ArrayList<>();
    /**
     * Volatile so that a mark set on one thread is seen by calls on other threads, such as the
     * relay check in switchChannel.
     */
    private volatile APIStatusMark addMediaRelayAPIMark;
    private volatile APIStatusMark changeRoleAPIMark;
}
