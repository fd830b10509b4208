/*
 * Runs one RTC channel on top of the lava engine: it passes app calls to the engine and turns
 * engine sink events into SDK callbacks and observer calls. The recording methods check their
 * input and the channel status, then call the engine, convert its return code with
 * engineCodeToRtcCode, and report every attempt to the plugin manager. Pre-decode frames and
 * encoder QoS events are converted to SDK types and passed to their observers. onJoinRoom hands
 * each join result to the UI thread. There, the volatile mStatus, the login parameters and the
 * ping maps decide whether the result is dropped, accepted, treated as a rejoin, retried on
 * another server, or ends in callbackJoinFailed.
 */
package com.netease.lava.nertc.impl.channel;
import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioProcessingParam;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.RTCReportTimeInfo;
import com.netease.lava.api.model.RTCUrlParam;
import com.netease.lava.api.model.RTCUserInfo;
import com.netease.lava.api.model.RtcPreDecodeFrameInfo;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.impl.APIStatusMark;
import com.netease.lava.nertc.impl.RtcConfigParam;
import com.netease.lava.nertc.impl.RtcUserInfo;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.channel.AudioVideoBannedEvent;
import com.netease.lava.nertc.reporter.channel.LoginEvent;
import com.netease.lava.nertc.sdk.NERtcCallback;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.audio.NERtcAudioRecordingConfiguration;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback;
import com.netease.lava.nertc.sdk.predecoder.NERtcPreDecodeFrameInfo;
import com.netease.lava.nertc.sdk.predecoder.NERtcPreDecodeObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoCodecType;
import com.netease.lava.nertc.sdk.video.NERtcVideoEncoderQosObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.video.VideoViewActionListener;
import java.util.ArrayList;
import java.util.HashMap;

public class RtcChannelImpl extends NERtcChannel implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCStatsReportCallback, LastmileProbeStateObserver, VideoViewActionListener, APIStatusMark.APIStatusListener {
    private String TAG = RtcChannelImpl.class.getSimpleName();
    private ILavaRtcEngine mRtcEngine;
    private final PluginManager mPluginManager;

    private NERtcCallback mMainCallback;
    private NERtcChannelCallback mChannelCallback;
    /**
     * Starts at 1. It is set to 3 on a successful join and back to 1 on a final join failure.
     * onJoinRoom treats 5 as a rejoin, drops results that arrive while it is 1 or 4, and refreshes
     * plugin events at 6. It is read on the engine thread and written on the UI thread, which is
     * why it is volatile.
     */
    private volatile int mStatus = 1;
    /**
     * Stays -1 until the first successful join stores the role the server returned.
     */
    private volatile int oldRole = -1;
    /**
     * When set, a failed join stops the main local video and clears this flag.
     */
    private boolean mLocalVideoStartedByJoin3 = false;

    /**
     * Start time on the elapsedRealtime clock for first-join costs. Rejoin costs use
     * rejoinStartTimeMs instead.
     */
    private long mCallJoinTimeMs;
    private long getChannelInfoCostTimeMs;
    /**
     * Collects failure details only for failed attempts that are retried, not for the final
     * failure.
     */
    private ArrayList<LoginEvent.LoginFailedInfo> loginFailedInfoList = new ArrayList<>(4);
    private long rejoinStartTimeMs;
    private int tryCount = 0;
    private RTCLoginParam mRtcLoginParam = new RTCLoginParam();
    private int serverType = 0;
    private String mCurrentSessionId;
    private String mMediaServer;
    /**
     * Id of the newest ping task. onPingResult ignores results whose task id differs.
     */
    private volatile int mPingAddressId;
    /**
     * Rebuilt on each ping result that matches the current task. It is keyed by URL, so a repeated
     * URL keeps only the last entry.
     */
    HashMap<String, RTCUrlParam> mSucceedPingMap = new HashMap<>();
    HashMap<String, RTCUrlParam> mFailPingMap = new HashMap<>();
    public final RtcUserInfo mUserSelf = new RtcUserInfo();
    private RtcConfigParam mConfigParam;
    private final RtcChannelManager mRtcChannelManager;
    private MainChannelObserver mMainChannelObserver;
    /**
     * Last known ban state. onJoinRoom compares against it so that only a change is reported.
     */
    private boolean mIsAudioBanned = false;
    private boolean mIsVideoBanned = false;
    private volatile int rejoinReason;
    private volatile NERtcPreDecodeObserver preDecodeObserver;
    private volatile NERtcVideoEncoderQosObserver videoEncoderQosObserver;

