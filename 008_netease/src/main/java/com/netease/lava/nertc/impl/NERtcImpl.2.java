/*
 * Implements the engine-wide entry point. It owns one ILavaRtcEngine, a RtcChannelManager and a
 * main RtcChannelImpl, and forwards most channel calls to that main channel. initLava creates the
 * engine and hooks up the network, call-state and dispatch-probe observers. It then builds the
 * main channel and a separate lastmile probe channel, and both share the engine, mConfigParam and
 * mApiCounter. Public calls either forward to mMainChannel after a null guard, or change
 * mConfigParam and push it to every channel through updateConfigParam. release tears everything
 * down on the main thread, and resetParam returns the fields to their starting values.
 */
package com.netease.lava.nertc.impl;

import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRtcDispatchProbeObserver;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioProcessingParam;
import com.netease.lava.api.model.RTCAudioProfileParam;
import com.netease.lava.api.model.RTCAudioSDKAPIEngineConfig;
import com.netease.lava.api.model.RTCEngineConfig;
import com.netease.lava.api.model.RtcDispatchProbeInfo;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.base.util.CommonUtils;
import com.netease.lava.base.util.SystemPermissionUtils;
import com.netease.lava.impl.LavaRtcEngineImpl;
import com.netease.lava.nertc.base.encrypt.MD5;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.impl.audio.ExternalAudioSourceConfig;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioAdapter;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioProcessAdapter;
import com.netease.lava.nertc.impl.channel.ChannelShareConfig;
import com.netease.lava.nertc.impl.channel.LastmileProbeStateObserver;
import com.netease.lava.nertc.impl.channel.MainChannelObserver;
import com.netease.lava.nertc.impl.channel.RtcChannelImpl;
import com.netease.lava.nertc.impl.channel.RtcChannelManager;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ApiCounter;
import com.netease.lava.nertc.reporter.device.DispatchProbeEvent;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.reporter.stats.AppStatusChange;
import com.netease.lava.nertc.sdk.LastmileProbeResult;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcJoinChannelOptions;
import com.netease.lava.nertc.sdk.NERtcMediaRelayParam;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.NERtcServerAddresses;
import com.netease.lava.nertc.sdk.audio.NERtcAudioRecordingConfiguration;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.encryption.NERtcEncryptionConfig;
import com.netease.lava.nertc.sdk.video.NERtcTakeSnapshotCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.video.NV21ToBitmap;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.ForegroundMonitor;
import com.netease.lava.webrtc.NetworkMonitor;
import java.util.HashMap;
import java.util.UUID;

