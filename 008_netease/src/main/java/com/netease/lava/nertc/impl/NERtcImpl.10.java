/*
 * Copies per-device compatibility settings from Compat into an RTCEngineConfig: audio processing
 * types, video preprocessing, 1V1 mode, and optional hardware H.264/H.265 encoder and decoder
 * factories. setCompat reads mEncodeMode, mDecodeMode, mH265Enabled, mConfigParam and
 * audioAPIEngineConfig, so these must be set before it runs. It writes back mHWEncode, mHWDecode
 * and useGlFinish. onAudioDeviceChanged keeps the last seen device and output route so that only
 * real changes reach the engine and the app callback. enableEarBackInternal uses the task's paused
 * flag to add or remove the ear-back mix task only when its state actually changes.
 */
package com.netease.lava.nertc.impl;
import android.os.Build;
import android.os.Handler;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioSDKAPIEngineConfig;
import com.netease.lava.api.model.RTCEngineConfig;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.lava.video.VideoHwHelper;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.CompatVideoCodecInfo;
import com.netease.lava.webrtc.HardwareVideoDecoderFactory;
import com.netease.lava.webrtc.HardwareVideoEncoderFactory;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.VideoDecoderFactory;
import com.netease.lava.webrtc.VideoEncoderFactory;
import java.util.Set;

