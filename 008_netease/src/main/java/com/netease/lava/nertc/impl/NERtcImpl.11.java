/*
 * Receives engine, audio-device and network callbacks and either turns them into plugin reports or
 * routes them to the channel they belong to. Most room and media events carry a cid, which is
 * looked up in mChannelManager; a match gets the event forwarded unchanged, and a miss is logged
 * only. Audio device, volume, mode and beauty-auth events become AudioDeviceEvent,
 * AudioErrorCodeEvent or API reports through mPluginManager. Some callbacks are posted to the UI
 * thread, where they reach the NERtcCallbackEx or reapply audio settings to mRtcEngine. The last
 * reported device names and the last applied processing parameters are kept so that repeats cause
 * no duplicate reports or engine calls.
 */
package com.netease.lava.nertc.impl;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioProcessingParam;
import com.netease.lava.api.model.RTCReportTimeInfo;
import com.netease.lava.api.model.RTCUrlParam;
import com.netease.lava.api.model.RTCUserInfo;
import com.netease.lava.api.model.RtcPreDecodeFrameInfo;
import com.netease.lava.audio.AudioDeviceCompatibility;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.impl.channel.RtcChannelImpl;
import com.netease.lava.nertc.impl.channel.RtcChannelManager;
import com.netease.lava.nertc.interact.RtcLogTrace;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.device.AudioDeviceEvent;
import com.netease.lava.nertc.reporter.device.AudioErrorCodeEvent;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Serves at once as the engine sink, the audio device observer, a network observer and the camera
 * area-focus callback, so every event type listed in this file arrives on this one object.
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCAudioDeviceObserver
        , NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback
{
    /**
     * Can be null when callbacks arrive; reportAudioDeviceChange and the posted processing-param
     * update both check it before use.
     */
    private ILavaRtcEngine mRtcEngine;
    /**
     * Taken from the first matched channel in onJoinRoom. Once set, it is not replaced by any code
     * here.
     */
    private RtcLogTrace mRtcLogTrace = null;
    /**
     * Maps a cid to its channel. Almost every per-room callback below depends on this lookup.
     */
    private final RtcChannelManager mChannelManager = new RtcChannelManager();
    /**
     * Read by onAudioModeChange and onVirtualBackgroundSourceEnabled, which have no cid to look
     * up.
     */
    private RtcChannelImpl mMainChannel;

    /**
     * The tag is "main" followed by this object's toString, so each engine instance gets its own
     * tag.
     */
    private final PluginManager mPluginManager = new PluginManager(true, "main" + this);
    /**
     * Last input and output device names that were reported. A new event is sent only when the
     * computed name differs from these.
     */
    private String reportAudioInputDevice = null;
    private String reportAudioOutputDevice = null;
    /**
     * Stays null until the first processing-param update, so that first update always pushes both
     * the SCO setting and the audio mode to the engine.
     */
    private RTCAudioProcessingParam mCompatAPMParams = null;

    /**
     * Returns 0 on success and stores the engine's task id in the task. On failure it returns the
     * engine's negative code, narrowed to int, and leaves taskId untouched.
     */
    private int createAudioMixingTask(RtcAudioTask task, String errorDesc)
    {
        // Clamps the progress interval. 0 becomes the default 1000, 50 becomes 100, 20000 becomes
        // 10000 and 500 stays 500. A negative value also falls into the below-100 branch and
        // becomes 100.
        if (task.progressInterval == 0)
        {
            task.progressInterval = 1000;
        }
        else if (task.progressInterval < 100)
        {
            task.progressInterval = 100;
        }
        else if (task.progressInterval > 10000)
        {
            task.progressInterval = 10000;
        }

        // The send and playback volumes both go through sdkVolumeToLavaVolume. The clamped
        // interval is written back into the task before this call, so the caller sees the value
        // that was actually used.
        long ret = mRtcEngine.createAudioMixTask(task.type, task.path, task.sendEnabled,
                sdkVolumeToLavaVolume(task.sendVolume), task.playbackEnabled, sdkVolumeToLavaVolume(task.playbackVolume)
                , task.currentTimestampMs, task.sendWitchAudioType, task.progressInterval);
        Trace.i("NERtcImpl", "createAudioMixingTask result : " + ret);
        // id >= 0 , 所以 ret < 0代表错误
        if (ret < 0)
        {
            // errorDesc is the caller's message prefix, and the numeric code is appended to it.
            Trace.e("NERtcImpl", errorDesc + ret);
            return (int) ret;
        }

        // 修改 task id
        task.taskId = ret;

        // The pitch can only be set after the id is known, because the engine call takes taskId. A
        // pitch of 0 makes no call.
        if (task.pitch != 0)
        {
            mRtcEngine.setAudioMixTaskPitch(task.taskId, task.pitch);
        }

        return 0;
    }

    /**
     * Maps the engine's route code to names: 0 is speaker, 1 is headphones, 2 is receiver and 3 is
     * Bluetooth. Any other code leaves both names null, and nothing is reported.
     */
    private void reportAudioDeviceChange(int audioDevice, boolean isBTDevice)
    {
        String inputDeviceValue = null;
        String outputDeviceValue = null;

        if (audioDevice == 3)
        {
            // A null engine counts as not A2DP, so Bluetooth falls to the HFP branch.
            boolean isA2dp = null != mRtcEngine && mRtcEngine.isBlueToothInA2DP();
            // 蓝牙分A2DP 与 HFP模式
            if (isA2dp)
            {
                inputDeviceValue = "BuiltInMic";
                outputDeviceValue = "BluetoothA2DP";
            }
            else
            {
                // In HFP, the input is reported as BluetoothHFP only when isBTDevice is true;
                // otherwise it stays BuiltInMic.
                inputDeviceValue = isBTDevice ? "BluetoothHFP" : "BuiltInMic";
                outputDeviceValue = "BluetoothHFP";
            }
        }
        else if (audioDevice == 1)
        {
            // For code 1 the same flag chooses between HeadsetMic and BuiltInMic.
            inputDeviceValue = isBTDevice ? "HeadsetMic" : "BuiltInMic";
            outputDeviceValue = "Headphones";
        }
        else if (audioDevice == 2)
        {
            inputDeviceValue = "BuiltInMic";
            outputDeviceValue = "BuiltInReceiver";
        }
        else if (audioDevice == 0)
        {
            inputDeviceValue = "BuiltInMic";
            outputDeviceValue = "BuiltInSpeaker";
        }

        // Input and output are compared separately. Moving from speaker (0) to receiver (2) keeps
        // BuiltInMic, so only the OutputDeviceChange event (type 1) is sent.
        if (inputDeviceValue != null && !inputDeviceValue.equals(reportAudioInputDevice))
        {
            reportAudioInputDevice = inputDeviceValue;
            mPluginManager.reportEvent(new AudioDeviceEvent(0, "InputDeviceChange",
                    inputDeviceValue));
        }
        if (outputDeviceValue != null && !outputDeviceValue.equals(reportAudioOutputDevice))
        {
            reportAudioOutputDevice = outputDeviceValue;
            mPluginManager.reportEvent(new AudioDeviceEvent(1, "OutputDeviceChange",
                    outputDeviceValue));
        }
    }

    // for ILavaRTCAudioDeviceObserver
    @Override
    public void onVolumeChange(int newVolume, int maxVolume)
    {
        // Rejects negative volumes and a zero or negative maximum; the check on the maximum also
        // prevents division by zero.
        if (newVolume < 0 || maxVolume <= 0)
        {
            return;
        }
        // Integer division truncates. A volume of 7 with a maximum of 15 gives 700 / 15 = 46,
        // which is reported as the string "46".
        int percent = newVolume * 100 / maxVolume;
        mPluginManager.reportEvent(new AudioDeviceEvent(5, "SystemVolumeChange", String.valueOf(percent)));
    }

    // for ILavaRTCAudioDeviceObserver
    @Override
    public void onAudioModeChange(final int audioMode)
    {
        // 如果模式匹配, 则不作考虑
        if (audioMode == AudioDeviceCompatibility.getAudioMode())
        {
            // A mode equal to the configured compatibility mode is not an error, so nothing is
            // logged or reported.
            return;
        }

        // The message holds the current mode next to the configured mode, stream type and audio
        // source from AudioDeviceCompatibility.
        String errorMsg = "current mode : "
                + audioMode
                + ", config mode :"
                + AudioDeviceCompatibility.getAudioMode()
                + ", stream type : "
                + AudioDeviceCompatibility.getStreamType()
                + ", audio source :"
                + AudioDeviceCompatibility.getAudioSource();

        Trace.e("NERtcImpl", "onAudioModeChange:  " + errorMsg);

        // Outside a call the mismatch is only logged. Error event 41030 is reported only while the
        // main channel exists and is in the channel.
        if (mMainChannel != null && mMainChannel.isInChannel())
        {
            mPluginManager.reportEvent(new AudioErrorCodeEvent(41030, errorMsg));
        }
    }

    @Override
    public void onJoinRoom(final long uid, final int error, final int subCode, final int tRole
            , final long rtt, final long cid, final RTCUserInfo[] userInfos, final String errorMessage, boolean isAudioBannedRoom, boolean isVideoBannedRoom, RTCReportTimeInfo rtcReportTimeInfo)
    {
        // The converted code is used only in the fallback log line; the channel receives the raw
        // engine error.
        int code = engineCodeToRtcCode(error);
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            // The first channel that reports a join provides the log trace kept on this object.
            if (mRtcLogTrace == null)
            {
                mRtcLogTrace = channel.getRtcLogTrace();
            }

            channel.onJoinRoom(uid, error, subCode, tRole, rtt, cid, userInfos, errorMessage, isAudioBannedRoom, isVideoBannedRoom, rtcReportTimeInfo);
        }
        else
        {
            Trace.w("NERtcImpl", "onJoinRoom uid: " + uid + " , cid: " + cid + " , result: " + code + " ,subCode: " + subCode + " , role : " + tRole + " , rtt : " + rtt + " , errorMsg : " + errorMessage + ", isAudioBanned: " + isAudioBannedRoom + ", isVideoBannded: " + isVideoBannedRoom);
        }
    }

    /**
     * Same pattern as the other cid callbacks: forward to the matching channel, or log a warning
     * with the arguments when the cid is unknown.
     */
    @Override
    public void onUserRoleChanged(int tRole, long cid)
    {
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onUserRoleChanged(tRole, cid);
        }
        else
        {
            Trace.w("NERtcImpl", "onUserRoleChanged , role : " + tRole + " cid: " + cid);
        }
    }

    /**
     * Relay start, stop and publish-success are forwarded with all of their arguments, including
     * the cid.
     */
    @Override
    public void onMediaRelayStart(long uid, long destinationCdid, String destinationChannelid, int code
            , String errorMsg, long cid)
    {
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onMediaRelayStart(uid, destinationCdid, destinationChannelid, code, errorMsg, cid);
        }
        else
        {
            Trace.w("NERtcImpl", "onMediaRelayStart uid: " + uid + " roomID: " + destinationCdid + " roomName: " + destinationChannelid + " code: " + code + " msg: " + errorMsg);
        }
    }

    @Override
    public void onMediaRelayStop(long uid, long destinationCdid, String destinationChannelid, int code
            , String errorMsg, long cid)
    {
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onMediaRelayStop(uid, destinationCdid, destinationChannelid, code, errorMsg, cid);
        }
        else
        {
            Trace.w("NERtcImpl", "onMediaRelayStop uid: " + uid + " roomID: " + destinationCdid + " roomName: " + destinationChannelid + " code: " + code + " msg: " + errorMsg);
        }
    }

    @Override
    public void onMediaRelayPubSucc(long uid, long destinationCdid, String destinationChannelid, int code, long cid)
    {
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onMediaRelayPubSucc(uid, destinationCdid, destinationChannelid, code, cid);
        }
        else
        {
            Trace.w("NERtcImpl", "onMediaRelayPubSucc uid: " + uid + " roomID: " + destinationCdid + " roomName: " + destinationChannelid + " type: " + code);
        }
    }

    @Override
    public void onAudioRecording(int code, String filePath)
    {
        // The callback is read inside the posted task, so a callback missing when the task runs is
        // skipped instead of failing.
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx != null)
            {
                callbackEx.onAudioRecording(code, filePath);
            }
        });
    }

    @Override
    public void onAudioProcessingParamUpdate(RTCAudioProcessingParam param)
    {
        // The whole update runs on the UI thread, and the engine is checked there, at run time
        // rather than when the event arrives.
        postOnUI(() -> {
            if (mRtcEngine == null)
            {
                return;
            }
            // A non-zero Bluetooth profile result means HFP; this flag is what gets passed to
            // setAudioBlueToothSCO.
            Trace.i("NERtcImpl", "onAudioProcessingParamUpdate : use HFP : " + (param.getBluetoothProfileResult() != 0));
            // SCO is toggled only on the first update or when the profile result changed from the
            // last applied parameters.
            if (mCompatAPMParams == null || mCompatAPMParams.getBluetoothProfileResult() != param.getBluetoothProfileResult())
            {
                mRtcEngine.setAudioBlueToothSCO(param.getBluetoothProfileResult() != 0);
            }
            // The audio mode is pushed only when it differs from the last applied mode, or when
            // nothing was applied yet.
            if (mCompatAPMParams == null || param.getAudioMode() != mCompatAPMParams.getAudioMode())
            {
                mRtcEngine.setAudioMode(param.getAudioMode());
            }
            // Runs on every update. onAudioModeChange compares the reported mode with this stored
            // mode.
            AudioDeviceCompatibility.updateCompat(param.getAudioSource(), param.getAudioStreamType(), param.getAudioMode());
            // Saved last, after both comparisons, so the next update is compared against what was
            // just applied.
            mCompatAPMParams = param;
        });
    }

    @Override
    public void onAbilityNotMatchNotify(int code, String msg, long cid)
    {
        // Logged every time, even when a channel matches; an unknown cid produces no further log.
        Trace.w("NERtcImpl", "onAbilityNotMatchNotify code: " + code + " msg: " + msg);
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onAbilityNotMatchNotify(code, msg, cid);
        }
    }

    @Override
    public void onLocalPublishFallbackToAudioOnly(boolean isFallback, int streamType, long cid)
    {
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onLocalPublishFallbackToAudioOnly(isFallback, streamType, cid);
        }
        else
        {
            Trace.w("NERtcImpl", "onLocalPublishFallbackToAudioOnly: fallback " + isFallback + ", type :" + streamType + " cid: " + cid);
        }
    }

    @Override
    public void onRemoteSubscribeFallbackToAudioOnly(long uid, boolean fallback, int streamType, long cid)
    {
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onRemoteSubscribeFallbackToAudioOnly(uid, fallback, streamType, cid);
        }
        else
        {
            Trace.w("NERtcImpl", "onRemoteSubscribeFallbackToAudioOnly: fallback " + fallback + ", type :" + streamType);
        }
    }

    @Override
    public void onLastmileProbeQuality(int rtt, long isUp)
    {
        // Probe results are not looked up by cid. They go to whichever channel the manager marks
        // as running the last-mile probe.
        RtcChannelImpl channel = mChannelManager.getLastmileProbeChannel();
        if (channel != null)
        {
            channel.onLastmileProbeQuality(rtt, isUp);
        }
        else
        {
            Trace.w("NERtcImpl", "onLastmileProbeQuality: statusType " + rtt + ", roomID :" + isUp);
        }
    }

    @Override
    public void onLastmileProbeTestResult(int averageRtt, int state, boolean isUpAvailable, int upJitter, int upLoss,
                                          int upBandwidth, int upRtt, boolean isDownAvailable, int downJitter, int downLoss,
                                          int downBandwidth, int downRtt, long isUp)
    {
        RtcChannelImpl channel = mChannelManager.getLastmileProbeChannel();
        if (channel != null)
        {
            // Both bandwidth values are multiplied by 1000 before forwarding, so 512 becomes
            // 512000. The fallback log shows the unscaled values.
            channel.onLastmileProbeTestResult(averageRtt, state, isUpAvailable, upJitter, upLoss, upBandwidth * 1000, upRtt,
                    isDownAvailable, downJitter, downLoss, downBandwidth * 1000, downRtt, isUp);
        }
        else
        {
            Trace.w("NERtcImpl", "onLastmileProbeTestResult: averageRtt: " + averageRtt + ", resultState :" + state + " isUpAvailable: " + isUpAvailable + " upJitter: " + upJitter + " upLossRate: " + upLoss + " upBandWidth: " + upBandwidth + " upRtt: " + upRtt + " isDownAvailable: " + isDownAvailable + " downJitter: " + downJitter + " downLossRate: " + downLoss + " downBandWidth: " + downBandwidth + " downRtt: " + downRtt + " roomID: " + isUp);
        }
    }

    @Override
    public void onChangeMediaRight(long cid, boolean isAudioBanned, boolean isVideoBanned)
    {
        // Uses %d for the long cid and %b for the flags. An unknown cid is dropped after this log
        // line.
        Trace.i("NERtcImpl", String.format("onChangeMediaRight: roomID %d, isAudioBanded %b, isVideoBanned %b", cid, isAudioBanned, isVideoBanned));
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onChangeMediaRight(cid, isAudioBanned, isVideoBanned);
        }
    }

    @Override
    public void onRedirectNotify(long cid)
    {
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onRedirectNotify(cid);
        }
        else
        {
            Trace.i("NERtcImpl", "onRedirectNotify roomID: " + cid);
        }
    }

    @Override
    public void onVirtualBackgroundSourceEnabled(boolean enabled, int reason)
    {
        // The helper's result decides the early return; when it returns true, the event is not
        // delivered anywhere.
        if (mainChannelIsNull("onVirtualBackgroundSourceEnabled"))
        {
            return;
        }
        mMainChannel.onVirtualBackgroundSourceEnabled(enabled, reason);
    }

    @Override
    public void onLocalVideoWatermarkState(final int video, final int state)
    {
        Trace.i("NERtcImpl", "onLocalVideoWatermarkState:  " + ",type:" + video + " , state: " + state);
        postOnUI(() -> {
            NERtcCallbackEx callbackEx = getCallbackEx();
            if (callbackEx == null)
                return;
            // A type of 0 maps to the main stream, and any other value maps to the sub stream.
            NERtcVideoStreamType videoStreamType = video == 0 ? NERtcVideoStreamType.kNERtcVideoStreamTypeMain : NERtcVideoStreamType.kNERtcVideoStreamTypeSub;
            callbackEx.onLocalVideoWatermarkState(videoStreamType, state);
        });
    }

    @Override
    public void onAuthBeautyStats(final Integer[] stats)
    {
        Trace.i("NERtcImpl", "onAuthBeautyStats");
        // ret stays 0 unless stats is null. A null input is reported as code 30003 with an empty
        // array.
        int ret = 0;
        Integer[] effectiveStats = stats;
        if (stats == null)
        {
            effectiveStats = new Integer[0];
            ret = 30003;
            Trace.e("NERtcImpl", "onAuthBeautyStats failed, stats is null");
        }

        // The report is sent in both cases. Its "params" value is Arrays.toString of the stats,
        // for example "[1, 2]" or "[]".
        HashMap<String, Object> params = new HashMap<>();
        params.put("params", Arrays.toString(effectiveStats));
        mPluginManager.reportApiEvent("getBeautyAuth", ret, params);
    }

    @Override
    public void onPingResult(long id, RTCUrlParam[] rtcUrlParamsArr, RTCUrlParam[] rtcUrlParamsArr2, long cid)
    {
        // An unknown cid drops ping results silently, with no log.
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onPingResult(id, rtcUrlParamsArr, rtcUrlParamsArr2, cid);
        }
    }

    @Override
    public void onPreDecodeFrame(RtcPreDecodeFrameInfo info, long cid)
    {
        // Pre-decode frame info is handed to the channel untouched.
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onPreDecodeFrame(info, cid);
        }
        else
        {
            Trace.w("NERtcImpl", "onPreDecodeFrame , but channel not found , cid: " + cid);
        }
    }

    @Override
    public void onBitrateUpdated(int maxBitrate, int rtt, long bandwidth, boolean smartConferenceEnabled, long cid)
    {
        // Bitrate, rtt, bandwidth and the smart-conference flag pass through without scaling,
        // unlike the probe bandwidths above.
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onBitrateUpdated(maxBitrate, rtt, bandwidth, smartConferenceEnabled, cid);
        }
        else
        {
            Trace.w("NERtcImpl", "onBitrateUpdated , but channel not found , cid: " + cid);
        }
    }

    @Override
    public void onRequestSendKeyFrame(boolean smartConferenceEnabled, long cid)
    {
        // Key-frame requests reach only the channel that owns the cid.
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onRequestSendKeyFrame(smartConferenceEnabled, cid);
        }
        else
        {
            Trace.w("NERtcImpl", "onRequestSendKeyFrame , but channel not found , cid: " + cid);
        }
    }

    @Override
    public void onVideoCodecSelected(int smartConferenceLevel, boolean smartConferenceSupport, long cid)
    {
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onVideoCodecSelected(smartConferenceLevel, smartConferenceSupport, cid);
        }
        else
        {
            Trace.w("NERtcImpl", "onVideoCodecSelected , but channel not found , cid: " + cid);
        }
    }

    @Override
    public void onPermissionKeyWillExpire(long cid)
    {
        // Permission-key expiry and update events are routed the same way, and the request id
        // passes through to the channel.
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onPermissionKeyWillExpire(cid);
        }
        else
        {
            Trace.w("NERtcImpl", "onPermissionKeyWillExpire , but channel not found , cid: " + cid);
        }
    }

    @Override
    public void onUpdatePermissionKey(String keyType, int error, int requestID, long cid)
    {
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onUpdatePermissionKey(keyType, error, requestID, cid);
        }
        else
        {
            Trace.w("NERtcImpl", "onUpdatePermissionKey , but channel not found , cid: " + cid);
        }
    }

    @Override
    public void onMediaPublishError(int subCode, int errorCode, long cid)
    {
        // Publish and subscribe errors keep the sub code and error code in the order received.
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onMediaPublishError(subCode, errorCode, cid);
        }
        else
        {
            Trace.w("NERtcImpl", "onMediaPublishError , but channel not found , cid: " + cid);
        }
    }

    @Override
    public void onMediaSubscribeError(int subCode, int errorCode, long cid)
    {
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onMediaSubscribeError(subCode, errorCode, cid);
        }
        else
        {
            Trace.w("NERtcImpl", "onMediaSubscribeError , but channel not found , cid: " + cid);
        }
    }

    @Override
    public void onLeaveRoom(final int code, long cid)
    {
        // A leave for an unknown cid is logged at info level rather than as a warning.
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onLeaveRoom(code, cid);
        }
        else
        {
            Trace.i("NERtcImpl", "onLeaveRoom: " + code + " cid: " + cid);
        }
    }

    @Override
    public void onUserJoin(long uid, String userName, long cid, String channelId)
    {
        // User join and leave events also carry the channel id string, which is forwarded
        // unchanged.
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onUserJoin(uid, userName, cid, channelId);
        }
        else
        {
            Trace.w("NERtcImpl", "onUserJoin userID: " + uid + " cid: " + cid);
        }
    }

    @Override
    public void onUserLeave(long uid, int reason, long cid, String channelId)
    {
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onUserLeave(uid, reason, cid, channelId);
        }
        else
        {
            Trace.w("NERtcImpl", "onUserLeave userID: " + uid + " reason: " + reason + " cid: " + cid);
        }
    }

    @Override
    public void onUserAudioStart(long uid, boolean tag, long cid, int type)
    {
        // The boolean is logged as asl, and the type argument is passed on as given.
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onUserAudioStart(uid, tag, cid, type);
        }
        else
        {
            Trace.w("NERtcImpl", "onUserAudioStart: " + uid + " , asl : " + tag + " type: " + type + " cid: " + cid);
        }
    }

    @Override
    public void onUserAudioStop(long uid, long cid, int type)
    {
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onUserAudioStop(uid, cid, type);
        }
        else
        {
            Trace.w("NERtcImpl", "onUserAudioStop: " + uid + " cid: " + cid + " type: " + type);
        }
    }

    @Override
    public void onUserVideoStart(long uid, String sourceId, int maxProfile, long cid)
    {
        // Video start forwards the source id and maximum profile along with the uid.
        RtcChannelImpl channel = mChannelManager.getChannelByCid(cid);
        if (channel != null)
        {
            channel.onUserVideoStart(uid, sourceId, maxProfile, cid);
        }
        else
        {
            Trace.w("NERtcImpl", "onUserVideoStart userID: " + uid + " maxProfile: " + maxProfile + " sourceID: " + sourceId + " cid: " + cid);
        }
    }

}
