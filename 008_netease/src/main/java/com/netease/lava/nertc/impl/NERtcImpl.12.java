/*
 * Receives engine, audio-device, network and camera callbacks and routes each to the right place.
 * Most per-call events carry a cid, and mChannelManager resolves it to an RtcChannelImpl that
 * handles the event; when no channel matches, the event is logged or dropped. Device and network
 * events affect the whole engine: they are logged, reported through mPluginManager, fanned out to
 * every channel or to mRtcEngine, and passed to the app's NERtcCallbackEx. Audio mixing and effect
 * callbacks are handled inside postOnUI. There, mAudioMixingTask and mAudioEffectTasks are
 * searched by taskId, and a looping task is restarted in the engine instead of being reported as
 * finished.
 */
package com.netease.lava.nertc.impl;
import android.graphics.Rect;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.base.util.Compatibility;
import com.netease.lava.base.util.FileUtil;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.impl.channel.RtcChannelImpl;
import com.netease.lava.nertc.impl.channel.RtcChannelManager;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.device.AudioErrorCodeEvent;
import com.netease.lava.nertc.reporter.device.DeviceStateEvent;
import com.netease.lava.nertc.reporter.network.NetworkChangeEvent;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;

/**
 * Serves as the engine sink, audio device observer, network observer and camera focus/exposure
 * callback at once. The audio-device, video-device and audio-task handlers post their app-facing
 * work through postOnUI. Channel routing, camera area and network handlers run on the calling
 * thread.
 */
