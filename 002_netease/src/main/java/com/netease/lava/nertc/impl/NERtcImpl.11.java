/*
 * Receives the media engine's callbacks for connection, media and signalling state, audio mixing
 * tasks, audio levels, statistics and camera focus, and turns them into engine calls and app
 * callbacks. Most handlers hand their work to the UI handler through postOnUI or mUIHandler.post,
 * so the remote user map, mStatisticCur and the mixing task fields are read and changed there.
 * Statistics callbacks fill mStatisticCur piece by piece. onSystemStats then reports that round,
 * adjusts the engine's stats log frequency and starts a new bean. Connection and media events
 * restart media, resubscribe remote streams, leave the room or schedule a reconnect, depending on
 * their status codes.
 */
package com.netease.lava.nertc.impl;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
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
import com.netease.lava.api.model.stats.RTCEngineAudioDeviceStats;
import com.netease.lava.api.model.stats.RTCEngineAudioRecvStats;
import com.netease.lava.api.model.stats.RTCEngineAudioSendStats;
import com.netease.lava.api.model.stats.RTCEngineChannelStats;
import com.netease.lava.api.model.stats.RTCEngineSendBweStats;
import com.netease.lava.api.model.stats.RTCEngineSystemStats;
import com.netease.lava.api.model.stats.RTCEngineVideoRecvStats;
import com.netease.lava.api.model.stats.RTCEngineVideoSendStats;
import com.netease.lava.api.model.stats.RTCNetworkStatus;
import com.netease.lava.base.util.SystemUtils;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.network.FirstPacketSentEvent;
import com.netease.lava.nertc.reporter.network.NetworkChangeEvent;
import com.netease.lava.nertc.reporter.statistic.StatisticBean;
import com.netease.lava.nertc.reporter.statistic.StatisticRx;
import com.netease.lava.nertc.reporter.stats.StatsChangeEvent;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;

