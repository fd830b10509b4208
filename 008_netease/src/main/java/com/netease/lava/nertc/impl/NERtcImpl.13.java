/*
 * Part of the RTC engine implementation, holding helpers that sit between the public SDK calls and
 * the engine in mRtcEngine. A phone-state listener stops local audio when a call goes off hook
 * and, once the phone is idle again, restores the speakerphone, microphone and bluetooth route
 * after a delay. Audio profile requests from setAudioProfileInner and setChannelProfileInner are
 * stored as separate parameter objects, and setupAudioProfileParam merges them into one cached
 * result. A repeating timer task samples NTP responses, feeds each round trip to the engine and
 * copies the engine's offset back into ntpTimeOffset. Other helpers check that an audio channel is
 * started and unmuted before pushing external frames, convert watermark configs, upload logs once
 * and normalise uids.
 */
package com.netease.lava.nertc.impl;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioProfileParam;
import com.netease.lava.api.model.RTCAudioSDKAPIEngineConfig;
import com.netease.lava.base.http.HttpStackResponse;
import com.netease.lava.base.thread.TimerCancelableTask;
import com.netease.lava.base.util.StringUtils;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.impl.channel.ChannelShareConfig;
import com.netease.lava.nertc.impl.channel.RtcChannelImpl;
import com.netease.lava.nertc.impl.channel.RtcChannelManager;
import com.netease.lava.nertc.interact.NtpRequest;
import com.netease.lava.nertc.interact.RtcLogTrace;
import com.netease.lava.nertc.interact.RtcNtpParser;
import com.netease.lava.nertc.interact.UploadFileRequest;
import com.netease.lava.nertc.interact.UploadType;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.audio.NERtcAudioEncodedFrame;
import com.netease.lava.nertc.sdk.audio.NERtcAudioExternalFrame;
import com.netease.lava.nertc.sdk.watermark.NERtcVideoWatermarkConfig;
import com.netease.lava.nertc.sdk.watermark.NERtcVideoWatermarkImageConfig;
import com.netease.lava.nertc.sdk.watermark.NERtcVideoWatermarkTextConfig;
import com.netease.lava.nertc.sdk.watermark.NERtcVideoWatermarkTimestampConfig;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.video.wateramrk.RTCVideoWatermarkConfig;
import com.netease.lava.video.wateramrk.RTCVideoWatermarkImageConfig;
import com.netease.lava.video.wateramrk.RTCVideoWatermarkTextConfig;
import com.netease.lava.video.wateramrk.RTCVideoWatermarkTimestampConfig;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.yunxin.report.sdk.event.AbsEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink,
        ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback {

    private ILavaRtcEngine mRtcEngine;
    private NERtcOption mOption;
    /**
     * Starting camera type; getCameraType passes it to Compat.adaptInt instead of returning it
     * directly.
     */
    private int mUserSetCameraType = 1;

    private RtcLogTrace mRtcLogTrace = null;
    /**
     * Set elsewhere when an audio dump was requested; uploadLogTraceInfoOnce reads it to add the
     * dump upload and then resets it.
     */
    private boolean mCalledAudioDump = false;

    /**
     * key : effectId
     * value : local RtcAudioTask obj
     */
    private final LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();
    private String mDumpPath;

    private final RtcChannelManager mChannelManager = new RtcChannelManager();
    private RtcChannelImpl mMainChannel;

    /**
     * The owner tag is "main" followed by this object's toString(), so each instance gets its own
     * tag.
     */
    private final PluginManager mPluginManager = new PluginManager(true, "main" + this);

    // ntp
    volatile private long ntpTimeOffset;
    private boolean enableNtpUpdater = false;
    /**
     * Number of NTP samples the current timer run may still take; startUpdateNtp sets it to 10 and
     * the task leaves it at 1 for later runs.
     */
    private int ntpUpdateCount = 10;
    private Timer updateNtpTimer;
    private TimerCancelableTask updateNtpTimeTask;

    /**
     * 用来记录当前手机的路由方向
     */
    private int currentAudioDevice = -1;

    private RTCAudioSDKAPIEngineConfig audioAPIEngineConfig = new RTCAudioSDKAPIEngineConfig();
    private RTCAudioProfileParam audioProfileParam;
    private RTCAudioProfileParam audioProfileParamForChannelProfile;
    /**
     * Cached result of setupAudioProfileParam; getAudioProfileParam builds it lazily when it is
     * still null.
     */
    private RTCAudioProfileParam finalAudioProfileParam;

    // audio config
    private ChannelShareConfig channelShareConfig = new ChannelShareConfig();

    /**
     * Holds the previous call state, so that the IDLE branch can tell whether a call just ended.
     */
    private int mPhoneState = TelephonyManager.CALL_STATE_IDLE;

    /**
     * Reacts only to OFFHOOK and IDLE; RINGING is logged and leaves audio untouched.
     */
    class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                default:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Trace.i("NERtcImpl", "PhoneState Listener , ringing : " + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Trace.i("NERtcImpl", "PhoneState Listener , off hook : " + incomingNumber);
                    // Only the audio channel for stream type 0 is stopped, and only when it
                    // reports its audio as started.
                    RtcChannelImpl audioChannel = mChannelManager.getAudioChannel(0);
                    if (audioChannel != null && audioChannel.isAudioStarted(0)) {
                        // 关闭本地音频
                        Trace.i("NERtcImpl", "PhoneState Listener , call off, stop audioDevice");
                        audioChannel.stopLocalAudioInternal(0, "PhoneState#CALL_STATE_OFFHOOK");
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Restores only on a change into IDLE from another state, so repeated IDLE
                    // events do nothing.
                    if (mRtcEngine != null && mPhoneState != TelephonyManager.CALL_STATE_IDLE) {
                        Trace.i("NERtcImpl", "PhoneState Listener , call off, reset speakerphoneOn after 2000ms");

                        // mPhoneState still holds the old state at this point because it is
                        // updated after the switch; restorePhone needs that old value to know
                        // whether a call was active.
                        restorePhone(mPhoneState);
                    }
                    break;
            }
            // Must stay after the switch; moving it earlier would pass IDLE to restorePhone and
            // skip restarting the microphone.
            mPhoneState = state;
        }
    }

    /**
     * Posts the restore to the UI thread with a 2000 ms delay and checks engine and channel state
     * again when it runs, since they may change during the wait.
     */
    private void restorePhone(int preState) {
        postOnUI(() -> {
            if (mRtcEngine == null || mMainChannel.isIdle()) {
                Trace.w("NERtcImpl", "PhoneState Listener , status warring");
                return;
            }


            // Speakerphone is cycled only when the global flag says it should be on and the route
            // is not 1 or 3 (wired or bluetooth per isWiredHead).
            if (GlobalRef.isSpeakerphoneOn && !isWiredHead()) {
                Trace.i("NERtcImpl", "PhoneState Listener , reset setSpeakerphone On ");
                // 先关后开
                mRtcEngine.setSpeakerphoneOn(false);
                mRtcEngine.setSpeakerphoneOn(true);
            }
            RtcChannelImpl audioChannel = mChannelManager.getAudioChannel(0);
            // The microphone is restarted only when the state before IDLE was OFFHOOK; an IDLE
            // that follows RINGING alone leaves it alone, but speakerphone and bluetooth handling
            // above and below still run.
            if (audioChannel != null && audioChannel.isAudioStarted(0) &&
                    preState == TelephonyManager.CALL_STATE_OFFHOOK) { // last time in call
                Trace.i("NERtcImpl", "PhoneState Listener , call off, start audioDevice");
                // 重启麦克风
                audioChannel.startLocalAudioInternal(0,
                        audioChannel.isAudioPublished(0), "PhoneState#CALL_STATE_OFFHOOK");
                // Runs after the restart so the channel's mute setting is applied again to the
                // restarted audio.
                audioChannel.tryMuteAudioInternal(0);
            }

            if (currentAudioDevice == 3) {
                Trace.i("NERtcImpl", "PhoneState Listener , call off, try restart bluetooth");
                mRtcEngine.reconnectBlueTooth();
            }

        }, 2000);
    }

    /**
     * Looks up the task by effect id and asks the engine to remove its mix task by task id;
     * returns 30005 without an engine, 30003 for an unknown id and 0 once the engine call is made.
     */
    private int removeEffectMixTask(int effectId) {
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "removeEffectMixTask failed sdk uninitialized !");
            return 30005;
        }
        // The int effect id is widened to long for the LongSparseArray lookup.
        RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
        if (audioMixingTask == null) {
            Trace.e("NERtcImpl", "removeEffectMixTask failed, effectId does not exist");

            return 30003;
        }

        mRtcEngine.removeMixTask(audioMixingTask.taskId);
        return 0;
    }

    private int getCameraType() {
        // The value returned may come from Compat under the camera-type key rather than from
        // mUserSetCameraType.
        return Compat.adaptInt(CompatibleKey.KEY_VIDEO_CAMERA_TYPE, mUserSetCameraType);
    }

    /**
     * Returns true and logs the caller's name when there is no main channel, so callers can bail
     * out with a single line.
     */
    private boolean mainChannelIsNull(String fun) {
        boolean is = mMainChannel == null;
        if (is) {
            Trace.e("NERtcImpl", fun + ", main channel is null");
        }
        return is;
    }

    /**
     * Returns null for a null or invalid config; otherwise the type is copied as its enum ordinal
     * and only the sub-config that matches the type is converted, leaving the other two unset.
     */
    private RTCVideoWatermarkConfig makeRTCVideoWatermarkConfig(NERtcVideoWatermarkConfig config) {
        if (config == null || !config.isValid()) return null;

        RTCVideoWatermarkConfig rtcVideoWatermarkConfig = new RTCVideoWatermarkConfig();
        rtcVideoWatermarkConfig.watermarkType = config.watermarkType.ordinal();

        if(config.watermarkType == NERtcVideoWatermarkConfig.WatermarkType.kNERtcWatermarkTypeImage){
            NERtcVideoWatermarkImageConfig image = config.imageWatermark;
            rtcVideoWatermarkConfig.imageWatermark = new RTCVideoWatermarkImageConfig(image.wmAlpha,
                    image.wmWidth, image.wmHeight, image.offsetX, image.offsetY, image.imagePaths, image.fps, image.loop);
        }
        if(config.watermarkType == NERtcVideoWatermarkConfig.WatermarkType.kNERtcWatermarkTypeText){
            NERtcVideoWatermarkTextConfig text = config.textWatermark;
            rtcVideoWatermarkConfig.textWatermark = new RTCVideoWatermarkTextConfig(text.content,
                    text.fontPath, text.fontColor, text.fontSize, text.wmAlpha, text.wmWidth,
                    text.wmColor, text.wmHeight, text.offsetX, text.offsetY);
        }
        if(config.watermarkType == NERtcVideoWatermarkConfig.WatermarkType.kNERtcWatermarkTypeTimestamp){
            NERtcVideoWatermarkTimestampConfig timestamp = config.timestampWatermark;
            rtcVideoWatermarkConfig.timestampWatermark = new RTCVideoWatermarkTimestampConfig(timestamp.fontPath,
                    timestamp.fontColor, timestamp.fontSize, timestamp.wmColor, timestamp.wmAlpha, timestamp.wmWidth,
                    timestamp.wmHeight, timestamp.offsetX, timestamp.offsetY);
        }
        return rtcVideoWatermarkConfig;
    }

    /**
     * Commits the log upload, plus the audio dump when one was taken, for the current trace's cid
     * and uid; afterwards the trace and the dump flag are cleared, so a second call uploads
     * nothing until a new trace is set.
     */
    public void uploadLogTraceInfoOnce() {
        if (mRtcLogTrace != null) {
            UploadFileRequest.commit(mOption.logDir, UploadType.LOG, mRtcLogTrace.getCid(), mRtcLogTrace.getUid(), mPluginManager);
            if (mCalledAudioDump) {
                UploadFileRequest.commit(mDumpPath, UploadType.AUDIO_DUMP, mRtcLogTrace.getCid(), mRtcLogTrace.getUid(), mPluginManager);
            }
        }
        mRtcLogTrace = null;
        mCalledAudioDump = false;
    }

    // lastmile相关
    public boolean isLastmileProbeTesting(){
        // False when there is no lastmile probe channel, without asking any channel.
        RtcChannelImpl channel = mChannelManager.getLastmileProbeChannel();
        return channel != null && channel.isLastmileProbeTesting();
    }
    
    // ntp 相关

    public void initNtpTimeOffset(long offset) {
        // Only the first non-zero offset is kept; passing 0 leaves it unset so a later call can
        // still set it, and the NTP task overwrites it regardless of this check.
        if (ntpTimeOffset != 0)
            return;

        ntpTimeOffset = offset;
    }

    public long reportEventForOutside(AbsEvent event) {
        // just pass to the plugin manager
        return mPluginManager.reportEvent(event);
    }

    /**
     * Returns the shared instance rather than a copy, so changes made by callers are seen here.
     */
    public RTCAudioSDKAPIEngineConfig getAudioSDKAPIEngineConfig() {
        return this.audioAPIEngineConfig;
    }

    private void checkPermissionInternal(Context context) {
        // Each missing permission is logged; the report carries either the text "all permission is
        // ok" or the list itself under "miss", always with code 0.
        List<String> result = ILavaRtcEngine.checkPermission(context);
        HashMap<String, Object> reportParam = new HashMap<>();
        for (String s : result) {
            Trace.e("NERtcImpl", "Permission miss : " + s);
        }
        reportParam.put("miss", result.isEmpty() ? "all permission is ok" : result);
        mPluginManager.reportApiEvent("checkPermission", 0, reportParam);
    }

    /**
     * Returns 30005 when the engine, the frame or the stream's audio channel is missing, or the
     * channel's audio is not started or is muted; otherwise the engine's result is mapped through
     * engineCodeToRtcCode.
     */
    private int pushExternalAudioFrameInternal(NERtcAudioExternalFrame frame, int streamType) {
        RtcChannelImpl audioChannel = mChannelManager.getAudioChannel(streamType);

        if (mRtcEngine == null || frame == null || audioChannel == null ||
                !audioChannel.isAudioStarted(streamType)
                || audioChannel.isAudioMute(streamType)) {
            return 30005;
        }
        return engineCodeToRtcCode(mRtcEngine.pushExternalAudioFrame(frame.audioData,
                frame.samplesPerChannel, frame.sampleRate, frame.numberOfChannels,
                frame.syncTimestamp, streamType));
    }

    /**
     * State checks come before the frame check, so a null frame on a stopped or muted channel
     * returns 30005, not 30003.
     */
    private int pushExternalAudioEncodedFrameInternal(NERtcAudioEncodedFrame frame, int streamType) {
        RtcChannelImpl audioChannel = mChannelManager.getAudioChannel(streamType);

        if (mRtcEngine == null ||
                audioChannel == null ||
                !audioChannel.isAudioStarted(streamType) ||
                audioChannel.isAudioMute(streamType)) {
            return 30005;
        }

        if (frame == null || frame.invalid()) {
            return 30003;
        }
        return engineCodeToRtcCode(mRtcEngine.pushEncodedExternalAudioFrame(frame.data, frame.timeStampUs, frame.sampleRate, frame.channels,
                frame.samplesPerChannel, frame.encodedLen, frame.encodedTimestamp, frame.payloadType.intValue, streamType, frame.rmsLevel));
    }

    /**
     * Each timer run loops while samples remain and the task is not cancelled, takes a synchronous
     * NTP request, sends the computed rtt and offset to the engine and reads the engine's combined
     * offset back.
     */
    private void startUpdateNtp() {

        TimerCancelableTask updateNtpTimeTask = new TimerCancelableTask("UpdateNtp") {

            @Override
            public void action() {
                while (ntpUpdateCount > 0 && !isCanceled()) {
                    HttpStackResponse stackResponse = getNtpTimeInfo();
                    int code = 0;
                    RtcNtpParser parser = new RtcNtpParser();

                    // Decremented before the request is checked, so null or non-200 responses
                    // still use up an attempt and the loop cannot spin forever on failures.
                    --ntpUpdateCount;

                    if (stackResponse == null) {
                        Trace.e("NERtcImpl", "getNtp request error response is null ");
                        code = 408;
                        continue;
                    }
                    if (stackResponse.code != 200) {
                        Trace.e("NERtcImpl", "getNtp request error http failed -> " + stackResponse);
                        code = 500;
                        continue;
                    }

                    // Parsing happens only for HTTP 200; invalid timestamps (any of t1..t3 not
                    // positive) skip the engine update and the sleep and go straight to the next
                    // attempt.
                    parser.parse(stackResponse.result);

                    boolean isValidNtp = parser.t1 > 0 && parser.t2 > 0 && parser.t3 > 0;
                    if (isValidNtp) {

                        long t4 = System.currentTimeMillis();

                        // Example: t1=1000, t2=1050, t3=1060, t4=1100 gives rtt = 100 - 10 = 90 ms
                        // spent on the network.
                        long rtt = (t4 - parser.t1) - (parser.t3 - parser.t2); // 网络延迟

                        // With the example above, clientNtpTime = 1060 + 45 = 1105, the server
                        // time estimated at the moment the reply arrives.
                        long clientNtpTime = parser.t3 + (rtt / 2);

                        // With the example, offset = 1100 - 1105 = -5 ms, so the local clock is 5
                        // ms behind the estimated server time.
                        long offset = t4 - clientNtpTime; // 客户端与 Ntp 的时间偏移

                        if (mRtcEngine != null) {

                            int ret = mRtcEngine.addNTPOffsetFactor(rtt, offset);

                            if (ret != 0) {
                                Trace.w("NERtcImpl", "startUpdateNtp, addNTPOffsetFactor failed: " + ret);
                            }

                            // The field takes the engine's aggregated offset, not the single
                            // sample just computed.
                            ntpTimeOffset = mRtcEngine.getNTPOffset();

                            Long[] rttFactors = mRtcEngine.getRttFactors();

                            // Requires at least five rtt factors and compares against the last
                            // one; with 2 samples left and a lower rtt, the count goes back to 5.
                            if (rttFactors != null && rttFactors.length >= 5 && rtt < rttFactors[rttFactors.length - 1] && ntpUpdateCount < 5) {
                                // rtt 小于最后一个 rtt 因子时，剩余次数至少补到五次
                                ntpUpdateCount = 5;
                            }
                        }

                        if (isCanceled()) {
                            Trace.w("NERtcImpl", "startUpdateNtp task canceled when loop, task id: " + getTaskId());
                            return;
                        }

                        try {
                            // The 2 s pause happens only after a valid sample; failed requests
                            // retry without waiting.
                            Thread.sleep(2 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }

                if (isCanceled()) {
                    Trace.w("NERtcImpl", "startUpdateNtp task canceled, task id: " + getTaskId());

                    return;
                }

                // After the first run's burst, each later run, every two minutes, takes a single
                // sample.
                ntpUpdateCount = 1;
                Trace.i("NERtcImpl", "startUpdateNtp after update ntp, new offset: " + ntpTimeOffset + ", task id: " + getTaskId()
                        + " , canceled: " + isCanceled());
            }
        };

        // Both the old timer and the old task are cancelled first so two update loops never run
        // against the shared counter.
        if (updateNtpTimer != null) {
            updateNtpTimer.cancel();
        }

        if(this.updateNtpTimeTask != null){
            this.updateNtpTimeTask.cancel();
        }

        ntpUpdateCount = 10; // 启动开始或每两分钟更新 ntp 十次
        updateNtpTimer = new Timer();
        // Delay 0 starts the first run at once; the task then repeats every 120000 ms until
        // cancelled.
        updateNtpTimer.schedule(updateNtpTimeTask, 0, 2 * 60 * 1000); // 每两分钟更新一次
        this.updateNtpTimeTask = updateNtpTimeTask;
    }

    private void stopUpdateNtp() {
        // Returns early without a timer, so enableNtpUpdater is cleared only when a timer was
        // running.
        if (updateNtpTimer == null) return;
        updateNtpTimer.cancel();
        updateNtpTimer = null;
        if(updateNtpTimeTask != null){
            updateNtpTimeTask.cancel();
            updateNtpTimeTask = null;
        }
        enableNtpUpdater = false;
    }

    private HttpStackResponse getNtpTimeInfo() {
        NtpRequest request = new NtpRequest();
        // 因为 startUpdateNtp 已经是在后台线程了，所以这里使用同步请求
        return request.doPost(10 * 1000);
    }


    /**
     * 当前是否连着有线或蓝牙耳机
      */
    private boolean isWiredHead() {
        return currentAudioDevice == 1 || currentAudioDevice == 3;
    }

    private boolean isInChannel() {
        // Returns false when there is no main channel or no engine, even if the channel object
        // reports being in a channel.
        if(mainChannelIsNull("inChannel")) return false;
        return ((mMainChannel.isInChannel()) && mRtcEngine != null);
    }
    
    /**
     * Accepts scenario 0..3 and profile 0..6 and returns 30003 outside them; an unchanged pair
     * returns 0 without rebuilding anything.
     */
    private int setAudioProfileInner(int profile, int scenario) {
        if(scenario > 3 || scenario < 0) { // 判断scenario的取值
            Trace.w("NERtcImpl", "setAudioProfile scenario invalid: " + scenario);
            return 30003;
        }
        if(profile > 6 || profile < 0) { // 判断profile的取值
            Trace.w("NERtcImpl", "setAudioProfile profile invalid: " + profile);
            return 30003;
        }
        if(profile == this.channelShareConfig.audioProfile 
                && scenario == this.channelShareConfig.audioScenario) {
            Trace.w("NERtcImpl", "setAudioProfile no change , profile: " + profile + " scenario: " + scenario);
            return 0;
        }

        Trace.i("NERtcImpl", "setAudioProfile  , profile: " + profile + " scenario: " + scenario);

        // Stored before any engine work, so the cached pair already holds the new values even if
        // 30001 is returned below.
        channelShareConfig.audioScenario = scenario;
        channelShareConfig.audioProfile = profile;

        JSONObject audioArgs = null;
        // Engine arguments are built only while in a channel; outside a channel the profile is
        // only cached and used later through getAudioProfileParam.
        if (mMainChannel != null && mMainChannel.isInChannel()) {
            String config = Compat.getScenarioAudioConfig(scenario);

            try {
                if (StringUtils.isNotEmpty(config)) {
                    JSONObject root = new JSONObject(config);
                    audioArgs = new JSONObject();
                    audioArgs.put("audio.profile", root);
                } else {
                    Trace.w("NERtcImpl", "setAudioProfile , but audio config load error");
                }
            } catch (Exception e) {
                Trace.e("NERtcImpl", "setAudioProfile,  exception: " + Log.getStackTraceString(e));
            }

            // args is null ,so force return error
            if (audioArgs == null) {
                return 30001;
            }
        }

        audioProfileParam = new RTCAudioProfileParam();
        // Marked default only for scenario 0 with profile 0, tested before profile 0 is replaced
        // below; setupAudioProfileParam then prefers the channel-profile parameters.
        audioProfileParam.setDefault(scenario == 0 && profile == 0);
        // 如果是音乐模式就启动base_adm
        audioProfileParam.setBaseADMConfig(scenario == 2);
        // scenario 为 2 或 3 时设置成非normal模式
        if (scenario == 2 || scenario == 3) {
            audioProfileParam.setAudioEncodeMode(1);
        } else {
            audioProfileParam.setAudioEncodeMode(0);
        }

        // Profile 0 is replaced with 5 in scenario 2 and with 1 otherwise; for example (profile 0,
        // scenario 2) is stored as profile 5 with encode mode 1.
        if (profile == 0) {
            if (scenario == 2) {
                profile = 5;
            } else {
                profile = 1;
            }
        }

        audioProfileParam.setAudioProfile(profile);
        audioProfileParam.setAudioScenario(scenario);

        // Recomputed here so the update sent below uses the merged parameters, not
        // audioProfileParam alone.
        setupAudioProfileParam();
        RTCAudioProfileParam profileParam = getAudioProfileParam();

        // audioArgs is non-null only when in a channel and the scenario config loaded, so nothing
        // is sent to the engine otherwise.
        if (audioArgs != null && mRtcEngine != null) {
            mRtcEngine.updateAudioProfile(profileParam, audioArgs.toString());
        }
        return 0;
    }


    private int setChannelProfileInner(int profile) {

        Trace.i("NERtcImpl", "setChannelProfile: " + profile);

        // A repeated profile returns 0 without touching the cached audio parameters.
        if (channelShareConfig.channelProfile == profile) {

            Trace.w("NERtcImpl", "setChannelProfile same");
            return 0;
        }

        // Profile 1 creates parameters with scenario 2, profile 5, base ADM on and encode mode 1;
        // any other profile drops them, so setupAudioProfileParam falls back to the
        // setAudioProfile values or the built-in default.
        if (profile == 1) {
            int audioProfile = 5;
            int audioScenario = 2;
            audioProfileParamForChannelProfile = new RTCAudioProfileParam();
            audioProfileParamForChannelProfile.setBaseADMConfig(true);
            // 设置成非Normal模式
            audioProfileParamForChannelProfile.setAudioEncodeMode(1);
            audioProfileParamForChannelProfile.setAudioProfile(audioProfile);
            audioProfileParamForChannelProfile.setAudioScenario(audioScenario);
            Trace.w("NERtcImpl", "setChannelProfile to live mode so change default audio profile to high quality music");
        } else {
            audioProfileParamForChannelProfile = null;
        }
        channelShareConfig.channelProfile = profile;
        // Outside the idle state the new profile is still stored and merged; it is only logged,
        // and no engine call is made here.
        if (mMainChannel != null && !mMainChannel.isIdle()) {
            Trace.w("NERtcImpl", "setChannelProfile but status is not support ,so just cache , status: " + mMainChannel.isJoined());
        }
        setupAudioProfileParam();
        return 0;
    }


    /**
     * Picks one parameter object, fills in sample rate and stereo from its profile, and caches it
     * in finalAudioProfileParam.
     */
    private void setupAudioProfileParam() {
        RTCAudioProfileParam paramInUse = null;
        if (audioProfileParam != null && audioProfileParamForChannelProfile != null) {
            // An explicit setAudioProfile call wins over setChannelProfile; only a default (0, 0)
            // request lets the channel-profile parameters apply.
            if (audioProfileParam.isDefault()) {
                // 如果用户没有通过setAudioProfile显式设置参数，则延用setChannelProfile中设置的参数
                paramInUse = audioProfileParamForChannelProfile;
            } else {
                paramInUse = audioProfileParam;
            }
        } else if (audioProfileParam != null) {
            paramInUse = audioProfileParam;
        } else if (audioProfileParamForChannelProfile != null) {
            paramInUse = audioProfileParamForChannelProfile;
        } else {
            // Used when neither setter has run: profile 1, scenario 1, encode mode 0, base ADM
            // off.
            paramInUse = new RTCAudioProfileParam();
            paramInUse.setBaseADMConfig(false);
            paramInUse.setAudioEncodeMode(0);
            paramInUse.setAudioProfile(1);
            paramInUse.setAudioScenario(1);
            Trace.w("NERtcImpl", "use default audioProfile");
        }

        // The chosen object is modified in place, so these settings also land on audioProfileParam
        // or audioProfileParamForChannelProfile; profiles 4 and 6 turn on stereo for both sending
        // and receiving.
        switch (paramInUse.getAudioProfile()) {
            case 1:
            case 2:
                paramInUse.setAudioSamplerate(1);
                break;
            case 3:
            case 5:
                paramInUse.setAudioSamplerate(2);
                break;
            case 4:
            case 6:
                paramInUse.setAudioSamplerate(2);
                paramInUse.setAudioUseStereoSender(true);
                paramInUse.setAudioUseStereoReceiver(true);
                break;
        }

        // Called on every recompute with the chosen scenario and the shared live-mode flag.
        Compat.load(false,
                paramInUse.getAudioScenario(),
                channelShareConfig.isLiveMode);

        finalAudioProfileParam = paramInUse;
    }

    public RTCAudioProfileParam getAudioProfileParam() {
        // Builds the cached value only on first use; the setters rebuild it afterwards, so it is
        // never left stale by them.
        if (finalAudioProfileParam == null) {
            setupAudioProfileParam();
        }
        return finalAudioProfileParam;
    }

    /**
     * Returns the live shared object, so callers read and change the same audio and channel
     * settings used here.
     */
    public ChannelShareConfig channelShareConfig() {
        return channelShareConfig;
    }

    /**
     * return class name and hashCode of the object, used in logs to track objects.
     *
     * @param o Object to get hashCode
     * @return class name and hashCode, or "null"
     */
    public static String hashCodeStr(Object o) {
        // For example, an RtcChannelImpl with hash code 12345 gives "RtcChannelImpl##12345".
        if (o == null) return "null";
        return o.getClass().getSimpleName() + "##" + o.hashCode();
    }

    /**
     * 判断uid是否合法
     * 如果合法，直接返回该uid
     * 如果不合法，且enableNegativeUid=true, 则取其低 32 位作为无符号数返回
     */
    public static long checkUid(long uid) {
        // Positive uids, and all uids when negative uids are disabled, come back unchanged,
        // negative ones included.
        if (uid > 0 || !GlobalRef.enableNegativeUid) {
            return uid;
        }

        // Keeps the low 32 bits as an unsigned value: -1 becomes 4294967295, while 0 stays 0.
        return (uid & 0x00000000ffffffffL);
    }
}
