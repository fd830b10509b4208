/*
 * Defines the string names used when reporting API calls and engine callbacks. Each constant is a
 * compile-time String, implicitly public static final, so its value is inlined into every class
 * that uses it, and a changed value only takes effect there after recompiling. The reported text
 * is the value, not the constant name, and several values differ from their names, as noted below.
 * Constants are grouped by area: direct call, engine, common settings, audio, audio device, voice
 * processing, video, screen, camera, beauty, live stream, data, media relay, stats, probe test,
 * external renderers and callbacks.
 */
package com.netease.yunxin.lite.model;

/**
 * @brief API事件类型，用来上报API调用事件
 */
public interface LiteSDKApiEventType {

    //Direct Call: 起呼，挂断
	String kLiteLinkSDKAPIDirectCallInitialize = "setUpEngineWithContextInLinkEngine";
	/**
	 * The initialize constant reports setUpEngineWithContextInLinkEngine, while start and hang-up
	 * report directCallStartCallWithParam and directCallHangupCall.
	 */
	String kLiteLinkSDKAPIDirectCallStart = "directCallStartCallWithParam";
    String kLiteLinkSDKAPIDirectCallHangUp = "directCallHangupCall";




    String kLiteSDKAPITypeNone = ""; // 空事件

    //Engine Center: 内部成员管理/配置类API
	String kLiteSDKAPIEngineCenterSetParameters = "setParameters";

    //Engine: 引擎配置类API
    // 引擎生命周期相关API
    String kLiteSDKAPIEngineInitialize = "init";

	/**
	 * Engine initialization is reported as plain init and the engine callback as setNERtcCallback,
	 * so searches for these events must use the values, not the names.
	 */
	String kLiteSDKAPISetEngineCallback = "setNERtcCallback";
	String kLiteSDKAPISetEngineCallbackHandler = "setCallbackHandler";

	/**
	 * Channel join and leave are reported as joinChannel and leaveChannel; switchChannel sits
	 * under the common group instead.
	 */
	String kLiteSDKAPIEngineJoinChannel = "joinChannel";
	String kLiteSDKAPIEngineLeaveChannel = "leaveChannel";

    //Common: 通用配置类API
    String kLiteSDKAPICommonExecutePrivateApi = "executePrivateApi";

	String kLiteSDKAPICommonSwitchChannel = "switchChannel";
	/**
	 * reportApiEvent is itself in this list, so a call to the reporting API can be reported like
	 * any other call.
	 */
	String kLiteSDKAPICommonReportApiEvent = "reportApiEvent";
	String kLiteSDKAPICommonSetChannelProfile = "setChannelProfile";
    String kLiteSDKAPICommonSetClientRole = "setClientRole";
    String kLiteSDKAPICommonSetLocalMediaPriority = "setLocalMediaPriority";
	String kLiteSDKAPICommonSetLocalPubFallbackOption = "setLocalPubFallbackOption";
    String kLiteSDKAPICommonSetRemoteSubFallbackOption = "setRemoteSubFallbackOption";
	String kLiteSDKAPICommonEnableEncryption = "enableEncryption";
	String kLiteSDKAPICommonSetCloudProxy = "setCloudProxy";
	String kLiteSDKAPICommonUploadSdkInfo = "uploadSdkInfo";
    /**
     * Reported as enableMediaPub, a shortened form of the constant name.
     */
    String kLiteSDKAPICommonEnableMediaPublish = "enableMediaPub";
	String kLiteSDKAPICommonSetStreamAlignmentProperty = "setStreamAlignmentProperty";
	String kLiteSDKAPICommonGetNtpTimeOffset = "getNtpTimeOffset";
    String kLiteSDKAPICommonUpdatePermissionKey = "updatePermissionKey";

    // Audio: 音频相关配置API
	// 音频配置API
	String kLiteSDKAPIAudioSetProfile = "setAudioProfile";
	String kLiteSDKAPIAudioSetFocusMode = "setAudioFocusMode";
    String kLiteSDKAPIAudioEnableVolumeIndication = "enableAudioVolumeIndication";

