/*
 * Handles the engine's callbacks and some of its audio routing, holding session, role, audio and
 * reporting state. Engine callbacks log on the calling thread, then post their work to the UI
 * handler. On that thread, mStatus is checked and updated and the NERtcCallback or NERtcCallbackEx
 * listeners are called. onJoinRoom drives the join state machine: success, rejoin, retry on
 * another server line, or giving up. restartADM picks and applies audio processing parameters when
 * the audio route changes. Device and volume changes go to PluginManager as AudioDeviceEvent
 * reports, and only actual changes are sent.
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
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.nertc.base.encrypt.MD5;
import com.netease.lava.nertc.interact.RtcConfig;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.channel.LoginEvent;
import com.netease.lava.nertc.reporter.channel.ReLoginEvent;
import com.netease.lava.nertc.reporter.device.AudioDeviceEvent;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback,
        ILavaRTCStatsReportCallback {

    /**
     * Engine that every media and room call is forwarded to; onJoinRoom checks it for null before
     * calling leaveRoom, changeUserRole or joinRoom.
     */
    private ILavaRtcEngine mRtcEngine;

    /**
     * 切换的目标频道名
     */
    private String mSwitchChannelName;

    /**
     * Fallback headset profile that restartADM uses when the profile read from the engine is
     * neither 0 nor 1.
     */
    private int mDefaultHeadsetProfile = -1;

    /**
     * Fallback Bluetooth profile that restartADM uses when mCompatAPMParams holds a Bluetooth mode
     * other than 0 or 1.
     */
    private int mDefaultBluetoothProfile = -1;

    private NERtcCallback mCallback;
    /**
     * UI handler
     */
    private Handler mUIHandler;
    /**
     * 自己
     */
    private RtcUserInfo mUserSelf = new RtcUserInfo();

    /**
     * Cleared each time a join result gets past the status check in onJoinRoom.
     */
    private LongSparseArray<Long> mUserServerTmp = new LongSparseArray();
    /**
     * NERtc当前状态
     */
    private volatile int mStatus = 1;
    /**
     * 媒体服务器地址
     */
    private String mMediaServer;
    /**
     * 重连开始时间
     */
    private long mReconnectStartTime;
    /**
     * camera类
     */
    private int mCameraType = 1;
    /**
     * 是否开启前置摄像头
     */
    private boolean mFrontCamera = true;
    /**
     * 云端录制模式
     */
    private int mServerRecordMode;
    /**
     * 云端录制音频
     */
    private boolean mServerRecordAudio = false;
    /**
     * 云端录制视频
     */
    private boolean mServerRecordVideo = false;
    /**
     * 云端录制说话者
     */
    private boolean mServerRecordSpeaker = false;
    /**
     * 是否自动开启视频
     */
    private boolean mAutoStartVideo = false;
    /**
     * 是否自动开启音频
     */
    private boolean mAutoStartAudio = true;
    /**
     * 是否启用蓝牙SCO
     */
    private boolean mAudioBluetoothSCO = true;
    /**
     * 频道场景
     */
    private int mChannelProfile = 0;
    /**
     * 音频模式
     */
    private int mAudioScenario = -1;

    /**
     * Last route that restartADM accepted. Starting at -1 means the first call always gets past
     * the duplicate check.
     */
    private int currentRouting = -1;

    /**
     * When set, the next onLeaveRoom rejoins at once instead of running the normal leave handling.
     * Each accepted join result clears it.
     */
    private volatile boolean mFailOverLeave = false;

    //加入房间时间戳
    private long mCallJoinTimeMs;

    //信令连接消耗
    private long mSignalTimeElapsed;

    /**
     * When false, the earphone parameters built in restartADM get AEC type 0. The same pattern
     * applies to AGC and NS on the next two lines.
     */
    private boolean mIsEnableAEC = true;//是否开启回声消除
    private boolean mIsEnableAGC = true;//是否开启增益控制
    private boolean mIsEnableNS = true;//是否开启降噪
    private boolean mIsEmulator = false;//是否设置模拟器

    /**
     * Last input and output labels sent by reportAudioDeviceChange. Starting as null means the
     * first known device is always reported.
     */
    private String audioInputDevice = null, audioOutputDevice = null;

    /**
     * When non-null, onJoinRoom copies its channel into rtcLoginParam if the joined cid matches,
     * and configures report info.
     */
    private RtcConfig rtcConfig;

    /**
     * Reset to 0 on each successful join.
     */
    private int tryCount = 0;

    /**
     * Role from the last successful join or role change. onUserRoleChanged compares against it to
     * decide whether to call onClientRoleChange.
     */
    private volatile int oldRole = -1;

    /**
     * Logged in onJoinRoom and passed to the login and relogin events.
     */
    private int serverType = 0;

    /**
     * mCompatAPMParams holds both the default and the earphone-specific values. mEarphoneParams is
     * built lazily from it in restartADM and then reused.
     */
    private RTCAudioProcessingParam mCompatAPMParams = null, mEarphoneParams = null;
    /**
     * Reused for every join attempt. After a first-join failure, onJoinRoom gives it a fresh
     * session id and resubmits it.
     */
    private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();

    /**
     * Passed through unchanged as the last field of LoginEvent.
     */
    private String userCustomExtraInfo;

    /**
     * Taken from rtcLoginParam on a non-rejoin result, then handed to
     * PluginManager.configReportInfo.
     */
    private String currentSessionId;

    /**
     * Applies audio mode, source, stream type and processing parameters for a new route, but only
     * in audio scenarios 3 and 4. Any exception is printed and swallowed. currentRouting is
     * updated before any work, so a call that fails is not retried for the same route.
     */
    private void restartADM(int routing) {
        try {
            // Repeated notifications for the same route do nothing. This check runs before the
            // scenario check, so the route is recorded even when no parameters are applied.
            if (currentRouting == routing) {
                return;
            } else {
                currentRouting = routing;
            }
            if (mAudioScenario != 3 && mAudioScenario != 4) {
                return;
            }

            // The current engine parameters are read only for the headset mode. The Bluetooth mode
            // comes from mCompatAPMParams instead.
            RTCAudioProcessingParam p = new RTCAudioProcessingParam();
            mRtcEngine.getAudioProcessingParam(p);
            int bluetoothProfile = mCompatAPMParams.getAudioBluetoothMode();
            int headsetProfile = p.getAudioHeadsetMode();
            // Any value other than 0 or 1 falls back to the stored default. For example, a
            // Bluetooth mode of 2 becomes mDefaultBluetoothProfile, and while that stays -1 SCO is
            // switched off on the next line.
            if (bluetoothProfile != 0 && bluetoothProfile != 1) {
                bluetoothProfile = mDefaultBluetoothProfile;
            }
            if (headsetProfile != 0 && headsetProfile != 1) {
                headsetProfile = mDefaultHeadsetProfile;
            }
            mRtcEngine.setAudioBlueToothSCO(bluetoothProfile == 1);
            // Built only on the first call that reaches this point: the engine's current
            // parameters overlaid with the earphone fields of mCompatAPMParams. Later calls reuse
            // the same object, so flag changes made afterwards are not reflected in it.
            if (null == mEarphoneParams) {
                mEarphoneParams = new RTCAudioProcessingParam();
                mRtcEngine.getAudioProcessingParam(mEarphoneParams);
                // A disabled AEC, AGC or NS forces that processor's type to 0, whatever the
                // earphone default is.
                if (!mIsEnableAEC) {//如果关闭回声消除
                    mEarphoneParams.setAecType(0);
                } else {
                    mEarphoneParams.setAecType(mCompatAPMParams.getAecTypeEarphone());
                }
                if (!mIsEnableAGC) {//如果关闭AGC
                    mEarphoneParams.setAgcType(0);
                } else {
                    mEarphoneParams.setAgcType(mCompatAPMParams.getAgcTypeEarphone());
                }
                if (!mIsEnableNS) {//如果关闭NS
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
                mEarphoneParams.setAudioOutChannels(mCompatAPMParams.getAudioOutChannelsEarphone());
                mEarphoneParams.setAudioInChannels(mCompatAPMParams.getAudioInChannelsEarphone());
                mEarphoneParams.setAecEarphoneModeEnable(mCompatAPMParams.isAecEarphoneModeEnableEarphone());
            }

            //按当前音频路由选择处理参数
            RTCAudioProcessingParam param;
            int[] savedCompat = null;
            // Route 1 is a wired headset. Headset profile 0 uses the earphone set; any other
            // profile uses the compat set.
            if (1 == routing) {//有线耳机
                if (0 == headsetProfile) {//第一版耳机
                    param = mEarphoneParams;
                } else {
                    param = mCompatAPMParams;
                }
            } else if (3 == routing) {//蓝牙
                // With SCO disabled, Bluetooth audio uses the same earphone parameters as a
                // first-version wired headset.
                if (!mAudioBluetoothSCO) {//未启用蓝牙SCO时直接使用耳机参数
                    param = mEarphoneParams;
                } else {
                    // This writes into mCompatAPMParams itself. The original mode, stream type and
                    // source are restored once the parameters have been applied.
                    param = mCompatAPMParams;
                    // Saves the compat set's mode, stream type and source. The finally block puts
                    // them back, so other routes still read the stored values. For example, with
                    // stored mode 0 the engine gets mode 3 here and mCompatAPMParams returns to 0
                    // afterwards.
                    savedCompat = new int[]{param.getAudioMode(), param.getAudioStreamType(), param.getAudioSource()};
                    param.setAudioMode(3);//修改ADM的模式为通信
                    param.setAudioStreamType(0);//修改音量模式为通话音量
                    param.setAudioSource(7);//修改录制源为通话
                }
            } else {
                // All other routes, such as speaker or receiver, use the compat set unchanged.
                param = mCompatAPMParams;
            }
            try {
                // The mode, source and stream type are pushed individually, then the whole
                // parameter object is applied.
                mRtcEngine.setAudioMode(param.getAudioMode());
                mRtcEngine.setAudioSource(param.getAudioSource());
                mRtcEngine.setAudioStreamType(param.getAudioStreamType());
                mRtcEngine.setAudioProcessingParam(param);
            } finally {
                // Only the SCO branch sets savedCompat, so the restore runs even if an engine call
                // above throws.
                if (savedCompat != null) {
                    param.setAudioMode(savedCompat[0]);
                    param.setAudioStreamType(savedCompat[1]);
                    param.setAudioSource(savedCompat[2]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a selected device code (0, 1, 2 or 3) to input and output labels. It reports each side
     * only when its label differs from the last one sent. Any other code yields null labels and no
     * report.
     */
    private void reportAudioDeviceChange(final int selectedAudioDevice, boolean hasExternalMic) {
        String inputDevice = null, outputDevice = null;
        // Code 3 uses the Bluetooth HFP mic only if an external mic is present. For example, (3,
        // false) gives input BuiltInMic and output BluetoothHFP.
        if (selectedAudioDevice == 3) {
            inputDevice = hasExternalMic ? "BluetoothHFP" : "BuiltInMic";
            outputDevice = "BluetoothHFP";
        } else if (selectedAudioDevice == 1) {
            inputDevice = hasExternalMic ? "HeadsetMic" : "BuiltInMic";
            outputDevice = "Headphones";
        } else if (selectedAudioDevice == 2) {
            inputDevice = "BuiltInMic";
            outputDevice = "BuiltInReceiver";
        } else if (selectedAudioDevice == 0) {
            inputDevice = "BuiltInMic";
            outputDevice = "BuiltInSpeaker";
        }

        // Input and output are compared separately. Switching from speaker (0) to receiver (2)
        // keeps BuiltInMic, so only an output change event is sent.
        if (inputDevice != null && !inputDevice.equals(audioInputDevice)) {
            audioInputDevice = inputDevice;
            PluginManager.reportEvent(new AudioDeviceEvent(0, "InputDeviceChange", inputDevice));
        }
        if (outputDevice != null && !outputDevice.equals(audioOutputDevice)) {
            audioOutputDevice = outputDevice;
            PluginManager.reportEvent(new AudioDeviceEvent(1, "OutputDeviceChange", outputDevice));
        }
    }

    @Override
    public void onVolumeChange(int volume, int maxVolume) {
        if (volume < 0 || maxVolume <= 0) {
            return;
        }
        // Integer division truncates: volume 7 of max 15 gives 700 / 15 = 46.
        PluginManager.reportEvent(new AudioDeviceEvent(5, "SystemVolumeChange", String.valueOf(volume * 100 / maxVolume)));
    }


    //====================== Engine callback Start=========================
    @Override
    public void onJoinRoom(long userID, int result, int subCode, int role, long rtt, long cid, String errorMsg) {
        int rtcResult = engineCodeToRtcCode(result);
        Trace.i("NERtcImpl", "onJoinRoom uid: " + userID + " , cid: " + cid + " , result: " + rtcResult + " , subCode: " + subCode + " , role : " + role + " , rtt : " + rtt + " , signal : " + mSignalTimeElapsed + " , elapsed : " + (System.currentTimeMillis() - mCallJoinTimeMs) + " , server type : " + serverType + " , errorMsg : " + errorMsg);
        postOnUI(() -> {
            // In status 1 or 4 a join result is no longer wanted. A successful room is left again
            // at once with leaveRoom(5), and nothing else changes.
            if (mStatus == 1 || mStatus == 4) {
                Trace.w("NERtcImpl", "onJoinRoom . but status is error : " + mStatus);
                if (result == 0 && mRtcEngine != null) {
                    mRtcEngine.leaveRoom(5);
                    Trace.w("NERtcImpl", "onJoinRoom . but status is error so leave");
                }
                return;
            }
            mUserServerTmp.clear();
            mFailOverLeave = false;
            long elapsed = 0;
            // Status 5 marks a rejoin. It commits a ReLoginEvent and skips the channel, session
            // and elapsed-time bookkeeping of a first join.
            if (mStatus == 5) {
                ReLoginEvent.commit(mMediaServer, !rtcLoginParam.isP2pMode(), mServerRecordAudio, mServerRecordVideo,
                        mServerRecordSpeaker, mServerRecordMode, rtcResult, serverType, rtt);
            } else {
                if (rtcConfig != null) {
                    // The room id and the name of a switched-to channel are recorded only when the
                    // joined cid matches the configured channel.
                    if (cid == rtcConfig.channel) {
                        rtcLoginParam.setRoomID(rtcConfig.channel);
                        rtcLoginParam.setRoomName(null == mSwitchChannelName ? rtcLoginParam.getRoomName() : mSwitchChannelName);
                        GlobalRef.channelId = rtcConfig.channel;
                    }

                    currentSessionId = rtcLoginParam.getSessionId();
                    Trace.i("NERtcImpl", "onJoinRoom local session id : " + currentSessionId);

                    PluginManager.configReportInfo(currentSessionId, rtcLoginParam.getRoomID(), rtcLoginParam.getUserID());
                }

                // Elapsed time is measured only for a raw engine result of 0. Failures report 0.
                if (result == 0) {
                    elapsed = (System.currentTimeMillis() - mCallJoinTimeMs);
                }

                // The switch flag is true whenever a target channel name is pending, so a channel
                // switch is reported as a login with that flag set.
                LoginEvent.commit(mMediaServer, !rtcLoginParam.isP2pMode(), mServerRecordAudio, mServerRecordVideo,
                        mServerRecordSpeaker, mServerRecordMode, rtcResult, elapsed, mSignalTimeElapsed,
                        NetworkMonitor.getInstance().getCurrentConnectionType(), mChannelProfile, mIsEmulator, mCameraType,
                        serverType, rtt, (mSwitchChannelName != null), rtcLoginParam.isEnable1V1Mode(), errorMsg, subCode, userCustomExtraInfo);

            }
            // The pending switch name is cleared on every accepted result, success or failure.
            mSwitchChannelName = null;
            long finalElapsed = elapsed;
            if (rtcResult == 0) {
                oldRole = role;
                tryCount = 0;
                clearReconnectRunnable();
                // The previous status is captured before it is set to 3, so the code can tell a
                // rejoin (previous status 5) from a first join when choosing the callback and
                // connection-state reason.
                final int preStatus = mStatus;
                mStatus = 3;
                // Runs after mStatus becomes 3, so media starts only in the joined state.
                publishMediaAuto("onJoinRoom");
                if (preStatus == 5) {
                    NERtcCallbackEx callbackEx = getCallbackEx();
                    if (callbackEx != null) {
                        callbackEx.onReJoinChannel(rtcResult, rtcLoginParam.getRoomID());
                    }
                    postConnectStateChange(3, 7);
                } else {
                    if (null != mCallback) {
                        mCallback.onJoinChannel(rtcResult, rtcLoginParam.getRoomID(), finalElapsed);
                    }
                    postConnectStateChange(3, 6);
                }
                //角色和进入期间不符，重置以进入前角色为准
                int tempCurrentRole = rtcLoginParam.getUserRole();
                // If the server's role differs from the role requested in rtcLoginParam, the
                // requested role is pushed back to the engine.
                if (role != tempCurrentRole && mRtcEngine != null) {
                    Trace.w("NERtcImpl", "onJoinRoom  role changed, role : " + role + " , current Role =" + tempCurrentRole);
                    mRtcEngine.changeUserRole(tempCurrentRole);
                }
            } else {
                if (mStatus == 5) {
                    // While rejoining, engine result -103 ends reconnection outright and sets
                    // status 1. Exhausted server retries also disconnect. Otherwise another
                    // reconnect attempt is scheduled.
                    if (result == -103) {
                        Trace.w("NERtcImpl", "reconnect joinRoom failed return: " + result + ", so call onDisconnect");
                        mStatus = 1;
                        callOnDisconnect(rtcResult);
                    } else if (isServerRetryUseUp()) {
                        Trace.w("NERtcImpl", "reconnect joinRoom failed and reconnect server use up, so call onDisconnect");
                        callOnDisconnect(rtcResult);
                    } else {
                        Trace.i("NERtcImpl", "reconnect joinRoom failed use time: " + (System.currentTimeMillis() - mReconnectStartTime));
                        postReconnectRunnable();
                    }
                    return;
                }

                //首次加入失败：重新生成sessionid，切换server线路后重新加入
                if (updateServerParam(true)) {
                    rtcLoginParam.setSessionId(MD5.md5(String.valueOf(rtcLoginParam.getRoomID()) + rtcLoginParam.getUserID() + System.currentTimeMillis()));
                    // The status may have moved to 1 or 4, or the engine may be gone, while this
                    // work waited on the UI thread. In that case the retry is abandoned.
                    if (mStatus == 4 || mStatus == 1 || mRtcEngine == null) {
                        Trace.w("NERtcImpl", "almost to join or switch , but stats is :" + mStatus);
                        return;
                    }
                    int ret = mRtcEngine.joinRoom(rtcLoginParam);
                    // A synchronous joinRoom failure ends the attempt. Status goes to 1, voice
                    // effects are reset and the listener gets the translated code with elapsed 0.
                    if (ret != 0) {
                        mStatus = 1;
                        resetLocalVoiceEffect();
                        Trace.e("NERtcImpl", "first join failed , but ws joinRoom also failed : " + ret + " , server type :" + serverType);
                        if (null != mCallback) {
                            mCallback.onJoinChannel(engineCodeToRtcCode(ret), rtcLoginParam.getRoomID(), 0);
                            postConnectStateChange(5, 11);
                        }
                    }
                } else {
                    // No server line left: the join ends with status 1 and the original translated
                    // failure code.
                    mStatus = 1;
                    resetLocalVoiceEffect();
                    //不再重试
                    if (null != mCallback) {
                        mCallback.onJoinChannel(rtcResult, rtcLoginParam.getRoomID(), 0);
                    }
                    postConnectStateChange(5, 11);
                }
            }
        });
    }

    /**
     * Restarts local media after a join or a change to role 0, tagging logs with the caller's tag.
     * An audience role skips everything. Each started flag is set from whether its start call
     * returned 0.
     */
    private void publishMediaAuto(final String tag) {
        if (isAudience()) {
            Trace.w("NERtcImpl", tag + " publishMediaAuto , but user setting role is audience ");
            return;
        }
        //开启视频或有视频在推
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        // Video starts if auto-start is on or it was already running. Any active preview is
        // stopped first so the camera can be taken for publishing.
        if (mAutoStartVideo || videoInfo.isVideoStarted) {
            Trace.i("NERtcImpl", tag + " sdk startVideo profile: " + videoInfo.pubProfile + " frontCamera: " + mFrontCamera);

            if (mUserSelf.isVideoPreview) {
                mRtcEngine.stopPreview();
                mUserSelf.isVideoPreview = false;
            }
            videoInfo.isVideoStarted = (startLocalVideoInternal() == 0);
            FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, true, String.valueOf(videoInfo.pubProfile));
            recoverCameraParam();
        }

        //有屏幕分享在推
        RtcUserInfo.VideoInfo screenInfo = getVideoInfo(mUserSelf, "screen-share-default");
        // Screen sharing is resumed only if it was already running, using the stored config,
        // intent and callback.
        if (screenInfo.isVideoStarted) {
            Trace.i("NERtcImpl", tag + " sdk startScreen profile: " + videoInfo.pubProfile);
            screenInfo.isVideoStarted = (startLocalScreenInternal(screenInfo.screenConfig, screenInfo.screenIntent, screenInfo.screenCallback) == 0);
            FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, true, String.valueOf(screenInfo.pubProfile));
        }

        //自动开启音频或音频已开启
        if (mAutoStartAudio || mUserSelf.isAudioStarted) {
            Trace.i("NERtcImpl", tag + " sdk startAudio");
            mUserSelf.isAudioStarted = (startLocalAudioInternal() == 0);
            FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO, true, null);
        }

        // Mute states are reapplied after the start calls, so restarted tracks keep the user's
        // mute settings.
        tryMuteAudioInternal();
        tryMuteVideoInternal();
    }

    @Override
    public void onUserRoleChanged(int role) {
        Trace.i("NERtcImpl", "onUserRoleChanged , server role : " + role + " , current : " + rtcLoginParam.getUserRole() + " , old : " + oldRole);
        postOnUI(() -> {
            if (role == oldRole) {
                Trace.w("NERtcImpl", "onUserRoleChanged warning , role is same  ,  role : " + role + " , oldRole : " + oldRole);
            }
            if (role == 0) {
                publishMediaAuto("onUserRoleChanged");
            }

            if (role != oldRole && null != mCallback) {
                mCallback.onClientRoleChange(oldRole, role);
            }
            oldRole = role;
        });
    }

    @Override
    public void onAudioRecording(final int code, final String filePath) {
        mUIHandler.post(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onAudioRecording(code, filePath);
            }
        });
    }

    @Override
    public void onAbilityNotMatchNotify(final int code, String msg) {
        Trace.w("NERtcImpl", "onAbilityNotMatchNotify code: " + code + " msg: " + msg);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onWarning(code);
            }
        });
    }

    @Override
    public void onLocalPublishFallbackToAudioOnly(boolean isFallback, int streamType) {
        Trace.i("NERtcImpl", "onLocalPublishFallbackToAudioOnly: fallback " + isFallback + ", type :" + streamType);
        // The stream type indexes NERtcVideoStreamType.values(). Out-of-range values are dropped
        // on the engine thread, before anything is posted.
        if (NERtcVideoStreamType.values().length <= streamType || streamType < 0) {
            Trace.w("NERtcImpl", "onLocalPublishFallbackToAudioOnly out  of index: fall " + isFallback + ", type :" + streamType);
            return;
        }
        mUIHandler.post(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onLocalPublishFallbackToAudioOnly(isFallback, NERtcVideoStreamType.values()[streamType]);
            }
        });
    }

    @Override
    public void onRemoteSubscribeFallbackToAudioOnly(long uid, boolean isFallback, int streamType) {
        Trace.i("NERtcImpl", "onRemoteSubscribeFallbackToAudioOnly: fallback " + isFallback + ", type :" + streamType);
        if (NERtcVideoStreamType.values().length <= streamType || streamType < 0) {
            Trace.w("NERtcImpl", "onRemoteSubscribeFallbackToAudioOnly out  of index: fall " + isFallback + ", type :" + streamType);
            return;
        }
        mUIHandler.post(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onRemoteSubscribeFallbackToAudioOnly(uid, isFallback, NERtcVideoStreamType.values()[streamType]);
            }
        });
    }

    @Override
    public void onLeaveRoom(int result) {
        int rtcResult = engineCodeToRtcCode(result);
        Trace.i("NERtcImpl", "onLeaveRoom: " + rtcResult);
        if (rtcResult == 30005) {
            return;
        }
        postOnUI(() -> {
            if (mFailOverLeave) {
                Trace.w("NERtcImpl", "onLeaveRoom in fail over flag so reConnect immediately");
                mFailOverLeave = false;
                reJoinInternal();
            } else {
                dealLeaveRoom(rtcResult, true, false);
            }
        });
    }

    @Override
    public void onMediaRelayStart(long userID, long roomID, String roomName, int code, String errorMsg) {
        Trace.i("NERtcImpl", "onMediaRelayStart，roomName:" + roomName + " roomID:" + roomID + " code:" + code + " errorMsg:" + errorMsg);
        // The extended callback is read on the engine thread before posting. A callback replaced
        // in between is not used for this event.
        final NERtcCallbackEx callbackEx = getCallbackEx();
        postOnUI(() -> {
            if (null != callbackEx) {
                // A relay start reports state 2 and event 2 with the translated code. A relay stop
                // reports 0 for both.
                callbackEx.onMediaRelayStatesChange(2, roomName);
                callbackEx.onMediaRelayReceiveEvent(2, engineCodeToRtcCode(code), roomName);
            }
        });
    }

    @Override
    public void onMediaRelayStop(long userID,  long roomID, String roomName, int code, String errorMsg) {
        Trace.i("NERtcImpl", "onMediaRelayStop，roomName:" + roomName + " roomID:" + roomID + " code:" + code + " errorMsg:" + errorMsg);
        final NERtcCallbackEx callbackEx = getCallbackEx();
        postOnUI(() -> {
            if (null != callbackEx) {
                callbackEx.onMediaRelayStatesChange(0, roomName);
                callbackEx.onMediaRelayReceiveEvent(0, engineCodeToRtcCode(code), roomName);
            }
        });
    }

    @Override
    public void onMediaRelayPubSucc(long userID, long roomID, String roomName, int type) {
        Trace.i("NERtcImpl", "onMediaRelayPubSucc，roomName:" + roomName + " roomID:" + roomID + " type:" + type);
        final NERtcCallbackEx callbackEx = getCallbackEx();
        postOnUI(() -> {
            // 将转发结果类型映射为回调事件
            int event = 0;
            switch (type) {
                case 0:
                    event = 4;
                    break;
                case 1:
                    event = 3;
                    break;
                case 2:
                case 3:
                case 100:
                    event = 5;
                    break;
                default:
                    break;
            }
            if (null != callbackEx) {
                callbackEx.onMediaRelayStatesChange(2, roomName);
                callbackEx.onMediaRelayReceiveEvent(event, 0, roomName);
            }
        });
    }

}