/**
 * Besides the SDK API, the class is the sink passed to ILavaRtcEngine.create, the audio device
 * observer set in initLava, and the NetworkMonitor observer added in initLava and removed in
 * releaseInternal.
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink,
        ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback {
    /**
     * 音视频引擎
     * 无论多少的channel都是同一个engine
     */
    private ILavaRtcEngine mRtcEngine;
    /**
     * NERtcEngine回调
     */
    private NERtcCallback mCallback;
    /**
     * NERTCEngine配置
     */
    private NERtcOption mOption;
    /**
     * resetParam drops all pending callbacks and messages on this handler during release.
     */
    private Handler mUIHandler;
    /**
     * 跨线程访问，用volatile
     */
    public volatile boolean[] mIsExternalVideoSource = {false, false};
    /**
     * 引擎配置参数
     */
    private final RtcConfigParam mConfigParam = new RtcConfigParam();
    /**
     * Both mute flags start false and resetParam sets them back to false, matching the engine
     * device mutes that initLava and releaseInternal clear.
     */
    private boolean mPlayoutMute = false;
    private boolean mRecordMute = false;
    /**
     * resetParam sets this to null during release.
     */
    private RtcParameters mRtcParameters;
    /**
     * 电话状态监听
     */
    private TelephonyManager mTelephonyManager;
    private MyPhoneStateListener myPhoneStateListener;
    /**
     * 音频注册外部音频数据回调
     */
    private NERtcLavaAudioAdapter.NERtcAudioFrameWrapper mAudioFrameObserver;
    /**
     * 音频注册音频处理数据回调
     */
    private NERtcLavaAudioProcessAdapter.NERtcAudioProcessObserverWrapper mAudioProcessObserver;

    /**
     * 多房间/channel 管理类
     */
    private final RtcChannelManager mChannelManager = new RtcChannelManager();
    /**
     * 主房间
     */
    private RtcChannelImpl mMainChannel;
    /**
     * The tag joins "main" with this object's toString, so each engine instance gets its own tag.
     * The same manager backs mApiCounter, the main channel and the probe and foreground reports,
     * and releaseInternal uninstalls it.
     */
    private final PluginManager mPluginManager = new PluginManager(true, "main" + this);
    /**
     * 接口次数统计
     */
    private final ApiCounter mApiCounter = new ApiCounter(mPluginManager);
    /**
     * 混音前加入数据
     */
    private boolean mEnableMixBeforeAudio = false;
    /**
     * 当前网络类型
     */
    private int netType;
    /**
     * 外部音频导入
     */
    private ExternalAudioSourceConfig externalAudioSourceConfig;
    /**
     * Sub-stream counterpart of externalAudioSourceConfig; resetParam drops both.
     */
    private ExternalAudioSourceConfig externalSubAudioSourceConfig;
    /**
     * 混音参数
     */
    private int audioMixSendVolume = 100;
    /**
     * Both mix volumes default to 100 and resetParam restores 100.
     */
    private int audioMixPlayVolume = 100;

    /**
     * NTP 时间偏移
     */
    private volatile Long[] ntpTimeOffsetFactors;
    /**
     * resetParam sets ntpTimeOffset back to 0 and the factors array back to null.
     */
    private volatile long ntpTimeOffset;
    /**
     * Starts at Long.MAX_VALUE, and resetParam restores that same value rather than 0.
     */
    private volatile long lastNtpTimeOffset = Long.MAX_VALUE;
    /**
     * False by default and again after resetParam.
     */
    private boolean enableNtpUpdater = false;

    /**
     * 当前使用的音频设备
     */
    private int currentAudioDevice = -1;

    /**
     * 当前使用的音频路由
     * -1代表未设置
     */
    private int rtcAudioOutputRoute = -1;

    /**
     * Both reported device strings stay null until set and go back to null in resetParam.
     */
    private String reportAudioInputDevice = null;
    private String reportAudioOutputDevice = null;

    /**
     * 音频配置
     */
    private RTCAudioSDKAPIEngineConfig audioAPIEngineConfig = new RTCAudioSDKAPIEngineConfig();
    /**
     * Null until set; resetParam clears it and also installs a fresh audioAPIEngineConfig.
     */
    private RTCAudioProcessingParam mCompatAPMParams = null;

    /**
     * 音频profile
     */
    private RTCAudioProfileParam audioProfileParam;
    /**
     * The three profile params are kept apart, and resetParam nulls all three.
     */
    private RTCAudioProfileParam audioProfileParamForChannelProfile;
    private RTCAudioProfileParam finalAudioProfileParam;

    /**
     * 通道共享配置
     */
    private ChannelShareConfig channelShareConfig = new ChannelShareConfig();

    /**
     * 是否禁用视频解码
     */
    private boolean disableVideoDecoder = false;
    /**
     * Every channel built by initLava and createChannel receives this value, so it must be set
     * before those calls; resetParam sets it to null.
     */
    private NERtcServerAddresses mServerAddress;

    /**
     * Expects mOption, mCallback, mServerAddress and mConfigParam to be set first, because the
     * channels created here receive them and mOption.logDir is read for the probe plugin. If
     * ILavaRtcEngine.create returns null, engine setup is skipped, but the monitors and channels
     * are still built with a null engine.
     */
    private void initLava(Context context, RTCEngineConfig config) {
        mRtcEngine = ILavaRtcEngine.create(context, config, this);
        // The observer and probe hooks, the cleared device mutes and
        // setConfigEngineParameters(false) all apply only when an engine was created.
        if (mRtcEngine != null) {
            // 初始化引擎配置
            mRtcEngine.setAudioDeviceObserver(this);
            mRtcEngine.setDispatchProbeHandler(probeObserver);
            mRtcEngine.setRecordDeviceMute(false);
            mRtcEngine.setPlayoutDeviceMute(false);
            setConfigEngineParameters(false);
        }

        // 监听网络变化
        NetworkMonitor.getInstance().addObserver(this);
        // If network monitoring fails to start, the failure is logged and reported as a
        // FUNCTION_ON_ERROR event, and initialisation carries on without it.
        try {
            NetworkMonitor.getInstance().startMonitoring(context);
        } catch (Exception e) {
            Trace.w("NERtcImpl", "initLava exception:" + Log.getStackTraceString(e));
            FunctionEvent.commit(FunctionEvent.FUNCTION_ON_ERROR, true, "init network monitor crash  : "
                    + Log.getStackTraceString(e), mPluginManager);
        }
        // 监听电话来电
        if (SystemPermissionUtils.checkReadPhoneState(context)) {
            mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            myPhoneStateListener = new MyPhoneStateListener();
            mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // 每次创建新的main channel
        mMainChannel = mChannelManager.createChannel(
                mChannelManager,
                mConfigParam,
                mServerAddress,
                mRtcEngine,
                mCallback,
                null,
                0,
                mPluginManager,
                mApiCounter
        );
        // The main channel receives mCallback, a null name and uid 0. Sub channels from
        // createChannel instead get a name, GlobalRef.localUid and no callback.
        mChannelManager.setMainChannel(mMainChannel);

        // 创建lastmile探测房间
        HashMap<String, String> extraHeaders = new HashMap<>();
        // The probe channel gets its own PluginManager, tagged with a random UUID and carrying an
        // "env" header of "ping". It is installed with the same app key, log dir and server
        // addresses that sub channels use.
        extraHeaders.put("env", "ping");
        PluginManager newPluginManager = new PluginManager(false,
                "probe_channel_" + UUID.randomUUID(), extraHeaders);
        newPluginManager.install(GlobalRef.applicationContext, GlobalRef.appKey,
                mOption.logDir, mOption.serverAddresses);
        // The probe channel gets no callback. Its results reach the app only through the observer
        // below, which forwards quality and probe result to getCallbackEx when that is non-null
        // and drops them otherwise; failure and completion are ignored.
        RtcChannelImpl rtcChannelLastmileProbe = mChannelManager.createChannel(
                mChannelManager,
                mConfigParam,
                mServerAddress,
                mRtcEngine,
                null,
                null,
                0,
                newPluginManager,
                mApiCounter
        );
        rtcChannelLastmileProbe.setLastmileProbeChannelObserver(new LastmileProbeStateObserver() {
            @Override
            public void onLastmileQualitySuccess(int quality) {
                Trace.i("NERtcImpl", "onLastmileQualitySuccess, quality: " + quality);
                NERtcCallbackEx callbackEx = getCallbackEx();
                if (callbackEx != null) {
                    callbackEx.onLastmileQuality(quality);
                }
            }

            @Override
            public void onLastmileProbeResultSuccess(LastmileProbeResult result) {
                Trace.i("NERtcImpl", "onLastmileProbeResultSuccess, result: " + result);
                NERtcCallbackEx callbackEx = getCallbackEx();
                if (callbackEx != null) {
                    callbackEx.onLastmileProbeResult(result);
                }
            }

            @Override
            public void onLastmileProbeFailed() {
                // 无需处理
            }

            @Override
            public void onLastmileProbeComplete() {
                // 无需处理
            }
        });
        mChannelManager.setLastmileProbeChannel(rtcChannelLastmileProbe);

        // Login report info comes from getCameraType and is set before the observer is attached.
        mMainChannel.setLoginReportInfo(getCameraType());
        mMainChannel.setMainChannelObserver(new MainChannelObserver() {
            @Override
            public void clearEngineConfig() {
                // Both observer actions are posted to the UI thread and check mRtcEngine again
                // there, because release may have disposed and nulled it between the post and the
                // run. Any exception is logged, not thrown.
                postOnUI(() -> {
                    try {
                        Trace.i("NERtcImpl", "clearEngineConfig");
                        if (mRtcEngine == null) {
                            return;
                        }
                        // Local voice effects and both engine audio hooks are cleared, then every
                        // sub channel is left. The wrapper fields are kept, so resetEngineConfig
                        // can register them again.
                        resetLocalVoiceEffect();
                        mRtcEngine.setAudioFrameFilter(null);
                        mRtcEngine.setAudioProcessObserver(null);
                        // 清理所有子房间
                        mChannelManager.leaveAllSubChannel(mMainChannel);
                    } catch (Exception e) {
                        Trace.w("NERtcImpl", "clearEngineConfig mRtcEngine is released , e: " + Log.getStackTraceString(e));
                    }
                });
            }

            @Override
            public void resetEngineConfig() {
                postOnUI(() -> {
                    try {
                        Trace.i("NERtcImpl", "resetEngineConfig");
                        if (mRtcEngine == null) {
                            return;
                        }
                        // 重新注册回调
                        if (mAudioFrameObserver != null) {
                            mRtcEngine.setAudioFrameFilter(mAudioFrameObserver);
                        }
                        if (mAudioProcessObserver != null) {
                            mRtcEngine.setAudioProcessObserver(mAudioProcessObserver);
                        }
                    } catch (Exception e) {
                        Trace.w("NERtcImpl", "resetEngineConfig mRtcEngine is released ,  e: " + Log.getStackTraceString(e));
                    }
                });
            }
        });
    }

    @Override
    public void release() {
        Trace.i("NERtcImpl", "release start");

        // The observer fields are cleared and both external capturers released before the thread
        // switch, so a queued resetEngineConfig finds nothing to reattach.
        mAudioFrameObserver = null;
        mAudioProcessObserver = null;
        releaseExternalCapturer(NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
        releaseExternalCapturer(NERtcVideoStreamType.kNERtcVideoStreamTypeSub);

        NV21ToBitmap.getInstance().release();

        // releaseInternal always runs on the main thread: directly when already there, otherwise
        // through ThreadUtils.runOnUiThreadBlocking.
        if (isMainThread()){
            releaseInternal();
        }else {
            ThreadUtils.runOnUiThreadBlocking(() -> {
                releaseInternal();
            });
        }
    }

    /**
     * 引擎可能已被释放，此时直接返回
     */
    private void releaseInternal() {
        // A null engine means release already ran or the engine was never created, so a repeated
        // release only logs an error and returns.
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "releaseInternal but engine is null");
            return;
        }
        // mMainChannel is nulled first, so public calls guarded by mainChannelIsNull return early
        // while teardown continues.
        mMainChannel = null;

        // 上传本地log日志
        uploadLogTraceInfoOnce();

        // The network and foreground observers are detached before the channels and the engine are
        // torn down. A failure to stop monitoring is only logged.
        NetworkMonitor.getInstance().removeObserver(this);
        try {
            NetworkMonitor.getInstance().stopMonitoring();
        } catch (Exception e) {
            Trace.w("NERtcImpl", "releaseInternal exception:" + Log.getStackTraceString(e));
        }
        ForegroundMonitor.getInstance().removeObserver(foregroundOb);
        ForegroundMonitor.getInstance().stopMonitor();
        clearAudioMixingTask();  // 停止音乐播放相关的逻辑

        // Channels are released before the engine is disposed, since every channel was created
        // with the same mRtcEngine.
        mChannelManager.release();

        // Before dispose, Compat is uninitialised and the engine is left unmuted with no video
        // filter or probe handler. The field is then nulled, so every later engine check treats it
        // as gone.
        if (mRtcEngine != null) {
            Compat.unInit();
            mRtcEngine.setRecordDeviceMute(false);
            mRtcEngine.setPlayoutDeviceMute(false);
            mRtcEngine.setVideoFrameFilter(null);
            mRtcEngine.setDispatchProbeHandler(null);
            mRtcEngine.dispose();
            mRtcEngine = null;
        }
        releaseEglHandler();
        // resetParam runs after the engine is disposed. Then the shared thread pool is disposed
        // and the main plugin manager uninstalled.
        resetParam();
        // 销毁Thread池
        SharedThread.disposeAll();
        mPluginManager.unInstall();
        // The listener is unregistered with LISTEN_NONE to match the LISTEN_CALL_STATE
        // registration in initLava, and both fields are cleared.
        if (mTelephonyManager != null && myPhoneStateListener != null) {
            mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mTelephonyManager = null;
            myPhoneStateListener = null;
        }

        // Native HTTP DNS teardown runs only when GlobalRef.isHttpDns is set.
        if (GlobalRef.isHttpDns) {
            LavaRtcEngineImpl.nativeDestroyHttpDns();
        }

        // The finish message is logged before disposeTrace, which is the last step.
        Trace.i("NERtcImpl", "release finish");
        disposeTrace();
    }

    /**
     * 重置参数
     */
    private void resetParam() {
        // mConfigParam is final, so it is reverted in place rather than replaced.
        // channelShareConfig is reset in the same way.
        mConfigParam.revert();
        channelShareConfig.reset();
        // Slots are indexed by the stream type's ordinal, one for main and one for sub.
        mIsExternalVideoSource[NERtcVideoStreamType.kNERtcVideoStreamTypeMain.ordinal()] = false;
        mIsExternalVideoSource[NERtcVideoStreamType.kNERtcVideoStreamTypeSub.ordinal()] = false;
        mCallback = null;
        mRtcParameters = null;
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
        mPlayoutMute = false;
        mRecordMute = false;
        // GlobalRef.isSpeakerphoneOn is global, not per instance, and release sets it back to
        // true.
        GlobalRef.isSpeakerphoneOn = true;
        mServerAddress = null;
        mEnableMixBeforeAudio = false;
        externalAudioSourceConfig = null;
        externalSubAudioSourceConfig = null;
        audioMixSendVolume = 100;
        audioMixPlayVolume = 100;
        ntpTimeOffset = 0;
        lastNtpTimeOffset = Long.MAX_VALUE;
        ntpTimeOffsetFactors = null;
        enableNtpUpdater = false;
        currentAudioDevice = -1;
        rtcAudioOutputRoute = -1;
        reportAudioInputDevice = null;
        reportAudioOutputDevice = null;
        // A new audio config object replaces the old one instead of clearing its fields.
        audioAPIEngineConfig = new RTCAudioSDKAPIEngineConfig();
        mCompatAPMParams = null;
        audioProfileParam = null;
        audioProfileParamForChannelProfile = null;
        finalAudioProfileParam = null;
        disableVideoDecoder = false;
    }


    /**
     * Reports each foreground change as an AppStatusChange event through mPluginManager.
     * releaseInternal removes this observer and stops the monitor.
     */
    private final ForegroundMonitor.Observer foregroundOb = isForeground -> {
        mPluginManager.reportEvent(new AppStatusChange(isForeground));
        Trace.i("NERtcImpl", "onForegroundChanged: " + isForeground);
    };
    /**
     * initLava sets this handler on the engine and releaseInternal clears it. getProbeCommonInfo
     * reads netType at call time, so the info reflects the latest type stored here. Report strings
     * are wrapped in DispatchProbeEvent and sent through mPluginManager.
     */
    private final ILavaRtcDispatchProbeObserver probeObserver = new ILavaRtcDispatchProbeObserver() {
        @Override
        public RtcDispatchProbeInfo getProbeCommonInfo() {
            RtcDispatchProbeInfo probeInfo = new RtcDispatchProbeInfo(
                    GlobalRef.appKey,
                    CommonUtils.getAppName(GlobalRef.applicationContext),
                    GlobalRef.SDK_VERSION,
                    "AOS",
                    RtcConnectionType.toString(netType)
            );
            return probeInfo;
        }

        @Override
        public void DispatchProbeResultReport(String report) {
            DispatchProbeEvent probeEvent = new DispatchProbeEvent(report, mPluginManager);
            mPluginManager.reportEvent(probeEvent);
            Trace.i("NERtcImpl", "DispatchProbeResultReport : " + report);
        }
    };

    /**
     * 加入房间
     *
     * @param token       频道token
     * @param channelName 频道名字
     * @param uid         用户 ID
     * @return
     */
    @Override
    public int joinChannel(String token, String channelName, long uid) {
        // Both join overloads share joinChannelInternal; this one passes null options.
        return joinChannelInternal(token, channelName, uid, null);
    }

    /**
     * 加入房间
     *
     * @param token          频道token
     * @param channelName    频道名字
     * @param uid            用户 ID
     * @param channelOptions 用户设置的频道属性
     * @return
     */
    @Override
    public int joinChannel(String token, String channelName, long uid, NERtcJoinChannelOptions channelOptions) {
        return joinChannelInternal(token, channelName, uid, channelOptions);
    }

    private int joinChannelInternal(String token, String channelName, long uid, NERtcJoinChannelOptions channelOptions) {
        // When mainChannelIsNull reports a missing main channel for the named call, this returns
        // 30005 without touching any channel. Each delegating method below uses the same guard and
        // code.
        if (mainChannelIsNull("joinChannel")) {
            return 30005;
        }
        // 设置ID
        mMainChannel.init(channelName, uid);
        // init has just set the name and uid the join uses. The permission check runs only when
        // joinChannel returns 0, so a failed join skips it.
        int ret = mMainChannel.joinChannel(token, channelOptions);
        if (ret == 0) {
            // 检测权限
            checkPermissionInternal(GlobalRef.applicationContext);
        }
        return ret;
    }

    /**
     * 设置用户角色
     *
     * @param role 用户角色
     */
    @Override
    public int setClientRole(int role) {
        if (mainChannelIsNull("setClientRole")) {
            return 30005;
        }

        // The role goes straight to the main channel, whose return code is passed back unchanged.
        return mMainChannel.setClientRole(role);
    }

    /**
     * 切换频道，由于切换频道 需要重新请求频道key，因此 需要提供 取到的channel key 和新的channel name
     *
     * @param token       频道key
     * @param channelName 频道名
     * @return
     */
    @Override
    public int switchChannel(String token, String channelName) {
        if (mainChannelIsNull("switchChannel")) {
            return 30005;
        }
        // Passes null options, like the two-argument joinChannel.
        return mMainChannel.switchChannel(token, channelName, null);
    }

    /**
     * 切换频道，由于切换频道 需要重新请求频道key，因此 需要提供 取到的channel key 和新的channel name
     *
     * @param token          频道key
     * @param channelName    频道名
     * @param channelOptions 切换房间时，选择的房间属性
     * @return
     */
    @Override
    public int switchChannel(String token, String channelName, NERtcJoinChannelOptions channelOptions) {
        if (mainChannelIsNull("switchChannel")) {
            return 30005;
        }
        return mMainChannel.switchChannel(token, channelName, channelOptions);
    }

    /**
     * 更新权限key
     *
     * @param key 权限码
     */
    @Override
    public int updatePermissionKey(String key) {
        if (mainChannelIsNull("updatePermissionKey")) {
            return 30005;
        }
        // The key is forwarded unchanged; the main channel decides the result.
        return mMainChannel.updatePermissionKey(key);
    }

    /**
     * 设置本地媒体流优先级
     *
     * @param priority     优先级
     * @param isPreemptive 是否高优先级的用户可抢占带宽；true：是； false：否。
     */
    @Override
    public int setLocalMediaPriority(int priority, boolean isPreemptive) {
        if (mainChannelIsNull("setLocalMediaPriority")) {
            return 30005;
        }
        // Priority and the preemption flag are forwarded as given.
        return mMainChannel.setLocalMediaPriority(priority, isPreemptive);
    }

    /**
     * 开始跨房间转发媒体流
     *
     * @param config 源频道与目标频道配置信息
     */
    @Override
    public int startChannelMediaRelay(NERtcMediaRelayParam.ChannelMediaRelayConfiguration config) {
        if (mainChannelIsNull("startChannelMediaRelay")) {
            return 30005;
        }
        // Start, update and stop of media relay all go to the main channel only, never to sub
        // channels.
        return mMainChannel.startChannelMediaRelay(config);
    }

    /**
     * 更新跨房间转发媒体流
     *
     * @param config 源频道与目标频道配置信息
     */
    @Override
    public int updateChannelMediaRelay(NERtcMediaRelayParam.ChannelMediaRelayConfiguration config) {
        if (mainChannelIsNull("updateChannelMediaRelay")) {
            return 30005;
        }
        return mMainChannel.updateChannelMediaRelay(config);
    }

    /**
     * 停止跨房间转发媒体流
     */
    @Override
    public int stopChannelMediaRelay() {
        if (mainChannelIsNull("stopChannelMediaRelay")) {
            return 30005;
        }
        return mMainChannel.stopChannelMediaRelay();
    }

    @Override
    public int adjustUserPlaybackSignalVolume(long uid, int volume) {
        if (mainChannelIsNull("adjustUserPlaybackSignalVolume")) {
            return 30005;
        }

        // The volume is applied through the main channel for that uid only.
        return mMainChannel.adjustUserPlaybackSignalVolume(uid, volume);
    }

    /**
     * 上传事件
     *
     * @param eventName      事件名，英文
     * @param customIdentify 事件码，英文
     * @param param
     * @return
     */
    @Override
    public int reportCustomEvent(String eventName, String customIdentify, HashMap<String, Object> param) {
        if (mainChannelIsNull("reportCustomEvent")) {
            return 30005;
        }
        // The event name, identifier and param map pass through unchanged.
        return mMainChannel.reportCustomEvent(eventName, customIdentify, param);
    }

    @Override
    public int setLocalPublishFallbackOption(int option) {
        if (mainChannelIsNull("setLocalPublishFallbackOption")) {
            return 30005;
        }
        // Fallback options for publish and subscribe both apply to the main channel.
        return mMainChannel.setLocalPublishFallbackOption(option);
    }

    @Override
    public int setRemoteSubscribeFallbackOption(int option) {
        if (mainChannelIsNull("setRemoteSubscribeFallbackOption")) {
            return 30005;
        }
        return mMainChannel.setRemoteSubscribeFallbackOption(option);
    }

    /**
     * 超级分辨率。
     *
     * @param enable 是否开启超级分辨率模式
     * @return
     */
    @Override
    public int enableSuperResolution(boolean enable) {
        Trace.i("NERtcImpl", "enableSuperResolution , enable: " + enable);
        // The flag is stored even with no engine, in which case result stays 0. updateConfigParam
        // pushes the flag to all channels either way, and the outcome is reported with the enable
        // flag.
        mConfigParam.enableSuperResolution = enable;
        int result = 0;
        if (mRtcEngine != null) {
            result = mRtcEngine.enableSuperResolution(enable);
        }
        mChannelManager.updateConfigParam(mConfigParam);

        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        mPluginManager.reportApiEvent("enableSuperResolution", result, param);
        return result;
    }

    /**
     * 加密
     *
     * @param enable 是否开启加密
     * @param config 加密配置
     * @return
     */
    @Override
    public int enableEncryption(boolean enable, NERtcEncryptionConfig config) {
        int ret = 0;
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        // Example: enable true with a null config gives 30003, leaves mConfigParam unchanged and
        // only reports. Disabling skips the check, so enable false with a null config just clears
        // enableCrypto and keeps the old type and key.
        if (enable && (config == null || config.key == null || config.key.length() < 1)) {
            ret = 30003;
            Trace.w("NERtcImpl", "enableEncryption , but param is invalid");
        } else {
            mConfigParam.enableCrypto = enable;
            if (config != null) {
                // The mode is stored by ordinal, and the key as the MD5.md5 result of config.key
                // rather than config.key itself.
                mConfigParam.cryptoType = config.mode.ordinal();
                mConfigParam.cryptoKey = MD5.md5(config.key);
                param.put("mode", config.mode.ordinal());
            }
            mChannelManager.updateConfigParam(mConfigParam);
        }
        mPluginManager.reportApiEvent("enableEncryption", ret, param);
        return ret;
    }

    /**
     * 创建子房间，同名房间已创建时返回null
     *
     * @param channelName
     * @return
     */
    @Override
    public NERtcChannel createChannel(String channelName) {
        Trace.i("NERtcImpl", "createRtcChannel: " + channelName);
        if (mainChannelIsNull("createChannel")) {
            return null;
        }
        // Returns null both for a missing main channel and for a name that is already created.
        if (mChannelManager.isChannelCreated(channelName)) {
            Trace.e("NERtcImpl", "createChannel : " + channelName + " has created!");
            return null;
        }
        // Each sub channel gets its own PluginManager, tagged with the channel name, and its own
        // ApiCounter. The main channel instead shares mPluginManager and mApiCounter.
        PluginManager pluginManager = new PluginManager(false, channelName);
        pluginManager.install(
                GlobalRef.applicationContext,
                GlobalRef.appKey,
                mOption.logDir,
                mOption.serverAddresses
        );
        /**
         * 统计接口调用次数
         */
        ApiCounter apiCounter = new ApiCounter(pluginManager);

        // The sub channel shares the engine, mConfigParam and mServerAddress, and is created with
        // GlobalRef.localUid and no callback.
        RtcChannelImpl neRtcChannel = mChannelManager.createChannel(
                mChannelManager,
                mConfigParam,
                mServerAddress,
                mRtcEngine,
                null,
                channelName,
                GlobalRef.localUid,
                pluginManager,
                apiCounter
        );
        return neRtcChannel;
    }

    /**
     * 开始录制
     *
     * @param filePath   录制文件路径
     * @param sampleRate 录制采样率
     * @param quality    录制质量
     */
    @Override
    public int startAudioRecording(String filePath, int sampleRate, int quality) {
        if (mainChannelIsNull("startAudioRecording")) {
            return 30005;
        }
        // The path, sample rate and quality are forwarded without checks here.
        return mMainChannel.startAudioRecording(filePath, sampleRate, quality);
    }

    /**
     * 开始录音，新接口，可控制录制的音频源，录制立体声等等
     *
     * @param audioRecordConfig 录音  audioRecordConfig 参数配置
     */
    @Override
    public int startAudioRecordingWithConfig(NERtcAudioRecordingConfiguration audioRecordConfig) {
        if (mainChannelIsNull("startAudioRecordingWithConfig")) {
            return 30005;
        }
        return mMainChannel.startAudioRecordingWithConifig(audioRecordConfig);
    }

    /**
     * 结束录制
     */
    @Override
    public int stopAudioRecording() {
        if (mainChannelIsNull("stopAudioRecording")) {
            return 30005;
        }
        // Stopping works through the main channel, whichever start method was used.
        return mMainChannel.stopAudioRecording();
    }

    /**
     * 抓取本地视频流截图
     *
     * @param streamType 取快照的视频流类型
     * @param callback   截图结果回调
     */
    @Override
    public int takeLocalSnapshot(NERtcVideoStreamType streamType, NERtcTakeSnapshotCallback callback) {
        if (mainChannelIsNull("takeLocalSnapshot")) {
            return 30005;
        }
        // The snapshot result is delivered through the given callback; the return value is the
        // main channel's code.
        return mMainChannel.takeLocalSnapshot(streamType, callback);
    }


    /**
     * 抓取远端视频流截图
     *
     * @param uid        抓取视频流的用户ID
     * @param streamType 取快照的视频流类型
     * @param callback   截图结果回调
     */
    @Override
    public int takeRemoteSnapshot(long uid, NERtcVideoStreamType streamType, NERtcTakeSnapshotCallback callback) {
        if (mainChannelIsNull("takeRemoteSnapshot")) {
            return 30005;
        }
        // As takeLocalSnapshot, but for the given remote uid.
        return mMainChannel.takeRemoteSnapshot(uid, streamType, callback);
    }

}