	// 音频流相关API
	String kLiteSDKAPIAudioEnableLocalStream = "enableLocalAudio";
	String kLiteSDKAPIAudioMuteLocalStream = "muteLocalAudioStream";
	String kLiteSDKAPIAudioSubscribeRemoteStream = "subscribeRemoteAudioStream";
	String kLiteSDKAPIAudioSubscribeAllRemoteStream = "subscribeAllRemoteAudioStream";
    /**
     * Here the values differ from the names: the high-priority constant reports
     * setRemoteHighPriorityAudioStream and the whitelist constant reports setAudioSubscribeOnlyBy.
     */
    String kLiteSDKAPIAudioSetHighPriorityRemoteStream = "setRemoteHighPriorityAudioStream";
    String kLiteSDKAPIAudioSetAllowSubscribeMyAudioWhitelist = "setAudioSubscribeOnlyBy";

	// 音频录制
	String kLiteSDKAPIAudioStartRecording = "startAudioRecording";
	String kLiteSDKAPIAudioStopRecording = "stopAudioRecording";

	// Volume API
	String kLiteSDKAPIAudioAdjustRecordSignalVolume = "adjustAudioRecordSignalVolume";
	String kLiteSDKAPIAudioAdjustPlaybackSignalVolume = "adjustAudioPlaybackSignalVolume";
	/**
	 * adjustUserPlaybackSignalVolume is a separate event from the overall playback volume event,
	 * so per-user changes are reported apart.
	 */
	String kLiteSDKAPIAudioAdjustUserPlaybackSignalVolume = "adjustUserPlaybackSignalVolume";

	// 第三方音频数据
	String kLiteSDKAPIAudioSetExternalSource = "setExternalAudioSource";
	String kLiteSDKAPIAudioSetExternalRender = "setExternalAudioRender";

	// 音频数据回调设置
	String kLiteSDKAPIAudioSetFrameObserver = "setAudioFrameObserver";

    // 电脑声音工具相关API
	String kLiteSDKAPIAudioEnableLoopbackRecording = "enableLoopbackRecording";
	String kLiteSDKAPIAudioAdjustLoopbackRecordingSignalVolume = "adjustLoopbackRecordingSignalVolume";

	// 音频回调参数设置
	String kLiteSDKAPIAudioSetRecordingFrameParameters = "setRecordingAudioFrameParameters";
	/**
	 * Recording, playback and mixed frame parameters each have their own event, one per kind of
	 * frame: recorded, playback and mixed.
	 */
	String kLiteSDKAPIAudioSetPlaybackFrameParameters = "setPlaybackAudioFrameParameters";
	String kLiteSDKAPIAudioSetMixedFrameParameters = "setMixedAudioFrameParameters";

	String kLiteSDKAPIAudioSetAudioSessionOperationRestriction = "setAudioSessionOperationRestriction";


    String kLiteSDKAPIAudioStartDump = "startAudioDump";
	String kLiteSDKAPIAudioStopDump = "stopAudioDump";

	// 辅流相关API
	String kLiteSDKAPIAudioEnableLocalSubstream = "enableLocalSubStreamAudio";
	/**
	 * Substream audio values spell SubStream with a capital S, as in enableLocalSubStreamAudio,
	 * while the constant names use lowercase substream.
	 */
	String kLiteSDKAPIAudioMuteLocalSubstream = "muteLocalSubStreamAudio";
	String kLiteSDKAPIAudioSubscribeRemoteSubstream = "subscribeRemoteSubStreamAudio";
	String kLiteSDKAPIAudioSetExternalSubstreamSource = "setExternalSubStreamAudioSource";

    //两个一样？
    String kLiteSDKAPIAudioStartRecordTest = "startAudioRecordTest";
	String kLiteSDKAPIAudioStopRecordTest = "startAudioRecordTest";

