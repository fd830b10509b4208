package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

import java.nio.ByteBuffer;

/**
 * Every method is called from native code by name and signature. Renaming a method, changing its
 * capitalisation (as in OnRejoin or OnAudioDeviceError), or changing a parameter's type or order
 * breaks that binding at runtime, not at compile time. The parameter order is deliberate even
 * where it looks odd: onUserVideoStart passes vFlip between width and height.
 * onRemoteAudioVolumeIndication passes the list length separately from the array as a long.
 */
@Keep
public interface LiteSDKEngineSink {
  /**
   * 加入房间的回调
   *
   * @param result 返回码
   * @param channelId 频道ID
   * @param uid 自己的用户ID
   * @param elapsed 加入耗时
   * @param joinTime 加入时间
   * @param costTime 耗时
   * @param serverReportedUid 服务器记录的UID
   */
  @CalledByNative
  void onJoin(int result, long channelId, long uid, int elapsed, long joinTime, long costTime,
      String serverReportedUid);

  /**
   * 离开频道通知
   *
   * @param reason 离开频道原因
   * @param uid 离开频道的用户 ID
   */
  @CalledByNative
  void onLeave(int reason, long uid);

  /**
   * 连接断开回调
   *
   * @param reason 断开原因
   */
  @CalledByNative
  void onDisconnect(int reason);

  /**
   * 有新用户加入频道
   *
   * @param uid 新加入用户的 ID
   * @param userName 该用户的用户名
   * @param customInfo 用户的定制化字段
   */
  @CalledByNative
  void onUserJoin(long uid, String userName, String customInfo);

  /**
   * 有用户离开频道
   *
   * @param uid 离开频道用户的 ID
   * @param reason 离开原因
   * @param customInfo 用户的定制化字段
   */
  @CalledByNative
  void onUserLeave(long uid, int reason, String customInfo);

  /**
   * 频道中有用户开启音频
   *
   * @param uid 用户 ID
   * @param earlyStart 是否为提前开启
   * @param errorBit 状态值
   */
  @CalledByNative
  void onUserAudioStart(long uid, boolean earlyStart, int errorBit);

  /**
   * 频道中有用户禁用音频
   *
   * @param uid 用户 ID
   * @param earlyMute 是否静音
   * @param errorBit 状态值
   */
  @CalledByNative
  void onUserAudioMute(long uid, boolean earlyMute, int errorBit);

  /**
   * 频道中有用户暂停音频
   *
   * @param uid 用户 ID
   * @param errorBit 状态值
   */
  @CalledByNative
  void onUserAudioStop(long uid, int errorBit);

  /**
   * 通知本端用户发送第一帧音频数据完成
   *
   * @param streamType 音频流类型
   */
  @CalledByNative
  void onLocalAudioFirstPacketSent(int streamType);

  /**
   * 首帧接收音频数据通知
   *
   * @param uid 用户 ID
   * @param streamType 音频流类型
   */
  @CalledByNative
  void onUserFirstAudioDataReceived(long uid, int streamType);

  /**
   * 首帧解码音频数据通知
   *
   * @param uid 用户 ID
   * @param streamType 音频流类型
   */
  @CalledByNative
  void onUserFirstAudioFrameDecoded(long uid, int streamType);

  /**
   * 音频输出设备更改通知
   *
   * @param routing 输出设备
   */
  @CalledByNative
  void onAudioDeviceRoutingChanged(int routing);

  /**
   * 音频设备状态改变通知
   *
   * @param deviceName 音频设备名称
   * @param deviceType 音频设备类型
   * @param deviceState 音频设备状态
   */
  @CalledByNative
  void OnAudioDeviceStateChanged(String deviceName, int deviceType, int deviceState);

  /**
   * 音频设备错误通知
   *
   * @param deviceName 音频设备名称
   * @param deviceType 音频设备类型
   * @param errorCode 错误码
   */
  @CalledByNative
  void OnAudioDeviceError(String deviceName, int deviceType, int errorCode);

  /**
   * 录音状态回调
   *
   * @param err 错误码
   * @param filePath 文件路径
   */
  @CalledByNative
  void onAudioRecording(int err, String filePath);

  /**
   * 啸叫检测回调
   *
   * @param howling 是否存在啸叫
   */
  @CalledByNative
  void onAudioHasHowling(boolean howling);

  /**
   * 本地用户音量回调
   *
   * @param volume 说话者音量
   * @param vad 本地用户是否正在说话
   */
  @CalledByNative
  void onLocalAudioVolumeIndication(int volume, boolean vad);

  /**
   * 远端音频音量回调
   *
   * @param infos 音量信息列表
   * @param number 列表数量
   */
  @CalledByNative
  void onRemoteAudioVolumeIndication(LiteSDKAudioVolumeInfo[] infos, long number);

