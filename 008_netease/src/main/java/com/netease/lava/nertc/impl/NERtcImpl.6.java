/*
 * Implements the engine-facing audio controls: volume indication, recording and playback signal
 * volume, one background mixing track and a set of sound effects keyed by caller ids, each track
 * backed by a mix task in mRtcEngine. Most public methods follow one pattern: check the engine,
 * validate input, call the engine, then report the name, result code and parameters to
 * mPluginManager. Shared state is the single mAudioMixingTask, the mAudioEffectTasks map and the
 * two default mixing volumes. Starting a mix or effect may start local audio through
 * startAudioForMixerInternal, and stopping one calls stopAudioForMixerInternal, which stops that
 * audio only when no remaining task is still sending.
 */
package com.netease.lava.nertc.impl;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.base.util.FileUtil;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.impl.channel.RtcChannelImpl;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioEffectOption;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioMixingOption;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import java.util.HashMap;

public class NERtcImpl extends NERtcEx implements
        ILavaRTCEngineSink,
        ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver,
        CameraVideoCapturer.AreaFocusCallback
{

    /**
     * Engine every track and volume call goes to; the public methods below check it for null
     * before using it, and most of them return 30005 when it is null.
     */
    private ILavaRtcEngine mRtcEngine;

    /**
     * The one active mixing track, or null; startAudioMixing replaces it and
     * stopAudioMixingInternal clears it.
     */
    private RtcAudioTask mAudioMixingTask;
    /**
     * Effect tasks keyed by the caller's effectId; each task's externalId holds the same id, which
     * lets loops over valueAt call the by-id methods again.
     */
    private final LongSparseArray<RtcAudioTask> mAudioEffectTasks = new LongSparseArray<>();

    private RtcChannelImpl mMainChannel;

    /**
     * Receives a reportApiEvent call, with the result code, at the end of most public calls in
     * this class.
     */
    private final PluginManager mPluginManager = new PluginManager(
            true,
            "main" + this
    );

    // 是否允许为混音和音效启动本地音频
    private boolean mEnableMixBeforeAudio = false;

    // 混音发送音量
    private int audioMixSendVolume = 100;

    // 混音播放音量
    private int audioMixPlayVolume = 100;

    // 开启录音能量回调
    @Override
    public int enableAudioVolumeIndication(boolean enable, int interval, boolean enableVad) {
        // When enabling, interval must be at least 100: interval 50 with enable true returns 30003
        // without calling the engine, while enable false accepts any interval.
        int ret;
        Trace.i("NERtcImpl",
                "enableAudioVolumeIndication: "
                        + enable
                        + " interval: "
                        + interval
                        + " enableVad: "
                        + enableVad);
        // The do/while(false) lets each failed check break out to the reporting code, so success
        // and failure are both reported with the same parameters.
        do {
            if (mRtcEngine == null) {
                Trace.e("NERtcImpl", "enableAudioVolumeIndication failed sdk uninitialized !");
                ret = 30005;
                break;
            }

            if (enable && interval < 100) {
                ret = 30003;
                Trace.e("NERtcImpl", "enableAudioVolumeIndication: invalid param interval: " + interval);
                break;
            }

            // The engine's own result is translated by engineCodeToRtcCode before it is returned
            // and reported.
            ret = engineCodeToRtcCode(mRtcEngine.enableAudioVolumeIndication(enable, interval, enableVad));
        } while (false);
        final HashMap<String, Object> param = new HashMap<>();
        param.put("enable", enable);
        param.put("interval", interval);
        param.put("enable_vad", enableVad);
        mPluginManager.reportApiEvent("enableAudioVolumeIndication", ret, param);

        return ret;
    }

    /**
     * 调节录音信号音量
     * @param volume 录音音量
     * @return 0 成功，其他为错误码
     */
    @Override
    public int adjustRecordingSignalVolume(final int volume) {
        int ret;
        Trace.i("NERtcImpl", "adjustRecordingSignalVolume: " + volume);
        do {
            if (mRtcEngine == null) {
                Trace.e("NERtcImpl", "adjustRecordingSignalVolume failed sdk uninitialized !");
                ret = 30005;
                break;
            }

            // The volume goes to the engine unchanged and unchecked, unlike the mixing setters,
            // which rescale it to 0..255 first.
            ret = engineCodeToRtcCode(mRtcEngine.setRecordSignalVolume(volume));
        } while (false);
        final HashMap<String, Object> param = new HashMap<>();
        param.put("volume", volume);
        mPluginManager.reportApiEvent("adjustRecordingSignalVolume", ret, param);

        return ret;
    }

    /**
     * 调整playout音量
     *
     * @param volume 播放音量
     * @return 0 成功，其他为错误码
     */
    @Override
    public int adjustPlaybackSignalVolume(final int volume) {
        Trace.i("NERtcImpl", "adjustPlaybackSignalVolume: " + volume);
        int ret;
        do {
            if (mRtcEngine == null) {
                Trace.e("NERtcImpl", "adjustPlaybackSignalVolume failed sdk uninitialized !");
                ret = 30005;
                break;
            }

            // As with recording volume, no rescaling or range check is applied here.
            ret = engineCodeToRtcCode(mRtcEngine.setPlayoutSignalVolume(volume));
        } while (false);
        final HashMap<String, Object> param = new HashMap<>();
        param.put("volume", volume);
        mPluginManager.reportApiEvent("adjustPlaybackSignalVolume", ret, param);

        return ret;
    }

    // sdk音量转lava 音量
    private int sdkVolumeToLavaVolume(int sdkVolume) {
        // Scales a 0..100 value to 0..255 with integer division: 100 gives 255, 50 gives 12750/100
        // = 127.
        return sdkVolume * 255 / 100;
    }

    // lava 音量转sdk 音量
    private int lavaVolumeToSdkVolume(int lavaVolume) {
        // Inverse scaling, truncating: 255 gives 100, but 127 gives 12700/255 = 49, so setting 50
        // and reading it back yields 49.
        return lavaVolume * 100 / 255;
    }

    /**
     * Starts local audio for a task only when the task exists, the engine exists, sending is
     * enabled and sendWitchAudioType is ordinal 0; the call passes the main channel's publish
     * state for index 0, so mMainChannel must be set.
     */
    private void startAudioForMixerInternal(RtcAudioTask audioTask) {
        if (audioTask == null
                || mRtcEngine == null
                || !audioTask.sendEnabled
                || audioTask.sendWitchAudioType != 0)
        {
            return;
        }
        // Checked after the task conditions, so the warning is logged only for tasks that would
        // actually need local audio.
        if (!mEnableMixBeforeAudio) {
            Trace.w("NERtcImpl", "startAudioForMixerInternal has no privilege");
            return;
        }
        mRtcEngine.startAudio(GlobalRef.channelId, 0, 8, mMainChannel.isAudioPublished(0));

    }

    /**
     * Runs after a mixing or effect task has been removed; local audio stays on while any
     * remaining task of send type 0 has sending enabled and either loops left or the looped flag.
     */
    private void stopAudioForMixerInternal() {
        if (!mEnableMixBeforeAudio) {
            Trace.i("NERtcImpl", "stop audio for mixer internal has no privilege");
            return;
        }
        // 仍有正在发送的混音或音效时，不可停止音频
        boolean needTryStopMainAudio = true;
        final RtcAudioTask audioTask = mAudioMixingTask;
        final LongSparseArray<RtcAudioTask> effectTasks = mAudioEffectTasks;

        // 若混音仍在发送，则不可停止
        if (audioTask != null
                && audioTask.sendWitchAudioType == 0
                && audioTask.sendEnabled
                && (audioTask.loopCount > 0 || audioTask.looped))
        {
            needTryStopMainAudio = false;
        }

        // 若有音效仍在发送，则不可停止
        if (effectTasks.size() > 0) {
            // Stops at the first effect that still sends; one is enough to keep local audio
            // running.
            for (int i = 0; i < effectTasks.size(); i++) {
                RtcAudioTask temp = effectTasks.valueAt(i);
                if (temp != null
                        && temp.sendWitchAudioType == 0
                        && temp.sendEnabled
                        && (temp.loopCount > 0 || temp.looped))
                {
                    needTryStopMainAudio = false;
                    break;
                }
            }
        }

        if (needTryStopMainAudio) {
            if(mRtcEngine != null) {
                mRtcEngine.stopAudio(GlobalRef.channelId, 0, 8);
            }
        }
    }

    /**
     * 停止混音
     *
     * @return 0 成功，其他为错误码
     */
    @Override
    public int stopAudioMixing() {
        // Returns 30005 when there is no mix or no engine; otherwise returns 0, since
        // stopAudioMixingInternal returns nothing and removeMixTask's result is not used.
        Trace.i("NERtcImpl", "stopAudioMixing");
        int ret;
        do {
            if (mAudioMixingTask == null || mRtcEngine == null) {
                Trace.i("NERtcImpl", "stopAudioMixing failed AudioMixing not started");
                ret = 30005;
                break;
            }
            stopAudioMixingInternal();
            ret = 0;
        } while (false);
        mPluginManager.reportApiEvent("stopAudioMixing", ret, null);

        return ret;
    }

    /**
     * True when a mix exists and either has loops left or is looped; the paused flag is not
     * consulted, so a paused mix still reports true.
     */
    public boolean getAudioMixingStatus() {
        if (mAudioMixingTask == null) {
            return false;
        }
        return (mAudioMixingTask.loopCount > 0 || mAudioMixingTask.looped);
    }

    public void stopAudioMixingInternal() {
        Trace.i("NERtcImpl", "stopAudioMixingInternal");
        if (mRtcEngine == null || mAudioMixingTask == null) {
            return;
        }
        // Removes the engine task first, then the reference; callers such as stopAudioMixing do
        // not learn the engine's result.
        mRtcEngine.removeMixTask(mAudioMixingTask.taskId);
        // Clearing the field before the scan below keeps the removed mix from counting as still
        // sending, which would otherwise keep local audio on.
        mAudioMixingTask = null;

        // 无其他发送中的混音或音效时，停止为混音启动的本地音频
        stopAudioForMixerInternal();
    }

    /**
     * 开始混音
     *
     * @param option 混音配置参数
     * @return 0 成功，其他为错误码
     */
    @Override
    public int startAudioMixing(NERtcCreateAudioMixingOption option) {
        Trace.i("NERtcImpl", "startAudioMixing: " + option);
        // Any current mix is removed before the option is validated, so even a call with a null
        // option or empty path ends the previous mix.
        if (mAudioMixingTask != null && mRtcEngine != null) {
            mRtcEngine.removeMixTask(mAudioMixingTask.taskId);
            mAudioMixingTask = null;
        }
        int ret;
        // Stays null when validation fails, so those failures are reported without parameters.
        HashMap<String, Object> param = null;
        do {
            // option参数校验
            if (option == null || TextUtils.isEmpty(option.path)) {
                ret = 30003;
                Trace.e("NERtcImpl", "startAudioMixing illegal argument !");
                break;
            }

            // 是否调用 sdk initialze
            if (mRtcEngine == null) {
                Trace.e("NERtcImpl", "startAudioMixing failed sdk uninitialized !");
                ret = 30005;
                break;
            }

            // 是否已经存在混音
            if (mAudioMixingTask != null) {
                ret = 30005;
                Trace.e("NERtcImpl", "startAudioMixing failed the previous audioMixing is not stopped yet");
                break;
            }

            final RtcAudioTask audioMixingTask = new RtcAudioTask();
            audioMixingTask.type = 0;
            audioMixingTask.originPath = option.path;
            // The engine gets whatever path getContentFileFDForNative returns for the caller's
            // path, while originPath keeps the caller's string.
            final String usedPath = FileUtil.getContentFileFDForNative(GlobalRef.applicationContext, option.path);
            audioMixingTask.path = usedPath;
            audioMixingTask.settingLoopCount = option.loopCount;
            audioMixingTask.loopCount = option.loopCount;
            // loopCount 0 or negative sets looped, which the sending checks treat as active
            // regardless of remaining loops.
            audioMixingTask.looped = option.loopCount <= 0;
            audioMixingTask.playbackEnabled = option.playbackEnabled;
            // A negative option volume falls back to the default: playbackVolume -1 after
            // setAudioMixingPlaybackVolume(60) gives 60.
            audioMixingTask.playbackVolume = option.playbackVolume >= 0 ? option.playbackVolume : audioMixPlayVolume;
            audioMixingTask.sendEnabled = option.sendEnabled;
            audioMixingTask.sendVolume = option.sendVolume >= 0 ? option.sendVolume : audioMixSendVolume;
            audioMixingTask.currentTimestampMs = option.startTimeStamp;
            // Stored as the enum ordinal; only ordinal 0 ties the task to starting and stopping
            // local audio.
            audioMixingTask.sendWitchAudioType = option.sendWithAudioType.ordinal();
            audioMixingTask.progressInterval = option.progressInterval;

            // Any non-negative result counts as success here, and then addMixTask's code becomes
            // the return value; the task is stored and local audio started only when that code is
            // 0.
            ret = createAudioMixingTask(audioMixingTask, "startAudioMixing failed :");
            if (ret >= 0) {
                ret = mRtcEngine.addMixTask(audioMixingTask.taskId);
                if (ret == 0) {
                    mAudioMixingTask = audioMixingTask;
                    startAudioForMixerInternal(audioMixingTask);
                    Trace.i("NERtcImpl", "startAudioMixing success");
                } else {
                    Trace.i("NERtcImpl", "startAudioMixing failed mRtcEngine.addMixTask return: " + ret);
                }
            }

            param = new HashMap<>();
            param.put("loopCount", option.loopCount);
            param.put("playbackEnabled", option.playbackEnabled);
            param.put("playbackVolume", option.playbackVolume);
            param.put("sendEnabled", option.sendEnabled);
            param.put("sendVolume", option.sendVolume);
            param.put("sendType", option.sendWithAudioType.ordinal());
            param.put("startTime", option.startTimeStamp);
            param.put("path", option.path);
            param.put("progressInterval", option.progressInterval);
        } while (false);
        mPluginManager.reportApiEvent("startAudioMixing", ret, param);
        return ret;
    }

    /**
     * 暂停混音
     *
     * @return 0 成功，其他为错误码
     */
    @Override
    public int pauseAudioMixing() {
        Trace.i("NERtcImpl", "pauseAudioMixing");
        int ret;
        do {
            if (mRtcEngine == null || mAudioMixingTask == null) {
                ret = 30005;
                Trace.e("NERtcImpl", "pauseAudioMixing failed AudioMixing not started");
                break;
            }
            // The paused flag follows the engine: it changes only when pauseMixTask returns 0.
            ret = mRtcEngine.pauseMixTask(mAudioMixingTask.taskId);
            if (ret == 0) {
                mAudioMixingTask.paused = true;
            }
        } while (false);

        mPluginManager.reportApiEvent("pauseAudioMixing", ret, null);
        return ret;
    }

    /**
     * 恢复播放混音
     *
     * @return 0 成功，其他为错误码
     */
    @Override
    public int resumeAudioMixing() {
        Trace.i("NERtcImpl", "resumeAudioMixing");
        int ret;
        do {
            if (mRtcEngine == null || mAudioMixingTask == null) {
                ret = 30005;
                Trace.e("NERtcImpl", "resumeAudioMixing failed AudioMixing not started");
                break;
            }
            // Likewise, paused is cleared only when resumeMixTask returns 0.
            ret = mRtcEngine.resumeMixTask(mAudioMixingTask.taskId);
            if (ret == 0) {
                mAudioMixingTask.paused = false;
            }
        } while (false);
        mPluginManager.reportApiEvent("resumeAudioMixing", ret, null);

        return ret;
    }

    /**
     * 设置混音发送音量
     *
     * @param volume 音量，默认: 100
     * @return 0 成功，其他为错误码
     */
    @Override
    public int setAudioMixingSendVolume(int volume) {
        Trace.i("NERtcImpl", "setAudioMixingSendVolume: " + volume);
        // Once a mix exists this returns 0 whatever setMixSendVolume returns, and, unlike most
        // methods here, reports no plugin event.
        if (mRtcEngine == null || mAudioMixingTask == null) {
            Trace.e("NERtcImpl", "setAudioMixingSendVolume failed AudioMixing not started");
            return 30005;
        }

        // The 0..100 volume is rescaled to 0..255 for the engine, while the task and the default
        // keep the 0..100 value.
        mRtcEngine.setMixSendVolume(mAudioMixingTask.taskId, sdkVolumeToLavaVolume(volume));
        mAudioMixingTask.sendVolume = volume;
        // 将发送音量设置为默认值
        audioMixSendVolume = volume;
        return 0;
    }

    /**
     * 获取混音发送音量
     *
     * @return 混音未开始时为错误码，否则为发送音量大小
     */
    @Override
    public int getAudioMixingSendVolume() {
        if (mRtcEngine == null || mAudioMixingTask == null) {
            Trace.e("NERtcImpl", "getAudioMixingSendVolume failed AudioMixing not started");
            return 30005;
        }

        // Reads the engine's 0..255 value and scales it back, so it may be one below what was set;
        // with no mix, 30005 comes back in the same int as a volume.
        final int vol = mRtcEngine.getMixSendVolume(mAudioMixingTask.taskId);

        return lavaVolumeToSdkVolume(vol);
    }

    /**
     * 设置混音播放音量
     *
     * @param volume 音量，默认: 100
     * @return 0 成功，其他为错误码
     */
    @Override
    public int setAudioMixingPlaybackVolume(int volume) {
        Trace.i("NERtcImpl", "setAudioMixingPlaybackVolume: " + volume);
        if (mRtcEngine == null || mAudioMixingTask == null) {
            Trace.e("NERtcImpl", "setAudioMixingPlaybackVolume failed AudioMixing not started");
            return 30005;
        }

        // Same rescaling as the send volume; the unscaled value becomes the default for the next
        // startAudioMixing with a negative playbackVolume.
        mRtcEngine.setMixPlayVolume(mAudioMixingTask.taskId, sdkVolumeToLavaVolume(volume));
        mAudioMixingTask.playbackVolume = volume;

        // 将播放音量设置为默认值
        audioMixPlayVolume = volume;
        return 0;
    }

    /**
     * 获取混音播放音量
     *
     * @return 混音未开始时为错误码，否则为播放音量大小
     */
    @Override
    public int getAudioMixingPlaybackVolume() {
        Trace.i("NERtcImpl", "getAudioMixingPlaybackVolume");
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e("NERtcImpl", "getAudioMixingPlaybackVolume failed AudioMixing not started");
            return 30005;
        }

        // Read from the engine and scaled back to 0..100 with truncation, so setting 50 reads back
        // 49.
        final int vol = mRtcEngine.getMixPlayVolume(mAudioMixingTask.taskId);

        return lavaVolumeToSdkVolume(vol);
    }

    /**
     * 获取混音总时长
     *
     * @return 混音未开始时为错误码，否则为混音时长
     */
    @Override
    public long getAudioMixingDuration() {
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e("NERtcImpl", "getAudioMixingDuration failed AudioMixing not started");
            return 30005L;
        }
        // Returned as the engine gives it, with no unit conversion; the 30005L above shares the
        // same long.
        return mRtcEngine.getMixDuration(mAudioMixingTask.taskId);
    }

    /**
     * 获取混音播放进度
     *
     * @return 混音未开始时为错误码，否则为当前播放位置
     */
    @Override
    public long getAudioMixingCurrentPosition() {
        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e("NERtcImpl", "getAudioMixingCurrentPosition failed AudioMixing not started");
            return 30005L;
        }
        // Engine position is returned unchanged; no mix or engine yields 30005L instead.
        return mRtcEngine.getMixCurrentTimestamp(mAudioMixingTask.taskId);
    }

    /**
     * 混音位置调整
     *
     * @return 0 成功，其他为错误码
     */
    @Override
    public int setAudioMixingPosition(long position) {
        Trace.i("NERtcImpl", "setAudioMixingPosition: " + position);

        if (mAudioMixingTask == null || mRtcEngine == null) {
            Trace.e("NERtcImpl", "setAudioMixingPosition failed AudioMixing not started");
            return 30005;
        }
        // seekMixTask's result is not checked; the method returns 0 whenever a mix exists.
        mRtcEngine.seekMixTask(mAudioMixingTask.taskId, position);
        return 0;
    }

    /**
     * 播放指定音效
     *
     * @param effectId 指定音效唯一id
     *
     * @param option 音效参数
     * @return 0 成功，其他为错误码
     */
    @Override
    public int playEffect(int effectId, NERtcCreateAudioEffectOption option) {
        // A new effectId builds and registers a task; an existing id restarts that task from
        // position 0, and the new option is then used only for the report.
        Trace.i("NERtcImpl", "playEffect: " + effectId + " option: " + option);
        int ret;
        do {
            if (mRtcEngine == null) {
                Trace.e("NERtcImpl", "playEffect failed sdk uninitialized !");
                ret = 30005;
                break;
            }

            RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
            if (audioMixingTask == null) {
                audioMixingTask = new RtcAudioTask();
                audioMixingTask.type = 0;
                audioMixingTask.originPath = option.path;
                final String finalPath = FileUtil.getContentFileFDForNative(GlobalRef.applicationContext, option.path);
                audioMixingTask.path = finalPath;
                audioMixingTask.settingLoopCount = option.loopCount;
                audioMixingTask.loopCount = option.loopCount;
                audioMixingTask.looped = option.loopCount <= 0;
                audioMixingTask.playbackEnabled = option.playbackEnabled;
                // Unlike startAudioMixing, negative effect volumes are stored as given, not
                // replaced by the mixing defaults.
                audioMixingTask.playbackVolume = option.playbackVolume;
                audioMixingTask.sendEnabled = option.sendEnabled;
                audioMixingTask.sendVolume = option.sendVolume;
                audioMixingTask.currentTimestampMs = option.startTimestamp;
                audioMixingTask.sendWitchAudioType = option.sendWithAudioType.ordinal();
                audioMixingTask.progressInterval = option.progressInterval;

                // The effect is registered only when createAudioMixingTask returns exactly 0;
                // addMixTask's result is not checked.
                ret = createAudioMixingTask(audioMixingTask, "playEffect failed: ");
                if (ret == 0) {
                    // Keeps the caller's id on the task so bulk loops can find it again through
                    // valueAt.
                    audioMixingTask.externalId = effectId;
                    mRtcEngine.addMixTask(audioMixingTask.taskId);
                    startAudioForMixerInternal(audioMixingTask);
                    Trace.i("NERtcImpl", "playEffect " + effectId + " success");
                    mAudioEffectTasks.put(effectId, audioMixingTask);
                }
            } else {
                // Restarting restores the configured loop count, rewinds to 0 and resumes; the
                // resume code is what the caller gets.
                audioMixingTask.loopCount = audioMixingTask.settingLoopCount;
                mRtcEngine.seekMixTask(audioMixingTask.taskId, 0L);
                ret = mRtcEngine.resumeMixTask(audioMixingTask.taskId);
            }
        } while (false);
        // Reached on every path, including the uninitialized one, and reads option fields for the
        // report.
        final HashMap<String, Object> param = new HashMap<>();
        param.put("id", effectId);
        param.put("loopCount", option.loopCount);
        param.put("playbackEnabled", option.playbackEnabled);
        param.put("playbackVolume", option.playbackVolume);
        param.put("sendEnabled", option.sendEnabled);
        param.put("sendVolume", option.sendVolume);
        param.put("startTime", option.startTimestamp);
        param.put("sendType", option.sendWithAudioType.ordinal());
        param.put("path", option.path);
        param.put("progressInterval", option.progressInterval);
        mPluginManager.reportApiEvent("playEffect", ret, param);
        return ret;
    }

    /**
     * 停止指定音效
     *
     * @param effectId 音效唯一 id
     * @return 0 成功，其他为错误码
     */
    @Override
    public int stopEffect(int effectId) {
        Trace.i("NERtcImpl", "stopEffect: " + effectId);
        // removeEffectMixTask decides the result; only on 0 is the entry dropped and local audio
        // rechecked.
        int ret = removeEffectMixTask(effectId);
        if (ret == 0) {
            // Removed before stopAudioForMixerInternal so the stopped effect no longer counts as
            // sending.
            mAudioEffectTasks.remove(effectId);

            // 无其他发送中的混音或音效时，停止为混音启动的本地音频
            stopAudioForMixerInternal();
        }
        final HashMap<String, Object> param = new HashMap<>();
        param.put("id", effectId);
        mPluginManager.reportApiEvent("stopEffect", ret, param);

        return ret;
    }

    /**
     * 停止所有音效
     *
     * @return 0 成功
     */
    @Override
    public int stopAllEffects() {
        Trace.i("NERtcImpl", "stopAllEffects");
        stopAllEffectsInternal();
        // Always reports and returns 0, whatever happened to the individual effects.
        mPluginManager.reportApiEvent("stopAllEffects", 0);
        return 0;
    }

    /**
     * Each effect is removed from the engine by its externalId with results ignored, then the
     * whole map is cleared at once, so indices stay valid during the loop.
     */
    public void stopAllEffectsInternal() {
        // 清除所有效果
        Trace.i("NERtcImpl", "stopAllEffectsInternal");
        if (mAudioEffectTasks.size() == 0) {
            return;
        }
        final int len = mAudioEffectTasks.size();
        for (int i = 0; i < len; i++) {
            RtcAudioTask tmp = mAudioEffectTasks.valueAt(i);
            removeEffectMixTask(tmp.externalId);
        }
        // Cleared before the local-audio check so no stopped effect keeps audio running.
        mAudioEffectTasks.clear();

        // 无其他发送中的混音时，停止为混音启动的本地音频
        stopAudioForMixerInternal();
    }

    /**
     * 暂停指定音效的播放
     *
     * @param effectId 音效唯一 id
     * @return 0 成功，其他为错误码
     */
    @Override
    public int pauseEffect(int effectId) {
        Trace.i("NERtcImpl", "pauseEffect: " + effectId);
        int ret;
        do {
            if (mRtcEngine == null) {
                Trace.e("NERtcImpl", "pauseEffect failed sdk uninitialized !");
                ret = 30005;
                break;
            }
            final RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
            // An unknown id returns 30003, while a missing engine returns 30005.
            if (audioMixingTask == null) {
                Trace.e("NERtcImpl", "pauseEffect failed, effectId does not exist");
                ret = 30003;
                break;
            }
            ret = mRtcEngine.pauseMixTask(audioMixingTask.taskId);
            if (ret == 0) {
                audioMixingTask.paused = true;
            }
        } while (false);
        final HashMap<String, Object> param = new HashMap<>();
        param.put("id", effectId);
        mPluginManager.reportApiEvent("pauseEffect", ret, param);

        return ret;
    }

    /**
     * 恢复指定音效的播放
     *
     * @param effectId 音效唯一 id
     * @return 0 成功，其他为错误码
     */
    @Override
    public int resumeEffect(int effectId) {
        Trace.i("NERtcImpl", "resumeEffect: " + effectId);
        int ret;
        do {
            if (mRtcEngine == null) {
                Trace.e("NERtcImpl", "resumeEffect failed sdk uninitialized !");
                ret = 30005;
                break;
            }
            final RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
            if (audioMixingTask == null) {
                Trace.e("NERtcImpl", "resumeEffect failed, effectId does not exist");
                ret = 30003;
                break;
            }
            ret = mRtcEngine.resumeMixTask(audioMixingTask.taskId);
            if (ret == 0) {
                audioMixingTask.paused = false;
            }
        } while (false);
        final HashMap<String, Object> param = new HashMap<>();
        param.put("id", effectId);
        mPluginManager.reportApiEvent("resumeEffect", ret, param);
        return ret;
    }

    /**
     * 暂停所有音效的播放
     *
     * @return 0 成功，其他为第一个失败的错误码
     */
    @Override
    public int pauseAllEffects() {
        // Delegates to pauseEffect per id, so each effect reports its own event as well as this
        // aggregate one; the first non-zero code is kept, e.g. 0, 30003, 30005 gives 30003, and an
        // empty map gives 0.
        Trace.i("NERtcImpl", "pauseAllEffects");
        int ret = 0;
        final int len = mAudioEffectTasks.size();
        for (int i = 0; i < len; i++) {
            RtcAudioTask tmp = mAudioEffectTasks.valueAt(i);
            final int tempRet = pauseEffect(tmp.externalId);
            if (tempRet != 0) {
                if (ret == 0) {
                    ret = tempRet;
                }
            }
        }
        mPluginManager.reportApiEvent("pauseAllEffects", ret);
        return ret;
    }

    /**
     * 恢复所有音效的播放
     *
     * @return 0 成功，其他为第一个失败的错误码
     */
    @Override
    public int resumeAllEffects() {
        // Mirrors pauseAllEffects: one resumeEffect call and report per effect, then the first
        // non-zero code or 0.
        Trace.i("NERtcImpl", "resumeAllEffects");
        int ret = 0;
        final int len = mAudioEffectTasks.size();
        for (int i = 0; i < len; i++) {
            RtcAudioTask tmp = mAudioEffectTasks.valueAt(i);
            final int tempRet = resumeEffect(tmp.externalId);
            if (tempRet != 0) {
                if (ret == 0) {
                    ret = tempRet;
                }
            }
        }
        mPluginManager.reportApiEvent("resumeAllEffects", ret);
        return ret;
    }

    /**
     * 设置音效发送音量
     *
     * @param effectId 音效唯一id
     * @param volume   音量 单位 %
     * @return 0 成功，其他为错误码
     */
    @Override
    public int setEffectSendVolume(int effectId, int volume) {
        Trace.i("NERtcImpl", "setEffectSendVolume: " + effectId + " volume: " + volume);
        // Returns 30005 with no engine and 30003 for an unknown id; otherwise 0 regardless of the
        // engine call, with no plugin report.
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "setEffectSendVolume failed sdk uninitialized !");
            return 30005;
        }
        final RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
        if (audioMixingTask == null) {
            Trace.e("NERtcImpl", "setEffectSendVolume failed, effectId does not exist");
            return 30003;
        }
        // Only this effect changes; the mixing default volumes are not touched.
        mRtcEngine.setMixSendVolume(audioMixingTask.taskId, sdkVolumeToLavaVolume(volume));
        audioMixingTask.sendVolume = volume;

        return 0;
    }

    /**
     * 获取音效发送音量
     *
     * @param effectId 音效唯一id
     * @return 失败时为错误码，否则为音量 单位 %
     */
    @Override
    public int getEffectSendVolume(int effectId) {
        Trace.i("NERtcImpl", "getEffectSendVolume: " + effectId);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "getEffectSendVolume failed sdk uninitialized !");
            return 30005;
        }
        final RtcAudioTask audioMixingTask = mAudioEffectTasks.get(effectId);
        if (audioMixingTask == null) {
            Trace.e("NERtcImpl", "getEffectSendVolume failed, effectId does not exist");
            return 30003;
        }
        // Read from the engine in 0..255 and scaled back with truncation, so 50 reads back as 49;
        // errors return 30005 or 30003 in the same int.
        final int vol = mRtcEngine.getMixSendVolume(audioMixingTask.taskId);

        return lavaVolumeToSdkVolume(vol);
    }

}
