/*
 * Defines the engine front end: a lazily created singleton that turns the app's init arguments and
 * its own default fields into one RTCEngineConfig and hands it to ILavaRtcEngine. init validates
 * its input, sets up the log file and trace, loads device compat settings, installs plugins,
 * starts foreground and network monitoring, and creates the engine on the main thread. The same
 * object registers itself as the engine's sink, stats, audio-device and stats-report observer, as
 * a network observer and as a phone-state listener, so callbacks from all of these land on this
 * instance. release drops the audio observers and runs the teardown on the main thread. Most
 * fields hold per-session state that initLava resets each time the engine is created.
 */
package com.netease.lava.nertc.impl;

import android.content.Context;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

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
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.RTCMediaRelayParam;
import com.netease.lava.api.model.RTCRecordParam;
import com.netease.lava.base.thread.CancelableTask;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.base.util.Checker;
import com.netease.lava.base.util.NativeLibLoader;
import com.netease.lava.nertc.base.device.DeviceUtils;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioAdapter;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioProcessAdapter;
import com.netease.lava.nertc.impl.audio.RtcAudioProfileParam;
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
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.video.NV21ToBitmap;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.EglBase10;
import com.netease.lava.webrtc.EglBase14;
import com.netease.lava.webrtc.ForegroundMonitor;
import com.netease.lava.webrtc.NetworkMonitor;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the engine sink and observer interfaces itself, so initLava can pass this as every
 * callback target.
 */
