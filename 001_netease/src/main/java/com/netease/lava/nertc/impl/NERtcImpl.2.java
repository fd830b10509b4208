/*
 * Joins a channel and starts cross-channel media relay on a native engine created in initLava, and
 * tears all of it down in release. initLava builds mRtcEngine with this object as its sink, stats,
 * audio-device and report observer, then resets the per-session fields. release runs
 * releaseInternal on the main thread: it unregisters monitors, leaves any channel, disposes the
 * engine and calls resetParam to restore field defaults. joinChannel and startChannelMediaRelay
 * first check mStatus, mRtcEngine and their arguments, and report every call to PluginManager. The
 * relay work runs as a cancelable task on the room thread and sends results to the UI thread
 * through callbacks.
 */
package com.netease.lava.nertc.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.INativeApiBridge;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioProfileParam;
import com.netease.lava.api.model.RTCAudioSDKAPIConfig;
import com.netease.lava.api.model.RTCCompatParam;
import com.netease.lava.api.model.RTCEngineConfig;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.RTCMediaRelayParam;
import com.netease.lava.base.thread.CancelableTask;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.base.util.LooperUtils;
import com.netease.lava.base.util.SystemPermissionUtils;
import com.netease.lava.nertc.base.http.HttpStack;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.impl.audio.ExternalAudioSourceConfig;
import com.netease.lava.nertc.impl.audio.NERtcLavaAudioProcessAdapter;
import com.netease.lava.nertc.interact.RtcServerConfigParser;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.statistic.StatisticBean;
import com.netease.lava.nertc.reporter.stats.AppStatusChange;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcMediaRelayParam;
import com.netease.lava.nertc.sdk.NERtcNetworkProxy;
import com.netease.lava.nertc.sdk.NERtcServerAddresses;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameObserver;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.video.NV21ToBitmap;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.ForegroundMonitor;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.YuvConverter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives engine events, stats, audio-device changes, network changes and camera focus results
 * through the interfaces it implements; initLava registers this object with the engine and the
 * network monitor.
 */
