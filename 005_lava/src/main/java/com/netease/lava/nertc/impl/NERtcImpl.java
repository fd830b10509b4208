/*
 * Implements the SDK's public calling interface as one process-wide singleton that drives a single
 * native RTC engine and also receives that engine's room, statistics and audio-device events plus
 * network-change events. init prepares the log and dump directories, tracing, compatibility
 * settings and the engine. joinChannel fetches a room configuration over HTTP on a shared worker
 * thread and hands it to the engine on the main thread, and release tears everything down. Local
 * intent (audio or video started or muted, camera tweaks, subscriptions) is cached in RtcUserInfo
 * and RtcCameraParam objects so it can be replayed after a join, rejoin or media fail-over. The
 * volatile mStatus gates most calls, mFailOverLeave and mReJoinCount drive the leave-then-rejoin
 * recovery path, and user callbacks are mostly posted to a main-looper Handler.
 */
package com.netease.lava.nertc.impl;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoFrameFilter;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioLevelInfo;
import com.netease.lava.api.model.RTCEngineConfig;
import com.netease.lava.api.model.RTCIceServerParam;
import com.netease.lava.api.model.RTCRecordParam;
import com.netease.lava.api.model.RTCServerParam;
import com.netease.lava.api.model.stats.RTCEngineAudioRecvStats;
import com.netease.lava.api.model.stats.RTCEngineAudioSendStats;
import com.netease.lava.api.model.stats.RTCEngineSystemStats;
import com.netease.lava.api.model.stats.RTCEngineVideoRecvBweStats;
import com.netease.lava.api.model.stats.RTCEngineVideoRecvStats;
import com.netease.lava.api.model.stats.RTCEngineVideoSendBweStats;
import com.netease.lava.api.model.stats.RTCEngineVideoSendStats;
import com.netease.lava.base.util.Checker;
import com.netease.lava.base.util.FileUtil;
import com.netease.lava.base.util.LooperUtils;
import com.netease.lava.base.util.NativeLibLoader;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.base.util.SystemUtils;
import com.netease.lava.nertc.base.encrypt.MD5;
import com.netease.lava.nertc.base.http.HttpStack;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioAdapter;
import com.netease.lava.nertc.impl.audio.RtcAudioProfileParam;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.interact.ChannelRequest;
import com.netease.lava.nertc.interact.RtcConfig;
import com.netease.lava.nertc.interact.RtcLogTrace;
import com.netease.lava.nertc.interact.RtcServerConfigParser;
import com.netease.lava.nertc.interact.UploadFileRequest;
import com.netease.lava.nertc.reporter.channel.LoginReporter;
import com.netease.lava.nertc.reporter.channel.LogoutReporter;
import com.netease.lava.nertc.reporter.channel.ReLoginReporter;
import com.netease.lava.nertc.reporter.device.DeviceStateReporter;
import com.netease.lava.nertc.reporter.network.FirstPacketSentReporter;
import com.netease.lava.nertc.reporter.network.NetworkChangeReporter;
import com.netease.lava.nertc.reporter.statistic.StatisticBean;
import com.netease.lava.nertc.reporter.statistic.StatisticManager;
import com.netease.lava.nertc.reporter.statistic.StatisticRx;
import com.netease.lava.nertc.reporter.statistic.StatisticTx;
import com.netease.lava.nertc.sdk.NERtc;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcLiveStreamTaskOption;
import com.netease.lava.nertc.sdk.NERtcNetworkProxy;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.NERtcParameters;
import com.netease.lava.nertc.sdk.NERtcVersion;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameObserver;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameRequestFormat;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioEffectOption;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioMixingOption;
import com.netease.lava.nertc.sdk.stats.NERtcAudioRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioSendStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.nertc.sdk.stats.NERtcStats;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.stats.NERtcVideoRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcVideoSendStats;
import com.netease.lava.nertc.sdk.video.NERtcVideoCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.lava.nertc.utillity.logupload.UploadType;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.HardwareVideoEncoder;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;
import com.netease.lava.webrtc.TextureBufferImpl;
import com.netease.lava.webrtc.ThreadUtils;
import com.netease.lava.webrtc.VideoFrame;
import com.netease.lava.webrtc.YuvHelper;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * NERTC内部实现类
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver {

    /**
     * 日志TAG
     */
    private static final String TAG = "NERtcImpl";

    /**
     * 日志文件名
     */
    private static final String LOG_NAME = "nertc_sdk.log";

    /**
     * 音频Dump文件名
     */
    private static final String AUDIO_DUMP_NAME = "nertc_audio.dump";

    /**
     * 统计上报时间 60s
     */
    private static final int STATS_REPORT_TIME = 60 * 1000;

    /**
     * 统计回调时间间隔 2s
     */
    private static final int STATS_INTERVAL = 2000;

    /**
     * ----------------- 作用范围全局   -----------------
     */

    /**
     * RTC Engine 实体
     */
    private ILavaRtcEngine mRtcEngine;
    /**
     * 主线程 Handler
     */
    private Handler mUIHandler;
    /**
     * EGL 线程 Handler
     */
    private Handler mEglHandler;
    /**
     * 视频回调使用的 EglBase
     */
    private EglBase mEglBase;
    /**
     * 统计观察者
     */
    private NERtcStatsObserver mStatsObserver;
    /**
     * 摄像头参数缓存
     */
    private RtcCameraParam mCameraParam;
    /**
     * APPKEY
     */
    private String mAppkey;
    /**
     * 回调
     */
    private NERtcCallback mCallback;
    /**
     * 属性配置
     */
    private NERtcOption mOption;
    /**
     * 服务器录制配置
     */
    private RTCRecordParam mRecordParam;
    /**
     * 频道 ID
     */
    private long mChannelId;
    /**
     * 会话 ID 用于统计上报
     */
    private String mSessionId;
    /**
     * 媒体服务器地址
     */
    private String mMediaServer;
    /**
     * 网络代理
     */
    private NERtcNetworkProxy mNetworkProxy = null;


    /**
     * 类实例化
     */
    private static class SingletonHolder {
        /**
         * The JVM builds this when SingletonHolder is first loaded, which is on the first
         * getInstance call, so the private constructor, and with it the native library load, runs
         * once per process.
         */
        static NERtcImpl instance = new NERtcImpl();
    }

    /**
     *  单例获取实现
     * @return 类实例
     */
    public static NERtcImpl getInstance() {
        // Every caller shares this one instance, so fields left over from an earlier session stay
        // set until release or the next init resets them.
        return SingletonHolder.instance;
    }


    /**
     * 检查权限
     * @return 检测无权限 如果返回非空集合 则需要用户申请对应权限
     */
    public static List<String> checkPermission(Context context) {
        // Delegates to the engine's static check, so it works before getInstance or init has been
        // called.
        return ILavaRtcEngine.checkPermission(context);
    }

    /**
     * 构造函数
     */
    private NERtcImpl() {
        // The native library must be loaded before any engine method is used; tying the load to
        // the one-time singleton construction ensures it happens exactly once.
        NativeLibLoader.loadLibrary("nertc_sdk");
    }

    /**
     * ----------------- 作用范围本地用户信息   -----------------
     */

    /**
     * 本地用户信息
     */
    private RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * 远端用户缓存
     */
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();

    /**
     * ----------------- 作用范围与本地状态相关   -----------------
     */

    /**
     * 内部状态定义
     */
    private static final int STATUS_NONE = 1;
    /**
     * Values held in mStatus: joinChannel moves NONE to JOINING, a successful onJoinRoom moves to
     * JOINED, leaveChannel to LEAVEING, reJoinInternal to REJOING, and dealLeaveRoom or any failed
     * join returns to NONE.
     */
    private static final int STATUS_JOINING = 2;
    private static final int STATUS_JOINED = 3;
    private static final int STATUS_LEAVEING = 4;
    private static final int STATUS_REJOING = 5;

    /**
     * 当前状态
     */
    private volatile int mStatus;
    /**
     * 重新连接次数 当出现断网 丢包重连 应该遵循这里
     */
    private static final int REJOIN_COUNT = 1;
    /**
     * 重新连接次数
     */
    private AtomicInteger mReJoinCount = new AtomicInteger(REJOIN_COUNT);

    /**
     * ----------------- 作用范围与本地状态配置项相关   -----------------
     */

    /**
     * 前后摄像头默认前置
     */
    private boolean mFrontCamera = true;
    /**
     * 本地预览是否镜像
     */
    private boolean mLocalFrontPreviewMirror = true;
    /**
     * 是否使用硬编
     */
    private boolean mHWEncode;
    /**
     * 是否使用硬解
     */
    private boolean mHWDecode;
    /**
     * 是否默认使用直播模式
     */
    private boolean mLiveMode;
    /**
     * 是否多人模式
     */
    private boolean mMultiMode;
    /**
     * 服务器录制模式
     */
    private int mServerRecordMode;
    /**
     * 视频自适应
     */
    private boolean mVideoAdapt = true;
    /**
     * Copied into the engine config in init and changed only by setParameters with
     * key_data_encrypt_mode; release does not reset it, so a value set before one init carries
     * over to later inits.
     */
    private boolean mEncryptEnabled = true;
    /**
     * 合流音频录制
     */
    private boolean mServerRecordAudio;
    /**
     * 合流视频录制
     */
    private boolean mServerRecordVideo;
    /**
     * 合流音频主讲人
     */
    private boolean mServerRecordSpeaker;
    /**
     * 默认打开视频
     */
    private boolean mAutoStartVideo;
    /**
     * 默认打开音频
     */
    private boolean mAutoStartAudio;
    /**
     * 远端视频是否自动订阅
     */
    private boolean mAutoSubscribeVideo = true;
    /**
     * 远端音频是否自动订阅
     */
    private boolean mAutoSubscribeAudio = true;
    /**
     * 点对点通话时是否首先收到了 onUserLeave 状态
     */
    private boolean mUserLeaveOnP2P;
    /**
     * 是否当前状态已经失败切换过
     * 1. 一轮失败切换后进入重登状态
     */
    private boolean mHasFailOver;
    /**
     * 是否需要在释放时上报日志信息
     */
    private boolean mNeedUploadLog;
    /**
     * Set by startAudioDump; release and uploadSdkInfo then upload the dump directory together
     * with the log.
     */
    private boolean mCalledAudioDump;
    /**
     * Last playout-device mute the engine accepted; isPlayoutDeviceMute returns this cache instead
     * of asking the engine.
     */
    private boolean mPlayoutMute;
    /**
     * Same caching rule for the record device, read by isRecordDeviceMute.
     */
    private boolean mRecordMute;
    /**
     * 设置 Audio Profile
     */
    private RtcAudioProfileParam mAudioProfile;
    /**
     * 是否开启音量回调
     */
    private boolean mIsAudioLevelCallback;
    /**
     * SDK内部参数配置
     */
    private RtcParameters mRtcParameters;

    /**
     * ----------------- 作用范围与Stats统计相关   -----------------
     */
    private StatisticBean mStatisticCur;
    /**
     * Bean from the previous two-second cycle; statsToObserver subtracts its counters from the
     * current bean to get per-interval rates, and while it is null, cumulative values are used
     * instead.
     */
    private StatisticBean mStatisticPre;
    /**
     * Collects one bean per cycle and commits them for reporting every 30 cycles and when the room
     * is left.
     */
    private StatisticManager mStatisticManager;
    /**
     * 统计次数计数 达到上报周期时提交统计
     */
    private int mStatisticIndex;

    /**
     * ----------------- 作用范围与音频Task相关   -----------------
     */
    private RtcAudioTask mAudioMixingTask;
    /**
     * Sound effects keyed by the caller's effect id; entries survive stopEffect, which only
     * rewinds and pauses, and are dropped only by clearAudioMixingTask.
     */
    private LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();
    /**
     * Ear-monitoring mix task, created on the first enableEarback and afterwards only paused or
     * resumed.
     */
    private RtcAudioTask mAudioEarBackTask;

    /**
     * ----------------- 作用范围与Dump相关   -----------------
     */
    private String mDumpPath;


    /**
     * Init 初始化
     * @param context SDK需要访问的上下文
     * @param appkey 一个App的标识
     * @param callback SDK关键状态回调
     * @param option 初始化时的可选项
     * @throws Exception 参数非法时抛出 调用时需要 Try Catch
     */
    @Override
    public void init(Context context, String appkey, NERtcCallback callback, NERtcOption option) throws Exception {
        // Arguments are checked before any field is touched; a failed check is logged and rethrown
        // as a plain Exception carrying only the message.
        try {
            Checker.checkArgument(context != null, "context is null");
            Checker.checkArgument(callback != null, "callback is null");
            Checker.checkArgument(!TextUtils.isEmpty(appkey), "appkey is null");
        } catch (Exception e) {
            Log.e(TAG, "create NERtc exception -> " + e);
            throw new Exception(e.getMessage());
        }

        // From here on only the application context is used, so the singleton does not hold a
        // shorter-lived context such as an Activity.
        Context applicationContext = context.getApplicationContext();
        /**
         * 初始化全局 Context
         */
        GlobalRef.init(applicationContext, appkey);
        // A null option becomes a default NERtcOption, so later reads of mOption.logDir in release
        // and uploadSdkInfo need no null check.
        mOption = option;
        if (mOption == null) {
            mOption = new NERtcOption();
        }

        /**
         * 初始化要打日志的路径
         */
        mDumpPath = ensureDumpDirectory();
        // Both directory helpers read GlobalRef.applicationContext, which is why GlobalRef.init
        // must run first; the resolved absolute log directory is written back into the option so
        // uploads use the same path.
        mOption.logDir = ensureLogDirectory(mOption.logDir);
        // The level is fixed to DEBUG and the same value is handed to both Trace and the engine
        // config, so both filter alike.
        int logLevel = Log.DEBUG;
        String logName = new File(mOption.logDir, LOG_NAME).getAbsolutePath();
        /**
         * Trace 初始化
         */
        createTrace(logName, logLevel);
        /**
         * 打印 NERTC SDK 属性到日志中 如配置项以及版本信息
         */
        printNERTCInfo();
        // Parameters given through setParameters before init are written to the log here; nothing
        // is printed when none were set.
        printParams();

        // Compatibility data must be initialised and loaded before setCompat below, which applies
        // only keys that Compat.contains reports.
        Compat.init(GlobalRef.applicationContext, "https://lbs.example/cc/nrtc/v2", true);
        Compat.load(false);

        // Stored only after directories, tracing and compatibility setup completed.
        mAppkey = appkey;
        mCallback = callback;

        /**
         * 构造 NERTCEngine 配置
         */
        RTCEngineConfig engineConfig = new RTCEngineConfig();
        // The engine writes to the same log file that Trace opened, at the same level.
        engineConfig.setLogLevel(logLevel);
        engineConfig.setLogPath(logName);
        // Audio layer and AEC type start from fixed defaults; setCompat may replace both, along
        // with further audio and codec settings, from device compatibility data.
        engineConfig.setAudioLayer(0);
        engineConfig.setAudioAecType(2);
        // Hardware codec and encryption flags come from fields that setParameters sets, so those
        // parameters take effect only if they are set before init.
        engineConfig.setVideoHWEncode(mHWEncode);
        engineConfig.setVideoHWDecode(mHWDecode);
        engineConfig.setEncryptEnabled(mEncryptEnabled);

        // Profile fields are copied only if setAudioProfile was called earlier; release clears
        // mAudioProfile, so it has to be set again before each init.
        if (mAudioProfile != null) {
            Trace.i(TAG, "audioProfile: " + mAudioProfile);
            // 建议音频质量
            engineConfig.setAudioEncodeSamplerate(mAudioProfile.getAudioEncodeSamplerate());
            // 建议最大比特率 单位 bps
            engineConfig.setAudioEncodeMaxbitrate(mAudioProfile.getAudioEncodeMaxbitrate());
            // 采集声道数 是否为双声道 true 为双声道 false 为单声道
            engineConfig.setAudioUseStereoSender(mAudioProfile.isAudioUseStereoSender());
            // 是否为双声道接收 true 为双声道 false 为单声道
            engineConfig.setAudioUseStereoReceiver(mAudioProfile.isAudioUseStereoReceiver());
            // 音频编码模式
            engineConfig.setAudioEncodeMode(mAudioProfile.getAudioEncodeMode());
            // 音频录制源类型
            engineConfig.setAudioSource(mAudioProfile.getAudioSource());
            // 音频播放流类型
            engineConfig.setAudioStreamType(mAudioProfile.getAudioStreamType());
            // 音频通话模式
            engineConfig.setAudioModeType(mAudioProfile.getAudioModeType());
        }
        // needCreateTrace is turned off here; Trace was already created above for this same log
        // file.
        engineConfig.setEnableH264HighProfile(false);
        engineConfig.needCreateTrace = false;

        /**
         * 设置兼容性配置项
         */
        setCompat(engineConfig);

        /**
         * 创建 RTCEngine 实体对象
         */
        mRtcEngine = ILavaRtcEngine.create(applicationContext, engineConfig, this);
        // create may return null; most public methods check mRtcEngine and return an error code
        // such as -501 or -700, so init does not throw in that case.
        if (mRtcEngine != null) {
            /**
             * 设置 RTCEngine 实体 统计回调
             */
            mRtcEngine.setStatsObserver(this);
            /**
             * 设置 RTCEngine 音频设备变更回调
             */
            mRtcEngine.setAudioDeviceObserver(this);
            // Video adaptation comes from setParameters, and both device mutes are reset to
            // unmuted; the matching cached mute flags are cleared below so they agree with the
            // engine.
            mRtcEngine.enableVideoAdapt(mVideoAdapt);
            mRtcEngine.setRecordDeviceMute(false);
            mRtcEngine.setPlayoutDeviceMute(false);
        }

        // NONE is the only status from which joinChannel accepts a join.
        mStatus = STATUS_NONE;
        // User callbacks are normally posted through this main-looper handler, so the app receives
        // them on the UI thread whichever thread the engine calls back on.
        mUIHandler = new Handler(Looper.getMainLooper());
        mStatisticManager = new StatisticManager();

        /**
         * 网络连接监听模块
         */
        NetworkMonitor.getInstance().addObserver(this);
        // Registering as a network observer lets onConnectionTypeChanged start a fail-over when
        // the connection type switches while joined.
        NetworkMonitor.getInstance().startMonitoring(applicationContext);

        // Session caches are reset because the singleton can be initialised again after an earlier
        // release.
        clearAllUsers();
        mStatisticPre = null;
        mStatisticCur = null;
        mCameraParam = null;
        mFailOverLeave = false;
        mNeedUploadLog = false;
        mCalledAudioDump = false;
        mPlayoutMute = false;
        mRecordMute = false;
        mIsAudioLevelCallback = false;
    }

    /**
     * 释放 SDK 以及相关组件数据
     */
    @Override
    public void release() {
        Trace.i(TAG, "release start");
        /**
         * 停止网络监听
         */
        NetworkMonitor.getInstance().removeObserver(this);
        // Monitoring is detached first so no connection-change fail-over can start while the
        // engine is being torn down.
        NetworkMonitor.getInstance().stopMonitoring();

        // Renders are released and all mix, effect and ear-monitoring tasks dropped while
        // mRtcEngine still exists, since clearAudioMixingTask needs the engine to remove them.
        clearAllUsers();
        clearAudioMixingTask();

        if (mRtcEngine != null) {
            /**
             * 停止与 Compat 的关联 停止数据更新
             */
            Compat.unInit();
            // A leave is sent only from JOINED; in other states the engine is disposed without
            // one.
            if (mStatus == STATUS_JOINED) {
                mRtcEngine.leaveRoom(0);
            }

            // Device mutes and the video frame filter are reset so nothing remains attached to the
            // engine when it is disposed.
            mRtcEngine.setRecordDeviceMute(false);
            mRtcEngine.setPlayoutDeviceMute(false);
            mRtcEngine.setVideoFrameFilter(null);

            /**
             * 销毁 RTCEngine 实体
             */
            mRtcEngine.dispose();
            // Cleared right after dispose so later calls see an uninitialised SDK.
            mRtcEngine = null;

            /**
             * 触发日志上报行为
             */
            if (mNeedUploadLog) {
                // Logs are uploaded only when the join response carried a log-trace section; the
                // audio dump follows only if startAudioDump was called in this session.
                UploadFileRequest.commit(mSessionId, mOption.logDir, mChannelId, mUserSelf.userId, UploadType.LOG);
                if (mCalledAudioDump) {
                    UploadFileRequest.commit(mSessionId, mDumpPath, mChannelId, mUserSelf.userId, UploadType.AUDIO_DUMP);
                }
            }
        }

        /**
         * 销毁 GLThread 实体
         */
        if (mEglHandler != null) {
            // EGL teardown is posted to the GL thread because the EglBase was created and made
            // current there; the block then quits that thread's looper and clears the handler
            // field.
            mEglHandler.post(() -> {
                if (mEglBase != null) {
                    mEglBase.release();
                    mEglBase = null;
                }
                LooperUtils.quitSafely(mEglHandler);
                mEglHandler = null;
            });
        }

        // These resets cover fields a new session must not inherit; hardware codec, encryption,
        // multi-mode and server-recording flags are not reset here, so they persist into the next
        // init.
        mStatus = STATUS_NONE;
        mCallback = null;
        mRtcParameters = null;
        mCameraParam = null;
        if (mUIHandler != null) {
            // Pending main-thread work, including a delayed reJoinInternal, is dropped so nothing
            // runs against the released state.
            mUIHandler.removeCallbacksAndMessages(null);
        }
        mStatsObserver = null;
        mFailOverLeave = false;
        mNeedUploadLog = false;
        mNetworkProxy = null;
        mCalledAudioDump = false;
        mAutoStartAudio = false;
        mAutoStartVideo = false;
        mPlayoutMute = false;
        mRecordMute = false;
        mLiveMode = false;
        mIsAudioLevelCallback = false;
        mAudioProfile = null;

        /**
         * 销毁其他简单的线程实体
         */
        SharedThread.disposeAll();
        // The final log line is written while tracing is still open; disposeTrace below closes it.
        Trace.i(TAG, "release finish");
        /**
         * 销毁 Trace 关闭日志的打印
         */
        disposeTrace();
    }

    /**
     * --------------------- 房间管理模块   ---------------------
     */

    /**
     * 预先创建房间并获取房间号
     *
     * @param channelName 频道Name
     * @param uid         用户ID，不能为 0
     * @param token       token 值
     * @return 0 成功 非 0 失败
     */
    @Override
    public int preCreateChannel(String token, String channelName, long uid, NERtcLiveStreamTaskOption[] taskOptions) {
        Trace.i(TAG, "preCreateChannel channelName: " + channelName + " uid: " + uid);

        // An empty channel name or uid 0 returns -400 with no request. Otherwise the request runs
        // asynchronously and its result arrives only through NERtcCallbackEx.onPreCreateChannel,
        // so 0 here only means the request was queued.
        if (TextUtils.isEmpty(channelName) || uid == 0) {
            return -400;
        }
        createChannelImpl(token, channelName, uid, taskOptions);
        // Stored so later log uploads and reports that read mUserSelf.userId use this uid.
        mUserSelf.userId = uid;
        return 0;
    }

    /**
     * 加入房间
     *
     * @param channelName 频道Name 由第三方自定义
     * @param uid         用户ID，不能为 0
     * @param token       token 值
     */
    @Override
    public int joinChannel(String token, String channelName, long uid) {
        Trace.i(TAG, "joinChannel channelName: " + channelName + " uid: " + uid);

        // Same argument rule as preCreateChannel: empty name or uid 0 returns -400.
        if (TextUtils.isEmpty(channelName) || uid == 0) {
            return -400;
        }

        // A join is accepted only from NONE; while joining, joined, leaving or rejoining it
        // returns -500, so a leave must complete through onLeaveRoom before joining again.
        if (mStatus != STATUS_NONE) {
            Trace.e(TAG, "joinChannel error: statue illegal!");
            return -500;
        }

        /**
         * 更新房间状态
         */
        mStatus = STATUS_JOINING;

        // Per-join flags are reset: the one-to-one peer-leave marker, fail-over history and the
        // participant count used to pick the stats log frequency.
        mUserLeaveOnP2P = false;
        mHasFailOver = false;
        mFailOverLeave = false;
        mStatsLogUserCount = 0;

        /**
         * 清除掉上一次使用的混音任务
         */
        clearAudioMixingTask();
        // Mixing tasks from the previous session were cleared just above; the HTTP request and
        // engine join happen asynchronously in joinChannelImpl, and the outcome arrives through
        // onJoinChannel.
        joinChannelImpl(token, channelName, uid);
        mUserSelf.userId = uid;
        return 0;
    }

    /**
     * 离开房间
     */
    @Override
    public int leaveChannel() {
        Trace.i(TAG, "leaveChannel");
        // Only a missing engine is rejected; the leave is sent from any status.
        if (mRtcEngine == null) {
            Trace.e(TAG, "leaveChannel failed rtcEngine is null");
            return -700;
        }
        // LEAVEING blocks a new join until onLeaveRoom runs dealLeaveRoom and returns the status
        // to NONE.
        mStatus = STATUS_LEAVEING;
        // Cached camera tweaks are discarded so they are not replayed in the next session.
        mCameraParam = null;
        // The argument 0 is used for this normal leave and 1 on the fail-over paths; onLeaveRoom
        // tells the two apart through mFailOverLeave rather than this argument.
        return engineCodeToRtcCode(mRtcEngine.leaveRoom(0));
    }

    /**
     * 开启/关闭本地语音
     *
     * @param enable true：开启音频；false：关闭音频
     * @return
     */
    @Override
    public int enableLocalAudio(boolean enable) {
        Trace.i(TAG, "enableLocalAudio: " + enable);

        int ret = 0;
        // The wish is stored in mAutoStartAudio in every case; before the join completes the
        // engine is not called and onJoinRoom starts audio later, while a JOINED session starts or
        // stops now and returns that result.
        mAutoStartAudio = enable;
        if (mStatus == STATUS_JOINED && mRtcEngine != null) {
            if (enable) {
                ret = startLocalAudio();
            } else {
                ret = stopLocalAudio();
            }
        }
        return ret;
    }

    /**
     * Returns -700 without calling the engine when audio is already started, and that code is
     * returned as is rather than converted. A mute cached by muteLocalAudioStream is applied right
     * after the start so the new stream takes on the cached state.
     */
    private int startLocalAudio() {
        Trace.i(TAG, "startLocalAudio");
        if (mRtcEngine == null) {
            Trace.e(TAG, "startLocalAudio failed rtcEngine is null");
            return -700;
        }

        if (mUserSelf.isAudioStarted) {
            Trace.w(TAG, "startLocalAudio cancel because has already startAudio");
            return -700;
        }
        int ret = mRtcEngine.startAudio();
        // The flag mirrors engine success, so a failed start leaves it false and a later call can
        // retry.
        mUserSelf.isAudioStarted = (ret == 0);
        if (mUserSelf.isAudioMuted) {
            Trace.w(TAG, "find localAudioMute cache states here so muteAudio");
            mRtcEngine.muteAudio();
        }
        return engineCodeToRtcCode(ret);
    }

    private int stopLocalAudio() {
        Trace.i(TAG, "stopLocalAudio");
        if (mRtcEngine == null) {
            Trace.e(TAG, "stopLocalAudio failed rtcEngine is null");
            return -700;
        }

        // Both flags are cleared before the engine call, so after a stop the cached mute is
        // forgotten and the next start goes out unmuted.
        mUserSelf.isAudioStarted = false;
        mUserSelf.isAudioMuted = false;
        return engineCodeToRtcCode(mRtcEngine.stopAudio());
    }


    /**
     * 设置音频参数 对应 native 中的配置项
     *
     * @param audioProfile  音频 Profile
     * @param audioScenario 音频场景
     * @note 该配置应该在 {@link #init(Context, String, NERtcCallback, NERtcOption)} 之前调用
     */
    @Override
    public int setAudioProfile(int audioProfile, int audioScenario) {
        Trace.i(TAG, "setAudioProfile profile: " + audioProfile + " scenario: " + audioScenario);
        mAudioProfile = new RtcAudioProfileParam();
        // Scenarios 0 and 1 share one set of mode values and turn profile 0 into 1; scenario 2
        // uses another set and turns profile 0 into 4; any other scenario leaves the mode fields
        // at their defaults and keeps profile 0. Example: profile 0 with scenario 2 gets the
        // scenario-2 modes and profile 4 rates.
        switch (audioScenario) {
            case 0:
            case 1:
                if (audioProfile == 0) {
                    audioProfile = 1;
                }
                mAudioProfile.setAudioEncodeMode(0);
                mAudioProfile.setAudioSource(7);
                mAudioProfile.setAudioStreamType(0);
                mAudioProfile.setAudioModeType(3);
                break;
            case 2:
                if (audioProfile == 0) {
                    audioProfile = 4;
                }
                mAudioProfile.setAudioEncodeMode(1);
                mAudioProfile.setAudioSource(0);
                mAudioProfile.setAudioStreamType(3);
                mAudioProfile.setAudioModeType(0);
                break;
            default:
                break;
        }
        // A fresh RtcAudioProfileParam was created above, so rate settings from an earlier call
        // never mix with the new ones.
        getAudioProfileParam(audioProfile, mAudioProfile);
        return 0;
    }

    /**
     * 根据 Audio Profile 进行固定的参数设置
     * @param audioProfile 设置的音频Profile
     * @param audioProfileParam 音频配置存储体
     */
    private void getAudioProfileParam(int audioProfile, RtcAudioProfileParam audioProfileParam) {
        // Profiles 3 and 5 turn on stereo sending and receiving, while 1, 2 and 4 leave the stereo
        // flags untouched; unknown values such as 0 or 6 set nothing. Example: profile 5 sets
        // samplerate code 2, 128000 bps and stereo both ways.
        switch (audioProfile) {
            case 1:
                audioProfileParam.setAudioEncodeSamplerate(1);
                audioProfileParam.setAudioEncodeMaxbitrate(20000);
                break;

            case 2:
                audioProfileParam.setAudioEncodeSamplerate(2);
                audioProfileParam.setAudioEncodeMaxbitrate(32000);
                break;

            case 3:
                audioProfileParam.setAudioEncodeSamplerate(2);
                audioProfileParam.setAudioEncodeMaxbitrate(64000);
                audioProfileParam.setAudioUseStereoSender(true);
                audioProfileParam.setAudioUseStereoReceiver(true);
                break;

            case 4:
                audioProfileParam.setAudioEncodeSamplerate(2);
                audioProfileParam.setAudioEncodeMaxbitrate(64000);
                break;

            case 5:
                audioProfileParam.setAudioEncodeSamplerate(2);
                audioProfileParam.setAudioEncodeMaxbitrate(128000);
                audioProfileParam.setAudioUseStereoSender(true);
                audioProfileParam.setAudioUseStereoReceiver(true);
                break;

            default:
                break;
        }
    }

    /**
     * 视频基础配置
     *
     * @param rtcVideoConfig 视频配置项 包括前后摄像头、视频 Profile、裁剪模式
     */
    @Override
    public int setLocalVideoConfig(NERtcVideoConfig rtcVideoConfig) {
        if (rtcVideoConfig == null) {
            Trace.e(TAG, "setLocalVideoConfig: videoConfig = null");
            return -400;
        }
        Trace.i(TAG, "setLocalVideoConfig: " + rtcVideoConfig);
        // Camera choice and profile are only cached here; they take effect at the next preview or
        // startLocalVideo, not on video already running.
        mFrontCamera = rtcVideoConfig.frontCamera;
        mUserSelf.videoProfile = rtcVideoConfig.videoProfile;
        // In multi-person mode a profile below 1 is raised to 1, e.g. 0 becomes 1.
        if (mMultiMode && mUserSelf.videoProfile < 1) {
            mUserSelf.videoProfile = 1;
        }
        // Cached zoom, flash and focus belonged to the previous camera setup and are dropped.
        mCameraParam = null;

        // Crop mode is the only setting applied to the engine immediately.
        if (mRtcEngine != null)
            mRtcEngine.setVideoCropMode(rtcVideoConfig.videoCropMode);

        return 0;
    }

    /**
     * 启动视频预览
     */
    @Override
    public int startVideoPreview() {
        Trace.i(TAG, "startVideoPreview");
        // Preview is refused while JOINED because joined video goes through startLocalVideo, which
        // stops the preview itself.
        if (mRtcEngine == null || mStatus == STATUS_JOINED) {
            Trace.w(TAG, "startVideoPreview ERR_INVALID_OPERATION");
            return -700;
        }
        return engineCodeToRtcCode(mRtcEngine.startPreview(mFrontCamera, mUserSelf.videoProfile));
    }

    /**
     * 关闭视频预览
     */
    @Override
    public int stopVideoPreview() {
        Trace.i(TAG, "stopVideoPreview");
        // Same rule as startVideoPreview: the camera of a joined session is managed by start and
        // stop of local video.
        if (mRtcEngine == null || mStatus == STATUS_JOINED) {
            Trace.w(TAG, "stopVideoPreview ERR_INVALID_OPERATION");
            return -700;
        }
        int ret = mRtcEngine.stopPreview();
        return engineCodeToRtcCode(ret);
    }

    /**
     * 设置本地视频显示画布
     */
    @Override
    public int setupLocalVideoCanvas(IVideoRender videoRender) {
        Trace.i(TAG, "setupLocalVideoCanvas: " + videoRender);
        // Returns -501 before init; a null render returns 0 and leaves any previous render in
        // place.
        if (mRtcEngine == null) {
            return -501;
        }

        if (videoRender == null) {
            return 0;
        }

        /**
         * 设置 Render 属性初始化
         */
        initRender(videoRender);
        // The render is cached so startLocalVideo, onJoinRoom and onConnectUpdate can re-attach it
        // after restarting video.
        mUserSelf.videoRender = videoRender;

        int ret = mRtcEngine.setLocalVideoRender(videoRender);
        if (ret == 0) {
            // Mirroring applies only when the mirror option is on and the front camera is
            // selected; switchCamera recomputes it after a switch.
            videoRender.setMirror(mLocalFrontPreviewMirror && mFrontCamera);
        }
        return engineCodeToRtcCode(ret);
    }

    /**
     * 设置远端视频显示画布
     *
     * @param videoRender 显示画布
     * @param userId      用户 ID
     * @return 0 成功 非 0 失败
     */
    @Override
    public int setupRemoteVideoCanvas(IVideoRender videoRender, long userId) {
        Trace.i(TAG, "setupRemoteVideoCanvas uid: " + userId + " render: " + videoRender);
        if (mRtcEngine == null) return -501;
        if (videoRender == null)
            return 0;

        /**
         * 初始化远端视频画布
         */
        initRender(videoRender);
        // The render is remembered only for users already in the cache; onUserVideoStart,
        // subscribeRemoteVideoStream and onConnectUpdate re-attach the cached render, so a render
        // for a uid not yet joined is handed to the engine only this once.
        if (mUserSparseArray.get(userId) != null)
            mUserSparseArray.get(userId).videoRender = videoRender;

        int ret = mRtcEngine.setRemoteVideoRender(videoRender, userId);
        if (ret == 0) {
            // Remote views are never mirrored.
            videoRender.setMirror(false);
        }
        return engineCodeToRtcCode(ret);
    }

    /**
     * 开启/关闭本地视频
     *
     * @param enable true：开启视频；false：关闭视频
     * @return
     */
    @Override
    public int enableLocalVideo(boolean enable) {
        Trace.i(TAG, "enableLocalVideo: " + enable);
        int ret = 0;
        // Stored in mAutoStartVideo so onJoinRoom can start video after a join; only a JOINED
        // session calls the engine now.
        mAutoStartVideo = enable;
        if (mStatus == STATUS_JOINED && mRtcEngine != null) {
            if (enable) {
                ret = startLocalVideo();
            } else {
                ret = stopLocalVideo();
            }
        }
        return ret;
    }

    /**
     * screenProfile is -1 while no screen capture is active; otherwise it overrides the camera
     * profile, e.g. screen profile 4 is used instead of camera profile 1.
     */
    private int getVideoProfile() {
        return (mUserSelf.screenProfile == -1) ? mUserSelf.videoProfile : mUserSelf.screenProfile;
    }

    private int startLocalVideo() {
        Trace.i(TAG, "startLocalVideo profile: " + getVideoProfile() + " frontCamera: " + mFrontCamera);

        if (mRtcEngine == null) {
            Trace.e(TAG, "startLocalVideo failed rtcEngine is null");
            return -700;
        }

        // A second start returns -700 unconverted without touching the engine.
        if (mUserSelf.isVideoStarted) {
            Trace.w(TAG, "startLocalVideo cancel because has already startVideo");
            return -700;
        }

        int ret = 0;
        // During a rejoin or a fail-over leave the engine is between rooms, so only the flag is
        // set; onJoinRoom then sees isVideoStarted and starts video when the rejoin succeeds.
        if (mStatus == STATUS_REJOING || mFailOverLeave) {
            Trace.w(TAG, "startLocalVideo but is fail over so cache it!");
            mUserSelf.isVideoStarted = true;
        } else {
            // Preview is stopped and the cached render initialised and attached before startVideo,
            // so the running video draws into the app's canvas.
            mRtcEngine.stopPreview();
            initRender(mUserSelf.videoRender);
            mRtcEngine.setLocalVideoRender(mUserSelf.videoRender);
            ret = mRtcEngine.startVideo(getVideoProfile(), mFrontCamera);
            mUserSelf.isVideoStarted = (ret == 0);
            if (mUserSelf.isVideoStarted) {
                // Zoom, flash and focus set while video was stopped are replayed on the new camera
                // session.
                recoverCameraParam();
                Trace.i(TAG, "startLocalVideo success");
            } else {
                Trace.e(TAG, "startLocalVideo failed");
            }
            // A cached mute is applied after starting, as in startLocalAudio.
            if (mUserSelf.isVideoMuted) {
                Trace.w(TAG, "find localVideoMute cache states here so muteVideo");
                mRtcEngine.muteVideo();
            }
        }
        return engineCodeToRtcCode(ret);
    }

    private int stopLocalVideo() {
        Trace.i(TAG, "stopLocalVideo");
        if (mRtcEngine == null) {
            Trace.e(TAG, "stopLocalVideo failed rtcEngine is null");
            return -700;
        }

        // Only started video is stopped; otherwise 0 is returned. The mute cache is cleared
        // together with the start flag.
        if (mUserSelf.isVideoStarted) {
            mUserSelf.isVideoStarted = false;
            mUserSelf.isVideoMuted = false;
            return engineCodeToRtcCode(mRtcEngine.stopVideo());
        }
        return 0;
    }

    /**
     * 订阅/取消订阅远端视频流
     *
     * @param userId 用户 ID
     * @param profile
     * @param enable 是否开启本路流
     * @return
     */
    @Override
    public int subscribeRemoteVideoStream(long userId, int profile, boolean enable) {
        Trace.i(TAG, "subscribeRemoteVideoStream uid: " + userId + " profile: " + profile + " subscribe: " + enable);
        // Allowed only while JOINED.
        if (mRtcEngine == null || mStatus != STATUS_JOINED) {
            Trace.e(TAG, "subscribeRemoteVideoStream ERR_INVALID_OPERATION");
            return -700;
        }

        RtcUserInfo rtcUserInfo = mUserSparseArray.get(userId);
        // Preference and profile are stored even if the user's video has not started, and
        // onUserVideoStart later subscribes with this profile because isVideoSubscribed is set. An
        // unknown uid is ignored, and 0 is returned in each of these cases.
        if (rtcUserInfo != null) {
            rtcUserInfo.isVideoSubscribed = enable;
            rtcUserInfo.videoProfile = profile;
            if (rtcUserInfo.isVideoStarted) {
                // When the remote video is running the engine call happens now; its result only
                // decides whether the cached render is re-attached after a successful subscribe.
                int ret = engineCodeToRtcCode(enable ? mRtcEngine.subscribeVideo(userId, profile) : mRtcEngine.unsubscribeVideo(userId));
                if (ret == 0 && enable && mUserSparseArray.get(userId) != null && mUserSparseArray.get(userId).videoRender != null) {
                    initRender(mUserSparseArray.get(userId).videoRender);
                    mRtcEngine.setRemoteVideoRender(mUserSparseArray.get(userId).videoRender, userId);
                }
            }
        }
        return 0;
    }

    /**
     * 闭音音频流
     *
     * @param mute true：停止发送本地音频流；false：继续发送本地音频流
     * @return
     */
    @Override
    public int muteLocalAudioStream(boolean mute) {
        Trace.i(TAG, "muteLocalAudioStream: " + mute);
        // Only while JOINED; the mute is cached even when audio is not started, and
        // startLocalAudio or onJoinRoom applies it later.
        if (mRtcEngine == null || mStatus != STATUS_JOINED) {
            Trace.e(TAG, "muteLocalAudioStream ERR_INVALID_OPERATION");
            return -700;
        }
        mUserSelf.isAudioMuted = mute;
        if (mUserSelf.isAudioStarted) {
            return engineCodeToRtcCode(mute ? mRtcEngine.muteAudio() : mRtcEngine.unMuteAudio());
        } else {
            Trace.w(TAG, "local audio is not started so cache muteLocalAudioStream");
            return 0;
        }
    }

    /**
     * 闭视频流
     *
     * @param mute true：停止发送本地视频流；false：继续发送本地视频流
     * @return
     */
    @Override
    public int muteLocalVideoStream(boolean mute) {
        Trace.i(TAG, "muteLocalVideoStream: " + mute);
        // Same caching rule as the audio mute, applied later by startLocalVideo or onJoinRoom.
        if (mRtcEngine == null || mStatus != STATUS_JOINED) {
            Trace.e(TAG, "muteLocalVideoStream ERR_INVALID_OPERATION");
            return -700;
        }
        mUserSelf.isVideoMuted = mute;
        if (mUserSelf.isVideoStarted) {
            return engineCodeToRtcCode(mute ? mRtcEngine.muteVideo() : mRtcEngine.unMuteVideo());
        } else {
            Trace.w(TAG, "local video is not started so cache muteLocalVideoStream");
            return 0;
        }
    }

    /**
     * 切换前置/后置摄像头
     */
    @Override
    public int switchCamera() {
        Trace.i(TAG, "switchCamera");
        // -5 is the fallback engine code, so an uninitialised SDK or a call during JOINING returns
        // engineCodeToRtcCode(-5) = 30005.
        int ret = -5;
        if (mRtcEngine != null) {
            if (mStatus == STATUS_JOINING) {
                Trace.w(TAG, "switchCamera on joining so cancel");
                return engineCodeToRtcCode(ret);
            }
            // A joined session switches the running capturer; in the other states (none, leaving,
            // rejoining) the preview is restarted on the opposite camera.
            if (mStatus == STATUS_JOINED) {
                ret = mRtcEngine.switchCamera();
            } else {
                mRtcEngine.stopPreview();
                ret = mRtcEngine.startPreview(!mFrontCamera, mUserSelf.videoProfile);
            }
            // mFrontCamera flips only on success, so it stays in step with the camera actually in
            // use.
            if (ret == 0) {
                mFrontCamera = !mFrontCamera;
            }
            // The mirror is recomputed for the possibly new camera, and cached camera tweaks are
            // dropped because they applied to the old camera.
            IVideoRender videoRender = mUserSelf.videoRender;
            if (videoRender != null) {
                videoRender.setMirror(mLocalFrontPreviewMirror && mFrontCamera);
            }
            mCameraParam = null;
        }
        return engineCodeToRtcCode(ret);
    }

    /**
     * 缩放摄像头
     *
     * @param value
     */
    @Override
    public void setCameraZoomFactor(int value) {
        Trace.i(TAG, "setCameraZoomFactor: " + value);
        if (mRtcEngine != null) {
            try {
                // Camera calls are made only in NONE or JOINED with a camera present; camera
                // exceptions are logged and swallowed.
                if ((mStatus == STATUS_NONE || mStatus == STATUS_JOINED) && mRtcEngine.getCamera() != null) {
                    mRtcEngine.getCamera().setZoom(value);
                    // While video is not started the value is also cached so recoverCameraParam
                    // applies it once video starts; that replay skips zoom values of 0 or less.
                    if (!mUserSelf.isVideoStarted) {
                        if (mCameraParam == null) {
                            mCameraParam = new RtcCameraParam();
                        }
                        mCameraParam.zoomValue = value;
                    }
                }
            } catch (Exception e) {
                Trace.w(TAG, "setCameraZoomFactor: " + value + " failed: " + e.getMessage());
            }
        }
    }

    /**
     * 获取摄像头当前缩放
     *
     * @return
     */
    @Override
    public int getCameraCurrentZoom() {
        if (mRtcEngine != null) {
            try {
                // Returns 0 both on failure and in other states, so a failure reads the same as a
                // zoom of 0.
                if ((mStatus == STATUS_NONE || mStatus == STATUS_JOINED) && mRtcEngine.getCamera() != null) {
                    return mRtcEngine.getCamera().getCurrentZoom();
                }
            } catch (Exception e) {
                Trace.w(TAG, "getCameraCurrentZoom failed: " + e.getMessage());
            }

        }
        return 0;
    }

    /**
     * 获取摄像头最大缩放
     *
     * @return
     */
    @Override
    public int getCameraMaxZoom() {
        if (mRtcEngine != null) {
            try {
                if ((mStatus == STATUS_NONE || mStatus == STATUS_JOINED) && mRtcEngine.getCamera() != null) {
                    return mRtcEngine.getCamera().getMaxZoom();
                }
            } catch (Exception e) {
                Trace.w(TAG, "getCameraMaxZoom failed: " + e.getMessage());
            }
        }
        return 0;
    }

    /**
     * 设置闪光灯模式
     *
     * @param on {@linkplain Boolean#TRUE}&nbsp;打开；
     *           {@linkplain Boolean#FALSE}&nbsp;关闭；
     * @return
     */
    @Override
    public int setCameraTorchOn(boolean on) {
        Trace.i(TAG, "setCameraTorchOn: " + on);
        if (mRtcEngine != null) {
            try {
                if ((mStatus == STATUS_NONE || mStatus == STATUS_JOINED) && mRtcEngine.getCamera() != null) {
                    // Cached before the camera call, so the wish is kept even if setFlash fails;
                    // only an "on" value is replayed later.
                    if (!mUserSelf.isVideoStarted) {
                        if (mCameraParam == null) {
                            mCameraParam = new RtcCameraParam();
                        }
                        mCameraParam.isFlashOn = on;
                    }
                    // Returns the camera's own result unconverted; -700 is returned in other
                    // states or when an exception occurs.
                    return mRtcEngine.getCamera().setFlash(on);
                }
            } catch (Exception e) {
                Trace.w(TAG, "setCameraTorchOn: " + on + " failed: " + e.getMessage());
            }

        }
        return -700;
    }

    /**
     * 设置摄像头聚焦位置
     *
     * @param x 横向坐标
     * @param y 竖向坐标
     */
    @Override
    public void setCameraFocusPosition(float x, float y) {
        Trace.i(TAG, "setCameraFocusPosition: " + x + "," + y);
        if (mRtcEngine != null) {
            try {
                if ((mStatus == STATUS_NONE || mStatus == STATUS_JOINED) && mRtcEngine.getCamera() != null) {
                    // Focus is cached like zoom, and recoverCameraParam replays it only when both
                    // coordinates are above 0.
                    mRtcEngine.getCamera().setFocusAreas(x, y);
                    if (!mUserSelf.isVideoStarted) {
                        if (mCameraParam == null) {
                            mCameraParam = new RtcCameraParam();
                        }
                        mCameraParam.focusX = x;
                        mCameraParam.focusY = y;
                    }
                }
            } catch (Exception e) {
                Trace.w(TAG, "setCameraFocusPosition failed: " + e.getMessage());
            }

        }
    }

    /**
     * 是否开启扬声器
     */
    @Override
    public boolean isSpeakerphoneOn() {
        return mRtcEngine != null && mRtcEngine.isSpeakerphoneOn();
    }

    /**
     * 设置使用扬声器
     *
     * @param on true：打开扬声器，音频从扬声器听筒播放；false：关闭扬声器，音频从手机听筒播放。
     * @return
     */
    @Override
    public int setSpeakerphoneOn(boolean on) {
        Trace.i(TAG, "setSpeakerphoneOn: " + on);
        if (mRtcEngine == null) {
            return -501;
        }
        // Cached so reJoinInternal can restore the speaker route after a rejoin; a successful
        // first joinRoom sets this cache to on.
        if (mUserSelf != null)
            mUserSelf.isSpeakerphoneOn = on;
        return engineCodeToRtcCode(mRtcEngine.setSpeakerphoneOn(on));
    }

    /**
     * 开启Audio Dump
     */
    @Override
    public int startAudioDump() {
        Trace.i(TAG, "startAudioDump");
        if (mRtcEngine == null) {
            return -501;
        }
        // Set before the engine call, so even a failed start makes release and uploadSdkInfo
        // include the dump directory.
        mCalledAudioDump = true;
        return engineCodeToRtcCode(mRtcEngine.startAudioDump(new File(mDumpPath, AUDIO_DUMP_NAME).getAbsolutePath(), 0));
    }

    /**
     * 关闭Audio Dump
     */
    @Override
    public int stopAudioDump() {
        Trace.i(TAG, "stopAudioDump");
        if (mRtcEngine == null) {
            return -501;
        }
        return engineCodeToRtcCode(mRtcEngine.stopAudioDump());
    }

    /**
     * 开启屏幕共享
     *
     * @param profile                             屏幕共享分辨率类型
     * @param mediaProjectionPermissionResultData 屏幕录制授权结果数据
     * @param mediaProjectionCallback             屏幕共享回调
     */
    @Override
    public int startScreenCapture(int profile, Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        Trace.i(TAG, "startScreenCapture profile: " + profile + " intent: " + mediaProjectionPermissionResultData + " callback: " + mediaProjectionCallback);
        if (mRtcEngine == null) {
            Trace.e(TAG, "startScreenCapture sdk uninitialized");
            return -501;
        }

        /**
         * Ensure profile is in right range
         */
        if (profile < 0 || profile > 2) {
            profile = 2;
            Trace.w(TAG, "startScreenCapture profile illegal so use 1080P");
        }

        /**
         * 关闭视频摄像
         */
        stopLocalVideo();

        // Camera video was stopped just above so startLocalVideo below starts fresh; the
        // screen-cast flag and screen profile are set only if the capturer was created.
        int ret = mRtcEngine.createScreenCastCapturer(mediaProjectionPermissionResultData, mediaProjectionCallback);
        if (ret == 0) {
            HardwareVideoEncoder.setScreenCast(true);
            mUserSelf.screenProfile = screenProfile2videoProfile(profile);
        }

        /**
         * 打开本地视频
         */
        ret = startLocalVideo();
        // If starting video fails the screen profile goes back to -1, so getVideoProfile falls
        // back to the camera profile.
        if (ret != 0) {
            Trace.e(TAG, "startScreenCapture failed: " + ret);
            mUserSelf.screenProfile = -1;
        }
        return engineCodeToRtcCode(ret);
    }

    /**
     * 根据 profile 获得视频类型
     * @param profile profile
     * @return  视频类型
     */
    private int screenProfile2videoProfile(int profile) {
        // Screen profiles 0, 1 and 2 map to video profiles 2, 3 and 4.
        return (profile + 2);
    }


    /**
     * 停止屏幕共享
     */
    @Override
    public void stopScreenCapture() {
        Trace.i(TAG, "stopScreenCapture");

        // The encoder's screen-cast flag is cleared even without an engine; with one, the capturer
        // is destroyed, video stopped and the camera profile restored by resetting screenProfile
        // to -1.
        HardwareVideoEncoder.setScreenCast(false);
        if (mRtcEngine != null) {
            mRtcEngine.destroyScreenCastCapturer();
            stopLocalVideo();
            mUserSelf.screenProfile = -1;
        }
    }

    /**
     * 本地视频输入回调
     *
     * @param videoCallback [回调接口，void onVideoCallback(NERTCVideoFrame frame)，必需在gl线程进行]
     * @param needI420 是否需要 I420 数据
     */
    @Override
    public void setVideoCallback(NERtcVideoCallback videoCallback, boolean needI420) {
        Trace.i(TAG, "setVideoCallback: " + videoCallback);
        if (mRtcEngine == null) return;
        // A null callback removes the frame filter; otherwise one filter instance wraps the
        // callback and reuses its NERtcVideoFrame and byte buffer for every frame.
        if (videoCallback == null) {
            mRtcEngine.setVideoFrameFilter(null);
        } else {
            mRtcEngine.setVideoFrameFilter(new IVideoFrameFilter() {
                NERtcVideoFrame rtcVideoFrame = new NERtcVideoFrame();
                ByteBuffer byteBuffer = null;

                @Override
                public boolean onVideoFrameFilter(VideoFrame frame) {
                    // Size and rotation are copied into the reused frame object each time, so a
                    // reference kept by the callback sees later frames' values.
                    VideoFrame.Buffer buffer = frame.getBuffer();
                    rtcVideoFrame.width = buffer.getWidth();
                    rtcVideoFrame.height = buffer.getHeight();
                    rtcVideoFrame.rotation = frame.getRotation();

                    // The GL thread is created lazily on the first frame and kept in mEglHandler,
                    // the handler that postOnGLThread and release also use.
                    if (mEglHandler == null) {
                        HandlerThread thread = new HandlerThread("OtherEffectThread");
                        thread.start();
                        mEglHandler = new Handler(thread.getLooper());
                    }

                    // Texture frames expose their OES texture id to the callback.
                    if (buffer instanceof TextureBufferImpl) {
                        rtcVideoFrame.textureId = ((TextureBufferImpl) buffer).getTextureId();
                        rtcVideoFrame.format = NERtcVideoFrame.Format.TEXTURE_OES;
                    }

                    VideoFrame.I420Buffer i420Buffer = null;

                    // 需要 I420 数据时拷贝到 byteBuffer 中
                    if (needI420) {
                        i420Buffer = buffer.toI420();
                        // The buffer is reallocated only when the frame size changes; I420 needs
                        // width*height*3/2 bytes, e.g. 640x480 gives 307200 Y bytes plus two
                        // 76800-byte chroma planes, 460800 in all.
                        if (byteBuffer == null || byteBuffer.limit() != buffer.getWidth() * buffer.getHeight() * 3 / 2) {
                            byteBuffer = ByteBuffer.allocateDirect(buffer.getWidth() * buffer.getHeight() * 3 / 2);
                        }
                        // The copy packs the strided Y, U and V planes into the contiguous buffer
                        // starting at position 0.
                        byteBuffer.position(0);
                        YuvHelper.I420Copy(i420Buffer.getDataY(), i420Buffer.getStrideY(), i420Buffer.getDataU(), i420Buffer.getStrideU(),
                                i420Buffer.getDataV(), i420Buffer.getStrideV(), byteBuffer, rtcVideoFrame.width, rtcVideoFrame.height);
                        rtcVideoFrame.data = byteBuffer.array();
                    }

                    final VideoFrame.I420Buffer finalI420Buffer = i420Buffer;
                    // invokeAtFrontUninterruptibly runs the block on the GL thread ahead of queued
                    // work and waits for it, so the frame and its I420 copy stay valid while the
                    // callback runs.
                    ThreadUtils.invokeAtFrontUninterruptibly(mEglHandler, () -> {
                        // The EglBase is created once, on the GL thread, sharing the engine's
                        // context, with a dummy pbuffer surface made current so the callback can
                        // make GL calls on the engine's textures.
                        if (mEglBase == null) {
                            mEglBase = EglBase.create(mRtcEngine.getEglSharedContext(), EglBase.CONFIG_PIXEL_BUFFER);
                            mEglBase.createDummyPbufferSurface();
                            mEglBase.makeCurrent();
                        }

                        boolean filter = videoCallback.onVideoCallback(rtcVideoFrame);
                        // The I420 copy is released after the callback returns, still on the GL
                        // thread.
                        if (finalI420Buffer != null)
                            finalI420Buffer.release();
                        // When the callback returns true for a texture frame, the frame takes the
                        // texture id the callback left in rtcVideoFrame and is marked RGB, so the
                        // processed texture continues down the pipeline.
                        if (filter) {
                            if (buffer instanceof TextureBufferImpl) {
                                ((TextureBufferImpl) buffer).setTextureId(rtcVideoFrame.textureId);
                                ((TextureBufferImpl) buffer).setType(VideoFrame.TextureBuffer.Type.RGB);
                            }
                        }
                    });
                    // The filter returns true for every frame; whether the processed texture
                    // replaces the original is decided by the callback's own return value above.
                    return true;
                }
            });
        }
    }

    /**
     * 设置 SDK 音频数据监听 可以获取音频原始数据
     * @param audioFrameObserver 数据监听回调器
     * @return 是否成功
     */
    @Override
    public int setAudioFrameObserver(NERtcAudioFrameObserver audioFrameObserver) {
        // The observer is wrapped by NERtcLavaAudioAdapter before it reaches the engine, and null
        // removes the filter; the constant -100000 is returned whether or not an engine exists.
        if (mRtcEngine != null) {
            if (audioFrameObserver != null) {
                mRtcEngine.setAudioFrameFilter(NERtcLavaAudioAdapter.wrapObserver(audioFrameObserver));
            } else {
                mRtcEngine.setAudioFrameFilter(null);
            }
        }
        return -100000;
    }

    /**
     * 设置音频采集数据回调格式
     * @param format  格式配置
     * @return  配置是否成功
     */
    @Override
    public int setRecordingAudioFrameParameters(NERtcAudioFrameRequestFormat format) {
        if (mRtcEngine != null) {
            if (format != null) {
                // Channels and sample rate must both be non-zero; a failing Checker.checkArgument
                // ends the call before the engine sees the format.
                Checker.checkArgument(format.getChannels() != 0, "format channels is 0");
                Checker.checkArgument(format.getSampleRate() != 0, "format sampleRate is 0");
                mRtcEngine.setRecordingAudioFrameParameters(NERtcLavaAudioAdapter.wrapReqFormat(format));
            } else {
                mRtcEngine.setRecordingAudioFrameParameters(null);
            }
        }
        return -100000;
    }

    /**
     * 设置音频播放数据回调格式
     * @param format  格式配置
     * @return  配置是否成功
     */
    @Override
    public int setPlaybackAudioFrameParameters(NERtcAudioFrameRequestFormat format) {
        // Same validation and null handling as the recording format.
        if (mRtcEngine != null) {
            if (format != null) {
                Checker.checkArgument(format.getChannels() != 0, "format channels is 0");
                Checker.checkArgument(format.getSampleRate() != 0, "format sampleRate is 0");
                mRtcEngine.setPlaybackAudioFrameParameters(NERtcLavaAudioAdapter.wrapReqFormat(format));
            } else {
                mRtcEngine.setPlaybackAudioFrameParameters(null);
            }
        }
        return -100000;
    }

    /**
     * 在OpenGL线程中调用
     *
     * @param runnable
     */
    @Override
    public void postOnGLThread(Runnable runnable) {
        // Before the first video-callback frame has created the GL thread, or after release, the
        // runnable is silently dropped.
        if (mEglHandler != null)
            mEglHandler.post(runnable);
    }

    /**
     * 设置统计数据回调
     *
     * @param observer observer == null 时候取消回调
     */
    @Override
    public void setStatsObserver(NERtcStatsObserver observer) {
        // Read on every stats cycle by statsToObserver; release clears it.
        mStatsObserver = observer;
    }

    /**
     * 开启/关闭音量提示
     *
     * @param enable   设为true后启动对各路音频音量大小值的评估
     * @param interval 音量提示的时间间隔设置ms
     * @return
     */
    @Override
    public int enableAudioVolumeIndication(boolean enable, int interval) {
        Trace.i(TAG, "enableAudioVolumeIndication: " + enable + " interval: " + interval);
        if (mRtcEngine == null) {
            Trace.e(TAG, "startAudioMixing failed sdk uninitialized !");
            return -501;
        }
        // The flag gates both volume callbacks; disabling only clears it and leaves the engine's
        // interval as it was.
        mIsAudioLevelCallback = enable;
        if (enable) {
            return engineCodeToRtcCode(mRtcEngine.setAudioLevelCallbackInterval(interval));
        }
        return 0;
    }

    /**
     * SDK Volume 范围在 [0~100] 内部 Lava Volume 范围在 [0~255]
     * @param volume SDK Volume
     * @return 内部 Lava Volume
     */
    private int sdkVolumeToLavaVolume(int volume) {
        // Integer scaling from 0..100 to 0..255, e.g. 50 gives 12750 / 100 = 127.
        return volume * 255 / 100;
    }

    /**
     * SDK Volume 范围在 [0~100] 内部 Lava Volume 范围在 [0~255]
     * @param volume 内部 Lava Volume
     * @return SDK Volume
     */
    private int lavaVolumeToSdkVolume(int volume) {
        // The reverse scaling truncates, e.g. 127 gives 12700 / 255 = 49, so a volume set to 50
        // can read back as 49.
        return volume * 100 / 255;
    }

    /**
     * 开启混音功能
     *
     * @param option 混音配置
     * @return
     */
    @Override
    public int startAudioMixing(NERtcCreateAudioMixingOption option) {
        Trace.i(TAG, "startAudioMixing: " + option);
        // Option and path are checked before the engine, so a bad argument returns -400 even
        // before init.
        if (option == null || TextUtils.isEmpty(option.path)) {
            Trace.e(TAG, "startAudioMixing illegal argument !");
            return -400;
        }
        if (mRtcEngine == null) {
            Trace.e(TAG, "startAudioMixing failed sdk uninitialized !");
            return -501;
        }

        // Only one mixing task can exist; until stopAudioMixing clears it, another start returns
        // -500.
        if (mAudioMixingTask != null) {
            Trace.e(TAG, "startAudioMixing failed the previous audioMixing is not stopped yet");
            return -500;
        }
        RtcAudioTask task = new RtcAudioTask();
        // Type 0 is the file type also used for effects; loopCount is not passed to the engine but
        // counted down in onAudioMixTaskStateChanged.
        task.type = 0;
        task.path = option.path;
        task.loopCount = option.loopCount;
        task.playbackEnabled = option.playbackEnabled;
        task.playbackVolume = option.playbackVolume;
        task.sendEnabled = option.sendEnabled;
        task.sendVolume = option.sendVolume;
        // Volumes are converted to the engine's 0..255 scale; a negative id is an engine error and
        // is returned unchanged as the result.
        long taskId = mRtcEngine.createAudioMixTask(task.type, task.path, task.sendEnabled, sdkVolumeToLavaVolume(task.sendVolume), task.playbackEnabled, sdkVolumeToLavaVolume(task.playbackVolume));
        if (taskId < 0) {
            Trace.e(TAG, "startAudioMixing failed: " + taskId);
            return (int) taskId;
        }
        task.taskId = taskId;
        // The task is added to the mixer and cached only after creation succeeded, so a non-null
        // mAudioMixingTask always holds a valid task id.
        mRtcEngine.addMixTask(task.taskId);
        mAudioMixingTask = task;
        Trace.i(TAG, "startAudioMixing success");
        return 0;
    }

    /**
     * 停止混音
     *
     * @return
     */
    @Override
    public int stopAudioMixing() {
        Trace.i(TAG, "stopAudioMixing");
        // Every mixing control shares this guard: no task or no engine returns -500.
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e(TAG, "stopAudioMixing failed AudioMixing not started");
            return -500;
        }
        // Removing the task and clearing the cache allows a new startAudioMixing.
        mRtcEngine.removeMixTask(mAudioMixingTask.taskId);
        mAudioMixingTask = null;
        return 0;
    }

    /**
     * 暂停混音播放
     *
     * @return
     */
    @Override
    public int pauseAudioMixing() {
        Trace.i(TAG, "pauseAudioMixing");
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e(TAG, "pauseAudioMixing failed AudioMixing not started");
            return -500;
        }
        mRtcEngine.pauseMixTask(mAudioMixingTask.taskId);
        // paused is bookkeeping only; the engine's result is not checked and 0 is returned.
        mAudioMixingTask.paused = true;
        return 0;
    }

    /**
     * 恢复混音播放
     *
     * @return
     */
    @Override
    public int resumeAudioMixing() {
        Trace.i(TAG, "resumeAudioMixing");
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e(TAG, "resumeAudioMixing failed AudioMixing not started");
            return -500;
        }
        mRtcEngine.resumeMixTask(mAudioMixingTask.taskId);
        mAudioMixingTask.paused = false;
        return 0;
    }

    /**
     * 调整混音文件发送音量大小
     *
     * @param volume 调整音量
     * @return
     */
    @Override
    public int setAudioMixingSendVolume(int volume) {
        Trace.i(TAG, "setAudioMixingSendVolume: " + volume);
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e(TAG, "setAudioMixingSendVolume failed AudioMixing not started");
            return -500;
        }
        // The SDK-scale value is cached, but the getter reads the engine and scales back, so it
        // may differ by rounding, e.g. set 50, read 49.
        mRtcEngine.setMixSendVolume(mAudioMixingTask.taskId, sdkVolumeToLavaVolume(volume));
        mAudioMixingTask.sendVolume = volume;
        return 0;
    }

    /**
     * 获取混音文件发送音量大小
     *
     * @return
     */
    @Override
    public int getAudioMixingSendVolume() {
        Trace.i(TAG, "getAudioMixingSendVolume");
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e(TAG, "getAudioMixingSendVolume failed AudioMixing not started");
            return -500;
        }
        return lavaVolumeToSdkVolume(mRtcEngine.getMixSendVolume(mAudioMixingTask.taskId));
    }

    /**
     * 调整混音文件本地播放音量大小
     *
     * @param volume 调整音量
     * @return
     */
    @Override
    public int setAudioMixingPlaybackVolume(int volume) {
        Trace.i(TAG, "setAudioMixingPlaybackVolume: " + volume);
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e(TAG, "setAudioMixingPlaybackVolume failed AudioMixing not started");
            return -500;
        }
        mRtcEngine.setMixPlayVolume(mAudioMixingTask.taskId, sdkVolumeToLavaVolume(volume));
        mAudioMixingTask.playbackVolume = volume;
        return 0;
    }

    /**
     * 获取混音文件本地播放音量大小
     *
     * @return
     */
    @Override
    public int getAudioMixingPlaybackVolume() {
        Trace.i(TAG, "getAudioMixingPlaybackVolume");
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e(TAG, "getAudioMixingPlaybackVolume failed AudioMixing not started");
            return -500;
        }
        return lavaVolumeToSdkVolume(mRtcEngine.getMixPlayVolume(mAudioMixingTask.taskId));
    }

    /**
     * 获取混音文件时长
     *
     * @return
     */
    @Override
    public long getAudioMixingDuration() {
        Trace.i(TAG, "getAudioMixingDuration");
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e(TAG, "getAudioMixingDuration failed AudioMixing not started");
            return -500L;
        }
        // Returned straight from the engine; -500 signals that no mixing task is active.
        return mRtcEngine.getMixDuration(mAudioMixingTask.taskId);
    }


    /**
     * 获取混音文件当前播放位置
     *
     * @return
     */
    @Override
    public long getAudioMixingCurrentPosition() {
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e(TAG, "getAudioMixingCurrentPosition failed AudioMixing not started");
            return -500L;
        }
        return mRtcEngine.getMixCurrentTimestamp(mAudioMixingTask.taskId);
    }

    /**
     * 调整混音文件当前播放位置
     *
     * @param timestampMs 指定的位置 单位ms
     * @return
     */
    @Override
    public int setAudioMixingPosition(long timestampMs) {
        Trace.i(TAG, "setAudioMixingPosition: " + timestampMs);
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e(TAG, "setAudioMixingPosition failed AudioMixing not started");
            return -500;
        }
        // timestampMs is passed to the engine unchecked, and 0 is returned whatever the engine
        // does.
        mRtcEngine.seekMixTask(mAudioMixingTask.taskId, timestampMs);
        return 0;
    }

    /**
     * 播放音效
     *
     * @param effectId            音效ID
     * @param neRtcAudioEffectOption 音效配置
     */
    @Override
    public int playEffect(int effectId, NERtcCreateAudioEffectOption neRtcAudioEffectOption) {
        Trace.i(TAG, "playEffect: " + effectId + " option: " + neRtcAudioEffectOption);
        if (mRtcEngine == null) {
            Trace.e(TAG, "playEffect failed sdk uninitialized !");
            return -501;
        }
        // An existing effect id is resumed and the option ignored, so replaying after stopEffect,
        // which rewound to 0 and paused, starts from the beginning; a different file needs a
        // different id.
        RtcAudioTask task = mAudioEffectTasks.get(effectId);
        if (task == null) {
            // The option is required only for an id not yet cached.
            if (neRtcAudioEffectOption == null) {
                Trace.e(TAG, "playEffect illegal argument !");
                return -400;
            }
            task = new RtcAudioTask();
            task.type = 0;
            task.path = neRtcAudioEffectOption.path;
            task.loopCount = neRtcAudioEffectOption.loopCount;
            task.playbackEnabled = neRtcAudioEffectOption.playbackEnabled;
            task.playbackVolume = neRtcAudioEffectOption.playbackVolume;
            task.sendEnabled = neRtcAudioEffectOption.sendEnabled;
            task.sendVolume = neRtcAudioEffectOption.sendVolume;
            long taskId = mRtcEngine.createAudioMixTask(task.type, task.path, task.sendEnabled, sdkVolumeToLavaVolume(task.sendVolume), task.playbackEnabled, sdkVolumeToLavaVolume(task.playbackVolume));
            if (taskId < 0) {
                Trace.e(TAG, "playEffect failed: " + taskId);
                return (int) taskId;
            }
            task.taskId = taskId;
            // externalId keeps the caller's id so onAudioMixTaskStateChanged and the all-effects
            // loops can map engine task ids back to it.
            task.externalId = effectId;
            mRtcEngine.addMixTask(task.taskId);
            Trace.i(TAG, "playEffect " + effectId + " success");
            mAudioEffectTasks.put(effectId, task);
        } else {
            mRtcEngine.resumeMixTask(task.taskId);
        }

        return 0;
    }

    /**
     * 停止播放音效
     *
     * @param effectId 音效ID
     */
    @Override
    public int stopEffect(int effectId) {
        Trace.i(TAG, "stopEffect: " + effectId);
        if (mRtcEngine == null) {
            Trace.e(TAG, "stopEffect failed sdk uninitialized !");
            return -501;
        }
        RtcAudioTask task = mAudioEffectTasks.get(effectId);
        if (task == null) {
            Trace.e(TAG, "stopEffect failed, effectId does not exist");
            return -400;
        }
        // Stopping is a rewind plus pause; the task stays registered, so playEffect with the same
        // id resumes it from the start.
        mRtcEngine.seekMixTask(task.taskId, 0);
        mRtcEngine.pauseMixTask(task.taskId);
        return 0;
    }

    /**
     * 停止所有音效文件播放
     */
    @Override
    public int stopAllEffects() {
        Trace.i(TAG, "stopAllEffects");
        // Each cached effect is stopped by its external id; stopEffect removes nothing, so the
        // index loop over a fixed size stays valid.
        int len = mAudioEffectTasks.size();
        for (int i = 0; i < len; i++) {
            RtcAudioTask task = mAudioEffectTasks.valueAt(i);
            stopEffect(task.externalId);
        }
        return 0;
    }

    /**
     * 暂停播放音效
     *
     * @param effectId 音效ID
     */
    @Override
    public int pauseEffect(int effectId) {
        Trace.i(TAG, "pauseEffect: " + effectId);
        if (mRtcEngine == null) {
            Trace.e(TAG, "pauseEffect failed sdk uninitialized !");
            return -501;
        }
        RtcAudioTask task = mAudioEffectTasks.get(effectId);
        if (task == null) {
            Trace.e(TAG, "pauseEffect failed, effectId does not exist");
            return -400;
        }
        mRtcEngine.pauseMixTask(task.taskId);
        task.paused = true;
        return 0;
    }

    /**
     * 继续播放音效
     *
     * @param effectId 音效ID
     */
    @Override
    public int resumeEffect(int effectId) {
        Trace.i(TAG, "resumeEffect: " + effectId);
        if (mRtcEngine == null) {
            Trace.e(TAG, "resumeEffect failed sdk uninitialized !");
            return -501;
        }
        RtcAudioTask task = mAudioEffectTasks.get(effectId);
        if (task == null) {
            Trace.e(TAG, "resumeEffect failed, effectId does not exist");
            return -400;
        }
        mRtcEngine.resumeMixTask(task.taskId);
        task.paused = false;
        return 0;
    }

    /**
     * 暂停播放所有音效
     */
    @Override
    public int pauseAllEffects() {
        Trace.i(TAG, "pauseAllEffects");
        int len = mAudioEffectTasks.size();
        for (int i = 0; i < len; i++) {
            RtcAudioTask task = mAudioEffectTasks.valueAt(i);
            pauseEffect(task.externalId);
        }
        return 0;
    }

    /**
     * 继续播放所有音效
     */
    @Override
    public int resumeAllEffects() {
        Trace.i(TAG, "resumeAllEffects");
        // Resumes every cached effect, including ones that were stopped rather than paused; those
        // play again from position 0.
        int len = mAudioEffectTasks.size();
        for (int i = 0; i < len; i++) {
            RtcAudioTask task = mAudioEffectTasks.valueAt(i);
            resumeEffect(task.externalId);
        }
        return 0;
    }

    /**
     * 设置音效发送音量的大小
     *
     * @param effectId 音效ID
     * @param volume   调整音量大小
     */
    @Override
    public int setEffectSendVolume(int effectId, int volume) {
        Trace.i(TAG, "setEffectSendVolume: " + effectId + " volume: " + volume);
        if (mRtcEngine == null) {
            Trace.e(TAG, "setEffectSendVolume failed sdk uninitialized !");
            return -501;
        }
        RtcAudioTask task = mAudioEffectTasks.get(effectId);
        if (task == null) {
            Trace.e(TAG, "setEffectSendVolume failed, effectId does not exist");
            return -400;
        }
        // Converted to the engine's scale, e.g. 100 becomes 255.
        mRtcEngine.setMixSendVolume(task.taskId, sdkVolumeToLavaVolume(volume));
        task.sendVolume = volume;
        return 0;
    }

    /**
     * 获取音效发送音量的大小
     *
     * @param effectId 音效ID
     */
    @Override
    public int getEffectSendVolume(int effectId) {
        Trace.i(TAG, "getEffectSendVolume: " + effectId);
        if (mRtcEngine == null) {
            Trace.e(TAG, "getEffectSendVolume failed sdk uninitialized !");
            return -501;
        }
        RtcAudioTask task = mAudioEffectTasks.get(effectId);
        if (task == null) {
            Trace.e(TAG, "getEffectSendVolume failed, effectId does not exist");
            return -400;
        }
        // Read back from the engine and scaled down, e.g. 255 becomes 100.
        return lavaVolumeToSdkVolume(mRtcEngine.getMixSendVolume(task.taskId));
    }

    /**
     * 设置音效本地播放音量大小
     *
     * @param effectId 音效ID
     * @param volume   调整音量大小
     */
    @Override
    public int setEffectPlaybackVolume(int effectId, int volume) {
        Trace.i(TAG, "setEffectPlaybackVolume: " + effectId + " volume: " + volume);
        if (mRtcEngine == null) {
            Trace.e(TAG, "setEffectPlaybackVolume failed sdk uninitialized !");
            return -501;
        }
        RtcAudioTask task = mAudioEffectTasks.get(effectId);
        if (task == null) {
            Trace.e(TAG, "setEffectPlaybackVolume failed, effectId does not exist");
            return -400;
        }
        mRtcEngine.setMixPlayVolume(task.taskId, sdkVolumeToLavaVolume(volume));
        task.playbackVolume = volume;
        return 0;
    }

    /**
     * 获取音效本地播放音量大小
     *
     * @param effectId 音效ID
     */
    @Override
    public int getEffectPlaybackVolume(int effectId) {
        Trace.i(TAG, "getEffectPlaybackVolume: " + effectId);
        if (mRtcEngine == null) {
            Trace.e(TAG, "getEffectPlaybackVolume failed sdk uninitialized !");
            return -501;
        }
        RtcAudioTask task = mAudioEffectTasks.get(effectId);
        if (task == null) {
            Trace.e(TAG, "getEffectPlaybackVolume failed, effectId does not exist");
            return -400;
        }
        return lavaVolumeToSdkVolume(mRtcEngine.getMixPlayVolume(task.taskId));
    }

    /**
     * 开启/关闭耳返
     *
     * @param enable 是否开启耳返 true 打开 false 关闭
     * @param volume 调整音量大小 [0-->100]
     */
    @Override
    public int enableEarback(boolean enable, int volume) {
        if (mRtcEngine == null) {
            Trace.e(TAG, "enableEarback failed sdk uninitialized !");
            return -501;
        }
        Trace.i(TAG, "enableEarback: " + enable + " volume: " + volume);
        // The ear-monitoring task (type 2) is created once, with no file path and the given
        // playback volume; later calls only pause or resume it, so the volume argument counts only
        // on this first call.
        if (mAudioEarBackTask == null) {
            RtcAudioTask task = new RtcAudioTask();
            task.type = 2;
            task.playbackVolume = volume;
            long taskId = mRtcEngine.createAudioMixTask(task.type, task.path, task.sendEnabled, sdkVolumeToLavaVolume(task.sendVolume), task.playbackEnabled, sdkVolumeToLavaVolume(task.playbackVolume));
            if (taskId < 0) {
                Trace.e(TAG, "enableEarback failed: " + taskId);
                return (int) taskId;
            }
            task.taskId = taskId;
            mRtcEngine.addMixTask(task.taskId);
            mAudioEarBackTask = task;
            Trace.i(TAG, "enableEarback success");
        }

        // Enabling resumes and disabling pauses the same task; clearAudioMixingTask at join or
        // release drops it, so the next enableEarback creates a fresh one.
        if (enable) {
            mRtcEngine.resumeMixTask(mAudioEarBackTask.taskId);
        } else {
            mRtcEngine.pauseMixTask(mAudioEarBackTask.taskId);
        }
        return 0;
    }

    /**
     * 设置耳返音量
     *
     * @param volume 调整音量大小
     */
    @Override
    public int setEarbackVolume(int volume) {
        Trace.i(TAG, "setEarbackVolume: " + volume);
        // Requires the task created by enableEarback; otherwise -500.
        if (mAudioEarBackTask == null || mRtcEngine == null) {
            Trace.e(TAG, "setEarbackVolume failed AudioMixing not started");
            return -500;
        }
        mRtcEngine.setMixPlayVolume(mAudioEarBackTask.taskId, sdkVolumeToLavaVolume(volume));
        return 0;
    }

    /**
     * 设置播放设备静音
     *
     * @param mute true 不使用播放设备 false 使用播放设备
     * @note 默认情况下不闭音， 即可以收到远端音频的播放。 在某些场景下我们希望采集远端音频存档，但是不希望从播放设备中播放出去，即用该API关闭SDK中所有播放设备的使用。
     */
    @Override
    public int setPlayoutDeviceMute(boolean mute) {
        Trace.i(TAG, "setPlayoutDeviceMute: " + mute);
        if (mRtcEngine == null) {
            return -501;
        }
        int ret = mRtcEngine.setPlayoutDeviceMute(mute);
        // The cache changes only on success, so isPlayoutDeviceMute reflects what the engine
        // accepted.
        if (ret == 0) {
            mPlayoutMute = mute;
        }
        return engineCodeToRtcCode(ret);
    }

    /**
     * 返回播放设备是否闭音
     */
    @Override
    public boolean isPlayoutDeviceMute() {
        return mPlayoutMute;
    }

    /**
     * 设置采集设备静音
     *
     * @param mute true 不使用录制设备 false 正常使用录制设备
     * @note 默认情况下开启录制， 即可以向远端发送音频数据。 在某些场景下我们关闭音频采集device，实施音频静音操作，即用该接口关闭SDK中所有录制设备的使用。
     */
    @Override
    public int setRecordDeviceMute(boolean mute) {
        Trace.i(TAG, "setRecordDeviceMute: " + mute);
        if (mRtcEngine == null) {
            return -501;
        }
        int ret = mRtcEngine.setRecordDeviceMute(mute);
        if (ret == 0) {
            mRecordMute = mute;
        }
        return engineCodeToRtcCode(ret);
    }

    /**
     * 返回采集设备是否闭音
     */
    @Override
    public boolean isRecordDeviceMute() {
        return mRecordMute;
    }

    /**
     * 上传SDK日志
     */
    @Override
    public void uploadSdkInfo() {
        Trace.i(TAG, "uploadSdkInfo");
        // Uploads on demand with the current session id, channel id and uid; unlike release, it
        // does not depend on mNeedUploadLog.
        UploadFileRequest.commit(mSessionId, mOption.logDir, mChannelId, mUserSelf.userId, UploadType.LOG);
        if (mCalledAudioDump) {
            UploadFileRequest.commit(mSessionId, mDumpPath, mChannelId, mUserSelf.userId, UploadType.AUDIO_DUMP);
        }
    }

    /**
     * 参数配置
     */
    @Override
    public void setParameters(NERtcParameters parameters) throws IllegalArgumentException {
        if (parameters != null) {
            // The raw parameter set is kept for printParams at init; an empty set returns without
            // changing any field.
            mRtcParameters = parameters.getRawParameters();
            Set<String> keys = mRtcParameters.keys();
            if (keys.isEmpty()) {
                return;
            }
            // Multi-person mode is read first because it switches automatic video subscription
            // off; the next key can enable it only outside multi mode, e.g. multi true with
            // auto-subscribe true still yields false.
            if (mRtcParameters.containsKey("key_session_multi_mode")) {
                mMultiMode = parameters.getBoolean(NERtcParameters.KEY_SESSION_MULTI_MODE);
                mAutoSubscribeVideo = !mMultiMode;
            }
            if (mRtcParameters.containsKey("key_auto_subscribe_video")) {
                mAutoSubscribeVideo = parameters.getBoolean(NERtcParameters.KEY_AUTO_SUBSCRIBE_VIDEO) && !mMultiMode;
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
            if (mRtcParameters.containsKey("key_video_adapt")) {
                mVideoAdapt = parameters.getBoolean(NERtcParameters.KEY_VIDEO_ADAPT);
            }
            // Only the exact value "media_codec_hardware" selects hardware encoding and any other
            // string selects software; like the decode mode, it matters only for the next init.
            if (mRtcParameters.containsKey("key_video_encode_mode")) {
                String videoEncodeMode = parameters.getString(NERtcParameters.KEY_VIDEO_ENCODE_MODE);
                mHWEncode = "media_codec_hardware".equals(videoEncodeMode);
            }
            if (mRtcParameters.containsKey("key_video_decode_mode")) {
                String videoDecodeMode = parameters.getString(NERtcParameters.KEY_VIDEO_DECODE_MODE);
                mHWDecode = "media_codec_hardware".equals(videoDecodeMode);
            }
            // Live mode goes into the channel request and into setLiveStreamEnable at join time.
            if (mRtcParameters.containsKey("key_publish_self_stream")) {
                mLiveMode = parameters.getBoolean(NERtcParameters.KEY_PUBLISH_SELF_STREAM);
            }
            // Encryption is read from the raw parameters by key name, and only the next init
            // passes it to the engine.
            if (mRtcParameters.containsKey("key_data_encrypt_mode")) {
                mEncryptEnabled = mRtcParameters.getBoolean("key_data_encrypt_mode");
            }
        }
    }

    /**
     * 创建房间预创建房间任务
     *
     * @param token       token
     * @param channelName 房间名称
     * @param uid         创建房间的用户ID
     */
    private void createChannelImpl(String token, String channelName, long uid, NERtcLiveStreamTaskOption[] taskOptions) {
        // The uid is stored globally before the request so later engine joins and reports use it.
        GlobalRef.localUid = uid;
        /**
         * 发送创建房间信息至服务器
         */
        ChannelRequest channelRequest = new ChannelRequest(token, channelName, uid, mAppkey,
                mMultiMode, mLiveMode, taskOptions);
        // The HTTP request blocks, so it runs on the shared misc thread with a 5000 ms timeout and
        // posts its result back to the main thread.
        SharedThread.getMisc().getHandler().post(() -> {
            HttpStack.HttpStackResponse response = channelRequest.doPost(GlobalRef.applicationContext, NetworkMonitor.getInstance().getCurrentConnectionType(), 5000);
            int ret = 0;
            // A null response maps to 408, a non-200 HTTP status is passed through, a server code
            // other than 200 is passed through, and a parse error gives 500; only success stores
            // the returned channel id.
            if (response == null) {
                Trace.e(TAG, "createChannel request error response is null ");
                ret = 408;
            } else {
                Trace.i(TAG, "createChannel response: " + response.toString());
                if (response.code != 200) {
                    Trace.e(TAG, "createChannel request error http failed -> " + response.code);
                    ret = response.code;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response.result);
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            mChannelId = jsonObject.getLong("cid");
                            Trace.i(TAG, "createChannel success");
                        } else {
                            ret = code;
                            Trace.i(TAG, "createChannel failed code: " + ret);
                        }
                    } catch (Exception e) {
                        ret = 500;
                        Trace.e(TAG, "createChannel parse response error:  " + e.getMessage());
                    }
                }
            }
            /**
             * 主线程发出回调事件
             */
            int result = ret;
            // Only NERtcCallbackEx listeners receive the result; mChannelId is read when this
            // posted block runs.
            mUIHandler.post(() -> {
                NERtcCallbackEx callbackEx = getCallbackEx();
                if (callbackEx != null) {
                    callbackEx.onPreCreateChannel(result, mChannelId);
                }
            });
        });
    }

    /**
     * 加入频道
     * @param token token 值
     * @param channelName 频道name
     * @param uid 用户ID
     */
    private void joinChannelImpl(String token, String channelName, long uid) {
        GlobalRef.localUid = uid;

        /**
         * 发送请求
         */
        ChannelRequest channelRequest = new ChannelRequest(token, channelName, uid, mAppkey, mMultiMode, mLiveMode);
        // Runs the blocking config request on the misc thread. enableRoll marks every failure
        // path, which resets mStatus to NONE, reports the login result and posts onJoinChannel
        // with the error; the success path instead hands engine setup to the main thread and waits
        // for onJoinRoom.
        SharedThread.getMisc().getHandler().post(() -> {
            HttpStack.HttpStackResponse response = channelRequest.doPost(GlobalRef.applicationContext, NetworkMonitor.getInstance().getCurrentConnectionType(), 5000);
            int ret = 0;
            boolean enableRoll = false;
            // Failure codes: no response gives 408, a non-200 HTTP status gives 500, an unparsable
            // body gives 500, server codes 600, 403 and 414 pass through, and any other server
            // code gives 500.
            if (response == null) {
                Trace.e(TAG, "joinChannel request error response is null ");
                ret = 408;
                enableRoll = true;
                mStatus = STATUS_NONE;
            } else {
                Trace.i(TAG, "joinChannel response: " + response.toString());
                if (response.code != 200) {
                    Trace.e(TAG, "joinChannel request error http failed -> " + response.code);
                    ret = 500;
                    enableRoll = true;
                    mStatus = STATUS_NONE;
                } else {
                    RtcServerConfigParser rtcServerConfigParser = null;
                    try {
                        rtcServerConfigParser = new RtcServerConfigParser(response.result);
                    } catch (Exception e) {
                        Trace.e(TAG, "joinChannel response parse failed " + e.getMessage());
                    }
                    if (rtcServerConfigParser != null && rtcServerConfigParser.getCode() == 200) {
                        RtcConfig rtcConfig = rtcServerConfigParser.getConfig();
                        mChannelId = rtcConfig.channel;
                        // A reporting session id is an MD5 over a string built from channel id,
                        // uid and the current time, so each join gets a new one.
                        mSessionId = MD5.md5(mChannelId + uid + String.valueOf(System.currentTimeMillis()));
                        rtcConfig.userId = uid;
                        rtcConfig.encrypt_type = 0;
                        // A proxy set through the public API is copied field by field into the
                        // config; without one the config's proxy is left as parsed.
                        if (mNetworkProxy != null) {
                            RtcConfig.NetworkProxy networkProxy = new RtcConfig.NetworkProxy();
                            networkProxy.scheme = mNetworkProxy.scheme;
                            networkProxy.userName = mNetworkProxy.userName;
                            networkProxy.userPassword = mNetworkProxy.userPassword;
                            networkProxy.host = mNetworkProxy.host;
                            networkProxy.port = mNetworkProxy.port;
                            rtcConfig.networkProxy = networkProxy;
                        }

                        // The media server is the first entry of the first TURN list in the
                        // response, which compatibility data may replace; the same value goes into
                        // login reports.
                        mMediaServer = rtcConfig.turn.get(0).get(0);
                        if (Compat.contains(CompatibleKey.KEY_NET_SERVER_TURN)) {
                            mMediaServer = Compat.adaptString(CompatibleKey.KEY_NET_SERVER_TURN, mMediaServer);
                        }

                        RtcLogTrace logTrace = rtcConfig.logTrace;
                        // Logs are uploaded on release only when the response carried a log-trace
                        // section.
                        mNeedUploadLog = logTrace != null;
                        // Engine setup runs on the main thread; release may have run meanwhile,
                        // hence the null check on the engine.
                        mUIHandler.post(() -> {
                            if (mRtcEngine != null) {
                                /**
                                 * 设置媒体服务器地址
                                 */
                                RTCServerParam serverParam = new RTCServerParam();
                                serverParam.setServerURI(mMediaServer);
                                serverParam.setToken(rtcConfig.token);
                                // STUN is configured only for one-to-one sessions without any
                                // server recording, and the STUN username and password are always
                                // cleared.
                                if (rtcConfig.stun != null && !rtcConfig.stun.isEmpty()) {
                                    if (!mMultiMode && !mServerRecordVideo && !mServerRecordAudio && !mServerRecordSpeaker) {
                                        serverParam.setStunServerURI(rtcConfig.stun.get(0));
                                    }
                                }
                                serverParam.setStunServerUsername(null);
                                serverParam.setStunServerPassword(null);
                                mRtcEngine.updateServerURL(serverParam);

                                if (rtcConfig.relayAddrs != null && rtcConfig.relayToken != null) {
                                    RTCIceServerParam iceServerParam = new RTCIceServerParam();
                                    iceServerParam.setUsername(rtcConfig.relayToken);
                                    iceServerParam.setPassword(uid + "/" + mChannelId);
                                    String prefix = "turn" + ":";
                                    List<String> iceServerURIs = new ArrayList<>();
                                    for (String uri : rtcConfig.relayAddrs) {
                                        if (!uri.startsWith(prefix)) {
                                            uri = prefix + uri;
                                        }
                                        iceServerURIs.add(uri);
                                    }
                                    iceServerParam.setUrls(iceServerURIs);
                                    mRtcEngine.updateRelayServerURL(iceServerParam);
                                }
                                /**
                                 * 设置服务器录制参数
                                 */
                                mRecordParam = new RTCRecordParam();
                                // The record parameters are kept in mRecordParam because
                                // reJoinInternal sends them again before rejoining.
                                mRecordParam.setHost(mServerRecordSpeaker);
                                mRecordParam.setRecordType(mServerRecordMode);
                                mRecordParam.setSupportAudioRecord(mServerRecordAudio);
                                mRecordParam.setSupportVideoRecord(mServerRecordVideo);
                                mRecordParam.setCaller(false);
                                mRecordParam.setLayout(null);
                                mRtcEngine.setRecordParam(mRecordParam);
                                // Stats every 2000 ms; onSystemStats and statsToObserver rely on
                                // this same interval when turning byte counts into rates.
                                mRtcEngine.setStatsInterval(STATS_INTERVAL);

                                if (rtcConfig.srtp != null) {
                                    mRtcEngine.setEncrypt(rtcConfig.srtp);
                                }

                                /**
                                 * 设置是否开启直播流模式
                                 */
                                mRtcEngine.setLiveStreamEnable(mLiveMode);

                                // The last argument is true in one-to-one mode. A non-zero return
                                // is reported at once through onJoinChannel; on success the
                                // speaker cache is set to on and the outcome arrives later through
                                // onJoinRoom.
                                int result = mRtcEngine.joinRoom(mChannelId, String.valueOf(mChannelId), GlobalRef.localUid, String.valueOf(GlobalRef.localUid), !mMultiMode);
                                if (result != 0) {
                                    if (mCallback != null) {
                                        mCallback.onJoinChannel(engineCodeToRtcCode(result), mChannelId);
                                    }
                                } else if (mUserSelf != null) {
                                    mUserSelf.isSpeakerphoneOn = true;
                                }
                            }
                        });
                    } else {
                        // A rejected or unparsable config returns the status to NONE, so
                        // joinChannel can be retried.
                        enableRoll = true;
                        mStatus = STATUS_NONE;
                        if (rtcServerConfigParser == null) {
                            ret = 500;
                        } else if (rtcServerConfigParser.getCode() == 600) {
                            ret = 600;
                        } else if (rtcServerConfigParser.getCode() == 403) {
                            ret = 403;
                        } else if (rtcServerConfigParser.getCode() == 414) {
                            ret = 414;
                        } else {
                            ret = 500;
                        }
                    }
                }
            }

            // Only failure paths reach this; a successful join reports its login from onJoinRoom
            // instead.
            if (enableRoll) {
                LoginReporter.commit(mSessionId, mChannelId, mMediaServer, mMultiMode, mServerRecordAudio, mServerRecordVideo, mServerRecordSpeaker, mServerRecordMode, ret);
                int result = ret;
                mUIHandler.post(() -> {
                    if (mCallback != null) {
                        mCallback.onJoinChannel(result, mChannelId);
                    }
                });
            }
        });
    }

    /**
     * ----------------- 作用范围失败转移相关   -----------------
     */

    private volatile boolean mFailOverLeave = false;

    /**
     * Rejoins the same channel after a fail-over leave or a dropped connection. The status guard
     * prevents a second rejoin while one is in progress, and mHasFailOver keeps onJoinRoom from
     * applying the auto-start wishes, so only media that was running restarts. Recording
     * parameters and stats interval are sent again as for the first join, the speaker route is
     * restored, and a failed join call reports 30015 directly to onDisconnect.
     */
    private void reJoinInternal() {
        if (mRtcEngine != null && mStatus != STATUS_REJOING) {
            Trace.i(TAG, "reconnect joinRoom");
            mStatus = STATUS_REJOING;
            mHasFailOver = true;
            mRtcEngine.setRecordParam(mRecordParam);
            mRtcEngine.setStatsInterval(STATS_INTERVAL);
            int ret = mRtcEngine.joinRoom(mChannelId, String.valueOf(mChannelId), GlobalRef.localUid, String.valueOf(GlobalRef.localUid), !mMultiMode);
            mRtcEngine.setSpeakerphoneOn(mUserSelf.isSpeakerphoneOn);
            Trace.i(TAG, "reconnect joinRoom return: " + ret);
            if (ret != 0 && mCallback != null) {
                mCallback.onDisconnect(30015);
            }
        }
    }

    /**
     * Recover camera param
     *
     * 视频重新开启后恢复缓存的摄像头参数
     * 包括缩放、闪光灯、对焦位置
     */
    private void recoverCameraParam() {
        try {
            // Does nothing without cached values; each value is replayed only when set (zoom above
            // 0, flash on, both focus coordinates above 0), and camera errors are logged and
            // ignored.
            if (mCameraParam != null && mRtcEngine.getCamera() != null) {
                if (mCameraParam.zoomValue > 0) {
                    Trace.i(TAG, "recover camera zoom: " + mCameraParam.zoomValue);
                    mRtcEngine.getCamera().setZoom(mCameraParam.zoomValue);
                }
                if (mCameraParam.isFlashOn) {
                    Trace.i(TAG, "recover camera flash on");
                    mRtcEngine.getCamera().setFlash(mCameraParam.isFlashOn);
                }
                if (mCameraParam.focusX > 0 && mCameraParam.focusY > 0) {
                    Trace.i(TAG, "recover camera focus: " + mCameraParam.focusX + "," + mCameraParam.focusY);
                    mRtcEngine.getCamera().setFocusAreas(mCameraParam.focusX, mCameraParam.focusY);
                }
            }
        } catch (Exception e) {
            Trace.w(TAG, "recover camera param failed: " + e.getMessage());
        }
    }


    /**
     * Maps engine codes into the SDK's 30000 range by absolute value: 0 stays 0, -5 becomes 30005,
     * and a positive 5 also becomes 30005.
     */
    private int engineCodeToRtcCode(int engineCode) {
        return engineCode == 0 ? 0 : Math.abs(engineCode) + 30000;
    }

    /**
     * 确保log目录正常
     */
    private String ensureLogDirectory(String logDir) {
        // A caller-supplied directory is made absolute; without one, the app's external "log"
        // files directory is used, falling back to the private app directory when external storage
        // is unavailable or WRITE_EXTERNAL_STORAGE is denied.
        String absoluteLogDir = null;
        if (StringUtils.isNotEmpty(logDir)) {
            try {
                File customDir = new File(logDir);
                absoluteLogDir = customDir.getAbsolutePath();
            } catch (Exception ignored) {
            }
        }
        if (StringUtils.isEmpty(absoluteLogDir)) {
            File dir = GlobalRef.applicationContext.getExternalFilesDir("log");
            if (dir == null || PackageManager.PERMISSION_DENIED == GlobalRef.applicationContext.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, GlobalRef.applicationContext.getPackageName())) {
                dir = GlobalRef.applicationContext.getDir("log", Context.MODE_PRIVATE);
            }
            absoluteLogDir = dir.getAbsolutePath();
        }
        return absoluteLogDir;
    }

    /**
     * Same storage choice as for logs, under "dump", with no caller override.
     */
    private String ensureDumpDirectory() {
        File dir = GlobalRef.applicationContext.getExternalFilesDir("dump");
        if (dir == null || PackageManager.PERMISSION_DENIED == GlobalRef.applicationContext.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, GlobalRef.applicationContext.getPackageName())) {
            dir = GlobalRef.applicationContext.getDir("dump", Context.MODE_PRIVATE);
        }
        String absoluteDumpDir = dir.getAbsolutePath();
        return absoluteDumpDir;
    }

    /**
     * The log file's path is prepared before Trace opens the file, and the Android-style level is
     * converted to the trace's own filter scale.
     */
    private void createTrace( String logPath, int logLevel) {
        FileUtil.createFilePath(null, logPath);
        Trace.CreateTrace();
        Trace.setTraceFilter(Trace.LavaLevelToTraceLevel(logLevel));
        Trace.setTraceFile(logPath, false);
    }

    /**
     * 关闭Trace
     */
    private void disposeTrace() {
        // Closes the trace opened in createTrace; release calls it last.
        Trace.ReturnTrace();
    }

    /**
     * Writes the SDK and engine build metadata to the log at init.
     */
    private void printNERTCInfo() {
        NERtcVersion version = NERtc.version();
        Trace.i(TAG, "nertc: {ver:" + version.versionName + "." + version.versionCode + ", rev:" + version.buildRevision + ", branch:" + version.buildBranch + ", date:" + version.buildDate + ", host:" + version.buildHost + ", type:" + version.buildType + ", env:" + version.serverEnv + "}");
        Trace.i(TAG, "submodules: {lava:" + version.engineRevision + "}");
    }

    private void printParams() {
        if (mRtcParameters != null) {
            Set<String> keys = mRtcParameters.keys();
            if (keys.isEmpty()) {
                return;
            }
            for (String key : keys) {
                // Keys are upper-cased only in this log line.
                Trace.i(TAG, "set parameter: [" + key.toUpperCase() + ", " + mRtcParameters.getObject(key) + "]");
            }
        }
    }

    /**
     * Device, mixing, volume and similar extended events reach the app only when its callback also
     * implements NERtcCallbackEx; otherwise they are dropped.
     */
    private NERtcCallbackEx getCallbackEx() {
        if (mCallback instanceof NERtcCallbackEx) {
            return ((NERtcCallbackEx) mCallback);
        } else {
            return null;
        }
    }

    /**
     * removeMixTaskAll clears the engine side when an engine exists; the caches are cleared
     * regardless, so the next playEffect or startAudioMixing creates fresh tasks.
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
     * Releases the local and every remote render and resets each RtcUserInfo before emptying the
     * map; the local user object is reused, not replaced.
     */
    private void clearAllUsers() {
        Trace.i(TAG, "clearAllUsers");
        clearUser(mUserSelf);
        int len = mUserSparseArray.size();
        for (int i = 0; i < len; i++) {
            RtcUserInfo rtcUserInfo = mUserSparseArray.valueAt(i);
            clearUser(rtcUserInfo);
        }
        mUserSparseArray.clear();
    }

    private void clearUser(RtcUserInfo rtcUserInfo) {
        if (rtcUserInfo == null) {
            return;
        }
        releaseRender(rtcUserInfo.videoRender);
        rtcUserInfo.clear();
    }

    /**
     * Only NERtcVideoView renders are initialised, once each, with the engine's shared EGL
     * context; mIsInited prevents a double init and is cleared by releaseRender so a view can be
     * reused later. Other render types and null pass through untouched.
     */
    private void initRender(IVideoRender videoRender) {
        if (videoRender instanceof NERtcVideoView) {
            if (!((NERtcVideoView) videoRender).mIsInited) {
                ((NERtcVideoView) videoRender).init(mRtcEngine.getEglSharedContext(), null);
                ((NERtcVideoView) videoRender).mIsInited = true;
            }
        }
    }

    private void releaseRender(IVideoRender videoRender) {
        if (videoRender instanceof NERtcVideoView) {
            if (((NERtcVideoView) videoRender).mIsInited) {
                ((NERtcVideoView) videoRender).release();
                ((NERtcVideoView) videoRender).mIsInited = false;
            }
        }
    }

    /**
     * Each setting is overridden only when Compat.contains reports its key; otherwise the value
     * set in init stays.
     */
    private void setCompat(RTCEngineConfig engineConfig) {
        /**
         * 设置音频算法等兼容性配置
         */
        if (Compat.contains(CompatibleKey.KEY_AUDIO_AEC_TYPE)) {
            engineConfig.setAudioAecType(Compat.adaptInt(CompatibleKey.KEY_AUDIO_AEC_TYPE, 2));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_AGC_TYPE)) {
            engineConfig.setAudioAgcType(Compat.adaptInt(CompatibleKey.KEY_AUDIO_AGC_TYPE, 1));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_NS_TYPE)) {
            engineConfig.setAudioNsType(Compat.adaptInt(CompatibleKey.KEY_AUDIO_NS_TYPE, 2));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_NS_LEVEL)) {
            engineConfig.setAudioNsLevel(Compat.adaptInt(CompatibleKey.KEY_AUDIO_NS_LEVEL, 2));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_IO_MODE)) {
            engineConfig.setAudioLayer(Compat.adaptInt(CompatibleKey.KEY_AUDIO_IO_MODE, 0));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_MODE)) {
            engineConfig.setAudioModeType(Compat.adaptInt(CompatibleKey.KEY_AUDIO_MODE, -1));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE)) {
            engineConfig.setAudioSource(Compat.adaptInt(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE, -1));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_PLAYOUT_STREAM_TYPE)) {
            engineConfig.setAudioStreamType(Compat.adaptInt(CompatibleKey.KEY_AUDIO_PLAYOUT_STREAM_TYPE, -1));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_PREPROCESS_GAIN)) {
            engineConfig.setPreProcessGainNear(Compat.adaptFloat(CompatibleKey.KEY_AUDIO_PREPROCESS_GAIN, 1.f));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_NOISE_GATE_NEAR)) {
            engineConfig.setNoiseGateThresholdNear(Compat.adaptInt(CompatibleKey.KEY_AUDIO_NOISE_GATE_NEAR, 0));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_NOISE_GATE_FAR)) {
            engineConfig.setNoiseGateThresholdFar(Compat.adaptInt(CompatibleKey.KEY_AUDIO_NOISE_GATE_FAR, 0));
        }

        // The H.264 blacklist keys can only switch hardware coding off, never on, whatever
        // mHWEncode and mHWDecode say.
        if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODE_H264_BLACKLIST)) {
            if (Compat.adaptBoolean(CompatibleKey.KEY_VIDEO_HW_ENCODE_H264_BLACKLIST, true)) {
                engineConfig.setVideoHWEncode(false);
            }
        }
        if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_DECODE_H264_BLACKLIST)) {
            if (Compat.adaptBoolean(CompatibleKey.KEY_VIDEO_HW_DECODE_H264_BLACKLIST, true)) {
                engineConfig.setVideoHWDecode(false);
            }
        }

    }

    @Override
    public void onAudioDeviceChanged(int selectedAudioDevice, Set<Integer> availableAudioDevices) {
        Trace.i(TAG, "onAudioDeviceChanged: " + selectedAudioDevice);
        // The selected output device goes to Compat before the app callback is posted.
        Compat.setAudioOutputDevice(selectedAudioDevice);
        mUIHandler.post(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onAudioDeviceChanged(selectedAudioDevice);
            }
        });
    }

    @Override
    public void onJoinRoom(long uid, int error) {
        // Clears the fail-over flag and reports either a relogin (while rejoining) or a login; the
        // status change itself runs on the main thread.
        int ret = engineCodeToRtcCode(error);
        Trace.i(TAG, "onJoinRoom userID: " + uid + " result: " + ret);
        mFailOverLeave = false;
        if (mStatus == STATUS_REJOING) {   // 失败转移后重新登录事件上报
            ReLoginReporter.commit(mSessionId, mChannelId, mMediaServer, mMultiMode, mServerRecordAudio, mServerRecordVideo, mServerRecordSpeaker, mServerRecordMode, ret);
        } else {
            LoginReporter.commit(mSessionId, mChannelId, mMediaServer, mMultiMode, mServerRecordAudio, mServerRecordVideo, mServerRecordSpeaker, mServerRecordMode, ret);
        }

        mUIHandler.post(() -> {
            if (ret == 0) {
                // preStatus is read on the main thread and decides between onReJoinChannel and
                // onJoinChannel.
                int preStatus = mStatus;
                mStatus = STATUS_JOINED;
                // A successful join refills the rejoin budget to REJOIN_COUNT, allowing another
                // fail-over.
                mReJoinCount.getAndSet(REJOIN_COUNT);
                // Video starts when (mAutoStartVideo && !mHasFailOver) || isVideoStarted holds:
                // e.g. after a fail-over with auto-start on but video stopped by the app, nothing
                // starts.
                if (mAutoStartVideo && !mHasFailOver || mUserSelf.isVideoStarted) {
                    Trace.i(TAG, "onJoinRoom sdk startVideo profile: " + mUserSelf.videoProfile + " frontCamera: " + mFrontCamera);
                    mUserSelf.isVideoStarted = true;
                    mRtcEngine.stopPreview();
                    initRender(mUserSelf.videoRender);
                    mRtcEngine.setLocalVideoRender(mUserSelf.videoRender);
                    mRtcEngine.startVideo(getVideoProfile(), mFrontCamera);
                    recoverCameraParam();
                }

                // Audio follows the same rule as video.
                if (mAutoStartAudio && !mHasFailOver || mUserSelf.isAudioStarted) {
                    Trace.i(TAG, "onJoinRoom sdk startAudio");
                    mUserSelf.isAudioStarted = true;
                    mRtcEngine.startAudio();
                }

                // Cached mutes are applied after starting, so a rejoin keeps the previous mute
                // state.
                if (mUserSelf.isAudioMuted) {
                    Trace.i(TAG, "onJoinRoom sdk muteAudio");
                    mRtcEngine.muteAudio();
                }

                if (mUserSelf.isVideoMuted) {
                    Trace.i(TAG, "onJoinRoom sdk muteVideo");
                    mRtcEngine.muteVideo();
                }
                if (preStatus == STATUS_REJOING) {
                    NERtcCallbackEx callbackEx = getCallbackEx();
                    if (callbackEx != null) {
                        callbackEx.onReJoinChannel(ret, mChannelId);
                    }
                } else {
                    // Only a first join resets the stats cycle counter.
                    mStatisticIndex = 0;
                    if (mCallback != null) {
                        mCallback.onJoinChannel(ret, mChannelId);
                    }
                }
            } else {
                // A failed rejoin surfaces as onDisconnect and a failed first join as
                // onJoinChannel; either way the status returns to NONE.
                if (mStatus == STATUS_REJOING) {
                    Trace.w(TAG, "reconnect joinRoom failed, so call onDisconnect");
                    if (mCallback != null) {
                        mCallback.onDisconnect(ret);  // 失败转移后重新登录失败回调
                    }
                } else {
                    if (mCallback != null) {
                        mCallback.onJoinChannel(ret, mChannelId);
                    }
                }
                mStatus = STATUS_NONE;
            }
        });
    }

    @Override
    public void onLeaveRoom(int error) {
        int ret = engineCodeToRtcCode(error);
        Trace.i(TAG, "onLeaveRoom: " + ret);

        // A leave caused by fail-over is not reported to the app; the flag is cleared and the same
        // channel is rejoined directly, without going through the main-thread handler.
        if (mFailOverLeave) {
            Trace.w(TAG, "onLeaveRoom in fail over flag so reConnect immediately");
            mFailOverLeave = false;
            reJoinInternal();
            return;
        }
        dealLeaveRoom(ret, true);
    }

    /**
     * onLeaveRoom 以及 onDisconnect 回调时候经过的通用处理 用于对房间内部数据进行刷新
     * @param ret 返回码
     * @param isLeaveRoom  是否回调 onLeaveChannel
     */
    private void dealLeaveRoom(int ret, final boolean isLeaveRoom) {
        // Shared by onLeaveRoom, which posts onLeaveChannel, and disconnect handling, which does
        // not. Local media is stopped only for a clean result 0; statistics gathered so far are
        // committed and the counter reset.
        LogoutReporter.commit(mSessionId, mChannelId);
        mStatus = STATUS_NONE;
        if (ret == 0) {
            if (mUserSelf.isVideoStarted) {
                mRtcEngine.stopVideo();
            }
            if (mUserSelf.isAudioStarted) {
                mRtcEngine.stopAudio();
            }
        }
        mStatisticManager.commit(mSessionId, mChannelId);
        mStatisticIndex = 0;
        // Clearing users also releases every render.
        clearAllUsers();
        // Pending main-thread work, including a delayed rejoin, is discarded before the leave
        // callback is posted, so that callback is not removed with it.
        mUIHandler.removeCallbacksAndMessages(null);
        if (isLeaveRoom) {
            mUIHandler.post(() -> {
                if (mCallback != null) {
                    mCallback.onLeaveChannel(ret);
                }
            });
        }
    }

    @Override
    public void onUserJoin(long uid, String userName) {
        Trace.i(TAG, "onUserJoin userID: " + uid);
        // firstJoin is computed before insertion; a repeated join for a cached uid neither changes
        // the cache nor calls back.
        boolean firstJoin = (mUserSparseArray.get(uid) == null);
        // Any join clears the one-to-one leave marker, so a later disconnect is handled normally.
        mUserLeaveOnP2P = false;
        if (mUserSparseArray.get(uid) == null) {
            RtcUserInfo rtcUserInfo = new RtcUserInfo();
            rtcUserInfo.userId = uid;
            mUserSparseArray.put(uid, rtcUserInfo);
        }
        if (firstJoin) {
            mUIHandler.post(() -> {
                if (mCallback != null) {
                    mCallback.onUserJoined(uid);
                }
            });
        } else {
            Trace.i(TAG, "onUserJoin userID: " + uid + " has already in cache so do not callback");
        }
    }

    /**
     * Reasons from the engine's onUserLeave: HANG_UP and DECLINE are ignored below, while
     * DISCONNECTED and OTHERS map to error codes 30206 and 30205.
     */
    private static final int ON_USER_LEAVE_REASON_HANG_UP = 1;
    private static final int ON_USER_LEAVE_REASON_DECLINE = 2;
    private static final int ON_USER_LEAVE_REASON_DISCONNECTED = 3;
    private static final int ON_USER_LEAVE_REASON_OTHERS = 4;

    @Override
    public void onUserLeave(long uid, int reason) {
        Trace.i(TAG, "onUserLeave userID: " + uid + " reason: " + reason);
        // In one-to-one mode any leave, even an ignored one, sets the marker, so the next non-zero
        // onDisconnect closes the channel through dealLeaveRoom.
        mUserLeaveOnP2P = !mMultiMode;

        // For the remaining reasons the user is removed and its render released; reason 3 gives
        // 30206, 4 gives 30205 and any other value 0.
        if (reason != ON_USER_LEAVE_REASON_HANG_UP && reason != ON_USER_LEAVE_REASON_DECLINE) {
            Trace.i(TAG, "onUserLeave userID: " + uid + " clearUser and release render");
            clearUser(mUserSparseArray.get(uid));
            mUserSparseArray.remove(uid);
            int error = 0;
            if (reason == ON_USER_LEAVE_REASON_DISCONNECTED) {
                error = 30206;
            } else if (reason == ON_USER_LEAVE_REASON_OTHERS) {
                error = 30205;
            }
            int result = error;
            mUIHandler.post(() -> {
                if (mCallback != null) {
                    mCallback.onUserLeave(uid, result);
                }
            });
        } else {
            Trace.i(TAG, "onUserLeave userID: " + uid + " reason: " + reason + " so ignore");
        }
    }

    @Override
    public void onUserAudioStart(long uid) {
        Trace.i(TAG, "onUserAudioStart: " + uid);
        // firstAudioStart is true for an unknown uid or one whose audio was stopped, so repeated
        // starts do not call back twice.
        boolean firstAudioStart = ((mUserSparseArray.get(uid) == null) || !mUserSparseArray.get(uid).isAudioStarted);
        if (mUserSparseArray.get(uid) != null) {
            mUserSparseArray.get(uid).isAudioStarted = true;
        }
        boolean isAudioSubscribed = mUserSparseArray.get(uid) != null && mUserSparseArray.get(uid).isAudioSubscribed;
        // Subscribes when auto-subscribe is on or the user was subscribed before; an uncached uid
        // is still subscribed under auto-subscribe, but no flag is recorded for it.
        if (mRtcEngine != null && (mAutoSubscribeAudio || isAudioSubscribed)) {
            if (mUserSparseArray.get(uid) != null) {
                mUserSparseArray.get(uid).isAudioSubscribed = true;
            }
            Trace.i(TAG, "onUserAudioStart: " + uid + " sdk subscribeAudio");
            mRtcEngine.subscribeAudio(uid);
        }
        if (firstAudioStart) {
            mUIHandler.post(() -> {
                if (mCallback != null) {
                    mCallback.onUserAudioStart(uid);
                }
            });
        } else {
            Trace.i(TAG, "onUserAudioStart: " + uid + " has already in cache so do not callback");
        }
    }

    @Override
    public void onUserAudioStop(long uid) {
        Trace.i(TAG, "onUserAudioStop: " + uid);
        if (mUserSparseArray.get(uid) != null) {
            mUserSparseArray.get(uid).isAudioStarted = false;
        }
        // Unsubscribes only if subscribed and clears the flag, so a later start under
        // auto-subscribe subscribes again; the app callback is posted every time.
        boolean isAudioSubscribed = mUserSparseArray.get(uid) != null && mUserSparseArray.get(uid).isAudioSubscribed;
        if (mRtcEngine != null && isAudioSubscribed) {
            Trace.i(TAG, "onUserAudioStop: " + uid + " sdk unsubscribeAudio");
            mRtcEngine.unsubscribeAudio(uid);
            mUserSparseArray.get(uid).isAudioSubscribed = false;
        }
        mUIHandler.post(() -> {
            if (mCallback != null) {
                mCallback.onUserAudioStop(uid);
            }
        });
    }

    /**
     * Video start callback
     * @param uid user ID
     * @param sourceID source ID
     * @param maxProfile RTCVIdeo maxProfile
     */
    @Override
    public void onUserVideoStart(long uid, String sourceID, int maxProfile) {
        Trace.i(TAG, "onUserVideoStart userID: " + uid + " maxProfile: " + maxProfile);
        // Repeated starts without a stop in between do not call back again.
        boolean firstUserVideo = ((mUserSparseArray.get(uid) == null) || !mUserSparseArray.get(uid).isVideoStarted);
        if (mUserSparseArray.get(uid) != null) {
            mUserSparseArray.get(uid).isVideoStarted = true;
        }
        boolean isVideoSubscribed = mUserSparseArray.get(uid) != null && mUserSparseArray.get(uid).isVideoSubscribed;
        // Subscription needs a cached user. Without an earlier explicit subscription the remote
        // max profile is used, otherwise the profile chosen in subscribeRemoteVideoStream is kept;
        // the cached render is attached after subscribing.
        if (mRtcEngine != null && mUserSparseArray.get(uid) != null && (mAutoSubscribeVideo || isVideoSubscribed)) {
            mUserSparseArray.get(uid).isVideoSubscribed = true;
            if (!isVideoSubscribed) {
                mUserSparseArray.get(uid).videoProfile = maxProfile;
            }
            Trace.i(TAG, "onUserVideoStart: " + uid + " sdk subscribeVideo profile: " + mUserSparseArray.get(uid).videoProfile);
            mRtcEngine.subscribeVideo(uid, mUserSparseArray.get(uid).videoProfile);
            initRender(mUserSparseArray.get(uid).videoRender);
            mRtcEngine.setRemoteVideoRender(mUserSparseArray.get(uid).videoRender, uid);
        }
        if (firstUserVideo) {
            mUIHandler.post(() -> {
                if (mCallback != null) {
                    mCallback.onUserVideoStart(uid, maxProfile);
                }
            });
        } else {
            Trace.i(TAG, "onUserVideoStart: " + uid + " has already in cache so do not callback");
        }
    }

    @Override
    public void onUserVideoStop(long uid, String sourceID) {
        Trace.i(TAG, "onUserVideoStop userID: " + uid);
        // Only the started flag is cleared; the subscription flag stays, so the next
        // onUserVideoStart resubscribes with the same profile.
        if (mUserSparseArray.get(uid) != null) {
            mUserSparseArray.get(uid).isVideoStarted = false;
        }
        mUIHandler.post(() -> {
            if (mCallback != null) {
                mCallback.onUserVideoStop(uid);
            }
        });
    }

    @Override
    public void onUserVideoProfileUpdate(long uid, String sourceID, int maxProfile) {
        Trace.i(TAG, "onUserVideoProfileUpdate userID: " + uid + " maxProfile: " + maxProfile);
        // Calls back when the max profile changed or the uid is unknown, e.g. 2 followed by 2
        // again calls back once.
        boolean isVideoProfileChange = mUserSparseArray.get(uid) == null || (mUserSparseArray.get(uid).maxProfile != maxProfile);
        if (mUserSparseArray.get(uid) != null) {
            mUserSparseArray.get(uid).maxProfile = maxProfile;
        }

        if (isVideoProfileChange) {
            mUIHandler.post(() -> {
                NERtcCallbackEx callbackEx = getCallbackEx();
                if (callbackEx != null) {
                    callbackEx.onUserVideoProfileUpdate(uid, maxProfile);
                }
            });
        } else {
            Trace.i(TAG, "onUserVideoProfileUpdate: " + uid + " has already in cache so do not callback");
        }
    }

    @Override
    public void onUserAudioMute(long uid) {
        Trace.i(TAG, "onUserAudioMute: " + uid);
        // Remote mute state is cached per user and forwarded only to NERtcCallbackEx listeners.
        if (mUserSparseArray.get(uid) != null) {
            mUserSparseArray.get(uid).isAudioMuted = true;
        }
        mUIHandler.post(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onUserAudioMute(uid, true);
            }
        });
    }

    @Override
    public void onUserAudioUnMute(long uid) {
        Trace.i(TAG, "onUserAudioUnMute: " + uid);
        if (mUserSparseArray.get(uid) != null) {
            mUserSparseArray.get(uid).isAudioMuted = false;
        }
        mUIHandler.post(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onUserAudioMute(uid, false);
            }
        });
    }

    @Override
    public void onUserVideoMute(long uid, String sourceID) {
        Trace.i(TAG, "onUserVideoMute: " + uid);
        if (mUserSparseArray.get(uid) != null) {
            mUserSparseArray.get(uid).isVideoMuted = true;
        }
        mUIHandler.post(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onUserVideoMute(uid, true);
            }
        });
    }

    @Override
    public void onUserVideoUnMute(long uid, String sourceID) {
        Trace.i(TAG, "onUserVideoUnMute: " + uid);
        if (mUserSparseArray.get(uid) != null) {
            mUserSparseArray.get(uid).isVideoMuted = false;
        }
        mUIHandler.post(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onUserVideoMute(uid, false);
            }
        });
    }

    /**
     * 音频设备状态变更
     *
     * @param devicePath 音频设备ID
     * @param deviceType 音频设备类型
     * @param deviceState 音频设备状态
     */
    @Override
    public void onAudioDeviceStateChange(String devicePath, int deviceType, int deviceState) {
        // Device types 1 and 2 replace the engine's path with fixed labels for logging and
        // reporting.
        if (deviceType == 1) {
            devicePath = "audio_record";
        } else if (deviceType == 2) {
            devicePath = "audio_playout";
        }

        Trace.i(TAG, "onAudioDeviceStateChange deviceID: " + devicePath + " deviceType: " + deviceType + " deviceState: " + deviceState);
        // States 1 and 2 only reach the app; any other state is also reported to
        // DeviceStateReporter as an audio device.
        if (deviceState != 1 && deviceState != 2) {
            DeviceStateReporter.commit(mSessionId, mChannelId, devicePath, deviceState, true);
        }
        mUIHandler.post(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onAudioDeviceStateChange(deviceType, deviceState);
            }
        });
    }

    /**
     * 摄像头状态变更
     *
     * @param devicePath 视频设备ID
     * @param deviceType 视频设备类型
     * @param deviceState 视频设备状态
     */
    @Override
    public void onVideoDeviceStageChange(String devicePath, int deviceType, int deviceState) {
        Trace.i(TAG, "onVideoDeviceStageChange deviceID: " + devicePath + " deviceType: " + deviceType + " deviceState: " + deviceState);
        // Same state filter as the audio variant, with the reporter told this is a video device.
        if (deviceState != 1 && deviceState != 2) {
            DeviceStateReporter.commit(mSessionId, mChannelId, devicePath, deviceState, false);
        }
        mUIHandler.post(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onVideoDeviceStageChange(deviceState);
            }
        });
    }

    @Override
    public void onDisconnect(int error) {
        Trace.i(TAG, "onDisconnect reason: " + error + " remoteUserLeaveOnP2P: " + mUserLeaveOnP2P);
        // In one-to-one mode, once the peer has left, a non-zero disconnect ends the session as a
        // leave with code 30207 instead of trying to reconnect.
        if (mUserLeaveOnP2P && error != 0) {
            Trace.i(TAG, "received onDisconnect reason: " + error + " but first received onUserLeave so call onLeaveChannel LOCAL_ERROR_CHANNEL_CLOSED");
            dealLeaveRoom(30207, true);
            return;
        }

        // Engine codes -204 and -205 use the rejoin budget: with REJOIN_COUNT 1 the first such
        // error drops it to 0 and schedules a rejoin, and a second one before a successful rejoin
        // drops it to -1 and reports onDisconnect with 30204 or 30205.
        if (error == -204 || error == -205) {
            if (mReJoinCount.decrementAndGet() < 0) {
                Trace.i(TAG, "reconnect count == 0, so call disconnect");
                mUIHandler.post(() -> {
                    if (mCallback != null) {
                        mCallback.onDisconnect(engineCodeToRtcCode(error));
                    }
                });
                return;
            }
            // The rejoin runs 5000 ms later and only if JOINED now; dealLeaveRoom's
            // removeCallbacksAndMessages cancels it if the room is left meanwhile.
            if (mStatus == STATUS_JOINED) {
                Trace.w(TAG, "onDisconnect start to reConnect after 5ms");
                mUIHandler.postDelayed(this::reJoinInternal, 5000);
            } else {
                Trace.w(TAG, "onDisconnect but status not joined so ignore");
            }
        } else if (error == 0) {
            Trace.i(TAG, "onDisconnect reason: " + error + " so ignore");
        } else {
            Trace.i(TAG, "onDisconnect reason: " + error + " so call mCallback.onDisconnect");
            // Any other error tears down session state without onLeaveChannel and reports
            // onDisconnect with the converted code; dealLeaveRoom has already cleared queued
            // callbacks, so this post survives.
            dealLeaveRoom(engineCodeToRtcCode(error), false);
            mUIHandler.post(() -> {
                if (mCallback != null) {
                    mCallback.onDisconnect(engineCodeToRtcCode(error));
                }
            });
        }
    }

    @Override
    public void onFirstAudioDataReceived(long uid) {
        Trace.i(TAG, "onFirstAudioDataReceived userID: " + uid);
        mUIHandler.post(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onFirstAudioDataReceived(uid);
            }
        });
    }

    @Override
    public void onFirstVideoDataReceived(long uid, String sourceID) {
        Trace.i(TAG, "onFirstVideoDataReceived userID: " + uid);
        mUIHandler.post(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onFirstVideoDataReceived(uid);
            }
        });
    }

    @Override
    public void onFirstAudioFrameDecoded(long uid, long elapsedTime) {
        // Only logged; the app gets no callback for first decoded frames.
        Trace.i(TAG, "onFirstAudioFrameDecoded userID: " + uid + " timeMs: " + elapsedTime);
    }

    @Override
    public void onFirstVideoFrameDecoded(long uid, String sourceID, long elapsedTime) {
        Trace.i(TAG, "onFirstVideoFrameDecoded userID: " + uid + " timeMs: " + elapsedTime);
    }

    @Override
    public void onFirstAudioDataSent(long elapsedTime) {
        Trace.i(TAG, "onFirstAudioDataSent timeMs: " + elapsedTime);
        // Reported with media kind 0 for audio, while the video variant passes 1.
        FirstPacketSentReporter.commit(mSessionId, mChannelId, 0, elapsedTime);
    }

    @Override
    public void onFirstVideoDataSent(long elapsedTime) {
        Trace.i(TAG, "onFirstVideoDataSent timeMs: " + elapsedTime);
        FirstPacketSentReporter.commit(mSessionId, mChannelId, 1, elapsedTime);
    }

    @Override
    public void onConnectUpdate(int iceConectionStatus) {
        Trace.i(TAG, "onConnectUpdate: " + iceConectionStatus);
        mUIHandler.post(() -> {
            // Status 1 restarts local media and every remote subscription: local audio and video
            // are stopped and started again with cached render, profile, camera tweaks and mutes,
            // then each subscribed remote stream is unsubscribed and resubscribed with its profile
            // and render.
            if (iceConectionStatus == 1) {
                if (mRtcEngine != null) {
                    Trace.w(TAG, "onConnectUpdate in kRtcICEConnectionMediaFailOver so stop all and start all");
                    if (mUserSelf.isAudioStarted)
                        mRtcEngine.stopAudio();
                    if (mUserSelf.isVideoStarted)
                        mRtcEngine.stopVideo();
                    if (mUserSelf.isAudioStarted)
                        mRtcEngine.startAudio();
                    if (mUserSelf.isVideoStarted) {
                        initRender(mUserSelf.videoRender);
                        mRtcEngine.setLocalVideoRender(mUserSelf.videoRender);
                        mRtcEngine.startVideo(getVideoProfile(), mFrontCamera);
                        recoverCameraParam();
                    }
                    if (mUserSelf.isAudioMuted) {
                        Trace.i(TAG, "onConnectUpdate sdk muteAudio");
                        mRtcEngine.muteAudio();
                    }
                    if (mUserSelf.isVideoMuted) {
                        Trace.i(TAG, "onConnectUpdate sdk muteVideo");
                        mRtcEngine.muteVideo();
                    }
                    for (int i = 0; i < mUserSparseArray.size(); i++) {
                        RtcUserInfo startedUsers = mUserSparseArray.valueAt(i);
                        if (startedUsers != null) {
                            if (startedUsers.isAudioSubscribed)
                                mRtcEngine.unsubscribeAudio(startedUsers.userId);
                            if (startedUsers.isVideoSubscribed)
                                mRtcEngine.unsubscribeVideo(startedUsers.userId);
                            if (startedUsers.isAudioSubscribed)
                                mRtcEngine.subscribeAudio(startedUsers.userId);
                            if (startedUsers.isVideoSubscribed) {
                                mRtcEngine.subscribeVideo(startedUsers.userId, startedUsers.videoProfile);
                                initRender(startedUsers.videoRender);
                                mRtcEngine.setRemoteVideoRender(startedUsers.videoRender, startedUsers.userId);
                            }
                        }
                    }
                }
            } else if (iceConectionStatus == 0) {
                // Status 0 starts a fail-over: the flag makes onLeaveRoom rejoin instead of
                // reporting a leave. Unlike the network-change path, this does not consume the
                // rejoin budget.
                Trace.w(TAG, "onConnectUpdate in kRtcICEConnectionForceFailOver so leaveRoom for fail over");
                mFailOverLeave = true;
                if (mRtcEngine != null) {
                    mRtcEngine.leaveRoom(1);
                }
            }
        });
    }

    @Override
    public void onTakeSnapShot(long uid, Bitmap bitmap) {
        // Only logged; the bitmap is not forwarded.
        Trace.i(TAG, "onTakeSnapShot uid: " + uid + " bitmap: " + bitmap);
    }

    @Override
    public void onAudioMixTaskStateChanged(long taskId, int reason) {
        mUIHandler.post(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            // Ids other than the mixing task are matched against effects by a linear search, and
            // unmatched ids are ignored.
            if (mAudioMixingTask == null || taskId != mAudioMixingTask.taskId) {
                RtcAudioTask task = null;
                int len = mAudioEffectTasks.size();
                for (int i = 0; i < len; i++) {
                    RtcAudioTask tmp = mAudioEffectTasks.valueAt(i);
                    if (tmp.taskId == taskId) {
                        task = tmp;
                        break;
                    }
                }
                if (task != null) {
                    // Reason 0 with loops left rewinds the effect and counts down, e.g. loopCount
                    // 3 plays three times before onAudioEffectFinished; any other reason finishes
                    // it at once.
                    if (reason == 0) {
                        if (task.loopCount > 1) {
                            if (mRtcEngine != null) {
                                mRtcEngine.seekMixTask(task.taskId, 0);
                                task.loopCount--;
                            }
                        } else {
                            if (callbackEx != null) {
                                callbackEx.onAudioEffectFinished(task.externalId);
                            }
                        }
                    } else {
                        if (callbackEx != null) {
                            callbackEx.onAudioEffectFinished(task.externalId);
                        }
                    }
                }
            } else {
                // The mixing task follows the same loop rule, and its final end, or any non-zero
                // reason, is reported as onAudioMixingStateChanged(reason).
                if (reason == 0) {
                    if (mAudioMixingTask.loopCount > 1) {
                        if (mRtcEngine != null) {
                            mRtcEngine.seekMixTask(mAudioMixingTask.taskId, 0);
                            mAudioMixingTask.loopCount--;
                        }
                    } else {
                        if (callbackEx != null) {
                            callbackEx.onAudioMixingStateChanged(reason);
                        }
                    }
                } else {
                    if (callbackEx != null) {
                        callbackEx.onAudioMixingStateChanged(reason);
                    }
                }
            }
        });
    }

    @Override
    public void onTimestampUpdate(long taskId, long timestamp) {
        mUIHandler.post(() -> {
            // Only progress of the current mixing task is forwarded; effect timestamps are
            // dropped.
            if (mAudioMixingTask != null && mAudioMixingTask.taskId == taskId) {
                NERtcCallbackEx callbackEx = getCallbackEx();
                if (callbackEx != null) {
                    callbackEx.onAudioMixingTimestampUpdate(timestamp);
                }
            }
        });
    }

    /**
     * 本地音量大小提示
     *
     * @param volume 本地音频能量级别值
     * @return 0
     */
    @Override
    public int onRecordingAudioLevelStats(int volume) {
        // The local level is suppressed while the local stream is muted, and the callback is
        // looked up again on the main thread because it may have changed meanwhile.
        if (mIsAudioLevelCallback && !mUserSelf.isAudioMuted) {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                mUIHandler.post(() -> {
                    NERtcCallbackEx callbackExLocal = getCallbackEx();
                    if (callbackExLocal != null) {
                        callbackExLocal.onLocalAudioVolumeIndication(volume);
                    }
                });
            }
        }
        return 0;
    }

    /**
     * 其他用户说话音量大小提示
     *
     * @param infos      用户音频能量信息数组
     * @param count      用户个数
     * @param totalLevel 涵盖所有用户混音后的能量值大小
     * @return 0
     */
    @Override
    public int onPlayoutAudioLevelStats(RTCAudioLevelInfo[] infos, int count, int totalLevel) {
        if (mIsAudioLevelCallback) {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                mUIHandler.post(() -> {
                    // Levels below 400 are reported as 0, e.g. 350 becomes 0 and 1200 stays 1200;
                    // with count 0 an empty array is still delivered with the total level.
                    NERtcAudioVolumeInfo[] volumeInfos = new NERtcAudioVolumeInfo[count];
                    if (count > 0) {
                        int i = 0;
                        for (RTCAudioLevelInfo info : infos) {
                            NERtcAudioVolumeInfo volumeInfo = new NERtcAudioVolumeInfo();
                            volumeInfo.uid = info.getUserId();
                            volumeInfo.volume = info.getLevel();
                            if (volumeInfo.volume < 400) {
                                volumeInfo.volume = 0;
                            }
                            volumeInfos[i] = volumeInfo;
                            i++;
                        }
                    }
                    NERtcCallbackEx callbackExLocal = getCallbackEx();
                    if (callbackExLocal != null) {
                        callbackExLocal.onRemoteAudioVolumeIndication(volumeInfos, totalLevel);
                    }
                });
            }
        }
        return 0;
    }

    /**
     * callback video send stats
     * @param statEntity
     * @return
     */
    @Override
    public int onVideoSendStats(RTCEngineVideoSendStats statEntity) {
        // Per-kind stats fill the current bean only if one exists; beans are created by
        // onVideoSendBweStats and by each onSystemStats cycle.
        if (mStatisticCur != null)
            mStatisticCur.setVideoSendStats(statEntity);
        return 0;
    }

    /**
     * callback video recv stats
     * @param statEntity
     * @return
     */
    @Override
    public int onVideoRecvStats(RTCEngineVideoRecvStats statEntity) {
        if (mStatisticCur != null)
            mStatisticCur.setVideoRecvStats(statEntity);
        return 0;
    }

    /**
     * callback audio send stats
     * @param statEntity
     * @return
     */
    @Override
    public int onAudioSendStats(RTCEngineAudioSendStats statEntity) {
        if (mStatisticCur != null)
            mStatisticCur.setAudioSendStats(statEntity);
        return 0;
    }

    /**
     * callback audio recv stats
     * @param statEntity
     * @return
     */
    @Override
    public int onAudioRecvStats(RTCEngineAudioRecvStats statEntity) {
        if (mStatisticCur != null)
            mStatisticCur.setAudioRecvStats(statEntity);
        return 0;
    }

    @Override
    public int onVideoSendBweStats(RTCEngineVideoSendBweStats statEntity) {
        // This is the only per-kind stats callback that creates the bean, so collection in the
        // first cycle starts once it arrives; later cycles get a fresh bean from onSystemStats.
        if (mStatisticCur == null) {
            mStatisticCur = new StatisticBean();
        }
        mStatisticCur.setVideoSendBweStats(statEntity);
        return 0;
    }

    @Override
    public int onVideoRecvBweStats(RTCEngineVideoRecvBweStats statEntity) {
        if (mStatisticCur != null)
            mStatisticCur.setVideoRecvBweStats(statEntity);
        return 0;
    }

    @Override
    public int onSystemStats(RTCEngineSystemStats systemStats) {
        // System stats close a cycle: 150 ms later on the main thread the bean is completed and
        // stored, the log frequency adjusted, rates pushed to the observer, and the bean rotated
        // into mStatisticPre.
        mUIHandler.postDelayed(() -> {
            if (mStatisticCur != null) {
                mStatisticCur.setSystemStats(systemStats);
                mStatisticManager.addStatisticBean(mStatisticCur);
            }
            setStatsLogFrequency();
            statsToObserver();

            mStatisticPre = mStatisticCur;
            mStatisticCur = new StatisticBean();
            mStatisticIndex++;

            // 60000 / 2000 = 30 cycles between commits, about one per minute of stats;
            // dealLeaveRoom commits whatever remains.
            if (mStatisticIndex >= STATS_REPORT_TIME / STATS_INTERVAL) {
                mStatisticManager.commit(mSessionId, mChannelId);
                mStatisticIndex = 0;
            }
        }, 150);
        return 0;
    }

    /**
     * Participant count last used to set the engine's stats log frequency; joinChannel resets it
     * to 0 so the first cycle of a session always sets one.
     */
    private int mStatsLogUserCount = 0;

    private void setStatsLogFrequency() {
        if (mStatisticCur != null) {
            LongSparseArray<StatisticRx> receiveStatsArray = mStatisticCur.getStatisticRxSparseArray();
            // Count is the remote entries plus the local user: 1-2 gives 5, 3-4 gives 10, 5-8
            // gives 20, more gives 40; e.g. 3 remote entries give 4 and frequency 10. The engine
            // is updated only when the count changes.
            int count = receiveStatsArray.size() + 1;
            if (mStatsLogUserCount != count) {
                int logFrequency;
                if (count >= 1 && count <= 2) {
                    logFrequency = 5;
                } else if (count >= 3 && count <= 4) {
                    logFrequency = 10;
                } else if (count >= 5 && count <= 8) {
                    logFrequency = 20;
                } else {
                    logFrequency = 40;
                }
                // When both SystemUtils checks pass, 5 is used whatever the count.
                if (SystemUtils.isAppDebug(GlobalRef.applicationContext) && SystemUtils.isHostLava(GlobalRef.applicationContext)) {
                    logFrequency = 5;
                }
                if (mRtcEngine != null) {
                    mRtcEngine.setLogStatsFrequency(logFrequency);
                }
                mStatsLogUserCount = count;
            }
        }
    }

    private void statsToObserver() {
        try {
            if (mStatsObserver != null && mStatisticCur != null) {
                NERtcStats neRtcStats = new NERtcStats();
                NERtcVideoSendStats sendStats = null;
                NERtcAudioSendStats audioSendStats = null;
                StatisticTx.AudioTxStats audioTxStats = null;
                // Needs an observer and a current bean; CPU usage comes from the system stats
                // attached in onSystemStats.
                neRtcStats.cpuAppUsage = mStatisticCur.getSystemInfo().cpuAppUsage;
                neRtcStats.cpuTotalUsage = mStatisticCur.getSystemInfo().cpuTotalUsage;
                if (mStatisticCur.getStatisticTx() != null) {
                    StatisticTx.VideoTxStats videoTxStats = mStatisticCur.getStatisticTx().videoTxStats;
                    sendStats = new NERtcVideoSendStats();
                    if (videoTxStats != null) {
                        sendStats.width = videoTxStats.width;
                        sendStats.height = videoTxStats.height;
                        // The encoder bitrate in bits per second becomes kbps, e.g. 1500000 gives
                        // 1500.
                        sendStats.kbps = (videoTxStats.actualEncBitrate / 1000);
                        sendStats.fps = videoTxStats.framerate;
                    }

                    audioTxStats = mStatisticCur.getStatisticTx().audioTxStats;
                    audioSendStats = new NERtcAudioSendStats();
                    if (audioTxStats != null) {
                        audioSendStats.rtt = audioTxStats.rtt;
                        audioSendStats.volume = audioTxStats.inputLevel;
                    }

                    long bytesSentVideo = (videoTxStats != null ? videoTxStats.bytesSent : 0);
                    long bytesSentAudio = (audioTxStats != null ? audioTxStats.bytesSent : 0);
                    // Audio and video bytes sent are summed and reported in KB, e.g. 2048 + 1024
                    // bytes give 3.
                    neRtcStats.txBytes = (bytesSentVideo + bytesSentAudio) / 1024;
                }

                LongSparseArray<StatisticRx> receiveStatsArray = mStatisticCur.getStatisticRxSparseArray();
                int size = receiveStatsArray.size();
                NERtcVideoRecvStats[] videoRecvStats = new NERtcVideoRecvStats[size];
                NERtcAudioRecvStats[] audioRecvStats = new NERtcAudioRecvStats[size];
                // With no previous bean there is nothing to subtract, so cumulative counters are
                // divided by the 2000 ms interval directly.
                if (mStatisticPre == null) {
                    if (audioSendStats != null && audioTxStats != null) {
                        audioSendStats.kbps = (int) (audioTxStats.bytesSent / STATS_INTERVAL);
                        // Loss rate is packets lost over packets sent, with 0 packets sent giving
                        // 0.
                        if (audioTxStats.packetsSent != 0) {
                            audioSendStats.lossRate = ((float) audioTxStats.packetsLost / audioTxStats.packetsSent);
                        } else {
                            audioSendStats.lossRate = 0;
                        }
                    }

                    for (int i = 0; i < size; i++) {
                        long userID = receiveStatsArray.keyAt(i);
                        StatisticRx receiveStats = receiveStatsArray.valueAt(i);
                        NERtcVideoRecvStats recvStats = new NERtcVideoRecvStats();
                        StatisticRx.VideoRxStats rxVideoStats = receiveStats.videoRxStats;

                        if (rxVideoStats != null) {
                            recvStats.uid = userID;
                            recvStats.fps = rxVideoStats.framerate;
                            recvStats.width = rxVideoStats.width;
                            recvStats.height = rxVideoStats.height;
                            // Bytes times 8 over milliseconds gives kbit/s, e.g. 500000 bytes give
                            // 4000000 / 2000 = 2000.
                            recvStats.kbps = (int) ((rxVideoStats.bytesReceived * 8) / STATS_INTERVAL);
                            videoRecvStats[i] = recvStats;
                            neRtcStats.rxBytes += rxVideoStats.bytesReceived;
                        }

                        NERtcAudioRecvStats rxAudioStats = new NERtcAudioRecvStats();
                        StatisticRx.AudioRxStats audioRxStats = receiveStats.audioRxStats;
                        if (audioRxStats != null) {
                            rxAudioStats.uid = userID;
                            rxAudioStats.volume = audioRxStats.outputLevel;
                            rxAudioStats.kbps = (int) ((audioRxStats.bytesReceived) / STATS_INTERVAL);
                            rxAudioStats.lossRate = ((float) audioRxStats.packetsLost / audioRxStats.packetsReceived);
                            audioRecvStats[i] = rxAudioStats;
                            neRtcStats.rxBytes += audioRxStats.bytesReceived;
                        }
                    }
                } else {
                    if (audioSendStats != null && audioTxStats != null) {
                        StatisticTx.AudioTxStats tmpAudioTxStats = mStatisticPre.getStatisticTx().audioTxStats;
                        // From the second cycle on, rates use the change since the previous cycle,
                        // e.g. 50000 bytes sent now and 40000 before give (400000 - 320000) / 2000
                        // = 40 kbps; negative results clamp to 0.
                        audioSendStats.kbps = (int)((audioTxStats.bytesSent * 8 - tmpAudioTxStats.bytesSent * 8) / STATS_INTERVAL);
                        if (audioSendStats.kbps < 0) {
                            audioSendStats.kbps = 0;
                        }
                        // Loss is the share of packets lost within the interval; negative values
                        // clamp to 0.
                        audioSendStats.lossRate = ((float) (audioTxStats.packetsLost - tmpAudioTxStats.packetsLost) / (audioTxStats.packetsSent - tmpAudioTxStats.packetsSent));
                        if (audioSendStats.lossRate < 0) {
                            audioSendStats.lossRate = 0;
                        }
                    }

                    LongSparseArray<StatisticRx> tmpReceiveStatsArray = mStatisticPre.getStatisticRxSparseArray();
                    for (int i = 0; i < size; i++) {
                        long userID = receiveStatsArray.keyAt(i);
                        StatisticRx receiveStats = receiveStatsArray.valueAt(i);
                        NERtcVideoRecvStats recvStats = new NERtcVideoRecvStats();
                        StatisticRx.VideoRxStats rxVideoStats = receiveStats.videoRxStats;
                        if (rxVideoStats != null) {
                            recvStats.fps = rxVideoStats.framerate;
                            recvStats.width = rxVideoStats.width;
                            recvStats.height = rxVideoStats.height;
                        }
                        recvStats.uid = userID;
                        // A user with no entry in the previous bean keeps kbps 0 for this cycle.
                        StatisticRx tmpReceiveStats = tmpReceiveStatsArray.get(userID);
                        if (tmpReceiveStats != null) {
                            StatisticRx.VideoRxStats tmpRxVideoStats = tmpReceiveStats.videoRxStats;
                            if (rxVideoStats != null && tmpRxVideoStats != null) {
                                recvStats.kbps = (int) ((rxVideoStats.bytesReceived * 8 - tmpRxVideoStats.bytesReceived * 8) / STATS_INTERVAL);
                            }
                            if (recvStats.kbps < 0) {
                                recvStats.kbps = 0;
                            }
                        }
                        videoRecvStats[i] = recvStats;
                        if (rxVideoStats != null) {
                            neRtcStats.rxBytes += rxVideoStats.bytesReceived;
                        }

                        NERtcAudioRecvStats rxAudioStats = new NERtcAudioRecvStats();
                        StatisticRx.AudioRxStats audioRxStats = receiveStats.audioRxStats;
                        rxAudioStats.uid = userID;
                        if (audioRxStats != null) {
                            rxAudioStats.volume = audioRxStats.outputLevel;
                            if (tmpReceiveStats != null) {
                                StatisticRx.AudioRxStats tmpAudioRxStats = tmpReceiveStats.audioRxStats;
                                if (tmpAudioRxStats != null) {
                                    rxAudioStats.kbps =(int) ((audioRxStats.bytesReceived * 8 - tmpAudioRxStats.bytesReceived * 8) / STATS_INTERVAL);
                                    if (rxAudioStats.kbps < 0) {
                                        rxAudioStats.kbps = 0;
                                    }
                                    rxAudioStats.lossRate = ((float) (audioRxStats.packetsLost - tmpAudioRxStats.packetsLost) / (audioRxStats.packetsReceived - tmpAudioRxStats.packetsReceived));
                                    if (rxAudioStats.lossRate < 0) {
                                        rxAudioStats.lossRate = 0;
                                    }
                                }
                            }
                            neRtcStats.rxBytes += audioRxStats.bytesReceived;
                        }
                        // In this branch every slot gets an object, even for a user with no audio
                        // stats.
                        audioRecvStats[i] = rxAudioStats;
                    }
                }
                // Received bytes summed over all users are reported in KB.
                neRtcStats.rxBytes = (neRtcStats.rxBytes / 1024);
                mStatsObserver.onRtcStats(neRtcStats);
                if (audioSendStats != null) {
                    mStatsObserver.onLocalAudioStats(audioSendStats);
                }
                if (sendStats != null) {
                    mStatsObserver.onLocalVideoStats(sendStats);
                }
                // Remote arrays are delivered only when at least one remote entry exists; in the
                // first-cycle branch, users lacking video or audio stats leave null slots.
                if (size > 0) {
                    mStatsObserver.onRemoteAudioStats(audioRecvStats);
                    mStatsObserver.onRemoteVideoStats(videoRecvStats);
                }
            }

        } catch (Exception e) {
            // An exception only skips observer delivery for this cycle; onSystemStats still
            // rotates the beans afterwards.
            Trace.w(TAG, "statsToObserver failed: " + e.getMessage());
        }
    }

    @Override
    public void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType networkType) {
        // The enum ordinal is what the app callback receives.
        int type = networkType.ordinal();
        Trace.i(TAG, "onConnectionTypeChanged connectionType: " + type + "  " + RtcConnectionType.toString(type));

        // Switching to Wi-Fi, 4G or 3G while JOINED starts a fail-over leave if the budget allows:
        // with REJOIN_COUNT 1 the first switch drops it to 0 and leaves with mFailOverLeave set so
        // onLeaveRoom rejoins, and a second switch before a successful rejoin drops it to -1 and
        // is ignored. When not joined the count is not touched.
        if (networkType == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_WIFI
                || networkType == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_4G
                || networkType == NetworkMonitorAutoDetect.ConnectionType.CONNECTION_3G) {

            if (mStatus == STATUS_JOINED && mReJoinCount.decrementAndGet() >= 0) {
                Trace.w(TAG, "onConnectionTypeChanged to: " + RtcConnectionType.toString(type) + " so leaveRoom for fail over");
                mFailOverLeave = true;
                mRtcEngine.leaveRoom(1);
            } else {
                Trace.w(TAG, "onConnectionTypeChanged to: " + RtcConnectionType.toString(type) + " but stats not joined or mReJoinCount = " + mReJoinCount.get() + " so ignore");
            }
        }
        // Every change except to no connection is reported.
        if (networkType != NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE) {
            NetworkChangeReporter.commit(mSessionId, mChannelId, networkType);
        }
        mUIHandler.post(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onConnectionTypeChanged(type);
            }
        });
    }
}
