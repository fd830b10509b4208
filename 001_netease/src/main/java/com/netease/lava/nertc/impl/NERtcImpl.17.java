/*
 * Receives engine, device, network and camera callbacks, logs them, commits telemetry events and
 * hands results to the app callback on the UI thread through postOnUI. Mute handlers update
 * per-user stream flags in mUserSparseArray before notifying the app. Disconnect and
 * connection-update events choose between ignoring, reporting a disconnect, leaving, or
 * reconnecting. A reconnect goes through postReconnectRunnable, which schedules a
 * ReconnectRunnable that moves to the next server parameters and calls joinRoom again. mStatus,
 * tryServerIndex, tryCount and rtcLoginParam are shared between the handlers and that task, so the
 * task re-checks status and cancellation just before it rejoins.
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
import com.netease.lava.api.model.RTCIceServerParam;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.base.thread.CancelableTask;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.device.AudioErrorCodeEvent;
import com.netease.lava.nertc.reporter.device.DeviceStateEvent;
import com.netease.lava.nertc.reporter.function.FunctionEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketDecodeEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketRecvEvent;
import com.netease.lava.nertc.reporter.network.FirstPacketSentEvent;
import com.netease.lava.nertc.reporter.network.FirstRecvVideoFrameCompleteEvent;
import com.netease.lava.nertc.reporter.network.FirstVideoToRenderEvent;
import com.netease.lava.nertc.reporter.network.NetworkChangeEvent;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;

public class NERtcImpl extends NERtcEx implements
        ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver,
        CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback, INativeApiBridge {

    /**
     * Engine handle used for joins, subscriptions and relay updates; the reconnect task and the
     * status-1 branch of onConnectUpdate check it for null before using it.
     */
    private ILavaRtcEngine mRtcEngine;
    private NERtcCallback mCallback;// SDK接口对象
    /**
     * State of the local user: its video and audio entries decide which local streams are stopped
     * before a reconnect, and its speakerphone flag is reapplied after each rejoin.
     */
    private RtcUserInfo mUserSelf = new RtcUserInfo();//自己的用户信息
    /**
     * Remote users keyed by user ID; a missing entry makes the mute handlers skip the flag update.
     */
    private LongSparseArray<RtcUserInfo> mUserSparseArray = new LongSparseArray<>();
    /**
     * Connection status shared with the reconnect task. Status 3 is required before a reconnect is
     * scheduled, the task sets 5 when it rejoins, and 1 or 4 make a pending task give up.
     */
    private volatile int mStatus = 1;//记录房间连接状态
    /**
     * Pending reconnect task; postReconnectRunnable cancels any previous one before replacing it,
     * so at most one is kept here.
     */
    private CancelableTask mReconnectRunnable;
    /**
     * Time of the latest reconnect attempt that still had servers left to try; reset to 0 when a
     * pending task is cleared.
     */
    private long mReconnectStartTime;
    private boolean mAutoSubscribeAudio = true;
    /**
     * When set, any nonzero disconnect reason ends in a leave with code 30207 instead of a
     * reconnect.
     */
    private boolean mUserLeaveOnP2P = false;
    /**
     * Set before the fail-over leave so it is already visible while leaveRoomInternal runs.
     */
    private volatile boolean mFailOverLeave = false;
    /**
     * Advanced by updateServerParam at the start of each reconnect attempt; the task logs the
     * value it had before that call.
     */
    private int tryServerIndex = 0;
    /**
     * Counts reconnect attempts that got as far as joinRoom.
     */
    private int tryCount = 0;
    /**
     * Login parameters reused unchanged by every joinRoom call of the reconnect task.
     */
    private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();
    /**
     * Reason of the most recent rejoin, copied from the task just before it calls joinRoom.
     */
    private volatile int rejoinReason;

    @Override
    public void onUserAudioUnMute(final long userID, final int streamType) {
        Trace.i("NERtcImpl","onUserAudioUnMute: " + userID + " ,type:" + streamType);
        // The user lookup and the flag change run on the UI thread with the callback, so an
        // unknown user gets neither a state change nor a callback.
        postOnUI(() -> {
            RtcUserInfo userInfo = mUserSparseArray.get(userID);
            if (userInfo == null) {
                return;
            }
            RtcUserInfo.AudioInfo audioInfo = getAudioInfo(userInfo, streamType);
            audioInfo.isAudioMuted = false;
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                // Stream type 1 goes to the sub-stream callback and returns, so the main-stream
                // callback does not fire as well.
                if (streamType == 1) {
                	callbackEx.onUserSubStreamAudioMute(userID, false);
					return;
                }
                callbackEx.onUserAudioMute(userID, false);
            }
        });
    }

    @Override
    public void onUserVideoMute(final long userID, String sourceID) {
        Trace.i("NERtcImpl","onUserVideoMute: " + userID);
        // Unlike the audio handler, the app is notified even when the user is not in the map.
        postOnUI(() -> {
            RtcUserInfo userInfo = mUserSparseArray.get(userID);
            if (userInfo != null) {
                // Only the screen-share source ID selects the screen entry; any other source ID
                // updates the camera entry, and the callback does not say which one changed.
                boolean isSubStream = "screen-share-default".equals(sourceID);
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(userInfo,
                        isSubStream ? "screen-share-default" : "video-default");
                videoInfo.isVideoMuted = true;
            }
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onUserVideoMute(userID, true);
            }
        });
    }

    @Override
    public void onUserVideoUnMute(final long userID, String sourceID) {
        Trace.i("NERtcImpl","onUserVideoUnMute: " + userID);
        postOnUI(() -> {
            RtcUserInfo userInfo = mUserSparseArray.get(userID);
            if (userInfo != null) {
                boolean isSubStream = "screen-share-default".equals(sourceID);
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(userInfo,
                        isSubStream ? "screen-share-default" : "video-default");
                videoInfo.isVideoMuted = false;
            }
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onUserVideoMute(userID, false);
            }
        });
    }

    @Override
    public void onAudioDeviceStateChange(String deviceID, int deviceType, int deviceState) {
		// Types 1 and 2 replace the device ID with a fixed name, but only the log uses it; the
		// callback gets just the type and state.
		if (deviceType == 1) {
			deviceID = "audio_record";
		} else if(deviceType == 2){
			deviceID = "audio_playout";
		}
		
        Trace.i("NERtcImpl","onAudioDeviceStateChange deviceID: " + deviceID + " deviceType: "
                + deviceType + " deviceState: " + deviceState);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onAudioDeviceStateChange(deviceType, deviceState);
            }
        });
    }

	@Override
    public void onAudioDeviceErr(String deviceID, int deviceType, int deviceErrType, int hwCode, String errMsg) {
        Trace.e("NERtcImpl","onAudioDeviceErr  deviceType: "
                + deviceType + " deviceErrType: " + deviceErrType + " hwCode: " + hwCode + " deviceState: " + errMsg);
        // Runs on the calling thread: the event is reported and onError gets the hardware code
        // directly, with no postOnUI.
        PluginManager.reportEvent(new AudioErrorCodeEvent(hwCode, errMsg));
		onError(hwCode, false);
    }

    @Override
    public void onVideoDeviceStageChange(String deviceID, int deviceType, int deviceState) {
        Trace.i("NERtcImpl","onVideoDeviceStageChange deviceID: " + deviceID + " deviceType: " + deviceType + " deviceState: " + deviceState);
        // States other than 1 and 2 count as errors and are mapped into the 50300 range; state 3,
        // for example, becomes error 50303. The app callback still fires for every state.
        if (deviceState != 1 && deviceState != 2) {
			DeviceStateEvent.commit(deviceID, deviceState, false);
			Trace.e("NERtcImpl","onVideoDeviceStageChange error: " + deviceState);
			onError(50300 + deviceState, true);
        }
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onVideoDeviceStageChange(deviceState);
            }
        });
    }

    /**
     * One reconnect attempt; it carries the reason that triggered it so the reason can be recorded
     * as rejoinReason when the join starts.
     */
    private class ReconnectRunnable extends CancelableTask {

        private int reconnectReason;

        public ReconnectRunnable(String customFlag, int reason) {
            super(customFlag);
            this.reconnectReason = reason;
        }

        @Override
        public void action() {
            if (mRtcEngine == null) {
                Trace.w("NERtcImpl","ReconnectRunnable but mRtcEngine is null ");
                return;
            }
            // Once a rejoin has set status 5, later attempts skip onReconnectingStart, so the app
            // hears it once per reconnect sequence.
            if (mStatus != 5) {
                NERtcCallbackEx callbackEx = getCallbackEx();
                if (callbackEx != null) {
                    Trace.i("NERtcImpl","start reconnect call onReconnectingStart to app");
                    callbackEx.onReconnectingStart();
                }
            }
            int preIndex = tryServerIndex;
            // The server parameters move on before the status and cancel checks, so an attempt
            // that stops there has still advanced tryServerIndex.
            updateServerParam(false);
            if (mStatus == 4 ||
                    mStatus == 1 || mRtcEngine == null) {
                Trace.w("NERtcImpl","almost to join or switch , but stats is :" + mStatus);
                return;
            }
            if (isCanceled()) {
                Trace.w("NERtcImpl","almost reconnect , but task canceled ");
                return;
            }
            // Status becomes 5 before joinRoom so that engine callbacks fired during the join see
            // the rejoining state.
            mStatus = 5;
			rejoinReason = reconnectReason;
			int ret = mRtcEngine.joinRoom(rtcLoginParam);
			mRtcEngine.setSpeakerphoneOn(mUserSelf.isSpeakerphoneOn);
            Trace.i("NERtcImpl","ReconnectRunnable  , use index : " + preIndex + " , next index: " + tryServerIndex
                    + " , count: " + tryCount + " , ret : " + ret + " , reason : " + rejoinReason);
            // A failed join with no servers left ends in disconnect 30015; while servers remain,
            // the start time is recorded whether or not the join succeeded. A successful join on
            // the last server changes neither.
            if (ret != 0 && isServerRetryUseUp()) {
                callOnDisconnect(30015);
            } else if (!isServerRetryUseUp()){
                mReconnectStartTime = System.currentTimeMillis();
            }
            tryCount++;
        }
    }

    private void clearReconnectRunnable() {
        // The field is read into a local and cleared first, so the task is cancelled and removed
        // through a reference that later posts cannot change.
        CancelableTask task = mReconnectRunnable;
        mReconnectRunnable = null;
        if (task != null) {
            // cancel makes a task that is already running stop at its isCanceled check, and
            // removeCallbacksOnUI drops it if it has not started yet.
            task.cancel();
            Trace.i("NERtcImpl","clear reconnectRunnable");
            removeCallbacksOnUI(task);
            mReconnectStartTime = 0;
        }
    }

    private void postReconnectRunnable(int reason) {
        // The earlier task is cancelled and unposted, so only the newest reason leads to a rejoin.
        if (mReconnectRunnable != null) {
            mReconnectRunnable.cancel();
            removeCallbacksOnUI(mReconnectRunnable);
        }
        mReconnectRunnable = new ReconnectRunnable("Reconnect", reason);
        postOnUI(mReconnectRunnable);
    }

    /**
     * Stops the camera and the screen share only when each is marked started, so nothing that was
     * never started gets a stop call.
     */
    private void stopVideoForReconnect() {
        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
        if (videoInfo.isVideoStarted) {
            stopLocalVideoInternal("stopVideoForReconnect");
        }
        videoInfo = getVideoInfo(mUserSelf, "screen-share-default");
        if (videoInfo.isVideoStarted) {
            stopLocalScreenInternal("stopVideoForReconnect");
        }
    }

    @Override
    public void onDisconnect(int reason) {
        FunctionEvent.commit(FunctionEvent.FUNCTION_ON_DISCONNECT, true, String.valueOf(reason));
        Trace.i("NERtcImpl","onDisconnect reason: " + reason + " remoteUserLeaveOnP2P: " + mUserLeaveOnP2P);
        postOnUI(() -> {
            // Local video is stopped for every reason, including 0, before the branches below run.
            stopVideoForReconnect();
            // This check comes first, so after a remote leave in a P2P call any nonzero reason,
            // even -204 or -205, ends in a leave and not a reconnect.
            if (mUserLeaveOnP2P && reason != 0) {
                Trace.i("NERtcImpl","received onDisconnect reason: " + reason + " but first received onUserLeave so call onLeaveChannel LOCAL_ERROR_CHANNEL_CLOSED");
                dealLeaveRoom(30207, true, true);
            } else if (reason == -204 ||
                    reason == -205) {
                // Reasons -204 and -205 retry only while servers remain and status is 3. The state
                // change posts (4, 8) for -204 and (4, 9) for -205.
                if (isServerRetryUseUp()) {
                    Trace.i("NERtcImpl","reconnect server use up , so call disconnect");
                    callOnDisconnect(engineCodeToRtcCode(reason));
                } else {
                    if (mStatus == 3) {
                        Trace.w("NERtcImpl","onDisconnect start to reConnect " );
                        postReconnectRunnable(engineCodeToRtcCode(reason));
                        if (reason == -204) {
                            postConnectStateChange(4, 8);
                        } else {
                            postConnectStateChange(4, 9);
                        }
                    } else {
                        Trace.w("NERtcImpl","onDisconnect but status not joined so ignore" );
                    }
                }
            } else if (reason == 0){
                Trace.i("NERtcImpl","onDisconnect reason: " + reason + " so ignore");
            } else if (reason == -209) {
                // Reason -209 calls mCallback.onDisconnect directly instead of going through
                // callOnDisconnect like the final branch.
                if (mCallback != null) {
                    Trace.i("NERtcImpl","call onDisconnect reason: " + reason);
                    mCallback.onDisconnect(engineCodeToRtcCode(reason));
                }
            } else {
                Trace.i("NERtcImpl","onDisconnect reason: " + reason + " so call mCallback.onDisconnect");
                callOnDisconnect(engineCodeToRtcCode(reason));
            }
        });
    }

    @Override
    public void onSyncFinished(int type) {
        Trace.i("NERtcImpl","onSyncFinished type: " + type);
    }

    @Override
    public void onFirstAudioDataReceived(final long userID, long timestampMs) {
        Trace.i("NERtcImpl","onFirstAudioDataReceived userID: " + userID);
        // Telemetry is committed on the calling thread; only the app callback is posted to the UI
        // thread.
        FirstPacketRecvEvent.commit(0, userID, timestampMs);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onFirstAudioDataReceived(userID);
            }
        });
    }

    @Override
    public void onFirstVideoDataReceived(final long userID, String sourceID) {
        Trace.i("NERtcImpl","onFirstVideoDataReceived userID: " + userID + ", sourceID : " + sourceID);
        FirstPacketRecvEvent.commit(1, userID, sourceID);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onFirstVideoDataReceived(userID);
            }
        });
    }

    @Override
    public void onFirstAudioFrameDecoded(final long userID, long timeMs, long elapsedTime) {
		Trace.i("NERtcImpl","onFirstAudioFrameDecoded userID: " + userID + " timeMs: " + timeMs + " , elapsedTime: " + elapsedTime);
        // The engine timestamp is shifted by the plugin's time offset before it is committed, and
        // the audio event also records whether audio is auto-subscribed.
        FirstPacketDecodeEvent.commit(0, timeMs + PluginManager.getEventDiffTimeMS(),
                userID, elapsedTime, mAutoSubscribeAudio);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onFirstAudioFrameDecoded(userID);
            }
        });
    }

    @Override
    public void onFirstVideoFrameDecoded(final long userID, String sourceID, long timeMs, int width, int height, long elapsedTime) {
		Trace.i("NERtcImpl","onFirstVideoFrameDecoded userID: " + userID
        		+ " width: " + width + " height: " + height + " timeMs: " + timeMs + " sourceID: " + sourceID + " elapsedTime: " + elapsedTime);
        // The video event passes false where the audio path passes mAutoSubscribeAudio, and the
        // app callback gets only the user and frame size, not the source ID.
        FirstPacketDecodeEvent.commit(1, timeMs + PluginManager.getEventDiffTimeMS(), userID, sourceID, elapsedTime, false);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                callbackEx.onFirstVideoFrameDecoded(userID, width, height);
            }
        });
    }

    @Override
    public void onFirstVideoCompleteFrameReceived(long userId, String sourceId, long timeMs) {
        // Reported only as an event; no app callback is made and timeMs is not used.
        PluginManager.reportEvent(new FirstRecvVideoFrameCompleteEvent(userId, sourceId));
    }

    @Override
    public void onFirstVideoFrameToRender(long userId, String sourceID, long timeMs, long elapsedTime) {
        // Only the elapsed time goes into the event; timeMs is not used and the app is not told.
        PluginManager.reportEvent(new FirstVideoToRenderEvent(userId, sourceID, elapsedTime));
    }

    @Override
    public void onFirstAudioDataSent(long timeMs, String sourceId) {
        Trace.i("NERtcImpl","onFirstAudioDataSent timeMs: " + timeMs + " , sourceId : " + sourceId);
        // The first argument tells the sent event apart: 0 for audio here and 1 for video below.
        FirstPacketSentEvent.commit(0, sourceId);
    }

    @Override
    public void onFirstVideoDataSent(long timeMs, String sourceId) {
        Trace.i("NERtcImpl","onFirstVideoDataSent timeMs: " + timeMs + " , sourceId : " + sourceId);
        FirstPacketSentEvent.commit(1, sourceId);
    }

    @Override
    public void onConnectUpdate(int status) {
        Trace.i("NERtcImpl","onConnectUpdate: " + status);
        postOnUI(() -> {
            // Status 1 restarts local media and then rebuilds the subscriptions of every remote
            // user. Audio is unsubscribed and resubscribed. Each video source whose flag is set
            // on that user is dropped, then subscribed again with its render set up.
            if (status == 1) {
                if (mRtcEngine != null) {
                    Trace.w("NERtcImpl","onConnectUpdate in kRtcICEConnectionMediaFailOver so stop all and start all");
                    restartMedia("onConnectUpdate");
                    for (int i = 0; i < mUserSparseArray.size(); i++) {
                    RtcUserInfo userInfo = mUserSparseArray.valueAt(i);
                    if (userInfo != null) {
                        RtcUserInfo.VideoInfo videoInfo = getVideoInfo(userInfo, "video-default");
                        RtcUserInfo.VideoInfo screenInfo = getVideoInfo(userInfo, "screen-share-default");
                        // The subscription flags are read before the unsubscribe calls, and these
                        // direct engine calls do not change them, so the same flags decide what is
                        // subscribed again below.
                        subscribeSingleUserAllAudio(userInfo, false, false, false);
                        if (videoInfo.isVideoSubscribed) mRtcEngine.unsubscribeVideo(userInfo.userId, videoInfo.sourceId);
                        if (screenInfo.isVideoSubscribed) mRtcEngine.unsubscribeVideo(userInfo.userId, screenInfo.sourceId);
                        subscribeSingleUserAllAudio(userInfo, true, false, false);
                        if (videoInfo.isVideoSubscribed) {
                            mRtcEngine.subscribeVideo(userInfo.userId, videoInfo.subProfile, videoInfo.sourceId);
                            // The render is set up again before it is attached to the new
                            // subscription.
                            initRender(userInfo.userId, videoInfo.videoRender, videoInfo.videoType);
                            mRtcEngine.setRemoteVideoRender(videoInfo.videoRender, userInfo.userId, videoInfo.sourceId);
                        }
                        if (screenInfo.isVideoSubscribed) {
                            mRtcEngine.subscribeVideo(userInfo.userId, screenInfo.subProfile, screenInfo.sourceId);
                            initRender(userInfo.userId, screenInfo.videoRender, videoInfo.videoType);
                            mRtcEngine.setRemoteVideoRender(screenInfo.videoRender, userInfo.userId, screenInfo.sourceId);
                        }
                    }
                    }
                }
            } else if (status == 0) {
                Trace.w("NERtcImpl","onConnectUpdate in kRtcICEConnectionForceFailOver so leaveRoom for fail over");
                // The flag is set before the leave starts; the leave itself uses code 1.
                mFailOverLeave = true;
                leaveRoomInternal(1);
            } else if (status == -210) {
                NetworkMonitorAutoDetect.ConnectionType connectionType = NetworkMonitor.getInstance().getCurrentConnectionType();
                // With no network, a disconnect is reported at once; with a network, a reconnect
                // is tried only while status is 3 and servers remain.
                if (connectionType != NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE) {
                    if (mStatus == 3) {
                        if (isServerRetryUseUp()) {
                            Trace.w("NERtcImpl","onConnectUpdate in kRtcICEConnectionTimeout , but server up");
                            callOnDisconnect(engineCodeToRtcCode(status));
                        } else {
                            Trace.w("NERtcImpl","onConnectUpdate in kRtcICEConnectionTimeout so so clear relay and reconnect");
                            // stop local audio streams that are running
                            for (int i = 0; i < mUserSelf.audioMap.size(); i ++) {
                                RtcUserInfo.AudioInfo audioInfo = mUserSelf.audioMap.valueAt(i);
                                if (audioInfo != null && audioInfo.isAudioStarted) {
                                    stopLocalAudioInternal(audioInfo.audioType, "onConnectUpdate#" + status);
                                }
                            }
                            stopVideoForReconnect();
                            // An empty ICE server parameter replaces the relay server URLs before
                            // the rejoin.
                            mRtcEngine.updateRelayServerURL(new RTCIceServerParam());
                            // reconnect
                            postReconnectRunnable(engineCodeToRtcCode(status));
                            postConnectStateChange(4, 9);
                        }
                    } else {
                        Trace.w("NERtcImpl","onConnectUpdate in kRtcICEConnectionTimeout but stats not joined so ignore \uff0c stats : " + mStatus);
                    }
                } else {
                    callOnDisconnect( engineCodeToRtcCode(status));
                    Trace.w("NERtcImpl","onConnectUpdate in kRtcICEConnectionTimeout but networkType is: "
                            + NetworkChangeEvent.getNetwork(connectionType) + " so ignore");
                }
            }
        });
    }

}
