/*
 * Receives the native engine's callbacks for one channel, records telemetry events through the
 * plugin manager, and passes user-facing notifications to the UI thread with postOnUI. Each
 * forwarding lambda reads getMainCallbackEx at run time and uses mChannelCallback only when that
 * returns null, so at most one listener gets each event. Connection and media-status callbacks
 * also drive recovery: restarting media, resubscribing remote audio and video, leaving the room
 * for fail-over, or scheduling a reconnect. The remote user map, the local user's audio map,
 * mStatus and oldRole are shared by these handlers and are read mostly inside the posted lambdas.
 */
package com.netease.lava.nertc.impl.channel;
import android.os.SystemClock;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCIceServerParam;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.nertc.impl.APIStatusMark;
import com.netease.lava.nertc.impl.GlobalRef;
import com.netease.lava.nertc.impl.RtcConfigParam;
import com.netease.lava.nertc.impl.RtcUserInfo;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.channel.MediaRelayStatus;
import com.netease.lava.nertc.reporter.network.FirstPacketDecodeEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketRecvEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketSentEvent;
import com.netease.lava.nertc.reporter.network.FirstRecvVideoFrameCompleteEvent;
import com.netease.lava.nertc.reporter.network.FirstVideoToRenderEvent;
import com.netease.lava.nertc.reporter.network.NetworkChangeEvent;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.video.VideoViewActionListener;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;

