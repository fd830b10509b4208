/*
 * Connects the app-facing SDK to the native engine held in mRtcEngine. It binds NERtcVideoView
 * renders to the engine's shared EGL context on the UI thread and releases them when a user is
 * cleared, and a per-stream listener records render and receive fps. setCompat copies per-device
 * compatibility entries from Compat into an RTCEngineConfig and combines them with the local
 * hardware-codec, H.265, audio 3A and 1v1 flags. onAudioDeviceChanged maps a reported device to an
 * engine output route, sets the earphone flag, and adds or removes the ear-back mixing task before
 * notifying the callback.
 */
package com.netease.lava.nertc.impl;

import android.os.Build;
import android.os.Handler;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.IVideoRender;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCEngineConfig;
import com.netease.lava.base.thread.ThreadUtils;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.impl.audio.RtcAudioTask;
import com.netease.lava.nertc.impl.video.RtcVideoView;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.RendererCommon;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Set;

public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCStatsObserver,
        ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback {

    /**
     * Fallback passed to adaptInt when reading the compat Bluetooth mode in setCompat, where the
     * result is only logged.
     */
    private int mDefaultBluetoothProfile = -1;

    /**
     * Native engine that receives routes, mix tasks and render contexts; initRenderInternal and
     * createAudioMixingTask use it without a null check, so it must be set before they run.
     */
    private ILavaRtcEngine mRtcEngine;

    /**
     * When null, every postOnUI and removeCallbacksOnUI call is silently dropped rather than
     * queued.
     */
    private Handler mUIHandler;

    /**
     * Requested hardware encode and decode; setCompat writes the hw encode or decode setting only
     * when the matching flag is true, otherwise the config keeps its own default.
     */
    private boolean mHWEncode = false;
    private boolean mHWDecode = false;

    /**
     * Chooses between the H.264-only branches and the H.265 branches in setCompat; because a
     * branch is chosen by this flag being false or true, at most one encode block and one decode
     * block run.
     */
    private boolean mH265Enabled = true;

    /**
     * Picks output route 3 when true and 5 when false for audio device 3 in onAudioDeviceChanged.
     */
    private boolean mAudioBluetoothSCO = true;

    /**
     * Ear-back mixing task; its paused flag records whether it is currently removed from the
     * engine mix, and its taskId is filled in by createAudioMixingTask.
     */
    private RtcAudioTask mAudioEarBackTask;
    /**
     * True after audio device 1 or 3, false after 0 or 2, and kept unchanged for any other device
     * value.
     */
    private boolean mIsWiredHead;

    /**
     * When a flag is false, setCompat writes 0 for that AEC, AGC or NS type instead of the compat
     * value, so disabling wins over device tuning.
     */
    private boolean mIsEnableAEC = true;
    private boolean mIsEnableAGC = true;
    private boolean mIsEnableNS = true;

    /**
     * User's 1v1 choice; it only takes effect when the compat entry also allows 1v1.
     */
    private boolean userEnable1V1Mode = false;

    /**
     * Releases every render of the user, optionally removing its watermark first, then clears the
     * user's own state; a null user is ignored.
     */
    private void clearUser(RtcUserInfo user, boolean clearWatermark) {
        if (user == null) {
            return;
        }
        if (!user.videoMap.isEmpty()) {
            for (RtcUserInfo.VideoInfo videoInfo : user.videoMap.values()) {
                if (clearWatermark) {
                    // The watermark is removed before release, while the view is still
                    // initialized.
                    clearRenderWatermark(videoInfo.videoRender);
                }
                releaseRender(videoInfo.videoRender);
            }
        }
        user.clear();
    }

    /**
     * Blocks a background caller until the UI thread has run the init, so the render is ready when
     * this returns; note the swapped argument order of the internal call.
     */
    private void initRender(long uid, IVideoRender videoRender, int type) {
        if (!isMainThread()) {
            ThreadUtils.runOnUiThreadBlocking(() -> initRenderInternal(uid, type, videoRender));
        } else {
            initRenderInternal(uid, type, videoRender);
        }
    }

    /**
     * Fps listener for one uid and video type; it finds its VideoInfo lazily and then keeps that
     * reference.
     */
    private class NERtcRendererEvents implements RendererCommon.RendererEvents {
        private final long uid;
        private final int videoType;
        private RtcUserInfo.VideoInfo videoInfo;

        public NERtcRendererEvents(long uid, int videoType) {
            this.uid = uid;
            this.videoType = videoType;
        }

        @Override
        public void onFirstFrameRendered() {

        }

        @Override
        public void onFrameResolutionChanged(int i, int i1, int i2) {

        }

        @Override
        public void onRendererFps(int fps) {
            // The VideoInfo may not exist yet when the listener is built, so the lookup repeats on
            // each callback until it succeeds; once cached, a later VideoInfo that replaces it for
            // the same uid and type is not picked up.
            if (videoInfo == null) {
                videoInfo = findVideoInfo(uid, videoType);
            }
            if (videoInfo != null) {
                // Fps actually drawn, kept apart from toRenderFps, which holds the fps handed to
                // the renderer.
                videoInfo.renderFps = fps;
            }
        }

        @Override
        public void onReceivedFps(int fps) {
            if (videoInfo == null) {
                videoInfo = findVideoInfo(uid, videoType);
            }
            if (videoInfo != null) {
                videoInfo.toRenderFps = fps;
            }
        }
    }

    /**
     * Only NERtcVideoView renders are handled, and mIsInited makes repeated calls no-ops, so a
     * view is bound to the EGL context once until released.
     */
    private void initRenderInternal(long uid, int type, IVideoRender videoRender) {
        if (!(videoRender instanceof NERtcVideoView)) {
            return;
        }
        NERtcVideoView videoView = (NERtcVideoView) videoRender;
        RtcVideoView rtcVideoView = videoView.mVideoView;
        if (rtcVideoView.mIsInited) {
            return;
        }
        //初始化视频控件，但暂时不进行渲染
        videoView.setUId(uid);
        // Fps is reported every 6000 ms, that is once every six seconds, through the listener
        // passed below.
        rtcVideoView.setReportFpsInterval(6000L);
        rtcVideoView.init(mRtcEngine.getEglSharedContext(), new NERtcRendererEvents(uid, type));
        // Set only after init finishes, so releaseRenderInternal acts only on views that were
        // really initialized.
        rtcVideoView.mIsInited = true;
    }

    private void clearRenderWatermark(IVideoRender videoRender) {
        if (videoRender instanceof NERtcVideoView) {
            ((NERtcVideoView) videoRender).setWatermarkConfig(null);
        }
    }

    /**
     * Like initRender, a background caller waits for the release to finish on the UI thread.
     */
    private void releaseRender(IVideoRender videoRender) {
        if (videoRender == null) {
            return;
        }
        if (!isMainThread()) {
            ThreadUtils.runOnUiThreadBlocking(() -> releaseRenderInternal(videoRender));
        } else {
            releaseRenderInternal(videoRender);
        }
    }

    private void releaseRenderInternal(IVideoRender videoRender) {
        // Resetting mIsInited after release lets initRenderInternal bind the same view again
        // later.
        if (videoRender instanceof NERtcVideoView && ((NERtcVideoView) videoRender).mVideoView.mIsInited) {
            ((NERtcVideoView) videoRender).mVideoView.release();
            ((NERtcVideoView) videoRender).mVideoView.mIsInited = false;
        }
    }

    /**
     * Fills the engine config from Compat, writing each entry only when its key is present; the
     * second argument of each adapt call is the value used if the entry cannot be read.
     */
    private void setCompat(RTCEngineConfig rtcEngineConfig) {
        if (Compat.contains(CompatibleKey.KEY_AUDIO_AEC_TYPE)) {
            rtcEngineConfig.setAudioAecType(mIsEnableAEC ?
                    Compat.adaptInt(CompatibleKey.KEY_AUDIO_AEC_TYPE, 2)
                    : 0);
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_AGC_TYPE)) {
            rtcEngineConfig.setAudioAgcType(mIsEnableAGC ?
                    Compat.adaptInt(CompatibleKey.KEY_AUDIO_AGC_TYPE, 1)
                    : 0);
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_NS_TYPE)) {
            rtcEngineConfig.setAudioNsType(mIsEnableNS ?
                    Compat.adaptInt(CompatibleKey.KEY_AUDIO_NS_TYPE, 2) :
                    0);
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_NS_LEVEL)) {
            rtcEngineConfig.setAudioNsLevel(Compat.adaptInt(CompatibleKey.KEY_AUDIO_NS_LEVEL, 2));
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_IO_MODE)) {
            rtcEngineConfig.setAudioLayer(Compat.adaptInt(CompatibleKey.KEY_AUDIO_IO_MODE, 0));
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_MODE)) {
            rtcEngineConfig.setAudioModeType(Compat.adaptInt(CompatibleKey.KEY_AUDIO_MODE, -1));
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE)) {
            rtcEngineConfig.setAudioSource(Compat.adaptInt(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE, -1));
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_PLAYOUT_STREAM_TYPE)) {
            rtcEngineConfig.setAudioStreamType(Compat.adaptInt(CompatibleKey.KEY_AUDIO_PLAYOUT_STREAM_TYPE, -1));
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_PREPROCESS_GAIN)) {
            rtcEngineConfig.setPreProcessGainNear(Compat.adaptFloat(CompatibleKey.KEY_AUDIO_PREPROCESS_GAIN, 1.0f));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_NOISE_GATE_NEAR)) {
            rtcEngineConfig.setNoiseGateThresholdNear(Compat.adaptInt(CompatibleKey.KEY_AUDIO_NOISE_GATE_NEAR, 0));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_NOISE_GATE_FAR)) {
            rtcEngineConfig.setNoiseGateThresholdFar(Compat.adaptInt(CompatibleKey.KEY_AUDIO_NOISE_GATE_FAR, 0));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_NOISEIN_TYPE)) {
            rtcEngineConfig.setNoiseinType(Compat.adaptInt(CompatibleKey.KEY_AUDIO_NOISEIN_TYPE, 1));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_APM_SUBMODULES_ENABLE)) {
            // The compat entry is an int flag, and only the value 1 turns the 3A submodules on.
            rtcEngineConfig.setAudio3ASubmodules(Compat.adaptInt(CompatibleKey.KEY_AUDIO_APM_SUBMODULES_ENABLE, 0) == 1);
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_AEC_NLP_VALUE)) {
            rtcEngineConfig.setAudioApmAecNlpValue(Compat.adaptFloat(CompatibleKey.KEY_AUDIO_AEC_NLP_VALUE, 0.0f));
        }
        if (Compat.contains(CompatibleKey.KEY_AUDIO_FAR_FIXED_GAIN)) {
            rtcEngineConfig.setAudioFarFixedGain(Compat.adaptFloat(CompatibleKey.KEY_AUDIO_FAR_FIXED_GAIN, 1.0f));
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_APM_SAGC_TYPE)) {
            rtcEngineConfig.setAudioApmSagcType(Compat.adaptInt(CompatibleKey.KEY_AUDIO_APM_SAGC_TYPE, 1));
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_APM_CNG_LEVEL)) {
            rtcEngineConfig.setAudioApmCngLevel(Compat.adaptInt(CompatibleKey.KEY_AUDIO_APM_CNG_LEVEL, 1));
        }
        if (Compat.contains(CompatibleKey.KEY_VIDEO_CAMERA_FPS)) {
            rtcEngineConfig.setFpsPerRes(Compat.adaptString(CompatibleKey.KEY_VIDEO_CAMERA_FPS, null));
        }

        // H.264-only encode path: compat encode type 1 enables hardware encoding and applies the
        // encoder tuning keys; any other value or a missing key forces software encoding. For
        // example, type 0 gives setVideoHwEncode(false) and no tuning is written.
        if (mHWEncode && !mH265Enabled) {
            if (Compat.contains(CompatibleKey.KEY_VIDEO_ENCODE_TYPE)) {
                int adapt = Compat.adaptInt(CompatibleKey.KEY_VIDEO_ENCODE_TYPE, 0);
                if (adapt == 1) {

                    if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_NAME)) {
                        rtcEngineConfig.setHwEncoderName(Compat.adaptString(CompatibleKey.KEY_VIDEO_HW_ENCODER_NAME, null));
                    }
                    if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_SURFACE_COLOR_FORMAT)) {
                        rtcEngineConfig.setHwSurfaceEnColorFormat(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_SURFACE_COLOR_FORMAT, -1));
                    }
                    if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_YUV_COLOR_FORMAT)) {
                        rtcEngineConfig.setHwYuvEnColorFormat(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_YUV_COLOR_FORMAT, -1));
                    }
                    if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_PROFILE)) {
                        rtcEngineConfig.setHwProfile(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_PROFILE, -1));
                    }
                    if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_LEVEL)) {
                        rtcEngineConfig.setHwLevel(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_LEVEL, -1));
                    }
                    if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_INIT_DROPFRAME_COUNT)) {
                        rtcEngineConfig.setInitHwDecoderDropFrame(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_INIT_DROPFRAME_COUNT, -1));
                    }
                    if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_KEYFRAME_INTERVAL_SEC)) {
                        rtcEngineConfig.setHwKeyFrameIntervalSec(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_KEYFRAME_INTERVAL_SEC, -1));
                    }

                    if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_FORCE_KEYFRAME_INTERVAL_MS)) {
                        rtcEngineConfig.setHwForceKeyFrameIntervalMs(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_FORCE_KEYFRAME_INTERVAL_MS, -1));
                    }

                    if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_ENCODER_BITRATE_ADJUST_SECOND)) {
                        rtcEngineConfig.setBrAdjustSecond(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_ENCODER_BITRATE_ADJUST_SECOND, -1));
                    }
                }
                rtcEngineConfig.setVideoHwEncode(adapt == 1);
            } else {
                rtcEngineConfig.setVideoHwEncode(false);
            }
        }

        // Decode counterpart of the H.264-only path: decoder tuning is applied and hardware
        // decoding enabled only when compat decode type is 1.
        if (mHWDecode && !mH265Enabled) {
            if (Compat.contains(CompatibleKey.KEY_VIDEO_DECODE_TYPE)) {
                int adapt = Compat.adaptInt(CompatibleKey.KEY_VIDEO_DECODE_TYPE, 0);
                if (adapt == 1) {

                    if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_DECODER_NAME)) {
                        rtcEngineConfig.setHwDecoderName(Compat.adaptString(CompatibleKey.KEY_VIDEO_HW_DECODER_NAME, null));
                    }
                    if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_DECODER_COLOR_FORMAT)) {
                        rtcEngineConfig.setHwDeColorForamt(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_DECODER_COLOR_FORMAT, -1));
                    }
                    if (Compat.contains(CompatibleKey.KEY_HW_DECODER_TEXTURE)) {
                        boolean adaptBoolean = Compat.adaptBoolean(CompatibleKey.KEY_HW_DECODER_TEXTURE, false);
                        rtcEngineConfig.setHwDecoderUseTexture(adaptBoolean);
                    }
                    if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_DECODER_INIT_DROPFRAME_COUNT)) {
                        rtcEngineConfig.setInitHwDecoderDropFrame(Compat.adaptInt(CompatibleKey.KEY_VIDEO_HW_DECODER_INIT_DROPFRAME_COUNT, -1));
                    }
                    if (Compat.contains(CompatibleKey.KEY_VIDEO_HW_DECODER_TYPE_NAME)) {
                        rtcEngineConfig.setDecoderTypeName(Compat.adaptString(CompatibleKey.KEY_VIDEO_HW_DECODER_TYPE_NAME, null));
                    }
                    // The MediaTek video-talk switch is written only on MediaTek hardware, even
                    // when the key is present.
                    if (Compat.getDeviceInfo().isHardWareVendorMediaTek() && Compat.contains(CompatibleKey.KEY_VIDEO_HW_DECODER_MTK_SETVIDEOTALK)) {
                        rtcEngineConfig.setMTKVideoTalk(Compat.adaptBoolean(CompatibleKey.KEY_VIDEO_HW_DECODER_MTK_SETVIDEOTALK, false));
                    }
                }
                rtcEngineConfig.setVideoHwDecode(adapt == 1);
            } else {
                rtcEngineConfig.setVideoHwDecode(false);
            }
        }

        // H.265 encode path: hardware encoding is always requested here, and compat only sets the
        // per-codec flags. H.265 needs compat type 1, SDK 24 or higher and a CPU name containing
        // "Qualcomm"; for example, SDK 23 or an unreadable CPU name gives false.
        if (mHWEncode && mH265Enabled) {
            rtcEngineConfig.setVideoHwEncode(true);
            if (Compat.contains(CompatibleKey.KEY_VIDEO_ENCODE_TYPE)) {
                int adapt = Compat.adaptInt(CompatibleKey.KEY_VIDEO_ENCODE_TYPE, 0);
                rtcEngineConfig.setCompatConfigForVideoH264HWEncode(adapt == 1);
            } else {
                rtcEngineConfig.setCompatConfigForVideoH264HWEncode(false);
            }

            if (Compat.contains(CompatibleKey.KEY_VIDEO_H265_ENCODE_TYPE)) {
                int adapt = Compat.adaptInt(CompatibleKey.KEY_VIDEO_H265_ENCODE_TYPE, 0);
                if (adapt == 1) {
                    // 仅对骁龙开启 android N以上生效
                    String deviceCpuName = getDeviceCpuName();
                    // getDeviceCpuName can return null, which is checked before contains so the
                    // flag falls back to false.
                    if (Build.VERSION.SDK_INT >= 24 && deviceCpuName != null && deviceCpuName.contains("Qualcomm")) {
                        rtcEngineConfig.setCompatConfigForVideoH265HWEncode(true);
                    } else {
                        rtcEngineConfig.setCompatConfigForVideoH265HWEncode(false);
                    }
                } else {
                    rtcEngineConfig.setCompatConfigForVideoH265HWEncode(false);
                }
            } else {
                rtcEngineConfig.setCompatConfigForVideoH265HWEncode(false);
            }
        }

        // H.265 decode path: hardware decoding is forced on, and H.265 is allowed only for compat
        // type 1 on SDK 24 or higher with a CPU name that does not start with "MT"; a null name
        // gives false.
        if (mHWDecode && mH265Enabled) {
            rtcEngineConfig.setVideoHwDecode(true);
            if (Compat.contains(CompatibleKey.KEY_VIDEO_DECODE_TYPE)) {
                int adapt = Compat.adaptInt(CompatibleKey.KEY_VIDEO_DECODE_TYPE, 0);
                rtcEngineConfig.setCompatConfigForVideoH264HWDecode(adapt == 1);
            } else {
                rtcEngineConfig.setCompatConfigForVideoH264HWDecode(false);
            }
            if (Compat.contains(CompatibleKey.KEY_VIDEO_H265_DECODE_TYPE)) {
                int adapt = Compat.adaptInt(CompatibleKey.KEY_VIDEO_H265_DECODE_TYPE, 0);
                if (adapt == 1) {
                    // 仅对非MTK开启 android N以上生效
                    String deviceCpuName = getDeviceCpuName();
                    // Each H.265 branch reads /proc/cpuinfo again, so setCompat may read the file
                    // twice.
                    if (Build.VERSION.SDK_INT >= 24 && deviceCpuName != null && !deviceCpuName.startsWith("MT")) {
                        rtcEngineConfig.setCompatConfigForVideoH265HWDecode(true);
                    } else {
                        rtcEngineConfig.setCompatConfigForVideoH265HWDecode(false);
                    }
                } else {
                    rtcEngineConfig.setCompatConfigForVideoH265HWDecode(false);
                }
            } else {
                rtcEngineConfig.setCompatConfigForVideoH265HWDecode(false);
            }
        }

        if (Compat.contains(CompatibleKey.KEY_AUDIO_APM_HOW_LING_ENABLE)) {
            rtcEngineConfig.setHowlingEnable(Compat.adaptInt(CompatibleKey.KEY_AUDIO_APM_HOW_LING_ENABLE, 0) == 1);
        }

        if (Compat.contains(CompatibleKey.KEY_VIDEO_CAMERA_TYPE)) {
            rtcEngineConfig.setCameraType(Compat.adaptInt(CompatibleKey.KEY_VIDEO_CAMERA_TYPE, 1));
        }

        int bluetoothProfile = Compat.adaptInt(CompatibleKey.KEY_AUDIO_BLUETOOTH_MODE, mDefaultBluetoothProfile);
        Trace.i("NERtcImpl", "Compat bluetoothProfile: " + bluetoothProfile);
        if (Compat.contains(CompatibleKey.KEY_VIDEO_CAMERA_HIGH_QUALITY)) {
            rtcEngineConfig.setCameraHighQuality(Compat.adaptBoolean(CompatibleKey.KEY_VIDEO_CAMERA_HIGH_QUALITY, false));
        }

        // A missing entry counts as allowed, so the result rests on the user flag; for example,
        // user true with compat false gives false.
        boolean compat1v1 = Compat.adaptBoolean(CompatibleKey.KEY_1V1_MODEL_ENABLE, true);// default 1v1 enable
        Trace.i("NERtcImpl", "setCompat config enable 1v1 : " + compat1v1 + ", user setting : " + userEnable1V1Mode);
        rtcEngineConfig.set1V1Mode(userEnable1V1Mode && compat1v1);
    }

    /**
     * 获取设备CPU信息
     *
     * @return String
     */
    private String getDeviceCpuName() {
        // Returns the trimmed text after the first colon of the first /proc/cpuinfo line
        // containing "Hardware"; for "Hardware : Qualcomm X" it gives "Qualcomm X". It returns
        // null when no such line exists or reading fails.
        FileReader fr = null;
        BufferedReader localBufferedReader = null;
        String str = "";
        try {
            fr = new FileReader("/proc/cpuinfo");
            localBufferedReader = new BufferedReader(fr);
            while ((str = localBufferedReader.readLine()) != null) {
                if (str.contains("Hardware") && str.split(":")[1] != null) {
                    return str.split(":")[1].trim();
                }
            }
            // Reached only when no matching line was found, because a match returns from inside
            // the loop.
            localBufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both post overloads and the remove helper share the null-handler rule, so no task is queued
     * before the handler exists.
     */
    private void postOnUI(Runnable runnable) {
        if (mUIHandler != null) {
            mUIHandler.post(runnable);
        }
    }

    private void removeCallbacksOnUI(Runnable runnable) {
        if (mUIHandler != null) {
            mUIHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Delay is in milliseconds, as Handler.postDelayed expects.
     */
    private void postOnUI(Runnable runnable, int delay) {
        if (mUIHandler != null) {
            mUIHandler.postDelayed(runnable, delay);
        }
    }

    /**
     * Restarts the audio device module first, then maps device to route: 0 goes to 0, 2 to 1, 1 to
     * 2, and 3 to 3 or 5 depending on mAudioBluetoothSCO. The callback and report run even when
     * the engine is null.
     */
    @Override
    public void onAudioDeviceChanged(int audioDevice, Set<Integer> availableDevices, boolean hasHeadset) {
        Trace.i("NERtcImpl", "onAudioDeviceChanged: " + audioDevice);
        restartADM(audioDevice);
        if (mRtcEngine != null) {
            if (audioDevice == 0) {
                mIsWiredHead = false;
                mRtcEngine.setAudioOutputDevice(0);
            } else if (audioDevice == 2) {
                mIsWiredHead = false;
                mRtcEngine.setAudioOutputDevice(1);
            } else if (audioDevice == 1) {
                mIsWiredHead = true;
                mRtcEngine.setAudioOutputDevice(2);
            } else if (audioDevice == 3) {
                mIsWiredHead = true;
                mRtcEngine.setAudioOutputDevice(mAudioBluetoothSCO ? 3 : 5);
            }

            // For a device value outside 0 to 3, no route is set but the previous earphone flag is
            // applied again.
            mRtcEngine.setEarphone(mIsWiredHead);
            enableEarBackInternal(mIsWiredHead);
        }

        NERtcCallbackEx callback = getCallbackEx();
        if (callback != null) {
            callback.onAudioDeviceChanged(audioDevice);
        }

        reportAudioDeviceChange(audioDevice, hasHeadset);
    }

    /**
     * Adds the ear-back task to the engine mix when enable is true and removes it when false; the
     * engine and task must both exist.
     */
    private void enableEarBackInternal(boolean enable) {
        RtcAudioTask audioEarBackTask = mAudioEarBackTask;
        if (audioEarBackTask == null || mRtcEngine == null) {
            return;
        }

        // 耳机插拔开启耳返
        if (audioEarBackTask.paused == !enable) {
            // Skips when the state already matches; for example, enable true with paused false
            // means the task is already mixing.
            return;
        }

        Trace.i("NERtcImpl", "enableEarBackInternal , enable : " + enable);
        if (enable) {
            int result = createAudioMixingTask(audioEarBackTask, "enableEarBackInternal failed: ");
            if (result != 0) {
                // On a create failure paused stays true, so the next headset event tries again.
                return;
            }
            mRtcEngine.addMixTask(audioEarBackTask.taskId);
        } else {
            mRtcEngine.removeMixTask(audioEarBackTask.taskId);
        }
        audioEarBackTask.paused = !enable;
    }

    /**
     * Creates the engine mix task from the task's settings, converting SDK volumes to engine
     * volumes. A negative id is an error code, which is logged after desc and returned as an int;
     * on success the id is stored in the task and 0 is returned.
     */
    private int createAudioMixingTask(RtcAudioTask task, String desc) {
        int errorCode;
        long taskId = mRtcEngine.createAudioMixTask(task.type, task.path, task.sendEnabled, sdkVolumeToLavaVolume(task.sendVolume),
                task.playbackEnabled, sdkVolumeToLavaVolume(task.playbackVolume));
        if (taskId < 0) {
            errorCode = (int) taskId;
            Trace.e("NERtcImpl", desc + taskId);
            return errorCode;
        }
        task.taskId = taskId;
        return 0;
    }
}
