/*
 * Receives engine events and turns them into application callbacks, and also handles leaving the
 * channel and reconnecting. Remote-user events are logged on the calling thread and then handed to
 * postOnUI. There they update the per-user cache mUserSparseArray. For join, audio start, video
 * start and profile update, a callback fires only when the cached state changes. Leaving and
 * disconnecting both go through dealLeaveRoom, which flushes the reporters, clears users and,
 * unless the reason is 30208, resets the login parameters and sets mStatus back to 1. Reconnecting
 * runs as a cancelable task that sets mStatus to 5, builds a new session id and joins the room
 * again, falling back to callOnDisconnect when a join fails after the server retries are used up.
 */
package com.netease.lava.nertc.impl;
import android.os.Handler;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.base.thread.CancelableTask;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.nertc.base.encrypt.MD5;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ApiCounter;
import com.netease.lava.nertc.reporter.api.ParametersApiTracker;
import com.netease.lava.nertc.reporter.channel.LogoutEvent;
import com.netease.lava.nertc.reporter.device.AudioDeviceEvent;
import com.netease.lava.nertc.reporter.device.DeviceStateEvent;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback {

    /**
     * Tears down channel state. The callback flag decides whether onLeaveChannel and the
     * connection-state event fire here; callOnDisconnect passes false and reports these itself.
     * Reason 30208 keeps mStatus, pending handler work and the login identity. For example, reason
     * 30207 with callback true reports state 1 with reason 2.
     */
    private void dealLeaveRoom(int reason, boolean callback, boolean isDisconnect) {
        // Reporters are flushed and the logout event is committed with the raw reason before any
        // state is cleared, on every path, including reason 30208.
        ApiCounter.flush();
        LogoutEvent.commit(reason);
        ParametersApiTracker.clear();
        PluginManager.refreshEvent();

        // The engine may not exist yet, so every engine call in this method is guarded.
        if (mRtcEngine != null) {
            mRtcEngine.clearStats();
        }

        // Local media is stopped only for a disconnect, whatever its reason. A normal leave keeps
        // its capture state.
        if (isDisconnect) {
            stopAllMedia();
        }
        // The flag is false only for reason 30208, the same case that skips the reset block below.
        clearAllUsers(reason != 30208);
        resetLocalVoiceEffect();
        if (reason != 30208) {
            // Status 1 is one of the two values at which a pending ReconnectRunnable gives up
            // before joining again.
            mStatus = 1;
            if (mRtcEngine != null) {
                mRtcEngine.dealLeaveRoom();
            }
            // Passing null removes every pending runnable and message queued on this handler.
            mUIHandler.removeCallbacksAndMessages(null);
            // Clears the identity and session fields so no stale room, user or session id stays in
            // the shared login parameters.
            rtcLoginParam.setUserID(0);
            rtcLoginParam.setUserName(null);
            rtcLoginParam.setRoomID(0);
            rtcLoginParam.setRoomName(null);
            rtcLoginParam.setSessionId(null);
        }
        if (callback) {
            if (mCallback != null) {
                mCallback.onLeaveChannel(reason);
            }

            // Maps the leave reason to a connection-state reason: 30207 gives 2 (ChannelClosed),
            // 30206 gives 3 (ServerKicked), and anything else gives 1 (LeaveChannel).
            if (reason == 30207) {
                postConnectStateChange(1, 2);
            } else if (reason == 30206) {
                postConnectStateChange(1, 3);
            } else {
                postConnectStateChange(1, 1);
            }
        }
        // Runs on every path, 30208 included, so the fallback options always go back to 0 for
        // publish and 1 for subscribe.
        PluginManager.configReportInfo(null, 0, 0);
        rtcLoginParam.setPublishFallbackOption(0);
        rtcLoginParam.setSubscribeFallbackOption(1);
    }

    /**
     * Stops each local stream that the self record marks as started. Function events are committed
     * for camera video and audio but not for screen share. The audio frame filter and process
     * observer are detached in every case.
     */
    private void stopAllMedia() {
        // video stream
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        if (videoInfo.isVideoStarted) {
            stopLocalVideoInternal();
            FunctionEvent.commit(FunctionEvent.FUNCTION_VIDEO, false, null);
        }
        // sub stream
        RtcUserInfo.VideoInfo screenInfo = getVideoInfo(mUserSelf, "screen-share-default");
        if (screenInfo.isVideoStarted) {
            stopLocalScreenInternal();
        }
        // audio stream
        if (mUserSelf.isAudioStarted) {
            this.mRtcEngine.stopAudio();
            FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO, false, null);
        }
        // These detach calls run even when no stream was started, so no audio hooks outlive the
        // channel.
        this.mRtcEngine.setAudioFrameFilter(null);
        this.mRtcEngine.setAudioProcessObserver(null);
    }

    /**
     * Work runs through ThreadUtils.runOnUiThread. Teardown uses callback false and isDisconnect
     * true, so local media is stopped but dealLeaveRoom fires no events. onDisconnect and the
     * state event are sent here instead, with 4 (TimeOut) as the fallback reason rather than 1.
     * For example, 30015 from ReconnectRunnable reports state 1 with reason 4.
     */
    private void callOnDisconnect(int reason) {
        ThreadUtils.runOnUiThread(() -> {
            if (mRtcEngine != null) {
                mRtcEngine.stopAudioRecording();
            }
            dealLeaveRoom(reason, false, true);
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

    /**
     * Last state passed to postConnectStateChange, written at once on the caller's thread, before
     * the listener runs on the UI thread.
     */
    private volatile int mCallbackStatus;

    /**
     * mCallbackStatus is updated even when no extended callback is set. The state and reason names
     * are built only for the log line; the listener receives the raw integers.
     */
    private void postConnectStateChange(int state, int reason) {
        mCallbackStatus = state;
        ThreadUtils.runOnUiThread(() -> {
            NERtcCallbackEx cb = getCallbackEx();
            if (cb != null) {
                String strState;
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
                // For example, state 1 logs as "Disconnected(1)" and an unmapped value such as 9
                // logs as "UnKnown(9)".
                strState = strState + "(" + state + ")";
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
                strReason = strReason + "(" + reason + ")";
                Trace.i("NERtcImpl", "call onConnectionStateChanged state: " + strState + " reason: " + strReason);
                cb.onConnectionStateChanged(state, reason);
            }
        });
    }

    /**
     * Starts at 1. ReconnectRunnable aborts when it reads 1 or 4, and sets 5 while it joins again.
     * dealLeaveRoom sets it back to 1, except for reason 30208.
     */
    private volatile int mStatus = 1;
    private NERtcCallback mCallback;
    private Handler mUIHandler;

    /**
     * Remote users keyed by user id. onUserJoin creates an entry and userLeave removes it; the
     * other event handlers only update existing entries.
     */
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    /**
     * Each id reported by onUserJoin is stored as both key and value, duplicates included.
     */
    private LongSparseArray<Long> mUserServerTmp = new LongSparseArray<>();
    /**
     * Local user record: stopAllMedia reads its started flags and ReconnectRunnable reapplies its
     * speakerphone setting after a join.
     */
    private RtcUserInfo mUserSelf = new RtcUserInfo();
    private ILavaRtcEngine mRtcEngine;
    /**
     * onUserJoin clears this. onUserLeave sets it to the login parameters' p2p mode, even for the
     * leave reasons it ignores.
     */
    private boolean mUserLeaveOnP2P = false;
    /**
     * Incremented after each reconnect attempt that reaches joinRoom, whatever that call returns;
     * here it is only logged.
     */
    private int tryCount = 0;

    /**
     * Shared between the reconnect task and the leave path: the task joins with it and
     * dealLeaveRoom clears its identity fields.
     */
    private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();

    /**
     * One reconnect attempt that can be canceled. Its cancel flag is checked just before joinRoom
     * so that clearReconnectRunnable can stop a join that has not started yet.
     */
    private class ReconnectRunnable extends CancelableTask {

        public ReconnectRunnable(String customFlag) {
            super(customFlag);
        }

        @Override
        public void action() {
            // The engine can be released before the task runs, so the attempt ends quietly.
            if (mRtcEngine == null) {
                Trace.w("NERtcImpl", "ReconnectRunnable but mRtcEngine is null ");
                return;
            }

            // While mStatus is already 5 from an earlier attempt, onReconnectingStart is not sent
            // again, so a chain of retries reports the start once.
            if (mStatus != 5) {
                NERtcCallbackEx cbkEx = getCallbackEx();
                if (cbkEx != null) {
                    Trace.i("NERtcImpl", "start reconnect call onReconnectingStart to app");
                    cbkEx.onReconnectingStart();
                }
            }
            // Captured before updateServerParam runs, so the log can show both this value and
            // tryServerIndex as it is afterwards.
            int index = tryServerIndex;
            updateServerParam(false);
            // Checked after updateServerParam, so a status change or engine release that happened
            // in the meantime still stops the attempt.
            if (mStatus == 4 || mStatus == 1 || mRtcEngine == null) {
                Trace.w("NERtcImpl", "almost to join or switch , but stats is :" + mStatus);
                return;
            }
            mStatus = 5;
            // The session id is the MD5 of room id, user id and current milliseconds joined as
            // decimal text; for example, room 12, user 34 and time 1000 hash "12341000".
            rtcLoginParam.setSessionId(MD5.md5(String.valueOf(rtcLoginParam.getRoomID())
                    + rtcLoginParam.getUserID() + System.currentTimeMillis()));
            // the task may have been canceled while the session id was being prepared
            if (isCanceled()) {
                Trace.w("NERtcImpl", "almost to re join , but task canceled ");
                return;
            }
            // A return of 0 is treated as success; the speakerphone setting is reapplied whatever
            // the result.
            int ret = mRtcEngine.joinRoom(rtcLoginParam);
            mRtcEngine.setSpeakerphoneOn(mUserSelf.isSpeakerphoneOn);
            Trace.i("NERtcImpl", "ReconnectRunnable  , use index : " + index + " , next index: " + tryServerIndex
                    + ", count: " + tryCount
                    + " , ret : " + ret);
            // A failed join with no retries left ends in callOnDisconnect(30015). With retries
            // left, the start time is refreshed whether or not the join failed. A successful join
            // on the last retry changes neither.
            if (ret != 0 && isServerRetryUseUp()) {
                callOnDisconnect(30015);
            } else if (!isServerRetryUseUp()) {
                mReconnectStartTime = System.currentTimeMillis();
            }
            tryCount++;
        }
    }

    /**
     * The reconnect task currently scheduled, or null when none is pending.
     */
    private CancelableTask mReconnectRunnable;

    /**
     * The field is nulled first and the task is canceled through a local copy. The cancel flag
     * stops a run that has already begun, before it joins, and removeCallbacksOnUI drops a run
     * still queued. The start time is reset only when a task existed.
     */
    private void clearReconnectRunnable() {
        CancelableTask reTask = mReconnectRunnable;
        mReconnectRunnable = null;
        if (reTask != null) {
            reTask.cancel();
            Trace.i("NERtcImpl", "clear reconnectRunnable");
            removeCallbacksOnUI(reTask);
            mReconnectStartTime = 0;
        }
    }

    /**
     * Server index for the next attempt, read around the updateServerParam call in
     * ReconnectRunnable.
     */
    private int tryServerIndex = 0;

    /**
     * Set after an attempt while server retries remain, and reset to 0 when the reconnect task is
     * cleared.
     */
    private long mReconnectStartTime;

    /**
     * Called when a remote user joins the channel.
     *
     * @param userID User ID of the joined user.
     * @param userName User name of the joined user.
     */
    @Override
    public void onUserJoin(long userID, String userName) {
        Trace.i("NERtcImpl", "onUserJoin userID: " + userID);
        postOnUI(() -> {
            // Recorded on every join, including joins of users already cached.
            mUserServerTmp.put(userID, userID);
            boolean shouldCallback = false;
            // Decided before the entry is inserted, so only a user who was not yet cached triggers
            // onUserJoined; a repeated join is only logged.
            if (mUserSparseArray.get(userID) == null) {
                shouldCallback = true;
            }
            mUserLeaveOnP2P = false;
            if (mUserSparseArray.get(userID) == null) {
                RtcUserInfo rtcUserInfo = new RtcUserInfo();
                rtcUserInfo.userId = userID;
                mUserSparseArray.put(userID, rtcUserInfo);
            }
            if (shouldCallback) {
                if (mCallback != null) {
                    mCallback.onUserJoined(userID);
                }
            } else {
                Trace.i("NERtcImpl", "onUserJoin userID: " + userID + " has already in cache so do not callback");
            }
        });
    }

    /**
     * Called when a remote user leaves the channel. Reasons 1 and 2 are ignored.
     *
     * @param userID User ID of the remote user.
     * @param reason Reason for why the remote user left the channel.
     */
    @Override
    public void onUserLeave(long userID, int reason) {
        Trace.i("NERtcImpl", "onUserLeave userID: " + userID + " reason: " + reason);
        postOnUI(() -> {
            // Set before the reason filter, so leaves that are ignored still update it.
            mUserLeaveOnP2P = rtcLoginParam.isP2pMode();
            if (reason == 1 || reason == 2) {
                Trace.i("NERtcImpl", "onUserLeave userID: " + userID + " reason: " + reason + " so ignore");
                return;
            }
            Trace.i("NERtcImpl", "onUserLeave userID: " + userID + " clearUser and release render");
            userLeave(userID, reason);
        });
    }

    /**
     * The record may be null for a user who never joined. Reason 3 is reported to the app as
     * 30206, 4 as 30205, and every other reason as 0.
     */
    private void userLeave(long userID, int reason) {
        RtcUserInfo userInfo = mUserSparseArray.get(userID);
        clearUser(userInfo, false);
        mUserSparseArray.remove(userID);
        int code = 0;
        if (reason == 3) {
            code = 30206;
        } else if (reason == 4) {
            code = 30205;
        }
        if (mCallback != null) {
            mCallback.onUserLeave(userID, code);
        }
    }

    /**
     * Called when a remote user starts publishing audio.
     *
     * @param userID User ID of the remote user.
     */
    @Override
    public void onUserAudioStart(long userID, boolean asl) {
        Trace.i("NERtcImpl", "onUserAudioStart: " + userID + " , asl : " + asl);
        postOnUI(() -> {
            RtcUserInfo rtcUserInfo = mUserSparseArray.get(userID);
            boolean update = false;
            // A user with no cached record still counts as an update, so the app is told even
            // about unknown users.
            if (rtcUserInfo == null || !rtcUserInfo.isAudioStarted) {
                update = true;
            }
            if (rtcUserInfo != null) {
                rtcUserInfo.isAudioStarted = true;
                rtcUserInfo.aslEnable = asl;
            }
            // Subscribing runs on every start event, even when the record is null. Only a return
            // of 0 commits the subscribe event.
            int ret = subscribeAudioInner(rtcUserInfo, false);
            if (ret == 0) {
                Trace.i("NERtcImpl", "onUserAudioStart: " + userID + " sdk subscribeAudio");
                FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO_SUB, true, null, Long.valueOf(userID));
            }

            if (update) {
                if (mCallback != null) {
                    mCallback.onUserAudioStart(userID);
                }
            } else {
                Trace.i("NERtcImpl", "onUserAudioStart: " + userID + " has already in cache so do not callback");
            }
        });
    }

    /**
     * Called when a remote user stops publishing audio.
     *
     * @param userID User ID of the remote user.
     */
    @Override
    public void onUserAudioStop(long userID) {
        Trace.i("NERtcImpl", "onUserAudioStop: " + userID);
        postOnUI(() -> {
            RtcUserInfo rtcUserInfo = mUserSparseArray.get(userID);
            if (rtcUserInfo != null) {
                // Only the cached flags change; no unsubscribe is made here, and the app is told
                // on every stop.
                rtcUserInfo.isAudioStarted = false;
                rtcUserInfo.aslEnable = false;
            }
            if (mCallback != null) {
                mCallback.onUserAudioStop(userID);
            }
        });
    }

    /**
     * Called when a remote user starts publishing a video or screen-share stream.
     *
     * @param userID User ID of the remote user.
     * @param sourceID Stream source of the video.
     * @param maxProfile Video profile published by the remote user.
     */
    @Override
    public void onUserVideoStart(long userID, String sourceID, int maxProfile) {
        Trace.i("NERtcImpl", "onUserVideoStart userID: " + userID + " maxProfile: " + maxProfile + " sourceID: " + sourceID);
        postOnUI(() -> {
            try {
                RtcUserInfo rtcUserInfo = mUserSparseArray.get(userID);
                if (rtcUserInfo == null) {
                    Trace.e("NERtcImpl", "onUserVideoStart error,user not joined");
                    return;
                }
                // Any source other than "screen-share-default" is treated as the camera stream.
                boolean extra = "screen-share-default".equals(sourceID);
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(rtcUserInfo, extra ? "screen-share-default" : "video-default");
                boolean update = !videoInfo.isVideoStarted;
                videoInfo.isVideoStarted = true;
                // The published profile is always stored. Only a screen share copies it into
                // subProfile; the camera keeps whatever profile was chosen for subscribing.
                videoInfo.pubProfile = maxProfile;
                if (extra) {
                    videoInfo.subProfile = maxProfile;
                }
                videoInfo.sourceId = sourceID;
                // The stream is subscribed again only if the app had subscribed to it before,
                // which lets a subscription survive a stop and restart by the remote user.
                boolean subScribe = videoInfo.isVideoSubscribed;
                if (mRtcEngine != null) {
                    if (subScribe) {
                        videoInfo.isVideoSubscribed = true;
                        Trace.i("NERtcImpl", "onUserVideoStart: " + userID + " sdk subscribeVideo profile: " + videoInfo.subProfile + " sourceID: " + videoInfo.sourceId);
                        mRtcEngine.subscribeVideo(userID, videoInfo.subProfile, videoInfo.sourceId);
                        IVideoRender renderInfo = videoInfo.videoRender;
                        if (renderInfo != null) {
                            // The render is set up again and bound to the source, because the
                            // stream restarted under the same source id.
                            initRender(userID, renderInfo, videoInfo.videoType);
                            mRtcEngine.setRemoteVideoRender(renderInfo, userID, videoInfo.sourceId);
                        } else {
                            Trace.w("NERtcImpl", "onUserVideoStart , but not render is null , uid :  " + userID);
                        }
                    }
                }
                if (update) {
                    if (extra) {
                        NERtcCallbackEx cb = getCallbackEx();
                        if (cb != null) {
                            cb.onUserSubStreamVideoStart(userID, maxProfile);
                        }
                    } else {
                        if (mCallback != null) {
                            mCallback.onUserVideoStart(userID, maxProfile);
                        }
                    }
                } else {
                    Trace.i("NERtcImpl", "onUserVideoStart: " + userID + " has already in cache so do not callback");
                }
            } catch (Exception e) {
                Trace.e("NERtcImpl", "onUserVideoStart failed: " + e.getMessage());
            }
        });
    }

    /**
     * Called when a remote user stops publishing a video or screen-share stream.
     *
     * @param userID User ID of the remote user.
     * @param sourceID Stream source of the video.
     */
    @Override
    public void onUserVideoStop(long userID, String sourceID) {
        Trace.i("NERtcImpl", "onUserVideoStop userID: " + userID);
        postOnUI(() -> {
            RtcUserInfo rtcUserInfo = mUserSparseArray.get(userID);
            if (rtcUserInfo == null) {
                Trace.e("NERtcImpl", "onUserVideoStop error,user not joined");
                return;
            }
            boolean extra = "screen-share-default".equals(sourceID);
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(rtcUserInfo, extra ? "screen-share-default" : "video-default");
            // Neither the subscribed flag nor the render is cleared, so a later onUserVideoStart
            // can restore the subscription. The stop callback fires every time, with no duplicate
            // check.
            videoInfo.isVideoStarted = false;
            if (extra) {
                NERtcCallbackEx cb = getCallbackEx();
                if (cb != null) {
                    cb.onUserSubStreamVideoStop(userID);
                }
            } else {
                if (mCallback != null) {
                    mCallback.onUserVideoStop(userID);
                }
            }
        });
    }

    /**
     * Called when the maximum video profile published by a remote user changes.
     *
     * @param userID User ID of the remote user.
     * @param sourceID Stream source of the video.
     * @param maxProfile New maximum video profile.
     */
    @Override
    public void onUserVideoProfileUpdate(long userID, String sourceID, int maxProfile) {
        Trace.i("NERtcImpl", "onUserVideoProfileUpdate userID: " + userID + " sourceID: " + sourceID + " maxProfile: " + maxProfile);
        postOnUI(() -> {
            RtcUserInfo rtcUserInfo = mUserSparseArray.get(userID);
            if (rtcUserInfo == null) {
                Trace.e("NERtcImpl", "onUserVideoProfileUpdate error,user not joined");
                return;
            }
            boolean extra = "screen-share-default".equals(sourceID);
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(rtcUserInfo, extra ? "screen-share-default" : "video-default");
            // Compares against maxProfile, a field separate from the pubProfile that
            // onUserVideoStart writes, so the two can differ.
            boolean update = !(videoInfo.maxProfile == maxProfile);
            videoInfo.maxProfile = maxProfile;
            if (update) {
                NERtcCallbackEx cbEx = getCallbackEx();
                if (cbEx != null) {
                    cbEx.onUserVideoProfileUpdate(userID, maxProfile);
                }
            } else {
                Trace.i("NERtcImpl", "onUserVideoProfileUpdate: " + userID + " has already in cache so do not callback");
            }
        });
    }

    /**
     * Called when a remote user mutes its audio stream.
     *
     * @param userID User ID of the remote user.
     */
    @Override
    public void onUserAudioMute(long userID) {
        Trace.i("NERtcImpl", "onUserAudioMute: " + userID);
        postOnUI(() -> {
            // The cache is updated only for known users, but the mute callback fires for every
            // event, even for unknown users.
            if (mUserSparseArray.get(userID) != null) {
                mUserSparseArray.get(userID).isAudioMuted = true;
            }
            NERtcCallbackEx cb = getCallbackEx();
            if (cb != null) {
                cb.onUserAudioMute(userID, true);
            }
        });
    }

    /**
     * Called when a remote user unmutes its audio stream.
     *
     * @param userID User ID of the remote user.
     */
    @Override
    public void onUserAudioUnMute(long userID) {
        Trace.i("NERtcImpl", "onUserAudioUnMute: " + userID);
        postOnUI(() -> {
            if (mUserSparseArray.get(userID) != null) {
                mUserSparseArray.get(userID).isAudioMuted = false;
            }
            NERtcCallbackEx cb = getCallbackEx();
            if (cb != null) {
                cb.onUserAudioMute(userID, false);
            }
        });
    }

    /**
     * Called when a remote user mutes a video stream.
     *
     * @param userID User ID of the remote user.
     * @param sourceID Stream source of the video.
     */
    @Override
    public void onUserVideoMute(long userID, String sourceID) {
        Trace.i("NERtcImpl", "onUserVideoMute: " + userID);
        postOnUI(() -> {
            RtcUserInfo rtcUserInfo = mUserSparseArray.get(userID);
            if (rtcUserInfo != null) {
                boolean extra = "screen-share-default".equals(sourceID);
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(rtcUserInfo, extra ? "screen-share-default" : "video-default");
                // The flag is kept per source, but the callback below passes no source, so camera
                // and screen-share mutes look the same to the app.
                videoInfo.isVideoMuted = true;
            }
            NERtcCallbackEx cb = getCallbackEx();
            if (cb != null) {
                cb.onUserVideoMute(userID, true);
            }
        });
    }

    /**
     * Called when a remote user unmutes a video stream.
     *
     * @param userID User ID of the remote user.
     * @param sourceID Stream source of the video.
     */
    @Override
    public void onUserVideoUnMute(long userID, String sourceID) {
        Trace.i("NERtcImpl", "onUserVideoUnMute: " + userID);
        postOnUI(() -> {
            RtcUserInfo rtcUserInfo = mUserSparseArray.get(userID);
            if (rtcUserInfo != null) {
                boolean extra = "screen-share-default".equals(sourceID);
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(rtcUserInfo, extra ? "screen-share-default" : "video-default");
                // Only the matching source's flag is cleared; the callback carries no source id.
                videoInfo.isVideoMuted = false;
            }
            NERtcCallbackEx cb = getCallbackEx();
            if (cb != null) {
                cb.onUserVideoMute(userID, false);
            }
        });
    }

    /**
     * Called when the state of an audio device changes. States other than 1 and 2 are reported as errors.
     *
     * @param deviceID Device name.
     * @param deviceType Device type: 1 for recording, 2 for playout.
     * @param deviceState Device status.
     */
    @Override
    public void onAudioDeviceStateChange(String deviceID, int deviceType, int deviceState) {
        // For types 1 and 2, the device id is replaced by a fixed name. The id is used only in the
        // log and the error path, never passed to the callback.
        if (deviceType == 1) {
            deviceID = "audio_record";
        } else if (deviceType == 2) {
            deviceID = "audio_playout";
        }
        Trace.i("NERtcImpl", "onAudioDeviceStateChange deviceID: " + deviceID + " deviceType: " + deviceType + " deviceState: "
                + deviceState);

        // States 1 and 2 are normal; any other state is reported, logged and raised through
        // onError on the calling thread before the callback is posted.
        if (deviceState != 1
                && deviceState != 2) {
            String event = "UnknownErr";
            if (deviceType == 1) {
                switch (deviceState) {
                    case 3:
                        event = "InitRecordingErr";
                        break;
                    case 4:
                        event = "StartRecordingErr";
                        break;
                    default:
                        event = "UnknownRecordingErr";
                        break;
                }
            } else if (deviceType == 2) {
                switch (deviceState) {
                    case 3:
                        event = "InitPlayoutErr";
                        break;
                    case 4:
                        event = "StartPlayoutErr";
                        break;
                    default:
                        event = "UnknownPlayoutErr";
                        break;
                }
            }
            PluginManager.reportEvent(new AudioDeviceEvent(4, event, String.valueOf(deviceState)));

            Trace.e("NERtcImpl", "onAudioDeviceStateChange error deviceType: " + deviceType + " deviceState: "
                    + deviceState);

            // Error codes add the state to a base: 50100 for recording and other types, 50200 for
            // playout. For example, playout state 3 gives 50203.
            int s = 50100;
            if (deviceType == 2) {
                s = 50200;
            }
            onError(s + deviceState);
        }

        // Posted for every state, error states included, so the app always gets the raw type and
        // state.
        postOnUI(() -> {
            NERtcCallbackEx cb = getCallbackEx();
            if (cb != null) {
                cb.onAudioDeviceStateChange(deviceType, deviceState);
            }
        });
    }

    /**
     * Called when the state of a video capture device changes. States other than 1 and 2 are reported as errors.
     *
     * @param deviceID Device name.
     * @param deviceType Device type.
     * @param deviceState Device status.
     */
    @Override
    public void onVideoDeviceStageChange(String deviceID, int deviceType, int deviceState) {
        Trace.i("NERtcImpl", "onVideoDeviceStageChange deviceID: " + deviceID + " deviceType: " + deviceType + " deviceState: "
                + deviceState);
        // Error states are committed with the device id and false, then raised as 50300 plus the
        // state; for example, state 4 gives 50304.
        if (deviceState != 1
                && deviceState != 2) {
            DeviceStateEvent.commit(deviceID, deviceState, false);
            Trace.e("NERtcImpl", "onVideoDeviceStageChange error: " + deviceState);
            onError(50300 + deviceState);
        }

        // As with audio devices, the callback fires for every state, but only the state is passed
        // on.
        postOnUI(() -> {
            NERtcCallbackEx cb = getCallbackEx();
            if (cb != null) {
                cb.onVideoDeviceStageChange(deviceState);
            }
        });
    }
}
