package com.netease.lava.nertc.impl;
import android.text.TextUtils;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioSDKAPIEngineConfig;
import com.netease.lava.nertc.impl.channel.ChannelShareConfig;
import com.netease.lava.nertc.impl.channel.RtcChannelImpl;
import com.netease.lava.nertc.impl.channel.RtcChannelManager;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ParametersApiTracker;
import com.netease.lava.nertc.sdk.LastmileProbeConfig;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcParameters;
import com.netease.lava.nertc.sdk.live.DeleteLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamTaskInfo;
import com.netease.lava.nertc.sdk.live.UpdateLiveTaskCallback;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import java.util.HashMap;
import java.util.Set;

/**
 * Public engine facade whose per-channel calls go to the main channel after a null check, and
 * which collects configuration in mConfigParam and a set of codec, audio and dump fields that
 * setParameters fills from raw key/value parameters and pushes to the channel manager and the
 * native engine.
 */
public class NERtcImpl extends NERtcEx implements ILavaRTCEngineSink, ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback {

    /**
     * Native engine handle; many paths below check it for null and only cache settings when it is
     * absent, so settings made before it exists are not applied to the engine here.
     */
    private ILavaRtcEngine mRtcEngine;

    /**
     * Shared configuration object, built once and never reassigned; setParameters mutates it in
     * place and then hands it to mChannelManager, so a key not present in a call keeps its earlier
     * value.
     */
    private final RtcConfigParam mConfigParam = new RtcConfigParam();

    /**
     * Raw parameter store from the last non-null setParameters call; it is replaced even when the
     * new set has no keys.
     */
    private RtcParameters mRtcParameters;

    /**
     * Last enable value sent for the "Captured" dump group; it starts at 0 and is reused when a
     * later call changes only space or interval.
     */
    private int enableDumpCapturedYUV = 0;

    /**
     * Default space limit for the "Captured" dump, passed unchanged to setVideoDump until
     * key_captured_yuv_dump_space overrides it.
     */
    private int maxSpaceForDumpCapturedYUVMB = 1024;

    /**
     * Default interval argument for the "Captured" dump, kept until key_captured_yuv_dump_interval
     * overrides it.
     */
    private int dumpCapturedYUVInterval = 10;

    private int enableDumpDecodedYUV = 0;

    private int maxSpaceForDumpDecodedYUVMB = 1024;

    private int dumpDecodedYUVInterval = 10;

    private int enableDumpPostProcessedYUV = 0;

    private int maxSpaceForDumpPostProcessedYUVMB = 1024;

    private int dumpPostProcessedYUVInterval = 10;

    /**
     * The "Encoded" group has no interval field; setParameters always passes 0 as its interval.
     */
    private int enableDumpEncodedVideo = 0;

    private int maxSpaceForDumpEncodedVideoMB = 512;

    private int enableDumpEncodeYUV = 0;

    private int maxSpaceForDumpEncodeYUVMB = 1024;

    private int dumpEncodeYUVInterval = 10;

    /**
     * The "Decode" group also has no interval field and is sent with interval 0.
     */
    private int enableDumpDecodeVideo = 0;

    private int maxSpaceForDumpDecodeVideoMB = 512;

    /**
     * Keeps the channels, including the one used for lastmile probing, and receives the updated
     * mConfigParam at the end of each effective setParameters call.
     */
    private final RtcChannelManager mChannelManager = new RtcChannelManager();

    /**
     * Main channel; while it is null the delegating methods return 30005 instead of calling it.
     */
    private RtcChannelImpl mMainChannel;

    /**
     * The identifier string concatenates "main" with this instance's toString, so each engine
     * instance gets its own plugin manager label.
     */
    private final PluginManager mPluginManager = new PluginManager(true, "main" + this);

    /**
     * 更新旧的直播推流任务
     *
     * @param taskInfo               更新旧的直播推流任务信息
     * @param updateLiveTaskCallback 请求回调
     */
    @Override
    public int updateLiveStreamTask(NERtcLiveStreamTaskInfo taskInfo,
                                    final UpdateLiveTaskCallback updateLiveTaskCallback) {
        // When mainChannelIsNull reports true, the call returns 30005 and never reaches the
        // channel; otherwise the channel's own return code is passed through.
        if (mainChannelIsNull("updateLiveStreamTask")) {
            return 30005;
        }
        return mMainChannel.updateLiveStreamTask(taskInfo, updateLiveTaskCallback);
    }

