/*
 * Collects the string keys that name engine settings, loosely grouped into video, subscription,
 * audio and device, recording, server, codec, low-level audio algorithm, bitrate and GOP, and
 * private API entries. Each value is a dotted lower-case string starting with "sdk.". Any code
 * that uses these constants passes the string value, not the constant name, so changing a value
 * changes which setting every caller addresses.
 */
package com.netease.yunxin.lite.model;

public interface LiteSDKEngineSetting {
    /**
     * Interface fields are implicitly public static final, so each key is a compile-time constant
     * that is copied into the code that uses it. Code compiled against an older value keeps that
     * value until it is recompiled.
     */
    String kLiteSDKSettingEnable1V1Mode = "sdk.enable.1v1.Mode";
    String kLiteSDKSettingPreferEncodeMode = "sdk.prefer.encode.mode";
    String kLiteSDKSettingPreferDecodeMode = "sdk.prefer.decode.mode";
    String kLiteSDKSettingEnableVideoCaptureObserver = "sdk.enable.video.capture.observer";
    String kLiteSDKSettingMirrorWithFrontCamera = "sdk.mirror.with.front.camera";
    String kLiteSDKSettingDisableVideoDecoder = "sdk.disable.video.decoder";
    String kLiteSDKSettingStartVideoWithBackCamera = "sdk.start.video.with.back.camera";
    String kLiteSDKSettingSetCameraType = "sdk.set.camera.type";
    String kLiteSDKSettingSetScreenFreezeDetectDuration = "sdk.set.screen.freeze.detect.duration";
    String kLiteSDKSettingPreferMetalRender = "sdk.prefer.metal.render";
    String kLiteSDKSettingPublishVideoMode = "sdk.publish.video.mode";

    String kLiteSDKSettingAutoSubscribeVideo = "sdk.auto.subscribe.video";
    String kLiteSDKSettingAutoSubscribeData = "sdk.auto.subscribe.data";
    String kLiteSDKSettingAutoSubscribeAudio = "sdk.auto.subscribe.audio";

    /**
     * The name starts with a capital K, unlike most keys. KLiteSDKSettingApiDisableAudioRoute
     * further down holds the same string, so both names select the same setting.
     */
    String KLiteSDKDisableAudioRoute = "sdk.audio.disable.route";
    String kLiteSDKSettingEnableAudioAINS = "sdk.enable.audio.ains";
    String kLiteSDKSettingDisableOverrideSpeakerOnReceiver = "sdk.disable.override.speaker.on.receiver";
    String kLiteSDKSettingDisableSoftwareAecOnHeadset = "sdk.disable.software.aec.on.headset";
    String kLiteSDKSettingEnableEarphone = "sdk.enable.earphone";
    String kLiteSDKSettingSetAudioDeviceAutoSelectType = "sdk.set.audio.device.auto.select.type";
    String kLiteSDKSettingAudioEnableBluetoothSCO = "sdk.audio.enable.bluetooth.sco";
    String kLiteSDKSettingEnableReportVolumeWithMute = "sdk.enable.report.volume.with.mute";
    String kLiteSDKSettingDisableFirstUserCreateChannel = "sdk.disable.first.user.create.channel";
    String kLiteSDKSettingEnableRecordHost = "sdk.enable.record.host"; // 开启服务器端录制音视频文件
    String kLiteSDKSettingEnableRecordAudio = "sdk.enable.record.audio";
    String kLiteSDKSettingEnableRecordVideo = "sdk.enable.record.video";
    String kLiteSDKSettingSetRecordType = "sdk.set.record.type";
    String kLiteSDKSettingEnablePushSelfStream = "sdk.enable.push.self.stream";
    String kLiteSDKSettingSetLogLevel = "sdk.set.log.level"; // 设置sdk打印log的等级
    String kLiteSDKSettingSetExtraInfo = "sdk.set.extra.info";
    String kLiteSDKSettingEnableDebugEnvironment = "sdk.enable.debug.environment";
    String kLiteSDKSettingSetForwardServer = "sdk.set.forward.server";
    String kLiteSDKSettingSetTuneServer = "sdk.set.tune.server";
    String kLiteSDKSettingSetSignalProxyServer = "sdk.set.signal.proxy.server";
    String kLiteSDKSettingEnableEncryptMedia = "sdk.enable.encrypt.media"; // 是否开启音视频数据加密
    String kLiteSDKSettingPreferH265 = "sdk.prefer.h265"; // 设置优先使用H265编解码
    String kLiteSDKSettingPreferNevc = "sdk.prefer.nevc";
    String kLiteSDKSettingSetVP8Mode = "sdk.set.vp8.mode";
    // 以下配置用于设置底层的音频算法，请谨慎修改
    String kLiteSDKSettingEnableAec = "sdk.enable.aec";
    String kLiteSDKSettingEnableLowLevelAec = "sdk.enable.lowlevel.aec";
    String kLiteSDKSettingEnableAgc = "sdk.enable.agc";
    String kLiteSDKSettingEnableNs = "sdk.enable.ns";
    String kLiteSDKSettingEnableAudioMix = "sdk.enable.audio.mix";
    // 以下配置用来设置音频的编码码率，请谨慎设置
    String kLiteSDKSettingSetAudioCodecBitrate = "sdk.audio.codec.bitrate";
    // 以下配置用来设置转推的GOP，请谨慎设置
    String kLiteSDKSettingSetCdnGop = "sdk.cdn.gop";
    /**
     * From here on most keys carry the "sdk.private.api." prefix. The three get.channel.info keys
     * differ only in their last segment: request, response and custom.data.
     */
    String kLiteSDKSettingApiResetAudioSession = "sdk.private.api.reset.audio.session";
    String kLiteSDKSettingApiDisableGetChannelInfo = "sdk.private.api.disable.get.channel.info";
    String kLiteSDKSettingApiGetChannelInfoRequest = "sdk.private.api.get.channel.info.request";
    String kLiteSDKSettingApiGetChannelInfoResponse = "sdk.private.api.get.channel.info.response";
    String kLiteSDKSettingApiGetChannelInfoCustomData = "sdk.private.api.get.channel.info.custom.data";
    String kLiteSDKSettingEnableEncryptLog = "sdk.enable.encrypt.log";
    String kLiteSDKSettingEnableAudioMixingPubStandalone = "sdk.enable.audio.mixing.pub.standalone";
    /**
     * The name contains Api like the private entries, but the string has no "private.api" segment.
     * Callers get "sdk.join.max.time.out" whichever group they take it to belong to.
     */
    String kLiteSDKSettingApiJoinMaxTimeOut = "sdk.join.max.time.out";     // 设置加入房间的最大超时时间
    String KLiteSDKSettingApiDisableAudioRoute = "sdk.audio.disable.route";
    String kLiteSDKSettingAudienceKeepAudioRecording = "sdk.audience.keep.audio.recording";
}
