/*
 * Sound effects, background audio mixing, in-ear monitoring, device mute, log upload, live-stream
 * task requests, channel profile and connection state are all handled here on top of an
 * ILavaRtcEngine. Each audio feature is an RtcAudioTask whose engine-assigned taskId is kept in a
 * field or in the effect map. Each audio method first checks that the engine and the needed task
 * exist, then forwards the call to the engine and copies the new value into the task or a field.
 * If a check fails, the method returns a negative code and does not touch the engine. The
 * live-stream methods work out a precheck code from status, mode and role, then pass it with the
 * room token and channel id to LiveTaskHelper.
 */
package com.netease.lava.nertc.impl;

import android.util.LongSparseArray;
import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.nertc.impl.audio.RtcAudioProfileParam;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.impl.live.LiveTaskHelper;
import com.netease.lava.nertc.interact.UploadFileRequest;
import com.netease.lava.nertc.interact.UploadType;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioEffectOption;
import com.netease.lava.nertc.sdk.live.AddLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.DeleteLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamTaskInfo;
import com.netease.lava.nertc.sdk.live.UpdateLiveTaskCallback;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback {

    /**
     * Engine that owns every mix task; while it is null, each audio method returns an error code
     * and leaves task state unchanged.
     */
    private ILavaRtcEngine mRtcEngine;

    private long mChannelId;
    private NERtcOption mOption;
    /**
     * Connection state returned by getConnectionState; volatile, so a value written on one thread
     * is visible to readers on another.
     */
    private volatile int mCallbackStatus;
    /**
     * Defaults to true; when false, the live-stream methods pass -700 to LiveTaskHelper instead of
     * 0.
     */
    private boolean mMultiMode = true;
    /**
     * When true, uploadSdkInfo also uploads the contents of mDumpPath along with the logs.
     */
    private boolean mCalledAudioDump = false;
    /**
     * Last mute state the engine accepted; the isPlayoutDeviceMute and isRecordDeviceMute getters
     * return these cached values instead of asking the engine.
     */
    private boolean mPlayoutMute = false;
    private boolean mRecordMute = false;
    private boolean mEnableDualStream = true;

    /**
     * Last value given to setChannelProfile, stored before updateAudioProfileParam runs.
     */
    private int mChannelProfile = 0;

    /**
     * Audio profile built by setChannelProfile for profile 1; null for any other profile.
     */
    private RtcAudioProfileParam mAudioProfileWhitChannelProfile;

    /**
     * Scenario tied to the channel profile: 2 for profile 1, and -1 otherwise.
     */
    private int mAudioScenarioWhitChannelProfile = -1;

    /**
     * Current background mixing task, or null when there is none; the mixing methods treat null as
     * not started and return -500.
     */
    private RtcAudioTask mAudioMixingTask;
    /**
     * Sound-effect tasks keyed by the caller's effectId; each task also keeps that id in
     * externalId, so the bulk loops can act on it by id.
     */
    private LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();
    /**
     * In-ear monitoring task; non-null only between a successful enableEarback(true) and the next
     * enableEarback(false).
     */
    private RtcAudioTask mAudioEarBackTask;
    private String mDumpPath;
    /**
     * Passed together with mChannelId to every LiveTaskHelper call.
     */
    private String mRoomServerToken;

    @Override
    public int stopAudioMixing() {
        Trace.i("NERtcImpl", "stopAudioMixing");
        // The value stays -500 when either the task or the engine is missing; reportApiEvent
        // receives the result in both cases.
        int ret = -500;
        if (mAudioMixingTask != null && mRtcEngine != null) {
            mRtcEngine.removeMixTask(mAudioMixingTask.taskId);
            // Clearing the field makes later pause, volume and seek calls fail with -500 until a
            // new mixing task is set.
            mAudioMixingTask = null;
            ret = 0;
        } else {
            Trace.i("NERtcImpl", "stopAudioMixing failed AudioMixing not started");
        }
        reportApiEvent("stopAudioMixing", ret, null);
        return ret;
    }

    @Override
    public int pauseAudioMixing() {
        Trace.i("NERtcImpl", "pauseAudioMixing");
        int ret = -500;
        if (mAudioMixingTask != null && mRtcEngine != null) {
            mRtcEngine.pauseMixTask(mAudioMixingTask.taskId);
            // The paused flag mirrors the engine state on the task object and is set only after
            // the engine call has been made.
            mAudioMixingTask.paused = true;
            ret = 0;
        } else {
            Trace.e("NERtcImpl", "pauseAudioMixing failed AudioMixing not started");
        }
        reportApiEvent("pauseAudioMixing", ret, null);
        return ret;
    }

    @Override
    public int resumeAudioMixing() {
        Trace.i("NERtcImpl", "resumeAudioMixing");
        int ret = -500;
        if (mAudioMixingTask != null && mRtcEngine != null) {
            mRtcEngine.resumeMixTask(mAudioMixingTask.taskId);
            mAudioMixingTask.paused = false;
            ret = 0;
        } else {
            Trace.e("NERtcImpl", "resumeAudioMixing failed AudioMixing not started");
        }
        reportApiEvent("resumeAudioMixing", ret, null);
        return ret;
    }

    @Override
    public int setAudioMixingSendVolume(int volume) {
        Trace.i("NERtcImpl", "setAudioMixingSendVolume: " + volume);
        if (mAudioMixingTask != null && mRtcEngine != null) {
            // The engine gets the converted volume, while the task keeps the caller's SDK-scale
            // value.
            mRtcEngine.setMixSendVolume(mAudioMixingTask.taskId, sdkVolumeToLavaVolume(volume));
            mAudioMixingTask.sendVolume = volume;
            return 0;
        } else {
            Trace.e("NERtcImpl", "setAudioMixingSendVolume failed AudioMixing not started");
        }
        return -500;
    }

    @Override
    public int getAudioMixingSendVolume() {
        Trace.i("NERtcImpl", "getAudioMixingSendVolume");
        if (mAudioMixingTask != null && mRtcEngine != null) {
            // The value is read back from the engine and converted to the SDK scale, not taken
            // from the cached sendVolume field.
            return lavaVolumeToSdkVolume(mRtcEngine.getMixSendVolume(mAudioMixingTask.taskId));
        } else {
            Trace.e("NERtcImpl", "getAudioMixingSendVolume failed AudioMixing not started");
        }
        return -500;
    }

    @Override
    public int setAudioMixingPlaybackVolume(int volume) {
        Trace.i("NERtcImpl", "setAudioMixingPlaybackVolume: " + volume);
        if (mAudioMixingTask != null && mRtcEngine != null) {
            mRtcEngine.setMixPlayVolume(mAudioMixingTask.taskId, sdkVolumeToLavaVolume(volume));
            mAudioMixingTask.playbackVolume = volume;
            return 0;
        } else {
            Trace.e("NERtcImpl", "setAudioMixingPlaybackVolume failed AudioMixing not started");
        }
        return -500;
    }

    @Override
    public int getAudioMixingPlaybackVolume() {
        Trace.i("NERtcImpl", "getAudioMixingPlaybackVolume");
        if (mAudioMixingTask != null && mRtcEngine != null) {
            return lavaVolumeToSdkVolume(mRtcEngine.getMixPlayVolume(mAudioMixingTask.taskId));
        } else {
            Trace.e("NERtcImpl", "getAudioMixingPlaybackVolume failed AudioMixing not started");
        }
        return -500;
    }

    @Override
    public long getAudioMixingDuration() {
        Trace.i("NERtcImpl", "getAudioMixingDuration");
        if (mAudioMixingTask != null && mRtcEngine != null) {
            // The return type is long and failure gives -500L, so callers must treat a negative
            // result as an error, not a duration.
            return mRtcEngine.getMixDuration(mAudioMixingTask.taskId);
        } else {
            Trace.e("NERtcImpl", "getAudioMixingDuration failed AudioMixing not started");
        }
        return -500L;
    }

    @Override
    public long getAudioMixingCurrentPosition() {
        if (mAudioMixingTask != null && mRtcEngine != null) {
            return mRtcEngine.getMixCurrentTimestamp(mAudioMixingTask.taskId);
        } else {
            Trace.e("NERtcImpl", "getAudioMixingCurrentPosition failed AudioMixing not started");
        }
        return -500L;
    }

    @Override
    public int setAudioMixingPosition(long pos) {
        Trace.i("NERtcImpl", "setAudioMixingPosition: " + pos);
        if (mAudioMixingTask != null && mRtcEngine != null) {
            // The position is passed on unchanged; nothing here checks it against
            // getAudioMixingDuration.
            mRtcEngine.seekMixTask(mAudioMixingTask.taskId, pos);
            return 0;
        } else {
            Trace.e("NERtcImpl", "setAudioMixingPosition failed AudioMixing not started");
        }
        return -500;

    }

    @Override
    public int playEffect(int effectId, NERtcCreateAudioEffectOption option) {
        Trace.i("NERtcImpl", "playEffect: " + effectId + " option: " + option);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "playEffect failed sdk uninitialized !");
            return -501;
        }
        // An existing entry for effectId means the effect was played before, so it is resumed
        // instead of recreated and option is not used.
        RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
        if (audioMixingTask == null) {
            // Only a first play needs option; a repeat call with a null option still succeeds.
            if (option == null) {
                Trace.e("NERtcImpl", "playEffect illegal argument !");
                return -400;
            }
            audioMixingTask = new RtcAudioTask();
            audioMixingTask.type = 0;
            audioMixingTask.path = option.path;
            audioMixingTask.settingLoopCount = option.loopCount;
            audioMixingTask.loopCount = option.loopCount;
            // A loop count of zero or less marks the task as looping. For example, loopCount 0
            // gives looped true, while 3 gives looped false with three loops left.
            audioMixingTask.looped = option.loopCount <= 0;
            audioMixingTask.playbackEnabled = option.playbackEnabled;
            audioMixingTask.playbackVolume = option.playbackVolume;
            audioMixingTask.sendEnabled = option.sendEnabled;
            audioMixingTask.sendVolume = option.sendVolume;
            // createAudioMixTask returns an engine task id or a negative error; an error is cast
            // to int and returned, and nothing is stored.
            long ret = mRtcEngine.createAudioMixTask(audioMixingTask.type, audioMixingTask.path, audioMixingTask.sendEnabled, sdkVolumeToLavaVolume(audioMixingTask.sendVolume), audioMixingTask.playbackEnabled, sdkVolumeToLavaVolume(audioMixingTask.playbackVolume));
            if (ret < 0) {
                Trace.e("NERtcImpl", "playEffect failed: " + ret);
                return (int) ret;
            }
            // Both ids are set before addMixTask, so the task is fully described when it joins the
            // mix.
            audioMixingTask.taskId = ret;
            audioMixingTask.externalId = effectId;
            mRtcEngine.addMixTask(audioMixingTask.taskId);
            Trace.i("NERtcImpl", "playEffect " + effectId + " success");

            // The task is stored only after creation succeeded, so a failed create leaves no entry
            // and a later call tries again.
            mAudioEffectTasks.put(effectId, audioMixingTask);
        } else {
            // Replaying resets the remaining loops to the count the effect was created with, then
            // resumes it.
            audioMixingTask.loopCount = audioMixingTask.settingLoopCount;
            mRtcEngine.resumeMixTask(audioMixingTask.taskId);
        }
        return 0;
    }

    @Override
    public int stopEffect(int effectId) {
        Trace.i("NERtcImpl", "stopEffect: " + effectId);
        int ret = removeEffectMixTask(effectId);
        // The map entry is dropped only when removal succeeded, so a failed stop can be retried
        // with the same id.
        if (ret == 0) {
            mAudioEffectTasks.remove(effectId);
        }
        return ret;
    }

    @Override
    public int stopAllEffects() {
        Trace.i("NERtcImpl", "stopAllEffects");
        int len = mAudioEffectTasks.size();
        // Each stored task is removed by its externalId and the results are ignored; the map is
        // then cleared and 0 is returned even if a removal failed.
        for (int i = 0; i < len; i++) {
            RtcAudioTask tmp = mAudioEffectTasks.valueAt(i);
            removeEffectMixTask(tmp.externalId);
        }
        mAudioEffectTasks.clear();
        return 0;
    }

    @Override
    public int pauseEffect(int effectId) {
        Trace.i("NERtcImpl", "pauseEffect: " + effectId);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "pauseEffect failed sdk uninitialized !");
            return -501;
        }
        // -501 is checked before -400, so with no engine a caller gets -501 even for an unknown
        // effectId.
        RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
        if (audioMixingTask == null) {
            Trace.e("NERtcImpl", "pauseEffect failed, effectId does not exist");
            return -400;
        }
        mRtcEngine.pauseMixTask(audioMixingTask.taskId);
        audioMixingTask.paused = true;
        return 0;
    }

    @Override
    public int resumeEffect(int effectId) {
        Trace.i("NERtcImpl", "resumeEffect: " + effectId);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "resumeEffect failed sdk uninitialized !");
            return -501;
        }
        RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
        if (audioMixingTask == null) {
            Trace.e("NERtcImpl", "resumeEffect failed, effectId does not exist");
            return -400;
        }
        mRtcEngine.resumeMixTask(audioMixingTask.taskId);
        audioMixingTask.paused = false;
        return 0;
    }

    @Override
    public int pauseAllEffects() {
        Trace.i("NERtcImpl", "pauseAllEffects");
        int len = mAudioEffectTasks.size();
        // Calls pauseEffect for each entry, so each one gets the same engine and existence checks;
        // single failures are discarded and 0 is returned.
        for (int i = 0; i < len; i++) {
            RtcAudioTask tmp = mAudioEffectTasks.valueAt(i);
            pauseEffect(tmp.externalId);
        }
        return 0;
    }

    @Override
    public int resumeAllEffects() {
        Trace.i("NERtcImpl", "resumeAllEffects");
        int len = mAudioEffectTasks.size();
        // Same pattern as pauseAllEffects: each entry goes through resumeEffect, and 0 is returned
        // whatever the individual results.
        for (int i = 0; i < len; i++) {
            RtcAudioTask tmp = mAudioEffectTasks.valueAt(i);
            resumeEffect(tmp.externalId);
        }
        return 0;
    }

    @Override
    public int setEffectSendVolume(int effectId, int volume) {
        Trace.i("NERtcImpl", "setEffectSendVolume: " + effectId + " volume: " + volume);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setEffectSendVolume failed sdk uninitialized !");
            return -501;
        }
        RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
        if (audioMixingTask == null) {
            Trace.e("NERtcImpl", "setEffectSendVolume failed, effectId does not exist");
            return -400;
        }
        // As with mixing, the engine gets the converted volume while the task keeps the SDK-scale
        // value.
        mRtcEngine.setMixSendVolume(audioMixingTask.taskId, sdkVolumeToLavaVolume(volume));
        audioMixingTask.sendVolume = volume;
        return 0;
    }

    @Override
    public int getEffectSendVolume(int effectId) {
        Trace.i("NERtcImpl", "getEffectSendVolume: " + effectId);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "getEffectSendVolume failed sdk uninitialized !");
            return -501;
        }
        RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
        if (audioMixingTask == null) {
            Trace.e("NERtcImpl", "getEffectSendVolume failed, effectId does not exist");
            return -400;
        }
        // Reports the engine's value converted back to the SDK scale, not the cached field.
        return lavaVolumeToSdkVolume(mRtcEngine.getMixSendVolume(audioMixingTask.taskId));
    }

    @Override
    public int setEffectPlaybackVolume(int effectId, int volume) {
        Trace.i("NERtcImpl", "setEffectPlaybackVolume: " + effectId + " volume: " + volume);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setEffectPlaybackVolume failed sdk uninitialized !");
            return -501;
        }
        RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
        if (audioMixingTask == null) {
            Trace.e("NERtcImpl", "setEffectPlaybackVolume failed, effectId does not exist");
            return -400;
        }
        mRtcEngine.setMixPlayVolume(audioMixingTask.taskId, sdkVolumeToLavaVolume(volume));
        audioMixingTask.playbackVolume = volume;
        return 0;
    }

    @Override
    public int getEffectPlaybackVolume(int effectId) {
        Trace.i("NERtcImpl", "getEffectPlaybackVolume: " + effectId);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "getEffectPlaybackVolume failed sdk uninitialized !");
            return -501;
        }
        RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
        if (audioMixingTask == null) {
            Trace.e("NERtcImpl", "getEffectPlaybackVolume failed, effectId does not exist");
            return -400;
        }
        return lavaVolumeToSdkVolume(mRtcEngine.getMixPlayVolume(audioMixingTask.taskId));
    }

    @Override
    public int enableEarback(boolean enabled, int volume) {
        // The engine check comes before the log line, so a call with no engine is logged only as a
        // failure.
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "enableEarback failed sdk uninitialized !");
            return -501;
        }
        Trace.i("NERtcImpl", "enableEarback: " + enabled + " volume: " + volume);
        if (enabled) {
            // A repeat enable while a task exists does nothing, so its volume argument is ignored;
            // setEarbackVolume changes the volume instead.
            if (mAudioEarBackTask == null) {
                RtcAudioTask audioMixingTask = new RtcAudioTask();
                // Only type and playbackVolume are set; path and the send settings keep the
                // defaults of a new RtcAudioTask.
                audioMixingTask.type = 2;
                audioMixingTask.playbackVolume = volume;
                final long ret = mRtcEngine.createAudioMixTask(audioMixingTask.type, audioMixingTask.path, audioMixingTask.sendEnabled, sdkVolumeToLavaVolume(audioMixingTask.sendVolume), audioMixingTask.playbackEnabled, sdkVolumeToLavaVolume(audioMixingTask.playbackVolume));
                if (ret < 0) {
                    Trace.e("NERtcImpl", "enableEarback failed: " + ret);
                    return (int) ret;
                }
                audioMixingTask.taskId = ret;
                mRtcEngine.addMixTask(audioMixingTask.taskId);
                mAudioEarBackTask = audioMixingTask;
                Trace.i("NERtcImpl", "enableEarback success");
            }
        } else {
            // Disabling when there is no task still returns 0, so the call can be repeated.
            if (mAudioEarBackTask != null) {
                mRtcEngine.removeMixTask(mAudioEarBackTask.taskId);
                mAudioEarBackTask = null;
            }
            Trace.i("NERtcImpl", "disableEarback success");
        }

        return 0;
    }

    @Override
    public int setEarbackVolume(int volume) {
        Trace.i("NERtcImpl", "setEarbackVolume: " + volume);
        if (mAudioEarBackTask != null && mRtcEngine != null) {
            // The volume goes only to the engine; mAudioEarBackTask.playbackVolume keeps the value
            // it was created with.
            mRtcEngine.setMixPlayVolume(mAudioEarBackTask.taskId, sdkVolumeToLavaVolume(volume));
            return 0;
        } else {
            Trace.e("NERtcImpl", "setEarbackVolume failed AudioMixing not started");
        }
        return -500;
    }

    @Override
    public int setPlayoutDeviceMute(boolean mute) {
        Trace.i("NERtcImpl", "setPlayoutDeviceMute: " + mute);
        if (mRtcEngine == null) {
            return -501;
        }
        // The cache changes only when the engine returns 0; the engine code is translated for the
        // caller either way.
        final int ret = mRtcEngine.setPlayoutDeviceMute(mute);
        if (ret == 0) {
            mPlayoutMute = mute;
        }
        return engineCodeToRtcCode(ret);
    }

    @Override
    public boolean isPlayoutDeviceMute() {
        return mPlayoutMute;
    }

    @Override
    public int setRecordDeviceMute(boolean mute) {
        Trace.i("NERtcImpl", "setRecordDeviceMute: " + mute);
        if (mRtcEngine == null) {
            return -501;
        }
        int ret = mRtcEngine.setRecordDeviceMute(mute);
        if (ret == 0) {
            mRecordMute = mute;
        }
        return engineCodeToRtcCode(ret);
    }

    @Override
    public boolean isRecordDeviceMute() {
        return mRecordMute;
    }

    @Override
    public void uploadSdkInfo() {
        Trace.i("NERtcImpl", "uploadSdkInfo");
        // Logs are always uploaded; mOption must be set before this call, because its logDir is
        // read directly.
        UploadFileRequest.commit(mOption.logDir, UploadType.LOG, GlobalRef.channelId, GlobalRef.localUid);
        // The audio dump is uploaded only if a dump was requested earlier on this instance.
        if (mCalledAudioDump) {
            UploadFileRequest.commit(mDumpPath, UploadType.AUDIO_DUMP, GlobalRef.channelId, GlobalRef.localUid);
        }
    }

    @Override
    public int addLiveStreamTask(NERtcLiveStreamTaskInfo taskInfo, AddLiveTaskCallback addLiveTaskCallback) {
        int ret = 0;
        // The checks run in order: status, then mode, then role, and the first one that fails sets
        // the code. The code always goes to LiveTaskHelper, which gets 0 when all checks pass.
        if (!isValidStatus()) {
            Trace.e("NERtcImpl", "addLiveStreamTask  ERR_INVALID_OPERATION");
            ret = -700;
        } else if (!mMultiMode) {
            Trace.e("NERtcImpl", "addLiveStreamTask  p2p mode");
            ret = -700;
        } else if (isAudience()) {
            Trace.e("NERtcImpl", "addLiveStreamTask  role error , , current is audience");
            // The audience role gives a positive 403, unlike the negative codes used for the other
            // checks.
            ret = 403;
        }

        return LiveTaskHelper.addLiveStreamTask(ret, mRoomServerToken, mChannelId, taskInfo, addLiveTaskCallback);

    }

    @Override
    public int updateLiveStreamTask(NERtcLiveStreamTaskInfo taskInfo, UpdateLiveTaskCallback updateLiveTaskCallback) {
        int sdkRet = 0;
        if (!isValidStatus()) {
            Trace.e("NERtcImpl", "updateLiveStreamTask  ERR_INVALID_OPERATION");
            sdkRet = -700;
        } else if (!mMultiMode) {
            Trace.e("NERtcImpl", "updateLiveStreamTask  p2p mode");
            sdkRet = -700;
        } else if (isAudience()) {
            Trace.e("NERtcImpl", "updateLiveStreamTask  role error , current is audience ");
            sdkRet = 403;
        }
        return LiveTaskHelper.updateLiveStreamTask(sdkRet, mRoomServerToken, mChannelId, taskInfo, updateLiveTaskCallback);
    }

    @Override
    public int removeLiveStreamTask(String taskId, DeleteLiveTaskCallback deleteLiveTaskCallback) {
        int sdkRet = 0;
        // Removal checks only mode and role; it does not call isValidStatus.
        if (!mMultiMode) {
            Trace.e("NERtcImpl", "removeLiveStreamTask  p2p mode");
            sdkRet = -700;
        } else if (isAudience()) {
            Trace.e("NERtcImpl", "removeLiveStreamTask  error , current is audience");
            sdkRet = 403;
        }
        return LiveTaskHelper.removeLiveStreamTask(sdkRet, mRoomServerToken, mChannelId, taskId, deleteLiveTaskCallback);
    }

    @Override
    public int setChannelProfile(int channelProfile) {
        Trace.i("NERtcImpl", "setChannelProfile: " + channelProfile);
        // Live mode switches the default audio profile to high quality music
        if (channelProfile == 1) {
            // Scenario and profile are set together, so updateAudioProfileParam sees a matching
            // pair.
            mAudioScenarioWhitChannelProfile = 2;
            mAudioProfileWhitChannelProfile = new RtcAudioProfileParam();
            mAudioProfileWhitChannelProfile.setAudioEncodeMode(1);
            mAudioProfileWhitChannelProfile.setAudioSource(0);
            mAudioProfileWhitChannelProfile.setAudioStreamType(3);
            mAudioProfileWhitChannelProfile.setAudioModeType(0);
            // getAudioProfileParam is given preset 5 and this object only after the encode mode,
            // source, stream type and mode type are set.
            getAudioProfileParam(5, mAudioProfileWhitChannelProfile);
            Trace.w("NERtcImpl", "setChannelProfile to live mode so change default audio profile to high quality music");
        } else {
            // Any other profile clears the override; -1 and null mark that no channel-profile
            // audio setting applies.
            mAudioScenarioWhitChannelProfile = -1;
            mAudioProfileWhitChannelProfile = null;
        }

        // Stored before updateAudioProfileParam, so that call works from the new profile and
        // override.
        mChannelProfile = channelProfile;
        updateAudioProfileParam();
        return 0;
    }

    @Override
    public int enableDualStreamMode(boolean enable) {
        Trace.i("NERtcImpl", "enableDualStreamMode: " + enable);
        // Only the flag is stored here; nothing is sent to the engine and the call always returns
        // 0.
        mEnableDualStream = enable;
        return 0;
    }

    @Override
    public int getConnectionState() {
        // Returns -501 instead of a state when there is no engine; otherwise the volatile field
        // gives the latest state written by any thread.
        if (mRtcEngine == null) {
            Trace.i("NERtcImpl", "getConnectionState: -501");
            return -501;
        }
        Trace.i("NERtcImpl", "getConnectionState: " + mCallbackStatus);
        return mCallbackStatus;
    }
}