	// 播放测试
    String kLiteSDKAPIAudioStartPlayoutTest = "startPlayoutTest";
	String kLiteSDKAPIAudioStopPlayoutTest = "stopPlayoutTest";

	// 回声测试
    String kLiteSDKAPIAudioStartLoopbackTest = "startLoopbackTest";
	String kLiteSDKAPIAudioStopLoopbackTest = "startLoopbackTest";

    //Audio Device: 音频设备相关配置API
	// 音频设备相关API
    String kLiteSDKAPIAudioDeviceSetSpeakerphoneOn = "setSpeakerphoneOn";
    /**
     * Speakerphone has both a setter and a getter event, so reads of the state are reported as
     * well as changes.
     */
    String kLiteSDKAPIAudioDeviceGetSpeakerphoneOn = "getSpeakerphoneOn";

    String kLiteSDKAPIAudioDeviceSetRecordMute = "setRecordDeviceMute";
	String kLiteSDKAPIAudioDeviceSetPlayoutMute = "setPlayoutDeviceMute";

    //音乐
    String kLiteSDKAPIAudioMixingStart = "startAudioMixing";
	/**
	 * Audio mixing events cover start, stop, pause and resume; the effect events below add
	 * per-effect and all-effects variants of these verbs.
	 */
	String kLiteSDKAPIAudioMixingStop = "stopAudioMixing";
    String kLiteSDKAPIAudioMixingPause = "pauseAudioMixing";
    String kLiteSDKAPIAudioMixingResume = "resumeAudioMixing";

    //音效相关API
    String kLiteSDKAPIAudioEffectPlay = "playEffect";
    String kLiteSDKAPIAudioEffectStop = "stopEffect";
    String kLiteSDKAPIAudioEffectStopAll = "stopAllEffects";
    String kLiteSDKAPIAudioEffectPause = "pauseEffect";
    String kLiteSDKAPIAudioEffectPauseAll = "pauseAllEffects";

    String kLiteSDKAPIAudioEffectResume = "resumeEffect";
	String kLiteSDKAPIAudioEffectResumeAll = "resumeAllEffects";

    String kLiteSDKAPIAudioEarbackEnable = "enableEarback";
    String kLiteSDKAPIAudioEarbackSetVolume = "setEarbackVolume";

    // VoiceProcess: 变声相关
    String kLiteSDKAPIVoiceProcessSetVoiceBeautifierPreset = "setVoiceBeautifierPreset";
	String kLiteSDKAPIVoiceProcessSetLocalVoicePitch = "setLocalVoicePitch";
	String kLiteSDKAPIVoiceProcessSetLocalVoiceEqualization = "setLocalVoiceEqualization";
	String kLiteSDKAPIVoiceProcessSetAudioEffectPreset = "setAudioEffectPreset";
    String kLiteSDKAPIVoiceProcessSetLocalVoiceReverbParam = "setLocalVoiceReverbParam";

    // Video: 视频相关配置API
   	// 视频配置API
  	String kLiteSDKAPIVideoEnableDualStreamMode = "enableDualStreamMode";
    String kLiteSDKAPIVideoSetCameraCaptureConfig = "setCameraCaptureConfig";
    String kLiteSDKAPIVideoSetLocalVideoConfig = "setLocalVideoConfig";

   	// 视频流相关API
   	String kLiteSDKAPIVideoEnableLocalStream = "enableLocalVideo";
   	String kLiteSDKAPIVideoMuteLocalStream = "muteLocalVideoStream";
   	String kLiteSDKAPIVideoSubscribeRemoteStream = "subscribeRemoteVideoStream";

    // 视频第三方数据
  	String kLiteSDKAPIVideoSetExternalSource = "setExternalVideoSource";

