/*
 * Part of the SDK engine facade in which each public call checks its arguments and the volatile
 * mStatus value, then either forwards to the ILavaRtcEngine, stores settings in rtcLoginParam for
 * a later login, or posts work to other threads. Every path through these calls ends by reporting
 * the API name, its result code and its parameters through PluginManager.reportApiEvent.
 * Cross-channel media relay is ordered by channelMediaRelayStarted, which only the start task sets
 * and only stop or resetParam clears: update and stop need it set, and start needs it clear. Start
 * and update build their destination list in the shared mMediaRelayInfo on the room thread and
 * post state callbacks to the UI thread. releaseInternal tears down the monitors, the engine and
 * the EGL thread, and then resetParam restores the fields it lists to their defaults.
 */
package com.netease.lava.nertc.impl;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCCompatParam;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.RTCMediaRelayParam;
import com.netease.lava.base.thread.CancelableTask;
import com.netease.lava.base.util.LooperUtils;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.base.http.HttpStack;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.impl.audio.RtcAudioProfileParam;
import com.netease.lava.nertc.interact.RtcLogTrace;
import com.netease.lava.nertc.interact.RtcServerConfigParser;
import com.netease.lava.nertc.interact.UploadFileRequest;
import com.netease.lava.nertc.interact.UploadType;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.stats.AppStatusChange;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcMediaRelayParam;
import com.netease.lava.nertc.sdk.NERtcNetworkProxy;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.NERtcServerAddresses;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.EglBase;
import com.netease.lava.webrtc.ForegroundMonitor;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.YuvConverter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink,
        ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver,
        CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback {


    /**
     * Engine that the calls forward to. joinChannel and the relay calls check it for null, and
     * releaseInternal disposes it and sets it back to null.
     */
    private ILavaRtcEngine mRtcEngine;
    private String mForceMediaServer;
    private String mForceQuicServer;
    private NERtcCallback mCallback;
    private NERtcOption mOption;
    private RtcCameraParam mCameraParam;
    private Handler mUIHandler;
    private Handler mEglHandler;
    private EglBase mEglBase;
    private NERtcNetworkProxy mNetworkProxy = null;
    private RtcUserInfo mUserSelf = new RtcUserInfo();

    /**
     * Plain int state. joinChannel requires 1 and sets 2, the relay calls and switchChannel
     * require 3, releaseInternal leaves the room only for 3 or 6, and resetParam puts it back to
     * 1.
     */
    private volatile int mStatus = 1;

    private boolean mFrontCamera = true;
    private boolean mLocalFrontPreviewMirror = true;
    private boolean mLiveMode = false;
    private boolean mAutoStartVideo = false;
    private boolean mAutoStartAudio = true;
    private boolean mAutoSubscribeAudio = true;
    private boolean mAutoSubscribeAllAudio = false;
    private boolean mUserLeaveOnP2P = false;

    private RtcLogTrace mRtcLogTrace = null;
    private boolean mCalledAudioDump = false;
    private boolean mPlayoutMute = false;
    private boolean mRecordMute = false;
    private RtcAudioProfileParam mAudioProfile;
    private RtcAudioProfileParam mAudioProfileWhitChannelProfile;
    private int mAudioScenario = -1;
    private int mAudioScenarioWhitChannelProfile = -1;
    private boolean mIsAudioLevelCallback = false;
    private RTCCompatParam mCompatParam;
    private NERtcStatsObserver mStatsObserver;
    private String mDumpPath;
    private RtcParameters mRtcParameters;
    private volatile boolean mFailOverLeave = false;
    private boolean mIsExternalVideoSource;
    private boolean mIsExternalVideoSourceSetFormat = false;
    private long mPreConnectionTimeMs;
    private long mCallJoinTimeMs;
    private long mSignalTimeElapsed;
    private boolean mIsWiredHead;
    private TelephonyManager mTelephonyManager;
    private MyPhoneStateListener myPhoneStateListener;

    /**
     * Set to -1 on each joinChannel and in resetParam.
     */
    private volatile int oldRole = -1;

    /**
     * While this is true, switchChannel refuses with 30004.
     */
    private boolean userEnable1V1Mode = false;

    /**
     * Holds the login settings. setLocalMediaPriority and setClientRole write it before a join,
     * and the relay tasks read the room name from it. resetParam replaces the object instead of
     * clearing it, and volatile makes the new reference visible to other threads.
     */
    private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();

    private NERtcServerAddresses mServerAddress;

    /**
     * Becomes true only when the start task gets 0 from the engine's startMediaRelay. It goes back
     * to false only after a successful stop or in resetParam.
     */
    private boolean channelMediaRelayStarted = false;

    /**
     * Relay destinations that the start and update tasks collect on the room thread. Each of
     * start, update and stop clears it first.
     */
    ArrayList<RTCMediaRelayParam> mMediaRelayInfo = new ArrayList<>();

    /**
     * Both mixing volumes start at 100, and resetParam sets them back to 100.
     */
    private int audioMixSendVolume = 100;
    private int audioMixPlayVolume = 100;

    /**
     * Holds the task most recently posted by startChannelMediaRelay. updateMediaRelayTask below
     * does the same for updates.
     */
    private CancelableTask startMediaRelayTask;

    private CancelableTask updateMediaRelayTask;

    /**
     * Set back to 0 on every joinChannel.
     */
    private int mStatsLogUserCount = 0;

    @Override
    public int startAudioRecording(String filePath, int sampleRate, int quality) {
        Trace.i("NERtcImpl", "startAudioRecording , path : " + filePath + " , sampleRate : " + sampleRate + ", quality:" + quality);
        // The checks run in order. An empty path gives 30003 even when the status is also invalid,
        // and only after both checks pass is the engine's own return code passed back, without
        // engineCodeToRtcCode.
        int ret = 0;
        if (StringUtils.isEmpty(filePath)) {
            ret = 30003;
        } else if (!isValidStatus()) {
            ret = 30005;
        } else {
            ret = mRtcEngine.startAudioRecording(filePath, sampleRate, quality);
        }
        // The event is reported on every path, failures included, with the raw arguments.
        HashMap<String, Object> param = new HashMap<>();
        param.put("filePath", filePath);
        param.put("sampleRate", sampleRate);
        param.put("quality", quality);
        PluginManager.reportApiEvent("startAudioRecording", ret, param);
        return ret;
    }

    @Override
    public int setLocalMediaPriority(int priority, boolean isPreemptive) {
        Trace.i("NERtcImpl", "setLocalMediaPriority , priority : " + priority + ", isPreemptive: " + isPreemptive);
        int ret = 0;
        // Accepted only while mStatus is 1. The values are only stored in rtcLoginParam for the
        // next login, and the engine is not called.
        if (mStatus != 1) {
            ret = 30005;
            Trace.e("NERtcImpl", "setLocalMediaPriority , illegal status : " + mStatus);
        } else if (priority != 50 && priority != 100) {
            ret = 30003;
            Trace.e("NERtcImpl", "setLocalMediaPriority , illegal agrument : " + priority);
        } else {
            rtcLoginParam.setMediaPriority(priority);
            rtcLoginParam.setPreemptiveMode(isPreemptive);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("priority", priority);
        param.put("preemptive", isPreemptive);
        PluginManager.reportApiEvent("setLocalMediaPriority", ret, param);
        return ret;
    }

    @Override
    public int joinChannel(String token, String channelName, long uid) {
        // only the first third of the token is logged
        Trace.i("NERtcImpl",
                "joinChannel token: " + (token == null ? "null" : token.substring(0, token.length() / 3))
                + " channelName: " + channelName + " uid: " + uid + " negative: " + GlobalRef.enableNegativeUid);
        // The uid passes through checkUid first, so the zero check, mUserSelf and the reported
        // local_uid all use the checked value.
        uid = checkUid(uid);
        int ret = 0;
        // An empty channel name or a uid of 0 returns 30003 before the status is even looked at.
        if (!TextUtils.isEmpty(channelName) && uid != 0L) {
            if (mStatus != 1) {
                Trace.e("NERtcImpl", "joinChannel error: statue illegal!");
                ret = 30005;
            } else if (mRtcEngine == null) {
                Trace.e("NERtcImpl", "joinChannel error: engine is null");
                ret = 30005;
            } else {
                // Per-call state is reset before joinChannelImpl runs. mStatus moves to 2 before
                // the join, so a second joinChannel made meanwhile fails the mStatus check with
                // 30005.
                clearReconnectRunnable();
                mStatus = 2;
                oldRole = -1;
                mUserLeaveOnP2P = false;
                mFailOverLeave = false;
                mStatsLogUserCount = 0;
                mCallJoinTimeMs = System.currentTimeMillis();
                clearAudioMixingTask();
                joinChannelImpl(token, channelName, uid);
                mUserSelf.userId = uid;
            }
        } else {
            ret = 30003;
        }
        HashMap<String, Object> param = new HashMap<>();
        // Integer division keeps length/3 characters. A 10-character token, for example, is
        // reported as its first 3.
        param.put("token", token == null ? null : token.substring(0, token.length() / 3));
        param.put("came", channelName);
        param.put("local_uid", uid);
        PluginManager.reportApiEvent("joinChannel", ret, param);
        return ret;
    }

    @Override
    public int startChannelMediaRelay(NERtcMediaRelayParam.ChannelMediaRelayConfiguration channelConfig) {
        // A relay that is already running is refused with 30110 before the configuration is read.
        if (channelMediaRelayStarted) {
            PluginManager.reportApiEvent("startChannelMediaRelay", 30110, null);
            return 30110;
        }
        Map<String, NERtcMediaRelayParam.ChannelMediaRelayInfo> mDstConfig = channelConfig.getDstMediaInfo();
        int ret = 0;
        if (mDstConfig.isEmpty()) {
            ret = 30003;
        } else if (mStatus != 3) {
            Trace.e("NERtcImpl", "startChannelMediaRelay error: statue illegal!");
            ret = 30005;
        } else if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "startChannelMediaRelay error: engine is null");
            ret = 30005;
        } else {
            mMediaRelayInfo.clear();
            // Copies ret, which is always 0 on this branch, into an effectively final local so the
            // lambdas can use it.
            int finalRet = ret;
            // action runs on the room thread. The method returns before the task finishes, so a 0
            // result only means the task was posted.
            CancelableTask startRelayTask = new CancelableTask("startChannelMediaRelay") {
                @Override
                public void action() {

                    NERtcCallbackEx callbackEx = getCallbackEx();
                    // State 1 and event 1 are posted first for the local room name, before any
                    // destination is fetched.
                    postOnUI(()->{
                        if (callbackEx!=null) {
                            callbackEx.onMediaRelayStatesChange(1,rtcLoginParam.getRoomName());
                            callbackEx.onMediaRelayReceiveEvent(1,finalRet,rtcLoginParam.getRoomName());
                        }
                    });

                    // Each destination is fetched one at a time. A null response becomes code 408,
                    // an HTTP status other than 200 becomes 500, and otherwise the code comes from
                    // the parsed server configuration.
                    for (String key : mDstConfig.keySet()) {
                        NERtcMediaRelayParam.ChannelMediaRelayInfo singleDst = mDstConfig.get(key);
                        HttpStack.HttpStackResponse response = getChannelInfo(singleDst.getChannelToken(),
                                singleDst.getChannelName(), singleDst.getChannelUid());
                        Trace.i("NERtcImpl", "startChannelMediaRelay get response: " + response);
                        int code = 0;
                        RtcServerConfigParser config = null;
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
                        // Cancellation is checked after each blocking request. A cancelled task
                        // stops without posting failures and without calling the engine.
                        if (isCanceled()) {
                            Trace.w("NERtcImpl", "startChannelMediaRelay, cancel task");
                            return;
                        }
                        // A failed destination posts state 3 and event 100 with its code for that
                        // channel name, then is skipped so the remaining destinations are still
                        // tried.
                        if (config==null||code != 0){
                            int finalCode = code;
                            postOnUI(() -> {
                                if (callbackEx != null) {
                                    callbackEx.onMediaRelayStatesChange(3, singleDst.getChannelName());
                                    callbackEx.onMediaRelayReceiveEvent(100, finalCode, singleDst.getChannelName());
                                }
                            });
                            continue;
                        }
                        // The room ID and token come from the server's reply, while the room name
                        // and user ID come from the caller's configuration.
                        RTCMediaRelayParam relayParam = new RTCMediaRelayParam();
                        relayParam.setRoomID(config.getConfig().channel);
                        relayParam.setRoomName(singleDst.getChannelName());
                        relayParam.setToken(config.getConfig().token);
                        relayParam.setUserID(singleDst.getChannelUid());
                        mMediaRelayInfo.add(relayParam);

                    }
                    if (isCanceled()) {
                        Trace.w("NERtcImpl", "start media relay get channel info success , but task cancel");
                        return;
                    }
                    // The engine receives only the destinations that succeeded.
                    // channelMediaRelayStarted is set only when it returns 0.
                    int nRet = mRtcEngine.startMediaRelay(mMediaRelayInfo);
                    if (nRet == 0) {
                        channelMediaRelayStarted = true;
                    }
                }
            };
            startMediaRelayTask = startRelayTask;
            postOnRoomThread(startMediaRelayTask);
        }
        HashMap<String, Object> param = new HashMap<>();
        // Map keys are joined with a trailing space each. Keys "a" and "b" give "a b ", in the
        // map's iteration order.
        String nameStringList = "";
        for (String key : mDstConfig.keySet()) {
            nameStringList += key;
            nameStringList += " ";
        }
        param.put("cnames", nameStringList);
        PluginManager.reportApiEvent("startChannelMediaRelay", ret, param);
        return ret;
    }

    @Override
    public int updateChannelMediaRelay(NERtcMediaRelayParam.ChannelMediaRelayConfiguration channelConfig) {
        // Refused with 30110 unless an earlier start task set the flag.
        if (!channelMediaRelayStarted) {
            PluginManager.reportApiEvent("updateChannelMediaRelay", 30110, null);
            return 30110;
        }
        Map<String, NERtcMediaRelayParam.ChannelMediaRelayInfo> newRelay = channelConfig.getDstMediaInfo();
        int ret = 0;
        if (newRelay.isEmpty()) {
            ret = 30003;
        } else if (mStatus != 3) {
            Trace.e("NERtcImpl", "updateChannelMediaRelay error: statue illegal!");
            ret = 30005;
        } else if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "updateChannelMediaRelay error: engine is null");
            ret = 30005;
        } else {

            NERtcCallbackEx callbackEx = getCallbackEx();
            // The shared list is cleared on the caller's thread before the task is posted, so the
            // task rebuilds it from scratch.
            mMediaRelayInfo.clear();
            int finalRet = ret;
            CancelableTask relayTask = new CancelableTask("updateChannelMediaRelay") {
                @Override
                public void action() {

                    // Reports the same initial state 1 and event 1 for the local room that start
                    // does.
                    postOnUI(()->{
                        if (callbackEx!=null) {
                            callbackEx.onMediaRelayStatesChange(1,rtcLoginParam.getRoomName());
                            callbackEx.onMediaRelayReceiveEvent(1, finalRet,rtcLoginParam.getRoomName());
                        }
                    });

                    boolean bNewAddRelay = true;
                    // Each new destination gets the same fetch, failure codes and per-channel
                    // failure callbacks as in startChannelMediaRelay.
                    for (String key : newRelay.keySet()) {
                        NERtcMediaRelayParam.ChannelMediaRelayInfo singleDst = newRelay.get(key);
                        HttpStack.HttpStackResponse response = getChannelInfo(singleDst.getChannelToken(),
                                singleDst.getChannelName(), singleDst.getChannelUid());
                        Trace.i("NERtcImpl", "updateChannelMediaRelay get response: " + response);
                        int code = 0;
                        RtcServerConfigParser config = null;
                        if (response == null) {
                            Trace.e("NERtcImpl", "updateChannelMediaRelay request error response is null ");
                            code = 408;
                        } else if (response.code != 200) {
                            Trace.e("NERtcImpl", "updateChannelMediaRelay request error http failed -> " + response.code);
                            code = 500;
                        } else {
                            config = parserChannelInfo(response);
                            code = parseConfigCode(config);
                        }
                        if (isCanceled()) {
                            Trace.w("NERtcImpl", "updateChannelMediaRelay, cancel task");
                            return;
                        }
                        if (config==null||code != 0){
                            int finalCode = code;
                            postOnUI(() -> {
                                if (callbackEx != null) {
                                    callbackEx.onMediaRelayStatesChange(3, singleDst.getChannelName());
                                    callbackEx.onMediaRelayReceiveEvent(100, finalCode, singleDst.getChannelName());
                                }
                            });
                            continue;
                        }
                        RTCMediaRelayParam relayParam = new RTCMediaRelayParam();
                        relayParam.setRoomID(config.getConfig().channel);
                        relayParam.setRoomName(singleDst.getChannelName());
                        relayParam.setToken(config.getConfig().token);
                        relayParam.setUserID(singleDst.getChannelUid());
                        mMediaRelayInfo.add(relayParam);
                    }
                    if (isCanceled()) {
                        Trace.w("NERtcImpl", "update media relay get channel info success , but task cancel");
                        return;
                    }
                    // The list rebuilt from this update's successful destinations is handed to the
                    // engine. The started flag is left as it is.
                    mRtcEngine.updateMediaRelay(mMediaRelayInfo);
                }
            };
            updateMediaRelayTask = relayTask;
            postOnRoomThread(updateMediaRelayTask);
        }
        HashMap<String, Object> param = new HashMap<>();
        String nameStringList = "";
        for (String key : newRelay.keySet()) {
            nameStringList += key;
            nameStringList += " ";
        }
        param.put("cnames", nameStringList);
        PluginManager.reportApiEvent("updateChannelMediaRelay", ret, param);
        return ret;
    }

    @Override
    public int stopChannelMediaRelay() {
        // The list is cleared even when no relay was started and 30110 is returned.
        mMediaRelayInfo.clear();
        if (!channelMediaRelayStarted) {
            PluginManager.reportApiEvent("stopChannelMediaRelay", 30110, null);
            return 30110;
        }
        // The engine code is mapped through engineCodeToRtcCode. The flag is cleared only on 0, so
        // after a failed stop, stop can be called again.
        int nRet = engineCodeToRtcCode(mRtcEngine.stopMediaRelay());
        if (nRet == 0) {
            channelMediaRelayStarted = false;
        }
        PluginManager.reportApiEvent("stopChannelMediaRelay", nRet, null);
        return nRet;
    }

    @Override
    public int setClientRole(int role) {
        Trace.i("NERtcImpl", "setClientRole : " + role + " , current Role : " + rtcLoginParam.getUserRole() + " , old : " + oldRole);

        // Asking for the current role returns 0 at once, without validating the value or calling
        // the engine.
        int ret = -1;
        if (rtcLoginParam.getUserRole() == role) {
            ret = 0;
        } else if (role != 1 && role != 0) {
            ret = 30003;
        } else {
            rtcLoginParam.setUserRole(role);

            // Before switching to role 1, any local audio, camera video or screen share that
            // mUserSelf marks as started is stopped.
            if (role == 1) {
                if (mUserSelf.isAudioStarted) {
                    mRtcEngine.stopAudio();
                }
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
                if (videoInfo.isVideoStarted) {
                    stopLocalVideoInternal();
                }

                RtcUserInfo.VideoInfo screenInfo = getVideoInfo(mUserSelf, "screen-share-default");
                if (screenInfo.isVideoStarted) {
                    stopLocalScreenInternal();
                }

            }

            // The new role is stored either way. The engine is only told when isValidStatus holds,
            // and otherwise the call returns 0 with only rtcLoginParam changed.
            ret = 0;
            if (isValidStatus()) {
                ret = engineCodeToRtcCode(mRtcEngine.changeUserRole(role));
            }
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("role", role);
        PluginManager.reportApiEvent("setClientRole", ret, param);
        return ret;
    }

    @Override
    public int switchChannel(String token, String channelName) {
        // The checks run in order and the first match wins. An audience member in room "a" asking
        // for "a" gets 30100, while a non-audience user gets 403 before the name is compared.
        int ret = 0;
        if (TextUtils.isEmpty(channelName)) {
            ret = 30003;
        } else if (mStatus != 3) {
            ret = 30109;
        } else if (!isAudience()) {
            ret = 403;
        } else if (channelName.equals(rtcLoginParam.getRoomName())) {
            ret = 30100;
        } else if (userEnable1V1Mode){
            ret = 30004;
        }

        Trace.i("NERtcImpl", "switchChannel , name : " + channelName + " , ret : " + ret);

        if (ret == 0) {
            // The switch uses GlobalRef.localUid as the user ID, since the method takes no uid
            // parameter.
            switchChannelImpl(token, channelName, GlobalRef.localUid);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("cname", channelName);
        PluginManager.reportApiEvent("switchChannel", ret, param);
        return ret;
    }

    private void releaseInternal() {

        // Stops the network and foreground callbacks before anything else is torn down.
        NetworkMonitor.getInstance().removeObserver(this);
        NetworkMonitor.getInstance().stopMonitoring();

        ForegroundMonitor.getInstance().removeObserver(foregroundOb);
        ForegroundMonitor.getInstance().stopMonitor();

        clearReconnectRunnable();
        clearAllUsers(true);
        clearAudioMixingTask();

        // Steps that touch the engine run only if it still exists, so a second release skips them.
        if (mRtcEngine != null) {
            releaseExternalCapturer();

            Compat.unInit();
            // Leaves the room only for status 3 or 6, and always before dispose.
            if (mStatus == 3 || mStatus == 6) {
                mRtcEngine.leaveRoom(0);
            }
            // Device mute is set back to false and the frame filter cleared before the engine is
            // disposed.
            mRtcEngine.setRecordDeviceMute(false);
            mRtcEngine.setPlayoutDeviceMute(false);
            mRtcEngine.setVideoFrameFilter(null);
            mRtcEngine.dispose();
            mRtcEngine = null;
            // Logs, and the audio dump when one was requested, are committed with the trace's cid
            // and uid. This has to come before resetParam, which clears mRtcLogTrace and
            // mCalledAudioDump.
            if (mRtcLogTrace != null) {
                UploadFileRequest.commit(mOption.logDir, UploadType.LOG, mRtcLogTrace.getCid(), mRtcLogTrace.getUid());
                if (mCalledAudioDump)
                    UploadFileRequest.commit(mDumpPath, UploadType.AUDIO_DUMP, mRtcLogTrace.getCid(), mRtcLogTrace.getUid());
            }
        }
        // EGL teardown is posted to its own thread first, and resetParam runs after it.
        releaseEglHandler();
        resetParam();
        SharedThread.disposeAll();
        PluginManager.unInstall();

        // The phone-state listener is unregistered with LISTEN_NONE, then both references are
        // dropped so this block runs only once.
        if (mTelephonyManager!=null&&myPhoneStateListener!=null) {
            mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mTelephonyManager = null;
            myPhoneStateListener = null;
        }
        Trace.i("NERtcImpl", "release finish");
        // Runs last, so all earlier Trace calls in this method are still recorded.
        disposeTrace();

    }

    /**
     * Returns at once when the handler is null, so repeated calls do nothing.
     */
    private void releaseEglHandler() {
        if (mEglHandler == null) {
            return;
        }
        Trace.i("NERtcImpl", "release egl handler start");
        // Keeps a local copy because the field is set to null right after posting, before the
        // posted code runs.
        final Handler eglHandler = mEglHandler;
        // The EglBase is released on the EGL thread itself, and that thread's looper is quit only
        // afterwards.
        mEglHandler.post(() -> {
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
     * Sets the listed fields back to their defaults. Fields not listed here, such as mUserSelf,
     * mMediaRelayInfo and mStatsLogUserCount, keep their values.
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
        // Drops all pending UI posts, such as queued relay callbacks. mUIHandler must be non-null
        // here, because it is used without a check.
        mUIHandler.removeCallbacksAndMessages(null);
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
        mAutoSubscribeAudio = true;
        mAutoSubscribeAllAudio = false;
        mIsAudioLevelCallback = false;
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
        oldRole = -1;
        userEnable1V1Mode = false;
        mServerAddress = null;
        audioMixSendVolume = 100;
        audioMixPlayVolume = 100;
        channelMediaRelayStarted = false;
        // Replaces the object instead of clearing it, so anything still holding the old reference
        // keeps the old values.
        rtcLoginParam = new RTCLoginParam();
    }

    /**
     * Reports each foreground or background change as an AppStatusChange event. releaseInternal
     * removes this observer.
     */
    private ForegroundMonitor.Observer foregroundOb = new ForegroundMonitor.Observer() {
        @Override
        public void onForegroundChanged(boolean isForeground) {
            PluginManager.reportEvent(new AppStatusChange(isForeground));
            Trace.i("NERtcImpl", "onForegroundChanged: " + isForeground);
        }
    };

    private YuvConverter yuvConverter;
    private ByteBuffer byteBuffer;


}