    /**
     * An empty file path returns 30003 and a bad status returns 30005; in both cases the engine is
     * never called. Otherwise the position is passed as its enum ordinal and the cycle time as
     * getValue(). Every outcome, including a rejected call, is reported with the same parameter
     * map.
     */
    public int startAudioRecordingWithConifig(NERtcAudioRecordingConfiguration recordConfig) {
        Trace.i(TAG, "startAudioRecordingWithConfig , path : " + recordConfig.recordFilePath + ", sampleRate : "
                + recordConfig.recordSampleRate + ", quality:" + recordConfig.recordQuality + ", position:"
                + recordConfig.recordPosition + ", cycleTime:" + recordConfig.recordCycleTime);
        int ret;
        if (StringUtils.isEmpty(recordConfig.recordFilePath)) {
            ret = 30003;
        } else if (!isValidStatus()) {
            ret = 30005;
        } else {
            ret = engineCodeToRtcCode(mRtcEngine.startAudioRecording(recordConfig.recordFilePath, recordConfig.recordSampleRate, recordConfig.recordQuality, recordConfig.recordPosition.ordinal(), recordConfig.recordCycleTime.getValue()));
        }

        // The map holds the raw position and cycle-time objects, not the converted numbers sent to
        // the engine.
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("filePath", recordConfig.recordFilePath);
        param.put("sampleRate", recordConfig.recordSampleRate);
        param.put("quality", recordConfig.recordQuality);
        param.put("position", recordConfig.recordPosition);
        param.put("cycleTime", recordConfig.recordCycleTime);
        mPluginManager.reportApiEvent("startAudioRecording", ret, param);
        return ret;
    }

    public int stopAudioRecording() {
        Trace.i(TAG, "stopAudioRecording ");
        // Starts at 30005, so an invalid status returns it without calling the engine.
        int ret = 30005;
        if (isValidStatus()) {
            ret = engineCodeToRtcCode(mRtcEngine.stopAudioRecording());
        }
        mPluginManager.reportApiEvent("stopAudioRecording", ret);
        return ret;
    }

    @Override
    public void onPingResult(long taskID, RTCUrlParam[] succeedUrlList, RTCUrlParam[] failUrlList, long cid) {
        // Drops results from older ping tasks. The long task id is compared with the int id after
        // widening.
        if (taskID != mPingAddressId) return;
        // Both maps are cleared first so they describe only the latest task.
        mSucceedPingMap.clear();
        mFailPingMap.clear();
        for (RTCUrlParam urlParam : succeedUrlList) {
            // The current media server is left out of the succeed map, so only alternative
            // addresses count as usable. TextUtils.equals also tolerates a null URL or server.
            if (!TextUtils.equals(urlParam.getUrl(), mMediaServer)) {
                mSucceedPingMap.put(urlParam.getUrl(), urlParam);
            }
        }

        for (RTCUrlParam urlParam : failUrlList) {
            mFailPingMap.put(urlParam.getUrl(), urlParam);
        }

        Trace.i(TAG, "onPingResult: fail size " + mFailPingMap.size() + " , can use succeed size: " + mSucceedPingMap.size());
    }

