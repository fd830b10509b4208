/*
 * Turns media-engine events into application callbacks while keeping a per-user cache of remote
 * audio and video state. Each event is logged on the calling thread and then handed to postOnUI.
 * The posted code reads and updates mUserSparseArray and then calls either mCallback or
 * getCallbackEx(). Cached flags stop repeated start callbacks and let a cached subscription be
 * reapplied when a stream restarts. Disconnect reasons -204 and -205 start a retry loop:
 * ReconnectRunnable rejoins the room, with updateServerParam and isServerRetryUseUp deciding
 * whether retries remain or the app gets a disconnect.
 */
package com.netease.lava.nertc.impl;
import android.util.LongSparseArray;
import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.device.AudioDeviceEvent;
import com.netease.lava.nertc.reporter.device.DeviceStateEvent;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketDecodeEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketRecvEvent;
import com.netease.lava.nertc.reporter.network.FirstRecvVideoFrameCompleteEvent;
import com.netease.lava.nertc.reporter.network.FirstVideoToRenderEvent;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback {

    private ILavaRtcEngine mRtcEngine;
    private long mChannelId;
    private String mChannelName;
    private NERtcCallback mCallback;
    private RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Remote users keyed by user id; each entry holds audio flags and, through getVideoInfo,
     * separate VideoInfo records for the main stream and for screen share.
     */
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    /**
     * User ids collected for a sync; onSyncFinished(0) compares them against mUserSparseArray and
     * then clears this array.
     */
    private LongSparseArray<Long> mUserServerTmp = new LongSparseArray<>();
    /**
     * Compared with 3 and 5 and set to 1 or 5 during reconnect; volatile because the engine
     * threads and the UI-thread runnables both touch the connection state.
     */
    private volatile int mStatus;
    private Runnable mReconnectRunnable;
    /**
     * Set when a reconnect attempt is made with retries still left, and reset to 0 by
     * clearReconnectRunnable.
     */
    private long mReconnectStartTime;
    /**
     * Passed negated as a joinRoom argument when reconnecting.
     */
    private boolean mMultiMode = true;
    private boolean mAutoSubscribeAudio = true;
    /**
     * When set, any nonzero disconnect reason ends the call through dealLeaveRoom(30207) instead
     * of retrying.
     */
    private boolean mUserLeaveOnP2P = false;

    /**
     * Server index and attempt count used by updateServerParam and isServerRetryUseUp during
     * reconnect; tryCount grows by one per ReconnectRunnable run.
     */
    private int tryServerIndex = 0;
    private int tryCount = 0;

    /**
     * Role passed to joinRoom on every reconnect attempt.
     */
    private volatile int currentRole = 0;

    @Override
    public void onUserAudioStart(long userID) {
        Trace.i("NERtcImpl", "onUserAudioStart: " + userID);
        postOnUI(() -> {
            // The callback is suppressed only for a known user already marked started. An unknown
            // user always triggers it, e.g. a second start for user 7 with isAudioStarted true
            // gives needCallback false.
            boolean needCallback =
                    mUserSparseArray.get(userID) == null || !mUserSparseArray.get(userID).isAudioStarted;
            if (mUserSparseArray.get(userID) != null) {
                mUserSparseArray.get(userID).isAudioStarted = true;
            }
            boolean cacheSubscribed = mUserSparseArray.get(userID) != null && mUserSparseArray.get(userID).isAudioSubscribed;
            // Subscribes when auto-subscribe is on or the app had subscribed before. An unknown
            // user is still subscribed when auto-subscribe is on, even though there is no cache
            // entry to mark.
            if (mRtcEngine != null && (mAutoSubscribeAudio || cacheSubscribed)) {
                if (mUserSparseArray.get(userID) != null) {
                    mUserSparseArray.get(userID).isAudioSubscribed = true;
                }
                Trace.i("NERtcImpl", "onUserAudioStart: " + userID + " sdk subscribeAudio");
                mRtcEngine.subscribeAudio(userID);
                FunctionEvent.commit(FunctionEvent.FUNCTION_AUDIO_SUB, true, null, userID);
            }
            if (needCallback) {
                if (mCallback != null) {
                    mCallback.onUserAudioStart(userID);
                }
            } else {
                Trace.i("NERtcImpl", "onUserAudioStart: " + userID + " has already in cache so do not callback");
            }


        });
    }

    @Override
    public void onUserAudioStop(long userID) {
        Trace.i("NERtcImpl", "onUserAudioStop: " + userID);
        postOnUI(() -> {
            if (mUserSparseArray.get(userID) != null) {
                mUserSparseArray.get(userID).isAudioStarted = false;
            }
            if (mCallback != null) {
                mCallback.onUserAudioStop(userID);
            }
        });
    }

    @Override
    public void onUserVideoStart(long userID, String sourceID, int maxProfile) {
        Trace.i("NERtcImpl", "onUserVideoStart userID: " + userID + " maxProfile: " + maxProfile + " sourceID: " + sourceID);
        postOnUI(() -> {
            try {
                RtcUserInfo userInfo = mUserSparseArray.get(userID);
                if (userInfo == null) {
                    // if null return , but not call appCallback
                    Trace.e("NERtcImpl", "onUserVideoStart error,user not joined");
                    return;
                }
                // Only the exact "screen-share-default" selects the screen stream; any other
                // source id, including null, maps to "video-default", since equals is called on
                // the literal.
                boolean isSub = "screen-share-default".equals(sourceID);
                // get videoInfo  by  sourceID
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(userInfo, isSub ? "screen-share-default" : "video-default");
                // Read before the flag is set so only the first start after a stop reaches the
                // app.
                boolean needCallback = !videoInfo.isVideoStarted;
                videoInfo.isVideoStarted = true;
                videoInfo.pubProfile = maxProfile;
                // For screen share the subscribe profile follows the publisher's maximum. For the
                // main stream subProfile keeps whatever value is already cached.
                if (isSub) {
                    videoInfo.subProfile = maxProfile;
                }
                videoInfo.sourceId = sourceID;
                boolean cacheSubscribed = videoInfo.isVideoSubscribed;
                // Video is never auto-subscribed; it is resubscribed only if the cache remembers
                // an earlier subscription.
                if (mRtcEngine != null && cacheSubscribed) {
                    videoInfo.isVideoSubscribed = true;
                    Trace.i("NERtcImpl", "onUserVideoStart: " + userID + " sdk subscribeVideo profile: " + videoInfo.subProfile + " sourceID: " + videoInfo.sourceId);
                    mRtcEngine.subscribeVideo(userID, videoInfo.subProfile, videoInfo.sourceId);
                    IVideoRender render = videoInfo.videoRender;
                    if(render!=null){
                        // The cached render is re-initialised and attached after subscribeVideo,
                        // so the restarted stream draws into the same view.
                        this.initRender(userID,render,videoInfo.videoType);
                        mRtcEngine.setRemoteVideoRender(render,userID,videoInfo.sourceId);
                    }else{
                        Trace.w("NERtcImpl", "onUserVideoStart , but not render is null , uid :  "+userID);
                    }
                }
                if (needCallback) {
                    if (isSub) {
                        NERtcCallbackEx callbackEx = this.getCallbackEx();
                        if (callbackEx != null)
                            callbackEx.onUserSubStreamVideoStart(userID, maxProfile);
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

    @Override
    public void onUserVideoStop(long userID, String sourceID) {
        Trace.i("NERtcImpl", "onUserVideoStop userID: " + userID);
        postOnUI(() -> {

            // Events for users not in the cache are dropped without any app callback.
            RtcUserInfo userInfo = mUserSparseArray.get(userID);
            if (userInfo == null) {
                // if null return , but not call appCallback
                Trace.e("NERtcImpl", "onUserVideoStop error,user not joined");
                return;
            }
            boolean isSub = "screen-share-default".equals(sourceID);
            // get videoInfo  by  sourceID
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(userInfo, isSub ? "screen-share-default" : "video-default");
            // Only the started flag is cleared; isVideoSubscribed stays, so the next
            // onUserVideoStart resubscribes and calls back again.
            videoInfo.isVideoStarted = false;
            // Screen-share stops go to the extended callback, main-stream stops to mCallback.
            if (isSub) {
                NERtcCallbackEx callbackEx = this.getCallbackEx();
                if (callbackEx != null)
                    callbackEx.onUserSubStreamVideoStop(userID);
            } else {
                if (mCallback != null) {
                    mCallback.onUserVideoStop(userID);
                }
            }
        });
    }

    @Override
    public void onUserVideoProfileUpdate(long userID, String sourceID, int maxProfile) {
        Trace.i("NERtcImpl", "onUserVideoProfileUpdate userID: " + userID + " sourceID: " + sourceID + " maxProfile: " + maxProfile);
        postOnUI(() -> {
            RtcUserInfo userInfo = mUserSparseArray.get(userID);
            if (userInfo == null) {
                // if null return , but not call appCallback
                Trace.e("NERtcImpl", "onUserVideoProfileUpdate error,user not joined");
                return;
            }
            boolean isSub = "screen-share-default".equals(sourceID);
            // get videoInfo  by  sourceID
            RtcUserInfo.VideoInfo videoInfo = getVideoInfo(userInfo, isSub ? "screen-share-default" : "video-default");

            // Calls back only on a real change, e.g. cached 2 and new 2 is silent, new 3 fires.
            // Both streams report through the same onUserVideoProfileUpdate without a source id.
            boolean needCallback = videoInfo.maxProfile != maxProfile;
            videoInfo.maxProfile = maxProfile;
            if (needCallback) {
                NERtcCallbackEx callbackEx = this.getCallbackEx();
                if (callbackEx != null)
                    callbackEx.onUserVideoProfileUpdate(userID, maxProfile);
            } else {
                Trace.i("NERtcImpl", "onUserVideoProfileUpdate: " + userID + " has already in cache so do not callback");
            }
        });
    }

    @Override
    public void onUserAudioMute(long userID) {
        Trace.i("NERtcImpl", "onUserAudioMute: " + userID);
        postOnUI(() -> {
            // The cache is updated when the user is known, but the app is told about the mute
            // either way.
            if (mUserSparseArray.get(userID) != null) {
                mUserSparseArray.get(userID).isAudioMuted = true;
            }
            NERtcCallbackEx callbackEx = this.getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onUserAudioMute(userID, true);
            }
        });
    }

    @Override
    public void onUserAudioUnMute(long userID) {
        Trace.i("NERtcImpl", "onUserAudioUnMute: " + userID);
        postOnUI(() -> {

            if (mUserSparseArray.get(userID) != null) {
                mUserSparseArray.get(userID).isAudioMuted = false;
            }
            NERtcCallbackEx callbackEx = this.getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onUserAudioMute(userID, false);
            }
        });
    }

    @Override
    public void onUserVideoMute(long userID, String sourceID) {
        Trace.i("NERtcImpl", "onUserVideoMute: " + userID);
        postOnUI(() -> {
            RtcUserInfo userInfo = mUserSparseArray.get(userID);
            // Same as audio mute: the flag is stored on the matching stream's VideoInfo if cached,
            // and the app callback carries no source id.
            if (userInfo != null) {
                boolean isSub = "screen-share-default".equals(sourceID);
                // get videoInfo  by  sourceID
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(userInfo, isSub ? "screen-share-default" : "video-default");
                videoInfo.isVideoMuted = true;
            }
            NERtcCallbackEx callbackEx = this.getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onUserVideoMute(userID, true);
            }
        });
    }


    @Override
    public void onUserVideoUnMute(long userID,String sourceID) {
        Trace.i("NERtcImpl", "onUserVideoUnMute: " + userID);
        postOnUI(() -> {
            RtcUserInfo userInfo = mUserSparseArray.get(userID);
            if (userInfo != null) {
                boolean isSub = "screen-share-default".equals(sourceID);
                // get videoInfo  by  sourceID
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(userInfo, isSub ? "screen-share-default" : "video-default");
                videoInfo.isVideoMuted = false;
            }
            NERtcCallbackEx callbackEx = this.getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onUserVideoMute(userID, false);
            }
        });
    }

    @Override
    public void onAudioDeviceStateChange(String deviceID,int deviceType, int deviceState) {
        // 1:Recording 2:Playout
        if (deviceType == 1) {
            // The incoming id is replaced by a fixed label for logs and events; other device types
            // keep the given id.
            deviceID = "audio_record";
        } else if (deviceType == 2) {
            deviceID = "audio_playout";
        }
        Trace.i("NERtcImpl", "onAudioDeviceStateChange deviceID: " + deviceID + " deviceType: " + deviceType + " deviceState: " + deviceState);
        // States 1 and 2 are treated as normal; every other state is reported as an error before
        // the app callback.
        if (deviceState != 1 && deviceState != 2) {

            String strEvent = "UnknownErr";
            if (deviceType == 1) {
                switch (deviceState) {
                    case 3:
                        strEvent = "InitRecordingErr";
                        break;
                    case 4:
                        strEvent = "StartRecordingErr";
                        break;
                    default:
                        strEvent = "UnknownRecordingErr";
                        break;
                }
            } else if (deviceType == 2) {
                switch (deviceState) {
                    case 3:
                        strEvent = "InitPlayoutErr";
                        break;
                    case 4:
                        strEvent = "StartPlayoutErr";
                        break;
                    default:
                        strEvent = "UnknownPlayoutErr";
                        break;
                }
            }
            // The event carries the error name chosen above and the raw state as text.
            PluginManager.reportEvent(new AudioDeviceEvent(4,strEvent,String.valueOf(deviceState)));

            Trace.e("NERtcImpl", "onAudioDeviceStateChange error deviceType: " + deviceType + " deviceState: " + deviceState);
            // Error code is base plus state: playout state 3 gives 50203, recording state 4 gives
            // 50104. Any type other than 2 uses the 50100 base.
            int baseCode = deviceType == 2 ? 50200 : 50100;
            onError(baseCode + deviceState);
        }

        // The app receives the state change for every state, errors included, after onError has
        // run.
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = this.getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onAudioDeviceStateChange(deviceType, deviceState);
            }
        });
    }

    @Override
    public void onVideoDeviceStageChange(String deviceID, int deviceType,  int deviceState) {
        Trace.i("NERtcImpl", "onVideoDeviceStageChange deviceID: " + deviceID + " deviceType: " + deviceType + " deviceState: " + deviceState);
        // Same split as audio: states other than 1 and 2 commit a device event and raise 50300
        // plus state, e.g. 4 gives 50304.
        if (deviceState != 1 && deviceState != 2) {

            DeviceStateEvent.commit(deviceID, deviceState, false);
            Trace.e("NERtcImpl", "onVideoDeviceStageChange error: " + deviceState);
            onError(50300 + deviceState);
        }

        postOnUI(() -> {
            NERtcCallbackEx callbackEx = this.getCallbackEx();
            if (callbackEx != null) {
                // Only the state reaches the app; the device id and type are not passed on.
                callbackEx.onVideoDeviceStageChange(deviceState);
            }
        });
    }

   private class ReconnectRunnable implements Runnable {

        @Override
        public void run() {
            if (mRtcEngine == null) {
                Trace.w("NERtcImpl", "ReconnectRunnable but mRtcEngine is null ");
                return;
            }
            // mStatus is set to 5 before joinRoom, so only the first run of a retry sequence
            // reaches onReconnectingStart.
            if (mStatus != 5) {
                // call back app when first try to reconnect
                final NERtcCallbackEx callbackEx = NERtcImpl.this.getCallbackEx();
                if (callbackEx != null) {
                    Trace.i("NERtcImpl", "start reconnect call onReconnectingStart to app");
                    callbackEx.onReconnectingStart();
                }
            }

            // Saved before updateServerParam moves tryServerIndex, so the log shows both the
            // server just used and the next one.
            int preIndex = tryServerIndex;
            updateServerParam();
            mStatus = 5;
            int ret = mRtcEngine.joinRoom(mChannelId, mChannelName, GlobalRef.localUid , String.valueOf(GlobalRef.localUid), !mMultiMode,currentRole);

            // Re-applies the user's speakerphone choice after the rejoin.
            mRtcEngine.setSpeakerphoneOn(mUserSelf.isSpeakerphoneOn);
            Trace.i("NERtcImpl", "ReconnectRunnable  , use index : "+preIndex+" , next index: "+tryServerIndex +
                    ", count: "+tryCount +" , ret : "+ret);
            // A failed join with no retries left ends the sequence: status becomes 1 and the app
            // gets disconnect 30015. With retries left only the start time is recorded; a nonzero
            // ret then needs no extra action here.
            if (ret != 0 && isServerRetryUseUp()) {
                mStatus = 1;
                callOnDisconnect(30015);
            } else if (!isServerRetryUseUp()) {
                mReconnectStartTime = System.currentTimeMillis();
            }
            // Incremented after the checks, so isServerRetryUseUp and the log above see the count
            // from before this attempt.
            tryCount++;

        }

    }

    /**
     * No-op when nothing is pending; otherwise drops the queued runnable and resets the reconnect
     * start time.
     */
    private void clearReconnectRunnable() {
        if (mReconnectRunnable != null) {
            Trace.i("NERtcImpl", "clear reconnectRunnable");
            this.removeCallbacksOnUI(mReconnectRunnable);
            mReconnectRunnable = null;
            mReconnectStartTime = 0;
        }
    }

    /**
     * Reuses a single instance and removes any queued copy first, so at most one reconnect attempt
     * is waiting on the UI queue.
     */
    private void postReconnectRunnable() {
        if (mReconnectRunnable == null) {
            mReconnectRunnable = new ReconnectRunnable();
        } else {
            this.removeCallbacksOnUI(mReconnectRunnable);
        }
        this.postOnUI(mReconnectRunnable);
    }

    /**
     * Local camera and screen capture are stopped only if their cached VideoInfo says they are
     * running.
     */
    private void stopVideoForReconnect() {
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        if (videoInfo.isVideoStarted) {
            stopLocalVideoInternal();
        }
        RtcUserInfo.VideoInfo screenInfo = getVideoInfo(mUserSelf, "screen-share-default");
        if (screenInfo.isVideoStarted) {
            stopLocalScreenInternal();
        }
    }


    @Override
    public void onDisconnect(int reason) {
        Trace.i("NERtcImpl", "onDisconnect reason: " + reason + " remoteUserLeaveOnP2P: " + mUserLeaveOnP2P);
        postOnUI(() -> {
            // Local video is stopped for every reason, including 0, before the branch below is
            // chosen.
            stopVideoForReconnect();
            // Checked first so a remote leave in one-to-one mode wins over reconnect handling.
            if (mUserLeaveOnP2P && reason != 0) {
                Trace.i("NERtcImpl", "received onDisconnect reason: " + reason + " but first received onUserLeave so call onLeaveChannel LOCAL_ERROR_CHANNEL_CLOSED");
                dealLeaveRoom(30207, true);
            } else if (reason == -204 || reason == -205) {
                // With retries used up the app gets a disconnect with the mapped code. Unlike the
                // generic branch, dealLeaveRoom is not called here.
                if (isServerRetryUseUp()) {
                    Trace.i("NERtcImpl", "reconnect server use up , so call disconnect");
                    this.callOnDisconnect(engineCodeToRtcCode(reason));
                    PluginManager.leaveRoomDone();
                } else if (mStatus == 3) {
                    Trace.w("NERtcImpl", "onDisconnect start to reConnect ");
                    this.postReconnectRunnable();
                    // Both reasons post connect state 4, with reason 8 for -204 and 9 for -205.
                    if (reason == -204) {
                        this.postConnectStateChange(4, 8);
                    } else {
                        this.postConnectStateChange(4, 9);
                    }
                } else {
                    Trace.w("NERtcImpl", "onDisconnect but status not joined so ignore");
                }
            } else if (reason == 0) {
                Trace.i("NERtcImpl", "onDisconnect reason: " + reason + " so ignore");
            } else {
                Trace.i("NERtcImpl", "onDisconnect reason: " + reason + " so call mCallback.onDisconnect");
                // Any other nonzero reason leaves the room and then reports the disconnect, both
                // with the mapped code.
                this.dealLeaveRoom(this.engineCodeToRtcCode(reason), false);
                callOnDisconnect(engineCodeToRtcCode(reason));
                PluginManager.leaveRoomDone();
            }
        });

    }

    @Override
    public void onSyncFinished(int type) {
        Trace.i("NERtcImpl", "onSyncFinished type: " + type);
        postOnUI(() -> {
            // Only sync type 0 reconciles the cache; other types are just logged.
            if (type == 0) {
                try {
                    // Stale users are gathered first and userLeave is called afterwards, so the
                    // index loop over mUserSparseArray is not disturbed if userLeave changes it.
                    // E.g. cache {1,2,3} with server set {1,3} removes user 2 with reason 0.
                    LongSparseArray<RtcUserInfo> tmp = new LongSparseArray<>();
                    int len = mUserSparseArray.size();
                    for (int i = 0; i < len; i++) {
                        RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
                        if (mUserServerTmp.get(userInfo.userId) == null) {
                            tmp.put(userInfo.userId, userInfo);
                        }
                    }
                    int len1 = tmp.size();
                    for (int i = 0; i < len1; i++) {
                        RtcUserInfo userInfo = tmp.valueAt(i);
                        Trace.i("NERtcImpl", "onSyncFinished user: " + userInfo.userId + " not in server so remove cache and call onUserLeave");
                        this.userLeave(userInfo.userId, 0);
                    }
                    // Cleared so the next sync starts from an empty server set.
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
        // The report is committed on the engine thread right away; only the app callback waits for
        // the UI thread.
        FirstPacketRecvEvent.commit(0,userID);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = this.getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onFirstAudioDataReceived(userID);
            }
        });
    }

    @Override
    public void onFirstVideoDataReceived(long userID, String sourceID) {
        Trace.i("NERtcImpl", "onFirstVideoDataReceived userID: " + userID+", sourceID : "+sourceID);
        FirstPacketRecvEvent.commit(1,userID,sourceID);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = this.getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onFirstVideoDataReceived(userID);
            }
        });
    }

    @Override
    public void onFirstAudioFrameDecoded(long userID,long timeMs,long elapsedTime) {
        Trace.i("NERtcImpl", "onFirstAudioFrameDecoded userID: " + userID + " timeMs: " + timeMs+" , elapsedTime: "+elapsedTime);
        // The engine timestamp is shifted by PluginManager's time offset before reporting. The
        // audio event records the auto-subscribe setting, while the video event passes false.
        FirstPacketDecodeEvent.commit(0,timeMs+
                PluginManager.getEventDiffTimeMS(),userID,elapsedTime,mAutoSubscribeAudio);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = this.getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onFirstAudioFrameDecoded(userID);
            }
        });
    }

    @Override
    public void onFirstVideoFrameDecoded(long userID,String sourceID,long timeMs, int width, int height,long elapsedTime) {
        Trace.i("NERtcImpl", "onFirstVideoFrameDecoded userID: " + userID + " width: " + width + " height: " + height + " timeMs: " + timeMs + " sourceID: " + sourceID+" elapsedTime: "+elapsedTime);
        FirstPacketDecodeEvent.commit(1,timeMs+
                PluginManager.getEventDiffTimeMS(),userID,sourceID,elapsedTime,false);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = this.getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onFirstVideoFrameDecoded(userID, width, height);
            }
        });
    }



    @Override
    public void onFirstVideoCompleteFrameReceived(long userID, String sourceID,long timeMs) {
        // Only reported to the plugin layer; no app callback is made for this milestone or for
        // first render.
        PluginManager.reportEvent(new FirstRecvVideoFrameCompleteEvent(userID,sourceID));
    }

    @Override
    public void onFirstVideoFrameToRender(long userID, String sourceID,long timeMs,long elapsedTime) {
        PluginManager.reportEvent(new FirstVideoToRenderEvent(userID,sourceID,elapsedTime));
    }
}