    /**
     * 停止旧的直播推流任务
     *
     * @param taskId                 旧的直播推流任务ID
     * @param deleteLiveTaskCallback 请求回调
     */
    @Override
    public int removeLiveStreamTask(String taskId, final DeleteLiveTaskCallback deleteLiveTaskCallback) {
        // Same guard as the update path: no main channel means 30005 and no request is sent.
        if (mainChannelIsNull("removeLiveStreamTask")) {
            return 30005;
        }
        return mMainChannel.removeLiveStreamTask(taskId, deleteLiveTaskCallback);
    }

    /**
     * 设置频道模式
     *
     * @param channelProfile 频道模式
     */
    @Override
    public int setChannelProfile(int channelProfile) {
        // The event is reported with whatever result the inner call produced, so failures are
        // reported as well as successes.
        int result = setChannelProfileInner(channelProfile);
        HashMap<String, Object> params = new HashMap<>();
        params.put("channelProfile", channelProfile);
        mPluginManager.reportApiEvent("setChannelProfile", result, params);
        return result;
    }

    /**
     * 启用音视频双流模式
     *
     * @param enable true表示开启音视频双流模式；false表示关闭音视频双流模式。
     */
    @Override
    public int enableDualStreamMode(boolean enable) {
        // The flag is stored before the channel check, so it is kept in the shared config even
        // when the call returns 30005 for a missing main channel.
        mConfigParam.isDualStream = enable;

        if (mainChannelIsNull("enableDualStreamMode")) {
            return 30005;
        }
        return mMainChannel.enableDualStreamMode(enable);
    }

    @Override
    public int getConnectionState() {
        // Returns 30005 rather than a connection state when there is no main channel, so callers
        // cannot tell that value apart from a real state by type alone.
        if (mainChannelIsNull("getConnectionState")) {
            return 30005;
        }
        return mMainChannel.getConnectionState();
    }

