/*
 * Handles callbacks from the native RTC engine and turns them into state changes, stream
 * subscriptions, local publishing, plugin reports and app callbacks. Most callbacks log on the
 * calling thread and then hand the rest of their work to postOnUI, where mStatus, the role and the
 * remote-user cache are read and changed. onJoinRoom drives the main path. On success it
 * subscribes remote streams, publishes local media, notifies the app and syncs the user list. On
 * failure it schedules a reconnect, tries another server or falls back to idle. The per-user cache
 * mUserSparseArray is shared by join-time subscription, user-list sync and onASLEnable.
 */
package com.netease.lava.nertc.impl;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.INativeApiBridge;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.LavaRtcPublishMediaInfo;
import com.netease.lava.api.model.LavaRtcUserInfo;
import com.netease.lava.api.model.RTCAudioProcessingParam;
import com.netease.lava.api.model.RTCAudioProfileParam;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.audio.AudioDeviceCompatibility;
import com.netease.lava.nertc.base.encrypt.MD5;
import com.netease.lava.nertc.interact.RtcConfig;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.channel.LoginEvent;
import com.netease.lava.nertc.reporter.channel.ReLoginEvent;
import com.netease.lava.nertc.reporter.device.AudioDeviceEvent;
import com.netease.lava.nertc.reporter.device.AudioErrorCodeEvent;
import com.netease.lava.nertc.reporter.network.MediaInfoEvent;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import java.util.Arrays;
import java.util.HashMap;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback,
        ILavaRTCStatsReportCallback, INativeApiBridge {
    /**
     * Native engine handle; several handlers skip engine calls when it is null.
     */
    private ILavaRtcEngine mRtcEngine;
    /**
     * Non-null while a channel switch is in progress; LoginEvent reports it as a flag, and every
     * handled join result clears it.
     */
    private String mSwitchChannelName;
    private NERtcCallback mCallback;
    /**
     * Local user's stream state; publishMediaAuto reads its started and preview flags to decide
     * which local streams to start again.
     */
    private RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Remote users keyed by uid, filled during join-time subscription and pruned by
     * notifyUserListToSdk.
     */
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    // 1: idle, 3: joined, 4: canceled, 5: reconnecting
    private volatile int mStatus = 1;
    /**
     * Reconnect start time; only used here to log how long a failed reconnect join took.
     */
    private long mReconnectStartTime;
    private int mCameraType = 1;
    private boolean mFrontCamera = true;
    private int mServerRecordMode;
    private boolean mServerRecordAudio = false;
    private boolean mServerRecordVideo = false;
    private boolean mServerRecordSpeaker = false;
    private boolean mAutoStartVideo = false;
    private boolean mAutoStartAudio = true;
    private boolean mAutoSubscribeAudio = true;

    /**
     * Starts from the auto-subscribe default and is then overwritten by each onASLEnable callback.
     */
    private boolean mASLEnable = mAutoSubscribeAudio;
    /**
     * Tri-state preference: null means not set, so onASLEnable neither enables ASL streams nor
     * unsubscribes; an explicit false makes an ASL disable unsubscribe audio.
     */
    private Boolean mAutoSubscribeAllAudio = null;

    private int mChannelProfile = 0;
    private RTCAudioProfileParam mAudioProfile;
    /**
     * Cleared whenever a join result arrives while the status is active.
     */
    private volatile boolean mFailOverLeave = false;
    /**
     * Join start time; the elapsed time reported to LoginEvent and onJoinChannel is measured from
     * it.
     */
    private long mCallJoinTimeMs;
    private long mSignalTimeElapsed;
    private String mSessionId;
    /**
     * Last reported input and output device names, so device events are sent only when a name
     * changes.
     */
    private String reportAudioInputDevice = null;
    private String reportAudioOutputDevice = null;
    private RtcConfig rtcConfig;
    /**
     * Reset to 0 on every successful join.
     */
    private int tryCount = 0;
    /**
     * Role confirmed by the server; stays -1 until the first successful join and is compared in
     * onUserRoleChanged.
     */
    private volatile int oldRole = -1;
    private int serverType = 0;
    /**
     * Last audio processing parameters applied; null means the next update applies both the
     * Bluetooth SCO and audio mode settings.
     */
    private RTCAudioProcessingParam mCompatAPMParams = null;

    private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();
    private String userCustomExtraInfo;
    private String currentICEMessage;
    /**
     * Sent with ReLoginEvent and reset to -1 after each handled join result.
     */
    private volatile int rejoinReason;
    private String mMediaServer;

    /**
     * Maps the selected device code to input and output names and reports each side only when it
     * changes. Example: code 1 with no external mic gives BuiltInMic and Headphones. Codes outside
     * 0 to 3 leave both names null, so nothing is reported.
     */
    private void reportAudioDeviceChange(int selectedAudioDevice, boolean hasExternalMic) {
        String curInputDevice = null;
        String curOutputDevice = null;

        // 3: 蓝牙, 1: 有线耳机, 2: 听筒, 0: 扬声器
        if (selectedAudioDevice == 3) {
            // A null engine counts as not A2DP, so the HFP branch is taken.
            boolean isA2dp = mRtcEngine != null && mRtcEngine.isBlueToothInA2DP();
            if (isA2dp) {
                curInputDevice = "BuiltInMic";
                curOutputDevice = "BluetoothA2DP";
            } else {
                curInputDevice = hasExternalMic ? "BluetoothHFP"
                        : "BuiltInMic";
                curOutputDevice = "BluetoothHFP";
            }

        } else if (selectedAudioDevice == 1) {
            curInputDevice = hasExternalMic ? "HeadsetMic"
                    : "BuiltInMic";
            curOutputDevice = "Headphones";
        } else if (selectedAudioDevice == 2) {
            curInputDevice = "BuiltInMic";
            curOutputDevice = "BuiltInReceiver";
        } else if (selectedAudioDevice == 0) {
            curInputDevice = "BuiltInMic";
            curOutputDevice = "BuiltInSpeaker";
        }

        // Each side is compared on its own. Switching from speaker (0) to earpiece (2) keeps
        // BuiltInMic, so only the output event fires.
        if (curInputDevice != null && !curInputDevice.equals(reportAudioInputDevice)) {
            reportAudioInputDevice = curInputDevice;
            PluginManager.reportEvent(new AudioDeviceEvent(
                    0, "InputDeviceChange", curInputDevice));
        }

        if (curOutputDevice != null && !curOutputDevice.equals(reportAudioOutputDevice)) {
            reportAudioOutputDevice = curOutputDevice;
            PluginManager.reportEvent(new AudioDeviceEvent(
                    1, "OutputDeviceChange", curOutputDevice));
        }
    }

    // ILavaRTCAudioDeviceObserver 回调函数
    // 系统音量改变时调用
    @Override
    public void onVolumeChange(int volume, int maxVolume) {
        // Reports the volume as an integer percentage. Example: 7 of 15 gives 700 / 15 = 46.
        // Requiring maxVolume > 0 avoids a division by zero.
        if (volume >= 0 && maxVolume > 0) {
            PluginManager.reportEvent(new AudioDeviceEvent(5, "SystemVolumeChange",
                    String.valueOf(volume * 100 / maxVolume)));
        }
    }

    @Override
    public void onAudioModeChange(int audioMode) {
        // Reports only when the system mode differs from the mode stored in
        // AudioDeviceCompatibility, which onAudioProcessingParamUpdate keeps up to date.
        if (audioMode == AudioDeviceCompatibility.getAudioMode()) {
            return;
        }

        String msg = "current mode : " + audioMode
                + ", config mode :" + AudioDeviceCompatibility.getAudioMode()
                + ", stream type : " + AudioDeviceCompatibility.getStreamType()
                + ", audio source :" + AudioDeviceCompatibility.getAudioSource()
                + ", audio profile :" + (mAudioProfile != null ? mAudioProfile.getAudioProfile() : " null");
        // The message records the current mode, the configured stream type, source and mode, and
        // the audio profile, for diagnosis.
        AudioErrorCodeEvent event = new AudioErrorCodeEvent(40670, msg);
        Trace.w("NERtcImpl", "onAudioModeChange warning: " + " " + msg);
        PluginManager.reportEvent(event);
    }

    @Override
    public void onJoinRoom(long userID, int result, int subCode, int role, long rtt, long cid, LavaRtcUserInfo[] userList, String errorMsg) {
        // The engine result is translated once; the translated reason is what gets reported and
        // passed to callbacks, while the raw result is still checked against -103 and 0.
        int reason = engineCodeToRtcCode(result);
        Trace.i("NERtcImpl", "onJoinRoom" + " uid: " + userID
                + " , cid: " + cid
                + " , result: " + reason
                + " , role : " + role
                + " , rtt : " + rtt
                + " , signal : " + mSignalTimeElapsed
                + " , elapsed : " + (System.currentTimeMillis() - mCallJoinTimeMs)
                + " , server type : " + serverType
                + " , errorMsg : " + errorMsg
        );

        postOnUI(() -> {
            // A result is handled only when the status is neither idle (1) nor canceled (4).
            // Otherwise a successful join is undone through leaveRoomInternal, so the engine does
            // not stay in a room the app has left.
            if (mStatus != 1 && mStatus != 4) {
                mFailOverLeave = false;
                long pastTime = System.currentTimeMillis() - mCallJoinTimeMs;
                // 上报日志， 包括重连场景
                if (mStatus == 5) {
                    // Status 5 means this join was a reconnect, so ReLoginEvent is sent with the
                    // rejoin reason and the last ICE message instead of a first-login report.
                    ReLoginEvent.commit(mMediaServer, !rtcLoginParam.isP2pMode(), mServerRecordAudio, mServerRecordVideo, mServerRecordSpeaker, mServerRecordMode, reason
                            , serverType, rtt, rejoinReason, currentICEMessage);
                } else {
                    if (rtcConfig != null) {
                        // The session id is the MD5 of channel, local uid and current time, so
                        // each first join gets a new id. If rtcConfig is null the previous id
                        // stays.
                        mSessionId = MD5.md5(String.valueOf(rtcConfig.channel) + GlobalRef.localUid + System.currentTimeMillis());
                        PluginManager.configReportInfo(mSessionId, rtcConfig.channel, GlobalRef.localUid);
                    }
                    LoginEvent.commit(mMediaServer, !rtcLoginParam.isP2pMode(), mServerRecordAudio, mServerRecordVideo, mServerRecordSpeaker, mServerRecordMode, reason
                            , pastTime, mSignalTimeElapsed, NetworkMonitor.getInstance().getCurrentConnectionType(), mChannelProfile, mCameraType, serverType, rtt, mSwitchChannelName != null, rtcLoginParam.isEnable1V1Mode(), errorMsg, subCode, userCustomExtraInfo);
                }

                // Cleared before branching, so both success and failure start the next attempt
                // without a stale reason or switch flag.
                rejoinReason = -1;
                mSwitchChannelName = null;
                if (reason == 0) {
                    // Stores the confirmed role so that onUserRoleChanged can detect a real change
                    // and pass the previous role to the app.
                    oldRole = role;
                    tryCount = 0;
                    clearReconnectRunnable();
                    // The previous status is saved before being overwritten with 3; it decides
                    // between the rejoin callbacks and the first-join callbacks.
                    int preStatus = mStatus;
                    mStatus = 3;

                    // 先订阅流
                    recvNewUserListTrySubscribeMediaAuto(userList);

                    // 推流
                    publishMediaAuto("onJoinRoom");

                    if (preStatus == 5) {
                        // On a rejoin the media relay is restarted and onReJoinChannel is sent
                        // instead of onJoinChannel.
                        mRtcEngine.restartChannelMediaRelay();
                        NERtcCallbackEx callbackEx = getCallbackEx();
                        if (callbackEx != null) {
                            callbackEx.onReJoinChannel(reason, rtcLoginParam.getRoomID());
                        }
                        postConnectStateChange(3, 7);
                    } else {
                        // 第一次join
                        if (mCallback != null) {
                            mCallback.onJoinChannel(reason, rtcLoginParam.getRoomID(), pastTime, mUserSelf.userId);
                        } else {
                            Trace.e("NERtcImpl", "sdk callback is null , big bug , release at another thread ?");
                        }
                        postConnectStateChange(3, 6);
                    }

                    // If the role the server confirmed differs from the locally requested role,
                    // for example because the app changed role during the join, the local role is
                    // sent to the engine again.
                    int tempCurrentRole = rtcLoginParam.getUserRole();
                    if (role != tempCurrentRole && null != mRtcEngine) {
                        Trace.w("NERtcImpl", "onJoinRoom  role changed, role : " + role + " , current Role =" + tempCurrentRole);
                        mRtcEngine.changeUserRole(tempCurrentRole);
                    }

                    // 通知sdk 目前房间所有用户信息
                    notifyUserListToSdk(userList);
                } else {
                    // A failed reconnect ends in one of three ways. Result -103 returns to idle
                    // and disconnects. Exhausted server retries disconnect without changing the
                    // status here. Otherwise another reconnect attempt is scheduled.
                    if (mStatus == 5) {
                        if (result == -103) {
                            Trace.w("NERtcImpl", "reconnect joinRoom failed return: " + result + ", so call onDisconnect");
                            mStatus = 1;
                            callOnDisconnect(reason);
                        } else if (isServerRetryUseUp()) {
                            Trace.w("NERtcImpl",
                                    "reconnect joinRoom failed and reconnect server use up, so call onDisconnect");
                            callOnDisconnect(reason);
                        } else {
                            Trace.i("NERtcImpl", "reconnect joinRoom failed use time: " + (System.currentTimeMillis() - mReconnectStartTime));
                            postReconnectRunnable(reason);
                        }
                    } else {
                        // 尝试更新服务器地址后重新加入
                        if (updateServerParam(true)) {
                            if (mStatus != 4 && mStatus != 1 && mRtcEngine != null) {
                                int ret = mRtcEngine.joinRoom(rtcLoginParam);
                                // If the retry cannot even be issued, the status returns to idle,
                                // the voice effect is reset and the app gets a failure with zero
                                // elapsed time.
                                if (ret != 0) {
                                    // 回到 IDLE 状态
                                    mStatus = 1;
                                    resetLocalVoiceEffect();
                                    Trace.e("NERtcImpl", "first join failed , but ws joinRoom also failed : " + ret + " , server type :" + serverType);
                                    if (mCallback != null) {
                                        mCallback.onJoinChannel(engineCodeToRtcCode(ret), rtcLoginParam.getRoomID(), 0, mUserSelf.userId);
                                        postConnectStateChange(5, 11);
                                    }
                                }
                            } else {
                                Trace.w("NERtcImpl", "on join failed try update server , but stats is :" + mStatus);
                            }
                        } else {
                            // With no other server to try, the original reason is reported and the
                            // status returns to idle.
                            mStatus = 1;
                            resetLocalVoiceEffect();
                            if (mCallback != null) {
                                mCallback.onJoinChannel(reason, rtcLoginParam.getRoomID(), 0, mUserSelf.userId);
                            }
                            postConnectStateChange(5, 11);
                        }
                    }
                }
            } else {
                Trace.w("NERtcImpl", "onJoinRoom . but status is error : " + mStatus);
                if (result == 0) {
                    leaveRoomInternal(5);
                    Trace.w("NERtcImpl", "onJoinRoom . but status is error so leave");
                }
            }
        });
    }

    private void recvNewUserListTrySubscribeMediaAuto(LavaRtcUserInfo[] userMapInfo) {
        // A null or empty list subscribes nothing and leaves the cache as it is.
        if (userMapInfo == null || userMapInfo.length == 0) {
            return;
        }

        Trace.i("NERtcImpl", "subscribeMediaAuto , user count: " + userMapInfo.length);
        for (LavaRtcUserInfo lavaUserInfo : userMapInfo) {
            long uid = lavaUserInfo.getUserID();
            RtcUserInfo rtcUserInfo = mUserSparseArray.get(uid);
            if (rtcUserInfo == null) {
                rtcUserInfo = new RtcUserInfo();
                rtcUserInfo.userId = uid;
                mUserSparseArray.put(uid, rtcUserInfo);
            } else {
                // A known user keeps the same cache object but is reset for the rejoin, so state
                // from before a reconnect does not carry over.
                rtcUserInfo.resetForReJoin();
            }
            LavaRtcPublishMediaInfo[] publishMediaInfos = lavaUserInfo.getPublishMediaInfo();
            for (LavaRtcPublishMediaInfo info : publishMediaInfos) {
                int type = info.getMediaType();
                // 0, 4: 音频主/辅流; 1, 2, 3: 视频
                if (type == 0 || type == 4) {
                    // Media type 0 maps to audio stream 0 (main) and type 4 to stream 1 (sub).
                    int streamType = (type == 0) ? 0 : 1;
                    RtcUserInfo.AudioInfo audioInfo = getAudioInfo(rtcUserInfo, streamType);
                    // The ASL flag is stored on the cached audio info so that a later
                    // onASLEnable(false) can clear it and resubscribe.
                    audioInfo.aslEnable = info.isAslEnabled();
                    userAudioStart(rtcUserInfo.userId, streamType, audioInfo.aslEnable, "subscribeMediaAuto");
                } else if (type == 1 || type == 2
                        || type == 3) {
                    userVideoStart(uid, info.getSourceId(), info.getVideoProfile(), "subscribeMediaAuto");
                }
            }
        }
    }

    // 将房间内用户列表同步给 sdk
    private void notifyUserListToSdk(LavaRtcUserInfo[] userMapInfo) {
        // An empty server list returns early, so no cached user is removed in that case.
        if (userMapInfo == null || userMapInfo.length == 0) {
            return;
        }

        // Builds a lookup of the uids the server reported, used below to find cached users who are
        // gone.
        LongSparseArray<LavaRtcUserInfo> newUserMaps = new LongSparseArray<>();
        for (LavaRtcUserInfo userInfo : userMapInfo) {
            onUserJoin(userInfo.getUserID(), userInfo.getUserName());
            newUserMaps.put(userInfo.getUserID(), userInfo);
        }

        // 不在服务器用户列表中的本地用户，需要走 userLeave 流程
        LongSparseArray<RtcUserInfo> userLefts = new LongSparseArray<>();
        // Departed users are collected into a separate array first and left in a second loop, so
        // userLeave is not called while mUserSparseArray is being scanned.
        for (int i = 0; i < mUserSparseArray.size(); i++) {
            RtcUserInfo info = mUserSparseArray.valueAt(i);
            if (newUserMaps.get(info.userId) == null) {
                userLefts.put(info.userId, info);
            }
        }

        int remoteSize = userLefts.size();
        for (int i = 0; i < remoteSize; i++) {
            RtcUserInfo userLeft = userLefts.valueAt(i);
            Trace.i("NERtcImpl", "onSyncFinished user: " + userLeft.userId + " not in server so remove cache and call onUserLeave");
            userLeave(userLeft.userId, 0);
        }

        // Each published stream is replayed to the app as a start, followed by a mute if the
        // stream is muted, so the app ends up with the server's current state.
        for (LavaRtcUserInfo info : userMapInfo) {
            long uid = info.getUserID();
            LavaRtcPublishMediaInfo[] publishMediaInfos = info.getPublishMediaInfo();
            for (LavaRtcPublishMediaInfo pInfo : publishMediaInfos) {
                int type = pInfo.getMediaType();
                if (type == 0 || type == 4) {
                    int streamType = (type == 0) ? 0 : 1;
                    onUserAudioStart(uid, streamType, pInfo.isAslEnabled());
                    // 主备流 可能也有先 start 后 muted 操作
                    if (pInfo.isMuted()) {
                        onUserAudioMute(uid, streamType);
                    }
                } else if (type == 1 || type == 2
                        || type == 3) {
                    onUserVideoStart(uid, pInfo.getSourceId(), pInfo.getVideoProfile());
                    // 视频可能也有先 start 后 muted 操作
                    if (pInfo.isMuted()) {
                        onUserVideoMute(uid, pInfo.getSourceId());
                    }
                }
            }
        }
    }

    private void publishMediaAuto(String prefix) {
        // Audience members publish nothing.
        if (isAudience()) {
            Trace.w("NERtcImpl", prefix + " publishMediaAuto , but user setting role is audience ");
            return;
        }
        // 推流视频
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        // Video is started when auto-start is on or it was running before, for example before a
        // reconnect. The preview is stopped first, and the started flag is set to whether the
        // start returned 0.
        if (mAutoStartVideo || videoInfo.isVideoStarted) {
            Trace.i("NERtcImpl", prefix + " sdk startVideo profile: " + videoInfo.pubProfile + " frontCamera: " + mFrontCamera);
            if (mUserSelf.isVideoPreview) {
                mRtcEngine.stopPreview();
                mUserSelf.isVideoPreview = false;
            }
            videoInfo.isVideoStarted = startLocalVideoInternal("publishMediaAuto#" + prefix) == 0;
            recoverCameraParam();
        }

        // screen
        RtcUserInfo.VideoInfo screenInfo = getVideoInfo(mUserSelf, "screen-share-default");
        // Screen sharing is only resumed if it was running, using the stored config, intent and
        // callback.
        if (screenInfo.isVideoStarted) {
            Trace.i("NERtcImpl", prefix + " sdk startScreen profile: " + videoInfo.pubProfile);
            screenInfo.isVideoStarted = startLocalScreenInternal(screenInfo.screenConfig, screenInfo.screenIntent
                    , screenInfo.screenCallback, "publishMediaAuto#" + prefix) == 0;
        }

        RtcUserInfo.AudioInfo audioInfo = getAudioInfo(mUserSelf, 0);
        // Main audio follows the same rule as video. Sub audio (stream 1) below is only resumed if
        // it was already started.
        if (mAutoStartAudio || audioInfo.isAudioStarted) {
            Trace.i("NERtcImpl", prefix + " sdk startAudio");
            audioInfo.isAudioStarted = startLocalAudioInternal(0,
                    "publishMediaAuto#" + prefix) == 0;
        }

        RtcUserInfo.AudioInfo audioInfo2 = getAudioInfo(mUserSelf, 1);
        if (audioInfo2.isAudioStarted) {
            Trace.i("NERtcImpl", prefix + " sdk startAudio sub type");
            audioInfo2.isAudioStarted = startLocalAudioInternal(1,
                    "publishMediaAuto#" + prefix) == 0;
        }

        // 恢复主/辅音频及视频的静音状态
        tryMuteAudioInternal(0);
        // Mute states are applied after all streams start, so a restarted stream keeps its earlier
        // mute.
        tryMuteAudioInternal(1);
        tryMuteVideoInternal();
    }

    /**
     * 接收角色变换回调
     *
     * @param role 0:主播
     */
    @Override
    public void onUserRoleChanged(int role) {
        Trace.i("NERtcImpl", "onUserRoleChanged" +
                " , server role : " + role +
                " , current : " + rtcLoginParam.getUserRole() +
                " , old : " + oldRole);
        postOnUI(() -> {

            // A role equal to the previous one is only logged; publishing for role 0 still runs.
            if (role == oldRole) {
                Trace.w("NERtcImpl", "onUserRoleChanged warning , role is same " +
                        " , role : " + role +
                        " , oldRole : " + oldRole
                );
            }

            if (role == 0) {
                publishMediaAuto("onUserRoleChanged");
            }

            // The app is told only about real changes. oldRole is updated last, so the callback
            // receives the previous role.
            if (role != oldRole && mCallback != null) {
                mCallback.onClientRoleChange(oldRole, role);
            }
            oldRole = role;
        });
    }

    /**
     * 录音状态回调
     *
     * @param code 录音状态码
     */
    @Override
    public void onAudioRecording(int code, String filePath) {
        Trace.i("NERtcImpl", "onAudioRecording , code : " + code);
        // Forwarded on the UI thread, and only when an extended callback is registered.
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onAudioRecording(code, filePath);
            }
        });
    }

    @Override
    public void onICEMessage(long connectID, String iceMessage, int err) {
        int reason = engineCodeToRtcCode(err);
        // Reports the ICE message with the translated code straight from the calling thread;
        // nothing is posted to the UI.
        MediaInfoEvent.commit(iceMessage, connectID, reason);
        Trace.i("NERtcImpl", "onICEMessage" +
                " userID: " + connectID +
                " iceMessage: " + iceMessage +
                " errCode: " + err
        );
    }

    @Override
    public void onAudioProcessingParamUpdate(RTCAudioProcessingParam result) {
        postOnUI(() -> {
            if (mRtcEngine == null) {
                return;
            }

            Trace.i("NERtcImpl", "onAudioProcessingParamUpdate : use HFP : " + (result.getBluetoothProfileResult() != 0));

            // Only settings that differ from the last applied parameters are pushed to the engine.
            // The first update applies both.
            if (mCompatAPMParams == null
                    || mCompatAPMParams.getBluetoothProfileResult() != result.getBluetoothProfileResult()) {
                mRtcEngine.setAudioBlueToothSCO(result.getBluetoothProfileResult() != 0);
            }

            if (mCompatAPMParams == null
                    || result.getAudioMode() != mCompatAPMParams.getAudioMode()) {
                mRtcEngine.setAudioMode(result.getAudioMode());
            }

            // The compatibility config is always refreshed; onAudioModeChange compares the system
            // mode against it.
            AudioDeviceCompatibility.updateCompat(result.getAudioSource(), result.getAudioStreamType(), result.getAudioMode());

            mCompatAPMParams = result;
        });
    }

    @Override
    public void onASLEnable(boolean enable) {
        Trace.i("NERtcImpl", "onASLEnable: " + enable);
        // The flag is stored right away on the calling thread. When auto-subscribe audio is off,
        // no stream is changed.
        mASLEnable = enable;
        if (!mAutoSubscribeAudio) {
            return;
        }

        postOnUI(() -> {
            // When ASL becomes enabled, ASL streams are set up only if the app has set an
            // all-audio preference.
            if (enable && mAutoSubscribeAllAudio != null) {
                tryEnableAslStream(mAutoSubscribeAllAudio);
            }

            // 由 true 变成 false ,需要有处理
            if (!enable) {
                Trace.w("NERtcImpl", "onASLEnable , disabled : auto subscribe all : " + mAutoSubscribeAllAudio);
                // When ASL is disabled, every cached audio stream loses its ASL flag. An explicit
                // false preference unsubscribes it; otherwise streams already started are
                // subscribed again directly.
                for (int i = 0; i < mUserSparseArray.size(); i++) {
                    RtcUserInfo info = mUserSparseArray.valueAt(i);
                    for (int j = 0; j < info.audioMap.size(); j++) {
                        RtcUserInfo.AudioInfo audioInfo = info.audioMap.valueAt(j);
                        if (audioInfo != null) {
                            audioInfo.aslEnable = false;
                            if (mAutoSubscribeAllAudio != null && !mAutoSubscribeAllAudio) {
                                unsubscribeAudioInner(info.userId, audioInfo, true);
                            } else {
                                if (audioInfo.isAudioStarted) {
                                    subscribeAudioInner(info.userId, audioInfo, false);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onAuthBeautyStats(Integer[] stats) {
        Trace.i("NERtcImpl", "onAuthBeautyStats");
        int errCode = 0;
        // A null array is replaced by an empty one with error code 30003, so the report is still
        // sent.
        if (stats == null) {
            stats = new Integer[]{};
            Trace.e("NERtcImpl", "onAuthBeautyStats failed, stats is null");
            errCode = 30003;
        }

        HashMap<String, Object> ext = new HashMap<>();
        // The stats are sent as a list string, for example "[1, 2]".
        ext.put("params", Arrays.toString(stats));
        PluginManager.reportApiEvent("getBeautyAuth", errCode, ext);
    }
}
