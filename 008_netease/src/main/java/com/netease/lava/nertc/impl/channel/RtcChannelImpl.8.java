/*
 * Turns engine events about leaving the room, remote users joining and leaving, remote audio and
 * video start, stop, mute and profile changes, disconnects and first audio data into per-channel
 * state and app callbacks. Each handler logs the raw event, then does its work inside a block
 * handed to postOnUI, so the state in mUserSparseArray, mStatus and mUserLeaveOnP2P is changed
 * there and not on the calling thread. Remote users must be added by onUserJoin before their media
 * events count, because every other user handler drops events for IDs it has no entry for. Flags
 * on RtcUserInfo stop repeated join and start events from reaching the app twice, and the stop
 * handlers clear them so a later start is reported again.
 */
package com.netease.lava.nertc.impl.channel;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.nertc.impl.APIStatusMark;
import com.netease.lava.nertc.impl.RtcUserInfo;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketRecvEvent;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcUserJoinExtraInfo;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.video.VideoViewActionListener;

/**
 * One channel that is both an engine event sink and a stats observer; the handlers here send
 * events either to the main NERtcCallback or to the per-channel NERtcChannelCallback.
 */
public class RtcChannelImpl extends NERtcChannel implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCStatsReportCallback, LastmileProbeStateObserver, VideoViewActionListener,
        APIStatusMark.APIStatusListener {
    private String TAG = "RtcChannelImpl";
    /**
     * Main-channel target. Some handlers choose it by testing it for null, others by
     * isMainChannel(), and the isMainChannel() branches call it without a null check.
     */
    private NERtcCallback mMainCallback;
    /**
     * Fallback target, used only when the main route is not taken; every use is null-checked.
     */
    private NERtcChannelCallback mChannelCallback;
    private final RtcChannelManager mRtcChannelManager;
    /**
     * Volatile because the posted blocks read it when they run, not when the event arrives.
     * onLeaveRoom acts only on 4 or 6, and onDisconnect reconnects only on 3.
     */
    private volatile int mStatus = 1; // 本地状态
    /**
     * Set by onUserLeave to the login's P2P mode and cleared by onUserJoin; a later nonzero
     * onDisconnect then becomes a leave with code 30207.
     */
    private boolean mUserLeaveOnP2P = false;// 点对点模式下远端用户已离开
    /**
     * Only isP2pMode() is read from it in these handlers.
     */
    private RTCLoginParam mRtcLoginParam = new RTCLoginParam();
    /**
     * Remote users keyed by user ID. In these handlers entries are created only by onUserJoin;
     * every other user handler returns early on a missing ID.
     */
    private final LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    /**
     * Passed to the FunctionEvent and FirstPacketRecvEvent commits.
     */
    private final PluginManager mPluginManager;

    @Override
    public void onLeaveRoom(int result, long cid) {
        Trace.i(TAG, "onLeaveRoom result: " + result + " cid: " + cid);
        // The engine result is converted before the check, so 30005 here is the converted code; in
        // that case nothing is posted, no state changes and no callback fires.
        final int rtcResult = engineCodeToRtcCode(result);

        if (rtcResult == 30005) {
            return;
        }

        // Status is read inside the posted block, so it is the status when the block runs that
        // counts. On 4 or 6 the channel is taken out of the manager's joined map before
        // dealLeaveRoom(rtcResult, true, false); any other status only logs.
        postOnUI(() -> {
            if (mStatus == 4
                || mStatus == 6) {
                Trace.w(TAG, "onLeaveRoom work ui : " + rtcResult + " , status: " + mStatus);
                mRtcChannelManager.removeJoinedMap(this);
                dealLeaveRoom(rtcResult, true, false);
            } else {
                Trace.w(TAG, "onLeaveRoom do no thing  : " + rtcResult + " , status: " + mStatus);
            }
        });
    }

    @Override
    public void onUserJoin(long userID, String userName, long cid, String customInfo) {
        Trace.i(TAG,
            "onUserJoin userID: " + userID + " userName: " + userName + " cid: " + cid + " , info: " + customInfo);
        postOnUI(() -> {
            // A new join clears the P2P leave marker, so a later disconnect takes the normal
            // reason-based path.
            mUserLeaveOnP2P = false;
            // An entry is created only when missing, so a repeated join for the same ID keeps the
            // customInfo from the first join.
            RtcUserInfo rtcUserInfo = mUserSparseArray.get(userID);
            if (rtcUserInfo == null) {
                rtcUserInfo = new RtcUserInfo();
                rtcUserInfo.userId = userID;
                rtcUserInfo.customInfo = customInfo;
                mUserSparseArray.put(userID, rtcUserInfo);
            }

            // The flag is set before the callbacks and never cleared in this handler, so a
            // repeated join reports nothing. The plain onUserJoined always fires before the
            // overload with extra info, on the same target.
            if (!rtcUserInfo.hasFlag("User_Join_Callback_Flag")) {
                NERtcUserJoinExtraInfo joinExtraInfo = new NERtcUserJoinExtraInfo();
                joinExtraInfo.customInfo = customInfo;
                rtcUserInfo.markFlag("User_Join_Callback_Flag", true);
                if (isMainChannel()) {
                    mMainCallback.onUserJoined(userID);
                } else if (mChannelCallback != null) {
                    mChannelCallback.onUserJoined(userID);
                }

                if (isMainChannel()) {
                    mMainCallback.onUserJoined(userID, joinExtraInfo);
                } else if (mChannelCallback != null) {
                    mChannelCallback.onUserJoined(userID, joinExtraInfo);
                }
            } else {
                Trace.i(TAG, "onUserJoin userID: " + userID + " has already in cache so do not callback");
            }
        });
    }

    @Override
    public void onUserLeave(long uid, int reason, long cid, String customInfo) {
        Trace.i(TAG, "onUserLeave userID: " + uid + " reason: " + reason + " cid: " + cid + " , info: " + customInfo);
        postOnUI(() -> {
            // Recorded before the reason check, so in P2P mode even an ignored reason of 1 or 2
            // still sets the marker.
            mUserLeaveOnP2P = mRtcLoginParam.isP2pMode();
            // Reasons 1 and 2 leave the user entry and its render untouched; every other reason
            // goes to userLeave with the reason and customInfo.
            if (reason == 1
                || reason == 2) {
                Trace.i(TAG, "onUserLeave userID: " + uid + " reason: " + reason + " so ignore");
            } else {
                Trace.i(TAG, "onUserLeave userID: " + uid + " clearUser and release render");
                userLeave(uid, reason, customInfo);
            }
        });
    }

    @Override
    public void onUserAudioStart(long userID, boolean isAsl, long cid, int streamType) {
        Trace.i(TAG, "onUserAudioStart: " + userID + " , asl : " + isAsl + " cid: " + cid + " type: " + streamType);
        postOnUI(() -> {
            RtcUserInfo userInfo = mUserSparseArray.get(userID);
            if (userInfo == null) {
                Trace.e(TAG, "onUserAudioStart user audio start error,user not joined , uid: " + userID);
                return;
            }

            // Keyed per stream type, e.g. type 1 gives "Audio_Start_Callback_Flag_1". This handler
            // only reads it and onUserAudioStop sets it false. needCallback is taken before
            // userAudioStart runs; when the flag is already set, the subscribed flag is reset so
            // userAudioStart can subscribe again.
            boolean needCallback = !userInfo.hasFlag("Audio_Start_Callback_Flag_" + streamType);
            if (!needCallback) {
                userInfo.markFlag("User_Audio_Start_Subscribed_Flag_" + streamType, false);
            }

            userAudioStart(userID, streamType, isAsl, "onUserAudioStart");
            if (needCallback) {
                // A non-null mMainCallback wins: type 0 gets onUserAudioStart, and type 1 gets the
                // sub-stream call only if the extended callback exists. Other types get no
                // callback on either route.
                NERtcCallbackEx callbackEx = getMainCallbackEx();
                if (mMainCallback != null) {
                    if (streamType == 0) {
                        mMainCallback.onUserAudioStart(userID);
                    } else if (streamType == 1 && callbackEx != null) {
                        callbackEx.onUserSubStreamAudioStart(userID);
                    }
                } else if (mChannelCallback != null) {
                    if (streamType == 0) {
                        mChannelCallback.onUserAudioStart(userID);
                    } else if (streamType == 1) {
                        mChannelCallback.onUserSubStreamAudioStart(userID);
                    }
                }
            }
        });
    }

    @Override
    public void onUserAudioStop(long userID, long cid, int streamType) {
        Trace.i(TAG, "onUserAudioStop: " + userID + " cid: " + cid + " type: " + streamType);
        postOnUI(() -> {
            RtcUserInfo userInfo = mUserSparseArray.get(userID);
            if (userInfo == null) {
                Trace.w(TAG, "onUserAudioStop , but not found user: " + userID);
                return;
            }

            // Clears started and ASL state plus both flags for this stream type, so the next start
            // for it resubscribes and reports again. The stop callback fires whatever the earlier
            // state was.
            RtcUserInfo.AudioInfo audioInfo = getAudioInfo(userInfo, streamType);
            audioInfo.isAudioStarted = false;
            audioInfo.aslEnable = false;
            userInfo.markFlag("User_Audio_Start_Subscribed_Flag_" + streamType, false);
            userInfo.markFlag("Audio_Start_Callback_Flag_" + streamType, false);

            NERtcCallbackEx callbackEx = getMainCallbackEx();
            if (mMainCallback != null) {
                if (streamType == 0) {
                    mMainCallback.onUserAudioStop(userID);
                } else if (streamType == 1 && callbackEx != null) {
                    callbackEx.onUserSubStreamAudioStop(userID);
                }
            } else if (mChannelCallback != null) {
                if (streamType == 0) {
                    mChannelCallback.onUserAudioStop(userID);
                } else if (streamType == 1) {
                    mChannelCallback.onUserSubStreamAudioStop(userID);
                }
            }
        });
    }

    @Override
    public void onUserVideoStart(long userID, String sourceID, int maxProfile, long cid) {
        Trace.i(TAG,
            "onUserVideoStart userID: " + userID + " sourceID: " + sourceID + " maxProfile: " + maxProfile
                + " cid: " + cid);
        postOnUI(() -> {
            // Any exception inside the block is logged and swallowed, so a failure in
            // userVideoStart also skips marking the flag and the callback.
            try {
                RtcUserInfo userInfo = mUserSparseArray.get(userID);
                if (userInfo == null) {
                    Trace.e(TAG, "onUserVideoStart error,user not joined");
                    return;
                }

                // The flag uses the raw sourceID, e.g. "screen-share-default" gives
                // "User_Video_Start_Callback_Flag_screen-share-default". It is marked true only
                // after userVideoStart, and only on the first start.
                boolean needCallback = !userInfo.hasFlag("User_Video_Start_Callback_Flag_" + sourceID);
                if (!needCallback) {
                    userInfo.markFlag("User_Video_Start_Subscribed_Flag_" + sourceID, false);
                }

                userVideoStart(userID, sourceID, maxProfile, "onUserVideoStart");
                if (needCallback) {
                    userInfo.markFlag("User_Video_Start_Callback_Flag_" + sourceID, true);
                    // "screen-share-default" is treated as the sub stream and goes to
                    // onUserSubStreamVideoStart; every other source ID counts as main video.
                    if ("screen-share-default".equals(sourceID)) {
                        NERtcCallbackEx callbackEx = getMainCallbackEx();
                        if (callbackEx != null) {
                            callbackEx.onUserSubStreamVideoStart(userID, maxProfile);
                        } else if (mChannelCallback != null) {
                            mChannelCallback.onUserSubStreamVideoStart(userID, maxProfile);
                        }
                    } else if (isMainChannel()) {
                        mMainCallback.onUserVideoStart(userID, maxProfile);
                    } else if (mChannelCallback != null) {
                        mChannelCallback.onUserVideoStart(userID, maxProfile);
                    }
                } else {
                    Trace.i(TAG, "onUserVideoStart: " + userID + " has already in cache so do not callback");
                }
            } catch (Exception e) {
                Trace.e(TAG, "onUserVideoStart failed: " + e.getMessage());
            }
        });
    }

    @Override
    public void onUserVideoStop(long userID, String sourceID, long cid) {
        Trace.i(TAG, "onUserVideoStop userID: " + userID + " sourceID: " + sourceID + " cid: " + cid);
        postOnUI(() -> {
            RtcUserInfo userInfo = mUserSparseArray.get(userID);
            if (userInfo == null) {
                Trace.e(TAG, "onUserVideoStop error,user not joined");
                return;
            }

            // Flags are cleared under the raw sourceID, but the video info uses only two keys: any
            // source other than "screen-share-default" stops the "video-default" info.
            boolean isSubStream = "screen-share-default".equals(sourceID);
            // 清理视频状态
            userInfo.markFlag("User_Video_Start_Callback_Flag_" + sourceID, false);
            userInfo.markFlag("User_Video_Start_Subscribed_Flag_" + sourceID, false);

            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(userInfo,
                isSubStream ? "screen-share-default" : "video-default");
            videoInfo.videoStoped();

            // The sub stream prefers the extended main callback; main video goes to mMainCallback
            // only when isMainChannel() is true.
            if (isSubStream) {
                NERtcCallbackEx callbackEx = getMainCallbackEx();
                if (callbackEx != null) {
                    callbackEx.onUserSubStreamVideoStop(userID);
                } else if (mChannelCallback != null) {
                    mChannelCallback.onUserSubStreamVideoStop(userID);
                }
            } else if (isMainChannel()) {
                mMainCallback.onUserVideoStop(userID);
            } else if (mChannelCallback != null) {
                mChannelCallback.onUserVideoStop(userID);
            }
        });
    }

    @Override
    public void onUserVideoProfileUpdate(long userID, String sourceID, int maxProfile, long cid) {
        Trace.i(TAG, "onUserVideoProfileUpdate userID: " + userID + " sourceID: " + sourceID + " cid: " + cid);
        postOnUI(() -> {
            RtcUserInfo userInfo = mUserSparseArray.get(userID);
            if (userInfo == null) {
                Trace.e(TAG, "onUserVideoProfileUpdate error,user not joined");
                return;
            }

            boolean isSubStream = "screen-share-default".equals(sourceID);
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(userInfo,
                isSubStream ? "screen-share-default" : "video-default");
            // The new profile is always stored but reported only on change: cached 2 and incoming
            // 2 gives no callback, cached 2 and incoming 3 stores 3 and reports it. Only the
            // extended main callback is told; the channel callback never is.
            boolean needCallback = (videoInfo.maxProfile != maxProfile);
            videoInfo.maxProfile = maxProfile;

            if (needCallback) {
                NERtcCallbackEx callbackEx = getMainCallbackEx();
                if (callbackEx != null) {
                    callbackEx.onUserVideoProfileUpdate(userID, maxProfile);
                }
            } else {
                Trace.i(TAG, "onUserVideoProfileUpdate: " + userID + " has already in cache so do not callback");
            }
        });
    }

    @Override
    public void onUserAudioMute(long userID, long cid, int type) {
        Trace.i(TAG, "onUserAudioMute userID: " + userID + " type: " + type + " cid: " + cid);
        postOnUI(() -> {
            RtcUserInfo userInfo = mUserSparseArray.get(userID);
            // Unknown users are dropped without a log, unlike the video mute handlers.
            if (userInfo == null) {
                // ignored
                return;
            }
            // Type picks the audio info. For the callbacks only type 1 counts as sub stream, and
            // any other type is reported as main audio mute. Routing depends on the extended
            // callback, not on mMainCallback.
            RtcUserInfo.AudioInfo audioInfo = getAudioInfo(userInfo, type);
            audioInfo.isAudioMuted = true;

            NERtcCallbackEx callbackEx = getMainCallbackEx();
            if (callbackEx != null) {
                if (type == 1) {
                    callbackEx.onUserSubStreamAudioMute(userID, true);
                } else {
                    callbackEx.onUserAudioMute(userID, true);
                }
            } else if (mChannelCallback != null) {
                if (type == 1) {
                    mChannelCallback.onUserSubStreamAudioMute(userID, true);
                } else {
                    mChannelCallback.onUserAudioMute(userID, true);
                }
            }
        });
    }

    @Override
    public void onUserAudioUnMute(long userID, long cid, int type) {
        Trace.i(TAG, "onUserAudioUnMute userID: " + userID + " cid: " + cid + " type: " + type);
        postOnUI(() -> {
            RtcUserInfo userInfo = mUserSparseArray.get(userID);
            if (userInfo == null) {
                // ignored
                return;
            }

            // Mirrors onUserAudioMute with the muted state set back to false.
            RtcUserInfo.AudioInfo audioInfo = getAudioInfo(userInfo, type);
            audioInfo.isAudioMuted = false;
            NERtcCallbackEx callbackEx = getMainCallbackEx();
            if (callbackEx != null) {
                if (type == 1) {
                    callbackEx.onUserSubStreamAudioMute(userID, false);
                } else {
                    callbackEx.onUserAudioMute(userID, false);
                }
            } else if (mChannelCallback != null) {
                if (type == 1) {
                    mChannelCallback.onUserSubStreamAudioMute(userID, false);
                } else {
                    mChannelCallback.onUserAudioMute(userID, false);
                }
            }
        });
    }

    @Override
    public void onUserVideoMute(long userID, String sourceID, long cid) {
        Trace.i(TAG, "onUserVideoMute userID: " + userID + " sourceID: " + sourceID + " cid: " + cid);
        postOnUI(() -> {
            RtcUserInfo userInfo = mUserSparseArray.get(userID);
            if (userInfo == null) {
                Trace.w(TAG, "onUserVideoMute but user not found , userID: " + userID + " sourceID: " + sourceID
                    + " cid: " + cid);
                return;
            }

            // Main video gets two callbacks, the one without a stream type and then the typed
            // kNERtcVideoStreamTypeMain one; the sub stream gets only the typed
            // kNERtcVideoStreamTypeSub call.
            boolean isSubStream = "screen-share-default".equals(sourceID);
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(userInfo,
                isSubStream ? "screen-share-default" : "video-default");
            videoInfo.isVideoMuted = true;
            NERtcCallbackEx callbackEx = getMainCallbackEx();
            if (!isSubStream) {
                if (callbackEx != null) {
                    callbackEx.onUserVideoMute(userID, true);
                    callbackEx.onUserVideoMute(NERtcVideoStreamType.kNERtcVideoStreamTypeMain, userID, true);
                } else if (mChannelCallback != null) {
                    mChannelCallback.onUserVideoMute(userID, true);
                    mChannelCallback.onUserVideoMute(NERtcVideoStreamType.kNERtcVideoStreamTypeMain, userID, true);
                }
            } else {
                if (callbackEx != null) {
                    callbackEx.onUserVideoMute(NERtcVideoStreamType.kNERtcVideoStreamTypeSub, userID, true);
                } else if (mChannelCallback != null) {
                    mChannelCallback.onUserVideoMute(NERtcVideoStreamType.kNERtcVideoStreamTypeSub, userID, true);
                }
            }
        });
    }

    @Override
    public void onUserVideoUnMute(long userID, String sourceID, long cid) {
        Trace.i(TAG, "onUserVideoUnMute userID: " + userID + " sourceID: " + sourceID + " cid: " + cid);
        postOnUI(() -> {
            RtcUserInfo userInfo = mUserSparseArray.get(userID);
            if (userInfo == null) {
                Trace.w(TAG, "onUserVideoUnMute but user not found , userID: " + userID + " sourceID: " + sourceID
                    + " cid: " + cid);
                return;
            }

            // Mirrors onUserVideoMute, clearing the mute state and sending the same callback pairs
            // with false.
            boolean isSubStream = "screen-share-default".equals(sourceID);
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(userInfo,
                isSubStream ? "screen-share-default" : "video-default");
            videoInfo.isVideoMuted = false;
            NERtcCallbackEx callbackEx = getMainCallbackEx();
            if (!isSubStream) {
                if (callbackEx != null) {
                    callbackEx.onUserVideoMute(userID, false);
                    callbackEx.onUserVideoMute(NERtcVideoStreamType.kNERtcVideoStreamTypeMain, userID, false);
                } else if (mChannelCallback != null) {
                    mChannelCallback.onUserVideoMute(userID, false);
                    mChannelCallback.onUserVideoMute(NERtcVideoStreamType.kNERtcVideoStreamTypeMain, userID, false);
                }
            } else {
                if (callbackEx != null) {
                    callbackEx.onUserVideoMute(NERtcVideoStreamType.kNERtcVideoStreamTypeSub, userID, false);
                } else if (mChannelCallback != null) {
                    mChannelCallback.onUserVideoMute(NERtcVideoStreamType.kNERtcVideoStreamTypeSub, userID, false);
                }
            }
        });
    }

    @Override
    public void onDisconnect(int reason, long cid) {
        Trace.i(TAG,
            "onDisconnect reason: " + reason + " remoteUserLeaveOnP2P: " + mUserLeaveOnP2P + " cid: " + cid);
        // Committed before any check, so it is reported even during a last-mile probe and for
        // reason 0.
        FunctionEvent.commit(FunctionEvent.FUNCTION_ON_DISCONNECT, true, String.valueOf(reason), mPluginManager);
        // During a probe the disconnect is handled as a probe failure and nothing is posted, so no
        // reconnect and no callback follow.
        if (isLastmileProbeTesting()) {
            Trace.w(TAG, "onDisconnect: not needed to reconnect when last-mile probe testing!");
            onLastmileProbeFailed();
            return;
        }

        postOnUI(() -> {
            // Runs first for every reason, including the ignored reason 0.
            stopVideoForReconnect();

            // A remote leave recorded in P2P mode comes before the reason checks: any nonzero
            // reason becomes dealLeaveRoom(30207, true, true).
            if (mUserLeaveOnP2P && reason != 0) {
                Trace.i(TAG, "received onDisconnect reason: " + reason
                    + " but first received onUserLeave so call onLeaveChannel LOCAL_ERROR_CHANNEL_CLOSED");
                dealLeaveRoom(30207, true, true);
            } else if (reason == -204
                || reason == -205) {
                if (isServerRetryUseUp()) {
                    Trace.i(TAG, "reconnect server use up , so call disconnect");
                    callOnDisconnect(engineCodeToRtcCode(reason));
                } else {
                    // 仅在已加入状态下重连
                    if (mStatus == 3) {
                        Trace.w(TAG, "onDisconnect start to reConnect ");
                        postReconnectRunnable(engineCodeToRtcCode(reason), true);
                        if (reason == -204) {
                            postConnectStateChange(4, 8);
                        } else {
                            postConnectStateChange(4, 9);
                        }
                    } else {
                        Trace.w(TAG, "onDisconnect but status not joined so ignore");
                    }
                }
            } else if (reason == -209) {
                if (mMainCallback != null) {
                    Trace.i(TAG, "call onDisconnect reason: " + reason);
                    mMainCallback.onDisconnect(engineCodeToRtcCode(reason));
                } else if (mChannelCallback != null) {
                    Trace.i(TAG, "call onDisconnect reason: " + reason);
                    mChannelCallback.onDisconnect(engineCodeToRtcCode(reason));
                }
            } else if (reason == 0) {
                Trace.i(TAG, "onDisconnect reason: " + reason + " so ignore");
            } else {
                Trace.i(TAG, "onDisconnect reason: " + reason + " so call mCallback.onDisconnect");
                callOnDisconnect(engineCodeToRtcCode(reason));
            }
        });
    }

    @Override
    public void onSyncFinished(int type, long cid) {
        // Logs only; no state change or callback.
        Trace.i(TAG, "onSyncFinished type: " + type + " cid: " + cid);
    }

    @Override
    public void onFirstAudioDataReceived(long userID, long cid, long ts) {
        Trace.i(TAG, "onFirstAudioDataReceived userID: " + userID + " cid: " + cid);
        // Committed with type 0 and the engine timestamp before posting. The callback goes to the
        // extended main callback, or to the channel callback when that is absent.
        FirstPacketRecvEvent.commit(0, userID, ts, mPluginManager);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getMainCallbackEx();
            if (callbackEx != null) {
                callbackEx.onFirstAudioDataReceived(userID);
            } else if (mChannelCallback != null) {
                mChannelCallback.onFirstAudioDataReceived(userID);
            }
        });
    }
}