public class NERtcImpl extends NERtcEx
        implements
        ILavaRTCEngineSink,
        ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver,
        CameraVideoCapturer.AreaFocusCallback,
        ILavaRTCStatsReportCallback,
        INativeApiBridge {

    /**
     * Null before initLava and after releaseInternal, and also if ILavaRtcEngine.create returns
     * null; the API methods here check it before use.
     */
    private ILavaRtcEngine mRtcEngine;
    private String mForceMediaServer;
    private String mForceQuicServer;
    /**
     * Volatile because it is read from the room thread as well as the caller's thread; it starts
     * at 1 and resetParam puts it back to 1. joinChannel accepts only 1 or 4, and
     * startChannelMediaRelay requires 3.
     */
    private volatile int mStatus = 1;
    private NERtcCallback mCallback;
    private RtcCameraParam mCameraParam;
    private Handler mUIHandler;
    private Handler mEglHandler;
    private EglBase mEglBase;
    private NERtcNetworkProxy mNetworkProxy = null;
    private NERtcStatsObserver mStatsObserver;
    private boolean mFrontCamera = true;
    private boolean mLocalFrontPreviewMirror = true;
    private boolean mLiveMode = false;
    private boolean mAutoStartVideo = false;
    private boolean mAutoStartAudio = true;
    private boolean mAutoSubscribeAudio = true;
    private boolean mAutoSubscribeVideo = false;
    /**
     * Copies mAutoSubscribeAudio when the object is built; resetParam copies it again after
     * resetting that flag.
     */
    private boolean mASLEnable = mAutoSubscribeAudio;
    /**
     * Boxed so it can hold null as well as true or false; resetParam restores null.
     */
    private Boolean mAutoSubscribeAllAudio = null;
    private boolean mCalledAudioDump = false;
    private boolean mPlayoutMute = false;
    private boolean mRecordMute = false;
    private int mChannelProfile = 0;
    /**
     * Set by the user, as opposed to the channel-profile variant below; getAudioProfileParam
     * chooses between the two.
     */
    private RTCAudioProfileParam mAudioProfile;
    private RTCAudioProfileParam mAudioProfileWhitChannelProfile;
    /**
     * The -1 values mark "not set" and are restored by resetParam.
     */
    private int mAudioProfileInt = -1;
    private int mAudioScenarioInt = -1;
    private int mAudioScenarioWhitChannelProfile = -1;
    private boolean mIsAudioLevelCallback = false;
    private RTCCompatParam mCompatParam;
    private StatisticBean mStatisticCur;
    private RtcParameters mRtcParameters;
    private volatile boolean mFailOverLeave = false;
    private boolean mIsExternalVideoSource;
    private boolean mIsExternalVideoSourceSetFormat = false;
    private long mPreConnectionTimeMs;
    private long mCallJoinTimeMs;
    private long mSignalTimeElapsed;
    private int currentAudioDevice = -1;
    private int rtcAudioOutputRoute = -1;
    private TelephonyManager mTelephonyManager;
    private MyPhoneStateListener myPhoneStateListener;

    private NERtcAudioFrameObserver mAudioFrameObserver;
    private NERtcLavaAudioProcessAdapter.NERtcAudioProcessObserverWrapper mAudioProcessObserver;
    private volatile int oldRole = -1;
    private boolean userEnable1V1Mode = false;                          //enabled by user
    /**
     * Replaced with a fresh instance by resetParam rather than cleared; the relay callbacks read
     * the current room name from it.
     */
    private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();
    private NERtcServerAddresses mServerAddress;
    private volatile Long[] ntpTimeOffsetFactors;
    private volatile long ntpTimeOffset;
    /**
     * Starts at Long.MAX_VALUE instead of 0, and resetParam restores that same value.
     */
    private volatile long lastNtpTimeOffset = Long.MAX_VALUE;
    private boolean enableNtpUpdater = false;
    /**
     * Cleared on each accepted startChannelMediaRelay call and filled by the relay task on the
     * room thread.
     */
    ArrayList<RTCMediaRelayParam> mMediaRelayInfo = new ArrayList<>();
    /**
     * Holds the latest relay task; that task checks isCanceled after each channel-info request and
     * before it starts the relay.
     */
    private CancelableTask startMediaRelayTask;
    private ExternalAudioSourceConfig externalAudioSourceConfig;
    private ExternalAudioSourceConfig externalSubAudioSourceConfig;
    private RTCAudioSDKAPIConfig audioAPIConfig = new RTCAudioSDKAPIConfig();

    /**
     * Chooses the profile in this order. If both fields are null, it builds a new default. If only
     * the channel-profile one is set, it uses that. If the user profile reports isDefault and a
     * channel-profile one exists, the channel-profile one wins. Otherwise it uses the user
     * profile. For example, a user profile with isDefault true plus a channel profile gives the
     * channel profile. It returns the stored object itself, not a new one, except in the default
     * case.
     */
    private RTCAudioProfileParam getAudioProfileParam() {
        RTCAudioProfileParam audioProfileParam;

        if (mAudioProfile == null && mAudioProfileWhitChannelProfile == null) {
            audioProfileParam = new RTCAudioProfileParam();
            audioProfileParam.setAudioEncodeMode(0);
            audioProfileParam.setAudioSource(7);
            audioProfileParam.setAudioStreamType(0);
            audioProfileParam.setAudioModeType(3);
            audioProfileParam.setAudioProfile(1);
            audioProfileParam.setAudioScenario(0);
            Trace.w("NERtcImpl", "use default audioProfile");
        } else {
            if (mAudioProfile == null) {
                audioProfileParam = mAudioProfileWhitChannelProfile;
            } else if (mAudioProfile.isDefault() && mAudioProfileWhitChannelProfile != null) {//User uses the default settings
                audioProfileParam = mAudioProfileWhitChannelProfile;
            } else {
                audioProfileParam = mAudioProfile;
            }
        }

        // Runs on whichever profile was chosen, using that profile's own audio-profile value.
        setupAudioProfileParam(audioProfileParam.getAudioProfile(), audioProfileParam);
        return audioProfileParam;
    }

    /**
     * True only on the thread that owns the main Looper.
     */
    private boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Registers observers and applies engine parameters only when the engine was created. The
     * network observer and monitoring start even if it was not. An exception from startMonitoring
     * is logged and init continues. The per-session fields are then reset for the new engine.
     */
    private void initLava(Context context, RTCEngineConfig config) {

        mRtcEngine = ILavaRtcEngine.create(context, config, this);
        if (mRtcEngine != null) {
            mRtcEngine.setStatsObserver(this);
            mRtcEngine.setAudioDeviceObserver(this);
            mRtcEngine.setStatsReportCallback(this);
            mRtcEngine.setRecordDeviceMute(false);
            mRtcEngine.setPlayoutDeviceMute(false);

            // Runs after the observers are attached, so the engine already has its sinks when
            // parameters are applied.
            setConfigEngineParameters(false);
        }
        NetworkMonitor.getInstance().addObserver(this);
        try {
            NetworkMonitor.getInstance().startMonitoring(context);
        } catch (Exception e) {
            Trace.e("NERtcImpl", "initLava e: " + Log.getStackTraceString(e));
        }
        clearAllUsers(true);
        mStatisticCur = new StatisticBean();
        mCameraParam = null;
        mFailOverLeave = false;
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

        // The call-state listener is attached only when the read-phone-state permission is
        // granted; otherwise mTelephonyManager and myPhoneStateListener keep their previous
        // values.
        if (SystemPermissionUtils.checkReadPhoneState(context)) {
            mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            myPhoneStateListener = new MyPhoneStateListener();
            mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Drops the audio frame and process observers first, on the calling thread. From any other
     * thread, runOnUiThreadBlocking makes the caller wait until releaseInternal has finished on
     * the UI thread.
     */
    @Override
    public void release() {
        Trace.w("NERtcImpl", "release start");
        mAudioFrameObserver = null;
        mAudioProcessObserver = null;
        NV21ToBitmap.getInstance().release();
        if (isMainThread()) {
            releaseInternal();
        } else {
            ThreadUtils.runOnUiThreadBlocking(this::releaseInternal);
        }
    }

    /**
     * The order matters. Timers, monitors, reconnects, users and mixing tasks stop before the
     * engine is touched. A channel is left before dispose, and mRtcEngine is nulled so later calls
     * such as joinChannel see no engine. Then the EGL thread, fields, shared threads, plugins and
     * the phone listener are released. Trace goes last.
     */
    private void releaseInternal() {
        stopUpdateNtp();
        NetworkMonitor.getInstance().removeObserver(this);
        try {
            NetworkMonitor.getInstance().stopMonitoring();
        } catch (Exception e) {
            Trace.e("NERtcImpl", "releaseInternal e: " + Log.getStackTraceString(e));
        }
        ForegroundMonitor.getInstance().removeObserver(foregroundOb);
        ForegroundMonitor.getInstance().stopMonitor();

        clearReconnectRunnable();

        clearAllUsers(true);
        clearAudioMixingTask();
        if (mRtcEngine != null) {
            // The interval is reset to 0 only when an audio-level callback interval was enabled.
            if (mIsAudioLevelCallback) {
                mRtcEngine.setAudioLevelCallbackInterval(0);
            }
            releaseExternalCapturer();
            Compat.unInit();
            // Leaving the channel must happen while the engine is still alive, before dispose
            // below.
            if (isInChannel()) {
                leaveRoomInternal(0);
            }
            mRtcEngine.setRecordDeviceMute(false);
            mRtcEngine.setPlayoutDeviceMute(false);
            mRtcEngine.setVideoFrameFilter(null);
            mRtcEngine.dispose();
            mRtcEngine = null;
        }

        releaseEglHandler();
        resetParam();

        SharedThread.disposeAll();
        PluginManager.unInstall();

        if (mTelephonyManager != null && myPhoneStateListener != null) {
            mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mTelephonyManager = null;
            myPhoneStateListener = null;
        }
        Trace.w("NERtcImpl", "release finish");
        // Last, so that the "release finish" log line above is still written.
        disposeTrace();
    }

    /**
     * Returns at once when there is no EGL handler, so repeated calls do nothing. The EglBase is
     * released on the EGL thread itself before that looper quits. A local copy is captured because
     * mEglHandler is nulled before the posted runnable runs.
     */
    private void releaseEglHandler() {
        if (mEglHandler == null) {
            return;
        }
        Trace.i("NERtcImpl", "release egl handler start");

        final Handler eglHandler = mEglHandler;
        eglHandler.post(() -> {
            if (mEglBase != null) {
                mEglBase.release();
                mEglBase = null;
            }
            LooperUtils.quitSafely(eglHandler);
            Trace.i("NERtcImpl", "release egl handler end");
        });
        mEglHandler = null;
    }

    /**
     * Brings fields back to their declared initial values so the next initLava starts from a known
     * state. mUIHandler is kept, but any pending posts are dropped. rtcLoginParam and
     * audioAPIConfig get new objects.
     */
    private void resetParam() {
        mStatus = 1;
        mForceMediaServer = null;
        mForceQuicServer = null;
        mCallback = null;
        mRtcParameters = null;
        mCompatParam = null;
        mCameraParam = null;
        mFrontCamera = true;
        mLocalFrontPreviewMirror = true;
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
        mStatsObserver = null;
        mFailOverLeave = false;
        mNetworkProxy = null;
        mAutoStartAudio = true;
        mAutoStartVideo = false;
        mPlayoutMute = false;
        mRecordMute = false;
        mLiveMode = false;
        mAutoSubscribeAudio = true;
        mAutoSubscribeVideo = false;
        mAutoSubscribeAllAudio = null;
        // Must follow the reset of mAutoSubscribeAudio above, or it would copy the old value.
        mASLEnable = mAutoSubscribeAudio;
        mIsAudioLevelCallback = false;
        currentAudioDevice = -1;
        rtcAudioOutputRoute = -1;
        mIsExternalVideoSource = false;
        mIsExternalVideoSourceSetFormat = false;
        mAudioProfile = null;
        mAudioScenarioInt = -1;
        mAudioProfileInt = -1;
        mAudioScenarioWhitChannelProfile = -1;
        mAudioProfileWhitChannelProfile = null;
        mChannelProfile = 0;
        mPreConnectionTimeMs = 0;
        mCallJoinTimeMs = 0;
        mSignalTimeElapsed = 0;
        oldRole = -1;
        userEnable1V1Mode = false;
        mServerAddress = null;
        externalAudioSourceConfig = null;
        externalSubAudioSourceConfig = null;
        rtcLoginParam = new RTCLoginParam();
        ntpTimeOffset = 0;
        lastNtpTimeOffset = Long.MAX_VALUE;
        ntpTimeOffsetFactors = null;
        enableNtpUpdater = false;
        audioAPIConfig = new RTCAudioSDKAPIConfig();
    }

    // ForegroundMonitor.Observer 前后台切换监听
    private ForegroundMonitor.Observer foregroundOb = new ForegroundMonitor.Observer() {
        @Override
        public void onForegroundChanged(boolean isForeground) {
            PluginManager.reportEvent(new AppStatusChange(isForeground));
            Trace.i("NERtcImpl", "onForegroundChanged: " + isForeground);
        }
    };
    private YuvConverter yuvConverter;
    private ByteBuffer byteBuffer;
    private byte[] rawI420;

    /********************************* RTC Method ********************************************/
    @Override
    public int joinChannel(final String token, final String channelName, long uid) {
        // The token is logged only as "null" or "***". The uid here is the value before checkUid.
        Trace.i("NERtcImpl", "joinChannel token: " + ((token == null) ? "null" : "***") + " channelName: " + channelName + " uid: " + uid + " status: " + mStatus + " negative: " + GlobalRef.enableNegativeUid);
        uid = checkUid(uid);

        int ret = 0;
        if (TextUtils.isEmpty(channelName)) {
            ret = 30003;
        } else if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "joinChannel error: engine is null");
            ret = 30005;
        } else if (mStatus != 1 && mStatus != 4) {
            Trace.e("NERtcImpl", "joinChannel error: statue illegal! status: " + mStatus);
            ret = 30005;
        } else {
            joinChannelImpl(token,channelName,uid);
        }

        // The report carries the uid as returned by checkUid, not the raw argument.
        HashMap<String, Object> param = new HashMap<>();
        param.put("came", channelName);
        param.put("local_uid", uid);
        param.put("join_info", getInsParam());
        PluginManager.reportApiEvent("joinChannel", ret, param);
        return ret;
    }

    @Override
    public int startChannelMediaRelay(final NERtcMediaRelayParam.ChannelMediaRelayConfiguration channelConfig) {
        Trace.i("NERtcImpl", "startChannelMediaRelay");

        int ret = 0;

        final Map<String, NERtcMediaRelayParam.ChannelMediaRelayInfo> mDstConfig = channelConfig.getDstMediaInfo();
        if (mDstConfig.isEmpty()) {
            Trace.e("NERtcImpl", "startChannelMediaRelay error: getDstMediaInfo is empty");
            ret = 30003;
        } else if (mStatus != 3) {
            Trace.e("NERtcImpl", "startChannelMediaRelay error: statue illegal! not join room");
            ret = 30005;
        } else if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "startChannelMediaRelay error: engine is null");
            ret = 30005;
        } else if (isAudience()) {
            Trace.e("NERtcImpl", "startChannelMediaRelay error: role is audience");
            ret = 30005;
        } else {
            mMediaRelayInfo.clear();

            // Always 0 here, because ret is only changed in the failure branches above.
            final int finalRet = ret;
            CancelableTask startRelayTask = new CancelableTask("startChannelMediaRelay") {
                @Override
                public void action() {
                    // First announces state 1 and event 1 for the current room, on the UI thread,
                    // before any destination is requested.
                    postOnUI(() -> {
                        NERtcCallbackEx callbackEx = getCallbackEx();
                        if (callbackEx != null) {
                            Trace.i("NERtcImpl", "startChannelMediaRelay call onMediaRelayStatesChange state: 1 channelName: " + rtcLoginParam.getRoomName());
                            callbackEx.onMediaRelayStatesChange(1, rtcLoginParam.getRoomName());
                            Trace.i("NERtcImpl", "startChannelMediaRelay call onMediaRelayReceiveEvent event: 1 code: " + finalRet + " channelName: " + rtcLoginParam.getRoomName());
                            callbackEx.onMediaRelayReceiveEvent(1, finalRet, rtcLoginParam.getRoomName());
                        }
                    });

                    // Requests each destination's channel info one after another on the room
                    // thread. A null response maps to 408, a non-200 HTTP code to 500, and
                    // otherwise the code comes from parsing the response. A destination that fails
                    // gets state 3 and event 100 with that code and is skipped. With two
                    // destinations where one returns HTTP 500, only the other is added to
                    // mMediaRelayInfo.
                    for (String key : mDstConfig.keySet()) {
                        NERtcMediaRelayParam.ChannelMediaRelayInfo singleDst = mDstConfig.get(key);
                        HttpStack.HttpStackResponse response = getChannelInfo(singleDst.getChannelToken(), singleDst.getChannelName(), tryGetLocalUid(singleDst.getChannelUid()));

                        Trace.i("NERtcImpl", "startChannelMediaRelay get response: " + response);
                        RtcServerConfigParser config = null;
                        int code;
                        if (response == null) {
                            Trace.e("NERtcImpl", "startChannelMediaRelay request error response is null ");
                            code = 408;
                        } else if (response.code != 200) {
                            Trace.e("NERtcImpl", "startChannelMediaRelay request error http failed -> " + response.code);
                            code = 500;
                        } else {

                            config = parserChannelInfo(response);
                            code = parseConfigCode(config);
                        }
                        // Stops after a request completes if the task was canceled, before any
                        // callback or change to mMediaRelayInfo.
                        if (isCanceled()) {
                            Trace.w("NERtcImpl", "startChannelMediaRelay, cancel task");
                            return;
                        }
                        if (config == null || code != 0) {
                            postOnUI(() -> {
                                NERtcCallbackEx callbackEx = getCallbackEx();
                                if (callbackEx != null) {
                                    Trace.i("NERtcImpl", "startChannelMediaRelay call onMediaRelayStatesChange state: 3 channelName: " + singleDst.getChannelName());
                                    callbackEx.onMediaRelayStatesChange(3, singleDst.getChannelName());
                                    Trace.i("NERtcImpl", "startChannelMediaRelay call onMediaRelayReceiveEvent event: 100 code: " + code + " channelName: " + singleDst.getChannelName());
                                    callbackEx.onMediaRelayReceiveEvent(100, code, singleDst.getChannelName());
                                }
                            });
                            continue;
                        }
                        // Room ID and token come from the server reply; the name and uid come from
                        // the caller's destination entry.
                        RTCMediaRelayParam relayParam = new RTCMediaRelayParam();
                        relayParam.setRoomID(config.getConfig().channel);
                        relayParam.setRoomName(singleDst.getChannelName());
                        relayParam.setToken(config.getConfig().token);
                        relayParam.setUserID(tryGetLocalUid(singleDst.getChannelUid()));
                        mMediaRelayInfo.add(relayParam);
                    }

                    if (isCanceled()) {
                        Trace.w("NERtcImpl", "start media relay get channel info success , but task cancel");
                        return;
                    }
                    // Called with whatever destinations succeeded, including none. A nonzero
                    // result is only logged and no callback is sent.
                    int nRet = mRtcEngine.startMediaRelay(mMediaRelayInfo);
                    if (nRet != 0) {
                        Trace.e("NERtcImpl", "mRtcEngine.startMediaRelay failed :" + nRet);
                    }
                }
            };
            // Stored before posting, so the field already refers to this task when it starts on
            // the room thread.
            startMediaRelayTask = startRelayTask;
            postOnRoomThread(startRelayTask);
        }

        HashMap<String, Object> param = new HashMap<>();
        // Joins the destination keys, each followed by a space, in map iteration order; keys "a"
        // and "b" give "a b ". The report is made whether validation passed or not.
        String nameStringList = "";
        for (String key : mDstConfig.keySet()) {
            nameStringList += key;
            nameStringList += " ";
        }
        param.put("cnames", nameStringList);
        PluginManager.reportApiEvent("startChannelMediaRelay", ret, param);
        return ret;
    }
}
