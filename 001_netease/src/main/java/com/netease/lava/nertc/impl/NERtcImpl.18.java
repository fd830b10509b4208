/*
 * Receives engine, stats, device and camera callbacks and relays them to the app callback from
 * getCallbackEx. Most handlers hand their work to postOnUI, so mixing tasks, user maps and the
 * network status of users are changed there. Audio mix and effect tasks are restarted on normal
 * completion while loops remain, and stopped and reported otherwise. Per-stream stats fill
 * mStatisticCur until a system stats report closes the interval, passes it to statsToObserver and
 * starts a new bean. A media reconnect re-subscribes audio and video for one user or for all
 * users, based on the subscription flags stored per user.
 */
package com.netease.lava.nertc.impl;
import android.graphics.Rect;
import android.util.Log;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.INativeApiBridge;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioLevelInfo;
import com.netease.lava.api.model.stats.RTCEngineAudioDeviceStats;
import com.netease.lava.api.model.stats.RTCEngineAudioRecvStats;
import com.netease.lava.api.model.stats.RTCEngineAudioSendStats;
import com.netease.lava.api.model.stats.RTCEngineChannelStats;
import com.netease.lava.api.model.stats.RTCEngineSendBweStats;
import com.netease.lava.api.model.stats.RTCEngineSystemStats;
import com.netease.lava.api.model.stats.RTCEngineVideoRecvStats;
import com.netease.lava.api.model.stats.RTCEngineVideoSendStats;
import com.netease.lava.api.model.stats.RTCNetworkStatus;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.reporter.statistic.StatisticBean;
import com.netease.lava.nertc.reporter.stats.StatsChangeEvent;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;