    @Override
    public void onPreDecodeFrame(RtcPreDecodeFrameInfo rtcPreDecodeFrame, long cid) {
        // The frame object is built even when no observer is set. The engine timestamp goes into
        // timestampMs.
        NERtcPreDecodeFrameInfo neRtcPreDecodeFrame = new NERtcPreDecodeFrameInfo();
        neRtcPreDecodeFrame.mediaType = rtcPreDecodeFrame.mediaType;
        neRtcPreDecodeFrame.uid = rtcPreDecodeFrame.uid;
        neRtcPreDecodeFrame.timestampMs = rtcPreDecodeFrame.timestamp;
        neRtcPreDecodeFrame.data = rtcPreDecodeFrame.data;
        neRtcPreDecodeFrame.length = rtcPreDecodeFrame.length;
        neRtcPreDecodeFrame.codec = rtcPreDecodeFrame.codec;
        neRtcPreDecodeFrame.isMainStream = rtcPreDecodeFrame.isMainStream;
        // media type 0 is audio, 1 is video
        if (rtcPreDecodeFrame.mediaType == 0) {
            neRtcPreDecodeFrame.audioInfo = new NERtcPreDecodeFrameInfo.PreDecodeAudioInfo();
            neRtcPreDecodeFrame.audioInfo.perTimeMs = rtcPreDecodeFrame.perTime;
            neRtcPreDecodeFrame.audioInfo.toc = rtcPreDecodeFrame.toc;
        } else if (rtcPreDecodeFrame.mediaType == 1) {
            neRtcPreDecodeFrame.videoInfo = new NERtcPreDecodeFrameInfo.PreDecodeVideoInfo();
            neRtcPreDecodeFrame.videoInfo.width = rtcPreDecodeFrame.width;
            neRtcPreDecodeFrame.videoInfo.height = rtcPreDecodeFrame.height;
            neRtcPreDecodeFrame.videoInfo.isKeyFrame = rtcPreDecodeFrame.isKeyFrame;
        }
        if (preDecodeObserver != null) {
            preDecodeObserver.onFrame(neRtcPreDecodeFrame);
        }
    }

