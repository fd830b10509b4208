package com.netease.lava.nertc.sdk.channel;

import com.netease.lava.nertc.sdk.NERtcUserJoinExtraInfo;
import com.netease.lava.nertc.sdk.NERtcUserLeaveExtraInfo;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;

/**
 * All methods are abstract, so an implementer must define every one, including the deprecated
 * onUserJoined(long) and onUserLeave(long, int) beside their extraInfo forms. Several events exist
 * twice, with and without an NERtcVideoStreamType (onUserVideoMute, onFirstVideoDataReceived,
 * onFirstVideoFrameDecoded), and local volume exists with and without vad. This interface does not
 * decide which overload is called, so keep the paired forms consistent. onUpdatePermissionKey also
 * passes url_expire_time_sec, which its doc comment does not list.
 */
public interface NERtcChannelCallback {
  /**
   * 加入房间回调
   *
   * @param result 错误码 0 成功
   * @param channelId 房间号
   * @param uid 用户id
   * @param elapsed 加入房间所用时间
   */
  void onJoinChannel(int result, long channelId, long uid, long elapsed);

  /** 离开房间回调 */
  void onLeaveChannel(int result);

  /**
   * 加入新用户回调
   *
   * @param uid 用户id
   */
  @Deprecated
  void onUserJoined(long uid);

  /**
   * 加入新用户回调
   *
   * @param uid 用户id
   * @param extraInfo 用户加入时，收到的用户拓展信息
   */
  void onUserJoined(long uid, NERtcUserJoinExtraInfo extraInfo);

  /**
   * 用户离开回调
   *
   * @param uid 用户id
   * @param reason 离开原因
   */
  @Deprecated
  void onUserLeave(long uid, int reason);

  /**
   * 用户离开回调，返回离开用户拓展信息
   *
   * @param uid 用户id
   * @param reason 离开原因
   * @param extraInfo 用户离开时，收到的用户拓展信息
   */
  void onUserLeave(long uid, int reason, NERtcUserLeaveExtraInfo extraInfo);

  /** 接收音频流回调 */
  void onUserAudioStart(long uid);

  /** 音频流停止回调 */
  void onUserAudioStop(long uid);

  /** 启用视频模块、视频大小或旋转信息更改回调 */
  void onUserVideoStart(long uid, int maxProfile);

  /** 禁用视频模块回调 */
  void onUserVideoStop(long uid);

  /**
   * 网络连接断开时回调
   *
   * @param reason 断开原因
   */
  void onDisconnect(int reason);

  /** 用户角色变更回调 */
  void onClientRoleChange(int oldRole, int newRole);

  /**
   * 启用辅流回调
   *
   * @param uid 用户 id
   */
  void onUserSubStreamVideoStart(long uid, int maxProfile);

  /**
   * 禁用辅流回调
   *
   * @param uid 用户Id
   */
  void onUserSubStreamVideoStop(long uid);

  /**
   * 用户模块禁音状态
   *
   * @param uid 用户 id
   * @param mute ture 禁音
   */
  void onUserAudioMute(long uid, boolean mute);

  /**
   * 用户模块禁视状态
   *
   * @param uid 用户 id
   * @param mute ture 禁视
   */
  void onUserVideoMute(long uid, boolean mute);

  /**
   * 用户模块禁视状态
   *
   * @param streamType 流类型
   * @param uid 用户 id
   * @param mute ture 禁视
   */
  void onUserVideoMute(NERtcVideoStreamType streamType, long uid, boolean mute);

  /** 接收音频帧回调 */
  void onFirstAudioDataReceived(long uid);

  /** 接收视频帧回调 */
  void onFirstVideoDataReceived(long uid);

  /** 接收视频帧回调 */
  void onFirstVideoDataReceived(NERtcVideoStreamType streamType, long uid);

  /**
   * First decoded audio frame for uid. Unlike the video events below, it has no stream-type
   * overload.
   */
  void onFirstAudioFrameDecoded(long uid);

  /**
   * 接收视频帧回调
   *
   * @param uid uid
   * @param width 视频宽
   * @param height 视频高
   */