/**
 * One object serves as the engine sink, the stats observer, the audio device observer, the network
 * observer, the camera focus and exposure callback and the stats report callback, so every event
 * stream below shares the same fields.
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink,
        ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver
        , NetworkMonitor.NetworkObserver
        , CameraVideoCapturer.AreaFocusCallback , ILavaRTCStatsReportCallback  {

    /**
     * Engine handle that most handlers below check for null before calling into it.
     */
    private ILavaRtcEngine mRtcEngine;
    /**
     * Handler that onLiveStreamState and onRecvSEIMsg post to directly; the other handlers go
     * through postOnUI.
     */
    private Handler mUIHandler;
    /**
     * Local user state: its muted flag zeroes the reported local volume, and its uid picks which
     * network status entries update it.
     */
    private RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Remote users keyed by uid, holding the subscription flags, profiles, renders and source ids
     * that the resubscribe paths replay.
     */
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    /**
     * The timeout branch of onConnectUpdate acts only when this equals 3; for any other value its
     * log says the state is not joined.
     */
    private volatile int mStatus;
    /**
     * When true, tryReSubscribeAudio subscribes a user's audio even if it was never subscribed
     * before.
     */
    private boolean mAutoSubscribeAudio = true;
    /**
     * Gates both audio level callbacks; while false, neither local nor remote volume indications
     * are posted.
     */
    private boolean mIsAudioLevelCallback = false;
    /**
     * Stats bean for the round being collected; while it is null, incoming stats are dropped but
     * still recycled.
     */
    private StatisticBean mStatisticCur;
    /**
     * The single mixing task; its taskId is replaced whenever a loop recreates the engine task.
     */
    private RtcAudioTask mAudioMixingTask;
    /**
     * Effect tasks, searched by a linear scan on taskId rather than by their keys.
     */
    private LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();
    /**
     * Volatile because it is written on the UI handler and may be read from other threads.
     */
    private volatile boolean mFailOverLeave = false;

    @Override
    public void onFirstAudioDataSent(long timeMs) {
        Trace.i("NERtcImpl" , "onFirstAudioDataSent timeMs: " + timeMs);
        FirstPacketSentEvent.commit(0);
    }

    @Override
    public void onFirstVideoDataSent(long timeMs , String sourceId) {
        Trace.i("NERtcImpl", "onFirstVideoDataSent timeMs: " + timeMs + " , sourceId : " + sourceId);
        FirstPacketSentEvent.commit(1 , sourceId);
    }

    @Override
    public void onConnectUpdate(int status) {
        Trace.i("NERtcImpl" , "onConnectUpdate: " + status);
        postOnUI(() -> {
            if (status == 1) { // kRtcICEConnectionMediaFailOver
                if (mRtcEngine != null) {
                    Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionMediaFailOver so stop all and start all");
                    restartMedia("onConnectUpdate");
                    // Every entry of the user array is handled. With no remote users,
                    // nothing follows the restart.
                    for (int i = 0; i < mUserSparseArray.size(); i++) {
                    RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
                    if (userInfo != null) {
                        // Camera and screen-share streams are tracked apart per user, each with
                        // its own subscription flag, profile, render and source id.
                        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(userInfo, "video-default");
                        RtcUserInfo.VideoInfo screenInfo = getVideoInfo(userInfo, "screen-share-default");
                        // Every stream the flags mark is first unsubscribed, then subscribed again
                        // from the same flags, which stay unchanged, so the saved state survives
                        // the restart.
                        if (userInfo.isAudioSubscribed) {
                            mRtcEngine.unsubscribeAudio(userInfo.userId);
                        }
                        if (videoInfo.isVideoSubscribed) {
                            mRtcEngine.unsubscribeVideo(userInfo.userId, videoInfo.sourceId);
                        }
                        if (screenInfo.isVideoSubscribed) {
                            mRtcEngine.unsubscribeVideo(userInfo.userId, screenInfo.sourceId);
                        }
                        if (userInfo.isAudioSubscribed) {
                            mRtcEngine.subscribeAudio(userInfo.userId);
                        }
                        if (videoInfo.isVideoSubscribed) {
                            mRtcEngine.subscribeVideo(userInfo.userId , videoInfo.subProfile, videoInfo.sourceId);
                            // The render is set up again and reattached after each new subscribe,
                            // binding the fresh subscription to the stored render.
                            initRender(userInfo.userId, videoInfo.videoRender , videoInfo.videoType);
                            mRtcEngine.setRemoteVideoRender(videoInfo.videoRender, userInfo.userId , videoInfo.sourceId);
                        }
                        if (screenInfo.isVideoSubscribed) {
                            mRtcEngine.subscribeVideo(userInfo.userId , screenInfo.subProfile, screenInfo.sourceId);
                            initRender(userInfo.userId, screenInfo.videoRender , screenInfo.videoType);
                            mRtcEngine.setRemoteVideoRender(screenInfo.videoRender, userInfo.userId , screenInfo.sourceId);
                        }
                    }
                    }
                }
            } else if (status == 0) { // force fail over
                Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionForceFailOver so leaveRoom for fail over");
                // Set before the leave request is issued, so the flag already holds while
                // leaveRoom runs.
                mFailOverLeave = true;
                if (mRtcEngine != null) {
                    mRtcEngine.leaveRoom(1);
                }
            } else if (status == 2) { // kRtcICEConnectionTimeout
                // A timeout with no network connection is only logged; recovery is attempted only
                // while some connection type is present.
                NetworkMonitorAutoDetect.ConnectionType connectionType = NetworkMonitor.getInstance().getCurrentConnectionType();
                if (connectionType != NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE) {
                    if (mStatus == 3) {
                        // Once server retries are used up, the timeout becomes a disconnect
                        // carrying the converted code; otherwise a local reconnect is set up.
                        if (isServerRetryUseUp()) {
                            Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionTimeout , but server up");
                            callOnDisconnect(engineCodeToRtcCode(status));
                        } else {
                            Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionTimeout so so clear relay and reconnect");
                            // Local audio is stopped only if it had been started, and video is
                            // stopped too, before the relay is reset and the reconnect is posted.
                            if (mUserSelf.isAudioStarted) {
                                mRtcEngine.stopAudio();
                            }
                            stopVideoForReconnect();
                            // A default-constructed server param replaces the relay URL, which the
                            // log above describes as clearing the relay.
                            mRtcEngine.updateRelayServerURL(new RTCIceServerParam());
                            postReconnectRunnable();
                            postConnectStateChange(4, 9);
                        }
                    } else {
                        Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionTimeout but stats not joined so ignore ，" +
                                " stats : " + mStatus);
                    }
                } else {
                    Trace.w("NERtcImpl", "onConnectUpdate in kRtcICEConnectionTimeout but networkType is: "
                            + NetworkChangeEvent.getNetwork(connectionType) + " so ignore");
                }
            }
        });
    }


    @Override
    public void onTakeSnapShot(long uid , Bitmap bitmap) {
        Trace.i("NERtcImpl", "onTakeSnapShot uid: " + uid + " bitmap: " + bitmap);
    }

    @Override
    public void onAsyncCallFinish(int type, int result, long remoteUid, Object param) {

    }

    @Override
    public void onAudioMixTaskStateChanged(long taskId, int reason) {
        Trace.i("NERtcImpl", "onAudioMixTaskStateChanged taskId: " + taskId + " reason: " + reason);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            // not the mixing task, so look it up among the effect tasks
            if (mAudioMixingTask == null || taskId != mAudioMixingTask.taskId) {
                RtcAudioTask audioMixingTask = null;
                int len = mAudioEffectTasks.size();
                for (int i = 0; i< len; i++) {
                    RtcAudioTask tmp = mAudioEffectTasks.valueAt(i);
                    if (tmp.taskId == taskId) {
                        audioMixingTask = tmp;
                        break;
                    }
                }
                if (audioMixingTask != null) {
                    if (reason == 0) {
                        // An effect task loops by seeking back to 0 and counting down. With
                        // loopCount 3, the first two ends seek and drop it to 2 and then 1, and
                        // the third end reports finished. A looped task keeps seeking while its
                        // count falls below 1.
                        if (audioMixingTask.loopCount <= 1 && !audioMixingTask.looped) {
                            if (callbackEx != null) {
                                callbackEx.onAudioEffectFinished(audioMixingTask.externalId);
                            }
                        } else {
                            if (mRtcEngine != null) {
                                mRtcEngine.seekMixTask(audioMixingTask.taskId, 0);
                                // The count drops only when the seek was actually issued.
                                audioMixingTask.loopCount--;
                            }
                        }
                    } else {
                        if (callbackEx != null) {
                            callbackEx.onAudioEffectFinished(audioMixingTask.externalId);
                        }
                    }
                }
            } else {
                if (reason == 0) {
                    if (mAudioMixingTask.loopCount <= 1 && !mAudioMixingTask.looped) {
                        if (callbackEx != null) {
                            callbackEx.onAudioMixingStateChanged(reason);
                        }
                    } else {
                        if (mRtcEngine != null) {
                            // Instead of seeking, the mixing task loops by removing the engine
                            // task and creating a new one from the stored path, flags and
                            // converted volumes.
                            mRtcEngine.removeMixTask(mAudioMixingTask.taskId);
                            long ret = mRtcEngine.createAudioMixTask(mAudioMixingTask.type, mAudioMixingTask.path,
                                    mAudioMixingTask.sendEnabled, sdkVolumeToLavaVolume(mAudioMixingTask.sendVolume),
                                    mAudioMixingTask.playbackEnabled,
                                    sdkVolumeToLavaVolume(mAudioMixingTask.playbackVolume));
                            mRtcEngine.addMixTask(ret);
                            // The new engine id is stored so later state and timestamp callbacks
                            // match this task.
                            mAudioMixingTask.taskId = ret;
                            mAudioMixingTask.loopCount--;
                            Trace.i("NERtcImpl", "onAudioMixTaskStateChanged taskId: " + taskId +
                                    " seekMixTask,loopCount: " + mAudioMixingTask.loopCount +
                                    " looped: " + mAudioMixingTask.looped);
                        }
                    }
                } else {
                    // Errors go to the app through the same state callback, with the reason as the
                    // state.
                    Trace.e("NERtcImpl", "onAudioMixTaskStateChanged taskId: " + taskId + " error: " + reason);
                    if (callbackEx != null) {
                        callbackEx.onAudioMixingStateChanged(reason);
                    }
                }
            }
        });
    }

    @Override
    public void onTimestampUpdate(long taskId, long timestampMs) {
        postOnUI(() -> {
            if (mAudioMixingTask != null && mAudioMixingTask.taskId == taskId) {
                NERtcCallbackEx callbackEx = getCallbackEx();
                if (callbackEx != null) {
                    callbackEx.onAudioMixingTimestampUpdate(timestampMs);
                }
            }
        });
    }

    @Override
    public int onRecordingAudioLevelStats(int level) {
        if (mIsAudioLevelCallback) {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                postOnUI(() -> {
                    NERtcCallbackEx callback = getCallbackEx();
                    if (callback != null) {
                        callback.onLocalAudioVolumeIndication(mUserSelf.isAudioMuted ? 0 : level);
                    }
                });
            }
        }
        return 0;
    }

    @Override
    public int onPlayoutAudioLevelStats(RTCAudioLevelInfo[] audioLevelInfos, int count, int totalLevel) {
        if (mIsAudioLevelCallback) {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                NERtcAudioVolumeInfo[] infos = new NERtcAudioVolumeInfo[count];
                if (count > 0) {
                    int index = 0;
                    for (RTCAudioLevelInfo info : audioLevelInfos) {
                        NERtcAudioVolumeInfo tmp = new NERtcAudioVolumeInfo();
                        tmp.uid = info.getUserId();
                        tmp.volume = info.getLevel();
                        infos[index] = tmp;
                        index++;
                    }
                    postOnUI(() -> {
                        NERtcCallbackEx callback = getCallbackEx();
                        if (callback != null) {
                            callback.onRemoteAudioVolumeIndication(infos, totalLevel);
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
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onLiveStreamState(taskId, pushUrl, liveState);
            }
        });
    }

    @Override
    public void onMediaConnectionStatusUpdate(int mediaStatus, long userId, int mediaType) {
        Trace.i("NERtcImpl" , "onMediaConnectionStatusUpdate , status : " + mediaStatus
                + " , uid : " + userId + " , type : " + mediaType);
        postOnUI(() -> {
            if (mediaStatus == 0) {
                restartMedia("onMediaConnectionStatusUpdate");
            } else if (mediaStatus == 1) { // resubscribe one user, or all users when no uid is given
                // A positive uid targets one user; 0 or below means every remote user in the map.
                if (userId > 0) {
                    if (mediaType == 0 || mediaType == 100) {
                        tryReSubscribeAudio(userId);
                    }
                    if (mediaType == 1 || mediaType == 2 || mediaType == 100) {
                        tryReSubscribeVideo(userId);
                    }
                } else {
                    if (mediaType == 0 || mediaType == 100) {
                        int len = mUserSparseArray.size();
                        for (int i = 0; i < len; i++) {
                            tryReSubscribeAudio(mUserSparseArray.keyAt(i));
                        }
                    }
                    if (mediaType == 1 || mediaType == 2 || mediaType == 100) {
                        int len = mUserSparseArray.size();
                        for (int i = 0; i < len; i++) {
                            tryReSubscribeVideo(mUserSparseArray.keyAt(i));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onSignalRestart() {
        Trace.i("NERtcImpl" , "onSignalRestart");
        postOnUI(() -> {
            Trace.i("NERtcImpl" , "onSignalRestart , so call reJoinInternal");
            reJoinInternal();
        });
    }

    /**
     * Subscribes again without unsubscribing first, for each stream flagged as subscribed. The
     * render is reattached only when one is stored; an unknown uid or a null engine does nothing.
     */
    private void tryReSubscribeVideo(long userID) {
        RtcUserInfo rtcUserInfo = mUserSparseArray.get(userID);
        if (rtcUserInfo != null && mRtcEngine != null) {
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(rtcUserInfo , "video-default");
            if (videoInfo.isVideoSubscribed) {
                mRtcEngine.subscribeVideo(userID , videoInfo.subProfile, videoInfo.sourceId);
                IVideoRender render = videoInfo.videoRender;
                if (render != null) {
                    initRender(userID , render , videoInfo.videoType);
                    mRtcEngine.setRemoteVideoRender(render , userID , videoInfo.sourceId);
                }
            }
            RtcUserInfo.VideoInfo screenInfo = getVideoInfo(rtcUserInfo , "screen-share-default");
            if (screenInfo.isVideoSubscribed) {
                mRtcEngine.subscribeVideo(userID , screenInfo.subProfile, screenInfo.sourceId);
                IVideoRender render = screenInfo.videoRender;
                if (render != null) {
                    initRender(userID , render , screenInfo.videoType);
                    mRtcEngine.setRemoteVideoRender(render , userID , screenInfo.sourceId);
                }
            }
        }
    }

    /**
     * Subscribes when automatic audio is on or the user was already subscribed, and marks the user
     * as subscribed. With automatic audio on and no record for the uid, the engine is still asked
     * to subscribe that uid. With it off and no prior subscription, nothing happens.
     */
    private void tryReSubscribeAudio(long userID) {
        if (mRtcEngine == null) {
            return;
        }
        RtcUserInfo rtcUserInfo = mUserSparseArray.get(userID);
        boolean hasSubscribed = rtcUserInfo != null && rtcUserInfo.isAudioSubscribed;
        if (mAutoSubscribeAudio || hasSubscribed) {
            if (rtcUserInfo != null) {
                rtcUserInfo.isAudioSubscribed = true;
            }
            mRtcEngine.subscribeAudio(userID);
        }
    }

    @Override
    public void onRecvSEIMsg(long userID, String seiMsg) {
        mUIHandler.post(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onRecvSEIMsg(userID, seiMsg);
            }
        });
    }

    @Override
    public int onVideoSendStats(RTCEngineVideoSendStats stats) {
        if (mStatisticCur != null) {
            mStatisticCur.setVideoSendStats(stats);
        }
        stats.recycle();
        return 0;
    }

    @Override
    public int onVideoRecvStats(RTCEngineVideoRecvStats stats) {
        if (mStatisticCur != null) {
            // The user's VideoInfo, looked up by uid and video type, adds render fps values;
            // without one, only the engine stats are recorded.
            RtcUserInfo.VideoInfo videoInfo = findVideoInfo(stats.getUserID() , stats.getVideoType());
            if (videoInfo != null) {
                mStatisticCur.setVideoRecvExtraStats(stats.getUserID() , videoInfo.renderFps , videoInfo.toRenderFps , stats.getVideoType());
            }
            mStatisticCur.setVideoRecvStats(stats);
        }
        stats.recycle();
        return 0;
    }

    @Override
    public int onAudioSendStats(RTCEngineAudioSendStats stats) {
        if (mStatisticCur != null) {
            mStatisticCur.setAudioSendStats(stats);
        }
        stats.recycle();
        return 0;
    }

    @Override
    public int onAudioRecvStats(RTCEngineAudioRecvStats stats) {
        if (mStatisticCur != null) {
            mStatisticCur.setAudioRecvStats(stats);
        }
        stats.recycle();
        return 0;
    }

    @Override
    public int onSendBweStats(RTCEngineSendBweStats stats) {
        if (mStatisticCur != null) {
            mStatisticCur.setSendBweStats(stats);
        }
        stats.recycle();
        return 0;
    }

    @Override
    public int onAudioDeviceStats(RTCEngineAudioDeviceStats stats) {
        if (mStatisticCur != null) {
            mStatisticCur.setAudioDeviceStats(stats);
        }
        stats.recycle();
        return 0;
    }

    @Override
    public int onChannelStats(RTCEngineChannelStats stats) {
        if (mStatisticCur != null) {
            mStatisticCur.setChannelStats(stats);
        }
        stats.recycle();
        return 0;
    }

    // system stats close the current round: report it and start a new one
    @Override
    public int onSystemStats(RTCEngineSystemStats stats) {
        // Other stats callbacks set the bean on the engine thread right away, so those that arrive
        // during the 150 ms delay still land in the round being closed.
        postOnUI(() -> {
            if (mStatisticCur != null) {
                mStatisticCur.setSystemStats(stats);
            }
            // Frequency is worked out from the closing bean before it is reported and replaced, so
            // it reflects this round's user count.
            setStatsLogFrequency();
            statsToObserver();
            mStatisticCur = new StatisticBean();
        } , 150);
        return 0;
    }

    @Override
    public int onUserNetworkStats(RTCNetworkStatus[] networkStatus, int count) {
        if (networkStatus != null) {
            RTCNetworkStatus[] tmp = new RTCNetworkStatus[networkStatus.length];
            for (int i = 0; i < networkStatus.length; i++) {
                RTCNetworkStatus status = new RTCNetworkStatus();
                status.setUserId(networkStatus[i].getUserId());
                status.setUpStatus(networkStatus[i].getUpStatus());
                status.setDownStatus(networkStatus[i].getDownStatus());
                tmp[i] = status;
            }
            postOnUI(() -> {
                for (RTCNetworkStatus status : tmp) {
                    if (status.getUserId() == mUserSelf.userId) {
                        mUserSelf.upStatus = status.getUpStatus();
                        mUserSelf.downStatus = status.getDownStatus();
                    } else {
                        RtcUserInfo userInfo = mUserSparseArray.get(status.getUserId());
                        if (userInfo != null) {
                            userInfo.upStatus = status.getUpStatus();
                            userInfo.downStatus = status.getDownStatus();
                        }
                    }
                }
            });
        }
        return 0;
    }

    @Override
    public int onStatsChanged(long userID, String key, String value, int type) {
        try {
            Object finalValue = value;
            if (type == 0) {
                finalValue = Integer.valueOf(value);
            } else if (type == 1) {
                finalValue = "1".equalsIgnoreCase(value);
            } else if (type == 3) {
                finalValue = Long.valueOf(value);
            } else if (type == 4) {
                finalValue = Float.valueOf(value);
            }
            long remoteUid = userID == GlobalRef.localUid ? -1 : userID;
            PluginManager.reportEvent(new StatsChangeEvent(key , finalValue , remoteUid));
        } catch (Exception e) {
            Trace.e("NERtcImpl" , "report stats change event error , e: " + Log.getStackTraceString(e));
        }
        return 0;
    }


    @Override
    public void focusArea(Rect rect) {
        Trace.i("NERtcImpl", "onCameraFocusChanged area: " + rect);
        NERtcCallbackEx callbackEx = getCallbackEx();
        if (callbackEx != null) {
            callbackEx.onCameraFocusChanged(rect);
        }
    }

    @Override
    public void exposureArea(Rect rect) {
        Trace.i("NERtcImpl", "onCameraExposureChanged area: " + rect);
        NERtcCallbackEx callbackEx = getCallbackEx();
        if (callbackEx != null) {
            callbackEx.onCameraExposureChanged(rect);
        }
    }

    /**
     * User count behind the last frequency applied; starting at 0 guarantees the first round sets
     * one, since useCount is at least 1.
     */
    private int mStatsLogUserCount = 0;
    /**
     * Sets the engine's stats log frequency from the user count, and only when that count changes.
     * For example, 3 receive entries give a count of 4 and a frequency of 10; 8 entries give 9 and
     * a frequency of 40. A debug app whose host check passes always gets 5. The stored count is
     * updated even when the engine is null.
     */
    private void setStatsLogFrequency() {
        if (mStatisticCur != null) {
            LongSparseArray<StatisticRx> curRxStatsSparse = mStatisticCur.getStatisticRxSparseArray();
            int useCount = curRxStatsSparse.size() + 1; // +1 是因为它不包括自己
            if (mStatsLogUserCount != useCount) {
                int frequency;
                if (useCount >= 1 && useCount <= 2) {
                    frequency = 5;
                } else if (useCount >= 3 && useCount <= 4) {
                    frequency = 10;
                } else if (useCount >= 5 && useCount <= 8) {
                    frequency = 20;
                } else {
                    frequency = 40;
                }
                if (SystemUtils.isAppDebug(GlobalRef.applicationContext) &&
                        SystemUtils.isHostLava(GlobalRef.applicationContext)) {
                    frequency = 5;
                }
                if (mRtcEngine != null) {
                    mRtcEngine.setLogStatsFrequency(frequency);
                }
                mStatsLogUserCount = useCount;
            }
        }
    }
}
