/*
 * Receives callbacks from the real-time engine and its stats, audio-device and network observers,
 * records report events, and passes the results to the app's NERtcCallbackEx on the UI handler.
 * Most handlers log and report on the calling thread, then do the real work inside a task posted
 * with postOnUI or mUIHandler, so the shared state is changed from posted tasks. That state is the
 * remote-user cache mUserSparseArray, the local user mUserSelf, the status mStatus, and the mixing
 * and effect tasks. A disconnect or ICE timeout leads to one path: stop local video, queue a
 * single ReconnectRunnable, then post a connection-state change. Media restarts and fail-over call
 * the private subscribe helpers to re-subscribe cached users from the flags stored on each
 * RtcUserInfo.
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
import com.netease.lava.api.model.RTCAudioLevelInfo;
import com.netease.lava.api.model.RTCIceServerParam;
import com.netease.lava.base.thread.CancelableTask;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketDecodeEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketRecvEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketSentEvent;
import com.netease.lava.nertc.reporter.network.FirstRecvVideoFrameCompleteEvent;
import com.netease.lava.nertc.reporter.network.FirstVideoToRenderEvent;
import com.netease.lava.nertc.reporter.network.NetworkChangeEvent;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;

/**
 * 类NERtc的实现。
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback {

    /**
     * Engine that subscription, mix-task and room calls go to. The two subscribe helpers return an
     * error code instead of calling it when it is null.
     */
    private ILavaRtcEngine mRtcEngine;
    /**
     * Used directly by onLiveStreamState and onRecvSEIMsg. The other handlers reach the UI thread
     * through postOnUI.
     */
    private Handler mUIHandler;
    //当前用户的信息
    private RtcUserInfo mUserSelf = new RtcUserInfo();
    //用来存储远端UID的列表
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    //服务端同步下来的用户，同步完成后与本地缓存对比
    private LongSparseArray<Long> mUserServerTmp = new LongSparseArray<>();
    //状态机
    private volatile int mStatus = 1;
    //断线后进行的重连任务
    private CancelableTask mReconnectRunnable;
    /**
     * One of the flags that let subscribeAudioInner subscribe a remote user. It is also passed
     * into the first-audio-decode report.
     */
    private boolean mAutoSubscribeAudio = true;
    //自动订阅所有音频流
    private boolean mAutoSubscribeAllAudio = false;
    // p2p 下先收到了远端的 onUserLeave
    private boolean mUserLeaveOnP2P = false;
    //是否回调音量
    private boolean mIsAudioLevelCallback = false;
    /**
     * The single music mixing task. onAudioMixTaskStateChanged and onTimestampUpdate match an
     * engine taskId against it before anything else.
     */
    private RtcAudioTask mAudioMixingTask;
    /**
     * Effect tasks are found by the taskId stored in each value, using a linear scan, not by the
     * map key.
     */
    private LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();
    // 是否因为切换节点而离开房间
    private volatile boolean mFailOverLeave = false;

    /**
     * Cancels and unposts any pending reconnect before posting a new one. Two calls in a row leave
     * only the second task queued.
     */
    private void postReconnectRunnable() {
        if (mReconnectRunnable != null) {
            mReconnectRunnable.cancel();
            removeCallbacksOnUI(mReconnectRunnable);
        }
        mReconnectRunnable = new ReconnectRunnable("Reconnect");
        postOnUI(mReconnectRunnable);
    }

    /**
     * Looks up the local camera source ("video-default") and the screen-share source separately.
     * It stops only the ones marked as started, so a source that never started is not stopped.
     */
    private void stopVideoForReconnect() {
        RtcUserInfo.VideoInfo localVideo = getVideoInfo(mUserSelf, "video-default");
        if (localVideo.isVideoStarted) {
            stopLocalVideoInternal();
        }

        RtcUserInfo.VideoInfo localScreen = getVideoInfo(mUserSelf, "screen-share-default");
        if (localScreen.isVideoStarted) {
            stopLocalScreenInternal();
        }
    }

    /**
     * The report event and the log run on the engine's thread. The choice between leaving,
     * reconnecting, ignoring and notifying runs on the UI thread.
     */
    @Override
    public void onDisconnect(int reason) {
        FunctionEvent.commit(FunctionEvent.FUNCTION_ON_DISCONNECT, true, String.valueOf(reason));
        Trace.i("NERtcImpl", "onDisconnect reason: " + reason + " remoteUserLeaveOnP2P: " + mUserLeaveOnP2P);
        postOnUI(() -> {
            // 重连之前，先停止本地视频
            stopVideoForReconnect();
            // This check comes first. After a remote leave in p2p mode, any nonzero reason ends
            // the room with 30207 instead of trying to reconnect.
            if (mUserLeaveOnP2P && (reason != 0)) {
                Trace.i("NERtcImpl", "received onDisconnect reason: " + reason + " but first received onUserLeave so call onLeaveChannel LOCAL_ERROR_CHANNEL_CLOSED");
                dealLeaveRoom(30207, true, true);
            } else if ((reason == -204) ||
                    (reason == -205)) {
                // The retry budget is checked before the status. Once server retries are used up,
                // reason -204 or -205 ends in a disconnect callback even while joined.
                if (isServerRetryUseUp()) {
                    Trace.i("NERtcImpl", "reconnect server use up , so call disconnect");
                    callOnDisconnect(engineCodeToRtcCode(reason));
                } else if (mStatus == 3) {
                    Trace.w("NERtcImpl", "onDisconnect start to reConnect ");
                    postReconnectRunnable();
                    // The connection-state change carries a different second value for each
                    // reason: -204 posts (4, 8) and -205 posts (4, 9).
                    if (reason == -204) {
                        postConnectStateChange(4, 8);
                    } else {
                        postConnectStateChange(4, 9);
                    }

                } else {
                    Trace.w("NERtcImpl", "onDisconnect but status not joined so ignore");
                }
            } else if (reason == 0) {
                // Reason 0 neither reconnects nor notifies the app.
                Trace.i("NERtcImpl", "onDisconnect reason: " + reason + " so ignore");
            } else {
                Trace.i("NERtcImpl", "onDisconnect reason: " + reason + " so call mCallback.onDisconnect");
                callOnDisconnect(engineCodeToRtcCode(reason));
            }
        });
    }

    /**
     * Only sync type 0 is handled. Cached remote users missing from the server's list get
     * userLeave, so a cache of {10, 20, 30} against a server list of {10, 30} ends with
     * userLeave(20, 0).
     */
    @Override
    public void onSyncFinished(final int type) {
        Trace.i("NERtcImpl", "onSyncFinished type: " + type);
        postOnUI(() -> {
            if (type == 0) {
                try {
                    // Missing users are collected first and left in a second loop. userLeave,
                    // which the log says removes the cache entry, then never runs while
                    // mUserSparseArray is being iterated.
                    LongSparseArray<RtcUserInfo> tmp = new LongSparseArray<>();
                    int len = mUserSparseArray.size();
                    for (int i = 0; i < len; i++) {
                        // 本地缓存中有但服务端没有的用户
                        RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
                        if (mUserServerTmp.get(userInfo.userId) == null) {
                            tmp.put(userInfo.userId, userInfo);
                        }
                    }

                    int len1 = tmp.size();
                    for (int i = 0; i < len1; i++) {
                        RtcUserInfo userInfo = tmp.valueAt(i);
                        Trace.i("NERtcImpl", "onSyncFinished user: " + userInfo.userId + " not in server so remove cache and call onUserLeave");
                        userLeave(userInfo.userId, 0);
                    }
                    // Cleared so the next sync starts from an empty server list. Because the clear
                    // sits inside the try, an exception leaves the old entries in place.
                    mUserServerTmp.clear();
                } catch (Exception e) {
                    Trace.w("NERtcImpl", "onSyncFinished error: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onFirstAudioDataReceived(long userID) {
        Trace.i("NERtcImpl", "onFirstAudioDataReceived userID: " + userID);
        // Reported with type 0 for audio. The app callback runs later on the UI thread.
        FirstPacketRecvEvent.commit(0, userID);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onFirstAudioDataReceived(userID);
            }
        });
    }

    @Override
    public void onFirstVideoDataReceived(long userID, String sourceID) {
        Trace.i("NERtcImpl", "onFirstVideoDataReceived userID: " + userID + ", sourceID : " + sourceID);
        // Reported with type 1 and the source id, but the app callback gets only the user id.
        FirstPacketRecvEvent.commit(1, userID, sourceID);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onFirstVideoDataReceived(userID);
            }
        });
    }

    @Override
    public void onFirstAudioFrameDecoded(long userID, long timeMs, long elapsedTime) {
        Trace.i("NERtcImpl", "onFirstAudioFrameDecoded userID: " + userID + " timeMs: " + timeMs + " , elapsedTime: " + elapsedTime);
        // The decode time is shifted by the plugin's event time offset before reporting. The last
        // argument carries the auto-subscribe flag for audio.
        FirstPacketDecodeEvent.commit(0, timeMs + PluginManager.getEventDiffTimeMS(), userID, elapsedTime, mAutoSubscribeAudio);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onFirstAudioFrameDecoded(userID);
            }
        });
    }

    @Override
    public void onFirstVideoFrameDecoded(long userID, String sourceID, long timeMs, int width, int height, long elapsedTime) {
        Trace.i("NERtcImpl", "onFirstVideoFrameDecoded userID: " + userID + " width: " + width + " height: " + height + " timeMs: " + timeMs + " sourceID: " + sourceID + " elapsedTime: " + elapsedTime);
        // Same shift as for audio, but the last flag is always false for video. The callback gets
        // only the user and the frame size.
        FirstPacketDecodeEvent.commit(1, timeMs + PluginManager.getEventDiffTimeMS(), userID, sourceID, elapsedTime, false);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onFirstVideoFrameDecoded(userID, width, height);
            }
        });
    }

    /**
     * Only reported to the plugin. No app callback is made, and timeMs is not used.
     */
    @Override
    public void onFirstVideoCompleteFrameReceived(long userID, String sourceID, long timeMs) {
        PluginManager.reportEvent(new FirstRecvVideoFrameCompleteEvent(userID, sourceID));
    }

    /**
     * Only the elapsed time goes into the render report. timeMs is not used.
     */
    @Override
    public void onFirstVideoFrameToRender(long userID, String sourceID, long timeMs, long elapsedTime) {
        PluginManager.reportEvent(new FirstVideoToRenderEvent(userID, sourceID, elapsedTime));
    }

    @Override
    public void onFirstAudioDataSent(long timeMs) {
        Trace.i("NERtcImpl", "onFirstAudioDataSent timeMs: " + timeMs);
        // First-sent events are logged and reported, and the app is not notified.
        FirstPacketSentEvent.commit(0);
    }

    @Override
    public void onFirstVideoDataSent(long timeMs, String sourceId) {
        Trace.i("NERtcImpl", "onFirstVideoDataSent timeMs: " + timeMs + " , sourceId : " + sourceId);
        FirstPacketSentEvent.commit(1, sourceId);
    }

    /**
     * Status 1 (media fail-over in the log) restarts media and re-subscribes one remote user.
     * Status 0 leaves the room for fail-over. Status 2 (ICE timeout) may trigger a reconnect.
     */
    @Override
    public void onConnectUpdate(final int status) {
        Trace.i("NERtcImpl", "onConnectUpdate: " + status);
        postOnUI(() -> {
            if (status == 1) {
                if (mRtcEngine != null) {
                    Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionMediaFailOver so stop all and start all");
                    restartMedia("onConnectUpdate");

                    // Only the entry at index 0, the smallest cached user id, is re-subscribed
                    // here.
                    RtcUserInfo rtcUserInfo = mUserSparseArray.size() > 0 ? mUserSparseArray.valueAt(0) : null;
                    if (rtcUserInfo != null) {
                        RtcUserInfo.VideoInfo localVideo = getVideoInfo(rtcUserInfo, "video-default");
                        RtcUserInfo.VideoInfo localScreen = getVideoInfo(rtcUserInfo, "screen-share-default");
                        // setFlag is false, so isAudioSubscribed stays true. shouldSub in
                        // subscribeAudioInner then holds, and the subscribe call below
                        // re-subscribes even with every auto-subscribe flag off.
                        unsubscribeAudioInner(rtcUserInfo, false);
                        if (localVideo.isVideoSubscribed) {
                            mRtcEngine.unsubscribeVideo(rtcUserInfo.userId, localVideo.sourceId);
                        }

                        if (localScreen.isVideoSubscribed) {
                            mRtcEngine.unsubscribeVideo(rtcUserInfo.userId, localScreen.sourceId);
                        }

                        // Video is re-subscribed with each source's stored profile. The render is
                        // then re-initialized and attached again.
                        subscribeAudioInner(rtcUserInfo, false);
                        if (localVideo.isVideoSubscribed) {
                            mRtcEngine.subscribeVideo(rtcUserInfo.userId, localVideo.subProfile, localVideo.sourceId);
                            initRender(rtcUserInfo.userId, localVideo.videoRender, localVideo.videoType);
                            mRtcEngine.setRemoteVideoRender(localVideo.videoRender, rtcUserInfo.userId, localVideo.sourceId);
                        }
                        if (localScreen.isVideoSubscribed) {
                            mRtcEngine.subscribeVideo(rtcUserInfo.userId, localScreen.subProfile, localScreen.sourceId);
                            initRender(rtcUserInfo.userId, localScreen.videoRender, localVideo.videoType);
                            mRtcEngine.setRemoteVideoRender(localScreen.videoRender, rtcUserInfo.userId, localScreen.sourceId);
                        }
                    }
                }
            } else if (status == 0) {
                Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionForceFailOver so leaveRoom for fail over");
                // Set before leaveRoom. The volatile flag is then visible to whatever handles the
                // leave that follows.
                mFailOverLeave = true;
                mRtcEngine.leaveRoom(1);
            } else if (status == 2) {
                // A timeout with no network connection is ignored and does not reconnect.
                NetworkMonitorAutoDetect.ConnectionType networkType = NetworkMonitor.getInstance().getCurrentConnectionType();
                if (networkType != NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE) {
                    if (mStatus == 3) {
                        if (isServerRetryUseUp()) {
                            Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionTimeout , but server up");
                            callOnDisconnect(engineCodeToRtcCode(status));
                        } else {
                            Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionTimeout so so clear relay and reconnect");
                            // Audio and video are stopped before the relay is reset and the
                            // reconnect is posted.
                            if (mUserSelf.isAudioStarted) {
                                mRtcEngine.stopAudio();
                            }
                            stopVideoForReconnect();
                            // A freshly built RTCIceServerParam is sent to updateRelayServerURL,
                            // which the log describes as clearing the relay.
                            RTCIceServerParam param = new RTCIceServerParam();
                            mRtcEngine.updateRelayServerURL(param);

                            postReconnectRunnable();
                            postConnectStateChange(4, 9);
                        }
                    } else {
                        Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionTimeout but stats not joined so ignore ， stats : " + mStatus);
                    }
                } else {
                    Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionTimeout but networkType is: " + NetworkChangeEvent.getNetwork(networkType) + " so ignore");
                }
            }
        });
    }

    /**
     * The music task is matched first, then the effect tasks; an unknown taskId is ignored. Reason
     * 0 means playback finished. A finished task that still has loops left, or is set to loop
     * without end, is removed, rebuilt and re-added instead of being reported.
     */
    @Override
    public void onAudioMixTaskStateChanged(long taskId, int reason) {
        Trace.i("NERtcImpl", "onAudioMixTaskStateChanged taskId: " + taskId + " reason: " + reason);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if ((mAudioMixingTask != null) && (taskId == mAudioMixingTask.taskId)) {
                if (reason == 0) {
                    //start played completely ,need loop
                    if (mAudioMixingTask.loopCount > 1 || mAudioMixingTask.looped) {
                        if (mRtcEngine != null) {
                            mRtcEngine.removeMixTask(mAudioMixingTask.taskId);
                            createAudioMixingTask(mAudioMixingTask, "onAudioMixTaskStateChanged createAudioMixingTask : ");
                            mRtcEngine.addMixTask(mAudioMixingTask.taskId);
                            // Decremented after the task is re-added. A looped task keeps counting
                            // down but never stops, because looped stays true.
                            mAudioMixingTask.loopCount = mAudioMixingTask.loopCount - 1;
                            Trace.i("NERtcImpl", "onAudioMixTaskStateChanged taskId: " + taskId + " seekMixTask,loopCount: " + mAudioMixingTask.loopCount + " looped: " + mAudioMixingTask.looped);
                        }
                    } else {
                        if (callbackEx != null) {
                            callbackEx.onAudioMixingStateChanged(reason);
                        }
                    }
                } else {
                    // Any nonzero reason is passed straight to the app without retrying.
                    Trace.e("NERtcImpl", "onAudioMixTaskStateChanged taskId: " + taskId + " error: " + reason);
                    if (callbackEx != null) {
                        callbackEx.onAudioMixingStateChanged(reason);
                    }
                }
            } else {
                // Linear scan over the effect values, matched by the engine taskId.
                RtcAudioTask effect = null;
                int len = mAudioEffectTasks.size();
                for (int i = 0; i < len; i++) {
                    RtcAudioTask task = mAudioEffectTasks.valueAt(i);
                    if (task.taskId == taskId) {
                        effect = task;
                        break;
                    }
                }

                if (effect != null) {
                    if (reason == 0) {
                        if (effect.loopCount > 1 || effect.looped) {
                            if (mRtcEngine != null) {
                                mRtcEngine.removeMixTask(effect.taskId);
                                createAudioMixingTask(effect, "onAudioMixTaskStateChanged createAudioMixingTask for effect: ");
                                mRtcEngine.addMixTask(effect.taskId);
                                effect.loopCount = effect.loopCount - 1;
                            }
                        } else {
                            // Effects report finishing and errors through the same callback, keyed
                            // by the app's externalId rather than the engine taskId.
                            if (callbackEx != null) {
                                callbackEx.onAudioEffectFinished(effect.externalId);
                            }
                        }
                    } else {
                        if (callbackEx != null) {
                            callbackEx.onAudioEffectFinished(effect.externalId);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onTimestampUpdate(long taskId, long timestampMs) {
        // Timestamps are forwarded only for the music task. Updates for effect tasks are dropped.
        postOnUI(() -> {
            if ((mAudioMixingTask != null) && (mAudioMixingTask.taskId == taskId)) {
                NERtcCallbackEx callbackEx = getCallbackEx();
                if (callbackEx != null) {
                    callbackEx.onAudioMixingTimestampUpdate(timestampMs);
                }
            }
        });
    }

    @Override
    public int onRecordingAudioLevelStats(int level) {
        // Runs only when level callbacks are on and a callback exists at call time. The callback
        // is looked up again on the UI thread because it may be removed before the task runs.
        if (mIsAudioLevelCallback) {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                postOnUI(() -> {
                    NERtcCallbackEx callbackEx1 = getCallbackEx();
                    if (callbackEx1 != null) {
                        // Reports 0 unless the local audio is started and not muted. For example,
                        // a level of 80 while muted is sent as 0.
                        callbackEx1.onLocalAudioVolumeIndication(!mUserSelf.isAudioMuted && mUserSelf.isAudioStarted ? level : 0);
                    }
                });
            }
        }
        // Always returns 0, whatever path is taken.
        return 0;
    }

    @Override
    public int onPlayoutAudioLevelStats(RTCAudioLevelInfo[] audioLevelInfos, int count, int totalLevel) {
        if (mIsAudioLevelCallback) {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                // The array has count slots, but the loop walks every element of audioLevelInfos.
                // The input must therefore hold exactly count entries.
                NERtcAudioVolumeInfo[] infos = new NERtcAudioVolumeInfo[count];
                // With count 0, nothing is posted and the app gets no remote volume update.
                if (count > 0) {
                    int index = 0;
                    for (RTCAudioLevelInfo info : audioLevelInfos) {
                        NERtcAudioVolumeInfo tmp = new NERtcAudioVolumeInfo();
                        tmp.uid = info.getUserId();
                        tmp.volume = info.getLevel();
                        infos[index] = tmp;
                        index++;
                    }
                    // The converted array is built before posting, so the posted task uses the
                    // copied uid and volume values, not the engine's objects.
                    postOnUI(() -> {
                        NERtcCallbackEx callbackEx1 = getCallbackEx();
                        if (callbackEx1 != null) {
                            callbackEx1.onRemoteAudioVolumeIndication(infos, totalLevel);
                        }
                    });
                }
            }
        }
        return 0;
    }

    @Override
    public void onLiveStreamState(String taskId, String pushUrl, int liveState) {
        mUIHandler.post(() -> {
            NERtcCallbackEx callbackEx1 = getCallbackEx();
            if (callbackEx1 != null) {
                callbackEx1.onLiveStreamState(taskId, pushUrl, liveState);
            }
        });
    }

    /**
     * Async call completions are accepted and dropped; nothing is logged or forwarded.
     */
    @Override
    public void onAsyncCallFinish(int type, int result, long remoteUid, Object param) {

    }

    /**
     * Status 0 restarts media. Status 1 re-subscribes one user when uid > 0, and every cached user
     * otherwise. Type 0 covers audio, types 1 and 2 cover video, and type 100 covers both. For
     * example, uid 0 with type 100 re-subscribes audio and then video for every cached user.
     */
    @Override
    public void onMediaConnectionStatusUpdate(int status, long uid, int type) {
        Trace.i("NERtcImpl", "onMediaConnectionStatusUpdate , status : " + status + " , uid : " + uid + " , type : " + type);
        postOnUI(() -> {
            if (status == 0) {
                restartMedia("onMediaConnectionStatusUpdate");
            } else if (status == 1) {
                if (uid > 0) {
                    if (type == 0 || type == 100) {
                        // An uncached uid gives null here. subscribeAudioInner then returns 30005,
                        // and the result is ignored.
                        subscribeAudioInner(mUserSparseArray.get(uid), false);
                    }
                    if (type == 1 || type == 2 || type == 100) {
                        tryReSubscribeVideo(uid);
                    }
                } else {
                    if (type == 0 || type == 100) {
                        for (int i = 0 , len = mUserSparseArray.size(); i < len; i++) {
                            subscribeAudioInner(mUserSparseArray.valueAt(i), false);
                        }
                    }
                    if (type == 1 || type == 2 || type == 100) {
                        for (int i = 0 , len = mUserSparseArray.size(); i < len; i++) {
                            tryReSubscribeVideo(mUserSparseArray.keyAt(i));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onSignalRestart() {
        Trace.i("NERtcImpl", "onSignalRestart");
        postOnUI(() -> {
            Trace.i("NERtcImpl", "onSignalRestart , so call reJoinInternal");
            // The rejoin is deferred to the UI thread, like the other state changes.
            reJoinInternal();
        });

    }

    /**
     * Does nothing unless the user is cached and the engine exists. Each source already marked
     * subscribed is subscribed again with its stored profile. The render is re-initialized and
     * attached only when one was stored.
     */
    private void tryReSubscribeVideo(long uid) {
        RtcUserInfo rtcUserInfo = mUserSparseArray.get(uid);
        if (rtcUserInfo != null && mRtcEngine != null) {
            RtcUserInfo.VideoInfo localVideo = getVideoInfo(rtcUserInfo, "video-default");
            if (localVideo.isVideoSubscribed) {
                mRtcEngine.subscribeVideo(uid, localVideo.subProfile, localVideo.sourceId);
                IVideoRender render = localVideo.videoRender;
                if (render != null) {
                    initRender(uid, render, localVideo.videoType);
                    mRtcEngine.setRemoteVideoRender(render, uid, localVideo.sourceId);
                }
            }
            RtcUserInfo.VideoInfo localScreen = getVideoInfo(rtcUserInfo, "screen-share-default");
            if (localScreen.isVideoSubscribed) {
                mRtcEngine.subscribeVideo(uid, localScreen.subProfile, localScreen.sourceId);
                IVideoRender render = localScreen.videoRender;
                if (render != null) {
                    initRender(uid, render, localVideo.videoType);
                    mRtcEngine.setRemoteVideoRender(render, uid, localScreen.sourceId);
                }
            }
        }
    }

    /**
     * Returns -1 with no engine and 30005 for a null user. Otherwise it subscribes only when some
     * reason applies: auto-subscribe, subscribe-all, force, or an existing subscription. If none
     * applies, it returns -1 without calling the engine.
     */
    private int subscribeAudioInner(RtcUserInfo rtcUserInfo, boolean force) {
        int ret = -1;
        if (mRtcEngine == null) {
            return ret;
        }
        if (rtcUserInfo == null) {
            return 30005;
        }
        boolean shouldSub = mAutoSubscribeAudio || mAutoSubscribeAllAudio || force || rtcUserInfo.isAudioSubscribed;
        // The local named aslEnable holds the negation, so a subscription happens only when the
        // user's aslEnable is false.
        boolean aslEnable = !rtcUserInfo.aslEnable;
        if (aslEnable && shouldSub) {
            // The engine's code is returned unconverted, and the subscribed flag is set only when
            // it is 0.
            ret = mRtcEngine.subscribeAudio(rtcUserInfo.userId);
            if (ret == 0) {
                rtcUserInfo.isAudioSubscribed = true;
            }
        }
        return ret;
    }

    /**
     * Returns 30001 with no engine or a null user, or when the user is not subscribed, since then
     * no engine call is made. The engine's result is converted with engineCodeToRtcCode. The flag
     * is cleared only when setFlag is true and the result is 0, so callers passing false keep the
     * flag for a later re-subscribe.
     */
    private int unsubscribeAudioInner(RtcUserInfo user, boolean setFlag) {
        int ret = 30001;
        if (mRtcEngine == null || user == null) {
            return ret;
        }
        if (user.isAudioSubscribed) {
            ret = engineCodeToRtcCode(mRtcEngine.unsubscribeAudio(user.userId));
        }
        if (setFlag && ret == 0) {
            user.isAudioSubscribed = false;
        }
        return ret;
    }

    @Override
    public void onRecvSEIMsg(long uid, String message) {
        // SEI messages go straight to the UI handler without logging or reporting.
        mUIHandler.post(() -> {
            NERtcCallbackEx callback = getCallbackEx();
            if (callback != null) {
                callback.onRecvSEIMsg(uid, message);
            }
        });
    }
}
