/*
 * Copies per-device compatibility settings into an engine config, runs work on the main thread,
 * maps audio device changes to engine output routes, and starts or stops the ear-monitoring mix
 * task. setCompat reads most keys only when Compat.contains reports them, and the mHWEncode,
 * mHWDecode and mH265Enabled flags choose which hardware codec branch runs. onAudioDeviceChanged
 * keeps the last device and route in fields and pushes route changes to mRtcEngine. On a device
 * change it calls enableEarBackInternal, which uses createAudioMixingTask to clamp and register
 * the task; the task's paused flag keeps it from being added or removed twice.
 */
package com.netease.lava.nertc.impl;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.INativeApiBridge;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioSDKAPIConfig;
import com.netease.lava.api.model.RTCEngineConfig;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatDeviceInfo;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import java.util.Set;

public class NERtcImpl extends NERtcEx implements
        ILavaRTCEngineSink,
        ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver,
        CameraVideoCapturer.AreaFocusCallback,
        ILavaRTCStatsReportCallback,
        INativeApiBridge {
    /**
     * Engine handle that the audio paths call into; every use here is guarded by a null check, so
     * calls made before it is set do nothing.
     */
    private ILavaRtcEngine mRtcEngine;
    /**
     * Target for posts made off the main thread; while it is null, postOnUI drops such runnables
     * without running them.
     */
    private Handler mUIHandler;
    /**
     * Together with mHWDecode and mH265Enabled, this selects which hardware codec branch setCompat
     * takes.
     */
    private boolean mHWEncode = false;
    private boolean mHWDecode = false;
    private boolean mH265Enabled = false;
    /**
     * Ear-monitoring mix task; its paused flag records whether it is currently registered with the
     * engine.
     */
    private RtcAudioTask mAudioEarBackTask;
    /**
     * Starts at -1, so the first callback counts as a device change unless the reported device is
     * itself -1.
     */
    private int currentAudioDevice = -1;
    /**
     * Last route pushed to the engine; -1 is also the route given to any device outside 0 to 3.
     */
    private int rtcAudioOutputRoute = -1;
    /**
     * Only takes effect when the compat 1v1 key also allows it; the two are ANDed at the end of
     * setCompat.
     */
    private boolean userEnable1V1Mode = false;
    /**
     * Its AEC, AGC and NS flags decide whether the compat type or 0 is written for each module.
     */
    private RTCAudioSDKAPIConfig audioAPIConfig = new RTCAudioSDKAPIConfig();
    //美颜滤镜处理结束时是否调用glFinish
    private boolean useGlFinish ;
    /**
     * 将SDK的兼容初始化配置传递给RTC引擎
     */
    private void setCompat(RTCEngineConfig config) {
        // This instance is used only for the MediaTek vendor check in the H.264 decode branch.
        CompatDeviceInfo deviceInfo = CompatDeviceInfo.getInstance(GlobalRef.applicationContext);
        // When AEC is disabled, 0 is written no matter what the compat table holds; the AGC and NS
        // blocks below follow the same rule.
        if(Compat.contains(CompatibleKey.KEY_AUDIO_AEC_TYPE)) {
            config.setAudioAecType(
                    audioAPIConfig.isEnableAEC() ? Compat.adaptInt(CompatibleKey.KEY_AUDIO_AEC_TYPE, 2): 0);
        }
        if(Compat.contains(CompatibleKey.KEY_AUDIO_AGC_TYPE)) {
            config.setAudioAgcType(
                    audioAPIConfig.isEnableAGC() ? Compat.adaptInt(CompatibleKey.KEY_AUDIO_AGC_TYPE, 1) : 0);
        }
        if(Compat.contains(CompatibleKey.KEY_AUDIO_NS_TYPE)) {
            config.setAudioNsType(
                    audioAPIConfig.isEnableNS() ? Compat.adaptInt(CompatibleKey.KEY_AUDIO_NS_TYPE, 2) : 0);
        }
        if(Compat.contains(CompatibleKey.KEY_AUDIO_NS_LEVEL))
            config.setAudioNsLevel(                 Compat.adaptInt(CompatibleKey.KEY_AUDIO_NS_LEVEL, 2));
        if(Compat.contains(CompatibleKey.KEY_AUDIO_IO_MODE))
            config.setAudioLayer(                   Compat.adaptInt(CompatibleKey.KEY_AUDIO_IO_MODE, 2));
        if(Compat.contains(CompatibleKey.KEY_AUDIO_MODE))
            config.setAudioModeType(                Compat.adaptInt(CompatibleKey.KEY_AUDIO_MODE, -1));
        if(Compat.contains(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE))
            config.setAudioSource(                  Compat.adaptInt(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE, -1));
        if(Compat.contains(CompatibleKey.KEY_AUDIO_PLAYOUT_STREAM_TYPE))
            config.setAudioStreamType(              Compat.adaptInt(CompatibleKey.KEY_AUDIO_PLAYOUT_STREAM_TYPE, -1));
        if(Compat.contains(CompatibleKey.KEY_AUDIO_PREPROCESS_GAIN))
            config.setPreProcessGainNear(           Compat.adaptFloat(CompatibleKey.KEY_AUDIO_PREPROCESS_GAIN, 1.0f));

        if(Compat.contains(CompatibleKey.KEY_AUDIO_NOISE_GATE_NEAR))
            config.setNoiseGateThresholdNear(       Compat.adaptInt(CompatibleKey.KEY_AUDIO_NOISE_GATE_NEAR, 0));
        if(Compat.contains(CompatibleKey.KEY_AUDIO_NOISE_GATE_FAR))
            config.setNoiseGateThresholdFar(        Compat.adaptInt(CompatibleKey.KEY_AUDIO_NOISE_GATE_FAR, 0));
        if(Compat.contains(CompatibleKey.KEY_AUDIO_NOISEIN_TYPE))
            config.setNoiseinType(                  Compat.adaptInt(CompatibleKey.KEY_AUDIO_NOISEIN_TYPE, 1));
        // Only a stored value of exactly 1 enables the submodules; any other integer yields false.
        if(Compat.contains(CompatibleKey.KEY_AUDIO_APM_SUBMODULES_ENABLE))
            config.setAudio3ASubmodules(            Compat.adaptInt(CompatibleKey.KEY_AUDIO_APM_SUBMODULES_ENABLE, 0) == 1);
        if(Compat.contains(CompatibleKey.KEY_AUDIO_AEC_NLP_VALUE))
            config.setAudioApmAecNlpValue(          Compat.adaptFloat(CompatibleKey.KEY_AUDIO_AEC_NLP_VALUE, 0f));
        if(Compat.contains(CompatibleKey.KEY_AUDIO_FAR_FIXED_GAIN))
            config.setAudioFarFixedGain(            Compat.adaptFloat(CompatibleKey.KEY_AUDIO_FAR_FIXED_GAIN, 1f));
        if(Compat.contains(CompatibleKey.KEY_AUDIO_APM_SAGC_TYPE))
            config.setAudioApmSagcType(             Compat.adaptInt(CompatibleKey.KEY_AUDIO_APM_SAGC_TYPE, 1));
        if(Compat.contains(CompatibleKey.KEY_AUDIO_APM_CNG_LEVEL))
            config.setAudioApmCngLevel(             Compat.adaptInt(CompatibleKey.KEY_AUDIO_APM_CNG_LEVEL, 1));
        if(Compat.contains(CompatibleKey.KEY_VIDEO_CAMERA_FPS))
            config.setFpsPerRes(                    Compat.adaptString(CompatibleKey.KEY_VIDEO_CAMERA_FPS, null));

        // H.264-only encode path. A compat encode type of 1 turns on hardware encoding and applies
        // the tuning keys below. Any other type skips the tuning and sets hardware encode to
        // false, as does a missing key.
        if(mHWEncode && !mH265Enabled) {
            if(Compat.contains(CompatibleKey.KEY_VIDEO_ENCODE_TYPE)) {
                int type = Compat.adaptInt(CompatibleKey.KEY_VIDEO_ENCODE_TYPE, 0);
                if(type == 1) {
                    if(Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_NAME))
                        config.setHwEncoderName(            Compat.adaptString(CompatibleKey.KEY_VIDEO_HW_ENCODER_NAME, null));
                    if(Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_SURFACE_COLOR_FORMAT))
                        config.setHwSurfaceEnColorFormat(   Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_SURFACE_COLOR_FORMAT, -1));
                    if(Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_YUV_COLOR_FORMAT))
                        config.setHwYuvEnColorFormat(       Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_YUV_COLOR_FORMAT, -1));
                    if(Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_PROFILE))
                        config.setHwProfile(                Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_PROFILE, -1));
                    if(Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_LEVEL))
                        config.setHwLevel(                  Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_LEVEL, -1));
                    if(Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_INIT_DROPFRAME_COUNT))
                        config.setInitHwDecoderDropFrame(   Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_INIT_DROPFRAME_COUNT, -1));
                    if(Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_KEYFRAME_INTERVAL_SEC))
                        config.setHwKeyFrameIntervalSec(    Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_KEYFRAME_INTERVAL_SEC, -1));
                    if(Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_FORCE_KEYFRAME_INTERVAL_MS))
                        config.setHwForceKeyFrameIntervalMs(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_FORCE_KEYFRAME_INTERVAL_MS, -1));
                    if(Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_BR_ADJUSTER))
                        config.setHwEncoderBrAdjuster(      Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_BR_ADJUSTER, -1));
                }
                config.setVideoHwEncode(type == 1);
            } else
                config.setVideoHwEncode(false);
        }

        // Decode counterpart of the encode path above. Decode type 1 enables hardware decoding
        // with the decoder keys; otherwise hardware decoding is set to false.
        if(mHWDecode && !mH265Enabled) {
            if(Compat.contains(CompatibleKey.KEY_VIDEO_DECODE_TYPE)) {
                int type = Compat.adaptInt(CompatibleKey.KEY_VIDEO_DECODE_TYPE, 0);
                if(type == 1) {
                    if(Compat.contains(CompatibleKey.KEY_VIDEO_HW_DECODER_NAME))
                        config.setHwDecoderName(    Compat.adaptString(CompatibleKey.KEY_VIDEO_HW_DECODER_NAME ,null));
                    if(Compat.contains(CompatibleKey.KEY_VIDEO_HW_DECODER_COLOR_FORMAT))
                        config.setHwDeColorForamt(  Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_DECODER_COLOR_FORMAT ,-1));
                    if(Compat.contains(CompatibleKey.KEY_HW_DECODER_TEXTURE)){
                        boolean enableTexture = Compat.adaptBoolean(CompatibleKey.KEY_HW_DECODER_TEXTURE,false);
                        config.setHwDecoderUseTexture(enableTexture);
                    }
                    if(Compat.contains(CompatibleKey.KEY_VIDEO_HW_DECODER_INIT_DROPFRAME_COUNT))
                        config.setInitHwDecoderDropFrame(   Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_DECODER_INIT_DROPFRAME_COUNT, -1));
                    if(Compat.contains(CompatibleKey.KEY_VIDEO_HW_DECODER_TYPE_NAME))
                        config.setDecoderTypeName(Compat.adaptString(CompatibleKey.KEY_VIDEO_HW_DECODER_TYPE_NAME, null));
                    // The MediaTek video-talk flag is applied only when the device vendor check
                    // passes, even if the key is present.
                    if (deviceInfo.isHardWareVendorMediaTek() && Compat.contains(CompatibleKey.KEY_VIDEO_HW_DECODER_MTK_SETVIDEOTALK)){
                        config.setMTKVideoTalk(Compat.adaptBoolean(CompatibleKey.KEY_VIDEO_HW_DECODER_MTK_SETVIDEOTALK, false));
                    }
                }
                config.setVideoHwDecode(type == 1);
            }
            else
                config.setVideoHwDecode(false);
        }

        // With H.265 on, hardware encode is always set to true, and separate flags record whether
        // the H.264 and H.265 hardware encoders are allowed.
        if(mHWEncode && mH265Enabled) {
            config.setVideoHwEncode(true);

            if(Compat.contains(CompatibleKey.KEY_VIDEO_ENCODE_TYPE)) {
                int type = Compat.adaptInt(CompatibleKey.KEY_VIDEO_ENCODE_TYPE, 0);
                config.setCompatConfigForVideoH264HWEncode(type == 1);
            } else
                config.setCompatConfigForVideoH264HWEncode(false);

            // H.265 hardware encode needs all of: type 1, API level 24 or higher, and a CPU name
            // containing "Qualcomm". For example, type 1 on API 23 gives false, and a null CPU
            // name also gives false.
            if(Compat.contains(CompatibleKey.KEY_VIDEO_H265_ENCODE_TYPE)) {
                int type = Compat.adaptInt(CompatibleKey.KEY_VIDEO_H265_ENCODE_TYPE, 0);
                if(type == 1) {
                    String deviceCpuName = CompatDeviceInfo.getInstance(GlobalRef.applicationContext).getCpuName();
                    if (Build.VERSION.SDK_INT >= 24 && deviceCpuName!=null && deviceCpuName.contains ( "Qualcomm" )) {
                        config.setCompatConfigForVideoH265HWEncode(true);
                    } else {
                        config.setCompatConfigForVideoH265HWEncode(false);
                    }
                }
                else
                    config.setCompatConfigForVideoH265HWEncode(false);
            } else
                config.setCompatConfigForVideoH265HWEncode(false);
            // In the H.265 path, the encoder tuning keys other than the bitrate adjuster are not
            // applied.
            if(Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_BR_ADJUSTER))
                config.setHwEncoderBrAdjuster(     Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_BR_ADJUSTER, -1));
        }

        // Mirrors the H.265 encode branch, but the CPU test differs: decoding is allowed for any
        // non-null CPU name that does not start with "MT".
        if(mHWDecode && mH265Enabled) {
            config.setVideoHwDecode(true);
            if(Compat.contains(CompatibleKey.KEY_VIDEO_DECODE_TYPE)) {
                int type = Compat.adaptInt(CompatibleKey.KEY_VIDEO_DECODE_TYPE, 0);
                config.setCompatConfigForVideoH264HWDecode(type == 1);
            } else
                config.setCompatConfigForVideoH264HWDecode(false);

            if(Compat.contains(CompatibleKey.KEY_VIDEO_H265_DECODE_TYPE)) {
                int type = Compat.adaptInt(CompatibleKey.KEY_VIDEO_H265_DECODE_TYPE, 0);
                if (type == 1) {
                    String deviceCpuName = CompatDeviceInfo.getInstance(GlobalRef.applicationContext).getCpuName();
                    if (Build.VERSION.SDK_INT >= 24 && deviceCpuName!=null && !deviceCpuName.startsWith("MT")) {
                        config.setCompatConfigForVideoH265HWDecode(true);
                    } else {
                        config.setCompatConfigForVideoH265HWDecode(false);
                    }
                } else
                    config.setCompatConfigForVideoH265HWDecode(false);
            } else
                config.setCompatConfigForVideoH265HWDecode(false);
        }

        if(Compat.contains(CompatibleKey.KEY_AUDIO_APM_HOW_LING_ENABLE))
            config.setHowlingEnable(    Compat.adaptInt(CompatibleKey.KEY_AUDIO_APM_HOW_LING_ENABLE, 0) == 1);
        if(Compat.contains(CompatibleKey.KEY_VIDEO_CAMERA_TYPE))
            config.setCameraType(       Compat.adaptInt(CompatibleKey.KEY_VIDEO_CAMERA_TYPE, 1));
        if(Compat.contains(CompatibleKey.KEY_VIDEO_CAMERA_HIGH_QUALITY))
            config.setCameraHighQuality(Compat.adaptBoolean(CompatibleKey.KEY_VIDEO_CAMERA_HIGH_QUALITY, false));
        if(Compat.contains(CompatibleKey.KEY_VIDEO_FACEBEAUTY_PROCESSOR_TYPE))
            config.setVideoFaceBeautyProcessorType( Compat.adaptInt(CompatibleKey.KEY_VIDEO_FACEBEAUTY_PROCESSOR_TYPE,0));

        if (Compat.contains(CompatibleKey.KEY_VIDEO_CAMERA_FPS_PREFER_UP_BOUND))
            config.setCameraFPSPrefer( Compat.adaptBoolean(CompatibleKey.KEY_VIDEO_CAMERA_FPS_PREFER_UP_BOUND,false) );

        if (Compat.contains(CompatibleKey.KEY_VIDEO_ADAPTER_THREAD))
            config.setAdapterThread(   Compat.adaptBoolean(CompatibleKey.KEY_VIDEO_ADAPTER_THREAD,true) );

        // Stored on this instance rather than in config. If the key is absent, the previous value
        // of useGlFinish is kept.
        if (Compat.contains(CompatibleKey.KEY_VIDEO_BEAUTY_GLFINISH)) {
            useGlFinish = Compat.adaptBoolean(CompatibleKey.KEY_VIDEO_BEAUTY_GLFINISH, false);
            Trace.i("NERtcImpl", "setCompat,useGlFinish: " + useGlFinish);
        }
        //1v1模式 配置
        boolean configEnable1v1 = Compat.adaptBoolean(CompatibleKey.KEY_1V1_MODEL_ENABLE, true);
        Trace.i("NERtcImpl", "Compat config enable 1v1 : " + configEnable1v1 + ", user setting : " + userEnable1V1Mode);
        config.set1V1Mode(userEnable1V1Mode && configEnable1v1);
    }

    /**
     * On the main thread the runnable runs at once, in order with the caller. Off it, the runnable
     * is posted if a handler exists. An exception from an inline run or from the post is logged,
     * not rethrown.
     */
    private void postOnUI(Runnable runnable){
        try{
            if(Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else if(mUIHandler != null) {
                mUIHandler.post(runnable);
            }
        }catch (Exception e){
            Trace.e("NERtcImpl", "postOnUI error, reason : " +  e.getMessage());
        }
    }
    /**
     * Cancels runnables queued by either postOnUI overload that have not run yet; does nothing
     * without a handler.
     */
    private void removeCallbacksOnUI(Runnable runnable) {
        if(mUIHandler != null) {
            mUIHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Unlike the other overload, this one always queues, even on the main thread, and does not
     * catch exceptions.
     */
    private void postOnUI(Runnable runnable, int delay) {
        if(mUIHandler != null) {
            mUIHandler.postDelayed(runnable, delay);
        }
    }

    @Override
    public void onAudioDeviceChanged(int selectedAudioDevice,
                                     Set< Integer> availableAudioDevices,
                                     boolean isExternalMicPlug) {

        // Computed before currentAudioDevice is overwritten, so the next callback compares against
        // this one.
        boolean audioDeviceChanged = currentAudioDevice != selectedAudioDevice;
        currentAudioDevice = selectedAudioDevice;

        //将设备切换为lava的音频输出模式
        int audioOutputRoute = -1;
        // Maps devices to routes: 0 to 0, 2 to 1, 1 to 2, and 3 to 3, or to 5 when the engine
        // reports Bluetooth A2DP. Any other device value gets -1.
        if(selectedAudioDevice == 0) {
            audioOutputRoute = 0;
        }else if(selectedAudioDevice == 2){
            audioOutputRoute = 1;
        }else if(selectedAudioDevice == 1){
            audioOutputRoute = 2;
        }else if(selectedAudioDevice == 3){
            boolean isA2dp = mRtcEngine != null && mRtcEngine.isBlueToothInA2DP();
            audioOutputRoute = isA2dp ? 5 :3;
        }

        // The route and the device change separately. Device 3 can keep its value while A2DP
        // toggles the route between 3 and 5. Two unmapped devices can both map to -1, giving a
        // device change with no route change.
        boolean outputRouteChanged = rtcAudioOutputRoute != audioOutputRoute;
        rtcAudioOutputRoute = audioOutputRoute;
        Trace.i("NERtcImpl", "onAudioDeviceChanged, audio device：" + selectedAudioDevice +
                        " , output route: " + audioOutputRoute  + " , external mic : " + isExternalMicPlug);
        // The engine output and the route-change report happen only when the route differs from
        // the one last pushed.
        if(outputRouteChanged) {
            if(mRtcEngine != null) {
                mRtcEngine.setAudioOutputDevice(audioOutputRoute);
            }

            reportAudioDeviceChange(selectedAudioDevice, isExternalMicPlug);
        }

        // Ear monitoring follows isWiredHead(), and listeners are told of the new device only when
        // the device value differs from the last one.
        if(audioDeviceChanged) { //只有设备变化后，切换监听
            enableEarBackInternal(isWiredHead());
            NERtcCallbackEx callbackEx = getCallbackEx();
            if(callbackEx != null) {
                callbackEx.onAudioDeviceChanged(selectedAudioDevice);
            }
        }
    }

    /**
     * 当前音频设备变化（接插耳机等），通知了监听任务启停
     * @param enable true ：启动，false ：停止
     */
    private void enableEarBackInternal(boolean enable) {
        // Returns without touching paused, so a later call retries once the task and engine exist.
        if(mAudioEarBackTask == null || mRtcEngine == null) return;
        // paused equal to !enable means the task is already in the requested state. For example,
        // enable true with paused false returns here.
        if(mAudioEarBackTask.paused == !enable) {
            return; // 通知事件未变化
        }

        Trace.i("NERtcImpl", "enableEarBackInternal , enable : " + enable);
        if(enable) {
            //创建音频混音任务
            int ret = createAudioMixingTask(mAudioEarBackTask, "enableEarBackInternal failed: ");
            if(ret != 0) {
                return;
            }
            // Registers the id that createAudioMixingTask just stored in taskId.
            mRtcEngine.addMixTask(mAudioEarBackTask.taskId);
        } else {
            // Stopping only removes the task; the next enable creates a new engine task and
            // replaces taskId.
            mRtcEngine.removeMixTask(mAudioEarBackTask.taskId);
        }
        // Reached only after the add or remove succeeded, so paused matches what the engine holds.
        mAudioEarBackTask.paused = !enable;
    }

    /**
     * 创建混音任务
     */
    private int createAudioMixingTask(RtcAudioTask audioMixingTask, String logHint) {
        // Clamps the progress interval into 100 to 10000 ms, with 0 meaning 1000. For example, 50
        // or any negative value becomes 100, 20000 becomes 10000, and 500 stays 500.
        if(audioMixingTask.progressInterval == 0) {
            audioMixingTask.progressInterval = 1000; //无效时默认1000ms
        } else if(audioMixingTask.progressInterval < 100) {
            audioMixingTask.progressInterval = 100;
        } else if(audioMixingTask.progressInterval > 10000){
            audioMixingTask.progressInterval = 10000;
        }

        // Callers check that mRtcEngine is non-null. Send and playback volumes are converted with
        // sdkVolumeToLavaVolume before they reach the engine.
        long ret = mRtcEngine.createAudioMixTask(
                audioMixingTask.type,
                audioMixingTask.path,
                audioMixingTask.sendEnabled,
                sdkVolumeToLavaVolume(audioMixingTask.sendVolume),
                audioMixingTask.playbackEnabled,
                sdkVolumeToLavaVolume(audioMixingTask.playbackVolume) ,
                audioMixingTask.currentTimestampMs,
                audioMixingTask.sendWitchAudioType,
                audioMixingTask.progressInterval);
        // A negative result is an error code from the engine. It is logged with the caller's hint
        // and returned, and taskId is left unchanged.
        if (ret < 0) {
            Trace.e("NERtcImpl", logHint + ret);
            return (int) ret;
        }
        // A non-negative result is the new task id, and 0 tells the caller that creation
        // succeeded.
        audioMixingTask.taskId = ret;
        return 0;
    }

}