public class NERtcImpl extends NERtcEx
        implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback {
    /**
     * Registered with ForegroundMonitor in init; each change in foreground state is sent to the
     * plugin reporter as an AppStatusChange and logged.
     */
    private ForegroundMonitor.Observer foregroundOb = new ForegroundMonitor.Observer() {
        @Override
        public void onForegroundChanged(boolean foregroundChanged) {
            PluginManager.reportEvent(new AppStatusChange(foregroundChanged));
            Trace.i(TAG, "onForegroundChanged: " + foregroundChanged);
        }
    };
    /**
     * Starting value for both the audio-mix send volume and the play volume fields.
     */
    private static final int AUDIO_MIX_DEFAULT_VOLUME = 100;

    private static final int MIN_RETRY_JOIN_COUNT = 3;
    private static final String TAG = "NERtcImpl";

    private ILavaRtcEngine mRtcEngine;
    private String mAppkey;
    private String mSwitchChannelName;

    private static final String LOG_NAME = "nertc_sdk.log";
    private static final String AUDIO_DUMP_NAME = "nertc_audio.dump";
    private static final int STATS_INTERVAL = 2000;

    private int mDefaultHeadsetProfile = -1;
    private int mDefaultBluetoothProfile = -1;
    private String mMediaServer;
    private String mForceMediaServer;
    private String mForceQuicServer;

    // 回调对象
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
    private LongSparseArray<Long> mUserServerTmp = new LongSparseArray<>();

    /**
     * Connection states held in mStatus. mStatus and mCallbackStatus are volatile so a write on
     * one thread is seen by callbacks on another; init sets both to STATUS_NONE.
     */
    private static final int STATUS_NONE = 1;
    private static final int STATUS_JOINING = 2;
    private static final int STATUS_JOINED = 3;
    private static final int STATUS_LEAVEING = 4;
    private static final int STATUS_REJOING = 5;
    private static final int STATUS_SWITCHING = 6;
    private volatile int mStatus = STATUS_NONE;
    private volatile int mCallbackStatus;
    private CancelableTask mReconnectRunnable;
    private long mReconnectStartTime;

    private int mCameraType = 1;
    private boolean mFrontCamera = true;
    private boolean mLocalFrontPreviewMirror = true;
    private boolean mHWEncode = false;
    private boolean mHWDecode = false;
    private int mEncodeMode = -1;
    private int mDecodeMode = -1;
    private boolean mH265Enabled = true;
    private boolean mNEVCEnabled = true;
    private int mVP8Mode = 1;
    private boolean mLiveMode = false;
    private int mServerRecordMode;
    private boolean mEncryptEnabled = false;
    private boolean mServerRecordAudio = false;
    private boolean mServerRecordVideo = false;
    private boolean mServerRecordSpeaker = false;
    private boolean mAutoStartVideo = false;
    private boolean mAutoStartAudio = true;
    private boolean mAutoSubscribeAudio = true;
    private boolean mAutoSubscribeAllAudio = false;
    private boolean mAudioBluetoothSCO = true;
    private boolean mUserLeaveOnP2P = false;
    private RtcLogTrace mRtcLogTrace = null;
    private boolean mCalledAudioDump = false;
    private boolean mPlayoutMute = false;
    private boolean mRecordMute = false;
    private boolean mEnableDualStream = true;
    private int mVideoPubMode = 1;
    private int mChannelProfile = 0;
    private RtcAudioProfileParam mAudioProfile;
    private RtcAudioProfileParam mAudioProfileWhitChannelProfile;
    private int mAudioScenario = -1;
    private int mAudioScenarioWhitChannelProfile = -1;
    private boolean mIsAudioLevelCallback = false;
    private RTCCompatParam mCompatParam;
    private int currentRouting = -1;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and the JVM runs class
     * initialisation once even under concurrent calls.
     */
    private static class SingletonHolder {
        static NERtcImpl instance = new NERtcImpl();
    }


    /**
     * Private, so the only instance is the holder's; building it loads the native library, which
     * therefore happens on the first getInstance.
     */
    private NERtcImpl() {
        NativeLibLoader.loadLibrary("nertc_sdk");
    }

    public static NERtcImpl getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Returns the engine's list of missing permissions unchanged, which may be null or empty, and
     * reports the result as a checkPermission API event.
     */
    public static List<String> checkPermission(Context context) {
        List<String> missPermission = ILavaRtcEngine.checkPermission(context);

        HashMap<String, Object> param = new HashMap<>();
        // Null and empty are reported the same way, with a fixed text instead of a list.
        if (missPermission == null || missPermission.isEmpty()) {
            param.put("miss", "all permission is ok");
        } else {
            param.put("miss", missPermission);
        }
        PluginManager.reportApiEvent("checkPermission", 0, param);

        return missPermission;
    }

    /**
     * Must run before the engine is used: it creates mRtcEngine and the log trace. Null context or
     * callback, or an empty app key, throw before any state is changed.
     */
    @Override
    public void init(Context context, String appKey, NERtcCallback callback, NERtcOption option) throws Exception {
        // Trace is not created until createTrace below, so argument failures are logged with
        // android.util.Log.
        try {
            Checker.checkArgument(context != null, "context is null");
            Checker.checkArgument(callback != null, "callback is null");
            Checker.checkArgument(!TextUtils.isEmpty(appKey), "appkey is null");
        } catch (Exception e) {
            Log.e(TAG, "create NERtc exception -> " + e);
            // Rethrown as a plain Exception that carries only the message, so callers cannot catch
            // on the Checker failure's own type.
            throw new Exception(e.getMessage());
        }

        // Only the application context is kept, so an Activity passed in is not held by the global
        // reference.
        Context applicationContext = context.getApplicationContext();
        GlobalRef.init(applicationContext, appKey);


        mOption = option;
        // A null option is replaced by a default NERtcOption, so every later mOption read is safe.
        if (mOption == null) {
            mOption = new NERtcOption();
        }
        // May be null when the option has no server addresses; the compat URL check below handles
        // that.
        mServerAddress = mOption.serverAddresses;
        // Log directory and dump directory both depend on the app key; the resolved log directory
        // is written back into mOption so the plugin install below uses the same path.
        mDumpPath = ensureDumpDirectory(appKey);
        mOption.logDir = ensureLogDirectory(mOption.logDir, appKey);
        int logLevel = mOption.logLevel;
        String logFile = new File(mOption.logDir, LOG_NAME).getAbsolutePath();

        createTrace(logFile, logLevel);

        printNERTCInfo();
        printParams();
        checkIsEmulator(context);

        // A built-in compat URL is used unless the option supplies a non-null compatServer.
        String MEDIA_COMPAT_URL = "https://compat.example/cc/nrtc/v2";
        if (mServerAddress != null) {
            if (mServerAddress.compatServer != null) {
                MEDIA_COMPAT_URL = mServerAddress.compatServer;
            }
        }

        Compat.init(GlobalRef.applicationContext, MEDIA_COMPAT_URL, true);
        // Scenario and live-mode values read here are whatever the fields hold when init runs, and
        // they choose which compat settings Compat.load loads.
        int audioScenario = getAudioScenario();
        Trace.i(TAG, "Compat.load audioScenario: " + audioScenario);
        Compat.load(false, audioScenario, mLiveMode);

        // Main-thread handler for posting callbacks to the app.
        mUIHandler = new Handler(Looper.getMainLooper());
        mAppkey = appKey;
        mCallback = callback;
        mStatus = STATUS_NONE;
        mCallbackStatus = STATUS_NONE;
        // Config is built from the instance fields' current values; with the defaults, hardware
        // encode and decode are off while H265 and NEVC are on.
        RTCEngineConfig config = new RTCEngineConfig();
        config.setDeviceModel(Build.MODEL);
        config.setLogLevel(logLevel);
        config.setLogPath(logFile);
        config.setBaseVideoDataDumpDirectory(ensureVideoDumpDirectory());
        config.setAudioLayer(0);
        config.setAudioAecType(2);
        config.setCameraType(mCameraType);
        config.setVideoHwEncode(mHWEncode);
        config.setVideoHwDecode(mHWDecode);
        config.setH265Enabled(mH265Enabled);
        config.setNEVCEnabled(mNEVCEnabled);
        config.setVP8Mode(mVP8Mode);
        // Only EGL10 or EGL14 contexts become a shared context; anything else gives null.
        config.setEglSharedContext(getEglBaseContext(mOption.eglContext));
        // Compat preset and profile are applied only to the software encoder, and only when the
        // compat data holds the key; the literal is the fallback passed to adaptString.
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
        // Chooses between the profile set directly and the one tied to the channel profile; see
        // getAudioProfile for the rules.
        RtcAudioProfileParam audioProfile = getAudioProfile();
        if (audioProfile != null) {
            Trace.i(TAG, "audioProfile: " + audioProfile);
            config.setAudioEncodeSamplerate(audioProfile.getAudioEncodeSamplerate());
            config.setAudioEncodeMaxbitrate(audioProfile.getAudioEncodeMaxbitrate());
            config.setAudioUseStereoSender(audioProfile.isAudioUseStereoSender());
            config.setAudioUseStereoReceiver(audioProfile.isAudioUseStereoReceiver());
            config.setAudioEncodeMode(audioProfile.getAudioEncodeMode());
            config.setAudioSource(audioProfile.getAudioSource());
            config.setAudioStreamType(audioProfile.getAudioStreamType());
            config.setAudioModeType(audioProfile.getAudioModeType());
        }

        config.setEnableH264HighProfile(false);
        config.needCreateTrace = false;

        config.setInitHwEncoderDropFrame(2);
        config.setInitHwDecoderDropFrame(0);
        // Each dump flag and size cap comes from fields that start at 0 for the flags, 1024 or 512
        // MB for the caps and 10 for the intervals.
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

        // Placed after the audio profile so that scenario 3 always forces the stereo receiver,
        // overriding whatever the profile set.
        if (mAudioScenario == 3) {
            config.setAudioUseStereoReceiver(true);
        }
        setCompat(config);

        //插件安装
        PluginManager.install(applicationContext, appKey, mOption.logDir, mOption.serverAddresses);

        // Foreground changes are observed on the shared misc thread's handler.
        ForegroundMonitor.getInstance().startMonitor(SharedThread.getMisc().getHandler());
        ForegroundMonitor.getInstance().addObserver(foregroundOb);
        NV21ToBitmap.getInstance().init(applicationContext);
        // Engine creation runs on the main thread; from any other thread it is handed over through
        // ThreadUtils.runOnUiThreadBlocking.
        if (isMainThread()) {
            initLava(applicationContext, config);
        } else {
            ThreadUtils.runOnUiThreadBlocking(() -> {
                initLava(applicationContext, config);
            });
        }
    }

    /**
     * Stores the emulator check in mIsEmulator and logs how many milliseconds the check took, from
     * two currentTimeMillis readings.
     */
    private void checkIsEmulator(Context context) {
        long start = System.currentTimeMillis();
        mIsEmulator = DeviceUtils.checkIsRunningInEmulator(context);
        long end = System.currentTimeMillis();
        Trace.i(TAG, "check isEmulator: " + mIsEmulator + " useTime: " + (end - start) + " ms");
    }

    /**
     * EGL10 contexts are wrapped in EglBase10.Context, android.opengl.EGLContext in
     * EglBase14.Context.
     */
    private EglBase.Context getEglBaseContext(Object sharedContext) {
        if (sharedContext instanceof javax.microedition.khronos.egl.EGLContext) {
            return new EglBase10.Context((javax.microedition.khronos.egl.EGLContext) sharedContext);
        } else if (sharedContext instanceof EGLContext) {
            return new EglBase14.Context((EGLContext) sharedContext);
        }

        // Null or any other object type gives no shared context.
        return null;
    }

    /**
     * -1 means unset. The direct scenario wins over the channel-profile one: (-1, 2) gives 2, (1,
     * 2) gives 1, and (-1, -1) gives 0.
     */
    private int getAudioScenario() {
        if (mAudioScenario == -1 && mAudioScenarioWhitChannelProfile == -1) {
            return 0;
        }
        return mAudioScenario != -1 ? mAudioScenario : mAudioScenarioWhitChannelProfile;
    }

    /**
     * Returns the direct profile, the channel-profile one, or a freshly built default, never null.
     */
    private RtcAudioProfileParam getAudioProfile() {
        RtcAudioProfileParam audioProfileCur = mAudioProfile;
        RtcAudioProfileParam audioProfile = mAudioProfileWhitChannelProfile;
        // Neither profile is set: a new profile with fixed encode mode, source, stream type and
        // mode type is filled in by getAudioProfileParam with argument 2 and returned.
        if (audioProfileCur == null && audioProfile == null) {
            audioProfileCur = new RtcAudioProfileParam();
            audioProfileCur.setAudioEncodeMode(0);
            audioProfileCur.setAudioSource(7);
            audioProfileCur.setAudioStreamType(0);
            audioProfileCur.setAudioModeType(3);

            getAudioProfileParam(2, audioProfileCur);
            Trace.i(TAG, "use default audioProfile");
            return audioProfileCur;
        }
        // Only the channel-profile one is set, so it is used as is.
        if (audioProfileCur == null) {
            return audioProfile;
        }
        // A direct profile that reports isDefault yields to a channel-profile one if that exists;
        // otherwise the direct profile is used.
        return audioProfileCur.isDefault() && audioProfile != null ? audioProfile : audioProfileCur;
    }


    /**
     * True only when the calling thread is the thread of the main Looper.
     */
    private boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Runs on the main thread. If create returns null, the observers and engine parameters are
     * skipped, but monitoring and the state resets below still run.
     */
    private void initLava(Context context, RTCEngineConfig config) {
        mRtcEngine = ILavaRtcEngine.create(context, config,this);
        // Observers are attached and both device mutes set to false before
        // setConfigEngineParameters pushes the stored parameters.
        if (mRtcEngine != null) {
            mRtcEngine.setStatsObserver(this);
            mRtcEngine.setAudioDeviceObserver(this);
            mRtcEngine.setStatsReportCallback(this);
            mRtcEngine.setRecordDeviceMute(false);
            mRtcEngine.setPlayoutDeviceMute(false);

            mRtcEngine.setIsAudioMix(mIsAudioMix);

            setConfigEngineParameters();
        }

        // This instance is added as an observer before monitoring starts.
        NetworkMonitor.getInstance().addObserver(this);
        NetworkMonitor.getInstance().startMonitoring(context);

        // Resets per-session state so that a second init after release does not carry users,
        // stats, camera params, mute flags or external-source flags over from the last session.
        clearAllUsers(true);
        mStatisticCur = new StatisticBean();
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

        // Listens for call-state changes through MyPhoneStateListener.
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        myPhoneStateListener = new MyPhoneStateListener();
        mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Clears the audio frame and process observers first, then releases the bitmap converter, and
     * runs releaseInternal on the main thread as init does.
     */
    @Override
    public void release() {
        Trace.i(TAG, "release start");
        mAudioFrameObserver = null;
        mAudioProcessObserver = null;

        NV21ToBitmap.getInstance().release();


        if (isMainThread()) {
            releaseInternal();
        } else {
            ThreadUtils.runOnUiThreadBlocking(this::releaseInternal);
        }
    }

    private NERtcLavaAudioAdapter.NERtcAudioFrameWrapper mAudioFrameObserver;
    private NERtcLavaAudioProcessAdapter.NERtcAudioProcessObserverWrapper mAudioProcessObserver;

    private RtcConfig rtcConfig;
    private int tryServerIndex = 0;
    private int tryCount = 0;
    private String forwardIP;
    private String mPrivateConfigJson;

    /**
     * -1 until a role is stored; volatile because it can be read from callback threads.
     */
    private volatile int oldRole = -1;
    private int serverType = 0;
    private boolean useQuicConfig = true;

    private RTCAudioProcessingParam mCompatAPMParams = null;
    private RTCAudioProcessingParam mEarphoneParams = null;

    /**
     * Ten gain slots, all zero until set.
     */
    private static final int VOICE_BAND_GAIN_COUNT = 10;
    private int[] voiceBandGains = new int[VOICE_BAND_GAIN_COUNT];

    private boolean userEnable1V1Mode = false;

    /**
     * Volatile, so a newly assigned login param object is seen by other threads.
     */
    private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();
    private NERtcServerAddresses mServerAddress;
    private boolean channelMediaRelayStarted = false;


    private NERtcStatsObserver mStatsObserver;
    private StatisticBean mStatisticCur;
    private RtcAudioTask mAudioMixingTask;
    private LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();
    private RtcAudioTask mAudioEarBackTask;
    private static final long FPS_REPORT_INTERVAL = 6000L;

    private String mDumpPath;
    private RtcParameters mRtcParameters;

    /**
     * Volatile; initLava resets it to false on each engine creation.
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

    private boolean mIsWiredHead;

    private boolean mIsEnableAEC = true;
    private boolean mIsEnableAGC = true;
    private boolean mIsEnableNS = true;

    private boolean mIsAudioMix = false;

    private boolean mIsEmulator = false;
    private boolean mIsAiNSEnable = false;

    /**
     * Dump defaults read by init into RTCEngineConfig; change them before init for them to take
     * effect.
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
    private String audioInputDevice = null;
    private String audioOutputDevice = null;
    ArrayList<RTCMediaRelayParam> mMediaRelayInfo = new ArrayList<>();
    private String userCustomExtraInfo;
    /**
     * Both mix volumes start at AUDIO_MIX_DEFAULT_VOLUME, 100.
     */
    private int audioMixSendVolume = AUDIO_MIX_DEFAULT_VOLUME;
    private int audioMixPlayVolume = AUDIO_MIX_DEFAULT_VOLUME;
    private String currentSessionId;
    private CancelableTask joinChannelTask;
    private CancelableTask switchChannelTask;
    private CancelableTask startMediaRelayTask;
    private CancelableTask updateMediaRelayTask;
}
