/*
 * Applies user-supplied NERtcParameters to an RTC engine wrapper. setParameters copies recognised
 * keys into fields holding codec, subscription, recording, server and dump settings, and pushes
 * some of them to the ILavaRtcEngine at once when one exists. It then hands prefixed private keys
 * to setConfigEngineParameters. Audio processing flags collect in one RTCAudioSDKAPIConfig, which
 * is sent again in full whenever isInChannel() is true. The remaining methods route sub-stream
 * audio work (mute, external source, frame push) through internal helpers with stream value 1,
 * report each call through PluginManager, and read engine parameters back through getParameter.
 */
package com.netease.lava.nertc.impl;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.INativeApiBridge;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCAudioSDKAPIConfig;
import com.netease.lava.nertc.impl.audio.ExternalAudioSourceConfig;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ApiEvent;
import com.netease.lava.nertc.reporter.api.ParametersApiTracker;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcParameters;
import com.netease.lava.nertc.sdk.audio.NERtcAudioExternalFrame;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import java.util.HashMap;
import java.util.Set;
import org.json.JSONObject;

/**
 * Keeps parameter-derived settings in plain fields that setParameters writes, next to the engine
 * handle that decides whether a setting is also pushed to the engine at once.
 */
public class NERtcImpl extends NERtcEx
        implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver
        , NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback, INativeApiBridge {
    /**
     * setParameters checks two values of this status: 3 blocks auto-subscribe changes, and 1 is
     * the only value in which 1v1 mode may be set. It is volatile, so a write on one thread is
     * seen by the next read on another.
     */
    private volatile int mStatus = 1;
    /**
     * May be null. Each direct push in setParameters that tests it is skipped while it is null,
     * and the value then lives only in the fields here.
     */
    private ILavaRtcEngine mRtcEngine;

    private int mCameraType = 1;
    private boolean mLocalFrontPreviewMirror = true;

    private boolean mHWEncode = false;
    private boolean mHWDecode = false;

    /**
     * 1 means hardware, 0 means software, and -1 means the key held any other string. mHWEncode
     * and mHWDecode are true only in the hardware case.
     */
    private int mEncodeMode = -1;
    private int mDecodeMode = -1;

    private boolean mH265Enabled = false;
    private boolean mNEVCEnabled = true;

    private int mVP8Mode = 1;

    private boolean mLiveMode = false;
    private int     mServerRecordMode;

    //网易的服务器配置
    private String mForceMediaServer;//强行设置media server
    private String mForceQuicServer; //强行设置quic link server

    private boolean mEncryptEnabled = false;

    private boolean mServerRecordAudio = false;
    private boolean mServerRecordVideo = false;
    private boolean mServerRecordSpeaker = false;

    private boolean mAutoSubscribeAudio = true;
    private boolean mAutoSubscribeVideo = false;

    //defaults same as mAutoSubscribeAudio
    private boolean mASLEnable = mAutoSubscribeAudio;

    private int     mVideoPubMode = 1;

    /**
     * Raw map from the last setParameters call. setConfigEngineParameters walks its keys again to
     * find the prefixed private keys.
     */
    private RtcParameters mRtcParameters;

    /**
     * Dump settings per pipeline stage. Space and interval persist across calls, so a later call
     * that carries only an enable key reuses the values stored earlier, which start at the
     * defaults here.
     */
    private int enableDumpCapturedYUV = 0;
    private int maxSpaceForDumpCapturedYUVMB = 1024;
    private int dumpCapturedYUVInterval = 10;

    private int enableDumpEncodeYUV = 0;
    private int maxSpaceForDumpEncodeYUVMB = 1024;
    private int dumpEncodeYUVInterval = 10;

    private int enableDumpEncodedVideo = 0;
    private int maxSpaceForDumpEncodedVideoMB = 512;

    private int enableDumpDecodeVideo = 0;
    private int maxSpaceForDumpDecodeVideoMB = 512;

    private int enableDumpDecodedYUV = 0;
    private int maxSpaceForDumpDecodedYUVMB = 1024;
    private int dumpDecodedYUVInterval = 10;

    private int enableDumpPostProcessedYUV = 0;
    private int maxSpaceForDumpPostProcessedYUVMB = 1024;
    private int dumpPostProcessedYUVInterval = 10;

    private String forwardIP;

    //1v1 模式配置
    private boolean userEnable1V1Mode = false;
    //用户自定义透传字段
    private String userCustomExtraInfo = null;

    //辅流有外部音频源配置
    private ExternalAudioSourceConfig externalSubAudioSourceConfig;

    /**
     * Shared audio config. Each setter changes one field and the whole object is sent again, so
     * every update also carries all earlier settings.
     */
    private RTCAudioSDKAPIConfig audioAPIConfig = new RTCAudioSDKAPIConfig();

    /**
     * Handles each recognised key on its own, so a call carrying one key leaves every other field
     * as it was. Keys are tested by literal string, and each block does nothing unless its key is
     * present.
     */
    @Override
    public void setParameters(NERtcParameters parameters)  throws IllegalArgumentException {
        if (parameters == null) {
            return;
        }
        // Stored before the empty check, so even an empty parameter set replaces the map that
        // setConfigEngineParameters reads.
        mRtcParameters = parameters.getRawParameters();
        Set<String> keys = mRtcParameters.keys();
        if (keys.isEmpty()) {
            return;
        }
        ParametersApiTracker.trackParameters(parameters);

        // The auto-subscribe flags change only while mStatus is not 3. In that state the key is
        // ignored without any log.
        if (mRtcParameters.containsKey("key_auto_subscribe_audio")
                && mStatus != 3) {
            mAutoSubscribeAudio = parameters.getBoolean(NERtcParameters.KEY_AUTO_SUBSCRIBE_AUDIO);
            mASLEnable = mAutoSubscribeAudio;
        }
        if (mRtcParameters.containsKey("key_auto_subscribe_video")
                && mStatus != 3) {
            mAutoSubscribeVideo = parameters.getBoolean(NERtcParameters.KEY_AUTO_SUBSCRIBE_VIDEO);
        }

        if (mRtcParameters.containsKey("key_video_local_preview_mirror")){
            mLocalFrontPreviewMirror = parameters.getBoolean(NERtcParameters.KEY_VIDEO_LOCAL_PREVIEW_MIRROR);
        }

        if (mRtcParameters.containsKey("key_server_record_audio")) {
            mServerRecordAudio = parameters.getBoolean(NERtcParameters.KEY_SERVER_RECORD_AUDIO);
        }
        if (mRtcParameters.containsKey("key_server_record_video")) {
            mServerRecordVideo = parameters.getBoolean(NERtcParameters.KEY_SERVER_RECORD_VIDEO);
        }
        if (mRtcParameters.containsKey("key_server_record_speaker")) {
            mServerRecordSpeaker = parameters.getBoolean(NERtcParameters.KEY_SERVER_RECORD_SPEAKER);
        }
        if (mRtcParameters.containsKey("key_server_record_mode")) {
            mServerRecordMode = parameters.getInteger(NERtcParameters.KEY_SERVER_RECORD_MODE);
        }

        if (mRtcParameters.containsKey("key_video_encode_mode")) {
            String encodeMode = parameters.getString(NERtcParameters.KEY_VIDEO_ENCODE_MODE);
            // Example: "media_codec_software" gives mHWEncode false and mEncodeMode 0. An
            // unrecognised string such as "auto" gives false and -1.
            mHWEncode = "media_codec_hardware".equals(encodeMode);
            if ("media_codec_hardware".equals(encodeMode)){
                mEncodeMode = 1;
            } else if ("media_codec_software".equals(encodeMode)) {
                mEncodeMode = 0;
            } else {
                mEncodeMode = -1;
            }
        }

        if (mRtcParameters.containsKey("key_video_camera_type")) {
            mCameraType = parameters.getInteger(NERtcParameters.KEY_VIDEO_CAMERA_TYPE);
        }
        if (mRtcParameters.containsKey("key_video_decode_mode")) {
            String decodeMode = parameters.getString(NERtcParameters.KEY_VIDEO_DECODE_MODE);
            mHWDecode = "media_codec_hardware".equals(decodeMode);
            if ("media_codec_hardware".equals(decodeMode)) {
                mDecodeMode = 1;
            } else if ("media_codec_software".equals(decodeMode)) {
                mDecodeMode = 0;
            } else {
                mDecodeMode = -1;
            }
        }
        if( mRtcParameters.containsKey("key_h265_switch") ) {
            mH265Enabled = mRtcParameters.getBoolean("key_h265_switch");
        }
        if( mRtcParameters.containsKey("key_nevc_switch") ) {
            mNEVCEnabled = mRtcParameters.getBoolean("key_nevc_switch");
        }

        if( mRtcParameters.containsKey( "key_vp8_mode" )) {
            mVP8Mode =  mRtcParameters.getInteger("key_vp8_mode");
        }

        if (mRtcParameters.containsKey("key_publish_self_stream")) {
            mLiveMode = parameters.getBoolean(NERtcParameters.KEY_PUBLISH_SELF_STREAM);
        }

        if (mRtcParameters.containsKey( "key_video_send_mode" )) {
            mVideoPubMode = parameters.getInteger(NERtcParameters.KEY_VIDEO_SEND_MODE );
        }

        if (mRtcParameters.containsKey("key_data_encrypt_mode")) {
            mEncryptEnabled = mRtcParameters.getBoolean("key_data_encrypt_mode");
        }

        //有该参数表示需要修改 audio 蓝牙(SCO 模式)配置
        if (mRtcParameters.containsKey("key_audio_bluetooth_sco")) {
            boolean useBluetooth = mRtcParameters.getBoolean("key_audio_bluetooth_sco");
            // The config stores profile 1 for SCO and 0 otherwise, for later sends. The engine is
            // also told directly when it already exists.
            audioAPIConfig.setBluetoothProfile(useBluetooth ? 1 : 0);
            if( mRtcEngine != null ) {
                //update
                mRtcEngine.setAudioBlueToothSCO(useBluetooth);
            }
        }

        //强行设置media server
        if (mRtcParameters.containsKey("key_media_server_uri")) {
            mForceMediaServer = mRtcParameters.getString("key_media_server_uri");
        }
        //强行设置quic link server
        if (mRtcParameters.containsKey("key_quic_server_uri")) {
            mForceQuicServer = mRtcParameters.getString("key_quic_server_uri");
        }

        //video dumps
        if (mRtcParameters.containsKey("key_captured_yuv_dump_enable") ||
                mRtcParameters.containsKey("key_captured_yuv_dump_space") ||
                mRtcParameters.containsKey("key_captured_yuv_dump_interval")) {
            if (mRtcParameters.containsKey("key_captured_yuv_dump_space")) {
                maxSpaceForDumpCapturedYUVMB = mRtcParameters.getInteger("key_captured_yuv_dump_space");
            }

            if (mRtcParameters.containsKey("key_captured_yuv_dump_interval")) {
                dumpCapturedYUVInterval = mRtcParameters.getInteger("key_captured_yuv_dump_interval");
            }

            // Starts from the stored enable value, so changing only space or interval does not
            // switch the dump on or off.
            int enable = enableDumpCapturedYUV;
            if (mRtcParameters.containsKey("key_captured_yuv_dump_enable")) {
                enable = mRtcParameters.getInteger("key_captured_yuv_dump_enable");
            }
            if (null != mRtcEngine) {
                mRtcEngine.setVideoDump(
                        "Captured",
                        enable,
                        maxSpaceForDumpCapturedYUVMB,
                        dumpCapturedYUVInterval
                );
            }

            // Stored whether or not an engine received it, so a later call that changes only space
            // or interval reuses this enable value.
            enableDumpCapturedYUV = enable;
        }

        if (mRtcParameters.containsKey("key_encode_yuv_dump_enable") ||
                mRtcParameters.containsKey("key_encode_yuv_dump_space") ||
                mRtcParameters.containsKey("key_encode_yuv_dump_interval")) {
            if (mRtcParameters.containsKey("key_encode_yuv_dump_space")) {
                maxSpaceForDumpEncodeYUVMB = mRtcParameters.getInteger("key_encode_yuv_dump_space");
            }

            if (mRtcParameters.containsKey("key_encode_yuv_dump_interval")) {
                dumpEncodeYUVInterval = mRtcParameters.getInteger("key_encode_yuv_dump_interval");
            }

            int enable = enableDumpEncodeYUV;
            if (mRtcParameters.containsKey("key_encode_yuv_dump_enable")) {
                enable = mRtcParameters.getInteger("key_encode_yuv_dump_enable");
            }
            if (null != mRtcEngine) {
                mRtcEngine.setVideoDump(
                        "Encode",
                        enable,
                        maxSpaceForDumpEncodeYUVMB,
                        dumpEncodeYUVInterval
                );
            }
            enableDumpEncodeYUV = enable;
        }

        // The encoded and decode bitstream dumps have no interval key, and these two blocks pass 0
        // as the interval.
        if (mRtcParameters.containsKey("key_encoded_video_dump_enable") ||
                mRtcParameters.containsKey("key_encoded_video_dump_space")
        ) {
            if (mRtcParameters.containsKey("key_encoded_video_dump_space")) {
                maxSpaceForDumpEncodedVideoMB = mRtcParameters.getInteger("key_encoded_video_dump_space");
            }

            int enable = enableDumpEncodedVideo;
            if (mRtcParameters.containsKey("key_encoded_video_dump_enable")) {
                enable = mRtcParameters.getInteger("key_encoded_video_dump_enable");
            }
            if (null != mRtcEngine) {
                mRtcEngine.setVideoDump(
                        "Encoded",
                        enable,
                        maxSpaceForDumpEncodedVideoMB,
                        0
                );
            }

            enableDumpEncodedVideo = enable;
        }

        if (mRtcParameters.containsKey("key_decode_video_dump_enable") ||
                mRtcParameters.containsKey("key_decode_video_dump_space")
        ) {
            if (mRtcParameters.containsKey("key_decode_video_dump_space")) {
                maxSpaceForDumpDecodeVideoMB = mRtcParameters.getInteger("key_decode_video_dump_space");
            }

            int enable = enableDumpDecodeVideo;
            if (mRtcParameters.containsKey("key_decode_video_dump_enable")) {
                enable = mRtcParameters.getInteger("key_decode_video_dump_enable");
            }
            if (null != mRtcEngine) {
                mRtcEngine.setVideoDump(
                        "Decode",
                        enable,
                        maxSpaceForDumpDecodeVideoMB,
                        0
                );
            }

            enableDumpDecodeVideo = enable;
        }

        if (mRtcParameters.containsKey("key_decoded_yuv_dump_enable") ||
                mRtcParameters.containsKey("key_decoded_yuv_dump_space") ||
                mRtcParameters.containsKey("key_decoded_yuv_dump_interval")) {
            if (mRtcParameters.containsKey("key_decoded_yuv_dump_space")) {
                maxSpaceForDumpDecodedYUVMB = mRtcParameters.getInteger("key_decoded_yuv_dump_space");
            }

            if (mRtcParameters.containsKey("key_decoded_yuv_dump_interval")) {
                dumpDecodedYUVInterval = mRtcParameters.getInteger("key_decoded_yuv_dump_interval");
            }

            int enable = enableDumpDecodedYUV;
            if (mRtcParameters.containsKey("key_decoded_yuv_dump_enable")) {
                enable = mRtcParameters.getInteger("key_decoded_yuv_dump_enable");
            }
            if (null != mRtcEngine) {
                mRtcEngine.setVideoDump(
                        "Decoded",
                        enable,
                        maxSpaceForDumpDecodedYUVMB,
                        dumpDecodedYUVInterval
                );
            }

            enableDumpDecodedYUV = enable;
        }

        if (mRtcParameters.containsKey("key_postprocessed_yuv_dump_enable") ||
                mRtcParameters.containsKey("key_postprocessed_yuv_dump_space") ||
                mRtcParameters.containsKey("key_postprocessed_yuv_dump_interval")) {
            if (mRtcParameters.containsKey("key_postprocessed_yuv_dump_space")) {
                maxSpaceForDumpPostProcessedYUVMB = mRtcParameters.getInteger("key_postprocessed_yuv_dump_space");
            }

            if (mRtcParameters.containsKey("key_postprocessed_yuv_dump_interval")) {
                dumpPostProcessedYUVInterval = mRtcParameters.getInteger("key_postprocessed_yuv_dump_interval");
            }

            int enable = enableDumpPostProcessedYUV;
            if (mRtcParameters.containsKey("key_postprocessed_yuv_dump_enable")) {
                enable = mRtcParameters.getInteger("key_postprocessed_yuv_dump_enable");
            }
            if (null != mRtcEngine) {
                mRtcEngine.setVideoDump(
                        "PostProcessed",
                        enable,
                        maxSpaceForDumpPostProcessedYUVMB,
                        dumpPostProcessedYUVInterval
                );
            }

            enableDumpPostProcessedYUV = enable;
        }


        // Stored and logged here only. No engine call is made for it in this method.
        if( mRtcParameters.containsKey("key_dispatcher_forwarded_ip") ) {
            forwardIP = mRtcParameters.getString("key_dispatcher_forwarded_ip");
            Trace.i("NERtcImpl", "forward ip : " + forwardIP);
        }

        //Audio engine config
        //1. AEC
        if( mRtcParameters.containsKey("key_audio_aec_enable" ) ) {
            audioAPIConfig.setEnableAEC( mRtcParameters.getBoolean("key_audio_aec_enable"));
            if( isInChannel() ) {
                mRtcEngine.updateAudioApiConfig(audioAPIConfig);
            }
        }
        //2.AGC
        if( mRtcParameters.containsKey("key_audio_agc_enable"  )) {
            audioAPIConfig.setEnableAGC(mRtcParameters.getBoolean("key_audio_agc_enable"));
            if( isInChannel() ) {
                mRtcEngine.updateAudioApiConfig(audioAPIConfig);
            }
        }
        //3.NS
        if( mRtcParameters.containsKey("key_audio_ns_enable"  )) {
            audioAPIConfig.setEnableNS(mRtcParameters.getBoolean("key_audio_ns_enable"));
            if( isInChannel() ) {
                //update
                mRtcEngine.updateAudioApiConfig( audioAPIConfig );
            }
        }
        //4. mix Audio mode
        if( mRtcParameters.containsKey("key_audio_external_audio_mix"  )) {
            audioAPIConfig.setAudioMix(mRtcParameters.getBoolean("key_audio_external_audio_mix"));
            if( isInChannel() ) {
                //update
                mRtcEngine.updateAudioApiConfig(audioAPIConfig);
            }
        }
        //5.AINS enable
        if( mRtcParameters.containsKey("key_audio_ai_ns_enable")) {
            audioAPIConfig.setAiNSEnable(mRtcParameters.getBoolean("key_audio_ai_ns_enable" ));
            if( isInChannel() ) {
                //update
                mRtcEngine.updateAudioApiConfig(audioAPIConfig);
            }
        }

        if (mRtcParameters.containsKey("key_enable_negative_uid")) {
            // Written to a static field on GlobalRef rather than to this instance.
            GlobalRef.enableNegativeUid = parameters.getBoolean(NERtcParameters.KEY_ENABLE_NEGATIVE_UID);
        }

        //设置1v1模式
        if (mStatus == 1 && mRtcParameters.containsKey("key_enable_1v1_mode")){
            userEnable1V1Mode = mRtcParameters.getBoolean("key_enable_1v1_mode");
        }

        // The custom extra info string is stored as given, and null is not checked here.
        if (mRtcParameters.containsKey("key_custom_extra_info")){
            userCustomExtraInfo = mRtcParameters.getString("key_custom_extra_info");
        }

        //设置配置相关的参数
        setConfigEngineParameters(true);
    }

    @Override
    public int muteLocalSubStreamAudio(boolean mute) {
        Trace.i("NERtcImpl", "muteLocalSubStreamAudio: "+mute);
        // Uses the internal mute path with stream value 1, the same value the sub-stream external
        // audio calls below pass, then reports the mute flag together with the result.
        int ret = muteLocalAudioStreamInternal(mute, 1);
        HashMap<String, Object> params = new HashMap<>();
        params.put("mute", mute);
        PluginManager.reportApiEvent(" muteLocalSubStreamAudio", ret, params);
        return ret;
    }

    @Override
    public int setExternalSubStreamAudioSource(boolean enable, int sampleRate, int channels) {
        Trace.i("NERtcImpl", "setExternalSubStreamAudioSource enable: " + enable + " sampleRate:" + sampleRate + " channel:" + channels);
        // The result is 0 when the call succeeds or the same config is already in place, 30005
        // when there is no engine, and otherwise the engine result translated by
        // engineCodeToRtcCode.
        int code = 0;

        ExternalAudioSourceConfig config = new ExternalAudioSourceConfig(enable, sampleRate, channels);
        if (mRtcEngine == null) {
            Trace.w("NERtcImpl", "setExternalSubStreamAudioSource  status error");
            code = 30005;
        } else if  (config.equals(externalSubAudioSourceConfig) ) {
            Trace.w("NERtcImpl", "setExternalSubStreamAudioSource ，already set , enabled: " + enable );
        }else {
            code = engineCodeToRtcCode(mRtcEngine.setExternalAudioSource(enable, sampleRate, channels, 1));
            // Recorded whatever code the engine returned, so a later call with identical arguments
            // is treated as already set and does not call the engine.
            externalSubAudioSourceConfig = config;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("enable", enable);
        params.put("channels", channels);
        params.put("sampleRate", sampleRate);
        // Reported in every branch, including the no-engine and already-set cases, with the same
        // code that is returned.
        PluginManager.reportApiEvent("setExternalSubStreamAudioSource", code, params);
        return code;
    }

    @Override
    public int pushExternalSubStreamAudioFrame(NERtcAudioExternalFrame frame) {
        // Sub-stream frames take the shared internal push path with stream value 1, matching the
        // value used when the external sub-stream source was configured.
        return pushExternalAudioFrameInternal(frame, 1);
    }

    @Override
    public String getParameter( final String key, final String extraInfo) {
        // Returns null both when no engine exists and when the engine itself returns null. The
        // warning does not tell the two cases apart.
        String value = null;
        if( mRtcEngine != null) {
            value = mRtcEngine.getParameter( key, extraInfo );
        }
        if( value == null ) {
            Trace.w( "NERtcImpl", "getParameter but get null , key : " + key + " , info: " + extraInfo);
        }
        return value;
    }

    /**
     * userSetFlat controls only whether the collected keys are reported. Sending to the engine
     * does not depend on it.
     */
    private void setConfigEngineParameters( boolean userSetFlat) {
        //设置引擎或者配置参数
        if( mRtcParameters == null ) {
            return;
        }
        Set<String> keysSet = mRtcParameters.keys();
        if( keysSet.isEmpty() ) {
            return;
        }
        JSONObject paramsJSON=  new JSONObject();
        JSONObject engineJSON = new JSONObject();

        // Example: keys {engine.a, sdk.b, key_x} put engine.a and sdk.b in paramsJSON and only
        // engine.a in engineJSON. key_x matches no prefix and is handled only by setParameters.
        for(String key : keysSet) {
            // The try sits inside the loop, so a value that fails to read or serialise drops only
            // that key and the rest are still collected.
            try {
                if( key.startsWith("engine.") || key.startsWith("lava.") ) {
                    //engine
                    paramsJSON.put( key, mRtcParameters.getObject(key) );
                    engineJSON.put( key, mRtcParameters.getObject(key));
                }else if( key.startsWith("sdk.")) {
                    //sdk config
                    paramsJSON.put( key, mRtcParameters.getObject(key));
                    // The audio codec bitrate is the only sdk. key acted on here. It is set in the
                    // shared audio config and sent when in a channel, like the audio flags in
                    // setParameters.
                    if( key.equals("sdk.audio.codec.bitrate")) {
                        audioAPIConfig.setAudioCodecBitrate( mRtcParameters.getInteger(key));
                        if( isInChannel() ) {
                            mRtcEngine.updateAudioApiConfig( audioAPIConfig );
                        }
                    }

                }
            }catch (Exception e) {
                //just pass
            }
        }

        // The report lists both engine and sdk keys, but only when the caller asked for it and at
        // least one prefixed key was found.
        if( paramsJSON.length() > 0 && userSetFlat ) {
            //欲设置参数且上报
            PluginManager.reportApiEvent("setPrivateParameter ", new ApiEvent("setPrivateParameter", 0, paramsJSON));
        }

        // Engine keys are sent as one JSON string. With no engine they are not sent now, though
        // mRtcParameters still holds them.
        if( engineJSON.length() > 0 && mRtcEngine != null ) {
            mRtcEngine.setPrivateParameter(engineJSON.toString());
        }

    }
}