public class NERtcImpl extends NERtcEx implements
        ILavaRTCEngineSink, ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback {

    private int mPhoneState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Ordinal of the last ConnectionType seen in onConnectionTypeChanged; this ordinal, not the
     * enum, is what the app callback receives.
     */
    private int netType;
    /**
     * The single mixing task, matched by taskId in the state and timestamp callbacks; null means
     * no mixing task, and every match then falls through to the effect tasks.
     */
    private RtcAudioTask mAudioMixingTask;
    /**
     * Effect tasks. Both audio-task callbacks scan this list linearly, comparing each value's
     * taskId with the incoming id, so lookups never rely on the keys.
     */
    private final LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();
    /**
     * Resolves a cid to its channel, lists all channels for network fan-out, and returns audio
     * channels by index for the loop restart.
     */
    private final RtcChannelManager mChannelManager = new RtcChannelManager();
    /**
     * Receives device, audio-error and network events; its name is built from "main" plus this
     * object's string form.
     */
    private final PluginManager mPluginManager = new PluginManager(true, "main" + this);
    /**
     * May be null, so each use below checks it first; when it is null, network changes are not
     * forwarded to the engine and looping audio tasks are not restarted.
     */
    private ILavaRtcEngine mRtcEngine;

    @Override
    public void onUserVideoStop(long userID, String sourceID, long cid) {
        // The cid picks the channel. A null result means no channel is registered for that cid,
        // and the event is then only written to the log.
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onUserVideoStop(userID, sourceID, cid);
        } else {
            Trace.w("NERtcImpl", "onUserVideoStop userID: " + userID + " sourceId: "+sourceID + " cid: " +cid);
        }
    }

    @Override
    public void onUserVideoProfileUpdate(long userID, String sourceID, int maxProfile, long cid) {
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onUserVideoProfileUpdate(userID, sourceID, maxProfile, cid);
        } else {
            Trace.w("NERtcImpl", "onUserVideoProfileUpdate userID: " + userID + " sourceID: "+sourceID + " maxProfile: "+ maxProfile + " cid: "+cid);
        }
    }

    @Override
    public void onUserAudioMute(long userID, long cid, int  streamType) {
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onUserAudioMute(userID, cid, streamType);
        } else {
            Trace.w("NERtcImpl", "onUserAudioMute: " + userID + " cid: "+cid + " type: " +streamType);
        }
    }

    @Override
    public void onUserAudioUnMute(long userID, long cid, int streamType) {
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onUserAudioUnMute(userID, cid, streamType);
        } else {
            Trace.w("NERtcImpl", "onUserAudioUnMute: " + userID+" type: "+streamType + " cid: "+cid);
        }
    }

    @Override
    public void onUserVideoMute(long userID, String sourceID,long cid) {
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onUserVideoMute(userID, sourceID, cid);
        } else {
            Trace.w("NERtcImpl", "onUserVideoMute: " + userID+" sourceId: "+sourceID + " cid: "+cid);
        }
    }

    @Override
    public void onUserVideoUnMute(long userID, String sourceID, long cid)
    {
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onUserVideoUnMute(userID, sourceID, cid);
        } else {
            Trace.w("NERtcImpl", "onUserVideoUnMute: " + userID + " sourceId: "+sourceID + " cid: "+cid);
        }
    }

    @Override
    public void onAudioDeviceStateChange(String deviceID, int deviceType, int deviceState) {
        // Types 1 and 2 replace the incoming deviceID with fixed labels for record and playout;
        // any other type keeps the given ID. Here deviceID only feeds the log line.
        if (deviceType == 1) {
            deviceID = "audio_record";
        } else if (deviceType == 2) {
            deviceID = "audio_playout";
        }

        Trace.i("NERtcImpl", "onAudioDeviceStateChange deviceID: " + deviceID
                + " deviceType: " + deviceType
                + " deviceState: " + deviceState);


        // The app sees the type and state but not the ID. Nothing is delivered when no callback is
        // set or while a last-mile probe test runs.
        postOnUI(() -> {
            final NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                if (!isLastmileProbeTesting()) {
                    callbackEx.onAudioDeviceStateChange(deviceType, deviceState);
                } else {
                    Trace.i("NERtcImpl", "ignore onAudioDeviceStateChange when last-mile probe testing");
                }
            }
        });
    }

    @Override
    public void onAudioDeviceErr(String deviceID, int deviceType, int deviceErrType, int hwCode,
            String errMsg) {
        Trace.e("NERtcImpl", "onAudioDeviceErr "
                + " deviceType: " + deviceType
                + " deviceErrType: " + deviceErrType
                + " hwCode: " + hwCode
                + " deviceState: " + errMsg);
        // The hardware code and message are reported as a plugin event first. Then hwCode goes to
        // onError with the other two arguments fixed at false and 0.
        mPluginManager.reportEvent(new AudioErrorCodeEvent(hwCode, errMsg));

        onError(hwCode, false, 0);
    }


    @Override
    public void onVideoDeviceStageChange(String deviceID, int deviceType, int deviceState, int deviceErrorType) {
        Trace.i("NERtcImpl", "onVideoDeviceStageChange deviceID: " + deviceID
                + " deviceType: " + deviceType
                + " deviceState: " + deviceState
                + "deviceErrortype: " + deviceErrorType);
        // states other than 1 and 2 are reported as device errors
        if (deviceState != 1
                && deviceState != 2) {
            // The failing state is committed with a false flag before the error log and the
            // onError call.
            DeviceStateEvent.commit(deviceID, deviceState, false,mPluginManager);
            Trace.e("NERtcImpl", "onVideoDeviceStageChange error: "+ deviceState
                    +"error details:"+deviceErrorType);
            // Both codes are offset from 50300. For example, deviceState 3 with deviceErrorType 4
            // gives 50303 as the first argument and 50307 as the third.
            onError(50300 + deviceState,
                    true,
                    50300 + deviceState + deviceErrorType);
        }
        // Posted for every state, including the error states handled above, so the app still
        // receives the raw state after onError.
        postOnUI(() -> {
            final NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null) {
                if (!isLastmileProbeTesting()) {
                    callbackEx.onVideoDeviceStageChange(deviceState);
                } else {
                    Trace.i("NERtcImpl", "ignore onVideoDeviceStageChange when last-mile probe testing");
                }
            }
        });
    }

    @Override
    public void onDisconnect(int reason, long cid) {
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onDisconnect(reason, cid);
        } else {
            Trace.w("NERtcImpl", "onDisconnect reason: " + reason + " cid: "+cid);
        }
    }

    @Override
    public void onSyncFinished(int type, long cid) {
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onSyncFinished(type, cid);
        } else {
            Trace.w("NERtcImpl", "onSyncFinished type: " + type + " cid: "+cid);
        }
    }

    @Override
    public void onFirstAudioDataReceived(long userID, long cid, long ts) {
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onFirstAudioDataReceived(userID, cid, ts);
        } else {
            Trace.w("NERtcImpl", "onFirstAudioDataReceived userID: " + userID + " cid: "+cid +", ts : "+ts);
        }
    }

    @Override
    public void onFirstVideoDataReceived(long userID, String sourceID,long elapsedTime, long cid) {
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onFirstVideoDataReceived(userID, sourceID, elapsedTime, cid);
        } else {
            Trace.w("NERtcImpl", "onFirstVideoDataReceived userID: " + userID + ", sourceID : "+sourceID+" cid: "+cid);
        }
    }

    @Override
    public void onFirstAudioFrameDecoded(long userID, long timeMs, long elapsedTime, long cid) {
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onFirstAudioFrameDecoded(userID, timeMs, elapsedTime, cid);
        } else {
            Trace.w("NERtcImpl", "onFirstAudioFrameDecoded userID: " + userID + " timeMs: "+timeMs + " , elapsedTime: "+elapsedTime + " cid: " +cid);
        }
    }

    @Override
    public void onFirstVideoFrameDecoded(long userID, String sourceID, long timeMs, int width, int height, long elapsedTime, long cid) {
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onFirstVideoFrameDecoded(userID, sourceID, timeMs, width, height, elapsedTime, cid);
        } else {
            Trace.w("NERtcImpl", "onFirstVideoFrameDecoded userID: " + userID + " sourceID: " + sourceID+" width: "+width+" height: "+height+" timeMs: "+timeMs+" elapsedTime: "+elapsedTime+" cid: "+cid);
        }
    }

    @Override
    public void onFirstVideoCompleteFrameReceived(long userID, String sourceID, long timeMs, long elapsedTime, long cid) {
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onFirstVideoCompleteFrameReceived(userID, sourceID, timeMs, elapsedTime, cid);
        } else {
            Trace.w("NERtcImpl", "onFirstVideoCompleteFrameReceived userID: " + userID + " sourceID: " + sourceID+" cid: "+cid);
        }
    }

    @Override
    public void onFirstVideoFrameToRender(long userID, String sourceID, boolean byAutoPub,
            long produceTime, long timeMs, long elapsedTime, long subscribeElapsedTime, long cid) {
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onFirstVideoFrameToRender(userID, sourceID, byAutoPub, produceTime, timeMs, elapsedTime, subscribeElapsedTime, cid);
        } else {
            Trace.w("NERtcImpl", "onFirstVideoFrameToRender userID: " + userID + " sourceID: " + sourceID+" timeMs: "+timeMs+" elapsedTime: "+elapsedTime+" cid: "+cid);
        }
    }

    @Override
    public void onFirstAudioDataSent(long timeMs, long cid, String sourceId) {
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onFirstAudioDataSent(timeMs, cid, sourceId);
        } else {
            Trace.w("NERtcImpl", "onFirstAudioDataSent timeMs: " + timeMs + " cid: "+cid + " , sourceId : "+sourceId);
        }
    }

    @Override
    public void onFirstVideoDataSent(long timeMs, String sourceId, long cid) {
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onFirstVideoDataSent(timeMs, sourceId, cid);
        } else {
            Trace.w("NERtcImpl", "onFirstVideoDataSent timeMs: " + timeMs + " , sourceId : "+ sourceId+" cid: "+cid);
        }
    }

    @Override
    public void onConnectUpdate(int status, long cid) {
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onConnectUpdate(status, cid);
        } else {
            // An update for an unknown cid is logged at info level, not as a warning as in the
            // other routers.
            Trace.i("NERtcImpl", "onConnectUpdate: " + status+" cid: "+cid);
        }
    }

    @Override
    public void onAudioMixTaskStateChanged(long taskId, int reason) {
        Trace.i("NERtcImpl", "onAudioMixTaskStateChanged taskId: " + taskId + " reason: " + reason);
        postOnUI(() -> {
            RtcAudioTask actionAudioTask = null;
            // The mixing task wins when its taskId matches; only otherwise are the effect tasks
            // searched, and the first match ends the scan.
            boolean isAudioMixing = (mAudioMixingTask != null && taskId == mAudioMixingTask.taskId);
            if(!isAudioMixing) {
                int len = mAudioEffectTasks.size();
                for(int i = 0; i< len; i++) {
                    RtcAudioTask tmp = mAudioEffectTasks.valueAt(i);
                    if(tmp.taskId == taskId) {
                        actionAudioTask = tmp;
                        break;
                    }
                }
            } else {
                actionAudioTask = mAudioMixingTask;
            }

            // An unknown taskId is logged and ignored, with no change to any task and no app
            // callback.
            if(actionAudioTask == null) {
                Trace.e("NERtcImpl", "onAudioMixTaskStateChanged not found taskId: " + taskId + " error: " + reason);
                return;
            }

            // The playback position is reset for every state change, whether it reports success or
            // an error.
            actionAudioTask.currentTimestampMs = 0;

            final NERtcCallbackEx callbackEx = getCallbackEx();
            boolean needCallBack = callbackEx != null;
            // Reason 0 counts as one finished pass. Example with loopCount 2 and looped false: the
            // first pass leaves 1, the task restarts and the app is not told; the second pass
            // leaves 0, playback stops and the app gets the callback. When looped is true, the
            // task restarts on every pass.
            if (reason == 0) {
                actionAudioTask.loopCount--;

                if(actionAudioTask.loopCount <=0 && !actionAudioTask.looped) {
                    // 已经没有后续了
                    stopAudioForMixerInternal();
                } else {
                    // 仍然需要循环模式
                    needCallBack = false;
                    if (mRtcEngine != null) {
                        // The restart order is: remove the old engine task, re-derive path from
                        // originPath, rebuild the task, then add it back under the same taskId.
                        mRtcEngine.removeMixTask(actionAudioTask.taskId);
                        // path is recomputed from originPath on each pass instead of reusing the
                        // value from the previous run.
                        actionAudioTask.path = FileUtil.getContentFileFDForNative(GlobalRef.applicationContext, actionAudioTask.originPath);
                        createAudioMixingTask(actionAudioTask,"onAudioMixTaskStateChanged createAudioMixingTask : ");
                        mRtcEngine.addMixTask(actionAudioTask.taskId);
                        // After the task is re-added, the audio channels at indices 0 and 1, when
                        // present, each call tryMuteAudioInternal with their own index.
                        RtcChannelImpl audioChannel = mChannelManager.getAudioChannel(0);
                        if(audioChannel != null) {
                            audioChannel.tryMuteAudioInternal(0);
                        }
                        audioChannel = mChannelManager.getAudioChannel(1);
                        if(audioChannel != null) {
                            audioChannel.tryMuteAudioInternal(1);
                        }
                        Trace.i("NERtcImpl", "onAudioMixTaskStateChanged taskId: " + taskId
                                +" , isAudioMixing: "+isAudioMixing
                                + " , loopCount: "+actionAudioTask.loopCount
                                + " , looped: " +actionAudioTask.looped);
                    }
                }
            } else {
                // Any nonzero reason leaves loopCount alone and skips the restart, so it reaches
                // the app through the callback below.
                Trace.e("NERtcImpl", "onAudioMixTaskStateChanged taskId: " + taskId + " error: " + reason);
            }

            // A mixing task reports the raw reason. An effect task reports only its externalId,
            // whether the reason was 0 or an error.
            if(needCallBack) {
                if(isAudioMixing) {
                    callbackEx.onAudioMixingStateChanged(reason);
                } else {
                    callbackEx.onAudioEffectFinished(actionAudioTask.externalId);
                }
            }
        });
    }

    @Override
    public void onTimestampUpdate(long taskId, long timestampMs) {
        // The mixing task's position goes straight to the app. For effect tasks, the match is
        // found by taskId and reported under its externalId. Ids matching neither are dropped
        // silently, and nothing is searched when no callback is set.
        postOnUI(() -> {
            if (mAudioMixingTask != null && mAudioMixingTask.taskId == taskId) {
                final NERtcCallbackEx callbackEx = getCallbackEx();
                if (callbackEx != null) {
                    callbackEx.onAudioMixingTimestampUpdate(timestampMs);
                }
            } else {
                final NERtcCallbackEx callbackEx = getCallbackEx();
                if (callbackEx != null) {
                    RtcAudioTask audioMixingTask = null;
                    for (int i = 0; i < mAudioEffectTasks.size(); i++) {
                        // get(keyAt(i)) returns the same value as valueAt(i), so this is a
                        // positional scan of the effect tasks.
                        if (taskId == mAudioEffectTasks.get(mAudioEffectTasks.keyAt(i)).taskId) {
                            audioMixingTask  = mAudioEffectTasks.get(mAudioEffectTasks.keyAt(i));
                            break;
                        }
                    }
                    if (audioMixingTask != null) {
                        callbackEx.onAudioEffectTimestampUpdate(audioMixingTask.externalId, timestampMs);
                    }
                }
            }

        });
    }

    @Override
    public void onLiveStreamState(String taskId, String pushUrl, int liveState, long cid) {
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onLiveStreamState(taskId, pushUrl, liveState, cid);
        } else {
            Trace.w("NERtcImpl", "onLiveStreamState taskId: " + taskId + " liveState: " + liveState +" cid: "+cid);
        }
    }

    @Override
    public void onAsyncCallFinish(int type, int result, long remoteUid, Object param, long cid) {
        // Unlike most routers here, an unmatched cid is dropped without a log line.
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onAsyncCallFinish(type, result, remoteUid, param, cid);
        }
    }

    @Override
    public void onMediaConnectionStatusUpdate(int mediaStatus, long userId, int mediaType, long cid) {
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onMediaConnectionStatusUpdate(mediaStatus, userId, mediaType, cid);
        } else {
            Trace.w("NERtcImpl", "onMediaConnectionStatusUpdate "+", status : "+mediaStatus+" , uid : "+userId +" , type : "+ mediaType+" cid: "+cid);
        }
    }

    @Override
    public void onSignalRestart(long cid) {
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onSignalRestart(cid);
        } else {
            Trace.w("NERtcImpl", "onSignalRestart cid: " + cid);
        }
    }

    @Override
    public void onRecvSEIMsg(long userID, String seiMsg, long cid) {
        // Messages for an unknown cid are discarded silently.
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onRecvSEIMsg(userID, seiMsg, cid);
        }
    }

    @Override
    public void onASLFallback(long cid, int code) {
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onASLFallback(cid, code);
        } else {
            Trace.w("NERtcImpl", "onASLFallback cid : " + cid + " , code:" + code);
        }
    }

    @Override
    public void focusArea(Rect rect) {
        // Runs on the caller's thread with no postOnUI, so the app receives the rectangle on
        // whichever thread reported it.
        Trace.i("NERtcImpl", "onCameraFocusChanged area: " + rect);
        final NERtcCallbackEx callbackEx = getCallbackEx();
        if(callbackEx != null) {
            callbackEx.onCameraFocusChanged(rect);
        }
    }

    @Override
    public void exposureArea(Rect rect) {
        // Same direct path as focusArea: log, then forward the rectangle if a callback is set.
        Trace.i("NERtcImpl", "onCameraExposureChanged area: " + rect);
        final NERtcCallbackEx callbackEx = getCallbackEx();
        if(callbackEx != null) {
            callbackEx.onCameraExposureChanged(rect);
        }
    }

    @Override
    public void onConnectionTypeChanged(
            NetworkMonitorAutoDetect.ConnectionType connectionType) {
        // The stored value is the enum position. Reordering ConnectionType would change both what
        // RtcConnectionType.toString prints and what the app receives.
        netType = connectionType.ordinal();
        Trace.i("NERtcImpl", "onConnectionTypeChanged connectionType: " + netType+" " + " " + RtcConnectionType.toString(netType));
        // 更新channel的网络类型
        for(RtcChannelImpl tmpChannel:mChannelManager.getAllChannel()) {
            tmpChannel.onConnectionTypeChanged(connectionType);
        }

        // The engine gets only a connected flag: any type other than CONNECTION_NONE counts as
        // connected.
        if (mRtcEngine != null) {
            mRtcEngine.netTypeChanged(
                    connectionType != NetworkMonitorAutoDetect.ConnectionType.CONNECTION_NONE);
        }

        // Reported to the plugin manager before the app callback, which receives the ordinal
        // stored in netType.
        NetworkChangeEvent.commit(
                connectionType,
                mPluginManager);
        final NERtcCallbackEx callbackEx = getCallbackEx();
        if(callbackEx != null) {
            callbackEx.onConnectionTypeChanged(netType);
        }
    }

    @Override
    public void onNetworkCapabilitiesChanged(NetworkCapabilities capabilities) {
        // NetworkCapabilities needs Lollipop, so older systems ignore the event entirely and
        // channels are not notified.
        if (!Compatibility.runningOnLollipopOrHigher()) return;
        // Integer.MIN_VALUE is the value NetworkCapabilities uses for an unspecified signal
        // strength, and it stays here below Q, where getSignalStrength is unavailable.
        int signalStr = Integer.MIN_VALUE;
        // Both link bandwidths are estimates in kilobits per second and are passed unchanged to
        // each channel.
        int capDown = capabilities.getLinkDownstreamBandwidthKbps();
        int capUp = capabilities.getLinkUpstreamBandwidthKbps();
        if (Compatibility.runningOnQOrHigher()) {
            signalStr = capabilities.getSignalStrength();
        }
        // Every channel gets the same three values; with no channels the readings are discarded.
        for (RtcChannelImpl tmp : mChannelManager.getAllChannel()) {
            tmp.onNetworkCapabilitiesChanged(signalStr, capDown, capUp);
        }
    }

    @Override
    public void onICEMessage(long userID, String msg, int errCode, long cid) {
        RtcChannelImpl rtcChannel = mChannelManager.getChannelByCid(cid);
        if(rtcChannel != null) {
            rtcChannel.onICEMessage(userID, msg, errCode, cid);
        } else {
            // An ICE message for an unknown cid is logged at info level with its error code and
            // then dropped.
            Trace.i("NERtcImpl", "onICEMessage userID: " + userID + " iceMessage: " + msg + " errCode: " + errCode+" cid: "+cid);
        }
    }
}