    /**
     * 设置引擎参数
     *
     * @param params 参考{@link NERtcParameters}
     */
    @Override
    public void setParameters(NERtcParameters params) throws IllegalArgumentException {
        // A null argument is ignored entirely: no stored parameters change and nothing is
        // reported.
        if (params == null) return;

        mRtcParameters = params.getRawParameters();

        Set<String> keySet = mRtcParameters.keys();
        // An empty key set stops here, after mRtcParameters has already been replaced, so no
        // tracking, config update or engine push happens.
        if (keySet.isEmpty()) {
            return;
        }
        ParametersApiTracker.trackParameters(params, mPluginManager);

        // Each block below acts only when its key is present, so a partial parameter set changes
        // just those settings and leaves the rest as they were.
        if (mRtcParameters.containsKey("key_auto_subscribe_audio")) {
            mConfigParam.isAutoSubscribeAudio = params.getBoolean(NERtcParameters.KEY_AUTO_SUBSCRIBE_AUDIO);
        }
        if (mRtcParameters.containsKey("key_auto_subscribe_video")) {
            mConfigParam.mAutoSubscribeVideo = params.getBoolean(NERtcParameters.KEY_AUTO_SUBSCRIBE_VIDEO);
        }
        if (mRtcParameters.containsKey("key_video_local_preview_mirror")) {
            mConfigParam.isLocalFrontPreviewMirror = params.getBoolean(NERtcParameters.KEY_VIDEO_LOCAL_PREVIEW_MIRROR);
        }
        if (mRtcParameters.containsKey("key_server_record_audio")) {
            mConfigParam.isServerRecordAudio = params.getBoolean(NERtcParameters.KEY_SERVER_RECORD_AUDIO);
        }
        if (mRtcParameters.containsKey("key_server_record_video")) {
            mConfigParam.isServerRecordVideo = params.getBoolean(NERtcParameters.KEY_SERVER_RECORD_VIDEO);
        }
        if (mRtcParameters.containsKey("key_server_record_speaker")) {
            mConfigParam.isServerRecordSpeaker = params.getBoolean(NERtcParameters.KEY_SERVER_RECORD_SPEAKER);
        }
        if (mRtcParameters.containsKey("key_server_record_mode")) {
            mConfigParam.serverRecordMode = params.getInteger(NERtcParameters.KEY_SERVER_RECORD_MODE);
        }

        if (mRtcParameters.containsKey("key_video_encode_mode")) {
            // Maps the mode string to mEncodeMode: "media_codec_hardware" gives 2 with mHWEncode
            // true, "media_codec_software" gives 1 and leaves mHWEncode as it was, and any other
            // string, including null, gives 0 with mHWEncode true.
            String encodeMode = params.getString(NERtcParameters.KEY_VIDEO_ENCODE_MODE);
            if ("media_codec_hardware".equals(encodeMode)) {
                mEncodeMode = 2;
                mHWEncode = true;
            } else if ("media_codec_software".equals(encodeMode)) {
                mEncodeMode = 1;
            } else {
                mEncodeMode = 0;
                mHWEncode = true;
            }
        }

        if (mRtcParameters.containsKey("key_video_camera_type")) {
            mUserSetCameraType = params.getInteger(NERtcParameters.KEY_VIDEO_CAMERA_TYPE);
        }

        if (mRtcParameters.containsKey("key_video_decode_mode")) {
            // Same mapping as encoding: for example "media_codec_software" sets mDecodeMode to 1
            // without touching mHWDecode, while an unknown value sets 0 and mHWDecode true.
            String decodeMode = params.getString(NERtcParameters.KEY_VIDEO_DECODE_MODE);
            if ("media_codec_hardware".equals(decodeMode)) {
                mDecodeMode = 2;
                mHWDecode = true;
            } else if ("media_codec_software".equals(decodeMode)) {
                mDecodeMode = 1;
            } else {
                mDecodeMode = 0;
                mHWDecode = true;
            }
        }

        if (mRtcParameters.containsKey("key_h265_switch")) {
            mH265Enabled = mRtcParameters.getBoolean("key_h265_switch");
        }
        if (mRtcParameters.containsKey("key_nevc_switch")) {
            mNEVCEnabled = mRtcParameters.getBoolean("key_nevc_switch");
        }

        if(mRtcParameters.containsKey("key_vp8_mode")) {
            mVP8Mode = mRtcParameters.getInteger("key_vp8_mode");
        }
        if (mRtcParameters.containsKey("key_publish_self_stream")) {
            // This flag goes into channelShareConfig, not mConfigParam, so it is not part of the
            // updateConfigParam call at the end.
            channelShareConfig.isLiveMode = params.getBoolean(NERtcParameters.KEY_PUBLISH_SELF_STREAM);
        }
        if (mRtcParameters.containsKey("key_video_send_mode")) {
            mConfigParam.videoPubMode = params.getInteger(NERtcParameters.KEY_VIDEO_SEND_MODE);
        }

        if (mRtcParameters.containsKey("key_data_encrypt_mode")) {
            mEncryptEnabled = mRtcParameters.getBoolean("key_data_encrypt_mode");
        }
        if (mRtcParameters.containsKey("key_enable_dev_server")) {
            boolean enableDev = mRtcParameters.getBoolean("key_enable_dev_server");
            // Switches the global Config environment, which affects anything reading Config, not
            // only this engine instance.
            Config.enableDevEnv(enableDev);
            Trace.i("NERtcImpl", "setParameters enableDevEnv: " + enableDev);
        }

        // Face enhance is only forwarded when the engine exists; unlike most keys here it is not
        // cached for later.
        if (mRtcParameters.containsKey("key_enable_face_enhance") && mRtcEngine != null) {
            mRtcEngine.enableFaceEnhance(mRtcParameters.getBoolean("key_enable_face_enhance"));
        }
        if (mRtcParameters.containsKey("key_audio_bluetooth_sco")) {
            boolean enableSco = mRtcParameters.getBoolean("key_audio_bluetooth_sco");
            // The SCO choice is always cached as profile 1 or 0 in the audio config, and is also
            // pushed to the engine right away when one exists.
            audioAPIEngineConfig.setBluetoothProfile(enableSco ? 1 : 0);
            if (mRtcEngine != null) {
                mRtcEngine.setAudioBlueToothSCO(enableSco);
            }
        }
        if (mRtcParameters.containsKey("key_media_server_uri")) {
            mConfigParam.forceMediaServer = mRtcParameters.getString("key_media_server_uri");
        }
        if (mRtcParameters.containsKey("key_quic_server_uri")) {
            mConfigParam.forceQuicServer = mRtcParameters.getString("key_quic_server_uri");
        }

        //captured yuv
        if (mRtcParameters.containsKey("key_captured_yuv_dump_enable") ||
                mRtcParameters.containsKey("key_captured_yuv_dump_space") ||
                mRtcParameters.containsKey("key_captured_yuv_dump_interval")) {
            // Any of the three captured-YUV keys triggers the whole group; a missing key falls
            // back to the last stored value, e.g. only key_captured_yuv_dump_space=200 at start
            // sends ("Captured", 0, 200, 10).
            if (mRtcParameters.containsKey("key_captured_yuv_dump_space")) {
                maxSpaceForDumpCapturedYUVMB = mRtcParameters.getInteger("key_captured_yuv_dump_space");
            }

            if (mRtcParameters.containsKey("key_captured_yuv_dump_interval")) {
                dumpCapturedYUVInterval = mRtcParameters.getInteger("key_captured_yuv_dump_interval");
            }

            // Starts from the stored enable value so a space-only or interval-only update does not
            // switch dumping on or off.
            int enableDump = enableDumpCapturedYUV;
            if (mRtcParameters.containsKey("key_captured_yuv_dump_enable")) {
                enableDump = mRtcParameters.getInteger("key_captured_yuv_dump_enable");
            }

            if (mRtcEngine != null) {
                mRtcEngine.setVideoDump("Captured", enableDump, maxSpaceForDumpCapturedYUVMB, dumpCapturedYUVInterval);
            }

            // The enable value is stored even without an engine, so a later group update reuses it
            // as the starting point.
            enableDumpCapturedYUV = enableDump;
        }

        //encoder
        if (mRtcParameters.containsKey("key_encode_yuv_dump_enable") ||
                mRtcParameters.containsKey("key_encode_yuv_dump_space") ||
                mRtcParameters.containsKey("key_encode_yuv_dump_interval")) {
            if (mRtcParameters.containsKey("key_encode_yuv_dump_space")) {
                maxSpaceForDumpEncodeYUVMB = mRtcParameters.getInteger("key_encode_yuv_dump_space");
            }

            if (mRtcParameters.containsKey("key_encode_yuv_dump_interval")) {
                dumpEncodeYUVInterval = mRtcParameters.getInteger("key_encode_yuv_dump_interval");
            }

            // Same pattern as the captured group, under the "Encode" tag with its own space and
            // interval fields.
            int enableDump = enableDumpEncodeYUV;
            if (mRtcParameters.containsKey("key_encode_yuv_dump_enable")) {
                enableDump = mRtcParameters.getInteger("key_encode_yuv_dump_enable");
            }

            if (mRtcEngine != null) {
                mRtcEngine.setVideoDump("Encode", enableDump, maxSpaceForDumpEncodeYUVMB, dumpEncodeYUVInterval);
            }

            enableDumpEncodeYUV = enableDump;
        }

        if (mRtcParameters.containsKey("key_encoded_video_dump_enable") ||
                mRtcParameters.containsKey("key_encoded_video_dump_space")) {
            if (mRtcParameters.containsKey("key_encoded_video_dump_space")) {
                maxSpaceForDumpEncodedVideoMB = mRtcParameters.getInteger("key_encoded_video_dump_space");
            }

            // Only two keys define this group; the engine call sends interval 0 because there is
            // no interval setting for it.
            int enableDump = enableDumpEncodedVideo;
            if (mRtcParameters.containsKey("key_encoded_video_dump_enable")) {
                enableDump = mRtcParameters.getInteger("key_encoded_video_dump_enable");
            }

            if (mRtcEngine != null) {
                mRtcEngine.setVideoDump("Encoded", enableDump, maxSpaceForDumpEncodedVideoMB, 0);
            }

            enableDumpEncodedVideo = enableDump;
        }

        //decode
        if (mRtcParameters.containsKey("key_decode_video_dump_enable") ||
                mRtcParameters.containsKey("key_decode_video_dump_space")) {
            if (mRtcParameters.containsKey("key_decode_video_dump_space")) {
                maxSpaceForDumpDecodeVideoMB = mRtcParameters.getInteger("key_decode_video_dump_space");
            }

            // Two-key group like the "Encoded" one, using the "Decode" tag and interval 0.
            int enableDump = enableDumpDecodeVideo;
            if (mRtcParameters.containsKey("key_decode_video_dump_enable")) {
                enableDump = mRtcParameters.getInteger("key_decode_video_dump_enable");
            }

            if (mRtcEngine != null) {
                mRtcEngine.setVideoDump("Decode", enableDump, maxSpaceForDumpDecodeVideoMB, 0);
            }

            enableDumpDecodeVideo = enableDump;
        }

        //decode yuv
        if (mRtcParameters.containsKey("key_decoded_yuv_dump_enable") ||
                mRtcParameters.containsKey("key_decoded_yuv_dump_space") ||
                mRtcParameters.containsKey("key_decoded_yuv_dump_interval")) {
            if (mRtcParameters.containsKey("key_decoded_yuv_dump_space")) {
                maxSpaceForDumpDecodedYUVMB = mRtcParameters.getInteger("key_decoded_yuv_dump_space");
            }

            if (mRtcParameters.containsKey("key_decoded_yuv_dump_interval")) {
                dumpDecodedYUVInterval = mRtcParameters.getInteger("key_decoded_yuv_dump_interval");
            }

            // Three-key group under the "Decoded" tag; defaults are 1024 for space and 10 for
            // interval.
            int enableDump = enableDumpDecodedYUV;
            if (mRtcParameters.containsKey("key_decoded_yuv_dump_enable")) {
                enableDump = mRtcParameters.getInteger("key_decoded_yuv_dump_enable");
            }

            if (mRtcEngine != null) {
                mRtcEngine.setVideoDump("Decoded", enableDump, maxSpaceForDumpDecodedYUVMB, dumpDecodedYUVInterval);
            }

            enableDumpDecodedYUV = enableDump;
        }

        //post processed yuv
        if (mRtcParameters.containsKey("key_postprocessed_yuv_dump_enable") ||
                mRtcParameters.containsKey("key_postprocessed_yuv_dump_space") ||
                mRtcParameters.containsKey("key_postprocessed_yuv_dump_interval")) {
            if (mRtcParameters.containsKey("key_postprocessed_yuv_dump_space")) {
                maxSpaceForDumpPostProcessedYUVMB = mRtcParameters.getInteger("key_postprocessed_yuv_dump_space");
            }

            if (mRtcParameters.containsKey("key_postprocessed_yuv_dump_interval")) {
                dumpPostProcessedYUVInterval = mRtcParameters.getInteger("key_postprocessed_yuv_dump_interval");
            }

            // Three-key group under the "PostProcessed" tag, with the same fallback to stored
            // values.
            int enableDump = enableDumpPostProcessedYUV;
            if (mRtcParameters.containsKey("key_postprocessed_yuv_dump_enable")) {
                enableDump = mRtcParameters.getInteger("key_postprocessed_yuv_dump_enable");
            }

            if (mRtcEngine != null) {
                mRtcEngine.setVideoDump("PostProcessed", enableDump, maxSpaceForDumpPostProcessedYUVMB, dumpPostProcessedYUVInterval);
            }

            enableDumpPostProcessedYUV = enableDump;
        }

        //转发配置
        if (mRtcParameters.containsKey("key_dispatcher_forwarded_ip")) {
            mConfigParam.forwardIP = mRtcParameters.getString("key_dispatcher_forwarded_ip");
            Trace.i("NERtcImpl", "forward ip : " + mConfigParam.forwardIP);
        }
        if (mRtcParameters.containsKey("key_audiomix_enable_without_mic")) {
            // The mix-before-audio flag only changes while there is no main channel or it is idle;
            // otherwise the key is ignored with a warning and the old value stays.
            if (mMainChannel != null && !mMainChannel.isIdle()) {
                Trace.w("NERtcImpl", "audio mix enable without mic , but status is error");
            } else {
                mEnableMixBeforeAudio = mRtcParameters.getBoolean("key_audiomix_enable_without_mic");
            }
        }

        if (mRtcParameters.containsKey("key_audio_aec_enable")) {
            // The AEC flag is always stored in audioAPIEngineConfig; the whole config object is
            // re-sent to the engine only while isInChannel() is true, otherwise it waits in the
            // cached config.
            audioAPIEngineConfig.setEnableAEC(mRtcParameters.getBoolean("key_audio_aec_enable"));
            if (isInChannel()) {
                mRtcEngine.updateAudioApiEngineConfig(audioAPIEngineConfig);
            }
        }

        if (mRtcParameters.containsKey("key_audio_agc_enable")) {
            // AGC follows the same store-then-push-if-in-channel order as AEC; each of these audio
            // keys re-sends the full config, so several keys in one call cause several pushes.
            audioAPIEngineConfig.setEnableAGC(mRtcParameters.getBoolean("key_audio_agc_enable"));
            if (isInChannel()) {
                mRtcEngine.updateAudioApiEngineConfig(audioAPIEngineConfig);
            }
        }

        if (mRtcParameters.containsKey("key_audio_ns_enable")) {
            audioAPIEngineConfig.setEnableNS(mRtcParameters.getBoolean("key_audio_ns_enable"));
            if (isInChannel()) {
                mRtcEngine.updateAudioApiEngineConfig(audioAPIEngineConfig);
            }
        }

        if (mRtcParameters.containsKey("key_audio_external_audio_mix")) {
            audioAPIEngineConfig.setAudioMix(mRtcParameters.getBoolean("key_audio_external_audio_mix"));
            if (isInChannel()) {
                mRtcEngine.updateAudioApiEngineConfig(audioAPIEngineConfig);
            }
        }

        if (mRtcParameters.containsKey("key_audio_ai_ns_enable")) {
            audioAPIEngineConfig.setAiNSEnable(mRtcParameters.getBoolean("key_audio_ai_ns_enable"));
            if (isInChannel()) {
                mRtcEngine.updateAudioApiEngineConfig(audioAPIEngineConfig);
            }
        }

        if (mRtcParameters.containsKey("key_enable_negative_uid")) {
            // Written to GlobalRef, which is shared state outside this instance.
            GlobalRef.enableNegativeUid = params.getBoolean(NERtcParameters.KEY_ENABLE_NEGATIVE_UID);
        }
        if (mRtcParameters.containsKey("key_enable_1v1_mode")) {//enable 1v1 mode
            mConfigParam.isUserEnable1V1Mode = mRtcParameters.getBoolean("key_enable_1v1_mode");
        }
        if (mRtcParameters.containsKey("key_custom_extra_info")) {
            mConfigParam.userCustomExtraInfo = mRtcParameters.getString("key_custom_extra_info");
        }
        if (mRtcParameters.containsKey("key_enable_report_volume_when_mute")) {
            mConfigParam.reportVolumeWhenMute = mRtcParameters.getBoolean("key_enable_report_volume_when_mute");
        }
        if (mRtcParameters.containsKey("key_disable_video_decoder")) {// 禁用视频解码器
            disableVideoDecoder = params.getBoolean(NERtcParameters.KEY_DISABLE_VIDEO_DECODER);
        }
        if (mRtcParameters.containsKey("sdk.disable.getChannelInfo")) {
            mConfigParam.disableGetChannelInfo = mRtcParameters.getBoolean("sdk.disable.getChannelInfo");
        }
        if (mRtcParameters.containsKey("sdk.getChannelInfo.custom.data")) {
            mConfigParam.getChannelInfoCustomData = mRtcParameters.getString("sdk.getChannelInfo.custom.data");
        }
        if (mRtcParameters.containsKey("sdk.getChannelInfo.response")) {
            mConfigParam.getChannelInfoResponse = mRtcParameters.getString("sdk.getChannelInfo.response");
        }
        if (mRtcParameters.containsKey("sdk.business.scenario.type")) {
            mConfigParam.sdkBusinessScenario = mRtcParameters.getInteger("sdk.business.scenario.type");
        }

        // Runs after every key above has been applied, so the channel manager sees the complete
        // merged config from this call.
        mChannelManager.updateConfigParam(mConfigParam);

        // Final step after the config update, run for every non-empty parameter set.
        setConfigEngineParameters(true);
    }