  void onFirstVideoFrameDecoded(long uid, int width, int height);

  /**
   * 接收视频帧回调，包含流类型
   *
   * @param streamType 流类型
   * @param uid uid
   * @param width 视频宽
   * @param height 视频高
   */
  void onFirstVideoFrameDecoded(NERtcVideoStreamType streamType, long uid, int width, int height);

  /** 发生重连回调 */
  void onReconnectingStart(long result, long uid);

  /**
   * 快覆盖连接回调
   *
   * @param result 错误码 0 成功
   * @param channelId 房间id
   */
  void onReJoinChannel(int result, long channelId);

  /**
   * 音量相关回调 回调的为本地用户说话的音量值
   *
   * @param volume 本地用户的音量值
   */
  void onLocalAudioVolumeIndication(int volume);

  /**
   * 音量相关回调 回调的为本地用户说话的音量值
   *
   * @param volume 本地用户的音量值
   * @param vad 是否开启音量强度活动检测
   */
  void onLocalAudioVolumeIndication(int volume, boolean vad);

  /**
   * 音量相关回调 回调为远端成员音量
   *
   * @param totalVolume 混音后的音量
   */
  void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] volumeArray, int totalVolume);

  /**
   * 旁路直播推流回调 将推流状态回调给用户
   *
   * @param taskId 任务id
   * @param pushUrl 推流地址
   * @param status 推流状态码
   */
  void onLiveStreamState(String taskId, String pushUrl, int status);

  /**
   * Sdk 连接状态改变回调通知
   *
   * @param state 连接状态
   * @param reason 断开原因
   */
  void onConnectionStateChanged(int state, int reason);

  /**
   * 收到sei消息回调
   *
   * @param userId 用户 id
   * @param message 接收到的消息
   */
  void onRecvSEIMsg(long userId, String message);

  /**
   * 跨房间媒体流转发目的房间通信状态改变的回调
   *
   * @param state 通信状态
   * @param channelName 目标房间的频道名称
   */
  void onMediaRelayStatesChange(int state, String channelName);

  /**
   * 对跨房间媒体流转发事件进行回调。
   *
   * @param event 事件
   * @param code 事件码
   * @param channelName 目标房间的频道名称
   */
  void onMediaRelayReceiveEvent(int event, int code, String channelName);

  /**
   * 本端降级或恢复事件回调
   *
   * @param isFallback 是否降级
   * @param streamType 仅推流当前能推送的流
   */
  void onLocalPublishFallbackToAudioOnly(boolean isFallback, NERtcVideoStreamType streamType);

  /**
   * 远端降级或恢复事件
   *
   * @param uid 用户 id
   * @param isFallback 是否降级
   * @param streamType 仅推流当前能推送的流
   */
  void onRemoteSubscribeFallbackToAudioOnly(
      long uid, boolean isFallback, NERtcVideoStreamType streamType);

  /** 通道资源抢占状态改变 */
  void onMediaRightChange(boolean isPreemptive, boolean isOccupyDevices);

  /**
   * 接收到辅流音频流
   *
   * @param uid 用户uid
   */
  void onUserSubStreamAudioStart(long uid);

  /**
   * 辅流音频流停止
   *
   * @param uid 用户uid
   */
  void onUserSubStreamAudioStop(long uid);

  /**
   * 辅流禁言和解除禁言
   *
   * @param uid 用户uid
   * @param mute 禁言信息
   */
  void onUserSubStreamAudioMute(long uid, boolean mute);

  /** 鉴权码即将过期回调，需要重新修改鉴权码。 */
  void onPermissionKeyWillExpire();

  /**
   * 更新鉴权码的结果。
   *
   * @param permissionKey 鉴权码
   * @param errCode 错误码。
   */
  void onUpdatePermissionKey(String permissionKey, int errCode, int url_expire_time_sec);

  /**
   * 发生错误时回调
   *
   * @param code 错误码
   */
  void onError(int code);

  /**
   * 警告信息回调
   *
   * @param code 警告码
   */
  void onWarning(int code);
}
