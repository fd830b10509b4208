/*
 * Wraps the engine held in mRtcEngine with SDK calls for background music queries, sound effects,
 * ear-back monitoring, device mute, log upload, live-stream tasks, channel profile and connection
 * state. Sound effects live in mAudioEffectTasks, keyed by the caller's effect id, and each call
 * looks up the stored RtcAudioTask and passes its engine-side taskId to the engine's mix methods.
 * When the engine is null, most methods return 30005, and effect methods return 30003 for an
 * unknown id. Volumes move between the SDK and engine scales through sdkVolumeToLavaVolume and
 * lavaVolumeToSdkVolume. The three live-stream methods work out an error code first and then
 * always hand it to LiveTaskHelper.
 */
package com.netease.lava.nertc.impl;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.nertc.impl.audio.RtcAudioProfileParam;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.impl.live.LiveTaskHelper;
import com.netease.lava.nertc.interact.UploadFileRequest;
import com.netease.lava.nertc.interact.UploadType;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ApiCounter;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.NERtcServerAddresses;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioEffectOption;
import com.netease.lava.nertc.sdk.live.AddLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.DeleteLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamTaskInfo;
import com.netease.lava.nertc.sdk.live.UpdateLiveTaskCallback;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import java.util.HashMap;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback {

    /**
     * Engine that every mix, mute and connection call goes through; while it is null, the methods
     * here return 30005 instead of calling it.
     */
    private ILavaRtcEngine mRtcEngine;
    private NERtcOption mOption;
    /**
     * Connection state handed back by getConnectionState; it is written outside the code shown,
     * and volatile makes each read see the latest write.
     */
    private volatile int mCallbackStatus;
    /**
     * When true, uploadSdkInfo also uploads the audio dump at mDumpPath.
     */
    private boolean mCalledAudioDump = false;
    /**
     * Cached playout mute state, updated only when the engine accepts setPlayoutDeviceMute.
     */
    private boolean mPlayoutMute = false;
    /**
     * Cached record mute state, updated only when the engine accepts setRecordDeviceMute.
     */
    private boolean mRecordMute = false;
    /**
     * Set by enableDualStreamMode; the code shown only stores it.
     */
    private boolean mEnableDualStream = true;
    private int mChannelProfile = 0;
    /**
     * Audio profile override built by setChannelProfile for profile 1, and null for any other
     * profile.
     */
    private RtcAudioProfileParam mAudioProfileWhitChannelProfile;
    /**
     * Audio scenario override: 2 for channel profile 1, and -1 when no override applies.
     */
    private int mAudioScenarioWhitChannelProfile = -1;
    /**
     * Background music task; while it is null, the mixing getters and the seek return 30005.
     */
    private RtcAudioTask mAudioMixingTask;

    // EffectID:RtcAudioTask
    private LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();
    /**
     * Ear-back task of type 2; it may be stored paused, with no engine task added, when no wired
     * headset is present.
     */
    private RtcAudioTask mAudioEarBackTask;

    private String mDumpPath;
    /**
     * Headset state read by enableEarback to decide whether to start the ear-back task right away.
     */
    private boolean mIsWiredHead;
    /**
     * Token passed to every LiveTaskHelper call.
     */
    private String mRoomServerToken;
    /**
     * Login parameters that supply the room id and the p2p flag to the live-stream methods;
     * volatile so reads see the latest assigned object.
     */
    private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();
    /**
     * 设定 server address
     */
    private NERtcServerAddresses mServerAddress;


    /**
     * Reads the engine's playback volume for the music task and converts it to the SDK scale;
     * returns 30005 when no music task exists.
     */
    @Override
    public int getAudioMixingPlaybackVolume() {
        Trace.i("NERtcImpl", "getAudioMixingPlaybackVolume");
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e("NERtcImpl", "getAudioMixingPlaybackVolume failed AudioMixing not started");
            return 30005;
        }
        int ret = lavaVolumeToSdkVolume(mRtcEngine.getMixPlayVolume(mAudioMixingTask.taskId));
        return ret;
    }

    /**
     * Returns the engine's duration for the music task without any conversion, or 30005L when no
     * music task exists.
     */
    @Override
    public long getAudioMixingDuration() {
        Trace.i("NERtcImpl", "getAudioMixingDuration");
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e("NERtcImpl", "getAudioMixingDuration failed AudioMixing not started");
            return 30005L;
        }
        long ret = mRtcEngine.getMixDuration(mAudioMixingTask.taskId);
        return ret;
    }

    /**
     * Returns the engine's current timestamp for the music task unchanged, or 30005L when no music
     * task exists.
     */
    @Override
    public long getAudioMixingCurrentPosition() {
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e("NERtcImpl", "getAudioMixingCurrentPosition failed AudioMixing not started");
            return 30005L;
        }
        long ret = mRtcEngine.getMixCurrentTimestamp(mAudioMixingTask.taskId);
        return ret;
    }

    /**
     * Passes the position straight to seekMixTask and returns 0 whatever the engine does with it.
     */
    @Override
    public int setAudioMixingPosition(long position) {
        Trace.i("NERtcImpl", "setAudioMixingPosition: " + position);
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e("NERtcImpl", "setAudioMixingPosition failed AudioMixing not started");
            return 30005;
        }
        mRtcEngine.seekMixTask(mAudioMixingTask.taskId, position);
        return 0;
    }

    /**
     * The first call for an effect id builds a task from option and registers it; later calls with
     * the same id resume the stored task instead, and option is then not read. The result is
     * reported to PluginManager together with the id.
     */
    @Override
    public int playEffect(int effectId, NERtcCreateAudioEffectOption option) {
        Trace.i("NERtcImpl", "playEffect: " + effectId + " option: " + option);
        HashMap<String, Object> param = new HashMap<>();
        param.put("id", effectId);
        int ret = 30005;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "playEffect failed sdk uninitialized !");
        } else {
            // The lookup is keyed by the caller's effect id, not by the engine taskId.
            RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
            if (audioMixingTask == null) {
                audioMixingTask = new RtcAudioTask();
                audioMixingTask.type = 0;
                audioMixingTask.path = option.path;
                audioMixingTask.settingLoopCount = option.loopCount;
                audioMixingTask.loopCount = option.loopCount;
                // A loopCount of zero or less means endless looping: loopCount 0 gives looped =
                // true, while 3 gives looped = false with three loops.
                audioMixingTask.looped = option.loopCount <= 0;
                audioMixingTask.playbackEnabled = option.playbackEnabled;
                // A negative volume falls back to 100, so playbackVolume -1 becomes 100 and 40
                // stays 40. The send volume on the next lines follows the same rule.
                audioMixingTask.playbackVolume = option.playbackVolume >= 0 ? option.playbackVolume : 100;
                audioMixingTask.sendEnabled = option.sendEnabled;
                audioMixingTask.sendVolume = option.sendVolume >= 0 ? option.sendVolume : 100;
                ret = createAudioMixingTask(audioMixingTask, "playEffect failed: ");
                // The task is stored only when creation succeeds, so after a failure the next
                // playEffect with the same id tries to create it again.
                if (ret == 0) {
                    // externalId records the caller's id so the bulk methods can call back into
                    // the per-id methods while they iterate.
                    audioMixingTask.externalId = effectId;
                    mRtcEngine.addMixTask(audioMixingTask.taskId);
                    Trace.i("NERtcImpl", "playEffect " + effectId + " success");
                    mAudioEffectTasks.put(effectId, audioMixingTask);
                }
            } else {
                // Resets the remaining loop count to the configured value before resuming, so a
                // replayed effect runs its full loop count again.
                audioMixingTask.loopCount = audioMixingTask.settingLoopCount;
                ret = mRtcEngine.resumeMixTask(audioMixingTask.taskId);
            }
        }
        PluginManager.reportApiEvent("playEffect", ret, param);
        return ret;
    }

    /**
     * Removes the engine task through removeEffectMixTask and drops the map entry only when that
     * returns 0, so the id stays known after a failed removal.
     */
    @Override
    public int stopEffect(int effectId) {
        Trace.i("NERtcImpl", "stopEffect: " + effectId);
        HashMap<String, Object> param = new HashMap<>();
        param.put("id", effectId);
        int ret = removeEffectMixTask(effectId);
        if (ret == 0) {
            mAudioEffectTasks.remove(effectId);
        }
        PluginManager.reportApiEvent("stopEffect", ret, param);
        return ret;
    }

    /**
     * Ignores the per-effect results, clears the whole map and always returns 0.
     */
    @Override
    public int stopAllEffects() {
        Trace.i("NERtcImpl", "stopAllEffects");
        int len = mAudioEffectTasks.size();
        for (int i = 0; i < len; i++) {
            // Walks the map by index with valueAt; the map is left unchanged until the loop ends,
            // when clear runs.
            RtcAudioTask tmp = mAudioEffectTasks.valueAt(i);
            removeEffectMixTask(tmp.externalId);
        }
        mAudioEffectTasks.clear();
        PluginManager.reportApiEvent("stopAllEffects", 0);
        return 0;
    }

    /**
     * Pauses the stored engine task and returns the engine's code, 30005 when the engine is null
     * or 30003 for an unknown id.
     */
    @Override
    public int pauseEffect(int effectId) {
        Trace.i("NERtcImpl", "pauseEffect: " + effectId);
        HashMap<String, Object> param = new HashMap<>();
        param.put("id", effectId);
        int ret = 30005;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "pauseEffect failed sdk uninitialized !");
        } else {
            RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
            if (audioMixingTask == null) {
                Trace.e("NERtcImpl", "pauseEffect failed, effectId does not exist");
                ret = 30003;
            } else {
                ret = mRtcEngine.pauseMixTask(audioMixingTask.taskId);
                // The paused flag is set whatever pauseMixTask returned.
                audioMixingTask.paused = true;
            }
        }
        PluginManager.reportApiEvent("pauseEffect", ret, param);
        return ret;
    }

    /**
     * Mirror of pauseEffect: it resumes the engine task, clears the paused flag whatever the
     * engine returned, and uses the same error codes.
     */
    @Override
    public int resumeEffect(int effectId) {
        Trace.i("NERtcImpl", "resumeEffect: " + effectId);
        HashMap<String, Object> param = new HashMap<>();
        param.put("id", effectId);
        int ret = 30005;
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "resumeEffect failed sdk uninitialized !");
        } else {
            RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
            if (audioMixingTask == null) {
                Trace.e("NERtcImpl", "resumeEffect failed, effectId does not exist");
                ret = 30003;
            } else {
                ret = mRtcEngine.resumeMixTask(audioMixingTask.taskId);
                audioMixingTask.paused = false;
            }
        }
        PluginManager.reportApiEvent("resumeEffect", ret, param);
        return ret;
    }

    /**
     * Calls pauseEffect for each stored effect and returns the first nonzero code. With results 0,
     * 30005 and 30003 it returns 30005. Each pauseEffect call also reports its own event, before
     * the summary event here.
     */
    @Override
    public int pauseAllEffects() {
        Trace.i("NERtcImpl", "pauseAllEffects");
        int ret = 0;
        int len = mAudioEffectTasks.size();
        for (int i = 0; i < len; i++) {
            RtcAudioTask tmp = mAudioEffectTasks.valueAt(i);
            int tempRet = pauseEffect(tmp.externalId);
            if (tempRet != 0 && ret == 0) {
                ret = tempRet;
            }
        }
        PluginManager.reportApiEvent("pauseAllEffects", ret);
        return ret;
    }

    /**
     * Calls resumeEffect for each stored effect and returns the first nonzero code, in the same
     * way as pauseAllEffects.
     */
    @Override
    public int resumeAllEffects() {
        Trace.i("NERtcImpl", "resumeAllEffects");
        int ret = 0;
        int len = mAudioEffectTasks.size();
        for (int i = 0; i < len; i++) {
            RtcAudioTask tmp = mAudioEffectTasks.valueAt(i);
            int tempRet = resumeEffect(tmp.externalId);
            if (tempRet != 0 && ret == 0) {
                ret = tempRet;
            }
        }
        PluginManager.reportApiEvent("resumeAllEffects", ret);
        return ret;
    }

    /**
     * The engine receives the converted volume while the task stores the caller's SDK-scale value;
     * the engine's return value is not checked and 0 is returned.
     */
    @Override
    public int setEffectSendVolume(int effectId, int volume) {
        Trace.i("NERtcImpl", "setEffectSendVolume: " + effectId + " volume: " + volume);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setEffectSendVolume failed sdk uninitialized !");
            return 30005;
        }
        RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
        if (audioMixingTask == null) {
            Trace.e("NERtcImpl", "setEffectSendVolume failed, effectId does not exist");
            return 30003;
        }
        mRtcEngine.setMixSendVolume(audioMixingTask.taskId, sdkVolumeToLavaVolume(volume));
        audioMixingTask.sendVolume = volume;
        return 0;
    }

    /**
     * Reads the send volume back from the engine and converts it, rather than returning the stored
     * sendVolume.
     */
    @Override
    public int getEffectSendVolume(int effectId) {
        Trace.i("NERtcImpl", "getEffectSendVolume: " + effectId);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "getEffectSendVolume failed sdk uninitialized !");
            return 30005;
        }
        RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
        if (audioMixingTask == null) {
            Trace.e("NERtcImpl", "getEffectSendVolume failed, effectId does not exist");
            return 30003;
        }
        int ret = lavaVolumeToSdkVolume(mRtcEngine.getMixSendVolume(audioMixingTask.taskId));
        return ret;
    }

    /**
     * Same flow as setEffectSendVolume, applied to the playback volume.
     */
    @Override
    public int setEffectPlaybackVolume(int effectId, int volume) {
        Trace.i("NERtcImpl", "setEffectPlaybackVolume: " + effectId + " volume: " + volume);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setEffectPlaybackVolume failed sdk uninitialized !");
            return 30005;
        }
        RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
        if (audioMixingTask == null) {
            Trace.e("NERtcImpl", "setEffectPlaybackVolume failed, effectId does not exist");
            return 30003;
        }
        mRtcEngine.setMixPlayVolume(audioMixingTask.taskId, sdkVolumeToLavaVolume(volume));
        audioMixingTask.playbackVolume = volume;
        return 0;
    }

    /**
     * Reads the playback volume from the engine and converts it to the SDK scale; the stored
     * playbackVolume is not used.
     */
    @Override
    public int getEffectPlaybackVolume(int effectId) {
        Trace.i("NERtcImpl", "getEffectPlaybackVolume: " + effectId);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "getEffectPlaybackVolume failed sdk uninitialized !");
            return 30005;
        }
        RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
        if (audioMixingTask == null) {
            Trace.e("NERtcImpl", "getEffectPlaybackVolume failed, effectId does not exist");
            return 30003;
        }
        int ret = lavaVolumeToSdkVolume(mRtcEngine.getMixPlayVolume(audioMixingTask.taskId));
        return ret;
    }

    /**
     * Enabling while an ear-back task already exists changes nothing and returns 0, so a new
     * volume is not applied that way. Disabling removes the stored task's engine id and clears the
     * field. The volume is stored in the task as given.
     */
    @Override
    public int enableEarback(boolean enable, int volume) {
        Trace.i("NERtcImpl", "enableEarback: " + enable + " volume: " + volume);
        int ret = 30005;
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        param.put("volume", volume);
        if (mRtcEngine != null) {
            ret = 0;
            if (enable) {
                if (mAudioEarBackTask == null) {
                    RtcAudioTask audioMixingTask = new RtcAudioTask();
                    audioMixingTask.type = 2;
                    audioMixingTask.playbackVolume = volume;
                    // 检测耳机状态
                    audioMixingTask.paused = !mIsWiredHead;
                    if (!audioMixingTask.paused) {
                        ret = createAudioMixingTask(audioMixingTask, "enableEarback failed: ");
                        if (ret == 0) {
                            mRtcEngine.addMixTask(audioMixingTask.taskId);
                        }
                    }
                    mAudioEarBackTask = audioMixingTask;
                    Trace.i("NERtcImpl", "enableEarback success , and wired head : " + mIsWiredHead);
                }
            } else {
                if (mAudioEarBackTask != null) {
                    mRtcEngine.removeMixTask(mAudioEarBackTask.taskId);
                    mAudioEarBackTask = null;
                }
                Trace.i("NERtcImpl", "disableEarback success");
            }
        }
        PluginManager.reportApiEvent("enableEarback", ret, param);
        return ret;
    }

    /**
     * Applies the converted volume to the engine task; the stored task's playbackVolume is not
     * updated.
     */
    @Override
    public int setEarbackVolume(int volume) {
        Trace.i("NERtcImpl", "setEarbackVolume: " + volume);
        if (mAudioEarBackTask == null || mRtcEngine == null) {
            Trace.e("NERtcImpl", "setEarbackVolume failed AudioMixing not started");
            return 30005;
        }
        mRtcEngine.setMixPlayVolume(mAudioEarBackTask.taskId, sdkVolumeToLavaVolume(volume));
        return 0;
    }

    /**
     * Caches the flag only when the raw engine code is 0, then maps that code through
     * engineCodeToRtcCode before returning and reporting it.
     */
    @Override
    public int setPlayoutDeviceMute(boolean enable) {
        Trace.i("NERtcImpl", "setPlayoutDeviceMute: " + enable);
        int ret = 30005;
        if (mRtcEngine != null) {
            ret = mRtcEngine.setPlayoutDeviceMute(enable);
            if (ret == 0) {
                mPlayoutMute = enable;
            }
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        PluginManager.reportApiEvent("setPlayoutDeviceMute", ret, param);
        return ret;
    }

    /**
     * Returns the cached flag without asking the engine, and counts the call in ApiCounter.
     */
    @Override
    public boolean isPlayoutDeviceMute() {
        ApiCounter.addCount(ApiCounter.INDEX_isPlayoutDeviceMute);
        return mPlayoutMute;
    }

    /**
     * Same flow as setPlayoutDeviceMute, for the recording device.
     */
    @Override
    public int setRecordDeviceMute(boolean enable) {
        Trace.i("NERtcImpl", "setRecordDeviceMute: " + enable);
        int ret = 30005;
        if (mRtcEngine != null) {
            ret = mRtcEngine.setRecordDeviceMute(enable);
            if (ret == 0) {
                mRecordMute = enable;
            }
            ret = engineCodeToRtcCode(ret);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        PluginManager.reportApiEvent("setRecordDeviceMute", ret, param);
        return ret;
    }

    /**
     * Returns the cached record mute flag without asking the engine, and counts the call.
     */
    @Override
    public boolean isRecordDeviceMute() {
        ApiCounter.addCount(ApiCounter.INDEX_isRecordDeviceMute);
        return mRecordMute;
    }

    /**
     * Uploads the log directory from mOption for the current channel and user, and adds the audio
     * dump only when mCalledAudioDump is set.
     */
    @Override
    public void uploadSdkInfo() {
        Trace.i("NERtcImpl", "uploadSdkInfo");
        UploadFileRequest.commit(mOption.logDir, UploadType.LOG, GlobalRef.channelId, GlobalRef.localUid);
        if (mCalledAudioDump) {
            UploadFileRequest.commit(mDumpPath, UploadType.AUDIO_DUMP, GlobalRef.channelId, GlobalRef.localUid);
        }
        PluginManager.reportApiEvent("uploadSdkInfo", 0);
    }

    /**
     * Uses the configured room server when one is set, and otherwise falls back to the built-in
     * default endpoint.
     */
    private String getRoomServerUrl() {
        if (mServerAddress != null && mServerAddress.roomServer != null) {
            return mServerAddress.roomServer;
        } else {
            return "https://roomserver.netease.im/v2/sdk/rooms";
        }
    }

    /**
     * Checks run in order and the first failure wins: invalid status and p2p mode give 30005, and
     * the audience role gives 403. The code is passed to LiveTaskHelper even when it is an error,
     * so the helper decides what to return and whether to call the callback.
     */
    @Override
    public int addLiveStreamTask(NERtcLiveStreamTaskInfo taskInfo, AddLiveTaskCallback addLiveTaskCallback) {
        int ret = 0;
        if (!isValidStatus()) {
            Trace.e("NERtcImpl", "addLiveStreamTask  ERR_INVALID_OPERATION");
            ret = 30005;
        } else if (rtcLoginParam.isP2pMode()) {
            Trace.e("NERtcImpl", "addLiveStreamTask  p2p mode");
            ret = 30005;
        } else if (isAudience()) {
            Trace.e("NERtcImpl", "addLiveStreamTask  role error , , current is audience");
            ret = 403;
        }

        return LiveTaskHelper.addLiveStreamTask(getRoomServerUrl(), ret,
                mRoomServerToken, rtcLoginParam.getRoomID(), taskInfo, addLiveTaskCallback);

    }

    /**
     * Same checks and hand-off as addLiveStreamTask, applied to an update.
     */
    @Override
    public int updateLiveStreamTask(NERtcLiveStreamTaskInfo taskInfo, UpdateLiveTaskCallback updateLiveTaskCallback) {
        int sdkRet = 0;
        if (!isValidStatus()) {
            Trace.e("NERtcImpl", "updateLiveStreamTask  ERR_INVALID_OPERATION");
            sdkRet = 30005;
        } else if (rtcLoginParam.isP2pMode()) {
            Trace.e("NERtcImpl", "updateLiveStreamTask  p2p mode");
            sdkRet = 30005;
        } else if (isAudience()) {
            Trace.e("NERtcImpl", "updateLiveStreamTask  role error , current is audience ");
            sdkRet = 403;
        }
        return LiveTaskHelper.updateLiveStreamTask(getRoomServerUrl(),
                sdkRet, mRoomServerToken, rtcLoginParam.getRoomID(), taskInfo, updateLiveTaskCallback);
    }

    /**
     * Checks only p2p mode and the audience role before handing the code and task id to
     * LiveTaskHelper.
     */
    @Override
    public int removeLiveStreamTask(String taskId, DeleteLiveTaskCallback deleteLiveTaskCallback) {
        int sdkRet = 0;
        if (rtcLoginParam.isP2pMode()) {
            Trace.e("NERtcImpl", "removeLiveStreamTask  p2p mode");
            sdkRet = 30005;
        } else if (isAudience()) {
            Trace.e("NERtcImpl", "removeLiveStreamTask  error , current is audience");
            sdkRet = 403;
        }
        return LiveTaskHelper.removeLiveStreamTask(getRoomServerUrl(),
                sdkRet, mRoomServerToken, rtcLoginParam.getRoomID(), taskId, deleteLiveTaskCallback);
    }

    /**
     * Profile 1 sets scenario 2 and builds an audio profile with encode mode 1, source 0, stream
     * type 3 and mode type 0, which getAudioProfileParam(5, ...) then fills. Any other value
     * clears both overrides. Both the overrides and mChannelProfile are assigned before
     * updateAudioProfileParam runs. The method always returns 0.
     */
    @Override
    public int setChannelProfile(int channelProfile) {
        Trace.i("NERtcImpl", "setChannelProfile: " + channelProfile);
        if (channelProfile == 1) {
            mAudioScenarioWhitChannelProfile = 2;
            mAudioProfileWhitChannelProfile = new RtcAudioProfileParam();
            mAudioProfileWhitChannelProfile.setAudioEncodeMode(1);
            mAudioProfileWhitChannelProfile.setAudioSource(0);
            mAudioProfileWhitChannelProfile.setAudioStreamType(3);
            mAudioProfileWhitChannelProfile.setAudioModeType(0);
            getAudioProfileParam(5, mAudioProfileWhitChannelProfile);
            Trace.w("NERtcImpl", "setChannelProfile to live mode so change default audio profile to high quality music");
        } else {
            mAudioScenarioWhitChannelProfile = -1;
            mAudioProfileWhitChannelProfile = null;
        }
        mChannelProfile = channelProfile;
        updateAudioProfileParam();
        HashMap param = new HashMap<>();
        param.put("channelProfile", channelProfile);
        PluginManager.reportApiEvent("setChannelProfile", 0, param);
        return 0;
    }

    /**
     * Only stores the flag and reports the call; no engine call is made here, and 0 is always
     * returned.
     */
    @Override
    public int enableDualStreamMode(boolean enable) {
        Trace.i("NERtcImpl", "enableDualStreamMode: " + enable);
        mEnableDualStream = enable;
        HashMap param = new HashMap<>();
        param.put("enable", enable);
        PluginManager.reportApiEvent("enableDualStreamMode", 0, param);
        return 0;
    }

    /**
     * Returns 30005 while the engine is null, and otherwise the cached mCallbackStatus.
     */
    @Override
    public int getConnectionState() {
        ApiCounter.addCount(ApiCounter.INDEX_getConnectionState);
        if (mRtcEngine == null) {
            Trace.i("NERtcImpl", "getConnectionState: 30005");
            return 30005;
        } else {
            Trace.i("NERtcImpl", "getConnectionState: " + mCallbackStatus);
        }
        return mCallbackStatus;
    }

}
