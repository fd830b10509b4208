/*
 * Configures and starts the RTC client. setParameters copies the recognised keys from a
 * NERtcParameters set into fields. Where an engine already exists, audio and video-dump settings
 * are also pushed to it straight away, and keys prefixed "engine." or "lava." are forwarded as one
 * JSON private parameter. joinChannelImpl resets per-join state and posts a cancelable task to the
 * room thread. That task requests channel info over HTTP through getChannelInfo, turns the reply
 * into a code with parserChannelInfo and parseConfigCode, then hands off to the success or failure
 * handler. mStatus, rtcLoginParam and GlobalRef are shared between the caller's thread and that
 * task.
 */
package com.netease.lava.nertc.impl;

import android.text.TextUtils;

import com.netease.lava.api.ILavaRTCAudioDeviceObserver;
import com.netease.lava.api.ILavaRTCEngineSink;
import com.netease.lava.api.ILavaRTCStatsObserver;
import com.netease.lava.api.ILavaRTCStatsReportCallback;
import com.netease.lava.api.ILavaRtcEngine;
import com.netease.lava.api.Trace;
import com.netease.lava.api.model.RTCLoginParam;
import com.netease.lava.base.thread.CancelableTask;
import com.netease.lava.nertc.base.http.HttpStack;
import com.netease.lava.nertc.compat.Compat;
import com.netease.lava.nertc.compat.CompatibleKey;
import com.netease.lava.nertc.interact.ChannelRequest;
import com.netease.lava.nertc.interact.RtcServerConfigParser;
import com.netease.lava.nertc.plugin.PluginManager;
import com.netease.lava.nertc.reporter.api.ParametersApiTracker;
import com.netease.lava.nertc.sdk.NERtcEx;
import com.netease.lava.nertc.sdk.NERtcParameters;
import com.netease.lava.nertc.sdk.NERtcServerAddresses;
import com.netease.lava.video.device.cameracapture.core.CameraVideoCapturer;
import com.netease.lava.webrtc.NetworkMonitor;
import com.netease.lava.webrtc.NetworkMonitorAutoDetect;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements the engine sink, stats, audio-device, network, camera-focus and stats-report
 * callbacks alongside the public NERtcEx API, so one object both drives and listens to the engine.
 */
