/*
 * Sets up the real-time communication engine as a process-wide singleton. Building the instance
 * loads the native libraries. init then checks its arguments, prepares the log and dump
 * directories and loads the device-compatibility settings. It builds an RTCEngineConfig from this
 * object's fields and the compat values, installs plugins and foreground monitoring, and creates
 * the engine on the main thread. Each setup stage's elapsed time goes into one shared JSON object,
 * which is logged and reported when init finishes; the audio scenario used for compat loading
 * favours a non-default explicit audio profile over the channel-profile scenario.
 */
package com.netease.lava.nertc.impl;

import android.content.Context;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.INativeApiBridge;
import com.netease.lava.api.IVideoCapturer;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioProcessingParam;
import com.netease.lava.api.model.RTCAudioProfileParam;
import com.netease.lava.api.model.RTCAudioSDKAPIConfig;
import com.netease.lava.api.model.RTCCompatParam;
import com.netease.lava.api.model.RTCEngineConfig;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.RTCMediaRelayParam;
import com.netease.lava.api.model.RTCRecordParam;
import com.netease.lava.base.thread.CancelableTask;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.base.thread.TimerCancelableTask;
import com.netease.lava.base.util.Checker;
import com.netease.lava.base.util.NativeLibLoader;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.audio.ExternalAudioSourceConfig;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioProcessAdapter;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.interact.RtcConfig;
import com.netease.lava.nertc.interact.RtcLogTrace;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.statistic.StatisticBean;
import com.netease.lava.nertc.reporter.stats.AppStatusChange;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcNetworkProxy;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.NERtcServerAddresses;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameObserver;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.video.NERtcBeautyEffectType;
import com.netease.lava.nertc.vendor.earback.VendorAudioKitFactory;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.EglBase10;
import com.netease.lava.webrtc.EglBase14;
import com.netease.lava.webrtc.ForegroundMonitor;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.voiceengine.IHardwareEarback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the engine sink and several observer and callback interfaces, so the single instance
 * can be handed to the engine and monitors as the receiver of all of their events.
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback, INativeApiBridge {

    /**
     * Sends each foreground or background change to the plugin manager as an AppStatusChange
     * event, then logs it. init registers it with ForegroundMonitor after starting the monitor.
     */
    private ForegroundMonitor.Observer foregroundOb = new ForegroundMonitor.Observer() {
        @Override
        public void onForegroundChanged(boolean isForeground) {
            PluginManager.reportEvent(new AppStatusChange(isForeground));
            Trace.i(TAG, "onForegroundChanged: " + isForeground);
        }
    };

    private static final String TAG = "NERtcImpl";
    /**
     * Joined with the resolved log directory in init to form the one log file path given to both
     * the trace and the engine config.
     */
    private static final String LOG_NAME = "nertc_sdk.log";
    private static final String AUDIO_DUMP_NAME = "nertc_audio.dump";

    private static final int MIN_RETRY_JOIN_COUNT = 3;
    private static final int STATS_INTERVAL = 2000;
    private static final long FPS_REPORT_INTERVAL = 6000L;
    private static final int BEAUTY_EFFECT_REPORT_INTERVAL = 2000;

    private ILavaRtcEngine mRtcEngine;

    private String mAppkey;
    private String mSwitchChannelName;
    private String mMediaServer;
    private String mForceMediaServer;
    private String mForceQuicServer;
    private String mSessionId;
    private NERtcCallback mCallback;

    private NERtcOption mOption;
    private RTCRecordParam mRecordParam;
    private RtcCameraParam mCameraParam;
    private Handler mUIHandler;

    private Handler mEglHandler;
    private EglBase mEglBase;

    private NERtcNetworkProxy mNetworkProxy = null;

    private RtcUserInfo mUserSelf = new RtcUserInfo();
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();

    private static final int STATUS_NONE = 1;
    private static final int STATUS_JOINING = 2;
    private static final int STATUS_JOINED = 3;
    private static final int STATUS_LEAVEING = 4;
    private static final int STATUS_REJOING = 5;
    private static final int STATUS_SWITCHING = 6;


    /**
     * Volatile, so a write on one thread is seen by reads on other threads. init resets this field
     * and mCallbackStatus to STATUS_NONE, which matters because the singleton can be initialised
     * more than once.
     */
    private volatile int mStatus = STATUS_NONE;

    private volatile int mCallbackStatus;
    private IHardwareEarback mHardwareEarback;
    private CancelableTask mReconnectRunnable;
    private long mReconnectStartTime;

    /**
     * The values these video fields hold when init runs are copied into RTCEngineConfig. mHWEncode
     * being false is also what lets the compat encoder preset and profile be applied.
     */
    private int mCameraType = 1;
    private boolean mFrontCamera = true;
    private boolean mLocalFrontPreviewMirror = true;
    private boolean mHWEncode = false;
    private boolean mHWDecode = false;
    private int mEncodeMode = -1;
    private int mDecodeMode = -1;
    private boolean mH265Enabled = false;
    private boolean mNEVCEnabled = true;
    private int mVP8Mode = 1;
    /**
     * Passed to Compat.load in init, so it decides which compat entries are loaded.
     */
    private boolean mLiveMode = false;

    private int mServerRecordMode;
    private boolean mEncryptEnabled = false;
    private boolean mServerRecordAudio = false;
    private boolean mServerRecordVideo = false;
    private boolean mServerRecordSpeaker = false;


    private boolean mAutoStartVideo = false;
    private boolean mAutoStartAudio = true;
    private boolean mAutoSubscribeAudio = true;
    private boolean mAutoSubscribeVideo = false;
    /**
     * Copied from mAutoSubscribeAudio when the object is built, so it starts as true and does not
     * follow later changes to that field.
     */
    private boolean mASLEnable = mAutoSubscribeAudio;

    /**
     * Boxed so it can hold null as a third state besides true and false.
     */
    private Boolean mAutoSubscribeAllAudio = null;

    private boolean mUserLeaveOnP2P = false;

    private RtcLogTrace mRtcLogTrace = null;
    private boolean mCalledAudioDump = false;
    private boolean mPlayoutMute = false;
    private boolean mRecordMute = false;


    private boolean mEnableDualStream = true;
    private int mVideoPubMode = 1;
    private int mChannelProfile = 0;

    private RTCAudioProfileParam mAudioProfile;
    private RTCAudioProfileParam mAudioProfileWhitChannelProfile;
    /**
     * -1 marks these audio ints as unset. In init, mAudioScenarioInt equal to 3 forces a stereo
     * receiver, and getAudioScenario branches on mAudioScenarioWhitChannelProfile being -1.
     */
    private int mAudioProfileInt = -1;
    private int mAudioScenarioInt = -1;
    private int mAudioScenarioWhitChannelProfile = -1;

    private boolean mIsAudioLevelCallback = false;
    private RTCCompatParam mCompatParam;

    private NERtcStatsObserver mStatsObserver;
    private StatisticBean mStatisticCur;
    private RtcAudioTask mAudioMixingTask;
    private LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();
    private RtcAudioTask mAudioEarBackTask;

    private String mDumpPath;

    private RtcParameters mRtcParameters;

    private volatile boolean mFailOverLeave = false;

    private final Object mExternalLock = new Object();
    private boolean mIsExternalVideoSource;
    private boolean mIsExternalVideoSourceSetFormat = false;
    private IVideoCapturer mExternalCapturer;
    private byte[] mExternalI420Buffer;
    private long mPreConnectionTimeMs;
    private long mCallJoinTimeMs;
    private long mSignalTimeElapsed;
    private int currentAudioDevice = -1;

    private int rtcAudioOutputRoute = -1;

    /**
     * The dump switches start at 0 and the size limits are in megabytes; init copies all of these
     * values into the engine config unchanged.
     */
    private int enableDumpCapturedYUV = 0;
    private int maxSpaceForDumpCapturedYUVMB = 1024;
    private int dumpCapturedYUVInterval = 10;
    private int enableDumpEncodeYUV = 0;
    private int maxSpaceForDumpEncodeYUVMB = 1024;
    private int dumpEncodeYUVInterval = 10;
    private int enableDumpEncodedVideo = 0;
    private int maxSpaceForDumpEncodedVideoMB = 512;
    private int enableDumpDecodeVideo = 0;
    private int maxSpaceForDumpDecodeVideoMB = 512;
    private int enableDumpDecodedYUV = 0;
    private int maxSpaceForDumpDecodedYUVMB = 1024;
    private int dumpDecodedYUVInterval = 10;
    private int enableDumpPostProcessedYUV = 0;
    private int maxSpaceForDumpPostProcessedYUVMB = 1024;
    private int dumpPostProcessedYUVInterval = 10;

    private String mRoomServerToken;


    private TelephonyManager mTelephonyManager;
    private MyPhoneStateListener myPhoneStateListener;
    private String reportAudioInputDevice = null;
    private String reportAudioOutputDevice = null;

    private NERtcAudioFrameObserver mAudioFrameObserver;
    private NERtcLavaAudioProcessAdapter.NERtcAudioProcessObserverWrapper mAudioProcessObserver;
    private RtcConfig rtcConfig;
    private int tryServerIndex = 0;
    private int tryCount = 0;
    private String forwardIP;
    private volatile int oldRole = -1;
    private int serverType = 0;
    private boolean useQuicConfig = true;

    private RTCAudioProcessingParam mCompatAPMParams = null;

    private static final int VOICE_BAND_GAIN_COUNT = 10;
    /**
     * Holds VOICE_BAND_GAIN_COUNT (10) entries, all zero by default.
     */
    private int[] voiceBandGains = new int[VOICE_BAND_GAIN_COUNT];

    private boolean userEnable1V1Mode = false;

    private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();
    private NERtcServerAddresses mServerAddress;

    private volatile Long[] ntpTimeOffsetFactors;
    private volatile long ntpTimeOffset;
    private volatile long lastNtpTimeOffset = Long.MAX_VALUE;

    private final static int kNtpUpdateTimerDelay = 2000;
    private final static int kNtpUpdateTimerPeriod = 120000;
    private final static int kMaxNtpUpdateCount = 10;
    private boolean enableNtpUpdater = false;

    ArrayList<RTCMediaRelayParam> mMediaRelayInfo = new ArrayList<>();

    private volatile HashMap<NERtcBeautyEffectType, Float> mBeautyEffectValues = new HashMap<>();

    private CancelableTask joinChannelTask;
    private CancelableTask switchChannelTask;
    private CancelableTask startMediaRelayTask;
    private CancelableTask updateMediaRelayTask;
    private Timer updateNtpTimer;
    private TimerCancelableTask updateNtpTimeTask;
    private String userCustomExtraInfo;
    private String currentICEMessage;
    private ExternalAudioSourceConfig externalAudioSourceConfig;
    private ExternalAudioSourceConfig externalSubAudioSourceConfig;


    private volatile int rejoinReason;
    private int ntpUpdateCount = kMaxNtpUpdateCount;

    private RTCAudioSDKAPIConfig audioAPIConfig = new RTCAudioSDKAPIConfig();

    /**
     * Final and created in the constructor, before any other timing is taken. Keys written here
     * are load_so, create_trace, compat_load, create_config, load_plugin, create_lava and
     * init_total. A second init overwrites the same keys rather than adding new ones.
     */
    private final JSONObject setupTimeCostStatist;

    private boolean useGlFinish = false;

    /**
     * Holder idiom: the JVM initialises SingletonHolder on the first getInstance call, so the
     * constructor and its native loading run once, lazily, under class-initialisation locking.
     */
    private static class SingletonHolder {
        static NERtcImpl instance = new NERtcImpl();
    }

    private NERtcImpl() {
        long start = SystemClock.elapsedRealtime();
        setupTimeCostStatist = new JSONObject();
        // Nothing catches an error from this load, so it leaves the constructor, and with it
        // singleton creation.
        NativeLibLoader.loadLibrary("nertc_sdk");
        // The beauty library is optional: if linking fails, a warning is logged and construction
        // goes on without it.
        try {
            NativeLibLoader.loadLibrary("NERtcBeauty");
        } catch (UnsatisfiedLinkError e) {
            Trace.w(TAG, e.getMessage());
        }
        // Measured from before both loads, so load_so covers the required and the optional
        // library.
        statistSetupCoast("load_so", SystemClock.elapsedRealtime() - start);
    }

    /**
     * Records one stage time in milliseconds under its key. With a literal key and a long value,
     * put has nothing to reject; the catch only satisfies the checked exception.
     */
    private void statistSetupCoast(String key, long time) {
        try {
            setupTimeCostStatist.put(key, time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static NERtcImpl getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Hands the check straight to the engine class; the list it returns comes from there.
     */
    public static List<String> checkPermission(Context context) {
        return ILavaRtcEngine.checkPermission(context);
    }

    /**
     * Must run before other engine use, because it creates mRtcEngine through initLava and sets
     * the handlers, callback and status. Each stage ends by taking a timestamp that also starts
     * the next stage. For example, create_trace is startTrace minus beginTime and compat_load is
     * startCompatLoad minus startTrace, so the stage times cover init with no gaps.
     */
    @Override
    public void init(Context context, String appkey, NERtcCallback callback, NERtcOption option) throws Exception {
        long beginTime = SystemClock.elapsedRealtime();
        // A failing check is logged and rethrown as a plain Exception that keeps only the message,
        // so callers see neither the original exception type nor its stack.
        try {
            Checker.checkArgument(context != null, "context is null");
            Checker.checkArgument(callback != null, "callback is null");
            Checker.checkArgument(!TextUtils.isEmpty(appkey), "appkey is null");
        } catch (Exception e) {
            Log.e(TAG, "create NERtc exception -> " + e);
            throw new Exception(e.getMessage());
        }

        // Global state and plugins get the application context. The context passed in is still
        // what reaches the vendor earback factory below.
        Context appContext = context.getApplicationContext();
        GlobalRef.init(appContext, appkey);

        mOption = option;
        // A null option falls back to defaults. Its serverAddresses may still be null, which the
        // compat server choice below allows for.
        if (mOption == null) {
            mOption = new NERtcOption();
        }
        mServerAddress = mOption.serverAddresses;

        mDumpPath = ensureDumpDirectory(appkey);
        // The resolved log directory is written back into the option, so plugin installation later
        // gets the same directory.
        mOption.logDir = ensureLogDirectory(mOption.logDir, appkey);
        int level = mOption.logLevel;
        String logFilePath = new File(mOption.logDir, LOG_NAME).getAbsolutePath();
        // The trace is created here, before the info and parameter printouts so they reach the log
        // file. The engine config later sets needCreateTrace to false.
        createTrace(logFilePath, level);
        printNERTCInfo();
        printParams();

        long startTrace = SystemClock.elapsedRealtime();
        statistSetupCoast("create_trace", startTrace - beginTime);


        // Uses the configured compat server only when the addresses object and its compatServer
        // are both non-null; otherwise it uses the built-in default.
        String compatServer = mServerAddress != null && mServerAddress.compatServer != null ? mServerAddress.compatServer : "https://compat.example/cc/nrtc/v2";
        Compat.init(GlobalRef.applicationContext, compatServer, true);
        // The scenario comes from the current audio field values, so those values at init time
        // decide which compat entries load.
        int audioScenario = getAudioScenario();
        Compat.load(false, audioScenario, mLiveMode);

        long startCompatLoad = SystemClock.elapsedRealtime();
        statistSetupCoast("compat_load", startCompatLoad - startTrace);

        mUIHandler = new Handler(Looper.getMainLooper());
        mAppkey = appkey;
        mStatus = STATUS_NONE;
        mCallbackStatus = STATUS_NONE;


        RTCEngineConfig config = new RTCEngineConfig();
        config.setDeviceModel(Build.MODEL);
        config.setLogLevel(level);
        config.setLogPath(logFilePath);
        config.setBaseVideoDataDumpDirectory(ensureVideoDumpDirectory());
        config.setAudioLayer(2);
        config.setAudioAecType(2);
        config.setCameraType(mCameraType);
        config.setVideoHwEncode(mHWEncode);
        config.setVideoHwDecode(mHWDecode);
        config.setH265Enabled(mH265Enabled);
        config.setNEVCEnabled(mNEVCEnabled);
        config.setVP8Mode(mVP8Mode);
        // Becomes null when the option has no EGL context or one of an unknown type.
        config.setEglSharedContext(getEglBaseContext(mOption.eglContext));

        // Compat encoder preset and profile apply only to software encoding, and each only when
        // the compat table contains its key.
        if (!mHWEncode) {
            if (Compat.contains(CompatibleKey.KEY_VIDEO_ENCODE_PRESET)) {
                String preset = Compat.adaptString(CompatibleKey.KEY_VIDEO_ENCODE_PRESET, "quality1");
                config.setVideoEncoderPreset(preset);
            }

            if (Compat.contains(CompatibleKey.KEY_VIDEO_ENCODE_PROFILE)) {
                String profile = Compat.adaptString(CompatibleKey.KEY_VIDEO_ENCODE_PROFILE, "baseline");
                config.setVideoEncoderProfile(profile);
            }
        }
        config.setEncryptEnabled(mEncryptEnabled);

        // The chosen audio profile supplies every audio setting below.
        RTCAudioProfileParam audioProfile = getAudioProfileParam();
        Trace.i(TAG, "audioProfile: " + audioProfile);
        config.setAudioEncodeSamplerate(audioProfile.getAudioSamplerate());
        config.setAudioUseStereoSender(audioProfile.isAudioUseStereoSender());
        config.setAudioUseStereoReceiver(audioProfile.isAudioUseStereoReceiver());
        config.setAudioEncodeMode(audioProfile.getAudioEncodeMode());
        config.setAudioSource(audioProfile.getAudioSource());
        config.setAudioStreamType(audioProfile.getAudioStreamType());
        config.setAudioModeType(audioProfile.getAudioModeType());
        config.setAudioProfile(audioProfile.getAudioProfile());
        config.setAudioScenario(audioProfile.getAudioScenario());
        config.setEnableH264HighProfile(false);

        config.needCreateTrace = false;

        config.setInitHwEncoderDropFrame(2);
        config.setInitHwDecoderDropFrame(0);

        config.setDumpCapturedYUVEnabled(enableDumpCapturedYUV);
        config.setMaxSpaceForDumpCapturedYUVMB(maxSpaceForDumpCapturedYUVMB);
        config.setDumpCapturedYUVInterval(dumpCapturedYUVInterval);
        config.setDumpEncodeYUVEnabled(enableDumpEncodeYUV);
        config.setMaxSpaceForDumpEncodeYUVMB(maxSpaceForDumpEncodeYUVMB);
        config.setDumpEncodeYUVInterval(dumpEncodeYUVInterval);
        config.setDumpEncodedVideoEnabled(enableDumpEncodedVideo);
        config.setMaxSpaceForDumpEncodedVideoMB(maxSpaceForDumpEncodedVideoMB);
        config.setDumpDecodeVideoEnabled(enableDumpDecodeVideo);
        config.setMaxSpaceForDumpDecodeVideoMB(maxSpaceForDumpDecodeVideoMB);
        config.setDumpDecodedYUVEnabled(enableDumpDecodedYUV);
        config.setMaxSpaceForDumpDecodedYUVMB(maxSpaceForDumpDecodedYUVMB);
        config.setDumpDecodedYUVInterval(dumpDecodedYUVInterval);
        config.setDumpPostProcessedYUVEnabled(enableDumpPostProcessedYUV);
        config.setMaxSpaceForDumpPostProcessedYUVMB(maxSpaceForDumpPostProcessedYUVMB);
        config.setDumpPostProcessedYUVInterval(dumpPostProcessedYUVInterval);

        // Must stay after the profile's stereo-receiver value is set above; otherwise that value
        // would replace this override for scenario 3.
        if (mAudioScenarioInt == 3) {
            config.setAudioUseStereoReceiver(true);
        }

        // Runs after every field above is set, so any value it writes replaces the earlier ones.
        setCompat(config);
        long startConfig = SystemClock.elapsedRealtime();
        statistSetupCoast("create_config", startConfig - startCompatLoad);

        PluginManager.install(appContext, appkey, mOption.logDir, mOption.serverAddresses);
        // The monitor posts work on the shared misc thread's handler. The observer is added only
        // after monitoring has started.
        ForegroundMonitor.getInstance().startMonitor(SharedThread.getMisc().getHandler());
        ForegroundMonitor.getInstance().addObserver(foregroundOb);
        long startLoadPlugin = SystemClock.elapsedRealtime();
        statistSetupCoast("load_plugin", startLoadPlugin - startConfig);


        // The engine is always created on the main thread. When init is called from another
        // thread, it blocks until the UI thread has finished initLava, so init returns only after
        // the engine exists. mCallback is set before initLava in both paths.
        if (isMainThread()) {
            mCallback = callback;
            initLava(appContext, config);
        } else {
            ThreadUtils.runOnUiThreadBlocking(() -> {
                mCallback = callback;
                initLava(appContext, config);
            });
        }
        long startLava = SystemClock.elapsedRealtime();
        statistSetupCoast("create_lava", startLava - startLoadPlugin);


        // The hardware earback instance is made only when compat turns the audio kit on; the
        // default is off.
        boolean configAudioKit = Compat.adaptBoolean(CompatibleKey.KEY_AUDIO_KIT_ENABLE, false);
        if (configAudioKit) {
            mHardwareEarback = VendorAudioKitFactory.createHardwareEarbackInstance(context);
        }
        Trace.i(TAG, "Compat config enable audiokit : " + configAudioKit);

        // Assigned again on the calling thread, with the same callback already set in the block
        // above.
        mCallback = callback;

        // Measured from beginTime, so it does not include load_so, which was recorded in the
        // constructor.
        statistSetupCoast("init_total", SystemClock.elapsedRealtime() - beginTime);

        HashMap<String, Object> params = new HashMap<>();
        params.put("logLevel", level);
        params.put("setup_cost", setupTimeCostStatist);
        PluginManager.reportApiEvent("init", 0, params);
        Trace.w(TAG, "setup cost time sdk : " + setupTimeCostStatist);
    }

    /**
     * Wraps an app-supplied EGL context in the matching EglBase context type. An android.opengl
     * EGLContext becomes an EglBase14 context and a khronos EGL10 context becomes an EglBase10
     * context. Anything else, null included, gives null.
     */
    private EglBase.Context getEglBaseContext(Object object) {
        if (object instanceof EGLContext) {
            return new EglBase14.Context((EGLContext) object);
        } else if (object instanceof javax.microedition.khronos.egl.EGLContext) {
            return new EglBase10.Context((javax.microedition.khronos.egl.EGLContext) object);
        }
        return null;
    }

    /**
     * Picks the audio scenario from two sources. When a channel-profile scenario is set (not -1),
     * a non-default audio profile still wins: profile scenario 1 with channel scenario 2 gives 1,
     * while a null or default profile gives 2. When no channel-profile scenario is set, the
     * profile's own scenario is used, and a null profile gives 0.
     */
    private int getAudioScenario() {
        RTCAudioProfileParam audioProfile = mAudioProfile;
        if (mAudioScenarioWhitChannelProfile != -1) {
            if (audioProfile != null && !audioProfile.isDefault()) {
                return audioProfile.getAudioScenario();
            }
            return mAudioScenarioWhitChannelProfile;
        } else {
            if (audioProfile == null) {
                return 0;
            }
            return audioProfile.getAudioScenario();
        }
    }

}
