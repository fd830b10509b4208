package com.netease.yunxin.lite.model;

/**
 * 设置类型
 * */
public interface LiteSDKEngineSetting {

  /**
   * 开启 1v1 模式
   */
  String kLiteSDKSettingEnable1V1Mode = "sdk.enable.1v1.Mode";
  /**
   * 设置首选视频编码方式
   */
  String kLiteSDKSettingPreferEncodeMode = "sdk.prefer.encode.mode";
  /**
   * 设置首选视频解码方式
   */
  String kLiteSDKSettingPreferDecodeMode = "sdk.prefer.decode.mode";
  /**
   * 开启视频采集回调
   */
  String kLiteSDKSettingEnableVideoCaptureObserver = "sdk.enable.video.capture.observer";
  /**
   * 是否开启前置摄像头采集镜像
   */
  String kLiteSDKSettingMirrorWithFrontCamera = "sdk.mirror.with.front.camera";
  /**
   * 是否关闭视频解码器
   */
  String kLiteSDKSettingDisableVideoDecoder = "sdk.disable.video.decoder";
  /**
   * 是否在开启视频采集时使用后置摄像头
   */
  String kLiteSDKSettingStartVideoWithBackCamera = "sdk.start.video.with.back.camera";
  /**
   * 设置采集的摄像头类型
   */
  String kLiteSDKSettingSetCameraType = "sdk.set.camera.type";
  /**
   * 启动使用Metal渲染能力
   */
  String kLiteSDKSettingPreferMetalRender = "sdk.prefer.metal.render";
  /**
   * 设置视频发布模式
   */
  String kLiteSDKSettingPublishVideoMode = "sdk.publish.video.mode";
  /**
   * 是否自动订阅视频
   */
  String kLiteSDKSettingAutoSubscribeVideo = "sdk.auto.subscribe.video";
  /**
   * 是否自动订阅数据
   */
  String kLiteSDKSettingAutoSubscribeData = "sdk.auto.subscribe.data";
  /**
   * 是否自动订阅音频
   */
  String kLiteSDKSettingAutoSubscribeAudio = "sdk.auto.subscribe.audio";
  /**
   * 关闭音频路由
   */
  String KLiteSDKDisableAudioRoute = "sdk.audio.disable.route";
  /**
   * 开启音频AINS
   */
  String kLiteSDKSettingEnableAudioAINS = "sdk.enable.audio.ains";
  /**
   * 使用听筒时不覆盖到外放
   */
  String kLiteSDKSettingDisableOverrideSpeakerOnReceiver = "sdk.disable.override.speaker.on.receiver";
  /**
   * 使用耳机时关闭软件AEC
   */
  String kLiteSDKSettingDisableSoftwareAecOnHeadset = "sdk.disable.software.aec.on.headset";
  /**
   * 是否开启耳返
   */
  String kLiteSDKSettingEnableEarphone = "sdk.enable.earphone";
  /**
   * 设置音频设备自动选择类型
   */
  String kLiteSDKSettingSetAudioDeviceAutoSelectType = "sdk.set.audio.device.auto.select.type";
  /**
   * 开启音频蓝牙SCO连接
   */
  String kLiteSDKSettingAudioEnableBluetoothSCO = "sdk.audio.enable.bluetooth.sco";
  /**
   * 静音状态下上报音量
   */
  String kLiteSDKSettingEnableReportVolumeWithMute = "sdk.enable.report.volume.with.mute";
  /**
   * 禁用第一个加入用户的创建频道命令
   */
  String kLiteSDKSettingDisableFirstUserCreateChannel = "sdk.disable.first.user.create.channel";
  /**
   * 开启录制主持人
   */
  String kLiteSDKSettingEnableRecordHost = "sdk.enable.record.host";
  /**
   * 开启录制音频
   */
  String kLiteSDKSettingEnableRecordAudio = "sdk.enable.record.audio";
  /**
   * 开启录制视频
   */
  String kLiteSDKSettingEnableRecordVideo = "sdk.enable.record.video";
  /**
   * 录制类型
   */
  String kLiteSDKSettingSetRecordType = "sdk.set.record.type";
  /**
   * 开启推送自身的音视频流
   */
  String kLiteSDKSettingEnablePushSelfStream = "sdk.enable.push.self.stream";
  /**
   * SDK log等级
   */
  String kLiteSDKSettingSetLogLevel = "sdk.set.log.level";
  /**
   * 设置额外信息
   */
  String kLiteSDKSettingSetExtraInfo = "sdk.set.extra.info";
  /**
   * 开启测试环境
   */
  String kLiteSDKSettingEnableDebugEnvironment = "sdk.enable.debug.environment";
  /**
   * 设置转发服务器地址
   */
  String kLiteSDKSettingSetForwardServer = "sdk.set.forward.server";
  /**
   * 设置tune服务器地址
   */
  String kLiteSDKSettingSetTuneServer = "sdk.set.tune.server";
  /**
   * 设置信令代理服务器地址
   */
  String kLiteSDKSettingSetSignalProxyServer = "sdk.set.signal.proxy.server";
  /**
   * 开启媒体加密
   */
  String kLiteSDKSettingEnableEncryptMedia = "sdk.enable.encrypt.media";
  /**
   * 优先选择h265编码格式
   */
  String kLiteSDKSettingPreferH265 = "sdk.prefer.h265";
  /**
   * 优先选择NEVC能力
   */
  String kLiteSDKSettingPreferNevc = "sdk.prefer.nevc";
  /**
   * 设置VP8模式
   */
  String kLiteSDKSettingSetVP8Mode = "sdk.set.vp8.mode";
  /**
   * 开启音频AEC
   */
  String kLiteSDKSettingEnableAec = "sdk.enable.aec";
  /**
   * 开启底层音频AEC
   */
  String kLiteSDKSettingEnableLowLevelAec = "sdk.enable.lowlevel.aec";
  /**
   * 音频AGC
   */
  String kLiteSDKSettingEnableAgc = "sdk.enable.agc";
  /**
   * 音频NS
   */
  String kLiteSDKSettingEnableNs = "sdk.enable.ns";
  /**
   * 开启音频混音
   */
  String kLiteSDKSettingEnableAudioMix = "sdk.enable.audio.mix";
  /**
   * 设置音频编码码率
   */
  String kLiteSDKSettingSetAudioCodecBitrate = "sdk.audio.codec.bitrate";
  /**
   * 设置CDN GOP
   */
  String kLiteSDKSettingSetCdnGop = "sdk.cdn.gop";
  /**
   * 重置audio session
   */
  String kLiteSDKSettingApiResetAudioSession = "sdk.private.api.reset.audio.session";
  /**
   * 是否关闭getChannelInfo接口
   */
  String kLiteSDKSettingApiDisableGetChannelInfo = "sdk.private.api.disable.get.channel.info";
  /**
   * getChannelInfo请求信息
   */
  String kLiteSDKSettingApiGetChannelInfoRequest = "sdk.private.api.get.channel.info.request";
  /**
   * getChannelInfo回包信息
   */
  String kLiteSDKSettingApiGetChannelInfoResponse = "sdk.private.api.get.channel.info.response";
  /**
   * getChannelInfo自定义数据
   */
  String kLiteSDKSettingApiGetChannelInfoCustomData = "sdk.private.api.get.channel.info.custom.data";
  /**
   * 请求ASR字幕
   */
  String kLiteSDKSettingApiRequestAsrCaption = "sdk.private.api.request.asr.caption";
  /**
   * 是否开启日志加密
   */
  String kLiteSDKSettingEnableEncryptLog = "sdk.enable.encrypt.log";
  /**
   * 音频混音单独发流
   */
  String kLiteSDKSettingEnableAudioMixingPubStandalone = "sdk.enable.audio.mixing.pub.standalone";
  /**
   * 设置加入频道最大超时时间
   */
  String kLiteSDKSettingApiJoinMaxTimeOut = "sdk.join.max.time.out";
  /**
   * 关闭音频路由
   */
  String KLiteSDKSettingApiDisableAudioRoute = "sdk.audio.disable.route";
  /**
   * 观众角色保持录音状态
   */
  String kLiteSDKSettingAudienceKeepAudioRecording = "sdk.audience.keep.audio.recording";

}