public class NERtcImpl extends NERtcEx
		implements ILavaRTCEngineSink, ILavaRTCStatsObserver, ILavaRTCAudioDeviceObserver, NetworkMonitor.NetworkObserver, CameraVideoCapturer.AreaFocusCallback, ILavaRTCStatsReportCallback {

	//////////////////////NERTC 相关/////////////////////
	private ILavaRtcEngine mRtcEngine;
	/**
	 * Starts at 1 and is only overwritten by key_video_camera_type.
	 */
	private int mCameraType = 1;
	private boolean mLocalFrontPreviewMirror = true;
	/**
	 * True only when key_video_encode_mode is exactly "media_codec_hardware"; mEncodeMode keeps
	 * the three-way form: 1 for that string, 0 for "media_codec_software", -1 for anything else.
	 */
	private boolean mHWEncode = false;
	private boolean mHWDecode = false;
	private int mEncodeMode = -1;
	private int mDecodeMode = -1;
	private boolean mH265Enabled = true;
	private boolean mNEVCEnabled = true;
	private int mVP8Mode = 1;
	private boolean mLiveMode = false;
	/**
	 * Defaults to 0 until key_server_record_mode is supplied.
	 */
	private int mServerRecordMode;
	private boolean mEncryptEnabled = false;
	private boolean mServerRecordAudio = false;
	private boolean mServerRecordVideo = false;
	private boolean mServerRecordSpeaker = false;
	/**
	 * 配置是否订阅所有人音频开关
	 */
	private boolean mAutoSubscribeAudio = true;
	private boolean mAudioBluetoothSCO = true;
	private int mVideoPubMode = 1;
	private int mChannelProfile = 0;
	/**
	 * When set and its channelServer is non-null, that address replaces the default channel server
	 * in getChannelInfo.
	 */
	private NERtcServerAddresses mServerAddress;

	private String mAppkey;

	/**
	 * Cleared at the start of every join.
	 */
	private String mSwitchChannelName;

	private String mForceMediaServer;
	private String mForceQuicServer;

	/**
	 * The raw parameter set from the latest setParameters call; it is replaced wholesale each
	 * time, and setConfigEngineParameters reads from it.
	 */
	private RtcParameters mRtcParameters;

	//////////////////////SDK 状态信息///////////////////
	private volatile int mStatus = 1;
	/**
	 * Reset to -1 at the start of every join.
	 */
	private int currentRouting = -1;

	//////////////////////统计信息///////////////////////
	private long mCallJoinTimeMs;
	private long mSignalTimeElapsed;

	private boolean mIsEnableAEC = true;
	private boolean mIsEnableAGC = true;
	private boolean mIsEnableNS = true;

	private boolean mIsAudioMix = false;

	private boolean mIsAiNSEnable = false;

	// video dump switches, space limits (MB) and intervals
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

	///////////////////////RTC config///////////////////////
	private int tryServerIndex = 0;
	private int tryCount = 0;

	/**
	 * Sent as the X-Forwarded-For header on the channel request whenever it is non-empty.
	 */
	private String forwardIP;

	private boolean useQuicConfig = true;

	/**
	 * Only half of the 1v1 decision: getChannelInfo ANDs it with the compatibility flag.
	 */
	private   boolean userEnable1V1Mode =false;

	private String userCustomExtraInfo;

	/**
	 * Filled partly in joinChannelImpl (room name, uid) and partly in the join task (room id), so
	 * it is volatile across threads.
	 */
	private volatile RTCLoginParam rtcLoginParam = new RTCLoginParam();

	/**
	 * 设置房间内所用uid对应的session id
	 */
	private String currentSessionId;

	/**
	 * Holds the most recently posted join task.
	 */
	private CancelableTask joinChannelTask;

	/**
	 * Applies only the keys present in the set, so fields for absent keys keep their earlier
	 * values. Some keys also reconfigure a live engine at once.
	 */
	@Override
	public void setParameters(NERtcParameters parameters) throws IllegalArgumentException {
		if (parameters == null) {
			return;
		}

		// The field is replaced before the empty check, so an empty set also empties what
		// setConfigEngineParameters would forward later.
		mRtcParameters = parameters.getRawParameters();
		Set<String> keys = mRtcParameters.keys();
		if (keys.isEmpty()) {
			return;
		}

		ParametersApiTracker.trackParameters(parameters);
		if (mRtcParameters.containsKey("key_auto_subscribe_audio")) {
			// While mStatus is 3 this key is ignored without error, and the previous audio
			// auto-subscribe choice stays.
			if (mStatus != 3) {
				mAutoSubscribeAudio = parameters.getBoolean(NERtcParameters.KEY_AUTO_SUBSCRIBE_AUDIO);
			}
		}
		if (mRtcParameters.containsKey("key_video_local_preview_mirror")) {
			mLocalFrontPreviewMirror = parameters.getBoolean(NERtcParameters.KEY_VIDEO_LOCAL_PREVIEW_MIRROR);
		}
		//服务器录制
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
		// Example: "media_codec_software" gives mHWEncode false and mEncodeMode 0; an unknown
		// string gives false and -1.
		if (mRtcParameters.containsKey("key_video_encode_mode")) {
			String encodeMode = parameters.getString(NERtcParameters.KEY_VIDEO_ENCODE_MODE);
			mHWEncode = "media_codec_hardware".equals(encodeMode);
			if ("media_codec_hardware".equals(encodeMode)) {
				mEncodeMode = 1; // hw
			} else if ("media_codec_software".equals(encodeMode)) {
				mEncodeMode = 0; // sw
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
				mDecodeMode = 1; // hw
			} else if ("media_codec_software".equals(decodeMode)) {
				mDecodeMode = 0; // sw
			} else {
				mDecodeMode = -1;
			}
		}
		// These codec switches are read through the raw parameter set by literal key rather than
		// through the typed constants.
		if (mRtcParameters.containsKey("key_h265_switch")) {
			mH265Enabled = mRtcParameters.getBoolean("key_h265_switch");
		}
		if (mRtcParameters.containsKey("key_nevc_switch")) {
			mNEVCEnabled = mRtcParameters.getBoolean("key_nevc_switch");
		}
		if (mRtcParameters.containsKey("key_vp8_mode")) {
			mVP8Mode = mRtcParameters.getInteger("key_vp8_mode");
		}
		if (mRtcParameters.containsKey("key_publish_self_stream")) {
			mLiveMode = parameters.getBoolean(NERtcParameters.KEY_PUBLISH_SELF_STREAM);
		}
		if (mRtcParameters.containsKey("key_video_send_mode")) {
			mVideoPubMode = parameters.getInteger(NERtcParameters.KEY_VIDEO_SEND_MODE);
		}
		if (mRtcParameters.containsKey("key_data_encrypt_mode")) {
			mEncryptEnabled = mRtcParameters.getBoolean("key_data_encrypt_mode");
		}

		if(mRtcParameters.containsKey("key_audio_bluetooth_sco")){
			mAudioBluetoothSCO = mRtcParameters.getBoolean("key_audio_bluetooth_sco");
        }
		if (mRtcParameters.containsKey("key_media_server_uri")){
			mForceMediaServer = mRtcParameters.getString("key_media_server_uri");
		}
		if (mRtcParameters.containsKey("key_quic_server_uri")){
			mForceQuicServer = mRtcParameters.getString("key_quic_server_uri");
		}
		// The block runs if any of the three keys is present. Space and interval go straight into
		// fields, while the enable flag is read into a local first. The engine then gets the
		// merged values, so a call carrying only the interval reapplies the stored flag: with
		// enable already 1, interval 5 sends ("Captured", 1, 1024, 5).
		if (mRtcParameters.containsKey("key_captured_yuv_dump_enable")
				|| mRtcParameters.containsKey("key_captured_yuv_dump_space")
				|| mRtcParameters.containsKey("key_captured_yuv_dump_interval")) {

			if (mRtcParameters.containsKey("key_captured_yuv_dump_space")) {
				maxSpaceForDumpCapturedYUVMB = mRtcParameters.getInteger("key_captured_yuv_dump_space");
			}
			if (mRtcParameters.containsKey("key_captured_yuv_dump_interval")) {
				dumpCapturedYUVInterval = mRtcParameters.getInteger("key_captured_yuv_dump_interval");
			}

			int enableDump = enableDumpCapturedYUV;
			if (mRtcParameters.containsKey("key_captured_yuv_dump_enable")) {
				enableDump = mRtcParameters.getInteger("key_captured_yuv_dump_enable");
			}

			if (mRtcEngine != null) {
				mRtcEngine.setVideoDump("Captured", enableDump, maxSpaceForDumpCapturedYUVMB, dumpCapturedYUVInterval);
			}

			// Stored only after the engine call; with no engine the values are kept but nothing is
			// pushed here.
			enableDumpCapturedYUV = enableDump;
		}

		if (mRtcParameters.containsKey("key_encode_yuv_dump_enable")
				|| mRtcParameters.containsKey("key_encode_yuv_dump_space")
				|| mRtcParameters.containsKey("key_encode_yuv_dump_interval")) {
			if (mRtcParameters.containsKey("key_encode_yuv_dump_space")) {
				maxSpaceForDumpEncodeYUVMB = mRtcParameters.getInteger("key_encode_yuv_dump_space");
			}

			if (mRtcParameters.containsKey("key_encode_yuv_dump_interval")) {
				dumpEncodeYUVInterval = mRtcParameters.getInteger("key_encode_yuv_dump_interval");
			}

			int enableDump = enableDumpEncodeYUV;
			if (mRtcParameters.containsKey("key_encode_yuv_dump_enable")) {
				enableDump = mRtcParameters.getInteger("key_encode_yuv_dump_enable");
			}

			if (mRtcEngine != null) {
				mRtcEngine.setVideoDump("Encode", enableDump, maxSpaceForDumpEncodeYUVMB, dumpEncodeYUVInterval);
			}

			enableDumpEncodeYUV = enableDump;
		}

		// Encoded-stream dumps have no interval key, so 0 is passed in that position.
		if (mRtcParameters.containsKey("key_encoded_video_dump_enable")
				|| mRtcParameters.containsKey("key_encoded_video_dump_space")) {
			if (mRtcParameters.containsKey("key_encoded_video_dump_space")) {
				maxSpaceForDumpEncodedVideoMB = mRtcParameters.getInteger("key_encoded_video_dump_space");
			}

			int enableDump = enableDumpEncodedVideo;
			if (mRtcParameters.containsKey("key_encoded_video_dump_enable")) {
				enableDump = mRtcParameters.getInteger("key_encoded_video_dump_enable");
			}

			if (mRtcEngine != null) {
				mRtcEngine.setVideoDump("Encoded", enableDump, maxSpaceForDumpEncodedVideoMB, 0);
			}

			enableDumpEncodedVideo = enableDump;
		}

		// Same merge as above for the decode stream, again with interval 0.
		if (mRtcParameters.containsKey("key_decode_video_dump_enable")
				|| mRtcParameters.containsKey("key_decode_video_dump_space")) {
			if (mRtcParameters.containsKey("key_decode_video_dump_space")) {
				maxSpaceForDumpDecodeVideoMB = mRtcParameters.getInteger("key_decode_video_dump_space");
			}

			int enableDump = enableDumpDecodeVideo;
			if (mRtcParameters.containsKey("key_decode_video_dump_enable")) {
				enableDump = mRtcParameters.getInteger("key_decode_video_dump_enable");
			}

			if (mRtcEngine != null) {
				mRtcEngine.setVideoDump("Decode", enableDump, maxSpaceForDumpDecodeVideoMB, 0);
			}

			enableDumpDecodeVideo = enableDump;
		}

		if (mRtcParameters.containsKey("key_decoded_yuv_dump_enable")
				|| mRtcParameters.containsKey("key_decoded_yuv_dump_space")
				|| mRtcParameters.containsKey("key_decoded_yuv_dump_interval")) {
			if (mRtcParameters.containsKey("key_decoded_yuv_dump_space")) {
				maxSpaceForDumpDecodedYUVMB = mRtcParameters.getInteger("key_decoded_yuv_dump_space");
			}

			if (mRtcParameters.containsKey("key_decoded_yuv_dump_interval")) {
				dumpDecodedYUVInterval = mRtcParameters.getInteger("key_decoded_yuv_dump_interval");
			}

			int enableDump = enableDumpDecodedYUV;
			if (mRtcParameters.containsKey("key_decoded_yuv_dump_enable")) {
				enableDump = mRtcParameters.getInteger("key_decoded_yuv_dump_enable");
			}

			if (mRtcEngine != null) {
				mRtcEngine.setVideoDump("Decoded", enableDump, maxSpaceForDumpDecodedYUVMB, dumpDecodedYUVInterval);
			}

			enableDumpDecodedYUV = enableDump;
		}

		if (mRtcParameters.containsKey("key_postprocessed_yuv_dump_enable")
				|| mRtcParameters.containsKey("key_postprocessed_yuv_dump_space")
				|| mRtcParameters.containsKey("key_postprocessed_yuv_dump_interval")) {
			if (mRtcParameters.containsKey("key_postprocessed_yuv_dump_space")) {
				maxSpaceForDumpPostProcessedYUVMB = mRtcParameters.getInteger("key_postprocessed_yuv_dump_space");
			}

			if (mRtcParameters.containsKey("key_postprocessed_yuv_dump_interval")) {
				dumpPostProcessedYUVInterval = mRtcParameters.getInteger("key_postprocessed_yuv_dump_interval");
			}

			int enableDump = enableDumpPostProcessedYUV;
			if (mRtcParameters.containsKey("key_postprocessed_yuv_dump_enable")) {
				enableDump = mRtcParameters.getInteger("key_postprocessed_yuv_dump_enable");
			}

			if (mRtcEngine != null) {
				mRtcEngine.setVideoDump("PostProcessed", enableDump, maxSpaceForDumpPostProcessedYUVMB, dumpPostProcessedYUVInterval);
			}

			enableDumpPostProcessedYUV = enableDump;
		}

		if (mRtcParameters.containsKey("key_dispatcher_forwarded_ip")) {
			forwardIP = mRtcParameters.getString("key_dispatcher_forwarded_ip");
			Trace.i("NERtcImpl", "forward ip : " + forwardIP);
		}
		// The stored flag always changes, but the engine is touched only if it exists. The
		// recorder source, playout stream type and audio mode come from the compatibility table
		// with default -1. Enabling uses the adapted AEC type (default 2); disabling sends 0.
		// Either way the audio mode is set after the AEC type.
		if (mRtcParameters.containsKey("key_audio_aec_enable")) {
			mIsEnableAEC = mRtcParameters.getBoolean("key_audio_aec_enable");
			if (mRtcEngine != null) {

				int audioMode = Compat.adaptInt(CompatibleKey.KEY_AUDIO_MODE, -1);
				int audioRecorderSource = Compat.adaptInt(CompatibleKey.KEY_AUDIO_RECORDER_SOURCE, -1);
				int audioStreamType = Compat.adaptInt(CompatibleKey.KEY_AUDIO_PLAYOUT_STREAM_TYPE, -1);
				int audioAecType =  Compat.adaptInt(CompatibleKey.KEY_AUDIO_AEC_TYPE, 2);

				if (mIsEnableAEC) {
					mRtcEngine.setAecType(audioAecType, audioRecorderSource, audioStreamType);
					mRtcEngine.setAudioMode(audioMode);
				} else {
					mRtcEngine.setAecType(0, audioRecorderSource, audioStreamType);
					mRtcEngine.setAudioMode(audioMode);
				}
			}
		}
		if (mRtcParameters.containsKey("key_audio_agc_enable")) {
			mIsEnableAGC = mRtcParameters.getBoolean("key_audio_agc_enable");
			if (mRtcEngine != null) {
				// Enabling picks the adapted AGC type (default 1); disabling sends 0.
				int agcType = mIsEnableAGC? Compat.adaptInt(CompatibleKey.KEY_AUDIO_AGC_TYPE, 1):0;
				mRtcEngine.setAgcType(agcType);
			}
		}
		if (mRtcParameters.containsKey("key_audio_ns_enable")) {
			mIsEnableNS = mRtcParameters.getBoolean("key_audio_ns_enable");
			if (mRtcEngine != null) {
				// Enabling picks the adapted NS type (default 2); disabling sends 0.
				int nsType = mIsEnableNS ? Compat.adaptInt(CompatibleKey.KEY_AUDIO_NS_TYPE, 2):0;
				mRtcEngine.setNsType( nsType);
			}
		}
		if (mRtcParameters.containsKey("key_audio_external_audio_mix")) {
			mIsAudioMix = mRtcParameters.getBoolean("key_audio_external_audio_mix");
			if (mRtcEngine != null) {
				mRtcEngine.setIsAudioMix(mIsAudioMix);
			}
		}
		if (mRtcParameters.containsKey("key_audio_ai_ns_enable")){
			mIsAiNSEnable = mRtcParameters.getBoolean("key_audio_ai_ns_enable");
			if (mRtcEngine!=null){
				mRtcEngine.setAiNSEnable(mIsAiNSEnable);
			}
		}

		if (mRtcParameters.containsKey("key_enable_negative_uid")) {
			// Written to GlobalRef rather than to this instance, so it applies to everything that
			// reads that shared flag.
			GlobalRef.enableNegativeUid = parameters.getBoolean(NERtcParameters.KEY_ENABLE_NEGATIVE_UID);
		}
		// 1v1 mode can be changed only while mStatus is 1; at any other status the key is skipped.
		if (mStatus == 1) {
			if (mRtcParameters.containsKey("key_enable_1v1_mode")){
				userEnable1V1Mode =  mRtcParameters.getBoolean("key_enable_1v1_mode");
			}
		}

		if (mRtcParameters.containsKey("key_custom_extra_info")){
			userCustomExtraInfo =  mRtcParameters.getString("key_custom_extra_info");
		}

		//处理可以提前生效的的参数
		setConfigEngineParameters();
	}

	/**
	 * Gathers every key beginning with "engine." or "lava." into one JSON object and sends it as a
	 * single private parameter. "sdk." keys and all other keys stay local. Example: keys
	 * {"engine.a", "sdk.b", "key_x"} send {"engine.a": value}.
	 */
	private void setConfigEngineParameters() {
		if (mRtcParameters!=null){
			Set<String> keys = mRtcParameters.keys();
			if (keys.isEmpty()) {
				return;
			}

			JSONObject jsonObject = new JSONObject();
			for (String key : keys){
				// A key whose value cannot be put into the JSON is dropped alone; the loop
				// continues with the rest.
				try {
					if (key.startsWith("engine.")
							|| key.startsWith("lava.")) {
						jsonObject.put(key, mRtcParameters.getObject(key));
					} else if (key.startsWith("sdk.")) {
						// sdk parameters are not passed to the engine
					}
				} catch (Exception e){

				}
			}
			// Nothing is sent when no key matched or there is no engine yet.
			if (jsonObject.length()>0 && mRtcEngine!=null){
				mRtcEngine.setPrivateParameter( jsonObject.toString());
			}
		}
	}

	/**
	 * Prepares login state on the calling thread, then does the network work in a task on the room
	 * thread.
	 */
	private void joinChannelImpl(final String token, final String channelName, final long uid) {
		mSwitchChannelName = null;
		PluginManager.configReportInfo(null, 0L, uid);
		postConnectStateChange(2, 5);
		GlobalRef.localUid = uid;

		rtcLoginParam.setRoomName(channelName);
		rtcLoginParam.setUserID(uid);
		rtcLoginParam.setUserName(String.valueOf(uid));

		// Retry position, QUIC preference, routing and session are reset so each join starts from
		// the first server with fresh state.
		tryServerIndex = 0;
		tryCount = 0;
		useQuicConfig = true;
		currentRouting = -1;
		currentSessionId = null;//需要重置
		CancelableTask joinChannelTask = new CancelableTask("joinChannel") {
			@Override
			public void action() {
				// The HTTP request blocks this task; elapsed signalling time is measured right
				// after it returns.
				HttpStack.HttpStackResponse httpStackResponse = getChannelInfo(token, channelName, uid);
				mSignalTimeElapsed = System.currentTimeMillis() - mCallJoinTimeMs;
				int code = 0;
				String errorMessage = null;
				Trace.i("NERtcImpl", "joinChannel response: "+ httpStackResponse);
				RtcServerConfigParser configResult = null;
				int subCode = 0;
				// Errors map to codes: no response gives 408; an HTTP status other than 200 gives
				// 500 with the status kept in subCode; otherwise the server's own code goes
				// through parseConfigCode.
				if (httpStackResponse == null) {
					Trace.e("NERtcImpl", "joinChannel request error response is null ");
					code = 408;
					errorMessage = "joinChannel request error response is null";
				} else if (httpStackResponse.code != 200) {
					Trace.e("NERtcImpl", "joinChannel request error http failed -> " + httpStackResponse.code);
					code = 500;
					subCode = httpStackResponse.code;
					errorMessage = "joinChannel request error http failed ";
				} else {
					configResult = parserChannelInfo(httpStackResponse);
					code = parseConfigCode(configResult);
					errorMessage = configResult!=null ? configResult.getError() : null;
				}

				// Checked after the request but before any state change, so a canceled join
				// neither resets mStatus nor reports a result.
				if (isCanceled()) {
					Trace.w("NERtcImpl", "joinChannel , task cancel ");
					return;
				}

				// A null parse result or any nonzero code sets mStatus back to 1 before the
				// failure handler runs.
				if (configResult == null || code != 0) {
					mStatus = 1;
					processGetChannelInfoFailedWhenJoin(channelName, code, subCode,  errorMessage);
					return;
				}
				// The server-assigned channel id goes into the login param, the global ref and the
				// plugin report before the success handler takes over.
				rtcLoginParam.setRoomID(configResult.getConfig().channel);
				GlobalRef.channelId = configResult.getConfig().channel; // update channel id
				PluginManager.configReportInfo(null, configResult.getConfig().channel, uid);
				processGetChannelInfoSuccess(channelName, uid, configResult, false, this);
			}
		};

		// Stored before posting so the field already refers to this task when it starts running.
		this.joinChannelTask = joinChannelTask;

		postOnRoomThread(joinChannelTask);
	}

	/**
	 * Builds and sends the channel-info POST. Audio scenario 3 is sent as 1 and 4 as 2; all others
	 * pass unchanged.
	 */
	private HttpStack.HttpStackResponse getChannelInfo(String token, String channelName, long uid) {
		int audioScenario = getAudioScenario();
		if (audioScenario == 3) {
			audioScenario = 1;
		}

		if (audioScenario == 4) {
			audioScenario = 2;
		}

		boolean configEnable1v1 = Compat.adaptBoolean(CompatibleKey.KEY_1V1_MODEL_ENABLE,  true);

		Trace.i("NERtcImpl", "config enable 1v1 : "+configEnable1v1 + ", user setting : "+userEnable1V1Mode );
		// Example: user setting true and compatibility flag false give false; the flag defaults to
		// true when the table has no entry.
		rtcLoginParam.setEnable1V1Mode(userEnable1V1Mode && configEnable1v1);

		ChannelRequest request = new ChannelRequest(token, channelName, uid, mAppkey, !rtcLoginParam.isP2pMode(), mLiveMode, audioScenario, mChannelProfile, rtcLoginParam.isEnable1V1Mode());
		if (mServerAddress != null && mServerAddress.channelServer != null) {
			request.setCustomServer(mServerAddress.channelServer);
		}

		NetworkMonitorAutoDetect.ConnectionType connectionType = NetworkMonitor.getInstance().getCurrentConnectionType();

		// The header map stays empty unless a forwarded IP was configured.
		HashMap<String, String> header = new HashMap<>();
		if (!TextUtils.isEmpty(forwardIP)) {
			header.put("X-Forwarded-For", forwardIP);
		}
		return request.doPost(GlobalRef.applicationContext, connectionType, header, 5000);
	}

	/**
	 * Any exception while parsing, including one from a null response, is logged and yields null.
	 */
	public RtcServerConfigParser parserChannelInfo(HttpStack.HttpStackResponse response) {
		RtcServerConfigParser configResult = null;
		try {
			configResult = new RtcServerConfigParser(response.result);
		} catch (Exception e) {
			Trace.e("NERtcImpl", "joinChannel response parse failed " + e.getMessage());
			configResult = null;
		}
		return configResult;
	}

	/**
	 * 200 becomes 0 (success) and a null result becomes 500. Every other server code, such as 600,
	 * 403 or 414, is returned unchanged.
	 */
	private int parseConfigCode(RtcServerConfigParser configResult) {
		int code;
		if (configResult == null) {
			code = 500;
		} else if (configResult.getCode() == 200) {
			code = 0;
		} else if (configResult.getCode() == 600) {
			code = 600;
		} else if (configResult.getCode() == 403) {
			code = 403;
		} else if (configResult.getCode() == 414) {
			code = 414;
		} else {
			code = configResult.getCode();
		}
		return code;
	}
}