  /**
   * 频道中有用户开启视频
   *
   * @param uid 用户 ID
   * @param streamType 视频流类型
   * @param width 视频宽度
   * @param vFlip 视频画面是否翻转
   * @param height 视频高度
   * @param videoFakeStart 是否为暖场视频
   */
  @CalledByNative
  void onUserVideoStart(long uid, int streamType, int width, boolean vFlip, int height,
      boolean videoFakeStart);

  /**
   * 频道中有用户禁用视频
   *
   * @param uid 用户 ID
   * @param mute true 禁用视频，false 解禁视频
   * @param streamType 视频流类型
   */
  @CalledByNative
  void onUserVideoMute(long uid, boolean mute, int streamType);

  /**
   * 频道中有用户暂停视频
   *
   * @param uid 用户 ID
   * @param streamType 视频流类型
   */
  @CalledByNative
  void onUserVideoStop(long uid, int streamType);

  /**
   * 频道中首帧数据接收通知
   *
   * @param uid 用户 ID
   * @param streamType 视频流类型
   */
  @CalledByNative
  void onUserFirstVideoDataReceived(long uid, int streamType);

  /**
   * 收到远端用户第一帧视频解码通知
   *
   * @param uid 用户 ID
   * @param streamType 视频流类型
   * @param width 视频宽度
   * @param height 视频高度
   */
  @CalledByNative
  void onUserFirstVideoFrameDecoded(long uid, int streamType, int width, int height);

  /**
   * 首帧视频渲染通知
   *
   * @param uid 用户 ID
   * @param streamType 视频流类型
   * @param width 视频宽度
   * @param height 视频高度
   * @param elapsedTime 耗时
   */
  @CalledByNative
  void onUserFirstVideoFrameRender(long uid, int streamType, int width, int height,
      long elapsedTime);

  /**
   * 本地用户频道状态改变通知
   *
   * @param stateCode 频道状态
   * @param reason 原因
   */
  @CalledByNative
  void onChannelStateChanged(int stateCode, int reason);

  /**
   * 视频设备状态改变通知
   *
   * @param device 摄像头ID
   * @param deviceState 摄像头状态
   */
  @CalledByNative
  void onVideoDeviceStateChanged(String device, int deviceState);

  /**
   * 视频设备错误通知
   *
   * @param deviceError 设备
   * @param warn 错误码
   */
  @CalledByNative
  void onVideoDeviceError(String deviceError, int warn);

  /**
   * 上报聚焦
   *
   * @param x x
   * @param y y
   * @param complete 是否完成
   * @param error 错误
   */
  @CalledByNative
  void onCameraFocusChanged(int x, int y, int complete, int error);

  /**
   * 上报曝光
   *
   * @param x x
   * @param y y
   * @param complete 是否完成
   * @param error 错误
   */
  @CalledByNative
  void onCameraExposureChanged(int x, int y, int complete, int error);

  /**
   * 网络状态通知
   *
   * @param type 网络连接类型
   */
  @CalledByNative
  void onNetworkTypeChanged(int type);

  /**
   * 伴音状态改变
   *
   * @param state 状态
   * @param errorCode 错误码
   */
  @CalledByNative
  void onAudioMixingStateChanged(int state, int errorCode);

  /**
   * 伴音播放时间戳更新通知
   *
   * @param timestamp 播放的时间戳
   */
  @CalledByNative
  void onAudioMixingTimestampUpdate(long timestamp);

  /**
   * 特效播放完成
   *
   * @param effectId 特效ID
   */
  @CalledByNative
  void onAudioEffectFinished(int effectId);

  /**
   * 特效播放时间戳更新回调
   *
   * @param effectId 特效ID
   * @param timestamp 时间戳
   */
  @CalledByNative
  void onAudioEffectTimestampUpdate(int effectId, long timestamp);

  /**
   * 旁路直播任务回调
   *
   * @param channelId 频道ID
   * @param rtmpUrl 目标流的地址
   * @param liveMode 状态
   */
  @CalledByNative
  void onLiveStreamState(String channelId, String rtmpUrl, int liveMode);

  /**
   * 内部错误回调
   *
   * @param errorCode 错误码
   */
  @CalledByNative
  void onError(int errorCode);

  /**
   * 内部警告回调
   *
   * @param warningCode 警告码
   */
  @CalledByNative
  void onWarning(int warningCode);

  /**
   * API 调用执行回调
   *
   * @param apiName 接口名
   * @param errorCode 错误码
   * @param msg 错误信息
   */
  @CalledByNative
  void onApiCallExecuted(String apiName, int errorCode, String msg);

  /**
   * 断网重新加入通知
   *
   * @param uid 用户 ID
   * @param channelId 频道ID
   */
  @CalledByNative
  void OnRejoinStart(long uid, long channelId);

  /**
   * 断网重新加入回调
   *
   * @param rCode 重新加入结果
   * @param uid 用户 ID
   * @param channelId 频道ID
   */
  @CalledByNative
  void OnRejoin(int rCode, long uid, long channelId);