    // 视频预览以及渲染
    String kLiteSDKAPIVideoStartPreview = "startVideoPreview";
   	String kLiteSDKAPIVideoStopPreview = "stopVideoPreview";
   	/**
   	 * The scaling-mode constant reports setScalingType, not a ScalingMode value.
   	 */
   	String kLiteSDKAPIVideoSetScalingMode = "setScalingType";
  	String kLiteSDKAPIVideoSetupLocalCanvas = "setupLocalVideoCanvas";
  	String kLiteSDKAPIVideoSetupRemoteCanvas = "setupRemoteVideoCanvas";

    //校正 相关
    String kLiteSDKAPIVideoEnableCorrection = "enableVideoCorrection";
	String kLiteSDKAPIVideoSetCorrectionConfig = "setVideoCorrectionConfig";

	String kLiteSDKAPIVideoSetLocalWatermarkConfigs = "setLocalVideoWatermarkConfigs";

    // 超分
    String kLiteSDKAPIVideoEnableSuperResolution = "enableSuperResolution";
	// 分割
	String kLiteSDKAPIVideoEnableVirtualBackground = "enableVirtualBackground";

	// 视频数据回调
	String kLiteSDKAPIVideoSetVideoCallback = "setVideoCallback";
	/**
	 * setVideoCallback and setVideoDump are the video data hooks, reported apart from
	 * setAudioFrameObserver and the audio dump events.
	 */
	String kLiteSDKAPIVideoSetVideoDump = "setVideoDump";

	// 辅流相关API
    String kLiteSDKAPIVideoSetupLocalSubstreamCanvas = "setupLocalSubStreamVideoCanvas";
    /**
     * Canvas events exist for local and remote substream, third and fourth streams; the
     * subscription events below cover only the remote ones.
     */
    String kLiteSDKAPIVideoSetupLocalThirdStreamCanvas = "setupLocalThirdStreamVideoCanvas";
	String kLiteSDKAPIVideoSetupLocalFourthStreamCanvas = "setupLocalFourthStreamVideoCanvas";
    String kLiteSDKAPIVideoSetupRemoteSubstreamCanvas = "setupRemoteSubStreamVideoCanvas";
    String kLiteSDKAPIVideoSetupRemoteThirdStreamCanvas = "setupRemoteThirdStreamVideoCanvas";
    String kLiteSDKAPIVideoSetupRemoteFourthStreamCanvas = "setupRemoteFourthStreamVideoCanvas";

    //订阅视频
    String kLiteSDKAPIVideoSubscribeRemoteSubstream = "subscribeRemoteSubStreamVideo";
	String kLiteSDKAPIVideoSubscribeRemoteThirdStream = "subscribeRemoteThirdStreamVideo";
	String kLiteSDKAPIVideoSubscribeRemoteFourthStream = "subscribeRemoteFourthStreamVideo";

    //屏幕流相关API
	String kLiteSDKAPIScreenCaptureStart = "startScreenCapture";
	/**
	 * Screen capture has start, stop, pause and resume events, the same four verbs as audio
	 * mixing.
	 */
	String kLiteSDKAPIScreenCaptureStop = "stopScreenCapture";
    String kLiteSDKAPIScreenCapturePause = "pauseScreenCapture";
	String kLiteSDKAPIScreenCaptureResume = "resumeScreenCapture";

	// 相机相关API
	String kLiteSDKAPIVideoDeviceSwitchCamera = "switchCamera";
	/**
	 * switchCamera and switchCameraWithPosition are distinct events, so a position-based switch is
	 * not reported as a plain switch.
	 */
	String kLiteSDKAPIVideoDeviceSwitchCameraWithPosition = "switchCameraWithPosition";
	String kLiteSDKAPIVideoDeviceSetCameraZoomFactor = "setCameraZoomFactor";
    String kLiteSDKAPIVideoDeviceSetCameraFocusPosition = "setCameraFocusPosition";
	String kLiteSDKAPIVideoDeviceSetCameraExposurePosition = "setCameraExposurePosition";
	String kLiteSDKAPIVideoDeviceSetCameraTorchOn = "setCameraTorchOn";