    @Override
    public void onBitrateUpdated(int bitrateBps, int fractionLost, long rttMs, boolean isSubVideo, long cid) {
        if (videoEncoderQosObserver == null) {
            return;
        }
        // A sub-video flag maps to the Sub stream type and anything else to Main. fractionLost and
        // rttMs are not passed on.
        videoEncoderQosObserver.onBitrateUpdated(bitrateBps, isSubVideo ? NERtcVideoStreamType.kNERtcVideoStreamTypeSub : NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
    }

    @Override
    public void onRequestSendKeyFrame(boolean isSubVideo, long cid) {
        if (videoEncoderQosObserver == null) {
            return;
        }
        videoEncoderQosObserver.onRequestSendKeyFrame(isSubVideo ? NERtcVideoStreamType.kNERtcVideoStreamTypeSub : NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
    }

    @Override
    public void onVideoCodecSelected(int codecType, boolean isSubVideo, long cid) {
        if (videoEncoderQosObserver == null) {
            return;
        }
        // H265 is reported only on an exact match with its int value. Every other codec value,
        // including an unknown one, is reported as H264.
        NERtcVideoCodecType neRtcVideoCodecType = codecType == NERtcVideoCodecType.VIDEO_CODEC_TYPE_H265.intValue
                ? NERtcVideoCodecType.VIDEO_CODEC_TYPE_H265 : NERtcVideoCodecType.VIDEO_CODEC_TYPE_H264;

        videoEncoderQosObserver.onVideoCodecUpdated(neRtcVideoCodecType, isSubVideo ? NERtcVideoStreamType.kNERtcVideoStreamTypeSub : NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
    }

    @Override
    public void onAudioDeviceStateChange(String deviceID, int deviceType, int deviceState) {

    }

    @Override
    public void onAudioDeviceErr(String deviceID, int deviceType, int deviceErr, int hwErrorCode, String errMsg) {

    }

    @Override
    public void onVideoDeviceStageChange(String deviceID, int deviceType, int deviceState, int deviceErrorType) {

    }

    @Override
    public void onAudioMixTaskStateChanged(long taskId, int reason) {

    }

    @Override
    public void onTimestampUpdate(long taskId, long timestampMs) {

    }

    @Override
    public void onAudioRecording(int code, String filePath) {

    }

    @Override
    public void onAudioProcessingParamUpdate(RTCAudioProcessingParam param) {

    }

    @Override
    public void onLocalVideoWatermarkState(int videoType, int state) {

    }

    @Override
    public void onAuthBeautyStats(Integer[] stats) {

    }

    @Override
    public void onJoinRoom(long userID, int result, int subCode, int role, long signalRtt, long cid, RTCUserInfo[] userList, String errorMsg, boolean isAudioBanned, boolean isVideoBanned, RTCReportTimeInfo reportTimeInfo) {
        // These times are taken on the engine thread before the post, so the later UI-thread
        // timestamps can measure how long the thread switch took.
        long onJoinStartTimeMs = SystemClock.elapsedRealtime();
        long joinAckProcessCostMs = reportTimeInfo.t2 - reportTimeInfo.t1;
        int finalResult = engineCodeToRtcCode(result);
        Trace.i(TAG, "onJoinRoom uid: " + userID + " , cid: " + cid + " , result: " + finalResult + " , subCode: " + subCode + " , role : " + role + " , get channel info cost: "
                + getChannelInfoCostTimeMs + " , signal connect: " + reportTimeInfo.signalConnectElapsedTime + " , signal rtt : " + signalRtt + " , lava cost: " + (reportTimeInfo.t2 - reportTimeInfo.t1) + " , total cost : " + (SystemClock.elapsedRealtime() - (mStatus == 5 ? rejoinStartTimeMs : mCallJoinTimeMs))
                + " , server type : " + serverType + " , errorMsg : " + errorMsg + " , isAudioBanned : " + isAudioBanned + " , isVideoBanned : " + isVideoBanned);
        // All state changes and callbacks for the join result run inside this posted task on the
        // UI thread.
        postOnUI(() -> {
            long onJoinStartOnUITimeMs = SystemClock.elapsedRealtime();
            // A result that arrives after the channel has gone back to status 1 or 4 is dropped.
            // If the engine did join, the room is left with reason 5 so the channel does not stay
            // connected.
            if (mStatus == 1 || mStatus == 4) {
                Trace.w(TAG, "onJoinRoom . but status is error : " + mStatus);
                if (result == 0 && mRtcEngine != null) {
                    mRtcEngine.leaveRoom(5, getChannelId(), mRtcLoginParam.isMainChannel());
                    Trace.w(TAG, "onJoinRoom . but status is error so leave");
                }
                return;
            }
            if (mStatus == 6) {
                mPluginManager.refreshEvent();
            }
            // Session info is set before any event is reported below, so those events carry the
            // current session.
            this.mCurrentSessionId = mRtcLoginParam.getSessionId();
            this.mPluginManager.configReportInfo(mRtcLoginParam.getSessionId(), mRtcLoginParam.getRoomID(), mRtcLoginParam.getUserID());

            // Read before the success path overwrites mStatus with 3.
            boolean isRejoin = mStatus == 5;
            if (finalResult == 0) {
                // On success, the reject reason, retry count and any pending reconnect are reset.
                rejoinReason = -1;
                oldRole = role;
                tryCount = 0;
                clearReconnectRunnable();
                mStatus = 3;
                recvNewUserListTrySubscribeMediaAuto(userList);
                // For example, going from false/false to true/false reports the event and posts a
                // media-right change, while the same flags as before report nothing.
                boolean needReport = this.mIsAudioBanned != isAudioBanned || this.mIsVideoBanned != isVideoBanned;
                this.mIsAudioBanned = isAudioBanned;
                this.mIsVideoBanned = isVideoBanned;
                if (needReport) {
                    AudioVideoBannedEvent.commit(isAudioBanned, isVideoBanned, mPluginManager);
                    postOnMediaRightChange(isAudioBanned, isVideoBanned);
                }
                publishMediaAuto("onJoinRoom");
                // A rejoin restarts the media relay and reports a relogin. It then calls the
                // extended main callback's onReJoinChannel if there is one, else the channel
                // callback. A first join instead reports a login event and uses connect-state
                // reason 6 rather than 7.
                if (isRejoin) {
                    mRtcEngine.restartChannelMediaRelay(getChannelId());
                    long rejoinCost = SystemClock.elapsedRealtime() - rejoinStartTimeMs;
                    reportReloginEvent(signalRtt, finalResult, rejoinCost, reportTimeInfo.signalConnectElapsedTime);
                    NERtcCallbackEx callbackEx = getMainCallbackEx();
                    Trace.i(TAG, "onJoinRoom call onReJoinChannel result: " + finalResult
                            + " channelId: " + mRtcLoginParam.getRoomID() + " , rejoinCost: "
                            + rejoinCost);
                    if (callbackEx != null) {
                        callbackEx.onReJoinChannel(finalResult, mRtcLoginParam.getRoomID());
                    } else if (mChannelCallback != null) {
                        mChannelCallback.onReJoinChannel(finalResult, mRtcLoginParam.getRoomID());
                    }
                    postConnectStateChange(3, 7);
                } else {
                    // Example: engine callback at 1000, UI task at 1030, measured at 1035, join
                    // called at 400. The thread switch is 30, the SDK callback cost 5, and the
                    // total 635.
                    long timeSwitchToUIThread = onJoinStartOnUITimeMs - onJoinStartTimeMs;
                    long joinCallbackSDKCostMs = SystemClock.elapsedRealtime() - onJoinStartOnUITimeMs;
                    long joinTotalCostMs = SystemClock.elapsedRealtime() - mCallJoinTimeMs;
                    reportLoginEvent(finalResult, errorMsg, subCode, signalRtt, joinAckProcessCostMs, timeSwitchToUIThread, joinCallbackSDKCostMs, joinTotalCostMs, reportTimeInfo.signalConnectElapsedTime);
                    Trace.i(TAG, "onJoinRoom call onJoinChannel result: " + finalResult
                            + " channelId: " + mRtcLoginParam.getRoomID()
                            + " sdk switch ui cost: " + timeSwitchToUIThread
                            + " sdk call back cost: " + joinCallbackSDKCostMs
                            + " total cost: " + joinTotalCostMs);
                    // The main channel always reports through mMainCallback. Other channels report
                    // through mChannelCallback only when it is set.
                    if (isMainChannel()) {
                        mMainCallback.onJoinChannel(finalResult, mRtcLoginParam.getRoomID(), joinTotalCostMs, mUserSelf.userId);
                    } else if (mChannelCallback != null) {
                        mChannelCallback.onJoinChannel(finalResult, mRtcLoginParam.getRoomID(), joinTotalCostMs, mUserSelf.userId);
                    }
                    postConnectStateChange(3, 6);
                }

                // Compares the role the server accepted with the role now held in the login
                // parameters. If they differ, for example because the role was changed during the
                // join, the current role is applied again.
                int tempCurrentRole = mRtcLoginParam.getUserRole();
                if (role != tempCurrentRole && mRtcEngine != null) {
                    Trace.w(TAG, "onJoinRoom  role changed, role : " + role + " , current Role =" + tempCurrentRole);
                    changeUserRoleInternal(tempCurrentRole);
                }

                if (mRtcEngine != null) {
                    mRtcEngine.enableSuperResolution(mConfigParam.enableSuperResolution);
                }

                // The channel is registered as joined only after the join callbacks. The user list
                // is passed to the SDK last.
                mRtcChannelManager.addJoinedMap(this);
                notifyUserListToSdk(userList);
            } else {
                // Built before the branches. It is stored only on the paths that retry.
                LoginEvent.LoginFailedInfo loginFailedInfo = new LoginEvent.LoginFailedInfo(mMediaServer, finalResult, errorMsg, signalRtt, serverType
                        , mPluginManager.getEventTimestamp(), reportTimeInfo.signalConnectElapsedTime);
                if (mLocalVideoStartedByJoin3) {
                    mLocalVideoStartedByJoin3 = false;
                    stopLocalVideo(NERtcVideoStreamType.kNERtcVideoStreamTypeMain);
                }

                // The failed address list is updated before any retry, so a retry can pick another
                // server.
                updatePingJoinedFailedAddressList();
                // A running last-mile probe takes priority over both the rejoin and the first-join
                // handling.
                if (isLastmileProbeTesting()) {
                    onLastmileProbeFailed();
                } else if (isRejoin) {
                    long rejoinCost = SystemClock.elapsedRealtime() - rejoinStartTimeMs;
                    // A rejoin stops on raw result -103 or when the server retries are used up,
                    // and reports a disconnect. Any other failure queues another reconnect.
                    if (result == -103 || isServerRetryUseUp()) {
                        Trace.w(TAG, "reconnect joinRoom failed return: " + result + " , is server use up: " + isServerRetryUseUp());
                        reportReloginEvent(signalRtt, finalResult, rejoinCost, reportTimeInfo.signalConnectElapsedTime);
                        callOnDisconnect(finalResult);
                    } else {
                        Trace.i(TAG, "reconnect joinRoom failed use time: " + rejoinCost);
                        loginFailedInfoList.add(loginFailedInfo);
                        postReconnectRunnable(finalResult, false);
                    }
                } else {
                    // on this failure code, retry once with a server address not tried yet
                    if ((result == -15) && updateServerParam(true)) {
                        // Retries only if the channel has not moved to 1 or 4 in the meantime and
                        // the engine still exists. If the new joinRoomInternal call itself fails,
                        // the channel ends in status 1 and reports the failure. If it succeeds,
                        // the outcome waits for the next onJoinRoom.
                        if (mStatus != 4 && mStatus != 1 && mRtcEngine != null) {
                            int ret = joinRoomInternal();
                            if (ret != 0) {
                                mStatus = 1;
                                if (mMainChannelObserver != null) {
                                    mMainChannelObserver.clearEngineConfig();
                                }
                                long timeSwitchToUIThread = onJoinStartOnUITimeMs - onJoinStartTimeMs;
                                long joinCallbackSDKCostMs = SystemClock.elapsedRealtime() - onJoinStartOnUITimeMs;
                                long joinTotalCostMs = SystemClock.elapsedRealtime() - mCallJoinTimeMs;
                                reportLoginEvent(finalResult, errorMsg, subCode, signalRtt, joinAckProcessCostMs, timeSwitchToUIThread, joinCallbackSDKCostMs, joinTotalCostMs, reportTimeInfo.signalConnectElapsedTime);
                                Trace.e(TAG, "first join failed , but ws joinRoom also failed : " + ret + " , server type :" + serverType);
                                callbackJoinFailed(finalResult, 5, 11, "onJoinRoom kErrorConnectFail");
                            } else {
                                loginFailedInfoList.add(loginFailedInfo);
                                if (mMainChannelObserver != null) {
                                    mMainChannelObserver.resetEngineConfig();
                                }
                            }
                            return;
                        }
                        // When the status blocks the retry, nothing is reported and no callback is
                        // made.
                        Trace.w(TAG, "on join failed try to update server , but stats is :" + mStatus);
                        return;
                    }

                    // Final first-join failure: reset the status, clear the engine config, report
                    // the costs and notify the app.
                    mStatus = 1;
                    if (mMainChannelObserver != null) {
                        mMainChannelObserver.clearEngineConfig();
                    }
                    long timeSwitchToUIThread = onJoinStartOnUITimeMs - onJoinStartTimeMs;
                    long joinCallbackSDKCostMs = SystemClock.elapsedRealtime() - onJoinStartOnUITimeMs;
                    long joinTotalCostMs = SystemClock.elapsedRealtime() - mCallJoinTimeMs;
                    reportLoginEvent(finalResult, errorMsg, subCode, signalRtt, joinAckProcessCostMs, timeSwitchToUIThread, joinCallbackSDKCostMs, joinTotalCostMs, reportTimeInfo.signalConnectElapsedTime);
                    callbackJoinFailed(finalResult, 5, 11, "onJoinRoom");
                }
            }
        });
    }

    /**
     * Posts another task, so even a call made on the UI thread runs after the current task ends.
     * The native channel is destroyed before onJoinChannel is called with a cost of 0, and the
     * connection state is posted after that.
     */
    private void callbackJoinFailed(int rtcResult, int connectionState, int failedReason, String tag) {
        postOnUI(() -> {
            destroyNativeChannel();
            if (isMainChannel()) {
                Trace.e(TAG, "call onJoinChannel failed, for " + tag + " , result: " + rtcResult + " channelId: " + mRtcLoginParam.getRoomID());
                mMainCallback.onJoinChannel(rtcResult, mRtcLoginParam.getRoomID(), 0L, mUserSelf.userId);
            } else if (mChannelCallback != null) {
                Trace.e(TAG, "call onJoinChannel failed  , for " + tag + " , result: " + rtcResult + " channelId: " + mRtcLoginParam.getRoomID());
                mChannelCallback.onJoinChannel(rtcResult, mRtcLoginParam.getRoomID(), 0L, mUserSelf.userId);
            }
            postConnectStateChange(connectionState, failedReason);
        });
    }


}
