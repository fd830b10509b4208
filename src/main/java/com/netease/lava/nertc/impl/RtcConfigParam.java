/*
 * Mutable set of per-channel media, recording and encryption options kept as public fields. The
 * copy constructor copies every field, and revert writes each field back to its declared initial
 * value. Any new field must be added to the declaration, the copy constructor and revert together.
 * Otherwise copies silently drop it, or revert leaves the old value in place.
 */
package com.netease.lava.nertc.impl;

public class RtcConfigParam{

  public boolean isUserEnable1V1Mode = false;//是否为1v1连麦模式
  public boolean isLiveMode = false;//是否为直播模式
  public String forwardIP;//测试接口:子频道内转发服务器地址
  public String forceMediaServer;//测试接口:强制指派流媒体服务器地址(IP:port)
  public String forceQuicServer;//测试接口:强制指派Quic服务器地址(IP:port)
  public boolean isEnableAEC = true;//是否启用回音消除，默认开启
  public boolean isEnableAGC = true;//是否启用自动增益
  public boolean isEnableNS = true;//是否启用噪声抑制，默认开启
  public boolean isAiNSEnable = false; //是否开启智能降噪功能，默认关闭
  public boolean isAudioMix = false;//是否强制降级为原mix方案
  public boolean isAutoStartVideo = false;//是否在加入频道后自动发布视频流
  public boolean isAutoStartAudio = true;//是否在加入频道后自动发布音频流
  public boolean isAutoSubscribeAudio = true;//是否默认订阅远端音频流
  public boolean isAutoSubscribeAllAudio = false;//是否默认订阅所有远端音频流
  public int videoPubMode = 1;//发视频时使用的格式
  public boolean isAudioBluetoothSCO = true;//蓝牙录音使能标记
  public boolean isDualStream = true;//是否开启双流模式
  public boolean isLocalFrontPreviewMirror = true;//本地摄像头前置镜像是否开启，默认为开启
  public boolean isServerRecordAudio = false;//是否录制音频
  public boolean isServerRecordVideo = false;//是否录制视频
  public boolean isServerRecordSpeaker = false; //源音频流单独录制使能
  /**
   * Has no initializer, so it starts at 0, which is the value revert also writes.
   */
  public int serverRecordMode;//录制是混合还是分开录制
  public String userCustomExtraInfo;//透传数据
  /**
   * Starts false by Java default, which is the value revert restores.
   */
  public boolean enableSuperResolution; //超分开关
  public boolean enableCrypto = false;//是否开启加密模式
  public int cryptoType = 0;//加密方式
  /**
   * Used together with enableCrypto and cryptoType; a copy shares the same String reference, and
   * revert clears it to null.
   */
  public String cryptoKey;//加密密钥
  public boolean reportVolumeWhenMute = false;//静音时是否持续上报音量


  public RtcConfigParam() {
  }
  /**
   * Field-by-field copy, so other must not be null. Strings are shared by reference, and later
   * edits to either object leave the other unchanged because every field is a primitive or an
   * immutable String.
   */
  public RtcConfigParam(RtcConfigParam other) {
    this.isUserEnable1V1Mode = other.isUserEnable1V1Mode;
    this.isLiveMode = other.isLiveMode;
    this.forwardIP = other.forwardIP;
    this.forceMediaServer = other.forceMediaServer;
    this.forceQuicServer = other.forceQuicServer;
    this.isEnableAEC = other.isEnableAEC;
    this.isEnableAGC = other.isEnableAGC;
    this.isEnableNS = other.isEnableNS;
    this.isAiNSEnable = other.isAiNSEnable;
    this.isAudioMix = other.isAudioMix;
    this.isAutoStartVideo = other.isAutoStartVideo;
    this.isAutoStartAudio = other.isAutoStartAudio;
    this.isAutoSubscribeAudio = other.isAutoSubscribeAudio;
    this.isAutoSubscribeAllAudio = other.isAutoSubscribeAllAudio;
    this.videoPubMode = other.videoPubMode;
    this.isAudioBluetoothSCO = other.isAudioBluetoothSCO;
    this.isDualStream = other.isDualStream;
    this.isLocalFrontPreviewMirror = other.isLocalFrontPreviewMirror;
    this.isServerRecordAudio = other.isServerRecordAudio;
    this.isServerRecordVideo = other.isServerRecordVideo;
    this.isServerRecordSpeaker = other.isServerRecordSpeaker;
    this.serverRecordMode = other.serverRecordMode;
    this.userCustomExtraInfo = other.userCustomExtraInfo;
    this.enableSuperResolution = other.enableSuperResolution;
    this.enableCrypto = other.enableCrypto;
    this.cryptoType = other.cryptoType;
    this.cryptoKey = other.cryptoKey;
    this.reportVolumeWhenMute = other.reportVolumeWhenMute;
  }
  /**
   * Restores the same values the field initializers give a new instance, so a reverted object
   * matches a freshly constructed one. For example, videoPubMode goes back to 1 and
   * isAutoStartAudio to true, while the initializer-less serverRecordMode and
   * enableSuperResolution go to 0 and false.
   */
  public void revert(){
    this.isUserEnable1V1Mode = false;
    this.isLiveMode = false;
    this.forwardIP = null;
    this.forceMediaServer = null;
    this.forceQuicServer = null;
    this.isEnableAEC = true;
    this.isEnableAGC = true;
    this.isEnableNS = true;
    this.isAiNSEnable = false;
    this.isAudioMix = false;
    this.isAutoStartVideo = false;
    this.isAutoStartAudio = true;
    this.isAutoSubscribeAudio = true;
    this.isAutoSubscribeAllAudio = false;
    this.videoPubMode = 1;
    this.isAudioBluetoothSCO = true;
    this.isDualStream = true;
    this.isLocalFrontPreviewMirror = true;
    this.isServerRecordAudio = false;
    this.isServerRecordVideo = false;
    this.isServerRecordSpeaker = false;
    // Matches the implicit 0 that a new instance gets for this field.
    this.serverRecordMode = 0;
    this.userCustomExtraInfo = null;
    this.enableSuperResolution = false;
    this.enableCrypto = false;
    this.cryptoType = 0;
    this.cryptoKey = null;
    this.reportVolumeWhenMute = false;
  }
}