    @Override
    public String getParameter(String parameterKey, String extraInfo) {
        // A null main channel returns null before the key is even checked.
        if (mMainChannel == null) {
            Trace.w("NERtcImpl", "getParameter invalid state, SDK not init!");
            return null;
        }
        String result = null;
        // TextUtils.isEmpty is true for both null and "", so either returns null with a warning.
        if (TextUtils.isEmpty(parameterKey)) {
            Trace.w("NERtcImpl", "getParameter invalid parameterKey: " + parameterKey);
            return null;
        }

        // This is the only key answered; its value comes straight from the main channel.
        if (parameterKey.equals("sdk.getChannelInfo.request")) {
            return mMainChannel.getChannelInfoRequestInfoForCallKit();
        }
        // Every other key reaches this point with result still null, so the caller gets null after
        // a warning that records the key and extraInfo.
        if (result == null) {
            Trace.w("NERtcImpl", "getParameter but get null , key : " + parameterKey + " , info: " + extraInfo);
        }
        return result;
    }

    /**
     * 开始上下行网络探测测试。
     */
    @Override
    public int startLastmileProbeTest(LastmileProbeConfig config) {
        // The main-channel guard comes first; probing itself runs on a separate channel taken from
        // the channel manager.
        if (mainChannelIsNull("startLastmileProbeTest")) {
            return 30005;
        }
        RtcChannelImpl channel = mChannelManager.getLastmileProbeChannel();
        // The probe channel can be missing even when the main channel exists, so this second check
        // also returns 30005.
        if (channel == null) {
            Trace.e("NERtcImpl", "startLastmileProbeTest: sdk not init!");
            return 30005;
        }
        return channel.startLastmileProbeTest(config);
    }

