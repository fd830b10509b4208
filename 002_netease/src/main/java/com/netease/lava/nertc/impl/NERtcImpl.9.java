/*
 * Turns engine sink events (room join and leave, remote users joining or leaving, role changes,
 * system volume, audio routing) into state changes, event reports and calls on the public
 * callbacks. Most handlers log on the calling thread and then move their work onto the UI handler
 * through postOnUI, so mStatus, the user caches and the role fields are updated there in order.
 * Engine result codes go through engineCodeToRtcCode before they reach callbacks or events.
 * Connection states are announced through postConnectStateChange, which also records the latest
 * state in mCallbackStatus. restartADM picks and pushes the audio processing parameter set that
 * fits the current audio routing.
 */
package com.netease.lava.nertc.impl;

import android.os.Handler;
import android.util.LongSparseArray;
import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioProcessingParam;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.nertc.base.encrypt.MD5;
import com.netease.lava.nertc.interact.RtcConfig;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.channel.LoginEvent;
import com.netease.lava.nertc.reporter.channel.LogoutEvent;
import com.netease.lava.nertc.reporter.channel.ReLoginEvent;
import com.netease.lava.nertc.reporter.device.AudioDeviceEvent;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver,
        CameraVideoCapturer.AreaFocusCallback,ILavaRTCStatsReportCallback {
    /**
     * Engine that every handler here drives: it pulls and pushes audio parameters, rejoins,
     * changes roles and stops audio.
     */
    private ILavaRtcEngine mRtcEngine;

    /**
     * Channel id passed back in join and rejoin callbacks and reused when the join is retried.
     */
    private long mChannelId;
    private String mChannelName;

    /**
     * Fallback headset and Bluetooth profiles, used by restartADM when a read profile is neither 0
     * nor 1. While they stay at -1, neither profile branch treats them as 0.
     */
    private int mDefaultHeadsetProfile = -1;
    private int mDefaultBluetoothProfile = -1;

    private String mMediaServer;
    private String mSessionId;

    private NERtcCallback mCallback;

    private Handler mUIHandler;

    private RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Remote users keyed by user id. A user is added on the first onUserJoin and removed by
     * userLeave or clearAllUsers.
     */
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    /**
     * Ids reported by the server since the last onJoinRoom, which clears this map.
     */
    private LongSparseArray<Long>mUserServerTmp = new LongSparseArray<>();
    /**
     * Connection status as this code sets it: 1 after a leave or failure, 3 once joined, and 5
     * while a reconnect is running.
     */
    private volatile int mStatus;
    /**
     * Last state given to postConnectStateChange. It is written on the calling thread before the
     * callback is posted.
     */
    private volatile int mCallbackStatus;
    /**
     * Reconnect start time, logged only when a reconnect join fails.
     */
    private long mReconnectStartTime;
    private int mCameraType = 1;

    private boolean mFrontCamera = true;
    private boolean mMultiMode = true;
    private int mServerRecordMode;
    private boolean mServerRecordAudio = false;
    private boolean mServerRecordVideo = false;
    private boolean mServerRecordSpeaker = false;
    private boolean mAutoStartVideo = false;
    private boolean mAutoStartAudio = true;
    private boolean mAudioBluetoothSCO = true;

    private boolean mUserLeaveOnP2P = false;
    private int mChannelProfile = 0;
    private int mAudioScenario = -1;

    // 当前音频路由
    private int currentRouting = -1;

    /**
     * When set, onLeaveRoom rejoins at once instead of reporting a leave. onJoinRoom and
     * onLeaveRoom both clear it.
     */
    private volatile boolean mFailOverLeave = false;

    /**
     * Time the join was requested. onJoinRoom uses it to measure how long a successful first join
     * took.
     */
    private long mCallJoinTimeMs;
    private long mSignalTimeElapsed;

    /** media config */
    private boolean mIsEnableAEC = true;
    private boolean mIsEnableAGC = true;
    private boolean mIsEnableNS = true;

    private boolean mIsEmulator = false;

    private String audioInputDevice = null;
    private String audioOutputDevice = null;

    private RtcConfig rtcConfig;

    private int tryCount = 0;

    /**
     * Role the user asked for. onJoinRoom sends it back to the engine if the server confirmed a
     * different one.
     */
    private volatile int currentRole = 0;
    /**
     * Last role the server confirmed, or -1 before any join. onUserRoleChanged compares against it
     * to decide whether to report a change.
     */
    private volatile int oldRole = -1;
    private int serverType = 0;

    /**
     * Compat set holding both default and earphone variants of the audio processing values.
     * mEarphoneParams is derived from it once.
     */
    private RTCAudioProcessingParam mCompatAPMParams = null;
    private RTCAudioProcessingParam mEarphoneParams = null;

    /**
     * Applies the audio processing parameters that match the new audio routing.
     *
     * @param routing New audio routing after change.
     */
    private void restartADM(final int routing) {
        // A repeated routing does nothing. currentRouting is updated even when the scenario check
        // below returns, so the same routing is not applied again later.
        if (currentRouting == routing) {
            return;
        }
        currentRouting = routing;
        // Parameter switching is limited to audio scenarios 3 and 4. Other scenarios only record
        // the routing.
        if ((mAudioScenario != 3) && (mAudioScenario != 4)) {
            return;
        }
        final RTCAudioProcessingParam p = new RTCAudioProcessingParam();
        // Fills p with the engine's current values. Only its headset mode is read from it.
        mRtcEngine.getAudioProcessingParam(p);

        // original values
        int bluetoothProfile = mCompatAPMParams.getAudioBluetoothMode();
        int headsetProfile = p.getAudioHeadsetMode();

        // Profiles other than 0 or 1 fall back to the stored defaults. With the default of -1 for
        // Bluetooth, SCO is turned off and routing 3 still picks the compat set, because -1 is not
        // 0.
        if ((bluetoothProfile != 0) && (bluetoothProfile != 1)) {
            bluetoothProfile = mDefaultBluetoothProfile;
        }
        if ((headsetProfile != 0) && (headsetProfile != 1)) {
            headsetProfile = mDefaultHeadsetProfile;
        }
        // SCO is switched before the parameter set is chosen, following the resolved Bluetooth
        // profile.
        mRtcEngine.setAudioBlueToothSCO(bluetoothProfile == 1);
        RTCAudioProcessingParam param = null;
        int[] savedCompat = null;
        // The earphone set is built only on the first call that reaches here, from the engine's
        // current values overlaid with the compat earphone fields. Later calls reuse it, so AEC,
        // AGC or NS flags changed afterwards do not alter it.
        if (mEarphoneParams == null) {
            mEarphoneParams = new RTCAudioProcessingParam();
            mRtcEngine.getAudioProcessingParam(mEarphoneParams);

            // fill the earphone parameters from the compat parameters
            if (!mIsEnableAEC) {
                mEarphoneParams.setAecType(0);
            } else {
                mEarphoneParams.setAecType(mCompatAPMParams.getAecTypeEarphone());
            }
            if (!mIsEnableAGC) {
                mEarphoneParams.setAgcType(0);
            } else {
                mEarphoneParams.setAgcType(mCompatAPMParams.getAgcTypeEarphone());
            }
            if (!mIsEnableNS) {
                mEarphoneParams.setNsType(0);
            } else {
                mEarphoneParams.setNsType(mCompatAPMParams.getNsTypeEarphone());
            }
            mEarphoneParams.setNsLevel(mCompatAPMParams.getNsLevelEarphone());
            mEarphoneParams.setNoiseinType(mCompatAPMParams.getNoiseinTypeEarphone());
            mEarphoneParams.setAudioMode(mCompatAPMParams.getAudiomodeEarphone());
            mEarphoneParams.setAudioSource(mCompatAPMParams.getSourceEarphone());
            mEarphoneParams.setAudioStreamType(mCompatAPMParams.getSteamtypeEarphone());
            mEarphoneParams.setNoiseGateThresholdFar(mCompatAPMParams.getNoiseGateThresholdFarEarphone());
            mEarphoneParams.setNoiseGateThresholdNear(mCompatAPMParams.getNoiseGateThresholdNearEarphone());
            mEarphoneParams.setPreProcessGainNear(mCompatAPMParams.getPreProcessGainNearEarphone());
            mEarphoneParams.setAudioFarFixedGain(mCompatAPMParams.getAudioFarFixedGainEarphone());

            mEarphoneParams.setAudioApmSagcType(mCompatAPMParams.getAudioApmSagcTypeEarphone());
            mEarphoneParams.setAudioApmCngLevel(mCompatAPMParams.getAudioApmCngLevelEarphone());
            mEarphoneParams.setAudioApmAecNlpValue(mCompatAPMParams.getAudioApmAecNlpValueEarphone());

            mEarphoneParams.setHowlingEnable(mCompatAPMParams.isHowlingEnableEarphone());
            mEarphoneParams.setNsRapidModeEnable(mCompatAPMParams.isNsRapidModeEnableEarphone());
            mEarphoneParams.setNearFixedGain(mCompatAPMParams.getNearFixedGainEarphone());
            mEarphoneParams.setTxAgcTargetDbov(mCompatAPMParams.getTxAgcTargetDbovEarphone());
            mEarphoneParams.setTxAgcDigitalCompressionGain(mCompatAPMParams.getTxAgcDigitalCompressionGainEarphone());
            mEarphoneParams.setTxAgcLimiter(mCompatAPMParams.isTxAgcLimiterEarphone());
            mEarphoneParams.setAecEarphoneModeEnable(mCompatAPMParams.isAecEarphoneModeEnableEarphone());
        }

        // Routing 1 uses the earphone set only for headset profile 0. Routing 3 does the same for
        // Bluetooth profile 0 and also clears mAudioBluetoothSCO. Every other routing uses the
        // compat set. Example: routing 3 with profile 1 pushes the compat set with mode 3, stream
        // type 0 and source 7.
        if (1 == routing) {
            if (0 == headsetProfile) {
                param = mEarphoneParams;
            } else {
                param = mCompatAPMParams;
            }
        } else if (3 == routing) {
            if (0 == bluetoothProfile) {
                param = mEarphoneParams;
                mAudioBluetoothSCO = false;
            } else {
                // These writes go into the shared mCompatAPMParams object, not a copy. The
                // original mode, stream type and source are restored once they have been applied.
                param = mCompatAPMParams;
                savedCompat = new int[]{param.getAudioMode(), param.getAudioStreamType(), param.getAudioSource()};
                param.setAudioMode(3);
                param.setAudioStreamType(0);
                param.setAudioSource(7);
                mAudioBluetoothSCO = true;
            }
        } else {
            param = mCompatAPMParams;
        }
        // Mode, source and stream type are pushed on their own before the full parameter set.
        mRtcEngine.setAudioMode(param.getAudioMode());
        mRtcEngine.setAudioSource(param.getAudioSource());
        mRtcEngine.setAudioStreamType(param.getAudioStreamType());
        mRtcEngine.setAudioProcessingParam(param);
        // savedCompat is set only on the Bluetooth compat path. Restoring it keeps the overrides
        // from leaking into later routings that reuse mCompatAPMParams.
        if (savedCompat != null) {
            param.setAudioMode(savedCompat[0]);
            param.setAudioStreamType(savedCompat[1]);
            param.setAudioSource(savedCompat[2]);
        }
    }

    /**
     * Maps the selected device code to input and output device names and reports each side only
     * when it differs from the last value reported. Unknown codes leave both names null, so
     * nothing is reported. Example: code 1 without an external mic gives BuiltInMic and
     * Headphones, and if the input was already BuiltInMic only the output event is sent.
     */
    private void reportAudioDeviceChange(int selectedAudioDevice, boolean hasExternalMic) {
        String newInputDevice = null;
        String newOutputDevice = null;
        if (selectedAudioDevice == 3) {
            newInputDevice = hasExternalMic ? "BluetoothHFP" : "BuiltInMic";
            newOutputDevice = "BluetoothHFP";
        } else if (selectedAudioDevice == 1) {
            newInputDevice = hasExternalMic ? "HeadsetMic" : "BuiltInMic";
            newOutputDevice = "Headphones";
        } else if (selectedAudioDevice == 2) {
            newInputDevice = "BuiltInMic";
            newOutputDevice = "BuiltInReceiver";
        } else if (selectedAudioDevice == 0) {
            newInputDevice = "BuiltInMic";
            newOutputDevice = "BuiltInSpeaker";
        }

        if (newInputDevice != null && !newInputDevice.equals(audioInputDevice)) {
            audioInputDevice = newInputDevice;
            PluginManager.reportEvent(new AudioDeviceEvent(0, "InputDeviceChange", audioInputDevice));
        }

        if (newOutputDevice != null && !newOutputDevice.equals(audioOutputDevice)) {
            audioOutputDevice = newOutputDevice;
            PluginManager.reportEvent(new AudioDeviceEvent(1, "OutputDeviceChange", audioOutputDevice));
        }
    }

    @Override
    public void onVolumeChange(int volume, int maxVolume) {
        // A negative volume or a non-positive maximum is dropped, which also prevents division by
        // zero.
        if ((volume < 0) || (maxVolume <= 0)) {
            return;
        }
        // Integer percent, rounded down. Example: volume 7 of 15 gives 700 / 15 = 46.
        int percent = 100 * volume / maxVolume;
        PluginManager.reportEvent(new AudioDeviceEvent(5, "SystemVolumeChange", String.valueOf(percent)));
    }

    @Override
    public void onJoinRoom(long userID, int result, final int role, long rtt) {
        // Callbacks and events get the mapped code. The raw result is still checked directly for
        // success timing and for -103.
        final int rtcResult = engineCodeToRtcCode(result);

        Trace.i("NERtcImpl", "onJoinRoom userID: " + userID + " result: " + rtcResult + " , role : " + role + " , server type : " + serverType);
        postOnUI(() -> {
            if (rtcConfig != null) {
                // A new session id is made on every join, rejoins included, by hashing the
                // channel, local uid and current time. It is then handed to the reporter.
                mSessionId = MD5.md5(String.valueOf(rtcConfig.channel) + GlobalRef.localUid + System.currentTimeMillis());
                PluginManager.configReportInfo(mSessionId, rtcConfig.channel, GlobalRef.localUid);
            }

            mUserServerTmp.clear();
            mFailOverLeave = false;

            long elapsed = 0L;

            // Status 5 means this join is a reconnect. That path reports a relogin event with no
            // elapsed time.
            if (mStatus == 5) {
                ReLoginEvent.commit(mMediaServer, mMultiMode, mServerRecordAudio, mServerRecordVideo, mServerRecordSpeaker, mServerRecordMode, rtcResult, serverType, rtt);
            } else {
                // Elapsed time is measured only on a raw success, so failed logins report 0.
                if (result == 0) {
                    elapsed = System.currentTimeMillis() - mCallJoinTimeMs;
                }
                LoginEvent.commit(mMediaServer, mMultiMode, mServerRecordAudio, mServerRecordVideo, mServerRecordSpeaker,
                        mServerRecordMode, rtcResult, elapsed, mSignalTimeElapsed, NetworkMonitor.getInstance().getCurrentConnectionType(), mChannelProfile, mIsEmulator, mCameraType,serverType,rtt);
            }

            final long finalElapsed = elapsed;
            if (rtcResult == 0) {
                oldRole = role;
                tryCount = 0;
                clearReconnectRunnable();
                // The previous status is kept before it is overwritten with 3, because it decides
                // between the rejoin callback with reason 7 and the first-join callback with
                // reason 6.
                int preStatus = mStatus;

                mStatus = 3;
                // Restarts local media that is auto-enabled or was already running before this
                // join.
                publishMediaAuto("onJoinRoom");
                if (preStatus == 5) {
                    NERtcCallbackEx callbackEx = getCallbackEx();
                    if (callbackEx != null) {
                        callbackEx.onReJoinChannel(rtcResult, mChannelId);
                    }
                    postConnectStateChange(3, 7);
                } else {
                    if (mCallback != null) {
                        mCallback.onJoinChannel(rtcResult, mChannelId, finalElapsed);
                    }
                    postConnectStateChange(3, 6);
                }
                // If currentRole changed while the join was in flight, the server's role differs
                // and the engine is told to switch. oldRole already holds the server's role for
                // the onUserRoleChanged that follows.
                int tempCurrentRole = currentRole;
                if(role != tempCurrentRole && mRtcEngine!=null){
                    Trace.w("NERtcImpl", "onJoinRoom  role changed, role : " + role + " , current Role =" + tempCurrentRole);
                    mRtcEngine.changeUserRole(tempCurrentRole);
                }
            } else if (mStatus == 5) {
                // During a reconnect, raw code -103 ends the attempt at once with status 1 and a
                // disconnect.
                if (result == -103) {
                    Trace.w("NERtcImpl", "reconnect joinRoom failed return: " + result + ", so call onDisconnect");
                    mStatus = 1;
                    callOnDisconnect(rtcResult);
                } else if (isServerRetryUseUp()) {
                    Trace.w("NERtcImpl", "reconnect joinRoom failed and reconnect server use up, so call onDisconnect");
                    mStatus = 1;
                    callOnDisconnect(rtcResult);
                } else {
                    Trace.i("NERtcImpl", "reconnect joinRoom failed use time: " + (System.currentTimeMillis() - mReconnectStartTime));
                    postReconnectRunnable();
                }
            } else {
                // A failed first join with server type 1 retries joinRoom once if
                // updateServerParam succeeds. When that call returns 0, status is left unchanged
                // and the next onJoinRoom reports the outcome.
                if(serverType == 1 && updateServerParam()){
                    int ret = mRtcEngine.joinRoom(mChannelId, mChannelName, GlobalRef.localUid, String.valueOf(GlobalRef.localUid), !mMultiMode, currentRole);
                    if (ret != 0) {
                        mStatus = 1;
                        Trace.e("NERtcImpl", "quic join failed , but ws joinRoom also failed : "+ret);
                        if (mCallback != null) {
                            mCallback.onJoinChannel(engineCodeToRtcCode(ret), mChannelId, 0L);
                            postConnectStateChange(5, 11);
                        }
                    }
                    return;
                }
                // A failed first join sets status 1 and reports state 5 with reason 11, that is
                // Failed due to JoinChannelFailed.
                mStatus = 1;
                if (mCallback != null) {
                    mCallback.onJoinChannel(rtcResult, mChannelId, 0L);
                }
                postConnectStateChange(5, 11);
            }
        });
    }

    /**
     * Starts local media after a join or after a role change to 0. Audience users are skipped.
     */
    private void publishMediaAuto(String from) {
        if(isAudience()){
            Trace.w("NERtcImpl", from + " publishMediaAuto , but user setting role is audience ");
            return;
        }
        RtcUserInfo.VideoInfo info = getVideoInfo(mUserSelf, "video-default");
        // Video starts if auto-start is on or it was already started, for example before a
        // reconnect. Any running preview is stopped first so the capture can be used for sending.
        if (mAutoStartVideo || info.isVideoStarted) {
            Trace.i("NERtcImpl", from + " sdk startVideo profile: " + info.pubProfile + " frontCamera: " + mFrontCamera);
            info.isVideoStarted = true;
            if (mUserSelf.isVideoPreview) {
                mRtcEngine.stopPreview();
                mUserSelf.isVideoPreview = false;
            }
            startLocalVideoInternal();
            //status report
            FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, true, String.valueOf(info.pubProfile));
            recoverCameraParam();
        }
        RtcUserInfo.VideoInfo screenInfo = getVideoInfo(mUserSelf, "screen-share-default");
        // Screen sharing has no auto-start flag. It restarts only if it was running, using the
        // config, intent and callback saved when it began.
        if (screenInfo.isVideoStarted) {
            Trace.i("NERtcImpl", from + " sdk startScreen profile: " + info.pubProfile);
            screenInfo.isVideoStarted = true;
            startLocalScreenInternal(screenInfo.screenConfig, screenInfo.screenIntent, screenInfo.screenCallback);
            //status report
            FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, true, String.valueOf(info.pubProfile));
        }

        // Audio auto-start defaults to true, so audio is published unless it has been turned off.
        if (mAutoStartAudio || mUserSelf.isAudioStarted) {
            Trace.i("NERtcImpl", from + " sdk startAudio");
            mUserSelf.isAudioStarted = true;
            startLocalAudioInternal();
            FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO, true, null);
        }
        // Mute state is applied at the end, whichever media was started above.
        tryMuteAudioInternal();
        tryMuteVideoInternal();
    }


    @Override
    public void onUserRoleChanged(int role) {
        Trace.i("NERtcImpl", "onUserRoleChanged , server role : " + role + " , current : " + currentRole + " , old : " + oldRole);

        // A callback fires only when the role differs from the last confirmed one. oldRole is
        // updated either way. Role 0 always runs publishMediaAuto, even when the role has not
        // changed.
        postOnUI(() -> {
            if (role == oldRole) {
                Trace.w("NERtcImpl", "onUserRoleChanged warning , role is same  ,  role : " + role + " , oldRole : " + oldRole);
            }
            if (role == 0) {
                publishMediaAuto("onUserRoleChanged");
            }
            if (role != oldRole) {
                if (mCallback != null) {
                    mCallback.onClientRoleChange(oldRole,role);
                }
            }
            oldRole = role;
        });
    }


    @Override
    public void onLeaveRoom(int result) {
        final int rtcResult = engineCodeToRtcCode(result);

        Trace.i("NERtcImpl", "onLeaveRoom: " + rtcResult);
        postOnUI(() -> {
            // A leave marked as failover is an internal step, so it rejoins instead. The leave
            // callback, state change and leaveRoomDone report are all skipped.
            if (mFailOverLeave) {
                Trace.w("NERtcImpl", "onLeaveRoom in fail over flag so reConnect immediately");
                mFailOverLeave = false;
                reJoinInternal();
                return;
            }

            dealLeaveRoom(rtcResult, true);
            // report done
            PluginManager.leaveRoomDone();
        });
    }

    /**
     * Resets local state after a leave. With callback false the public callbacks are skipped, but
     * status, media and caches are still reset.
     */
    private void dealLeaveRoom(int rtcResult, boolean callback) {
        LogoutEvent.commit(rtcResult);

        mStatus = 1;

        // Local video, screen share and audio are stopped only when the leave succeeded.
        if (rtcResult == 0) {
            RtcUserInfo.VideoInfo info = getVideoInfo(mUserSelf, "video-default");
            if (info.isVideoStarted) {
                stopLocalVideoInternal();
                //status report
                FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, false, null);
            }
            RtcUserInfo.VideoInfo screenInfo = getVideoInfo(mUserSelf, "screen-share-default");
            if (screenInfo.isVideoStarted) {
                stopLocalScreenInternal();
            }
            if (mUserSelf.isAudioStarted) {
                mRtcEngine.stopAudio();
                //status report
                FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO, false, null);
            }
        }
        clearAllUsers();
        // Clears every pending task and message on the UI handler, including posts that have not
        // run yet.
        mUIHandler.removeCallbacksAndMessages(null);

        if (callback) {
            if (mCallback != null) {
                mCallback.onLeaveChannel(rtcResult);
            }
            // Codes 30207 and 30206 map to the ChannelClosed and ServerKicked reasons. Any other
            // code is an ordinary LeaveChannel.
            if (rtcResult == 30207) {
                postConnectStateChange(1, 2);
            } else if (rtcResult == 30206) {
                postConnectStateChange(1, 3);
            } else {
                postConnectStateChange(1, 1);
            }
        }
    }

    /**
     * Reports a disconnect on the UI thread. The reason mapping matches dealLeaveRoom, but the
     * fallback reason is TimeOut (4) instead of LeaveChannel.
     */
    private void callOnDisconnect(int reason) {
        ThreadUtils.runOnUiThread(() -> {
            if (mCallback != null) {
                Trace.i("NERtcImpl", "call onDisconnect reason: " + reason);
                mCallback.onDisconnect(reason);
            }
            if (reason == 30207) {
                postConnectStateChange(1, 2);
            } else if (reason == 30206) {
                postConnectStateChange(1, 3);
            } else {
                postConnectStateChange(1, 4);
            }
        });
    }

    private void postConnectStateChange(final int state, final int reason) {
        // Recorded before posting, so code reading mCallbackStatus sees the new state before the
        // callback arrives.
        mCallbackStatus = state;
        ThreadUtils.runOnUiThread(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                String strState;
                // The names are used only for the log line, and the callback receives the raw
                // ints. Example: state 3 with reason 7 logs Connected(3) and ReJoinSucceed(7).
                switch (state) {
                case 1:
                    strState = "Disconnected";
                    break;
                case 2:
                    strState = "Connecting";
                    break;
                case 3:
                    strState = "Connected";
                    break;
                case 4:
                    strState = "Reconnecting";
                    break;
                case 5:
                    strState = "Failed";
                    break;
                default:
                    strState = "UnKnown";
                    break;
                }
                strState += "(" + state + ")";
                String strReason;
                switch (reason) {
                case 1:
                    strReason = "LeaveChannel";
                    break;
                case 2:
                    strReason = "ChannelClosed";
                    break;
                case 3:
                    strReason = "ServerKicked";
                    break;
                case 4:
                    strReason = "TimeOut";
                    break;
                case 5:
                    strReason = "JoinChannel";
                    break;
                case 6:
                    strReason = "JoinSucceed";
                    break;
                case 7:
                    strReason = "ReJoinSucceed";
                    break;
                case 8:
                    strReason = "MediaConnectionDisconnected";
                    break;
                case 9:
                    strReason = "SignalDisconnected";
                    break;
                case 10:
                    strReason = "RequestChannelFailed";
                    break;
                case 11:
                    strReason = "JoinChannelFailed";
                    break;
                default:
                    strReason = "UnKnown";
                    break;
                }
                strReason += "(" + reason + ")";
                Trace.i("NERtcImpl", "call onConnectionStateChanged state: " + strState + " reason: " + strReason);
                callbackEx.onConnectionStateChanged(state, reason);
            }
        });
    }

    @Override
    public void onUserJoin(long userID, String userName) {
        Trace.i("NERtcImpl", "onUserJoin userID: " + userID);
        postOnUI(() -> {
            // The id is added to the server map even for users already cached. needCallback is
            // read before the insert, so a duplicate join does not fire onUserJoined again.
            mUserServerTmp.put(userID,userID);
            boolean needCallback = mUserSparseArray.get(userID) == null;
            mUserLeaveOnP2P = false;
            if(mUserSparseArray.get(userID) == null){
                RtcUserInfo rtcUserInfo = new RtcUserInfo();
                rtcUserInfo.userId = userID;
                mUserSparseArray.put(userID,rtcUserInfo);
            }
            if(needCallback){
                if (mCallback != null) {
                    mCallback.onUserJoined(userID);
                }
            }else{
                Trace.i("NERtcImpl", "onUserJoin userID: " + userID + " has already in cache so do not callback");
            }
        });
    }

    @Override
    public void onUserLeave(long userID, int reason) {
        Trace.i("NERtcImpl", "onUserLeave userID: " + userID + " reason: " + reason);
        postOnUI(() -> {
            // mUserLeaveOnP2P becomes true only in non-multi mode. onUserJoin clears it again.
            mUserLeaveOnP2P = !mMultiMode;

            // Reasons 1 and 2 keep the user cached, so a later onUserJoin for that id does not
            // call back again.
            if ((reason != 1) && (reason != 2)) {
                Trace.i("NERtcImpl", "onUserLeave userID: " + userID + " clearUser and release render");
                userLeave(userID, reason);
            } else {
                Trace.i("NERtcImpl", "onUserLeave userID: " + userID + " reason: " + reason + " so ignore");
            }
        });
    }

    /**
     * Clears and removes the cached user, then maps the leave reason for the callback: 3 becomes
     * 30206, 4 becomes 30205, and anything else becomes 0.
     */
    private void userLeave(long userID, int reason) {
        clearUser(mUserSparseArray.get(userID));
        mUserSparseArray.remove(userID);
        int result = 0;
        if (reason == 3) {
            result = 30206;
        } else if (reason == 4) {
            result = 30205;
        }
        if (mCallback != null) {
            mCallback.onUserLeave(userID, result);
        }
    }

}