// Engine callbacks for audio mixing and effect tasks, audio levels, live stream state, media
// connection changes, stats reporting, video and audio subscription, and camera focus/exposure events.
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback,
        INativeApiBridge {

    /**
     * Null-checked before each use; while it is null, handlers skip engine calls or return an
     * error code.
     */
    private ILavaRtcEngine mRtcEngine;

    /**
     * Local user state: network stats match its userId, and getLocalAudioVolume reads its first
     * audio info.
     */
    private RtcUserInfo mUserSelf = new RtcUserInfo();

    /**
     * Remote users keyed by uid; a lookup for an unknown uid returns null, and the handlers then
     * return early or skip that entry.
     */
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();

    // 是否自动订阅所有音频
    private boolean mAutoSubscribeAudio = true;

    // 是否自动订阅Video
    private boolean mAutoSubscribeVideo = false;

    /**
     * Tri-state: when non-null it replaces mAutoSubscribeAudio in subscribeAudioInner; when null
     * the boolean flag decides.
     */
    private Boolean mAutoSubscribeAllAudio = null;

    // 是否开启音量回调
    private boolean mIsAudioLevelCallback = false;

    // 当前统计数据记录
    private StatisticBean mStatisticCur;

    /**
     * The single mixing task; incoming task ids are compared with it first, before the effect
     * tasks are searched.
     */
    private RtcAudioTask mAudioMixingTask;

    /**
     * Effect tasks are found by scanning each value's taskId, not by the map key; externalId is
     * the id reported to the app.
     */
    private LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();

    @Override
    public void onAudioMixTaskStateChanged(long taskId, int reason) {
        // Logged on the calling thread; all task state is read and changed only inside the posted
        // work.
        Trace.i("NERtcImpl", "onAudioMixTaskStateChanged taskId: " + taskId + " reason: " + reason);
        this.postOnUI(() -> {
            NERtcCallbackEx callbackEx = this.getCallbackEx();

            if (mAudioMixingTask != null && taskId == mAudioMixingTask.taskId) {
                // Reason 0 means the task finished normally; any other value is treated as an
                // error code.
                if (reason == 0) {
                    // Replays while loops remain: loopCount 3 restarts with 2, then 1; the next
                    // completion falls to the else branch, which drops it to 0 and stops. When
                    // looped is true it keeps restarting whatever loopCount is.
                    if (mAudioMixingTask.loopCount > 1 || mAudioMixingTask.looped) {
                        if (mRtcEngine != null) {
                            // Order matters: the finished task is removed, its position reset to
                            // 0, rebuilt, then re-added under the same taskId.
                            mRtcEngine.removeMixTask(mAudioMixingTask.taskId);
                            mAudioMixingTask.currentTimestampMs = 0;
                            createAudioMixingTask(mAudioMixingTask, "onAudioMixTaskStateChanged createAudioMixingTask : ");
                            mRtcEngine.addMixTask(mAudioMixingTask.taskId);
                            mAudioMixingTask.loopCount -= 1;
                            Trace.i("NERtcImpl", "onAudioMixTaskStateChanged taskId: " + taskId + " seekMixTask,loopCount: " + mAudioMixingTask.loopCount + " looped: " + mAudioMixingTask.looped);
                        }
                    } else {
                        // Dropping loopCount to 0 before stopping means getLocalAudioVolume no
                        // longer treats mixing as active.
                        mAudioMixingTask.loopCount -= 1;
                        stopAudioForMixerInternal(mAudioMixingTask);
                        if (callbackEx != null) {
                            callbackEx.onAudioMixingStateChanged(reason);
                        }
                    }
                } else {
                    // Errors go to the function event reporter and to the app with the nonzero
                    // reason; the task is left in place.
                    Trace.e("NERtcImpl", "onAudioMixTaskStateChanged taskId: " + taskId + " error: " + reason);
                    FunctionEvent.commit(FunctionEvent.FUNCTION_ON_ERROR, "audiomixtaskstate", String.valueOf(reason));
                    if (callbackEx != null) {
                        callbackEx.onAudioMixingStateChanged(reason);
                    }
                }
            } else {
                // Linear scan over all effect tasks, so the cost grows with their number; an id
                // that matches nothing is dropped.
                RtcAudioTask task = null;
                for (int i = 0; i < mAudioEffectTasks.size(); i++) {
                    RtcAudioTask tmp = this.mAudioEffectTasks.get(mAudioEffectTasks.keyAt(i));
                    if (tmp.taskId == taskId) {
                        task = tmp;
                        break;
                    }
                }

                if (task != null) {
                    if (reason == 0) {
                        if (task.loopCount > 1 || task.looped) {
                            if (this.mRtcEngine != null) {
                                // Same replay scheme as the mixing task, counting down
                                // task.loopCount, but currentTimestampMs is not reset here.
                                this.mRtcEngine.removeMixTask(task.taskId);
                                this.createAudioMixingTask(task, "onAudioMixTaskStateChanged createAudioMixingTask for effect: ");
                                this.mRtcEngine.addMixTask(task.taskId);
                                task.loopCount -= 1;
                            }
                        } else {
                            // Last loop done: the task is stopped, then the app is told by
                            // externalId rather than the engine task id.
                            this.stopAudioForMixerInternal(task);
                            if (callbackEx != null) {
                                callbackEx.onAudioEffectFinished(task.externalId);
                            }
                        }
                    } else {
                        // A failed effect is also reported as finished; the reason code is not
                        // passed on.
                        if (callbackEx != null) {
                            callbackEx.onAudioEffectFinished(task.externalId);
                        }

                    }
                }
            }
        });
    }

    @Override
    public void onTimestampUpdate(long taskId, long timestampMs) {
        this.postOnUI(() -> {
            // Mixing progress goes to the mixing callback; other ids are looked up among the
            // effect tasks.
            if (mAudioMixingTask != null && mAudioMixingTask.taskId == taskId) {
                NERtcCallbackEx callbackEx = this.getCallbackEx();
                if (callbackEx != null) {
                    callbackEx.onAudioMixingTimestampUpdate(timestampMs);
                }
            } else {
                NERtcCallbackEx callbackEx = this.getCallbackEx();
                if (callbackEx != null) {
                    RtcAudioTask task = null;
                    for (int i = 0; i < mAudioEffectTasks.size(); i++) {
                        if (taskId == mAudioEffectTasks.get(mAudioEffectTasks.keyAt(i)).taskId) {
                            task = mAudioEffectTasks.get(mAudioEffectTasks.keyAt(i));
                            break;
                        }
                    }

                    if (task != null) {
                        // Ids that match no effect task produce no callback.
                        callbackEx.onAudioEffectTimestampUpdate(task.externalId, timestampMs);
                    }
                }
            }
        });
    }

    @Override
    public int onRecordingAudioLevelStats(int totalLevel) {
        // Level reports are dropped unless audio level callbacks were turned on.
        if (mIsAudioLevelCallback) {
            NERtcCallbackEx callbackEx = this.getCallbackEx();
            if (callbackEx != null) {
                this.postOnUI(() -> {
                    // The callback is looked up again when the posted work runs, since the first
                    // check happened on the calling thread.
                    NERtcCallbackEx callback = this.getCallbackEx();
                    if (callback != null) {
                        callback.onLocalAudioVolumeIndication(this.getLocalAudioVolume(totalLevel));
                    }
                });
            }
        }
        // Returns 0 whether or not a report was sent.
        return 0;
    }

    @Override
    public int onPlayoutAudioLevelStats(RTCAudioLevelInfo[] levelInfos, int infoCount, int totalLevel) {
        if (mIsAudioLevelCallback) {
            NERtcCallbackEx callbackEx = this.getCallbackEx();
            if (callbackEx != null) {
                // Volume entries are built on the calling thread, so the posted work reads only
                // these new objects; infoCount 0 yields an empty array that is still delivered.
                NERtcAudioVolumeInfo[] infos = new NERtcAudioVolumeInfo[infoCount];

                if (infoCount > 0) {
                    int index = 0;
                    for (RTCAudioLevelInfo info : levelInfos) {
                        NERtcAudioVolumeInfo tmp = new NERtcAudioVolumeInfo();
                        tmp.uid = info.getUserId();
                        tmp.volume = info.getLevel();
                        infos[index] = tmp;
                        index += 1;
                    }
                }

                this.postOnUI(() -> {
                    NERtcCallbackEx callback = this.getCallbackEx();
                    if (callback != null) {
                        callback.onRemoteAudioVolumeIndication(infos, totalLevel);
                    }
                });
            }
        }
        return 0;
    }

    @Override
    public void onLiveStreamState(String taskID, String pushUrl, int liveState) {
        // Passes the live stream state through unchanged, on the UI thread.
        this.postOnUI(() -> {
            NERtcCallbackEx callbackEx = this.getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onLiveStreamState(taskID, pushUrl, liveState);
            }
        });
    }

    @Override
    public void onAsyncCallFinish(int cmdId, int ret, long uid, Object requestID) {
    }

    @Override
    public void onMediaConnectionStatusUpdate(int status, long firstUserId, int mediaType) {
        // Logged before posting so the raw status is recorded even if the UI work is delayed.
        Trace.i("NERtcImpl", "onMediaConnectionStatusUpdate , status : " + status + " , uid : " + firstUserId + " , type : " + mediaType);

        this.postOnUI(() -> {
            // Status 0 (disconnect) restarts media; status 1 re-subscribes; any other status is
            // ignored.
            if (status == 0) {
                // 断开连接
                this.restartMedia("onMediaConnectionStatusUpdate");
            } else if (status == 1) {
                // 连接成功
                if (firstUserId > 0) {
                    // 单用户
                    RtcUserInfo user = mUserSparseArray.get(firstUserId);
                    // A reconnect for a uid not in the map is ignored.
                    if (user == null) {
                        return;
                    }
                    // 音频重新订阅
                    if (mediaType == 0 || mediaType == 100) {
                        // Media type 0 or 100 re-subscribes audio, and 1, 2 or 100 re-subscribes
                        // video; for example type 100 with uid 5 does both for user 5.
                        this.subscribeSingleUserAllAudio(user, true, false, false);
                    }
                    // 视频重新订阅
                    if (mediaType == 1 || mediaType == 2 || mediaType == 100) {
                        tryReSubscribeVideo(firstUserId);
                    }
                } else {
                    // 全用户
                    if (mediaType == 0 || mediaType == 100) {
                        // A firstUserId of 0 or less applies the reconnect to every known remote
                        // user.
                        int size = mUserSparseArray.size();
                        for (int i = 0; i < size; i += 1) {
                            RtcUserInfo user = mUserSparseArray.valueAt(i);
                            if (user != null) {
                                this.subscribeSingleUserAllAudio(user, true, false, false);
                            }
                        }
                    }
                    // 视频重新订阅
                    if (mediaType == 1 || mediaType == 2 || mediaType == 100) {
                        int size = mUserSparseArray.size();
                        for (int i = 0; i < size; i += 1) {
                            // Video is re-subscribed by uid, since tryReSubscribeVideo does its
                            // own lookup and null checks.
                            long uid = mUserSparseArray.keyAt(i);
                            tryReSubscribeVideo(uid);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onSignalRestart() {
        Trace.i("NERtcImpl", "onSignalRestart");
        this.postOnUI(() -> {
            Trace.i("NERtcImpl", "onSignalRestart , so call reJoinInternal");
            // Signal restart triggers a rejoin on the UI thread; the argument is passed to
            // reJoinInternal as given.
            this.reJoinInternal(11);
        });
    }

    private int getLocalAudioVolume(int level) {
        // A muted local stream always reports 0, even while mixing is active.
        RtcUserInfo.AudioInfo audioInfo = this.getAudioInfo(this.mUserSelf, 0);
        if (audioInfo.isAudioMuted) {
            return 0;
        }

        // Mixing sent with audio type 0 and loops left reports the level even if the mic is not
        // started: loopCount 1 with mic off gives level, and after the last completion sets it to
        // 0 it gives 0.
        if (this.mAudioMixingTask != null && this.mAudioMixingTask.sendWitchAudioType == 0) {
            // 如果MainAudio 混音任务开启, 返回任务汇报值
            if (this.mAudioMixingTask.loopCount > 0 || this.mAudioMixingTask.looped) {
                return level;
            }
        }

        if (audioInfo.isAudioStarted == false) {
            return 0;
        }

        return level;
    }

    /**
     * Re-subscribes the main and screen-share streams only where they were subscribed before,
     * reusing the stored sourceId and subProfile.
     */
    private void tryReSubscribeVideo(long assertUid) {
        RtcUserInfo rtcUserInfo = this.mUserSparseArray.get(assertUid);
        if (rtcUserInfo == null || this.mRtcEngine == null) {
            Trace.w("NERtcImpl", "tryReSubscribeVideo, but state error uid: " + assertUid);
            return;
        }

        // 重新订阅主流
        RtcUserInfo.VideoInfo videoInfo = this.getVideoInfo(rtcUserInfo, "video-default");
        if (videoInfo.isVideoSubscribed) {
            this.subscribeVideoInner(assertUid, videoInfo.sourceId, videoInfo.subProfile);
        }

        // 重新订阅辅流
        RtcUserInfo.VideoInfo screenInfo = this.getVideoInfo(rtcUserInfo, "screen-share-default");
        if (screenInfo.isVideoSubscribed) {
            this.subscribeVideoInner(assertUid, screenInfo.sourceId, screenInfo.subProfile);
        }
    }

    private int subscribeVideoInner(long uid, String sourceID, int subProfile) {
        if (this.mRtcEngine == null) {
            Trace.e("NERtcImpl", "subscribeVideoInner error, but engine is null");
            // Returns 30005 for a missing engine and 30105 for an unknown uid.
            return 30005;
        }

        RtcUserInfo userInfo = this.mUserSparseArray.get(uid);
        if (userInfo == null) {
            Trace.e("NERtcImpl", "subscribeVideoInner error,user info is null");
            return 30105;
        }

        // Any source id other than the screen-share one is treated as the main stream.
        boolean isSubStream = "screen-share-default".equals(sourceID);
        String vsourceID = isSubStream ? "screen-share-default" : "video-default";
        RtcUserInfo.VideoInfo videoInfo = this.getVideoInfo(userInfo, vsourceID);
        // Returning 0 for a stream that has not started records nothing, so a later call can still
        // subscribe it.
        if (videoInfo.isVideoStarted == false) {
            Trace.w("NERtcImpl", "subscribeVideoInner warring, but user video is not started");
            return 0;
        }

        // A manual unsubscribe wins over both the stored flag and auto-subscribe.
        if (videoInfo.isVideoManualUnSub) {
            Trace.w("NERtcImpl", "subscribeVideoInner warring, but user manual un sub");
            return 0;
        }

        // Subscribes if it was subscribed before or video auto-subscribe is on.
        boolean needSubscribe = videoInfo.isVideoSubscribed || this.mAutoSubscribeVideo;
        if (needSubscribe == false) {
            // nothing need to do
            return 0;
        }

        // Flag and profile are stored before the engine call, so they stay set even if the engine
        // returns an error.
        videoInfo.isVideoSubscribed = true;
        videoInfo.subProfile = subProfile;

        // The engine gets the stored videoInfo.sourceId, not the sourceID argument.
        int ret = this.mRtcEngine.subscribeVideo(uid, videoInfo.subProfile, videoInfo.sourceId);
        Trace.i("NERtcImpl", "subscribeVideoInner : " + uid + " sdk subscribeVideo profile: " + subProfile + " sourceID: " + sourceID + ", ret: " + ret);
        IVideoRender render = videoInfo.videoRender;
        // Render is attached after subscribing; a null render only logs a warning and leaves the
        // subscription in place.
        if (render != null) {
            this.initRender(uid, render, videoInfo.videoType);

            this.mRtcEngine.setRemoteVideoRender(render, uid, videoInfo.sourceId);
        } else {
            Trace.w("NERtcImpl", "subscribeVideoInner， but render is null , uid :  " + uid);
        }

        return ret;
    }

    private int subscribeAudioInner(long uid, RtcUserInfo.AudioInfo audioInfo, boolean forceSub) {
        // Stays -1 when the engine is null or when no subscribe is needed or allowed.
        int ret = -1;
        if (this.mRtcEngine == null) {
            return ret;
        }

        if (audioInfo == null) {
            return 30105;
        }

        // 1. 检测是否允许订阅
        boolean needSubscribe;
        // Example: mAutoSubscribeAllAudio false, forceSub false and not yet subscribed gives no
        // engine call and a return of -1.
        if (this.mAutoSubscribeAllAudio != null) {
            needSubscribe = (this.mAutoSubscribeAllAudio || forceSub || audioInfo.isAudioSubscribed);
        } else {
            needSubscribe = (this.mAutoSubscribeAudio || forceSub || audioInfo.isAudioSubscribed);
        }

        // An enabled aslEnable blocks subscribing whatever the other flags say.
        boolean canSubscribe = audioInfo.aslEnable ? false : true;
        if (canSubscribe && needSubscribe) {
            ret = this.mRtcEngine.subscribeAudio(uid, audioInfo.audioType);
            // The subscribed flag is set only when the engine returns 0.
            if (ret == 0) {
                audioInfo.isAudioSubscribed = true;
            }
        }

        return ret;
    }

    private int unsubscribeAudioInner(long uid, RtcUserInfo.AudioInfo audioInfo, boolean updateFlag) {
        // Returns 30001 when the engine or the audio info is missing.
        int ret = 30001;
        if (this.mRtcEngine == null || audioInfo == null) {
            return ret;
        }

        // 1. 检测是否已经订阅过.
        if (audioInfo.isAudioSubscribed) {
            // The engine is called only for a stream marked subscribed; otherwise the result is 0
            // with no engine call.
            int engineRet = this.mRtcEngine.unsubscribeAudio(uid, audioInfo.audioType);
            ret = this.engineCodeToRtcCode(engineRet);
        } else {
            ret = 0;
        }

        // With updateFlag false, isAudioSubscribed stays true, so a later subscribeAudioInner
        // still treats the stream as wanted.
        if (updateFlag && ret == 0) {
            audioInfo.isAudioSubscribed = false;
        }
        return ret;
    }

    @Override
    public void onRecvSEIMsg(long userId, String seiStr) {
        // SEI messages go to the app unchanged, on the UI thread.
        this.postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onRecvSEIMsg(userId, seiStr);
            }
        });
    }

    @Override
    public int onVideoSendStats(RTCEngineVideoSendStats stats) {
        // Without a current bean the stats are dropped.
        if (this.mStatisticCur != null) {
            this.mStatisticCur.setVideoSendStats(stats);
        }
        // Recycled after setVideoSendStats returns, whether or not a bean exists.
        stats.recycle();
        return 0;
    }

    @Override
    public int onVideoRecvStats(RTCEngineVideoRecvStats stats) {
        if (this.mStatisticCur != null) {
            // Render fps values kept in the user's video info are added to the engine's receive
            // stats.
            RtcUserInfo.VideoInfo info = this.findVideoInfo(stats.getUserID(), stats.getVideoType());
            if (info != null) {
                this.mStatisticCur.setVideoRecvExtraStats(stats.getUserID(), info.renderFps, info.toRenderFps, stats.getVideoType());
            }

            this.mStatisticCur.setVideoRecvStats(stats);
        }

        // Recycled after the bean has been updated.
        stats.recycle();
        return 0;
    }

    @Override
    public int onAudioSendStats(RTCEngineAudioSendStats stats) {
        if (this.mStatisticCur != null) {
            this.mStatisticCur.setAudioSendStats(stats);
        }

        // Recycled after the bean has been updated.
        stats.recycle();
        return 0;
    }

    @Override
    public int onAudioRecvStats(RTCEngineAudioRecvStats stats) {
        if (this.mStatisticCur != null) {
            this.mStatisticCur.setAudioRecvStats(stats);
        }

        // Recycled after the bean has been updated.
        stats.recycle();
        return 0;
    }

    @Override
    public int onSendBweStats(RTCEngineSendBweStats stats) {
        if (this.mStatisticCur != null) {
            this.mStatisticCur.setSendBweStats(stats);
        }

        // Recycled after the bean has been updated.
        stats.recycle();
        return 0;
    }

    @Override
    public int onAudioDeviceStats(RTCEngineAudioDeviceStats stats) {
        if (this.mStatisticCur != null) {
            this.mStatisticCur.setAudioDeviceStats(stats);
        }

        // Recycled after the bean has been updated.
        stats.recycle();
        return 0;
    }

    @Override
    public int onChannelStats(RTCEngineChannelStats stats) {
        if (this.mStatisticCur != null) {
            this.mStatisticCur.setChannelStats(stats);
        }

        // Recycled after the bean has been updated.
        stats.recycle();
        return 0;
    }

    @Override
    public int onSystemStats(RTCEngineSystemStats stats) {
        // Closes the stats interval 150 ms later on the UI thread: system stats are added,
        // observers get the bean, then a new bean starts.
        this.postOnUI(() -> {
            if (this.mStatisticCur != null) {
                this.mStatisticCur.setSystemStats(stats);
            }

            this.statsToObserver();

            // Stats arriving before this line go into the old bean; those after it go into the new
            // one.
            this.mStatisticCur = new StatisticBean();
        }, 150);
        return 0;
    }

    @Override
    public int onUserNetworkStats(RTCNetworkStatus[] stats, int infoCount) {
        // A null array does nothing; infoCount is not used.
        if (stats != null) {
            // User id and up and down status are copied into new beans before posting, so the
            // posted work does not read the engine's array.
            final RTCNetworkStatus[] tmp = new RTCNetworkStatus[stats.length];
            for (int i = 0; i < stats.length; i++) {
                RTCNetworkStatus bean = new RTCNetworkStatus();
                bean.setUserId(stats[i].getUserId());
                bean.setUpStatus(stats[i].getUpStatus());
                bean.setDownStatus(stats[i].getDownStatus());
                tmp[i] = bean;
            }

            this.postOnUI(() -> {
                for (RTCNetworkStatus status : tmp) {
                    // The local user's entry updates mUserSelf; other uids update the map, and
                    // unknown uids are skipped.
                    if (status.getUserId() == this.mUserSelf.userId) {
                        this.mUserSelf.upStatus = status.getUpStatus();
                        this.mUserSelf.downStatus = status.getDownStatus();
                    } else {
                        RtcUserInfo user = this.mUserSparseArray.get(status.getUserId());
                        if (user != null) {
                            user.upStatus = status.getUpStatus();
                            user.downStatus = status.getDownStatus();
                        }
                    }
                }
            });
        }
        return 0;
    }

    @Override
    public int onStatsChanged(long uid, String key, String value, int type) {
        try {
            Object finalValue = value;
            // Type 0 becomes Integer, 1 Boolean (true only for "1", case-insensitive), 3 Long, 4
            // Float, and any other type stays a String.
            if (type == 0) {
                // A non-numeric value such as "abc" throws NumberFormatException; it is caught
                // below, so no event is reported.
                finalValue = Integer.valueOf(value);
            } else if (type == 1) {
                finalValue = "1".equalsIgnoreCase(value);
            } else if (type == 3) {
                finalValue = Long.valueOf(value);
            } else if (type == 4) {
                finalValue = Float.valueOf(value);
            }

            // The local uid is reported as -1 so events are told apart from those of remote users.
            long remoteUid = uid == GlobalRef.localUid ? -1 : uid;
            PluginManager.reportEvent(new StatsChangeEvent(key, finalValue, remoteUid));
        } catch (Exception e) {
            Trace.e("NERtcImpl", "report stats change event error , e: " + Log.getStackTraceString(e));
        }

        // Returns 0 even when parsing or reporting fails.
        return 0;
    }

    @Override
    public void focusArea(Rect area) {
        Trace.i("NERtcImpl", "onCameraFocusChanged area: " + area);
        // Runs on the camera callback's thread; unlike most handlers it is not posted to the UI
        // thread.
        NERtcCallbackEx callbackEx = this.getCallbackEx();
        if (callbackEx != null) {
            callbackEx.onCameraFocusChanged(area);
        }
    }

    @Override
    public void exposureArea(Rect area) {
        Trace.i("NERtcImpl", "onCameraExposureChanged area: " + area);
        // Also delivered directly on the calling thread without postOnUI.
        NERtcCallbackEx callbackEx = this.getCallbackEx();
        if (callbackEx != null) {
            callbackEx.onCameraExposureChanged(area);
        }
    }

}