    /**
     * 停止探测测试
     */
    @Override
    public int stopLastmileProbeTest() {
        // Unlike the start path, this guard also logs an error before returning 30005.
        if (mainChannelIsNull("stopLastmileProbeTest")) {
            Trace.e("NERtcImpl", "stopLastmileProbeTest: SDK is uninitialized! ");
            return 30005;
        }
        // Stops the probe on the same manager-provided channel used to start it; if none is
        // available the call returns 30005.
        RtcChannelImpl channel = mChannelManager.getLastmileProbeChannel();
        if (channel == null) {
            Trace.e("NERtcImpl", "stopLastmileProbeTest: sdk not init!");
            return 30005;
        }
        return channel.stopLastmileProbeTest();
    }

    @Override
    public int enableVideoCorrection(boolean enable) {
        // Defaults to 30005 so the missing-engine path needs no assignment; only with an engine
        // does the result become 0 and the flag change.
        int result = 30005;
        Trace.i("NERtcImpl", "enableVideoCorrection " + enable);
        if (mRtcEngine == null) {
            Trace.e("NERtcImpl", "enableVideoCorrection failed sdk uninitialized !");
        } else {
            result = 0;
            mEnableVideoCorrection = enable;
        }
        // The event is reported on both paths, carrying the requested value and the actual result.
        HashMap<String, Object> params = new HashMap<>();
        params.put("enable", enable);
        mPluginManager.reportApiEvent("enableVideoCorrection", result, params);
        return result;
    }

