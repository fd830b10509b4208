/*
 * Engine events for leaving a room, media relay, remote users joining and leaving, and remote
 * audio and video start, stop, profile and mute are logged here. Most are deferred through
 * postOnUI and checked against the per-user cache in mUserSparseArray before reaching the app's
 * NERtcCallback or its extended form. Flags stored on each RtcUserInfo suppress repeated join and
 * start callbacks until a matching stop or leave clears them. dealLeaveRoom is the teardown shared
 * by onLeaveRoom and callOnDisconnect, and connection-state notifications go through
 * postConnectStateChange.
 */
package com.netease.lava.nertc.impl;
import android.os.Handler;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.INativeApiBridge;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.NativeAPIEvent;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.nertc.impl.audio.ExternalAudioSourceConfig;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ApiCounter;
import com.netease.lava.nertc.reporter.api.ParametersApiTracker;
import com.netease.lava.nertc.reporter.channel.LogoutEvent;
import com.netease.lava.nertc.reporter.channel.MediaRelayStatus;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;

/**
 * Implements the engine sink, stats, audio-device, network, camera area-focus, stats-report and
 * native-API bridge interfaces, so one object receives the engine's events and translates them for
 * the public API.
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink,
        ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback,
        ILavaRTCStatsReportCallback, INativeApiBridge {

    /**
     * Every use shown here is null-checked, so events that arrive without an engine still update
     * local state and reach the callbacks.
     */
    private ILavaRtcEngine mRtcEngine;
    /**
     * Base app callback, used for join, leave, camera video start and stop, and disconnect.
     * Sub-stream, relay, mute, audio start and stop, and connection-state events go to
     * getCallbackEx() instead.
     */
    private NERtcCallback mCallback;
    private Handler mUIHandler;

    /**
     * Local user's state. Its userId tags relay status reports, and its video and audio entries
     * decide what stopAllMedia stops.
     */
    private RtcUserInfo mUserSelf = new RtcUserInfo();//自己的信息
    //关联的所有远端人的信息
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    /**
     * Session status as read here. 2 is treated as joining, so teardown neither resets it nor
     * calls back. 4 or 6 let onLeaveRoom run the teardown. A final leave sets it back to 1, its
     * initial value.
     */
    private volatile int mStatus = 1;
    /**
     * Last connection state passed to postConnectStateChange, stored before the notification is
     * posted.
     */
    private volatile int mCallbackStatus;
    /**
     * Set on each remote leave to whether the login is in P2P mode, and cleared again by any
     * remote join.
     */
    private boolean mUserLeaveOnP2P = false;
    /**
     * When set, the next onLeaveRoom consumes it and rejoins instead of tearing down.
     */
    private volatile boolean mFailOverLeave = false;//failover标记
    /**
     * When true, a final leave releases the external capturer.
     */
    private boolean mIsExternalVideoSource;

    /**
     * dealLeaveRoom zeroes the user and room IDs and nulls the names and the audio-subscribe-only
     * setting on every leave, final or not. onUserLeave reads its P2P mode.
     */
    private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();
    /**
     * Both configs are nulled on a final leave. Only the sub config's enabled flag makes the
     * engine's external audio source get switched off first.
     */
    private ExternalAudioSourceConfig externalAudioSourceConfig;
    private ExternalAudioSourceConfig externalSubAudioSourceConfig;

    /**
     * Surfaces an ability mismatch as a warning with the same code on the extended callback; msg
     * reaches only the log.
     */
    @Override
    public void onAbilityNotMatchNotify(int code, String msg) {
        Trace.w("NERtcImpl", "onAbilityNotMatchNotify code: " + code + " msg: " + msg);
        postOnUI(() -> {
            NERtcCallbackEx cb = getCallbackEx();
            if (cb != null) {
                cb.onWarning(code);
            }
        });
    }

    /**
     * The engine result is converted first, and 30005 returns before anything is posted. On the UI
     * side a pending failover flag wins: it is cleared and reJoinInternal(10) runs with no
     * teardown or callback. Otherwise teardown with callback runs only in status 4 or 6; a leave
     * arriving in status 1, for example, is just logged.
     */
    @Override
    public void onLeaveRoom(int result) {
        final int rtcResult = engineCodeToRtcCode(result);
        Trace.w("NERtcImpl", "onLeaveRoom: " + rtcResult);
        if (rtcResult == 30005) {
            return;
        }
        postOnUI(() -> {
            if (mFailOverLeave) {
                Trace.w("NERtcImpl", "onLeaveRoom in fail over flag so reConnect immediately");
                mFailOverLeave = false;
                reJoinInternal(10);
                return;
            }
            if (mStatus == 4 || mStatus == 6) {
                Trace.w("NERtcImpl", "onLeaveRoom work ui : " + rtcResult + " , status: " + mStatus);
                dealLeaveRoom(rtcResult, true, false);
            } else {
                Trace.w("NERtcImpl", "onLeaveRoom do no thing  : " + rtcResult + " , status: " + mStatus);
            }
        });
    }

    /**
     * Reports relay state 2 at once, with the raw engine code and message joined as "code_msg". It
     * then tells the extended callback that the relay for roomName is in state 2, passing the
     * converted code as the event's error.
     */
    @Override
    public void onMediaRelayStart(long userID, long roomID, String roomName, int code, String errorMsg) {
        Trace.i("NERtcImpl", "onMediaRelayStart，roomName:" + roomName + " roomID:" + roomID + " code:" + code + " errorMsg:" + errorMsg);
        MediaRelayStatus.Commit(mUserSelf.userId, GlobalRef.channelId, System.currentTimeMillis(),
                userID, roomID, 2, roomName,
                code + "_" + errorMsg);
        postOnUI(() -> {
            NERtcCallbackEx cb = getCallbackEx();
            if (null != cb) {
                cb.onMediaRelayStatesChange(2, roomName);
                cb.onMediaRelayReceiveEvent(2, engineCodeToRtcCode(code), roomName);
            }
        });
    }

    /**
     * Mirrors onMediaRelayStart with state 0. The report keeps the raw engine code, while the
     * callback gets it converted through engineCodeToRtcCode.
     */
    @Override
    public void onMediaRelayStop(long userID, long roomID, String roomName, int code, String errorMsg) {
        Trace.i("NERtcImpl", "onMediaRelayStop，roomName:" + roomName + " roomID:" + roomID + " code:" + code + " errorMsg:" + errorMsg);

        MediaRelayStatus.Commit(mUserSelf.userId, GlobalRef.channelId, System.currentTimeMillis(),
                userID, roomID, 0, roomName,
                code + "_" + errorMsg);

        postOnUI(() -> {
            NERtcCallbackEx cb = getCallbackEx();
            if (cb != null) {
                cb.onMediaRelayStatesChange(0, roomName);
                cb.onMediaRelayReceiveEvent(0, engineCodeToRtcCode(code), roomName);
            }
        });
    }

    /**
     * Maps the publish type to a relay event code: 0 gives 4, 1 gives 3, and 2, 3 or 100 give 5,
     * while any other type leaves event 0. The state sent is always 2, and the event is reported
     * with an empty message and error code 0.
     */
    @Override
    public void onMediaRelayPubSucc(long userID, long roomID, String roomName, int type) {
        Trace.i("NERtcImpl", "onMediaRelayPubSucc，roomName:" + roomName + " roomID:" + roomID + " type:" + type);
        postOnUI(() -> {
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
            }
            MediaRelayStatus.Commit(mUserSelf.userId, GlobalRef.channelId, System.currentTimeMillis(),
                    userID, roomID, event, roomName, "");

            NERtcCallbackEx cb = getCallbackEx();
            if (cb != null) {
                cb.onMediaRelayStatesChange(2, roomName);
                cb.onMediaRelayReceiveEvent(event, 0, roomName);
            }
        });
    }

    /**
     * Forwards the event's name, return value and parameters straight to the plugin reporter on
     * the caller's thread, without posting.
     */
    @Override
    public void reportNativeApiEvent(NativeAPIEvent nativeAPIEvent) {
        PluginManager.reportApiEvent(nativeAPIEvent.name, nativeAPIEvent.ret, nativeAPIEvent.params);
    }

    /**
     * Shared teardown. Reporting is flushed and the leave event committed before any state is
     * cleared. rtcResult 30208 makes the leave non-final: users are cleared with false, and the
     * external sources, handler messages, configs and status all survive. The flag callback asks
     * for the app notification, which is still withheld while status is 2.
     */
    private void dealLeaveRoom(int rtcResult, boolean callback, boolean needStopMedia) {
        uploadLogTraceInfoOnce();
        ApiCounter.flush();
        LogoutEvent.commit(rtcResult); // 上报退出事件
        ParametersApiTracker.clear();
        PluginManager.refreshEvent();

        if (mRtcEngine != null) {
            mRtcEngine.clearStats();
        }
        // callOnDisconnect passes true here, and onLeaveRoom passes false.
        if (needStopMedia) {
            stopAllMedia();
        }
        boolean finalLeave = (rtcResult != 30208);
        clearAllUsers(finalLeave);
        resetLocalVoiceEffect();

        //最终离开
        if (finalLeave) {
            if (mRtcEngine != null) {
                if (mIsExternalVideoSource) {
                    releaseExternalCapturer();
                }
                // Detaches the audio frame filter and process observer so that they get nothing
                // from the engine after a final leave.
                mRtcEngine.setAudioFrameFilter(null);
                mRtcEngine.setAudioProcessObserver(null);
                if (externalSubAudioSourceConfig != null && externalSubAudioSourceConfig.enabled) {
                    // Switches the engine's external audio source off only when the sub-stream
                    // config was enabled; the main config is simply dropped below.
                    mRtcEngine.setExternalAudioSource(false, 0, 0, 1);
                }
            }
            // 最终离开移除所有消息，防止后续仍处理消息
            mUIHandler.removeCallbacksAndMessages(null);

            externalSubAudioSourceConfig = null;
            externalAudioSourceConfig = null;

            //正在加入时不重置状态
            if (mStatus != 2) {
                mStatus = 1;
            } else {
                Trace.w("NERtcImpl", "deal leave room , status is joining");
            }
        }
        // Called for final and non-final leaves alike, after local state has been adjusted, with
        // finalLeave telling the engine which case it is.
        if (mRtcEngine != null) {
            mRtcEngine.dealLeaveRoom(finalLeave);
        }

        // 停止上报通道消息
        PluginManager.configReportInfo(null, 0L, 0L);

        rtcLoginParam.setUserID(0L);
        rtcLoginParam.setUserName(null);
        rtcLoginParam.setRoomID(0L);
        rtcLoginParam.setRoomName(null);
        rtcLoginParam.setAudioSubscribeOnlyBy(null);

        //正在加入时不回调
        boolean finalCallback = callback && mStatus != 2;
        Trace.i("NERtcImpl", "deal leave room , status : " + mStatus + " , setting call back: " + callback + " , final call back : " + finalCallback);

        // Example: rtcResult 30207 posts Disconnected with reason 2 (ChannelClosed), and 30206
        // gives reason 3 (ServerKicked). Any other result gives reason 1 (LeaveChannel).
        // onLeaveChannel then receives the unchanged rtcResult.
        if (finalCallback) {
            clearAudioMixingTask();
            if (rtcResult == 30207) {
                postConnectStateChange(1, 2);

            } else if (rtcResult == 30206) {
                postConnectStateChange(1, 3);

            } else {
                postConnectStateChange(1, 1);
            }

            if (mCallback != null) {
                mCallback.onLeaveChannel(rtcResult);
            }
        }
    }

    /**
     * Stops the local camera video and screen share only if their VideoInfo says they are started.
     * It then stops each local audio entry that is non-null and started, passing that entry's own
     * audioType.
     */
    private void stopAllMedia() {
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        if (videoInfo.isVideoStarted) {
            stopLocalVideoInternal("stopAllMedia");
        }

        RtcUserInfo.VideoInfo screenInfo = getVideoInfo(mUserSelf, "screen-share-default");
        if (screenInfo.isVideoStarted) {
            stopLocalScreenInternal("stopAllMedia");
        }

        for (int i = 0; i < mUserSelf.audioMap.size(); i++) {
            RtcUserInfo.AudioInfo info = mUserSelf.audioMap.valueAt(i);
            if (info != null && info.isAudioStarted) {
                stopLocalAudioInternal(info.audioType, "stopAllMedia");
            }
        }
    }

    /**
     * Disconnect path: stops audio recording, then tears down with media stopping but without the
     * leave callback. It then calls onDisconnect and posts Disconnected itself. Unlike a normal
     * leave, an unlisted result maps to reason 4 (TimeOut) rather than 1. The state is posted even
     * while joining, since this path does not check status.
     */
    private void callOnDisconnect(int rtcResult) {
        ThreadUtils.runOnUiThread(() -> {
            if (mRtcEngine != null) {
                mRtcEngine.stopAudioRecording();
            }
            dealLeaveRoom(rtcResult, false, true);

            if (mCallback != null) {
                Trace.i("NERtcImpl", "call onDisconnect reason: " + rtcResult);
                mCallback.onDisconnect(rtcResult);
            }

            if (rtcResult == 30207) {
                postConnectStateChange(1, 2);

            } else if (rtcResult == 30206) {
                postConnectStateChange(1, 3);

            } else {
                postConnectStateChange(1, 4);

            }
        });
    }

    /**
     * Records the state synchronously, then builds readable labels for the log. For example, state
     * 1 with reason 4 logs "Disconnected(1)" and "TimeOut(4)", and unlisted values become
     * "UnKnown(n)". The callback receives the raw numbers, and nothing is logged when the extended
     * callback is null.
     */
    private void postConnectStateChange(int state, int reason) {
        mCallbackStatus = state;
        ThreadUtils.runOnUiThread(() -> {
            NERtcCallbackEx cb = getCallbackEx();
            if (null != cb) {
                String info = "UnKnown";
                switch (state) {
                    case 1:
                        info = "Disconnected";
                        break;
                    case 2:
                        info = "Connecting";
                        break;
                    case 3:
                        info = "Connected";
                        break;
                    case 4:
                        info = "Reconnecting";
                        break;
                    case 5:
                        info = "Failed";
                        break;
                }
                info += "(" + state + ")";

                String reasonInfo = "UnKnown";
                switch (reason) {
                    case 1:
                        reasonInfo = "LeaveChannel";
                        break;
                    case 2:
                        reasonInfo = "ChannelClosed";
                        break;
                    case 3:
                        reasonInfo = "ServerKicked";
                        break;
                    case 4:
                        reasonInfo = "TimeOut";
                        break;
                    case 5:
                        reasonInfo = "JoinChannel";
                        break;
                    case 6:
                        reasonInfo = "JoinSucceed";
                        break;
                    case 7:
                        reasonInfo = "ReJoinSucceed";
                        break;
                    case 8:
                        reasonInfo = "MediaConnectionDisconnected";
                        break;
                    case 9:
                        reasonInfo = "SignalDisconnected";
                        break;
                    case 10:
                        reasonInfo = "RequestChannelFailed";
                        break;
                    case 11:
                        reasonInfo = "JoinChannelFailed";
                        break;
                }

                reasonInfo += "(" + reason + ")";
                Trace.i("NERtcImpl", "call onConnectionStateChanged state: " + info + " reason: " + reasonInfo);
                cb.onConnectionStateChanged(state, reason);
            }
        });
    }

    /**
     * Creates the cache entry on first sight and calls onUserJoined once per entry. The join flag
     * lives on the entry, so only userLeave removing the entry lets a later join call back again.
     * Any join resets mUserLeaveOnP2P.
     */
    @Override
    public void onUserJoin(long userID, String userName) {
        Trace.i("NERtcImpl", "onUserJoin userID: " + userID);
        postOnUI(() -> {
            mUserLeaveOnP2P = false;

            RtcUserInfo user = mUserSparseArray.get(userID);
            if (user == null) {
                user = new RtcUserInfo();
                user.userId = userID;
                mUserSparseArray.put(userID, user);
            }
            boolean join = !user.hasFlag("User_Join_Callback_Flag");//只想callback一次
            if (join) {
                user.markFlag("User_Join_Callback_Flag", true);

                if (mCallback != null) {
                    mCallback.onUserJoined(userID);
                } else {
                    Trace.w("NERtcImpl", "onUserJoin userID: " + userID + " but callback is null ");
                }
            } else {
                Trace.w("NERtcImpl", "onUserJoin userID: " + userID + " has already in cache so do not callback " + mCallback);
            }
        });
    }

    /**
     * Reasons 1 and 2 keep the user cached and send no callback; every other reason goes to
     * userLeave.
     */
    @Override
    public void onUserLeave(long userID, int reason) {
        Trace.i("NERtcImpl", "onUserLeave userID: " + userID + " reason: " + reason);
        postOnUI(() -> {
            mUserLeaveOnP2P = rtcLoginParam.isP2pMode();

            if (reason == 1 || reason == 2) {
                Trace.i("NERtcImpl", "onUserLeave userID: " + userID + " reason: " + reason + " so ignore");
            } else {
                Trace.i("NERtcImpl", "onUserLeave userID: " + userID + " clearUser and release render");

                userLeave(userID, reason);
            }
        });
    }

    /**
     * Before the user is cleared and removed, each of its audio streams marked inAslBlackList is
     * passed to updateAslBlackLst with true. The reason is translated for the app: 3 gives 30206,
     * 4 gives 30205, and anything else gives 0.
     */
    private void userLeave(long userID, int reason) {
        RtcUserInfo user = mUserSparseArray.get(userID);
        if (user == null) {
            return;
        }

        // 删除远端 asl 黑名单
        for (int i = 0; i < user.audioMap.size(); i++) {
            RtcUserInfo.AudioInfo info = user.audioMap.valueAt(i);
            if (info != null && info.inAslBlackList && mRtcEngine != null) {
                mRtcEngine.updateAslBlackLst(userID, info.audioType, true);
            }
        }
        clearUser(user, false);
        mUserSparseArray.remove(userID);

        int errCode = 0;
        if (reason == 3) {
            errCode = 30206;
        } else if (reason == 4) {
            errCode = 30205;
        }

        if (mCallback != null) {
            mCallback.onUserLeave(userID, errCode);
        }
    }

    /**
     * userAudioStart runs on every start, but the app hears only the first start per stream type.
     * For example, a second type-0 start with no stop in between resets that stream's subscribed
     * flag, reapplies the start, and only logs a duplicate. The callback flag is set after
     * notifying, and types other than 0 or 1 are flagged without any callback.
     */
    @Override
    public void onUserAudioStart(long userID, int streamType, boolean isASLEnable) {
        Trace.i("NERtcImpl", "onUserAudioStart: " + userID + " , type: " + streamType + " , asl : " + isASLEnable);
        postOnUI(() -> {
            RtcUserInfo userInfo = mUserSparseArray.get(userID);
            if (userInfo == null) {
                Trace.e("NERtcImpl", "onUserAudioStart user audio start error,user not joined , uid: " + userID);
                return;
            }
            boolean callback = !userInfo.hasFlag("Audio_Start_Callback_Flag_" + streamType);
            if (!callback) {
                //重复start时重置订阅标记
                userInfo.markFlag("User_Audio_Start_Subscribed_Flag_" + streamType, false);
            }
            userAudioStart(userID, streamType, isASLEnable, "onUserAudioStart");
            if (callback) {
                NERtcCallbackEx cb = getCallbackEx();
                if (null != cb) {
                    if (streamType == 0) {
                        cb.onUserAudioStart(userID);
                    } else if (streamType == 1) {
                        cb.onUserSubStreamAudioStart(userID);
                    }
                }
                userInfo.markFlag("Audio_Start_Callback_Flag_" + streamType, true);
            } else {
                Trace.w("NERtcImpl", "onUserAudioStart duplication : " + userID + " , asl : " + isASLEnable);
            }
        });
    }

    /**
     * Clears the started and ASL state plus both flags for the stream type, so the next start
     * counts as new and calls back again. Unlike start, the stop callback is sent every time, even
     * with no prior start.
     */
    @Override
    public void onUserAudioStop(long userID, int streamType) {
        Trace.i("NERtcImpl", "onUserAudioStop: " + userID + " , type: " + streamType);
        postOnUI(() -> {
            RtcUserInfo user = mUserSparseArray.get(userID);
            if (user == null) {
                Trace.w("NERtcImpl", "onUserAudioStop , but not found user: " + userID);
                return;
            }

            RtcUserInfo.AudioInfo audioInfo = getAudioInfo(user, streamType);
            audioInfo.isAudioStarted = false;
            audioInfo.aslEnable = false;
            user.markFlag("User_Audio_Start_Subscribed_Flag_" + streamType, false);
            user.markFlag("Audio_Start_Callback_Flag_" + streamType, false);

            NERtcCallbackEx cb = getCallbackEx();
            if (null != cb) {
                if (streamType == 0) {
                    cb.onUserAudioStop(userID);
                } else if (streamType == 1) {
                    cb.onUserSubStreamAudioStop(userID);
                }
            }
        });
    }

    /**
     * Uses the same duplicate handling as audio start, keyed by sourceID. "screen-share-default"
     * goes to the extended sub-stream callback, and any other sourceID goes to the base
     * onUserVideoStart. Exceptions from the whole step are caught and logged so they do not escape
     * the posted task.
     */
    @Override
    public void onUserVideoStart(long userID, String sourceID, int maxProfile) {
        Trace.i("NERtcImpl", "onUserVideoStart userID: " + userID + " maxProfile: " + maxProfile + " sourceID: " + sourceID);
        postOnUI(() -> {
            try {
                RtcUserInfo userInfo = mUserSparseArray.get(userID);
                if (userInfo == null) {
                    Trace.e("NERtcImpl", "onUserVideoStart user video start error,user not joined , uid: " + userID);
                    return;
                }

                boolean callback = !userInfo.hasFlag("User_Video_Start_Callback_Flag_" + sourceID);
                if (!callback) {
                    //重复start时重置订阅标记
                    userInfo.markFlag("User_Video_Start_Subscribed_Flag_" + sourceID, false);
                }
                userVideoStart(userID, sourceID, maxProfile, "onUserVideoStart");

                if (callback) {
                    userInfo.markFlag("User_Video_Start_Callback_Flag_" + sourceID, true);
                    if ("screen-share-default".equals(sourceID)) {
                        NERtcCallbackEx cb = getCallbackEx();
                        if (null != cb) {
                            cb.onUserSubStreamVideoStart(userID, maxProfile);
                        }
                    } else if (mCallback != null) {
                        mCallback.onUserVideoStart(userID, maxProfile);
                    } else {
                        Trace.w("NERtcImpl", "onUserVideoStart  userID : " + userID + " callback is null");
                    }
                } else {
                    Trace.w("NERtcImpl", "onUserVideoStart duplication userID : " + userID + " maxProfile: " + maxProfile + " sourceID: " + sourceID);
                }
            } catch (Exception e) {
                Trace.e("NERtcImpl", "onUserVideoStart failed: " + e.getMessage());
            }
        });
    }

    /**
     * Clears both flags for the exact sourceID. The VideoInfo marked stopped is the screen-share
     * one only for "screen-share-default", and the default camera one for every other ID.
     */
    @Override
    public void onUserVideoStop(long userID, String sourceID) {
        Trace.i("NERtcImpl", "onUserVideoStop userID: " + userID + ", sourceID:" + sourceID);
        postOnUI(() -> {
            RtcUserInfo userInfo = mUserSparseArray.get(userID);
            if (userInfo == null) {
                Trace.e("NERtcImpl", "onUserVideoStop error,user not joined");
                return;
            }
            boolean sub = "screen-share-default".equals(sourceID);
            userInfo.markFlag("User_Video_Start_Callback_Flag_" + sourceID, false);
            userInfo.markFlag("User_Video_Start_Subscribed_Flag_" + sourceID, false);

            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(userInfo, sub ? "screen-share-default" : "video-default");
            videoInfo.isVideoStarted = false;

            if (sub) {
                NERtcCallbackEx cb = getCallbackEx();
                if (null != cb) {
                    cb.onUserSubStreamVideoStop(userID);
                }
            } else if (mCallback != null) {
                mCallback.onUserVideoStop(userID);
            }
        });
    }

    /**
     * Calls back only when the profile changed. For example, a cached 2 updated to 2 is only
     * logged, while 2 updated to 3 stores 3 and notifies. Main and sub streams share this one
     * callback.
     */
    @Override
    public void onUserVideoProfileUpdate(long userID, String sourceID, int maxProfile) {
        Trace.i("NERtcImpl", "onUserVideoProfileUpdate userID: " + userID + " sourceID: " + sourceID + " maxProfile: " + maxProfile);
        postOnUI(() -> {
            RtcUserInfo userInfo = mUserSparseArray.get(userID);
            if (userInfo == null) {
                Trace.e("NERtcImpl", "onUserVideoProfileUpdate error,user not joined");
                return;
            }
            boolean sub = "screen-share-default".equals(sourceID);

            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(userInfo, sub ? "screen-share-default" : "video-default");
            boolean callback = videoInfo.maxProfile != maxProfile;
            videoInfo.maxProfile = maxProfile;
            if (callback) {
                NERtcCallbackEx cb = getCallbackEx();
                if (null != cb) {
                    cb.onUserVideoProfileUpdate(userID, maxProfile);
                }
            } else {
                Trace.i("NERtcImpl", "onUserVideoProfileUpdate: " + userID + " has already in cache so do not callback");
            }
        });
    }

    /**
     * Unknown users are dropped silently. Type 1 goes to the sub-stream mute callback, and every
     * other type, including unlisted ones, goes to the main one, always with muted set to true.
     */
    @Override
    public void onUserAudioMute(long userID, int streamType) {
        Trace.i("NERtcImpl", "onUserAudioMute: " + userID + " ,type:" + streamType);
        postOnUI(() -> {
            RtcUserInfo.AudioInfo audioInfo;
            RtcUserInfo user = mUserSparseArray.get(userID);
            if (user == null) {
                return;
            }
            audioInfo = getAudioInfo(user, streamType);
            audioInfo.isAudioMuted = true;
            NERtcCallbackEx cb = getCallbackEx();
            if (cb != null) {
                if (streamType == 1) {
                    cb.onUserSubStreamAudioMute(userID, true);
                } else {
                    cb.onUserAudioMute(userID, true);
                }
            }
        });

    }

}
