/*
 * Runs audio mixing for the RTC SDK: one background music track held in mAudioMixingTask, and any
 * number of sound effects held in mAudioEffectTasks under the caller's effect id. Calls check
 * mRtcEngine and the target task, then forward to the engine's mix-task calls by taskId, and keep
 * the volume and pause state in the RtcAudioTask in step. Volumes cross to the engine through a
 * 0–100 to 0–255 scaling pair. The start, stop, pause, resume and play calls also report their
 * name, result and parameters through PluginManager.reportApiEvent; the volume and position calls
 * do not.
 */
package com.netease.lava.nertc.impl;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.INativeApiBridge;
import com.netease.lava.api.Trace;
import com.netease.lava.base.util.CommonUtils;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioEffectOption;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioMixingOption;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import java.util.HashMap;

/**
 * RTC实现细节
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback, INativeApiBridge {

    /**
     * Native engine handle; the calls below treat null as an uninitialized SDK and return 30005
     * without touching any task.
     */
    private ILavaRtcEngine mRtcEngine;

    /**
     * Scales an SDK volume to the engine's 0–255 range with integer math: 100 gives 255, and 50
     * gives 12750/100 = 127. Nothing is clamped, so input outside 0–100 scales outside 0–255.
     */
    private int sdkVolumeToLavaVolume(int sdkVolume) {
        return sdkVolume * 255 / 100;
    }

    /**
     * Inverse scaling with truncation, so a round trip can lose one step: 50 is stored as 127, and
     * reading it back gives 12700/255 = 49.
     */
    private int lavaVolumeToSdkVolume(int lavaVolume) {
        return lavaVolume * 100 / 255;
    }

    @Override
    public int adjustPlaybackSignalVolume(int volume) {
        Trace.i("NERtcImpl", "adjustPlaybackSignalVolume: " + volume);
        // Starts as 30005 so that a missing engine falls straight through to the report with that
        // code.
        int ret = 30005;
        if (mRtcEngine == null) {
            //sdk未初始化
            Trace.e("NERtcImpl", "adjustPlaybackSignalVolume failed sdk uninitialized !");
        } else {
            // The volume goes to the engine unscaled, unlike the mixing and effect setters, which
            // use sdkVolumeToLavaVolume; the engine result is mapped by engineCodeToRtcCode.
            ret = engineCodeToRtcCode(mRtcEngine.setPlayoutSignalVolume(volume));
        }
        // Reported on failure too, with the requested volume.
        HashMap<String,Object> param = new HashMap<>();
        param.put("volume",volume);
        PluginManager.reportApiEvent("adjustPlaybackSignalVolume",ret,param);
        return ret;
    }


    /*********************音频混音***********************/

    private RtcAudioTask mAudioMixingTask;
    /**
     * Sound effects keyed by the caller's effectId; get returns null for an unknown id, which the
     * effect methods turn into 30003. The music track is kept apart in mAudioMixingTask, where
     * non-null means mixing is running.
     */
    private LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();

    /**
     * Removes only the engine mix task and clears the field; unlike stopAudioMixing it neither
     * calls stopAudioForMixerInternal nor reports an event. With no task or no engine, it only
     * sets the field to null.
     */
    private void stopAudioMixingInternal() {
        Trace.i("NERtcImpl", "stopAudioMixingInternal");
        if (mAudioMixingTask != null && mRtcEngine != null) {
            mRtcEngine.removeMixTask(mAudioMixingTask.taskId);
        }
        mAudioMixingTask = null;
    }

    @Override
    public int startAudioMixing(NERtcCreateAudioMixingOption option) {
        // The path is URL-decoded in place, so the caller's option object is changed, and the
        // decoded path is the one logged, stored and reported.
        if(option!=null){
            String urlDecode = CommonUtils.tryDecodeUrl(option.path);
            if(!TextUtils.equals(urlDecode,option.path)){
                Trace.w("NERtcImpl","startAudioMixing url decode:"+urlDecode);
                option.path = urlDecode;
            }
        }
        // Runs before validation, so an existing mixing task is removed even when this call is
        // then rejected for a null option or an empty path.
        stopAudioMixingInternal();
        Trace.i("NERtcImpl", "startAudioMixing : " + option);
        int finalRet = 30005;
        // Stays null on the argument and engine failures, so those reports carry no parameters.
        HashMap<String,Object> param = null;
        if (option == null || TextUtils.isEmpty(option.path)) {
            //参数错误,传入的参数为空或者路径无效
            Trace.e("NERtcImpl", "startAudioMixing illegal argument !");
            finalRet = 30003;
        } else {
            if (mRtcEngine == null) {
                //sdk未初始化
                Trace.e("NERtcImpl", "startAudioMixing failed sdk uninitialized !");
                finalRet = 30005;
            } else {
                if (mAudioMixingTask != null) {
                    Trace.e("NERtcImpl", "startAudioMixing failed the previous audioMixing is not stopped yet");
                    finalRet = 30005;
                } else {
                    //将mix音频转换为task
                    RtcAudioTask audioMixingTask = new RtcAudioTask();
                    audioMixingTask.type = 0;
                    audioMixingTask.path = option.path;
                    audioMixingTask.settingLoopCount = option.loopCount;
                    audioMixingTask.loopCount = option.loopCount;
                    // A loop count of zero or below means loop forever: loopCount 3 gives looped
                    // false, while 0 or -1 gives looped true. settingLoopCount keeps the requested
                    // value, and playEffect restores loopCount from it on replay.
                    audioMixingTask.looped = option.loopCount <= 0;
                    audioMixingTask.playbackEnabled = option.playbackEnabled;
                    audioMixingTask.playbackVolume = option.playbackVolume;
                    audioMixingTask.sendEnabled = option.sendEnabled;
                    audioMixingTask.sendVolume = option.sendVolume;
                    audioMixingTask.currentTimestampMs = option.startTimeStamp;
                    // Stored as the enum's ordinal, so reordering the enum constants changes what
                    // the engine receives.
                    audioMixingTask.sendWitchAudioType = option.sendWithAudioType.ordinal();
                    audioMixingTask.progressInterval = option.progressInterval;

                    // A negative result is returned unchanged, and addMixTask is not called.
                    int ret = createAudioMixingTask(audioMixingTask, "startAudioMixing failed :");
                    if (ret < 0) {
                        finalRet = ret;
                    } else {
                        // The field is set only when the engine answers 0; any other engine code
                        // is returned as is and no mixing state is kept.
                        finalRet = mRtcEngine.addMixTask(audioMixingTask.taskId);
                        if (finalRet == 0) {
                            mAudioMixingTask = audioMixingTask;
                            startAudioForMixerInternal(audioMixingTask);
                            Trace.i("NERtcImpl", "startAudioMixing success");
                        } else {
                            Trace.i("NERtcImpl", "startAudioMixing failed mRtcEngine.addMixTask return: " + finalRet);
                        }
                    }
                    //上报API事件
                    param = new HashMap<>();
                    param.put("loopCount",option.loopCount);
                    param.put("playbackEnabled",option.playbackEnabled);
                    param.put("playbackVolume",option.playbackVolume);
                    param.put("sendEnabled",option.sendEnabled);
                    param.put("sendVolume",option.sendVolume);
                    param.put("sendType",option.sendWithAudioType.ordinal());
                    param.put("startTime",option.startTimeStamp);
                    param.put("path",option.path);
                    param.put("progressInterval",option.progressInterval);
                }
            }
        }
        // Reached from every branch, so each call reports finalRet.
        PluginManager.reportApiEvent("startAudioMixing",finalRet,param);
        return finalRet;
    }

    @Override
    public int stopAudioMixing() {
        Trace.i("NERtcImpl", "stopAudioMixing");
        int ret = 30005;
        // With nothing mixing this returns 30005, so a second stop fails rather than passing
        // quietly.
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.i("NERtcImpl", "stopAudioMixing failed AudioMixing not started");
            ret = 30005;
        } else {
            // The engine task is removed first, then the task is handed to
            // stopAudioForMixerInternal, and only then is the field cleared, since that call
            // receives the task.
            mRtcEngine.removeMixTask(mAudioMixingTask.taskId);
            stopAudioForMixerInternal(mAudioMixingTask);
            mAudioMixingTask = null;
            ret = 0;
        }
        PluginManager.reportApiEvent("stopAudioMixing",ret,null);
        return ret;
    }

    @Override
    public int pauseAudioMixing() {
        Trace.i("NERtcImpl", "pauseAudioMixing");
        int ret = 0;
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e("NERtcImpl", "pauseAudioMixing failed AudioMixing not started");
            ret = 30005;
        } else {
            // The engine's return value is not checked; 0 is returned once the call is made, and
            // the task is marked paused.
            mRtcEngine.pauseMixTask(mAudioMixingTask.taskId);
            mAudioMixingTask.paused = true;
            ret = 0;
        }
        PluginManager.reportApiEvent("pauseAudioMixing",ret,null);
        return ret;
    }

    @Override
    public int resumeAudioMixing() {
        Trace.i("NERtcImpl", "resumeAudioMixing");
        int ret = 0;
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e("NERtcImpl", "resumeAudioMixing failed AudioMixing not started");
            ret = 30005;
        } else {
            // As with pause, the engine result is not checked; the paused flag is cleared after
            // the call.
            mRtcEngine.resumeMixTask(mAudioMixingTask.taskId);
            mAudioMixingTask.paused = false;
            ret = 0;
        }
        PluginManager.reportApiEvent("resumeAudioMixing",ret,null);
        return ret;
    }

    @Override
    public int setAudioMixingSendVolume(int volume) {
        Trace.i("NERtcImpl", "setAudioMixingSendVolume: " + volume);
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e("NERtcImpl", "setAudioMixingSendVolume failed AudioMixing not started");
            return 30005;
        }
        // The engine gets the 0–255 value, while the task keeps the caller's value: 80 is sent as
        // 204 and stored as 80.
        mRtcEngine.setMixSendVolume(mAudioMixingTask.taskId, sdkVolumeToLavaVolume(volume));
        try {
            mAudioMixingTask.sendVolume = volume;
        } catch (Exception e) {
            Trace.e("NERtcImpl", "setAudioMixingSendVolume on exception");
        }
        return 0;
    }

    @Override
    public int getAudioMixingSendVolume() {
        if (mAudioMixingTask == null || mRtcEngine == null) {
            //AuidoMixing没开始，获取音量失败
            return 30005;
        }
        // Reads the engine's value, not the task field, through truncating scaling: set 80, the
        // engine holds 204, and 204*100/255 reads back as 80; but set 50 reads back as 49.
        return lavaVolumeToSdkVolume(mRtcEngine.getMixSendVolume(mAudioMixingTask.taskId));
    }

    @Override
    public int setAudioMixingPlaybackVolume(int volume) {
        Trace.i("NERtcImpl", "setAudioMixingPlaybackVolume: " + volume);
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e("NERtcImpl", "setAudioMixingPlaybackVolume failed AudioMixing not started");
            return 30005;
        }
        // Same scaling as the send volume; the task field keeps the unscaled value.
        mRtcEngine.setMixPlayVolume(mAudioMixingTask.taskId, sdkVolumeToLavaVolume(volume));
        try {
            mAudioMixingTask.playbackVolume = volume;
        } catch (Exception e) {
            Trace.e("NERtcImpl", "setAudioMixingPlaybackVolume on exception");
        }
        return 0;
    }

    @Override
    public int getAudioMixingPlaybackVolume() {
        if (mAudioMixingTask == null || mRtcEngine == null) {
            //AuidoMixing没开始，获取音量失败
            return 30005;
        }
        return lavaVolumeToSdkVolume(mRtcEngine.getMixPlayVolume(mAudioMixingTask.taskId));
    }

    @Override
    public long getAudioMixingDuration() {
        // In this case the long return carries the code 30005 in place of a duration.
        if (mAudioMixingTask == null || mRtcEngine == null) {
            // AudioMixing未开始
            return 30005L;
        }
        return mRtcEngine.getMixDuration(mAudioMixingTask.taskId);
    }

    @Override
    public long getAudioMixingCurrentPosition() {
        if (mAudioMixingTask == null || mRtcEngine == null) {
            // AudioMixing未开始
            return 30005L;
        }
        return mRtcEngine.getMixCurrentTimestamp(mAudioMixingTask.taskId);
    }

    @Override
    public int setAudioMixingPosition(long position) {
        Trace.i("NERtcImpl", "setAudioMixingPosition: " + position);
        if (mAudioMixingTask == null || mRtcEngine == null) {
            // AudioMixing未开始
            Trace.e("NERtcImpl", "setAudioMixingPosition failed AudioMixing not started");
            return 30005;
        }
        // The engine's seek result is not checked; 0 is returned once the engine and a mixing task
        // exist.
        mRtcEngine.seekMixTask(mAudioMixingTask.taskId, position);
        return 0;
    }

    /*********************音效混音***********************/

    @Override
    public int playEffect(int effectId, NERtcCreateAudioEffectOption option) {
        // Decoded in place as in startAudioMixing, before the null and engine checks.
        if(option!=null){
            String urlDecode = CommonUtils.tryDecodeUrl(option.path);
            if(!TextUtils.equals(urlDecode,option.path)){
                Trace.w("NERtcImpl", "startAudioMixing url decode:" + urlDecode);
                option.path = urlDecode;
            }
        }
        Trace.i("NERtcImpl", "playEffect: " + effectId + " option: " + option);
        int ret = 30005;
        if (mRtcEngine == null) {
            //sdk未初始化
            Trace.e("NERtcImpl", "playEffect failed sdk uninitialized !");
            ret = 30005;
        } else {
            // Three cases: an unknown id with no option is an argument error; an unknown id with
            // an option creates a new task; a known id replays its task and uses option only for
            // the report.
            RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
            if (audioMixingTask == null && option == null) {
                //参数错误,传入的参数为空
                Trace.e("NERtcImpl", "playEffect illegal argument !");
                ret = 30003;
            } else if (audioMixingTask == null) {
                audioMixingTask = new RtcAudioTask();
                audioMixingTask.type = 0;
                audioMixingTask.path = option.path;
                audioMixingTask.settingLoopCount = option.loopCount;
                audioMixingTask.loopCount = option.loopCount;
                audioMixingTask.looped = option.loopCount <= 0;
                audioMixingTask.playbackEnabled = option.playbackEnabled;
                audioMixingTask.playbackVolume = option.playbackVolume;
                audioMixingTask.sendEnabled = option.sendEnabled;
                audioMixingTask.sendVolume = option.sendVolume;
                audioMixingTask.currentTimestampMs = option.startTimestamp;
                audioMixingTask.sendWitchAudioType = option.sendWithAudioType.ordinal();
                audioMixingTask.progressInterval = option.progressInterval;

                ret = createAudioMixingTask(audioMixingTask, "playEffect failed: ");
                if (ret == 0) {
                    // externalId ties the task back to the caller's id, so the bulk effect
                    // methods, which walk the tasks, can call the per-id methods.
                    audioMixingTask.externalId = effectId;
                    // Unlike startAudioMixing, the addMixTask result is not used; the task is
                    // stored whenever createAudioMixingTask returns 0.
                    mRtcEngine.addMixTask(audioMixingTask.taskId);
                    startAudioForMixerInternal(audioMixingTask);
                    Trace.i("NERtcImpl", "playEffect " + effectId + " success");
                    mAudioEffectTasks.put(effectId, audioMixingTask);
                }
            } else {
                // 已存在的音效从头重新播放
                audioMixingTask.loopCount = audioMixingTask.settingLoopCount;
                // A replay resets the loop count, seeks to 0 and resumes, so it also restarts a
                // paused effect; ret is the resume result.
                mRtcEngine.seekMixTask(audioMixingTask.taskId, 0L);
                ret = mRtcEngine.resumeMixTask(audioMixingTask.taskId);
            }
        }
        //上报API事件
        HashMap<String,Object> param = new HashMap<>();
        param.put("id",effectId);
        // option is null on a replay without options, so its fields are added only when present;
        // the id is reported either way.
        if (option != null) {
            param.put("loopCount",option.loopCount);
            param.put("playbackEnabled",option.playbackEnabled);
            param.put("playbackVolume",option.playbackVolume);
            param.put("sendEnabled",option.sendEnabled);
            param.put("sendVolume",option.sendVolume);
            param.put("startTime",option.startTimestamp);
            param.put("sendType",option.sendWithAudioType.ordinal());
            param.put("path",option.path);
            param.put("progressInterval",option.progressInterval);
        }
        PluginManager.reportApiEvent("playEffect",ret,param);
        return ret;
    }

    @Override
    public int stopEffect(int effectId) {
        Trace.i("NERtcImpl", "stopEffect: " + effectId);
        // The entry stays in mAudioEffectTasks when removeEffectMixTask returns non-zero.
        int ret = removeEffectMixTask(effectId);
        if (ret == 0) {
            mAudioEffectTasks.remove(effectId);
        }
        HashMap<String,Object> param = new HashMap<>();
        param.put("id",effectId);
        PluginManager.reportApiEvent("stopEffect",ret,param);
        return ret;
    }

    @Override
    public int stopAllEffects() {
        Trace.i("NERtcImpl", "stopAllEffects");
        // The result of removeEffectMixTask for each task is not checked; the map is cleared
        // afterwards and 0 is returned.
        for (int i = 0; i < mAudioEffectTasks.size(); i++) {
            RtcAudioTask tmp = mAudioEffectTasks.valueAt(i);
            removeEffectMixTask(tmp.externalId);
        }
        mAudioEffectTasks.clear();
        PluginManager.reportApiEvent("stopAllEffects", 0);
        return 0;
    }

    @Override
    public int pauseEffect(int effectId) {
        Trace.i("NERtcImpl", "pauseEffect: " + effectId);
        int ret = 30005;
        if (mRtcEngine == null) {
            //sdk未初始化
            Trace.e("NERtcImpl", "pauseEffect failed sdk uninitialized !");
            ret = 30005;
        } else {
            RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
            if (audioMixingTask == null) {
                Trace.e("NERtcImpl", "pauseEffect failed, effectId does not exist");
                ret = 30003;
            } else {
                ret = mRtcEngine.pauseMixTask(audioMixingTask.taskId);
                audioMixingTask.paused = true;
            }
        }
        HashMap<String,Object> param = new HashMap<>();
        param.put("id",effectId);
        PluginManager.reportApiEvent("pauseEffect",ret,param);
        return ret;
    }

    @Override
    public int resumeEffect(int effectId) {
        Trace.i("NERtcImpl", "resumeEffect: " + effectId);
        int ret = 30005;
        if (mRtcEngine == null) {
            //sdk未初始化
            Trace.e("NERtcImpl", "resumeEffect failed sdk uninitialized !");
            ret = 30005;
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
        HashMap<String,Object> param = new HashMap<>();
        param.put("id",effectId);
        PluginManager.reportApiEvent("resumeEffect",ret,param);
        return ret;
    }

    @Override
    public int pauseAllEffects() {
        Trace.i("NERtcImpl", "pauseAllEffects");
        int ret = 0;
        for (int i = 0; i < mAudioEffectTasks.size(); i++) {
            RtcAudioTask tmp = mAudioEffectTasks.valueAt(i);
            // Goes through pauseEffect for each id, so each effect also logs and reports its own
            // pauseEffect event. Only the first non-zero code is kept: results 0, A, B give A.
            int tempRet = pauseEffect(tmp.externalId);
            if (tempRet != 0 && ret == 0) {
                ret = tempRet;
            }
        }
        PluginManager.reportApiEvent("pauseAllEffects",ret);
        return ret;
    }

    @Override
    public int resumeAllEffects() {
        Trace.i("NERtcImpl", "resumeAllEffects");
        int ret = 0;
        for (int i = 0; i < mAudioEffectTasks.size(); i++) {
            RtcAudioTask tmp = mAudioEffectTasks.valueAt(i);
            // Same first-failure rule as pauseAllEffects; an empty map gives 0.
            int tempRet = resumeEffect(tmp.externalId);
            if (tempRet != 0 && ret == 0) {
                ret = tempRet;
            }
        }
        PluginManager.reportApiEvent("resumeAllEffects",ret);
        return ret;
    }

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
        // Scaled to 0–255 for the engine while the task keeps the unscaled value; the engine
        // result is not checked.
        mRtcEngine.setMixSendVolume(audioMixingTask.taskId, sdkVolumeToLavaVolume(volume));
        audioMixingTask.sendVolume = volume;
        return 0;
    }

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
        // Reads back from the engine with truncating scaling; the same int return also carries the
        // 30005 and 30003 codes.
        return lavaVolumeToSdkVolume(mRtcEngine.getMixSendVolume(audioMixingTask.taskId));
    }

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
        // Same scaling and task update as setEffectSendVolume.
        mRtcEngine.setMixPlayVolume(audioMixingTask.taskId, sdkVolumeToLavaVolume(volume));
        audioMixingTask.playbackVolume = volume;
        return 0;
    }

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
        return lavaVolumeToSdkVolume(mRtcEngine.getMixPlayVolume(audioMixingTask.taskId));
    }

    @Override
    public int setEffectPosition(int effectId, long position) {
        Trace.i("NERtcImpl", "setEffectPosition: " + effectId + " position: " + position);
        if (mRtcEngine == null) {
            //sdk未初始化
            Trace.e("NERtcImpl", "setEffectPosition failed sdk uninitialized !");
            return 30005;
        }
        RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
        if (audioMixingTask == null) {
            Trace.e("NERtcImpl", "setEffectPosition failed, effectId does not exist");
            return 30003;
        }
        // Unlike setAudioMixingPosition, the engine's seek result is returned.
        return mRtcEngine.seekMixTask(audioMixingTask.taskId, position);
    }

    @Override
    public long getEffectCurrentPosition(int effectId) {
        if (mRtcEngine == null) {
            //sdk未初始化
            Trace.e("NERtcImpl", "getEffectCurrentPosition failed sdk uninitialized !");
            return 30005L;
        }
        RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
        if (audioMixingTask == null) {
            Trace.e("NERtcImpl", "getEffectCurrentPosition failed, effectId does not exist");
            // An unknown id returns 30003L in the place of a position.
            return 30003L;
        }
        return mRtcEngine.getMixCurrentTimestamp(audioMixingTask.taskId);
    }

    @Override
    public long getEffectDuration(int effectId) {
        if (mRtcEngine == null) {
            //sdk未初始化
            Trace.e("NERtcImpl", "getEffectDuration failed sdk uninitialized !");
            return 30005L;
        }
        RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
        if (audioMixingTask == null) {
            Trace.e("NERtcImpl", "getEffectDuration failed, effectId does not exist");
            return 30003L;
        }
        // The duration is asked of the engine on each call; nothing is cached on the task.
        return mRtcEngine.getMixDuration(audioMixingTask.taskId);
    }

}