    /**
     * Camera type defaults to 1 and is replaced only by key_video_camera_type.
     */
    private int mUserSetCameraType = 1;
    private boolean mEnableVideoCorrection;
    /**
     * These hardware flags only become true through the encode or decode mode keys; nothing shown
     * here sets them back to false.
     */
    private boolean mHWEncode = false;
    private boolean mHWDecode = false;
    /**
     * Mode codes as set by setParameters: 0 for unknown strings, 1 for software, 2 for hardware.
     */
    private int mEncodeMode = 0;
    private int mDecodeMode = 0;
    private boolean mEnableMixBeforeAudio = false;
    /**
     * VP8 mode starts at 1, H.265 starts off and NEVC starts on; each changes only when its key is
     * present.
     */
    private int mVP8Mode = 1;
    private boolean mH265Enabled = false;
    private boolean mNEVCEnabled = true;
    /**
     * Cached audio engine settings that setParameters edits key by key and pushes to the engine as
     * a whole object while in a channel.
     */
    private RTCAudioSDKAPIEngineConfig audioAPIEngineConfig = new RTCAudioSDKAPIEngineConfig();
    /**
     * Holds the publish-self-stream flag apart from mConfigParam.
     */
    private ChannelShareConfig channelShareConfig = new ChannelShareConfig();
    private boolean mEncryptEnabled = false;
    /**
     * Set from KEY_DISABLE_VIDEO_DECODER; it keeps its value until a later parameter set contains
     * that key.
     */
    private boolean disableVideoDecoder = false;

}