  /**
   * 用户角色切换通知
   *
   * @param oldRole 原用户角色
   * @param newRole 当前用户角色
   */
  @CalledByNative
  void onUserRoleChanged(int oldRole, int newRole);

  /**
   * 发送端降级通知
   *
   * @param isFallback 是否降级
   * @param isResume 是否恢复
   */
  @CalledByNative
  void onPublishFallbackToAudioOnly(boolean isFallback, boolean isResume);

  /**
   * 接收端降级通知
   *
   * @param uid 用户 ID
   * @param isFallback 是否降级
   * @param isResume 是否恢复
   */
  @CalledByNative
  void onSubscribeFallbackToAudioOnly(long uid, boolean isFallback, boolean isResume);

  /**
   * 切换频道回调
   *
   * @param channelName 频道名
   * @param result 结果
   * @param message 信息
   */
  @CalledByNative
  void onSwitchChannel(String channelName, int result, String message);

  /**
   * 视频流大小改变通知
   *
   * @param uid 用户ID
   * @param streamType 视频流类型
   * @param width 宽
   * @param height 高
   */
  @CalledByNative
  void OnVideoReceiveSizeChanged(long uid, int streamType, int width, int height);

  /**
   * 本地渲染视频大小改变通知
   *
   * @param width 视频宽度
   * @param height 视频高度
   * @param x 第三个参数
   */
  @CalledByNative
  void OnLocalVideoRenderSizeChanged(int width, int height, int x);

  /**
   * 收到sei消息的回调
   *
   * @param uid 用户id
   * @param message sei消息
   */
  @CalledByNative
  void onReceiveSEIMessage(long uid, String message);

  /**
   * 跨房间媒体转发的状态改变
   *
   * @param state 状态
   * @param channelName 频道名
   * @param status 状态值
   */
  @CalledByNative
  void OnMediaRelayStateDidChange(int state, String channelName, long status);

  /**
   * 跨房间媒体转发事件回调
   *
   * @param event 事件
   * @param code 错误码
   * @param channelName 频道名
   * @param status 状态值
   */
  @CalledByNative
  void OnMediaRelayDidReceiveEvent(int event, int code, String channelName, long status);

  /**
   * 音视频发布订阅权限变更
   *
   * @param audio 音频是否允许
   * @param video 视频是否允许
   */
  @CalledByNative
  void onMediaRightDidChanged(boolean audio, boolean video);

  /**
   * 虚拟背景启用/禁用
   *
   * @param enabled true: 虚拟背景已启用，false: 虚拟背景已禁用
   * @param reason 原因
   */
  @CalledByNative
  void onVirtualBackgroundSourceEnabled(boolean enabled, int reason);

  /**
   * 水印状态出现变化
   *
   * @param watermarkId 水印 ID
   * @param stateCode 水印状态
   */
  @CalledByNative
  void onLocalVideoEncoderWatermarkState(int watermarkId, int stateCode);

  /**
   * 远端用户自定义数据通道开启
   *
   * @param uid 用户 ID
   */
  @CalledByNative
  void onUserDataStart(long uid);

  /**
   * 远端用户自定义数据通道关闭
   *
   * @param uid 用户 ID
   */
  @CalledByNative
  void onUserDataStop(long uid);

  /**
   * 远端用户发布的自定义数据的回调
   *
   * @param uid 数据发送者id
   * @param data 数据
   * @param size 数据大小
   */
  @CalledByNative
  void onUserDataReceiveMessage(long uid, ByteBuffer data, long size);

  /**
   * 用户端自定义数据通道状态变化的通知
   *
   * @param uid 用户 ID
   */
  @CalledByNative
  void onUserDataStateChanged(long uid);

  /**
   * 用户端自定义数据通道中缓冲区数据变化的通知
   *
   * @param uid 用户 ID
   * @param bufferedAmount 缓冲区中数据大小
   */
  @CalledByNative
  void onUserDataBufferedAmountChanged(long uid, long bufferedAmount);

  /**
   * Takes no arguments, so an implementation gets no channel or user with this event.
   */
  @CalledByNative
  void onPermissionKeyWillExpire();

  /**
   * The reason, channel name and uid come in this order. Keep the int, String, long signature
   * unchanged.
   */
  @CalledByNative
  void onUpdatePermissionKey(int reason, String channelName, long uid);

  /**
   * 实验功能回调
   *
   * @param jsonStr 回调内容
   * @param undefineStr 附加内容
   */
  @CalledByNative
  void onLabFeatureCallback(String jsonStr, String undefineStr);


  /**
   * Of the push-streaming callbacks, only this one passes a second value, op, as a long after the
   * int code. onPushStreamingReconnectedSuccess passes nothing.
   */
  @CalledByNative
  void onStartPushStreaming(int code, long op);

  @CalledByNative
  void onStopPushStreaming(int code);

  @CalledByNative
  void onPushStreamingReconnecting(int code);

  @CalledByNative
  void onPushStreamingReconnectedSuccess();
}
