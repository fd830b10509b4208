/*
 * Implements a group of public SDK calls: cross-channel media relay, client role changes, channel
 * switching, media priority, stream alignment, NTP offset reporting, audio recording, per-user
 * playback volume, custom events, audio subscribe filters and sub-stream audio. Each call checks
 * its arguments, mStatus, the role or mRtcEngine in a fixed order, and the first failing check
 * decides the returned code. Valid calls forward to the engine or store the value in rtcLoginParam
 * or mUserSelf. Except reportCustomEvent, every call also reports its name, result and arguments
 * through PluginManager.reportApiEvent. Relay updates run on the room thread as a cancelable task
 * that fills mMediaRelayInfo and posts results back to the UI thread through the callback.
 */
package com.netease.lava.nertc.impl;
import android.text.TextUtils;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.INativeApiBridge;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.api.model.RTCMediaRelayParam;
import com.netease.lava.base.thread.CancelableTask;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.base.http.HttpStack;
import com.netease.lava.nertc.interact.RtcServerConfigParser;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.custom.UserCustomEvent;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcMediaRelayParam;
import com.netease.lava.nertc.sdk.audio.NERtcAudioRecordingConfiguration;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Error codes used below: 30003 for bad arguments and 30005 for a wrong state or no engine. Other
 * codes are specific to each call.
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback, INativeApiBridge {

    private ILavaRtcEngine mRtcEngine;
    private RtcUserInfo mUserSelf = new RtcUserInfo();
    /**
     * Starts at 1. setLocalMediaPriority only accepts changes at 1, and relay, channel switch and
     * live sub-stream audio need 3. It is volatile, so a write on one thread is seen by reads on
     * others.
     */
    private volatile int mStatus = 1;
    private volatile int oldRole = -1;
    /**
     * When true, switchChannel refuses with 30004.
     */
    private boolean userEnable1V1Mode = false;
    /**
     * Holds the role, room name, media priority, preemptive mode and audio subscribe list. Setters
     * here store values in it even when they are not sent to the engine.
     */
    private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();
    private volatile Long[] ntpTimeOffsetFactors;
    private volatile long ntpTimeOffset;
    /**
     * Starts at Long.MAX_VALUE, so the first getNtpTimeOffset with an engine reports unless the
     * offset also equals Long.MAX_VALUE.
     */
    private volatile long lastNtpTimeOffset = Long.MAX_VALUE;
    /**
     * Mirrors the last accepted setStreamAlignmentProperty value. Because it starts false, a first
     * call with false changes nothing.
     */
    private boolean enableNtpUpdater = false;
    /**
     * Destinations accepted by the latest relay update. The update task clears it when it starts,
     * and stopChannelMediaRelay clears it too.
     */
    ArrayList<RTCMediaRelayParam> mMediaRelayInfo = new ArrayList<>();
    /**
     * The most recently posted relay task. The task checks isCanceled() between steps and stops
     * early if it has been canceled.
     */
    private CancelableTask updateMediaRelayTask;

    @Override
    public int updateChannelMediaRelay(NERtcMediaRelayParam.ChannelMediaRelayConfiguration channelConfig) {
        int ret = 0;

        Trace.i("NERtcImpl", "updateChannelMediaRelay");
        Map<String, NERtcMediaRelayParam.ChannelMediaRelayInfo> newRelay = channelConfig.getDstMediaInfo();
        // Checks run in order, so an empty destination map gives 30003 even when the status is
        // also wrong. No task is posted on any error.
        if (newRelay.isEmpty()) {
            Trace.e("NERtcImpl", "updateChannelMediaRelay error: getDstMediaInfo is empty");
            ret = 30003;
        } else if (mStatus != 3) {
            Trace.e("NERtcImpl", "updateChannelMediaRelay error: statue illegal!");
            ret = 30005;
        } else if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "updateChannelMediaRelay error: engine is null");
            ret = 30005;
        } else if (isAudience()) {
            Trace.e("NERtcImpl", "updateChannelMediaRelay error: role is audience");
            ret = 30005;
        } else {
            // The lambda needs an effectively final copy. ret is always 0 in this branch, so the
            // start event carries code 0.
            final int finalRet = ret;
            CancelableTask updateRelayTask = new CancelableTask("updateChannelMediaRelay") {
                @Override
                public void action() {
                    // Earlier destinations are dropped here, and the list is rebuilt only from
                    // destinations whose lookup succeeds.
                    mMediaRelayInfo.clear();
                    // Before any lookup, state 1 and event 1 are posted naming the local room.
                    postOnUI(() -> {
                        NERtcCallbackEx callbackEx = getCallbackEx();
                        if (callbackEx != null) {
                            Trace.i("NERtcImpl", "updateChannelMediaRelay call onMediaRelayStatesChange state: 1" +
                                    " channelName: " + rtcLoginParam.getRoomName());
                            callbackEx.onMediaRelayStatesChange(1, rtcLoginParam.getRoomName());

                            Trace.i("NERtcImpl", "updateChannelMediaRelay call onMediaRelayReceiveEvent event: 1" + " code: " + finalRet +
                                    " channelName: " + rtcLoginParam.getRoomName());
                            callbackEx.onMediaRelayReceiveEvent(1, finalRet, rtcLoginParam.getRoomName());
                        }
                    });

                    for (String key : newRelay.keySet()) {
                        NERtcMediaRelayParam.ChannelMediaRelayInfo singleDst = newRelay.get(key);
                        // Destinations are looked up one after another on the room thread. A null
                        // response maps to 408 and any non-200 status to 500, so HTTP 403 reports
                        // code 500. Otherwise the code comes from the parsed config.
                        HttpStack.HttpStackResponse response = getChannelInfo(singleDst.getChannelToken(), singleDst.getChannelName(), tryGetLocalUid(singleDst.getChannelUid()));
                        Trace.i("NERtcImpl", "updateChannelMediaRelay get response: " + response);
                        RtcServerConfigParser config = null;
                        int code;
                        if (response == null) {
                            Trace.e("NERtcImpl", "updateChannelMediaRelay request error response is null ");
                            code = 408;
                        } else if (response.code != 200) {
                            Trace.e("NERtcImpl", "updateChannelMediaRelay request error http failed -> " + response.code);
                            code = 500;
                        } else {
                            config = parserChannelInfo(response);
                            code = parseConfigCode(config);
                        }

                        // Checked after each lookup. A canceled task returns without posting a
                        // failure or calling the engine, and destinations added before the cancel
                        // stay in the list.
                        if (isCanceled()) {
                            Trace.w("NERtcImpl", "updateChannelMediaRelay, cancel task");
                            return;
                        }

                        // A failed destination posts state 3 and event 100 with its code, then the
                        // loop goes on. For example, with two destinations where one returns 500,
                        // there is one failure callback and the engine gets a one-entry list.
                        if (config == null || code != 0) {
                            postOnUI(() -> {
                                NERtcCallbackEx callbackEx = getCallbackEx();
                                if (callbackEx != null) {
                                    Trace.i("NERtcImpl", "updateChannelMediaRelay call onMediaRelayStatesChange state: 3" +
                                            " channelName: " + singleDst.getChannelName());
                                    callbackEx.onMediaRelayStatesChange(3, singleDst.getChannelName());

                                    Trace.i("NERtcImpl", "updateChannelMediaRelay call onMediaRelayReceiveEvent event: 100" + " code: " + code +
                                            " channelName: " + singleDst.getChannelName());
                                    callbackEx.onMediaRelayReceiveEvent(100, code, singleDst.getChannelName());
                                }
                            });
                        } else {
                            // The room ID and token come from the server config, not from the
                            // caller's channel token.
                            RTCMediaRelayParam relayParam = new RTCMediaRelayParam();
                            relayParam.setRoomID(config.getConfig().channel);
                            relayParam.setRoomName(singleDst.getChannelName());
                            relayParam.setToken(config.getConfig().token);
                            relayParam.setUserID(tryGetLocalUid(singleDst.getChannelUid()));
                            mMediaRelayInfo.add(relayParam);
                        }
                    }

                    if (isCanceled()) {
                        Trace.w("NERtcImpl", "update media relay get channel info success , but task cancel");
                        return;
                    }

                    // The whole list goes to the engine even if it is empty because every lookup
                    // failed. A failure here is only logged, since the API call has already
                    // returned.
                    int nRet = mRtcEngine.updateMediaRelay(mMediaRelayInfo);
                    if (nRet != 0) {
                        Trace.e("NERtcImpl", "updateMediaRelay failed: " + nRet);
                    }
                }
            };
            // updateChannelMediaRelay returns 0 right after posting, before any lookup finishes.
            // The outcome per destination arrives only through the callbacks.
            updateMediaRelayTask = updateRelayTask;
            postOnRoomThread(updateRelayTask);
        }

        // Reported for every outcome. Keys are joined with a trailing space, so keys "a" and "b"
        // give "a b ".
        HashMap<String, Object> param = new HashMap<>();
        String nameStringList = "";
        for (String key : newRelay.keySet()) {
            nameStringList += key;
            nameStringList += " ";
        }
        param.put("cnames", nameStringList);
        PluginManager.reportApiEvent("updateChannelMediaRelay", ret, param);
        return ret;
    }

    @Override
    public int stopChannelMediaRelay() {
        Trace.i("NERtcImpl", "stopChannelMediaRelay");
        // Outside status 3 it returns without touching the engine or mMediaRelayInfo.
        if (mStatus != 3) {
            Trace.e("NERtcImpl", "stopChannelMediaRelay error: statue illegal!");
            PluginManager.reportApiEvent("stopChannelMediaRelay", 30110,null);
            return 30101;
        }

        // The list is cleared before the engine stop, whatever the engine returns.
        mMediaRelayInfo.clear();
        int nRet = engineCodeToRtcCode(mRtcEngine.stopMediaRelay());
        if (nRet != 0) {
            Trace.e("NERtcImpl", "stopChannelMediaRelay failed: " + nRet);
        }
        PluginManager.reportApiEvent("stopChannelMediaRelay", nRet,null);
        return nRet;
    }

    @Override
    public int setClientRole(int role) {

        Trace.i("NERtcImpl", "setClientRole : " + role + " , current Role : " + rtcLoginParam.getUserRole() + " , old : " + oldRole);
        int ret = -1;
        // Unchanged role returns 0 with no stream changes and no engine call, but the call is
        // still reported.
        if (rtcLoginParam.getUserRole() == role) { // Do nothing if the role is not changed.
            ret = 0;
        } else if (role == 1 || role == 0) {
            rtcLoginParam.setUserRole(role);
            // Role 1 (audience) may not publish, so stop all local streams.
            if (role == 1) {
                // Walks audioMap by index with valueAt and stops every started local audio type.
                // Null entries are skipped.
                for (int i = 0; i < mUserSelf.audioMap.size(); i++) {
                    RtcUserInfo.AudioInfo audioInfo = mUserSelf.audioMap.valueAt(i);
                    if (audioInfo != null && audioInfo.isAudioStarted) {
                        stopLocalAudioInternal(audioInfo.audioType, "setClientRole");
                    }
                }
                // Camera video and screen share are looked up by their default keys and stopped
                // only if started.
                RtcUserInfo.VideoInfo videoInfo = getVideoInfo(mUserSelf, "video-default");
                if (videoInfo.isVideoStarted) {
                    stopLocalVideoInternal("setClientRole");
                }

                RtcUserInfo.VideoInfo screenInfo = getVideoInfo(mUserSelf, "screen-share-default");
                if (screenInfo.isVideoStarted) {
                    stopLocalScreenInternal("setClientRole");
                }
            }

            // Runs for both role changes, after any streams have been stopped.
            updateAudioRecordFlag();

            ret = 0;
            // The role is already stored in rtcLoginParam. When the status is not valid the call
            // still returns 0 and only the stored role changes.
            if (isValidStatus()) {                     // Call rtc if status is valid.
                ret = engineCodeToRtcCode(mRtcEngine.changeUserRole(role));
            }
        } else {
            ret = 30003;
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("role", role);
        PluginManager.reportApiEvent("setClientRole", ret, param);
        return ret;
    }

    @Override
    public int switchChannel(String token, String channelName) {
        int ret = 0;
        // The first matching check wins. A broadcaster in status 3 asking for another channel gets
        // 403, and asking for the current room name gives 30100.
        if (TextUtils.isEmpty(channelName)) {
            ret = 30003;
        } else if (mStatus != 3) {
            ret = 30109;
        } else if (!isAudience()) {
            ret = 403;
        } else if (channelName.equals(rtcLoginParam.getRoomName())) {
            ret = 30100;
        } else if (userEnable1V1Mode) {
            ret = 30004;
        }
        Trace.i("NERtcImpl", "switchChannel , name : " + channelName + " , ret : " + ret);
        if (ret == 0) {
            // The new channel is joined with GlobalRef.localUid.
            switchChannelImpl(token, channelName, GlobalRef.localUid);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("cname", channelName);
        PluginManager.reportApiEvent("switchChannel", ret, param);
        return ret;
    }

    @Override
    public int setLocalMediaPriority(int priority, boolean isPreemptive) {
        Trace.i("NERtcImpl", "setLocalMediaPriority , priority : " + priority + ", isPreemptive: " + isPreemptive);
        int ret = 0;
        // Priority can only be set in status 1. Only 50 and 100 are accepted, so 75 gives 30003.
        // Valid values are only stored in rtcLoginParam, not sent to the engine here.
        if (mStatus != 1) {
            ret = 30005;
            Trace.e("NERtcImpl", "setLocalMediaPriority , illegal status : " + mStatus);

        } else if (priority != 50 && priority != 100) {
            ret = 30003;
            Trace.e("NERtcImpl", "setLocalMediaPriority , illegal agrument : " + priority);
        } else {
            rtcLoginParam.setMediaPriority(priority);
            rtcLoginParam.setPreemptiveMode(isPreemptive);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("priority", priority);
        param.put("preemptive", isPreemptive);
        PluginManager.reportApiEvent("setLocalMediaPriority", ret, param);
        return ret;
    }


    @Override
    public void setStreamAlignmentProperty(boolean enable) {
        Trace.i("NERtcImpl", "setStreamAlignmentProperty " + enable);
        int ret = 0;

        // There is no return value, so the result appears only in the reported event. Without an
        // engine, enableNtpUpdater stays unchanged.
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setStreamAlignmentProperty sdk uninitialized");
            ret = 30005;
        } else if (enable == enableNtpUpdater) {
            Trace.w("NERtcImpl", "setStreamAlignmentProperty enable status not change");
            ret = 0;
        } else if (enable) {
            startUpdateNtp();
        } else {
            stopUpdateNtp();
        }
        // Set only when ret is 0. For a repeat of the current value this writes the same value
        // again.
        if (ret == 0) {
            enableNtpUpdater = enable;
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        PluginManager.reportApiEvent("setStreamAlignmentProperty", ret, param);
    }

    @Override
    public long getNtpTimeOffset() {

        int ret = 0;

        if (mRtcEngine != null) {
            // The engine's offset factors are refreshed on every call, but the value returned is
            // the stored ntpTimeOffset field, which this method does not write.
            ntpTimeOffsetFactors = mRtcEngine.getNTPOffsetFactors();

            // Reports only when ntpTimeOffset differs from the last value seen, so repeated calls
            // with the same offset report once.
            boolean isNeedToReport = (lastNtpTimeOffset != ntpTimeOffset);
            if (isNeedToReport) {
                HashMap<String, Object> param = new HashMap<>();

                // Factors are joined with commas, so [3, 5] gives "3,5". A null array gives "".
                // The RTT factors are joined the same way.
                String offsetList = "";
                if (ntpTimeOffsetFactors != null) {
                    String comma = "";
                    for (long offset : ntpTimeOffsetFactors) {
                        offsetList += comma;
                        offsetList += offset;
                        comma = ",";
                    }
                }

                String rttList = "";
                Long rtts[] = mRtcEngine.getRttFactors();
                if (rtts != null) {
                    String comma = "";
                    for (long offset : rtts) {
                        rttList += comma;
                        rttList += offset;
                        comma = ",";
                    }
                }

                param.put("ntpTimeOffsetList", offsetList);
                param.put("ntpTimeOffset", ntpTimeOffset);
                param.put("rtt", rttList);
                PluginManager.reportApiEvent("ntpTimeOffset", ret, param);
            }

            // Remembered after the report so the next call compares against it.
            lastNtpTimeOffset = ntpTimeOffset;
        } else {
            // Without an engine it reports 30005 but still returns the current ntpTimeOffset.
            ret = 30005;
            PluginManager.reportApiEvent("ntpTimeOffset", ret);
        }
        return ntpTimeOffset;
    }

    @Override
    public int startAudioRecording(String filePath, int sampleRate, int quality) {
        Trace.i("NERtcImpl", "startAudioRecording , path : " + filePath + " , sampleRate : " + sampleRate + ", quality:" + quality);
        int ret = 0;
        if (StringUtils.isEmpty(filePath)) {
            ret = 30003;
        } else if (!isValidStatus()) {
            ret = 30005;
        } else {
            // The position is fixed to the ordinal of MIXED_RECORDING_AND_PLAYBACK and the cycle
            // time to 0. The engine result is returned as is, without engineCodeToRtcCode.
            ret = mRtcEngine.startAudioRecording(filePath, sampleRate, quality, NERtcAudioRecordingConfiguration.NERtcAudioRecordingPosition.MIXED_RECORDING_AND_PLAYBACK.ordinal(), 0);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("filePath", filePath);
        param.put("sampleRate", sampleRate);
        param.put("quality", quality);
        PluginManager.reportApiEvent("startAudioRecording", ret, param);
        return ret;
    }

    @Override
    public int startAudioRecordingWithConfig(NERtcAudioRecordingConfiguration recordConfig) {
        Trace.i("NERtcImpl", "startAudioRecordingWithConfig , path : "
                + recordConfig.recordFilePath
                + ", sampleRate : " + recordConfig.recordSampleRate + ", quality:" + recordConfig.recordQuality
                + ", position:" + recordConfig.recordPosition + ", cycleTime:" + recordConfig.recordCycleTime);
        int ret;
        if (StringUtils.isEmpty(recordConfig.recordFilePath)) {
            ret = 30003;
        } else if (!isValidStatus()) {
            ret = 30005;
        } else {
            // Position goes to the engine as its enum ordinal and cycle time as getValue(), so
            // reordering the position enum changes what the engine receives. It reports under the
            // same event name as the plain variant.
            ret = mRtcEngine.startAudioRecording(recordConfig.recordFilePath, recordConfig.recordSampleRate, recordConfig.recordQuality, recordConfig.recordPosition.ordinal(), recordConfig.recordCycleTime.getValue());
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("filePath", recordConfig.recordFilePath);
        param.put("sampleRate", recordConfig.recordSampleRate);
        param.put("quality", recordConfig.recordQuality);
        param.put("position", recordConfig.recordPosition);
        param.put("cycleTime", recordConfig.recordCycleTime);
        PluginManager.reportApiEvent("startAudioRecording", ret, param);
        return ret;
    }

    @Override
    public int stopAudioRecording() {
        Trace.i("NERtcImpl", "stopAudioRecording ");
        // Stays 30005 when the status is not valid.
        int ret = 30005;
        if (isValidStatus()) {
            ret = engineCodeToRtcCode(mRtcEngine.stopAudioRecording());
        }
        PluginManager.reportApiEvent("stopAudioRecording", ret);
        return ret;
    }

    @Override
    public int adjustUserPlaybackSignalVolume(long uid, int volume) {
        int ret = 0;
        // Status is checked before arguments. With a valid status, volume must be 0 to 100
        // inclusive and uid must not be negative, so volume 101 gives 30003.
        if (!isValidStatus()) {
            ret = 30005;
        } else if (volume < 0 || volume > 100 || uid < 0) {
            ret = 30003;
        } else {
            ret = engineCodeToRtcCode(mRtcEngine.adjustUserPlaybackSignalVolume(uid, volume));
        }

        if (ret == 0) {
            Trace.i("NERtcImpl", "adjustUserPlaybackSignalVolume , uid: " +uid + " , volume: " + volume);
        } else {
            Trace.e("NERtcImpl", "adjustUserPlaybackSignalVolume error , status " + mStatus +", uid: " +uid + " , volume: " + volume + ", ret : " + ret);
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        param.put("volume", volume);
        PluginManager.reportApiEvent("adjustUserPlaybackSignalVolume", ret, param);
        return ret;
    }

    @Override
    public int reportCustomEvent(String eventName, String customIdentify, HashMap<String, Object> param) {
        // This call is not reported through reportApiEvent. A positive result from reportEvent
        // maps to 0 and anything else to -1.
        if (TextUtils.isEmpty(eventName)) {
            return 30003;
        }

        long ret = PluginManager.reportEvent(new UserCustomEvent(eventName, customIdentify, param));
        return (ret > 0) ? 0 : -1;
    }

    @Override
    public int setAudioSubscribeOnlyBy(long[] uidArray) {
        int ret;
        Trace.i("NERtcImpl", "setAudioSubscribeOnlyBy ,  " + Arrays.toString(uidArray));
        if (!isValidStatus()) {
            ret = 30005;
        } else {
            // The list is stored before the engine call, so it is kept even if the engine rejects
            // it. A null array is logged and reported as "null" by Arrays.toString.
            rtcLoginParam.setAudioSubscribeOnlyBy(uidArray);
            ret = engineCodeToRtcCode(mRtcEngine.setAudioSubscribeOnlyBy(uidArray));
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("uidArray", Arrays.toString(uidArray));
        PluginManager.reportApiEvent("setAudioSubscribeOnlyBy", ret, param);
        return ret;
    }

    @Override
    public int enableLocalSubStreamAudio(boolean enable) {
        Trace.i("NERtcImpl", "enableLocalSubStreamAudio: "+enable + " , role : " + rtcLoginParam.getUserRole());
        int ret = 0;
        // In status 3 with an engine, the call goes to startLocalAudio or stopLocalAudio with
        // audio type 1, and their code is returned.
        if (mStatus == 3 && mRtcEngine != null) {
            if (enable) {
                ret = startLocalAudio(1);
            } else {
                ret = stopLocalAudio(1);
            }
        } else {
            // Not joined yet: only remember the wanted state of the sub stream.
            RtcUserInfo.AudioInfo audioInfo = getAudioInfo(mUserSelf, 1);
            audioInfo.isAudioStarted = enable;
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        PluginManager.reportApiEvent("enableLocalSubStreamAudio", ret, param);
        return ret;
    }

    @Override
    public int subscribeRemoteSubStreamAudio(long uid, boolean subscribe) {
        Trace.i("NERtcImpl", "subscribeRemoteSubStreamAudio uid: " +uid+ " subscribe: "+subscribe);
        // No checks are made here. The call goes to subscribeRemoteAudioStreamInternal with audio
        // type 1, and its code is returned and reported.
        int ret = subscribeRemoteAudioStreamInternal(uid, 1, subscribe);

        HashMap<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        param.put("subscribe", subscribe);
        PluginManager.reportApiEvent("subscribeRemoteSubStreamAudio", ret, param);
        return ret;
    }
}
