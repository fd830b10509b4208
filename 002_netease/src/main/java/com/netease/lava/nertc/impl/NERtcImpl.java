/*
 * Implements the real-time communication SDK entry point as one process-wide instance that wraps a
 * native ILavaRtcEngine and receives its callbacks. init checks its arguments, prepares the log
 * and dump directories and the trace, loads compatibility settings, and builds an RTCEngineConfig
 * from codec and audio-profile fields. It then creates the engine on the main thread through
 * initLava, which registers this object as the engine's stats, audio-device and stats-report
 * observer and as a network observer. joinChannel and setClientRole move the mStatus and
 * currentRole state. release tears everything down on the main thread and resets fields to their
 * defaults, so init can run again.
 */
package com.netease.lava.nertc.impl;

import android.content.Context;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import com.netease.lava.api.IAudioFrameFilter;
import com.netease.lava.api.IAudioProcessObserver;
import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoCapturer;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioProcessingParam;
import com.netease.lava.api.model.RTCCompatParam;
import com.netease.lava.api.model.RTCEngineConfig;
import com.netease.lava.api.model.RTCRecordParam;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.base.util.Checker;
import com.netease.lava.base.util.LooperUtils;
import com.netease.lava.base.util.NativeLibLoader;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.audio.RtcAudioProfileParam;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.interact.RtcConfig;
import com.netease.lava.nertc.interact.RtcLogTrace;
import com.netease.lava.nertc.interact.UploadFileRequest;
import com.netease.lava.nertc.interact.UploadType;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.statistic.StatisticBean;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcNetworkProxy;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.EglBase10;
import com.netease.lava.webrtc.EglBase14;
import com.netease.lava.webrtc.ForegroundMonitor;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.YuvConverter;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * The class implements the engine sink, stats, audio-device, network, focus and stats-report
 * interfaces, so all of those callbacks arrive on this one instance.
 */