	// 美颜
	String kLiteSDKAPIVideoBeautyStart = "startBeauty";
	/**
	 * Beauty filters, stickers and makeup each have add and remove events, while templates have
	 * only an add event.
	 */
	String kLiteSDKAPIVideoBeautyStop = "stopBeauty";
    String kLiteSDKAPIVideoBeautyEnable = "enableBeauty";
    String kLiteSDKAPIVideoBeautyAddTemplate = "addBeautyTemplate";
    String kLiteSDKAPIVideoBeautySetEffect = "setBeautyEffect";
	String kLiteSDKAPIVideoBeautyAddFilter = "addBeautyFilter";
	String kLiteSDKAPIVideoBeautyRemoveFilter = "removeBeautyFilter";
	String kLiteSDKAPIVideoBeautyAddSticker = "addBeautySticker";
	String kLiteSDKAPIVideoBeautyRemoveSticker = "removeBeautySticker";
	String kLiteSDKAPIVideoBeautyAddMakeup = "addBeautyMakeup";
	String kLiteSDKAPIVideoBeautyRemoveMakeup = "removeBeautyMakeup";

	// LiveStream: 转推相关配置API
    String kLiteSDKAPILiveStreamAddTask = "addLiveStreamTask";
	String kLiteSDKAPILiveStreamUpdateTask = "updateLiveStreamTask";
	String kLiteSDKAPILiveStreamRemoveTask = "removeLiveStreamTask";

    String kLiteSDKAPIDataEnableLocalStream = "enableLocalData";
	String kLiteSDKAPIDataSubscribeRemoteStream = "subscribeRemoteData";
    
    // ChannelMediaRelay: 跨房间转发相关配置API
    String kLiteSDKAPIMediaRelayStart = "startChannelMediaRelay";
    /**
     * Media relay adds an update event to the start, stop, pause and resume set.
     */
    String kLiteSDKAPIMediaRelayUpdate = "updateChannelMediaRelay";
	String kLiteSDKAPIMediaRelayStop = "stopChannelMediaRelay";
    String kLiteSDKAPIMediaRelayPause = "pauseChannelMediaRelay";
    String kLiteSDKAPIMediaRelayResume = "resumeChannelMediaRelay";

	// MediaStats: 设置媒体流统计观察者
	String kLiteSDKAPIMediaStatsAddObserver = "addMediaStatsObserver";
	String kLiteSDKAPIMediaStatsRemoveObserver = "removeMediaStatsObserver";
	/**
	 * The clear-up event reports clearupMediaStatsObserver, spelled as in the constant name.
	 */
	String kLiteSDKAPIMediaStatsClearupObserver = "clearupMediaStatsObserver";

	// ProbeTest: 探测调用接口
	String kLiteSDKAPIProbeTestStart = "startLastmileProbeTest";
	/**
	 * The probe test constants report startLastmileProbeTest and stopLastmileProbeTest; the values
	 * carry Lastmile, the names do not.
	 */
	String kLiteSDKAPIProbeTestStop = "stopLastmileProbeTest";

	//本地渲染-远端渲染
	String kLiteSDKAPISetLocalExternalVideoRenderer = "setLocalExternalVideoRenderer";
	String kLiteSDKAPISetRemoteExternalVideoRenderer = "setRemoteExternalVideoRenderer";

    // ------------------------ -->  回调事件

	String kLiteSDKCallbackAPIOnChannelStateChanged = "OnChannelStateChanged";
	/**
	 * Callback values start with an uppercase On, unlike the lowerCamel API values, so callback
	 * events can be told apart from API calls by their text.
	 */
	String kLiteSDKCallbackAPIOnJoin = "OnJoin";
	String kLiteSDKCallbackAPIOnAudioHasHowling = "OnAudioHasHowling";
	String kLiteSDKCallbackAPIOnAudioDeviceStateChanged = "OnAudioDeviceStateChanged";
	String kLiteSDKCallbackAPIOnVideoDeviceStateChanged = "OnVideoDeviceStateChanged";
}