public class RtcChannelImpl extends NERtcChannel implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCStatsReportCallback, LastmileProbeStateObserver, VideoViewActionListener,
        APIStatusMark.APIStatusListener {
    /**
     * Log tag passed to every Trace call in these handlers.
     */
    private String TAG = "RtcChannelImpl";
    private ILavaRtcEngine mRtcEngine;
    private NERtcCallback mMainCallback;
    private NERtcChannelCallback mChannelCallback;
    /**
     * Volatile because engine threads and UI-thread lambdas both read it; onConnectUpdate only
     * attempts an ICE-timeout reconnect when it equals 3, which its log treats as the joined
     * state.
     */
    private volatile int mStatus = 1;
    /**
     * Starts at -1, so the first server role other than -1 differs from it and fires
     * onClientRoleChange(-1, role).
     */
    private volatile int oldRole = -1;
    /**
     * Must come from SystemClock.elapsedRealtime, because onFirstVideoFrameToRender subtracts it
     * from that clock to get the time since join.
     */
    private long mCallJoinTimeMs;
    /**
     * Supplies the current user role for logging and the main-channel flag passed to leaveRoom.
     */
    private RTCLoginParam mRtcLoginParam = new RTCLoginParam();
    public final RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Remote users keyed by user id; recovery handlers walk it by index, and LongSparseArray keeps
     * the keys in ascending order.
     */
    private final LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    /**
     * Dereferenced without a null check in the first-audio and first-render handlers, so it must
     * be set before those events arrive.
     */
    private RtcConfigParam mConfigParam;
    /**
     * Destination of every telemetry event committed or reported in these handlers.
     */
    private final PluginManager mPluginManager;

    /**
     * Reports the first received video packet, then notifies the listener on the UI thread. Any
     * source other than the exact screen-share id gets both the uid-only overload and the
     * main-stream typed overload; the screen-share source gets only the typed overload, with its
     * type from getVideoStreamType.
     */
    @Override
    public void onFirstVideoDataReceived(long userID, String sourceID, long elapsedTime, long cid) {
        Trace.i(TAG, "onFirstVideoDataReceived userID: " + userID + " sourceID: " + sourceID + ", streamType: " +
                changeVideoSource(getVideoStreamType(sourceID)) + " cid: " + cid + " , elapsedTime: " + elapsedTime);

        FirstPacketRecvEvent.commit(1,userID,sourceID, changeVideoSource(getVideoStreamType(sourceID)),elapsedTime,mPluginManager);
        postOnUI(() -> {
            NERtcCallbackEx callbackMain = getMainCallbackEx();
            // Any unrecognised source id counts as main here, e.g. "video-default" or "" both take
            // the main-stream branch.
            boolean noSub = !"screen-share-default".equals(sourceID);
            if (noSub) {
                if (callbackMain != null) {
                    callbackMain.onFirstVideoDataReceived(userID);
                    callbackMain.onFirstVideoDataReceived(NERtcVideoStreamType.kNERtcVideoStreamTypeMain, userID);
                } else if (mChannelCallback != null) {
                    mChannelCallback.onFirstVideoDataReceived(userID);
                    mChannelCallback.onFirstVideoDataReceived(NERtcVideoStreamType.kNERtcVideoStreamTypeMain, userID);
                }
            } else {
                if (callbackMain != null) {
                    callbackMain.onFirstVideoDataReceived(getVideoStreamType(sourceID), userID);
                } else if (mChannelCallback != null) {
                    mChannelCallback.onFirstVideoDataReceived(getVideoStreamType(sourceID), userID);
                }
            }
        });

    }

    /**
     * Audio counterpart of the first-decode report; the listener gets a single uid-only callback.
     */
    @Override
    public void onFirstAudioFrameDecoded(long userID, long timeMs, long elapsedTime, long cid) {
        Trace.i(TAG, "onFirstAudioFrameDecoded userID: " + userID + " timeMs: " + timeMs + " elapsedTime: " + elapsedTime + " cid: " + cid);
        // The engine timestamp is shifted by the plugin manager's event time offset before
        // reporting, and the audio auto-subscribe setting is recorded with it.
        FirstPacketDecodeEvent.commit(0,timeMs + mPluginManager.getEventDiffTimeMS(),userID ,elapsedTime,mConfigParam.isAutoSubscribeAudio, mPluginManager);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getMainCallbackEx();
            if (callbackEx != null) {
                callbackEx.onFirstAudioFrameDecoded(userID);
            } else if (mChannelCallback != null) {
                mChannelCallback.onFirstAudioFrameDecoded(userID);
            }
        });
    }

    /**
     * Same main and screen-share split as onFirstVideoDataReceived, but the screen-share branch
     * always reports kNERtcVideoStreamTypeSub instead of asking getVideoStreamType.
     */
    @Override
    public void onFirstVideoFrameDecoded(long userID, String sourceID, long timeMs, int width, int height, long elapsedTime, long cid) {
        Trace.i(TAG, "onFirstVideoFrameDecoded userID: " + userID +
                " sourceID: " + sourceID + ", streamType: " +
                changeVideoSource(getVideoStreamType(sourceID)) +
                " timeMs: " + timeMs + " width: " + width
                + " height: " + height + " elapsedTime: " + elapsedTime + " cid: " + cid);
        // Shifts timeMs by the same offset as the audio decode report; the auto-subscribe argument
        // is the constant false rather than a config value.
        FirstPacketDecodeEvent.commit(1,timeMs + mPluginManager.getEventDiffTimeMS(),userID, sourceID, changeVideoSource(getVideoStreamType(sourceID)),elapsedTime,false, mPluginManager);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getMainCallbackEx();
            boolean noSub = !"screen-share-default".equals(sourceID);
            if (noSub) {
                if (callbackEx != null) {
                    callbackEx.onFirstVideoFrameDecoded(userID, width, height);
                    callbackEx.onFirstVideoFrameDecoded(NERtcVideoStreamType.kNERtcVideoStreamTypeMain, userID, width, height);
                } else if (mChannelCallback != null) {
                    mChannelCallback.onFirstVideoFrameDecoded(userID, width, height);
                    mChannelCallback.onFirstVideoFrameDecoded(NERtcVideoStreamType.kNERtcVideoStreamTypeMain, userID, width, height);
                }
            } else {
                if (callbackEx != null) {
                    callbackEx.onFirstVideoFrameDecoded(NERtcVideoStreamType.kNERtcVideoStreamTypeSub, userID, width, height);
                } else if (mChannelCallback != null) {
                    mChannelCallback.onFirstVideoFrameDecoded(NERtcVideoStreamType.kNERtcVideoStreamTypeSub, userID, width,
                            height);
                }
            }
        });
    }

    /**
     * Only telemetry: no listener is told about a completed first frame.
     */
    @Override
    public void onFirstVideoCompleteFrameReceived(long userID, String sourceID, long timeMs, long elapsedTime, long cid) {

        Trace.i(TAG, "onFirstVideoCompleteFrameReceived userID: " + userID + " sourceID: " + sourceID + " timeMs: " + timeMs + "cid: " + cid + " elapsedTime: " + elapsedTime);
         FirstRecvVideoFrameCompleteEvent firstEvent = new FirstRecvVideoFrameCompleteEvent(userID,sourceID, changeVideoSource(getVideoStreamType(sourceID)), elapsedTime);
         //这里不用移动线程
         mPluginManager.reportEvent(firstEvent);
    }

    /**
     * Only telemetry: builds a render event with the subscribe timing and the video auto-subscribe
     * setting; timeMs and cid are only logged.
     */
    @Override
    public void onFirstVideoFrameToRender(long userID, String sourceID,
                                          boolean produceByAutoPub, long produceTime, long timeMs, long elapsedTime, long subscribeElapsedTime, long cid) {
        Trace.i(TAG, "onFirstVideoFrameToRender userID: " + userID
                + " sourceID: " + sourceID
                + " autoPub: " + produceByAutoPub
                + " produceTime: " + produceTime
                + " timeMs: " + timeMs
                + " elapsedTime: " + elapsedTime
                + " subscribeTime: " + subscribeElapsedTime
                + " cid: " + cid);
        FirstVideoToRenderEvent firstVideoToRenderEvent = new FirstVideoToRenderEvent().setRemoteUid(userID)
                .setSourceId(sourceID)
                .setProduceByAutoPub(produceByAutoPub)
                .setProduceTime(produceTime)
                .setElapsedTime(elapsedTime)
                .setSubscribeElapsedTime(subscribeElapsedTime)
                .setStreamType(changeVideoSource(getVideoStreamType(sourceID)))
                .setSinceJoin(SystemClock.elapsedRealtime() - mCallJoinTimeMs)
                .setAutoSub(mConfigParam.mAutoSubscribeVideo);
        mPluginManager.reportEvent(firstVideoToRenderEvent);
    }

    /**
     * Forwards SEI text without logging or telemetry; cid is not passed on.
     */
    @Override
    public void onRecvSEIMsg(long userID, String seiMsg, long cid) {

        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getMainCallbackEx();
            if (callbackEx != null) {
                callbackEx.onRecvSEIMsg(userID, seiMsg);
            } else if (mChannelCallback != null) {
                mChannelCallback.onRecvSEIMsg(userID, seiMsg);
            }
        });
    }

    /**
     * Only telemetry; timeMs and cid are only logged.
     */
    @Override
    public void onFirstAudioDataSent(long timeMs, long cid, String sourceId) {

        Trace.i(TAG, "onFirstAudioDataSent timeMs: " + timeMs + " cid: " + cid + " , sourceId : " + sourceId);
        FirstPacketSentEvent.commit(0,sourceId, mPluginManager);
    }

    /**
     * Video counterpart of onFirstAudioDataSent, committing 1 where the audio path commits 0.
     */
    @Override
    public void onFirstVideoDataSent(long timeMs, String sourceId, long cid) {
        Trace.i(TAG,
                "onFirstVideoDataSent timeMs: " + timeMs + " sourceId: " + sourceId + " cid: " + cid);
        FirstPacketSentEvent.commit(1,sourceId, mPluginManager);

    }

    /**
     * Handles connection changes on the UI thread. An active lastmile probe takes priority: the
     * probe is marked failed and no recovery runs.
     */
    @Override
    public void onConnectUpdate(int status, long cid) {
        Trace.i(TAG, "onConnectUpdate status: " + status + " cid: " + cid);

        postOnUI(() -> {
            if (isLastmileProbeTesting()) {
                Trace.w(TAG, "onConnectUpdate when lastmile probe testing in kRtcICEConnectionMediaFailOver so return");
                onLastmileProbeFailed();
                return;
            }
            if (mRtcEngine == null) {
                Trace.w(TAG, "onConnectUpdate but engine is null");
                return;
            }
            // 1: media fail over, 0: force fail over, -210: ICE connection timeout
            if (status == 1) {
                Trace.w(TAG, "onConnectUpdate in kRtcICEConnectionMediaFailOver so stop all and start all");
                // Media is restarted before the user is resubscribed, so the resubscribe runs
                // against restarted media.
                restartMedia("onConnectUpdate");
                // Only the entry at index 0, the lowest remote user id, is resubscribed by this
                // branch.
                RtcUserInfo userInfo = mUserSparseArray.size() > 0 ? mUserSparseArray.valueAt(0) : null;
                if (userInfo != null) {
                    // The source ids and subscribe profiles are read before unsubscribing, so the
                    // later subscribe calls reuse the settings the user had.
                    RtcUserInfo.VideoInfo videoInfo = getVideoInfo(userInfo, "video-default");
                    RtcUserInfo.VideoInfo videoInfoSub = getVideoInfo(userInfo, "screen-share-default");
                    // Tears down audio, main video and screen share, then subscribes them again in
                    // the same order.
                    subscribeSingleUserAllAudio(userInfo, false, false, false);
                    unsubscribeVideoInner(userInfo, videoInfo.sourceId, false, NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
                    unsubscribeVideoInner(userInfo, videoInfoSub.sourceId, false, NERtcVideoStreamType.kNERtcVideoStreamTypeSub);
                    subscribeSingleUserAllAudio(userInfo, true, false, false);
                    subscribeVideoInner(userInfo, videoInfo.sourceId, videoInfo.subProfile, false, NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
                    subscribeVideoInner(userInfo, videoInfoSub.sourceId, videoInfoSub.subProfile, false, NERtcVideoStreamType.kNERtcVideoStreamTypeSub);
                }
            } else if (status == 0) {
                Trace.w(TAG, "onConnectUpdate in kRtcICEConnectionForceFailOver so leaveRoom for fail over");
                // Force fail-over leaves the room with reason 1 on this channel.
                mRtcEngine.leaveRoom(1, getChannelId(), mRtcLoginParam.isMainChannel());
            } else if (status == -210) {
                // An ICE timeout only attempts recovery when a network is present and the channel
                // status is 3.
                NetworkMonitorAutoDetect.ConnectionType networkType = NetworkMonitor.getInstance().getCurrentConnectionType();
                if (networkType != NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE) {
                    if (mStatus == 3) {
                        // Once server retries are used up, the timeout is reported as a disconnect
                        // instead of a reconnect.
                        if (isServerRetryUseUp()) {
                            Trace.w(TAG, "onConnectUpdate in kRtcICEConnectionTimeout , but server up");
                            callOnDisconnect(engineCodeToRtcCode(status));
                        } else {
                            Trace.w(TAG, "onConnectUpdate in kRtcICEConnectionTimeout so so clear relay and reconnect");
                            // Stops every local audio track that is running before the reconnect,
                            // using the same audio type it was started with.
                            for (int i = 0; i < mUserSelf.audioMap.size(); i++) {
                                RtcUserInfo.AudioInfo audioInfo = mUserSelf.audioMap.valueAt(i);
                                if (audioInfo != null && audioInfo.isAudioStarted) {
                                    stopLocalAudioInternal(audioInfo.audioType, "onConnectUpdate#" + status);
                                }
                            }
                            stopVideoForReconnect();
                            // An empty ICE server parameter clears the relay server, as the log
                            // above says, before the reconnect is posted.
                            mRtcEngine.updateRelayServerURL(new RTCIceServerParam(), getChannelId());
                            postReconnectRunnable(engineCodeToRtcCode(status), true);
                            postConnectStateChange(4, 9);
                        }
                    } else {
                        Trace.w(TAG, "onConnectUpdate in kRtcICEConnectionTimeout but stats not joined so ignore ，" +
                                " stats : " + mStatus);
                    }
                } else {
                    // With no network the disconnect is reported first; the log only records the
                    // network type.
                    callOnDisconnect(engineCodeToRtcCode(status));
                    Trace.w(TAG, "onConnectUpdate in kRtcICEConnectionTimeout but networkType is: " +
                            NetworkChangeEvent.getNetwork(networkType) + " so ignore");
                }
            }
        });

    }

    /**
     * Forwards live-stream state for a push task; cid is not passed on.
     */
    @Override
    public void onLiveStreamState(String taskId, String pushUrl, int liveState, long cid) {
        Trace.i(TAG, "onLiveStreamState taskId: " + taskId + " liveState: " + liveState + " cid: " + cid);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getMainCallbackEx();
            if (callbackEx != null) {
                callbackEx.onLiveStreamState(taskId, pushUrl, liveState);
            } else if (mChannelCallback != null) {
                mChannelCallback.onLiveStreamState(taskId, pushUrl, liveState);
            }
        });
    }

    /**
     * Only logged; no listener or state is affected.
     */
    @Override
    public void onAsyncCallFinish(int type, int result, long remoteUid, Object param, long cid) {

        Trace.i(TAG, "onAsyncCallFinish type: " + type + " result: " + result + " remoteUid: " + remoteUid + " cid: " + cid);

    }

    /**
     * On the UI thread, status 0 restarts media and status 1 resubscribes. A positive userId
     * targets that user, otherwise every user in the map. mediaType 0 means audio, 1 or 2 video,
     * and 100 both; e.g. status 1, userId 0 and type 100 resubscribes all users' audio, then all
     * users' video.
     */
    @Override
    public void onMediaConnectionStatusUpdate(int mediaStatus, long userId, int mediaType, long cid) {
        Trace.i(TAG, "onMediaConnectionStatusUpdate mediaStatus: " + mediaStatus + " userId: " + userId + " mediaType: " + mediaType + " cid: " + cid);
        postOnUI(() -> {
            if (mediaStatus == 0) {
                restartMedia("onMediaConnectionStatusUpdate");
            } else if (mediaStatus == 1) {
                if (userId > 0) {
                    RtcUserInfo userInfo = mUserSparseArray.get(userId);
                    if (userInfo == null) {
                        // Ignores an update for a user that is not in the map.
                        return;
                    }
                    if (mediaType == 0 || mediaType == 100) {
                        subscribeSingleUserAllAudio(userInfo, true, false, false);
                    }
                    if (mediaType == 1 || mediaType == 2 || mediaType == 100) {
                        tryReSubscribeVideo(userId);
                    }
                } else {
                    if (mediaType == 0 || mediaType == 100) {
                        for (int i = 0; i < mUserSparseArray.size(); i++) {
                            RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
                            if (userInfo != null) {
                                subscribeSingleUserAllAudio(userInfo, true, false, false);
                            }
                        }
                    }
                    if (mediaType == 1 || mediaType == 2 || mediaType == 100) {
                        // The size is read once before the loop starts.
                        int len = mUserSparseArray.size();
                        for (int i = 0; i < len; i++) {
                            tryReSubscribeVideo(mUserSparseArray.keyAt(i));
                        }
                    }
                }
            }
        });
    }

    /**
     * Unlike onConnectUpdate, the lastmile probe check runs on the calling thread, so the probe
     * failure is raised before anything is posted.
     */
    @Override
    public void onSignalRestart(long cid) {
        Trace.i(TAG, "onSignalRestart cid: " + cid);
        if (isLastmileProbeTesting()) {
            onLastmileProbeFailed();
            return;
        }
        postOnUI(() -> {
            Trace.i(TAG, "onSignalRestart , so call reJoinInternal");
            // Rejoins with reason 11.
            reJoinInternal(11);
        });

    }

    /**
     * Applies a server role change on the UI thread. Role 0 republishes media every time, even
     * when unchanged; the listener is told only when the role differs. Example: oldRole -1 and
     * role 0 publishes, calls onClientRoleChange(-1, 0) and stores 0; a second 0 logs a warning,
     * publishes again, and sends no callback.
     */
    @Override
    public void onUserRoleChanged(int role, long cid) {
        Trace.i(TAG, "onUserRoleChanged , server role : " + role + " , current : " + mRtcLoginParam.getUserRole() + " , old : " + oldRole + " cid: " + cid);
        postOnUI(() -> {
            if (role == oldRole) {
                Trace.w(TAG, "onUserRoleChanged warning , role is same  ,  role : " + role + " , oldRole : " + oldRole);
            }
            if (role == 0) {
                publishMediaAuto("onUserRoleChanged");
            }
            if (role != oldRole) {
                if (isMainChannel()) {
                    // The main channel reports through mMainCallback, which is not null-checked;
                    // other channels use mChannelCallback only when it is set.
                    mMainCallback.onClientRoleChange(oldRole, role);
                } else if (mChannelCallback != null) {
                    mChannelCallback.onClientRoleChange(oldRole, role);
                }
            }
            oldRole = role;
            // Called on every path, changed or not, so a pending role-change API mark is always
            // completed.
            changeRoleApiMarkDone();
        });

    }

    /**
     * Reports the relay-start result. Code 0 gives state 2 and event 2; any other code clears the
     * relay info and gives state 3 and event 100. The relay API mark is completed on both paths.
     */
    @Override
    public void onMediaRelayStart(long userID, long roomID, String roomName, int code, String errorMsg, long srcRoomID) {
        Trace.i(TAG, "onMediaRelayStart，roomName:" + roomName + " roomID:" + roomID + " code:" + code + " errorMsg:" + errorMsg + " srcRoomID: " + srcRoomID);
        // E.g. code 0 and message "ok" give "0_ok".
        String  errMsg = code + "_" + errorMsg;
        // Telemetry always records state 2, whether or not the start succeeded.
        MediaRelayStatus.Commit(mUserSelf.userId, GlobalRef.channelId, System.currentTimeMillis(), userID,roomID,2, roomName, errMsg , mPluginManager);
        postOnUI(() -> {
            if (code == 0) {
                NERtcCallbackEx callbackEx = getMainCallbackEx();
                if (callbackEx != null) {
                    callbackEx.onMediaRelayStatesChange(2, roomName);
                    callbackEx.onMediaRelayReceiveEvent(2 , engineCodeToRtcCode(code), roomName);
                } else if (mChannelCallback != null) {
                    mChannelCallback.onMediaRelayStatesChange(2, roomName);
                    mChannelCallback.onMediaRelayReceiveEvent(2 , engineCodeToRtcCode(code), roomName);
                }
            } else {
                clearMediaRelayInfo();
                NERtcCallbackEx callbackEx = getMainCallbackEx();
                if (callbackEx != null) {
                    callbackEx.onMediaRelayStatesChange(3, roomName);
                    callbackEx.onMediaRelayReceiveEvent(100 ,engineCodeToRtcCode(code), roomName);
                } else if (mChannelCallback != null) {
                    mChannelCallback.onMediaRelayStatesChange(3, roomName);
                    mChannelCallback.onMediaRelayReceiveEvent(100 ,engineCodeToRtcCode(code), roomName);
                }
            }
            mediaRelayApiMarkDone();
        });
    }

    /**
     * Reports relay stop as state 0 and event 0 whatever the code is; unlike the start handler it
     * neither clears relay info nor completes the relay API mark.
     */
    @Override
    public void onMediaRelayStop(long userID, long roomID, String roomName, int code, String errorMsg, long srcRoomID) {
        Trace.i(TAG, "onMediaRelayStop，roomName:" + roomName + " roomID:" + roomID + " code:" + code + " errorMsg:" + errorMsg + " srcRoomID: " + srcRoomID);
        // Built the same way as in onMediaRelayStart, e.g. code 5 and "closed" give "5_closed".
        String errMsg = code+"_"+errorMsg;
        MediaRelayStatus.Commit(mUserSelf.userId, GlobalRef.channelId, System.currentTimeMillis(), userID,roomID, 0, roomName, errMsg, mPluginManager);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getMainCallbackEx();
            if (callbackEx != null) {
                callbackEx.onMediaRelayStatesChange(0, roomName);
                callbackEx.onMediaRelayReceiveEvent(0 , engineCodeToRtcCode(code), roomName);
            } else if (mChannelCallback != null) {
                mChannelCallback.onMediaRelayStatesChange(0, roomName);
                mChannelCallback.onMediaRelayReceiveEvent(0 , engineCodeToRtcCode(code), roomName);
            }
        });
    }

}