public class NERtcImpl extends NERtcEx
        implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver,
        CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback {

    /**
     * Set back to 0 on every joinChannel.
     */
    private int mStatsLogUserCount = 0;
    private static final int MIN_RETRY_JOIN_COUNT = 3;
    private static final String TAG = "NERtcImpl";

    private static final String LOG_NAME = "nertc_sdk.log";
    private static final String AUDIO_DUMP_NAME = "nertc_audio.dump";
    /**
     * One minute: 1 * 60 * 1000 = 60000 ms.
     */
    private static final int STATS_REPORT_TIME = 1 * 60 * 1000;
    /**
     * Two seconds, written in milliseconds.
     */
    private static final int STATS_INTERVAL = 2 * 1000;

    /**
     * Six seconds, in milliseconds.
     */
    private static final long FPS_REPORT_INTERVAL = 6 * 1000;

    /**
     * Null before init, stays null if ILavaRtcEngine.create returns null, and is set to null again
     * after dispose in release; joinChannel returns -500 while it is null.
     */
    private ILavaRtcEngine mRtcEngine;

    private String mAppkey;
    private long mChannelId;
    private String mChannelName;
    private int mDefaultHeadsetProfile = -1;
    private int mDefaultBluetoothProfile = -1;

    private String mMediaServer;
    private String mForceMediaServer;
    private String mSessionId;

    private NERtcCallback mCallback;
    private NERtcOption mOption;

    private RTCRecordParam mRecordParam;
    private RtcCameraParam mCameraParam;

    private Handler mUIHandler;
    private Handler mEglHandler;
    private EglBase mEglBase;

    private NERtcNetworkProxy mNetworkProxy = null;

    /**
     * Describes the local user; joinChannel sets its userId, and setClientRole reads its audio and
     * video started flags.
     */
    private RtcUserInfo mUserSelf = new RtcUserInfo();
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    private LongSparseArray<Long> mUserServerTmp = new LongSparseArray<>();


    /**
     * Join-state values for mStatus; init and resetParam set STATUS_NONE, joinChannel accepts only
     * STATUS_NONE and moves to STATUS_JOINING, and release calls leaveRoom only from
     * STATUS_JOINED.
     */
    private static final int STATUS_NONE = 1;
    private static final int STATUS_JOINING = 2;
    private static final int STATUS_JOINED = 3;
    private static final int STATUS_LEAVEING = 4;
    private static final int STATUS_REJOING = 5;
    /**
     * Volatile, so a write on one thread is visible to reads on any other thread.
     */
    private volatile int mStatus;
    private volatile int mCallbackStatus;

    private Runnable mReconnectRunnable;
    private long mReconnectStartTime;

    private int mCameraType = 1;
    private boolean mFrontCamera = true;
    private boolean mLocalFrontPreviewMirror = true;

    private boolean mHWEncode = false;
    private boolean mHWDecode = false;

    private boolean mLiveMode = false;
    private boolean mMultiMode = true;
    private int mServerRecordMode;
    private boolean mEncryptEnabled = false;
    private boolean mServerRecordAudio = false;
    private boolean mServerRecordVideo = false;
    private boolean mServerRecordSpeaker = false;
    private boolean mAutoStartVideo = false;
    private boolean mAutoStartAudio = true;
    private boolean mAutoSubscribeAudio = true;
    /*
        开启蓝牙
     */
    private boolean mAudioBluetoothSCO = true;
    private boolean mUserLeaveOnP2P = false;

    private RtcLogTrace mRtcLogTrace = null;
    private boolean mCalledAudioDump = false;

    private boolean mPlayoutMute = false;
    private boolean mRecordMute = false;
    /*
        是否开启双流模式。
     */
    private boolean mEnableDualStream = true;
    private int mVideoPubMode = 1;
    private int mChannelProfile = 0;
    /**
     * This profile and the WhitChannelProfile one are both candidates; getAudioProfile decides
     * which one init passes to the engine config.
     */
    private RtcAudioProfileParam mAudioProfile;
    private RtcAudioProfileParam mAudioProfileWhitChannelProfile;
    /**
     * -1 marks "not set" here and in the WhitChannelProfile field; getAudioScenario treats it that
     * way, and resetParam puts both back to -1.
     */
    private int mAudioScenario = -1;
    private int mAudioScenarioWhitChannelProfile = -1;
    private boolean mIsAudioLevelCallback = false;
    // 兼容参数
    private RTCCompatParam mCompatParam;

    private int currentRouting = -1;

    private NERtcStatsObserver mStatsObserver;
    private StatisticBean mStatisticCur;
    private int mStatisticIndex;

    private RtcAudioTask mAudioMixingTask;
    private LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();
    private RtcAudioTask mAudioEarBackTask;

    private String mDumpPath;

    private RtcParameters mRtcParameters;

    /**
     * Cleared to false in joinChannel, initLava and resetParam.
     */
    private volatile boolean mFailOverLeave = false;

    private final Object mExternalLock = new Object();
    private boolean mIsExternalVideoSource;
    private boolean mIsExternalVideoSourceSetFormat = false;
    private IVideoCapturer mExternalCapturer;
    private byte[] mExternalI420Buffer;

    private long mPreConnectionTimeMs;
    private long mCallJoinTimeMs;
    private long mSignalTimeElapsed;

    // 是否为耳机模式
    private boolean mIsWiredHead;
    private boolean mIsEnableAEC = true;
    private boolean mIsEnableAGC = true;
    private boolean mIsEnableNS = true;
    private boolean mIsAudioMix = false;
    private boolean mIsEmulator = false;

    // ai降噪是否开启
    private boolean mIsAiNSEnable = false;

    private String mRoomServerToken;

    private TelephonyManager mTelephonyManager;
    private MyPhoneStateListener myPhoneStateListener;

    private String audioInputDevice = null;
    private String audioOutputDevice = null;

    private IAudioFrameFilter mAudioFrameFilter;
    private IAudioProcessObserver mAudioProcessObserver;


    private RtcConfig rtcConfig;

    private int tryServerIndex = 0;

    private int tryCount = 0;

    private String forwardIP;

    /**
     * setClientRole accepts only 0 or 1; joinChannel and resetParam set oldRole back to -1, and
     * resetParam also sets this field to 0.
     */
    private volatile int currentRole = 0;
    private volatile int oldRole = -1;

    private int serverType = 0;

    private RTCAudioProcessingParam mCompatAPMParams = null;
    private RTCAudioProcessingParam mEarphoneParams = null;

    /**
     * The instance is built when this holder class is first initialized. That happens on the first
     * getInstance call, and the JVM runs class initialization once, so only one NERtcImpl is
     * constructed.
     */
    private static class SingletonHolder {
        static NERtcImpl instance = new NERtcImpl();
    }

    /**
     * Loads the "nertc_sdk" native library before anything else can run. Because the constructor
     * is private, getInstance is the only way to get an instance.
     */
    private NERtcImpl() {
        NativeLibLoader.loadLibrary("nertc_sdk");
    }

    public static NERtcImpl getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Passes the context to the engine's static permission check and returns its list unchanged.
     */
    public static List<String> checkPermission(Context context) {
        return ILavaRtcEngine.checkPermission(context);
    }

    /**
     * Order matters here: directories and the trace are set up first so later steps can log.
     * Compat runs next so its keys can shape the config, and the engine is created last. A null
     * option is replaced by a default NERtcOption.
     */
    @Override
    public void init(Context context, String appKey, NERtcCallback callback, NERtcOption option) throws Exception {
        try {
            // A null context or callback, or an empty appKey, is logged and rethrown as a plain
            // Exception that carries only the checker's message.
            Checker.checkArgument(context != null, "context is null");
            Checker.checkArgument(callback != null, "callback is null");
            Checker.checkArgument(!TextUtils.isEmpty(appKey), "appkey is null");
        } catch (Exception e) {
            Log.e(TAG, "create NERtc exception -> " + e);
            throw new Exception(e.getMessage());
        }
        // GlobalRef, PluginManager and the engine all receive this application context, not the
        // context the caller passed in.
        Context applicationContext = context.getApplicationContext();
        GlobalRef.init(applicationContext, appKey);
        mOption = option;
        if (mOption == null) {
            mOption = new NERtcOption();
        }
        // ensure log dir，如果没有，设置default dir
        mDumpPath = ensureDumpDirectory(appKey);
        mOption.logDir = ensureLogDirectory(mOption.logDir, appKey);

        // init trace
        int logLevel = mOption.logLevel;
        // The file is logDir/nertc_sdk.log. The same path goes to createTrace and to
        // rtcConfig.setLogPath, and needCreateTrace is set to false further down because the trace
        // is created here.
        String logPath = new File(mOption.logDir, LOG_NAME).getAbsolutePath();
        createTrace(logPath, logLevel);
        // print info
        printNERTCInfo();
        printParams();
        // check emulator
        checkIsEmulator(context);
        //兼容配置
        Compat.init(GlobalRef.applicationContext, "https://config-lbs.example/cc/nrtc/v2", true);// 初始化
        // When neither scenario field is set, getAudioScenario yields 0, and that value is passed
        // to Compat.load.
        int compatAudioScenario = getAudioScenario();
        Trace.i(TAG, "Compat.load audioScenario: " + compatAudioScenario);
        Compat.load(false, compatAudioScenario);

        // init params
        mUIHandler = new Handler(Looper.getMainLooper());
        mAppkey = appKey;
        mCallback = callback;
        // Both statuses start at STATUS_NONE, the only state from which joinChannel proceeds.
        mStatus = STATUS_NONE;
        mCallbackStatus = STATUS_NONE;
        // 初始化引擎配置
        RTCEngineConfig rtcConfig = new RTCEngineConfig();
        rtcConfig.setLogLevel(logLevel);
        rtcConfig.setLogPath(logPath);
        rtcConfig.setAudioLayer(0);
        rtcConfig.setAudioAecType(2);
        rtcConfig.setCameraType(mCameraType);

        rtcConfig.setVideoHwEncode(mHWEncode);
        rtcConfig.setVideoHwDecode(mHWDecode);
        rtcConfig.setEglSharedContext(getEglBaseContext(mOption.eglContext));
        // The encoder preset and profile from compat are applied only for software encoding. If a
        // key is present, adaptString falls back to "quality1" or "baseline".
        if (!mHWEncode) {
            if (Compat.contains(CompatibleKey.KEY_VIDEO_ENCODE_PRESET)) {
                String videoEncodePreset = Compat.adaptString(CompatibleKey.KEY_VIDEO_ENCODE_PRESET, "quality1");
                rtcConfig.setVideoEncoderPreset(videoEncodePreset);
            }
            if (Compat.contains(CompatibleKey.KEY_VIDEO_ENCODE_PROFILE)) {
                String videoEncodeProfile = Compat.adaptString(CompatibleKey.KEY_VIDEO_ENCODE_PROFILE, "baseline");
                rtcConfig.setVideoEncoderProfile(videoEncodeProfile);
            }
        }

        rtcConfig.setEncryptEnabled(mEncryptEnabled);
        // audio param
        RtcAudioProfileParam audioParam = getAudioProfile();
        if (audioParam != null) {
            Trace.i(TAG, "audioProfile: " + audioParam);
            rtcConfig.setAudioEncodeSamplerate(audioParam.getAudioEncodeSamplerate());
            rtcConfig.setAudioEncodeMaxbitrate(audioParam.getAudioEncodeMaxbitrate());
            rtcConfig.setAudioUseStereoSender(audioParam.isAudioUseStereoSender());
            rtcConfig.setAudioUseStereoReceiver(audioParam.isAudioUseStereoReceiver());
            rtcConfig.setAudioEncodeMode(audioParam.getAudioEncodeMode());
            rtcConfig.setAudioSource(audioParam.getAudioSource());
            rtcConfig.setAudioStreamType(audioParam.getAudioStreamType());
            rtcConfig.setAudioModeType(audioParam.getAudioModeType());
        }
        rtcConfig.setEnableH264HighProfile(false);
        rtcConfig.needCreateTrace = false;
        // default value
        rtcConfig.setInitHwEncoderDropFrame(2);
        rtcConfig.setInitHwDecoderDropFrame(0);
        // Scenario 3 forces stereo receive on, overriding whatever the audio profile set a few
        // lines above.
        if (mAudioScenario == 3) {
            rtcConfig.setAudioUseStereoReceiver(true);
        }
        // 兼容配置项
        setCompat(rtcConfig);
        PluginManager.install(applicationContext, appKey, mOption.logDir);
        ForegroundMonitor.getInstance().startMonitor(mUIHandler);
        ForegroundMonitor.getInstance().addObserver(foregroundOb);
        // engine is created on the main thread
        if (isMainThread()) initLava(applicationContext, rtcConfig);
        else ThreadUtils.runOnUiThreadBlocking(() -> initLava(applicationContext, rtcConfig));
    }

    /**
     * Records how many milliseconds the emulator check took and logs it with the result.
     */
    private void checkIsEmulator(Context context) {
        long startTime = System.currentTimeMillis();
        mIsEmulator = DeviceUtils.checkIsRunningInEmulator(context);
        long useTime = System.currentTimeMillis() - startTime;
        Trace.i(TAG, "check isEmulator: " + mIsEmulator + " useTime: " + useTime + " ms");
    }

    /**
     * A platform EGL14 context is wrapped as EglBase14 and a khronos EGL10 context as EglBase10.
     * Anything else, including null, gives a null shared context.
     */
    private EglBase.Context getEglBaseContext(Object eglContext) {
        if (eglContext instanceof EGLContext) {
            return new EglBase14.Context((EGLContext) eglContext);
        } else if (eglContext instanceof javax.microedition.khronos.egl.EGLContext) {
            return new EglBase10.Context((javax.microedition.khronos.egl.EGLContext) eglContext);
        }
        return null;
    }

    /**
     * An explicitly set mAudioScenario wins over the channel-profile one. Example: fields -1 and 2
     * return 2, fields 1 and 2 return 1, and -1 and -1 return 0.
     */
    private int getAudioScenario() {
        if (mAudioScenario == -1 && mAudioScenarioWhitChannelProfile == -1) {
            return 0;
        }
        return mAudioScenario != -1 ? mAudioScenario : mAudioScenarioWhitChannelProfile;
    }

    /**
     * Explicit profile first, unless it is default and a channel-profile one exists. Example:
     * explicit null and channel P returns P; explicit default and channel P returns P; explicit
     * non-default E returns E; both null builds a new default.
     */
    private RtcAudioProfileParam getAudioProfile() {
        RtcAudioProfileParam audioProfile = mAudioProfile;
        RtcAudioProfileParam audioProfileWhitChannelProfile = mAudioProfileWhitChannelProfile;
        if (audioProfile == null && audioProfileWhitChannelProfile == null) {//都为空，返回默认profile
            RtcAudioProfileParam temp = new RtcAudioProfileParam();
            temp.setAudioEncodeMode(0);
            temp.setAudioSource(7);
            temp.setAudioStreamType(0);
            temp.setAudioModeType(3);
            // Encode mode, source, stream type and mode type are set above; getAudioProfileParam
            // is then called with 2 and this object to complete the default.
            getAudioProfileParam(2, temp);
            Trace.i(TAG, "use default audioProfile");
            return temp;
        } else if (audioProfile == null) {//audioProfile=null
            return audioProfileWhitChannelProfile;
        } else if (audioProfile.isDefault() && audioProfileWhitChannelProfile != null) {//audioProfile=默认，但是channelProfile！=null
            return audioProfileWhitChannelProfile;
        } else {//audioProfile！=默认
            return audioProfile;
        }
    }

    /**
     * True only when the calling thread is the main looper's thread.
     */
    private boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Observers are attached only if create returned an engine. The network monitor and the
     * phone-call listener are registered either way. The per-session fields below are reset so a
     * second init does not carry state over.
     */
    private void initLava(Context applicationContext, RTCEngineConfig rtcConfig) {
        mRtcEngine = ILavaRtcEngine.create(applicationContext, rtcConfig, this);
        if (mRtcEngine != null) {
            mRtcEngine.setStatsObserver(this);
            mRtcEngine.setAudioDeviceObserver(this);
            mRtcEngine.setStatsReportCallback(this);
            mRtcEngine.setRecordDeviceMute(false);
            mRtcEngine.setPlayoutDeviceMute(false);
            mRtcEngine.setIsAudioMix(mIsAudioMix);
        }
        NetworkMonitor.getInstance().addObserver(NERtcImpl.this);
        NetworkMonitor.getInstance().startMonitoring(applicationContext);
        clearAllUsers();
        // init stats
        mStatisticCur = new StatisticBean();
        // reset some params when init
        mCameraParam = null;
        mFailOverLeave = false;
        mRtcLogTrace = null;
        mCalledAudioDump = false;
        mPlayoutMute = false;
        mRecordMute = false;
        mIsAudioLevelCallback = false;
        mPreConnectionTimeMs = 0;
        mCallJoinTimeMs = 0;
        mSignalTimeElapsed = 0;
        mCompatParam = null;
        mIsExternalVideoSource = false;
        mIsExternalVideoSourceSetFormat = false;

        mTelephonyManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        myPhoneStateListener = new MyPhoneStateListener();
        // Registers for call-state changes; releaseInternal unregisters with LISTEN_NONE.
        mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * The audio frame filter and process observer are cleared on the calling thread. The rest runs
     * on the main thread, and the call blocks until it finishes.
     */
    @Override
    public void release() {
        Trace.i(TAG, "release start");
        mAudioFrameFilter = null;
        mAudioProcessObserver = null;
        if (isMainThread()) releaseInternal();
        else ThreadUtils.runOnUiThreadBlocking(this::releaseInternal);
    }

    /**
     * Leaves the room, if joined, before dispose. Log and dump uploads use the cid and uid of the
     * last trace and happen only when the engine existed. disposeTrace comes last so every earlier
     * step can still log.
     */
    private void releaseInternal() {
        NetworkMonitor.getInstance().removeObserver(NERtcImpl.this);
        NetworkMonitor.getInstance().stopMonitoring();
        // stop listener
        ForegroundMonitor.getInstance().removeObserver(foregroundOb);
        ForegroundMonitor.getInstance().stopMonitor();
        clearReconnectRunnable();
        // clear
        clearAllUsers();
        clearAudioMixingTask();
        if (mRtcEngine != null) {
            releaseExternalCapturer();
            // unInit compatInfo
            Compat.unInit();
            if (mStatus == STATUS_JOINED) {
                mRtcEngine.leaveRoom(0);
            }
            mRtcEngine.setRecordDeviceMute(false);
            mRtcEngine.setPlayoutDeviceMute(false);
            mRtcEngine.setVideoFrameFilter(null);
            mRtcEngine.dispose();
            mRtcEngine = null;
            if (mRtcLogTrace != null) {
                UploadFileRequest.commit(mOption.logDir, UploadType.LOG, mRtcLogTrace.getCid(), mRtcLogTrace.getUid());
                if (mCalledAudioDump) {
                    UploadFileRequest.commit(mDumpPath, UploadType.AUDIO_DUMP, mRtcLogTrace.getCid(), mRtcLogTrace.getUid());
                }
            }
        }
        // The EGL base is released on its own handler's thread, and that looper then quits. This
        // is posted, so release can return before it runs.
        if (mEglHandler != null) {
            mEglHandler.post(() -> {
                if (mEglBase != null) {
                    mEglBase.release();
                    mEglBase = null;
                }
                LooperUtils.quitSafely(mEglHandler);
                mEglHandler = null;
            });
        }
        resetParam();
        SharedThread.disposeAll();
        PluginManager.unInstall();
        // Checks both fields so a release without a prior initLava does not call listen on null.
        if (mTelephonyManager != null && myPhoneStateListener != null) {
            mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mTelephonyManager = null;
            myPhoneStateListener = null;
        }
        Trace.i(TAG, "release finish");
        disposeTrace();
    }

    /**
     * Puts these fields back to the same values as their declarations. For example, audio
     * auto-start goes back to true and video to false, so the next init starts from defaults; the
     * callback also becomes null.
     */
    private void resetParam() {
        mStatus = STATUS_NONE;
        mForceMediaServer = null;
        mCallback = null;
        mRtcParameters = null;
        mCompatParam = null;
        mCameraParam = null;
        mFrontCamera = true;
        mLocalFrontPreviewMirror = true;
        if (mUIHandler != null) {
            // Passing null removes every pending callback and message on the main-thread handler.
            mUIHandler.removeCallbacksAndMessages(null);
        }
        mStatsObserver = null;
        mFailOverLeave = false;
        mRtcLogTrace = null;
        mNetworkProxy = null;
        mCalledAudioDump = false;
        mAutoStartAudio = true;
        mAutoStartVideo = false;
        mPlayoutMute = false;
        mRecordMute = false;
        mLiveMode = false;
        mMultiMode = true;
        mAutoSubscribeAudio = true;
        mIsAudioLevelCallback = false;
        // 是否有耳麦
        mIsWiredHead = false;
        mIsExternalVideoSource = false;
        mIsExternalVideoSourceSetFormat = false;
        mAudioProfile = null;
        mAudioProfileWhitChannelProfile = null;
        mAudioScenario = -1;
        mAudioScenarioWhitChannelProfile = -1;
        mPreConnectionTimeMs = 0;
        mCallJoinTimeMs = 0;
        mSignalTimeElapsed = 0;
        currentRole = 0;
        oldRole = -1;
    }

    /**
     * Reports app foreground changes; it only logs them.
     */
    private ForegroundMonitor.Observer foregroundOb = new ForegroundMonitor.Observer() {
        @Override
        public void onForegroundChanged(boolean foreground) {
            Trace.i(TAG, "onForegroundChanged: " + foreground);
        }
    };
    private YuvConverter yuvConverter;
    private ByteBuffer byteBuffer;

    /**
     * Returns -400 for an empty name or a uid of 0, and -500 if not in STATUS_NONE or the engine
     * is null. Otherwise it returns 0 after starting the join through joinChannelImpl.
     */
    @Override
    public int joinChannel(String token, String name, long uid) {
        Trace.i(TAG, "joinChannel token: " + (token == null ? "null" : "******") + " channelName: " + name + " uid: " + uid);
        if (TextUtils.isEmpty(name) || uid == 0) {
            return -400;
        }
        // A second call while joining, joined, leaving or rejoining is refused.
        if (mStatus != STATUS_NONE) {
            Trace.e(TAG, "joinChannel error: statue illegal!");
            return -500;
        }
        if (mRtcEngine == null) {
            Trace.e(TAG, "joinChannel error: engine is null");
            return -500;
        }
        // Clears stats and any pending reconnect runnable, so nothing from an earlier session runs
        // during this join.
        mRtcEngine.clearStats();
        clearReconnectRunnable();
        mStatus = STATUS_JOINING;
        oldRole = -1;
        mUserLeaveOnP2P = false;
        mFailOverLeave = false;
        mStatsLogUserCount = 0;
        // The join start time in wall-clock milliseconds.
        mCallJoinTimeMs = System.currentTimeMillis();
        clearAudioMixingTask();
        joinChannelImpl(token, name, uid);
        mUserSelf.userId = uid;
        return 0;
    }

    /**
     * Returns 0 without doing anything if the role is unchanged, and 414 for any role other than 0
     * or 1. Example: from role 0, calling 1 stops any started local audio, camera video and screen
     * share, then returns 0.
     */
    @Override
    public int setClientRole(int role) {
        Trace.i(TAG, "setClientRole : " + role + " , current Role : " + currentRole + " , old : " + oldRole);
        if (currentRole == role) {
            return 0;
        }
        if (role != 1 && role != 0) {
            return 414;
        }
        // currentRole is updated even when isValidStatus is false; in that case the engine is not
        // told about the change here.
        currentRole = role;
        if (role == 1) {//角色切换audience,关闭音视频采集发送
            if (mUserSelf.isAudioStarted) {
                mRtcEngine.stopAudio();
            }
            // "video-default" and "screen-share-default" select the camera stream and the
            // screen-share stream in the local user's info.
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
            if (videoInfo.isVideoStarted) {
                stopLocalVideoInternal();
            }

            RtcUserInfo.VideoInfo screenVideoInfo = getVideoInfo(mUserSelf, "screen-share-default");
            if (screenVideoInfo.isVideoStarted) {
                stopLocalScreenInternal();
            }
        }
        if (isValidStatus()) {
            mRtcEngine.changeUserRole(role);
        }
        return 0;
    }
}