public class NERtcImpl extends NERtcEx implements
        ILavaRTCEngineSink,
        ILavaRTCAudioDeviceObserver,
        NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback {


    /**
     * Target of postOnUI; while it is null, posted runnables are dropped without running.
     */
    private Handler mUIHandler;
    /**
     * Null-checked before each use in the audio paths below, so device callbacks that arrive
     * before the engine exists still update the tracked state.
     */
    private ILavaRtcEngine mRtcEngine;
    private NERtcOption mOption;
    /**
     * Set to true by setCompat once a hardware encoder factory is installed; no code here sets it
     * back to false.
     */
    private boolean mHWEncode = false;
    private boolean mHWDecode = false;
    /**
     * In setCompat, mode 1 skips all encoder compat handling, and mode 2 forces a hardware factory
     * even when both compat flags stay off.
     */
    private int mEncodeMode = 0; //encode mode,0: default, 1: software, 2: hardware
    /**
     * Same effect as mEncodeMode, applied to the decoder branch of setCompat.
     */
    private int mDecodeMode = 0; //decode mode,0: default, 1: software, 2: hardware
    /**
     * When false, setCompat never reads the H.265 encode or decode compat keys.
     */
    private boolean mH265Enabled = false; //video encode/decode param. Indicates whether h265 encoding/decoding is enabled globally or not
    /**
     * setCompat reads isUserEnable1V1Mode from here.
     */
    private final RtcConfigParam mConfigParam = new RtcConfigParam();
    /**
     * Its paused flag records whether the task is currently removed from mixing;
     * enableEarBackInternal flips it only after the engine call succeeds.
     */
    private RtcAudioTask mAudioEarBackTask;
    /**
     * Starts at -1, so the first callback with any real device counts as a device change.
     */
    private int currentAudioDevice = -1;
    /**
     * Starts at -1, which is also the route given to unmapped devices, so an unmapped first device
     * is not treated as a route change.
     */
    private int rtcAudioOutputRoute = -1;
    /**
     * Its AEC, AGC and NS enable flags gate the matching compat types; a disabled module always
     * gets type 0.
     */
    private RTCAudioSDKAPIEngineConfig audioAPIEngineConfig = new RTCAudioSDKAPIEngineConfig();
    /**
     * Changed only by the compat key in setCompat; false when that key is absent.
     */
    private boolean useGlFinish = false;

    /**
     * Almost every setting is guarded by Compat.contains, so a missing key leaves the config's own
     * default in place; the fallback passed to each adapt call matters only when the key exists
     * but cannot be adapted. The 1V1 block and the two settings at the end are read without that
     * guard.
     */
    private void setCompat(RTCEngineConfig config) {
        if (Compat.contains(CompatibleKey.DEVICE_THREAD_ENABLE)) {
            config.setDeviceThreadEnable(Compat.adaptBoolean(CompatibleKey.DEVICE_THREAD_ENABLE, false));
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_AEC_TYPE)) {
            // With AEC enabled and the key present, the compat value is used (fallback 2); with
            // AEC disabled the type is 0 whatever the key says. AGC and NS below follow the same
            // rule.
            config.setAudioAecType(audioAPIEngineConfig.isEnableAEC() ?
                    Compat.adaptInt(CompatibleKey.KEY_AUDIO_AEC_TYPE, 2) : 0);
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_AGC_TYPE)) {
            config.setAudioAgcType(audioAPIEngineConfig.isEnableAGC() ?
                    Compat.adaptInt(CompatibleKey.KEY_AUDIO_AGC_TYPE, 1) : 0);
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_NS_TYPE)) {
            config.setAudioNsType(audioAPIEngineConfig.isEnableNS() ?
                    Compat.adaptInt(CompatibleKey.KEY_AUDIO_NS_TYPE, 2) : 0);
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_NS_LEVEL)) {
            config.setAudioNsLevel(Compat.adaptInt(CompatibleKey.KEY_AUDIO_NS_LEVEL, 2));
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_IO_MODE)) {
            config.setAudioLayer(Compat.adaptInt(CompatibleKey.KEY_AUDIO_IO_MODE, 2));
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_MODE)) {
            config.setAudioModeType(Compat.adaptInt(CompatibleKey.KEY_AUDIO_MODE, -1));
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE)) {
            config.setAudioSource(Compat.adaptInt(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE, -1));
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_PLAYOUT_STREAM_TYPE)) {
            config.setAudioStreamType(Compat.adaptInt(CompatibleKey.KEY_AUDIO_PLAYOUT_STREAM_TYPE, -1));
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_PREPROCESS_GAIN)) {
            config.setPreProcessGainNear(Compat.adaptFloat(CompatibleKey.KEY_AUDIO_PREPROCESS_GAIN, 1.f));
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_NOISE_GATE_NEAR)) {
            config.setNoiseGateThresholdNear(Compat.adaptInt(CompatibleKey.KEY_AUDIO_NOISE_GATE_NEAR, 0));
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_NOISE_GATE_FAR)) {
            config.setNoiseGateThresholdFar(Compat.adaptInt(CompatibleKey.KEY_AUDIO_NOISE_GATE_FAR, 0));
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_NOISEIN_TYPE)) {
            config.setNoiseinType(Compat.adaptInt(CompatibleKey.KEY_AUDIO_NOISEIN_TYPE, 1));
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_APM_SUBMODULES_ENABLE)) {
            // The integer key maps to a boolean: 1 gives true, and any other value gives false.
            config.setAudio3ASubmodules(Compat.adaptInt(CompatibleKey.KEY_AUDIO_APM_SUBMODULES_ENABLE, 0)==1);
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_AEC_NLP_VALUE)) {
            config.setAudioApmAecNlpValue(Compat.adaptFloat(CompatibleKey.KEY_AUDIO_AEC_NLP_VALUE, 0.f));
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_FAR_FIXED_GAIN)) {
            config.setAudioFarFixedGain(Compat.adaptFloat(CompatibleKey.KEY_AUDIO_FAR_FIXED_GAIN, 1.f));
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_APM_SAGC_TYPE)) {
            config.setAudioApmSagcType(Compat.adaptInt(CompatibleKey.KEY_AUDIO_APM_SAGC_TYPE, 1));
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_APM_CNG_LEVEL)) {
            config.setAudioApmCngLevel(Compat.adaptInt(CompatibleKey.KEY_AUDIO_APM_CNG_LEVEL, 1));
        }

        if (Compat.contains(CompatibleKey.KEY_VIDEO_CAMERA_FPS)) {
            config.setFpsPerRes(Compat.adaptString(CompatibleKey.KEY_VIDEO_CAMERA_FPS, null));
        }

        if (Compat.contains(CompatibleKey.KEY_VIDEO_ENABLE_FORMAT_CONVERT)) {
            config.setCaptureFormatConvert(Compat.adaptBoolean(CompatibleKey.KEY_VIDEO_ENABLE_FORMAT_CONVERT, true));
        }

        if (Compat.contains(CompatibleKey.KEY_VIDEO_BEAUTY_GLFINISH)) {
            useGlFinish = Compat.adaptBoolean(CompatibleKey.KEY_VIDEO_BEAUTY_GLFINISH, false);
            Trace.i("NERtcImpl", "setCompat,useGlFinish: " + useGlFinish);
        }

        // 1V1 mode
        boolean configEnable1v1 = Compat.adaptBoolean(CompatibleKey.KEY_1V1_MODEL_ENABLE, true);
        Trace.i("NERtcImpl" , "setCompat config enable 1v1 : " + configEnable1v1
                + ", user setting : " + mConfigParam.isUserEnable1V1Mode);
        // Read without a contains guard and with a fallback of true, so when the key is missing
        // the user's setting alone decides. Both must be true to enable 1V1 mode.
        config.set1V1Mode(mConfigParam.isUserEnable1V1Mode && configEnable1v1);

        if(Compat.contains(CompatibleKey.KEY_EXT_MODULE_EID)) {
            boolean isEidEnabled = Compat.adaptBoolean(CompatibleKey.KEY_EXT_MODULE_EID, false);
            Trace.i("NERtcImpl", "setCompat config isEidEnabled: " + isEidEnabled);
            config.setEidEnabled(isEidEnabled);
        }

        //video pre processing
        if(Compat.contains(CompatibleKey.KEY_VIDEO_FACE_BEAUTY_LOWLEVEL_DEVICE)) {
            // Beauty, preprocessing and watermark settings are passed through as read and do not
            // affect the codec choices below.
            config.setLowlevelDevice(Compat.adaptBoolean(CompatibleKey.KEY_VIDEO_FACE_BEAUTY_LOWLEVEL_DEVICE, false));
        }

        if(Compat.contains(CompatibleKey.KEY_VIDEO_PREPROCESS_TYPE)) {
            int videoPreProcessType = Compat.adaptInt(CompatibleKey.KEY_VIDEO_PREPROCESS_TYPE, 0);
            Trace.i("NERtcImpl", "setCompat config videoPreProcessType: " + videoPreProcessType);
            config.setVideoPreProcessType(videoPreProcessType);
        }

        //watermark
        if(Compat.contains(CompatibleKey.KEY_VIDEO_ENABLE_WATERMARK)) {
            int videoEnableWatermark = Compat.adaptInt(CompatibleKey.KEY_VIDEO_ENABLE_WATERMARK, 0);
            Trace.i("NERtcImpl", "setCompat config videoEnableWatermark: " + videoEnableWatermark);
            config.setVideoEnableWatermark(videoEnableWatermark);
        }

        // Software mode (1) skips the whole block, so no encoder factory is set and mHWEncode
        // keeps its earlier value.
        if(mEncodeMode != 1) {
            //video encode config
            if (mH265Enabled && Compat.contains(CompatibleKey.KEY_VIDEO_H265_ENCODE_TYPE)) {
                int type = Compat.adaptInt(CompatibleKey.KEY_VIDEO_H265_ENCODE_TYPE, 0);
                // The H.265 hardware flag is set only on API level N or newer; on older devices
                // the config keeps its default.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Trace.i("NERtcImpl", "setCompatConfig H265 Encode Type: " + type);
                    config.setCompatConfigForVideoH265HWEncode(type==1);
                }
            }

            if (Compat.contains(CompatibleKey.KEY_VIDEO_ENCODE_TYPE)) {
                int type = Compat.adaptInt(CompatibleKey.KEY_VIDEO_ENCODE_TYPE, 0);
                // Requires a hardware H.264 encoder and SoC support for the current 1V1 mode.
                // get1V1Mode returns the value set earlier in this method, so the 1V1 block must
                // stay above this point.
                if(VideoHwHelper.hasH264HwEncoder() && VideoHwHelper.isSocSupportedCompat(config.get1V1Mode(),true)) {
                    Trace.i("NERtcImpl", "setCompatConfig H264 Encode Type: " + type);
                    config.setCompatConfigForVideoH264HWEncode(type == 1);
                }
            }

            //set hardware encoder param according to encode mode or compat config
            if(config.isCompatConfigForVideoH264HWEncode() || config.isCompatConfigForVideoH265HWEncode() || mEncodeMode == 2){
                // Runs when either compat flag turned on hardware encoding or mode 2 forces it.
                // Each key that is present is written to the config and then copied into
                // encoderCompatInfo through the config getter, so both hold the same value.
                CompatVideoCodecInfo encoderCompatInfo = new CompatVideoCodecInfo();
                if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_NAME)) {
                    config.setHwEncoderName(Compat.adaptString(CompatibleKey.KEY_VIDEO_HW_ENCODER_NAME, null));
                    encoderCompatInfo.setCodecName(config.getHwEncoderName());
                }
                if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_SURFACE_COLOR_FORMAT)) {
                    config.setHwSurfaceEnColorFormat(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_SURFACE_COLOR_FORMAT, -1));
                    encoderCompatInfo.setEnSurfaceColorFormat(config.getHwSurfaceEnColorFormat());
                }
                if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_YUV_COLOR_FORMAT)) {
                    config.setHwYuvEnColorFormat(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_YUV_COLOR_FORMAT, -1));
                    encoderCompatInfo.setEnYUVColorFormat(config.getHwYuvEnColorFormat());
                }
                if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_KEYFRAME_INTERVAL_SEC)) {
                    config.setHwKeyFrameIntervalSec(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_KEYFRAME_INTERVAL_SEC, -1));
                    encoderCompatInfo.setKeyFrameIntervalSec(config.getHwKeyFrameIntervalSec());
                }
                if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_INIT_DROPFRAME_COUNT)) {
                    // This drop-frame count goes only to the config and is not copied into
                    // encoderCompatInfo.
                    config.setInitHwEncoderDropFrame(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_INIT_DROPFRAME_COUNT, -1));
                }
                if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_FORCE_KEYFRAME_INTERVAL_MS)) {
                    config.setHwForceKeyFrameIntervalMs(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_FORCE_KEYFRAME_INTERVAL_MS, -1));
                    encoderCompatInfo.setForceKeyFrameIntervalMs(config.getHwForceKeyFrameIntervalMs());
                }
                if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_BITRATE_ADJUST_SECOND)) {
                    config.setBrAdjustSecond(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_BITRATE_ADJUST_SECOND, -1));
                    encoderCompatInfo.setBrAdjustSecond(config.getBrAdjustSecond());
                }
                if(Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_BR_ADJUSTER)) {
                    config.setHwEncoderBrAdjuster(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_BR_ADJUSTER, -1));
                    encoderCompatInfo.setEnBrAdjuster(config.getHwEncoderBrAdjuster());
                }

                // Dereferences mOption, so mOption must be non-null whenever a hardware encoder
                // factory is built.
                VideoEncoderFactory encoderFactory = new HardwareVideoEncoderFactory(getEglBaseContext(mOption.eglContext), encoderCompatInfo);
                config.setEncoderFactory(encoderFactory);
                mHWEncode = true;
                Trace.i("NERtcImpl", "Created HW video EncoderFactory");
            }
        }

        // Mirrors the encoder branch: software decode mode (1) skips it, and mode 2 forces a
        // hardware decoder factory.
        if(mDecodeMode != 1) {
            //video decode config
            if (mH265Enabled && Compat.contains(CompatibleKey.KEY_VIDEO_H265_DECODE_TYPE)) {
                int type = Compat.adaptInt(CompatibleKey.KEY_VIDEO_H265_DECODE_TYPE, 0);
                // As with encoding, the H.265 hardware decode flag is applied only on API level N
                // or newer.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Trace.i("NERtcImpl", "setCompatConfig H265 Decode Type: " + type);
                    config.setCompatConfigForVideoH265HWDecode(type==1);
                }
            }

            if (Compat.contains(CompatibleKey.KEY_VIDEO_DECODE_TYPE)) {
                int type = Compat.adaptInt(CompatibleKey.KEY_VIDEO_DECODE_TYPE, 0);
                // The second argument to isSocSupportedCompat is false here and true in the
                // encoder check.
                if(VideoHwHelper.hasH264HwDecoder() && VideoHwHelper.isSocSupportedCompat(config.get1V1Mode(),false)) {
                    Trace.i("NERtcImpl", "setCompatConfig H264 Decode Type: " + type);
                    config.setCompatConfigForVideoH264HWDecode(type==1);
                }
            }

            //set hardware decoder param according to decode mode or compat config
            if (config.isCompatConfigForVideoH264HWDecode() || config.isCompatConfigForVideoH265HWDecode() || mDecodeMode == 2) {
                // As in the encoder branch, the values that are present go to the config first and
                // are then copied into decoderCompatInfo; the texture flag is stored only in the
                // config.
                CompatVideoCodecInfo decoderCompatInfo = new CompatVideoCodecInfo();
                if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_DECODER_NAME)) {
                    config.setHwDecoderName(Compat.adaptString(CompatibleKey.KEY_VIDEO_HW_DECODER_NAME, null));
                    decoderCompatInfo.setCodecName(config.getHwDecoderName());
                }
                if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_DECODER_COLOR_FORMAT)) {
                    config.setHwDeColorForamt(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_DECODER_COLOR_FORMAT, -1));
                    decoderCompatInfo.setDecoderColorFormat(config.getHwDeColorFormat());
                }
                if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_DECODER_INIT_DROPFRAME_COUNT)) {
                    config.setInitHwDecoderDropFrame(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_DECODER_INIT_DROPFRAME_COUNT, -1));
                    decoderCompatInfo.setInitDropFrameCount(config.getInitHwDecoderDropFrame());
                }
                if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_DECODER_TEXTURE_DELAY_TIME)) {
                    config.setHwDecodeTextureDelayTime(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_DECODER_TEXTURE_DELAY_TIME, 0));
                    decoderCompatInfo.setTextureDelayTimeMs(config.getHwDecodeTextureDelayTime());
                }
                if (Compat.contains(CompatibleKey.KEY_HW_DECODER_TEXTURE)) {
                    config.setHwDecoderUseTexture(Compat.adaptBoolean(CompatibleKey.KEY_HW_DECODER_TEXTURE, false));
                }
                // The decoder gets the EGL context only when texture output is enabled and
                // otherwise gets null. The texture key is read just above, so it must be applied
                // before this line.
                VideoDecoderFactory decoderFactory = new HardwareVideoDecoderFactory(config.isHwDecoderUseTexture() ? getEglBaseContext(mOption.eglContext) : null, decoderCompatInfo);
                config.setDecoderFactory(decoderFactory);
                mHWDecode = true;
                Trace.i("NERtcImpl", "Created HW video DecoderFactory");
            }
        }

        if (Compat.contains(CompatibleKey.KEY_VIDEO_CAMERA_TYPE)) {
            // Camera type and high-quality settings apply whatever the encode and decode modes
            // are.
            config.setCameraType(Compat.adaptInt(CompatibleKey.KEY_VIDEO_CAMERA_TYPE, 1));
        }

        if(Compat.contains(CompatibleKey.KEY_VIDEO_CAMERA_HIGH_QUALITY)) {
            config.setCameraHighQuality(Compat.adaptBoolean(CompatibleKey.KEY_VIDEO_CAMERA_HIGH_QUALITY, false));
        }

        // Read without contains, so when the keys are missing the fallbacks apply: 0 for the start
        // delay and 12000 for the Bluetooth SCO timeout.
        config.setAudioManagerStartDelay(Compat.adaptInt(CompatibleKey.KEY_START_AUDIO_MANAGER_DELAY, 0));
        config.setBluetoothTimeoutMs(Compat.adaptInt(CompatibleKey.KEY_BLUETOOTH_SCO_TIMEOUT, 12000));
    }

    /**
     * Runs nothing when no UI handler is set.
     */
    private void postOnUI(Runnable runnable) {
        if (mUIHandler != null) {
            mUIHandler.post(runnable);
        }
    }

    /**
     * The delay is passed to postDelayed, which takes milliseconds; nothing runs if the handler is
     * null.
     */
    private void postOnUI(Runnable runnable, int delay) {
        if (mUIHandler != null) {
            mUIHandler.postDelayed(runnable, delay);
        }
    }

    /**
     * Tracks two separate changes. A route change pushes the route to the engine and reports it; a
     * device change updates ear-back and notifies the app. Example: device 3 stays selected but
     * A2DP turns on, so the route moves from 3 to 5. The engine and the report see the new route,
     * but the app callback does not fire.
     */
    @Override
    public void onAudioDeviceChanged(int selectedAudioDevice, Set<Integer> availableAudioDevices, boolean hasExternalMic) {

        // Computed before currentAudioDevice is overwritten; the order is required for the
        // comparison.
        boolean audioDeviceChanged = currentAudioDevice != selectedAudioDevice;

        currentAudioDevice = selectedAudioDevice;

        // map the selected audio device to the engine's output route
        int audioOutputRoute = -1;
        // Mapping: device 0 to route 0, 2 to 1, 1 to 2, and 3 to 5 with A2DP or 3 without it; any
        // other device keeps route -1.
        if (selectedAudioDevice == 0) {
            audioOutputRoute = 0;
        } else if (selectedAudioDevice == 2) {
            audioOutputRoute = 1;
        } else if (selectedAudioDevice == 1) {
            audioOutputRoute = 2;
        } else if (selectedAudioDevice == 3) {
            // Without an engine, A2DP cannot be queried, so device 3 falls back to route 3.
            boolean isA2dp = mRtcEngine != null && mRtcEngine.isBlueToothInA2DP();
            audioOutputRoute = isA2dp ? 5 : 3;
        }

        boolean outputRouteChanged = rtcAudioOutputRoute != audioOutputRoute;
        rtcAudioOutputRoute = audioOutputRoute;
        Trace.i("NERtcImpl", "onAudioDeviceChanged, audio device：" + selectedAudioDevice + " , output route: " +
                audioOutputRoute + " , external mic : " + hasExternalMic);

        if (outputRouteChanged) {
            if (mRtcEngine != null) {
                // An unmapped device passes -1 here whenever the previous route was a mapped one.
                mRtcEngine.setAudioOutputDevice(audioOutputRoute);
            }
            reportAudioDeviceChange(selectedAudioDevice, hasExternalMic);
        }

        if (audioDeviceChanged) {
            // Ear-back is enabled only when isWiredHead reports true after a device change and is
            // removed otherwise; route-only changes leave it as it was.
            enableEarBackInternal(isWiredHead());
            // skip the device change callback while a last-mile probe test is running
            NERtcCallbackEx callbackEx = getCallbackEx();
            // The else branch also runs when no extended callback is registered, which is why the
            // log prints callbackEx.
            if (!isLastmileProbeTesting() && callbackEx != null) {
                callbackEx.onAudioDeviceChanged(selectedAudioDevice);
            } else {
                Trace.w("NERtcImpl", "ignore onAudioDeviceChanged when last-mile probe testing , callbackEx: " + callbackEx);
            }
        }
    }

    /**
     * Does nothing when the task or engine is missing or the task is already in the requested
     * state (paused equals !enable). Enabling creates the mixing task first; a nonzero result
     * returns early with paused still true, so a later call will try again.
     */
    private void enableEarBackInternal(boolean enable) {
        RtcAudioTask earBackTask = mAudioEarBackTask;
        if (earBackTask == null || mRtcEngine == null) {
            return;
        }
        if (earBackTask.paused == !enable) {
            return;
        }
        Trace.i("NERtcImpl", "enableEarBackInternal , enable : " + enable);
        if (enable) {
            int ret = createAudioMixingTask(earBackTask, "enableEarBackInternal failed: ");
            if (ret != 0) {
                return;
            }

            // Adds the mix only after the mixing task was created successfully.
            mRtcEngine.addMixTask(earBackTask.taskId);
        } else {
            mRtcEngine.removeMixTask(earBackTask.taskId);
        }
        // Updated last, so the flag changes only after an add or remove call has been made.
        earBackTask.paused = !enable;
    }

}
