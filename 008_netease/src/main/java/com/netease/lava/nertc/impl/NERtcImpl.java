/*
 * Initializes and holds the process-wide RTC engine facade. init checks its arguments, prepares
 * the log and dump directories and tracing, and decides whether HTTP DNS is used. It then loads
 * the remote compatibility config and copies it, together with this object's codec, dump and
 * encryption fields, into an RTCEngineConfig, which initLava receives on the main thread. The
 * fields read by init are copied at that moment, so later changes do not reach that config. The
 * plugin manager receives foreground changes and an "init" event with timing data.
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
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoCapturer;
import com.netease.lava.api.Trace;
import com.netease.lava.api.httpdns.HttpDnsConfig;
import com.netease.lava.api.model.RTCAudioProcessingParam;
import com.netease.lava.api.model.RTCAudioProfileParam;
import com.netease.lava.api.model.RTCAudioSDKAPIEngineConfig;
import com.netease.lava.api.model.RTCEngineConfig;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.base.thread.TimerCancelableTask;
import com.netease.lava.base.util.Checker;
import com.netease.lava.base.util.NativeLibLoader;
import com.netease.lava.base.util.SharedPreferencesUtil;
import com.netease.lava.impl.LavaRtcEngineImpl;
import com.netease.lava.nertc.base.device.GrowDeviceUtils;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.audio.ExternalAudioSourceConfig;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioAdapter;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioProcessAdapter;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.impl.channel.ChannelShareConfig;
import com.netease.lava.nertc.impl.channel.RtcChannelImpl;
import com.netease.lava.nertc.impl.channel.RtcChannelManager;
import com.netease.lava.nertc.interact.RtcLogTrace;
import com.netease.lava.nertc.interact.lbs.RtcLbsParser;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ApiCounter;
import com.netease.lava.nertc.reporter.stats.AppStatusChange;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.NERtcServerAddresses;
import com.netease.lava.nertc.sdk.video.NERtcBeautyEffectType;
import com.netease.lava.nertc.vendor.earback.VendorAudioKitFactory;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.EglBase10;
import com.netease.lava.webrtc.EglBase14;
import com.netease.lava.webrtc.ForegroundMonitor;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.YuvConverter;
import com.netease.lava.webrtc.voiceengine.IHardwareEarback;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink,
        ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver,
        CameraVideoCapturer.AreaFocusCallback
{
    // Reports app foreground/background changes to the plugins
    private final ForegroundMonitor.Observer foregroundOb = isForeground -> {
        this.mPluginManager.reportEvent(new AppStatusChange(isForeground));
        Trace.i("NERtcImpl", "onForegroundChanged: " + isForeground);
    };
    private static final String TAG = "NERtcImpl";
    private static final String LOG_NAME = "nertc_sdk.log";
    private static final String AUDIO_DUMP_NAME = "nertc_audio.dump";
    /**
     * Starting value of both audioMixSendVolume and audioMixPlayVolume.
     */
    private static final int AUDIO_MIX_DEFAULT_VOLUME = 100;

    private static final int BEAUTY_EFFECT_REPORT_INTERVAL = 2000;

    private ILavaRtcEngine mRtcEngine;
    private NERtcCallback mCallback;
    private NERtcOption mOption;
    private Handler mUIHandler;
    private Handler mEglHandler;
    private EglBase mEglBase;
    private IHardwareEarback mHardwareEarback;
    private YuvConverter yuvConverter;
    private ByteBuffer byteBuffer;
    private byte[] rawI420;

    private final Object mExternalLock = new Object();

    public volatile boolean[] mIsExternalVideoSource = new boolean[]{false, false};
    public boolean[] mIsExternalVideoSourceSetFormat = new boolean[]{false, false};
    private IVideoCapturer[] mExternalCapturer = new IVideoCapturer[]{null, null};
    private byte[] mExternalI420Buffer;

    private int mUserSetCameraType = 1;
    /**
     * mHWEncode, mHWDecode, mH265Enabled, mNEVCEnabled and mVP8Mode are copied into the engine
     * config during init. While mHWEncode is false, init also applies the compat encoder preset
     * and profile when those keys are present.
     */
    private boolean mHWEncode = false;
    private boolean mHWDecode = false;
    private int mEncodeMode = 0;
    private int mDecodeMode = 0;
    private int mVP8Mode = 1;
    private boolean mH265Enabled = false;
    private boolean mNEVCEnabled = true;
    private final RtcConfigParam mConfigParam = new RtcConfigParam();
    /**
     * Passed to RTCEngineConfig.setEncryptEnabled in init.
     */
    private boolean mEncryptEnabled = false;
    private RtcLogTrace mRtcLogTrace = null;
    private boolean mCalledAudioDump = false;

    private boolean mPlayoutMute = false;
    private boolean mRecordMute = false;

    private RtcAudioTask mAudioMixingTask;
    private final LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();
    private RtcAudioTask mAudioEarBackTask;
    private String mDumpPath;
    private RtcParameters mRtcParameters;
    /**
     * Each dump kind has an int switch, a size cap in megabytes and, for YUV dumps, an interval.
     * init passes every one of them unchanged to the matching RTCEngineConfig setter.
     */
    private int enableDumpCapturedYUV = 0;
    private int maxSpaceForDumpCapturedYUVMB = 1024;   // 默认为1G
    private int dumpCapturedYUVInterval = 10;

    private int enableDumpEncodeYUV = 0;
    private int maxSpaceForDumpEncodeYUVMB = 1024;
    private int dumpEncodeYUVInterval = 10;

    /**
     * The encoded-video and decode-video dumps have no interval field, only a switch and a 512 MB
     * cap.
     */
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

    private TelephonyManager mTelephonyManager;
    private MyPhoneStateListener myPhoneStateListener;

    private long mLoopbackGuardStart = 0;
    private long mLoopbackGuardStop = 0;
    private NERtcLavaAudioAdapter.NERtcAudioFrameWrapper mAudioFrameObserver;
    private NERtcLavaAudioProcessAdapter.NERtcAudioProcessObserverWrapper mAudioProcessObserver;

    private static final int VOICE_BAND_GAIN_COUNT = 10;
    private int[] voiceBandGains = new int[VOICE_BAND_GAIN_COUNT];

    /**
     * The constructor gives the manager a back-reference to this instance before any channel is
     * used.
     */
    private final RtcChannelManager mChannelManager = new RtcChannelManager();

    private RtcChannelImpl mMainChannel;

    /**
     * Field initializers run in textual order, so mApiCounter below receives this already-built
     * PluginManager. The manager's name is "main" followed by this object's toString().
     */
    private final PluginManager mPluginManager = new PluginManager(true,"main" + this);
    private final ApiCounter mApiCounter = new ApiCounter(mPluginManager);

    private boolean mEnableVideoCorrection;
    private boolean mEnableMixBeforeAudio = false;
    private int netType;

    private ExternalAudioSourceConfig externalAudioSourceConfig;
    private ExternalAudioSourceConfig externalSubAudioSourceConfig;

    private int audioMixSendVolume = AUDIO_MIX_DEFAULT_VOLUME;
    private int audioMixPlayVolume = AUDIO_MIX_DEFAULT_VOLUME;

    private volatile Long[] ntpTimeOffsetFactors;
    private volatile long ntpTimeOffset;
    /**
     * Starts at Long.MAX_VALUE, so the first measured offset is smaller than it.
     */
    private volatile long lastNtpTimeOffset = Long.MAX_VALUE;

    private static final int kNtpUpdateTimerDelay = 2 * 1000; // 2 S
    /**
     * In milliseconds these are 2 * 1000 = 2000 before the first update and 2 * 60 * 1000 = 120000
     * between updates.
     */
    private static final int kNtpUpdateTimerPeriod = 2 * 60 * 1000; // 2分钟
    private static final int kMaxNtpUpdateCount = 10;

    private boolean enableNtpUpdater = false;
    /**
     * Starts at the maximum of 10.
     */
    private int ntpUpdateCount = kMaxNtpUpdateCount;

    private Timer updateNtpTimer;
    private TimerCancelableTask updateNtpTimeTask;

    // 当前音频设备
    private int currentAudioDevice = -1;

    // 音频设备路由设置
    private int rtcAudioOutputRoute = -1;

    private String reportAudioInputDevice = null;
    private String reportAudioOutputDevice = null;

    private RTCAudioSDKAPIEngineConfig audioAPIEngineConfig = new RTCAudioSDKAPIEngineConfig();

    private RTCAudioProcessingParam mCompatAPMParams = null;

    private RTCAudioProfileParam audioProfileParam;
    private RTCAudioProfileParam audioProfileParamForChannelProfile;
    private RTCAudioProfileParam finalAudioProfileParam;

    private ChannelShareConfig channelShareConfig = new ChannelShareConfig();

    private boolean disableVideoDecoder = false;

    private NERtcServerAddresses mServerAddress;
    private boolean useGlFinish = false;

    private volatile HashMap<NERtcBeautyEffectType, Float> mBeautyEffectValues = new HashMap<>();

    /**
     * Initialization-on-demand holder. The JVM builds the instance, and so loads the native
     * library, only on the first getInstance call, and class initialization makes that creation
     * happen once even across threads.
     */
    private static class SingletonHolder {
        static NERtcImpl instance = new NERtcImpl();
    }

    /**
     * The native library is loaded here, before any engine or JNI call can be made through this
     * object.
     */
    private NERtcImpl() {
        NativeLibLoader.loadLibrary("nertc_sdk");
        mChannelManager.setRtcImpl(this);
    }

    public static NERtcImpl getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Static, so it can be called before init. It only delegates to the engine interface.
     */
    public static List<String> checkPermission(Context context) {
        return ILavaRtcEngine.checkPermission(context);
    }

    @Override
    public void init(Context context, String appkey, NERtcCallback callback, NERtcOption option)
            throws Exception {
        long initBeginTime = SystemClock.elapsedRealtime();
        try {
            // A null context or callback, or a null or empty appkey, is logged and rethrown as a
            // plain Exception that carries only the message. A null option is allowed.
            Checker.checkArgument(context != null, "context is null");
            Checker.checkArgument(callback != null, "callback is null");
            Checker.checkArgument(!TextUtils.isEmpty(appkey), "appkey is null");
        } catch (Exception e) {
            Log.e(TAG, "create NERtc exception -> " + e);
            throw new Exception(e.getMessage());
        }

        Context applicationContext = context.getApplicationContext();
        GlobalRef.init(applicationContext, appkey);
        mOption = option;

        // A null option becomes a default NERtcOption. A non-null option is the caller's own
        // object, so the rewritten logDir below is visible to the caller.
        if (mOption == null) {
            mOption = new NERtcOption();
        }
        mServerAddress = mOption.serverAddresses;
        mDumpPath = ensureDumpDirectory(appkey);
        mOption.logDir = ensureLogDirectory(mOption.logDir, appkey);
        int logLevel = mOption.logLevel;
        // The log file is always nertc_sdk.log inside the resolved log directory. The same path is
        // later given to the engine config.
        String logName = new File(mOption.logDir, LOG_NAME).getAbsolutePath();
        createTrace(logName, logLevel);
        printNERTCInfo();

        printParams();

        // Supplying any server addresses counts as private deployment. The HTTP DNS switch comes
        // from a stored preference that defaults to true, but private deployment forces it off.
        boolean isPrivate = mServerAddress != null;
        GlobalRef.isHttpDns = SharedPreferencesUtil.getInstance().getBoolean(GlobalRef.applicationContext, "http_dns_is_enable", true);
        // 私有化部署时不使用httpdns
        if (isPrivate) {
            GlobalRef.isHttpDns = false;
        }
        if (GlobalRef.isHttpDns) {
            // Native HTTP DNS is set up only when the switch is still on, with client type 2 and a
            // per-appkey data directory.
            HttpDnsConfig httpDnsConfig = new HttpDnsConfig();
            httpDnsConfig.httpDnsAppkey = appkey;
            httpDnsConfig.httpDnsClientType = 2;
            httpDnsConfig.httpDnsEnable = true;
            httpDnsConfig.httpDnsDataPath = ensureHttpDnsDirectory(appkey);
            httpDnsConfig.isDevEnv = Config.isDevEnv();
            LavaRtcEngineImpl.nativeInitHttpDns(httpDnsConfig); //JNI 调用初始化
        }

        // The compat server comes from the supplied addresses when one is given; otherwise the
        // default LBS server is used.
        String compatServer = mServerAddress != null && mServerAddress.compatServer != null ?
                mServerAddress.compatServer : Config.getLBSServer();

        //init compat
        long initTime = SystemClock.elapsedRealtime();
        // unInit runs before init, so calling init again reloads the compatibility config instead
        // of keeping the previous state.
        Compat.unInit();
        Compat.init(GlobalRef.applicationContext, compatServer, isPrivate, mPluginManager);
        Compat.load(false, 0, channelShareConfig.isLiveMode);
        long compatCostTime = SystemClock.elapsedRealtime() - initTime;
        String lbs = Compat.adaptString(CompatibleKey.KEY_LBS_CHANNEL_INFO, null);
        // LBS channel info is parsed only when it is non-empty and the deployment is not private.
        if (!TextUtils.isEmpty(lbs) && !isPrivate) {
            GlobalRef.lbsConfig = RtcLbsParser.parse(lbs);
        }

        // dns http config
        boolean httpDnsFlag = Compat.adaptBoolean(CompatibleKey.KEY_HTTP_DNS_MODE_ENABLE, true);
        SharedPreferencesUtil.getInstance().saveBoolean(GlobalRef.applicationContext, "http_dns_is_enable", httpDnsFlag);

        boolean hasHttp0Rtt = Compat.adaptBoolean(CompatibleKey.KEY_HTTP_ZERO_RTT_ENABLE, true);
        SharedPreferencesUtil.getInstance().saveBoolean(GlobalRef.applicationContext, "http3_zero_rtt_enable", hasHttp0Rtt);

        Trace.i(TAG, "Compat config initHttpDns: " + httpDnsFlag + " , rtt0 : " + hasHttp0Rtt + " , lbs info : " + lbs);

        mUIHandler = new Handler(Looper.getMainLooper());

        mCallback = callback;

        RTCEngineConfig rtcEngineConfig = new RTCEngineConfig();
        rtcEngineConfig.setEnableHttpDns(GlobalRef.isHttpDns);
        rtcEngineConfig.setDeviceModel(Build.MODEL);
        rtcEngineConfig.setLogLevel(logLevel);
        rtcEngineConfig.setLogPath(logName);
        rtcEngineConfig.setBaseVideoDataDumpDirectory(ensureVideoDumpDirectory());
        rtcEngineConfig.setAudioLayer(2);
        rtcEngineConfig.setAudioAecType(2);
        rtcEngineConfig.setCameraType(getCameraType());
        rtcEngineConfig.setVideoHwEncode(mHWEncode);
        rtcEngineConfig.setVideoHwDecode(mHWDecode);
        rtcEngineConfig.setH265Enabled(mH265Enabled);
        rtcEngineConfig.setNEVCEnabled(mNEVCEnabled);
        rtcEngineConfig.setVP8Mode(mVP8Mode);
        // An unrecognized or null eglContext in the option becomes a null shared context.
        rtcEngineConfig.setEglSharedContext(getEglBaseContext(mOption.eglContext));
        // For software encoding, each of preset and profile is set only if its compat key exists.
        // The "quality1" and "baseline" defaults apply only when adaptString yields no value for a
        // present key.
        if (!mHWEncode) {
            if (Compat.contains(CompatibleKey.KEY_VIDEO_ENCODE_PRESET)) {
                String preset = Compat.adaptString(CompatibleKey.KEY_VIDEO_ENCODE_PRESET, "quality1");
                rtcEngineConfig.setVideoEncoderPreset(preset);
            }
            if (Compat.contains(CompatibleKey.KEY_VIDEO_ENCODE_PROFILE)) {
                String profile = Compat.adaptString(CompatibleKey.KEY_VIDEO_ENCODE_PROFILE, "baseline");
                rtcEngineConfig.setVideoEncoderProfile(profile);
            }
        }
        rtcEngineConfig.setEncryptEnabled(mEncryptEnabled);
        rtcEngineConfig.setEnableH264HighProfile(false);
        rtcEngineConfig.needCreateTrace = false;
        rtcEngineConfig.setInitHwEncoderDropFrame(2);
        rtcEngineConfig.setInitHwDecoderDropFrame(0);

        rtcEngineConfig.setDumpCapturedYUVEnabled(enableDumpCapturedYUV);
        rtcEngineConfig.setMaxSpaceForDumpCapturedYUVMB(maxSpaceForDumpCapturedYUVMB);
        rtcEngineConfig.setDumpCapturedYUVInterval(dumpCapturedYUVInterval);

        rtcEngineConfig.setDumpEncodeYUVEnabled(enableDumpEncodeYUV);
        rtcEngineConfig.setMaxSpaceForDumpEncodeYUVMB(maxSpaceForDumpEncodeYUVMB);
        rtcEngineConfig.setDumpEncodeYUVInterval(dumpEncodeYUVInterval);

        rtcEngineConfig.setDumpEncodedVideoEnabled(enableDumpEncodedVideo);
        rtcEngineConfig.setMaxSpaceForDumpEncodedVideoMB(maxSpaceForDumpEncodedVideoMB);

        rtcEngineConfig.setDumpDecodeVideoEnabled(enableDumpDecodeVideo);
        rtcEngineConfig.setMaxSpaceForDumpDecodeVideoMB(maxSpaceForDumpDecodeVideoMB);

        rtcEngineConfig.setDumpDecodedYUVEnabled(enableDumpDecodedYUV);
        rtcEngineConfig.setMaxSpaceForDumpDecodedYUVMB(maxSpaceForDumpDecodedYUVMB);
        rtcEngineConfig.setDumpDecodedYUVInterval(dumpDecodedYUVInterval);

        rtcEngineConfig.setDumpPostProcessedYUVEnabled(enableDumpPostProcessedYUV);
        rtcEngineConfig.setMaxSpaceForDumpPostProcessedYUVMB(maxSpaceForDumpPostProcessedYUVMB);
        rtcEngineConfig.setDumpPostProcessedYUVInterval(dumpPostProcessedYUVInterval);

        rtcEngineConfig.setDisableVideoDecoder(disableVideoDecoder);

        // setCompat receives the config only after every field above has been set.
        String statsCachePath = ensureStatsCacheDirectory();
        rtcEngineConfig.setStatsCachePath(statsCachePath);
        setCompat(rtcEngineConfig);

        // Whether the grow device is enabled is read from the config after setCompat has run.
        GrowDeviceUtils.getInstance().enableGrowDevice(rtcEngineConfig.isEidEnabled());

        GrowDeviceUtils.getInstance().init(applicationContext);
        mPluginManager.install(applicationContext, appkey, mOption.logDir, mOption.serverAddresses);
        ForegroundMonitor.getInstance().startMonitor(SharedThread.getMisc().getHandler());

        ForegroundMonitor.getInstance().addObserver(foregroundOb);

        // initLava always runs on the main thread. From any other thread, init hands the work to
        // runOnUiThreadBlocking instead of calling it directly.
        if (isMainThread()) {
            mCallback = callback;
            initLava(applicationContext, rtcEngineConfig);
        } else {
            ThreadUtils.runOnUiThreadBlocking(()->{
                mCallback = callback;
                initLava(applicationContext, rtcEngineConfig);
            });
        }

        // The hardware earback instance is created only when the compat key is true, and it uses
        // the caller's context rather than the application context. Otherwise mHardwareEarback
        // keeps its previous value.
        boolean configAudioKit = Compat.adaptBoolean(CompatibleKey.KEY_AUDIO_KIT_ENABLE, false);

        if (configAudioKit) {
            mHardwareEarback = VendorAudioKitFactory.createHardwareEarbackInstance(context);
        }
        mCallback = callback;
        // elapsedTime spans the whole of init, while compatElapsedTime covers only the Compat
        // stage. For example, a start at 1000 ms and this point at 1350 ms report 350.
        HashMap<String, Object> param = new HashMap<>();
        param.put("logLevel", logLevel);
        param.put("eid", GrowDeviceUtils.getInstance().getToken());
        param.put("compatElapsedTime", compatCostTime);
        param.put("elapsedTime", SystemClock.elapsedRealtime() - initBeginTime);
        mPluginManager.reportApiEvent("init", 0, param);
        Trace.i(TAG, "init end , audiokit : " + configAudioKit + " , init event: " + param);
    }

    /**
     * An EGL14 context is wrapped for EglBase14 and an EGL10 context for EglBase10. Anything else,
     * including null, fails both instanceof checks and yields null.
     */
    private EglBase.Context getEglBaseContext(Object raw) {
        if (raw instanceof EGLContext) {
            return new EglBase14.Context((EGLContext) raw);
        }
        if (raw instanceof javax.microedition.khronos.egl.EGLContext) {
            return new EglBase10.Context((javax.microedition.khronos.egl.EGLContext) raw);
        }
        return null;
    }

    /**
     * True only when the current thread is the one bound to the main looper.
     */
    private boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }
}
