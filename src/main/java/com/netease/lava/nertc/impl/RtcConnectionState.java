/*
 * Interface holding only int constants in two separate code sets: connection states numbered 1 to
 * 5, and reasons for a state change numbered 1 to 12. The ranges overlap, so a value such as 3
 * means Connected or BeKicked depending on which set it is read against.
 */
package com.netease.lava.nertc.impl;

public interface RtcConnectionState {
  /**
   * 连接状态
   */
  public static final int ConnectionStateDisconnected = 1;//网络断开
  /**
   * State codes start at 1, so 0 is not a member of this set.
   */
  public static final int ConnectionStateConnecting = 2;//正在连接
  public static final int ConnectionStateConnected = 3;//已连接
  public static final int ConnectionStateReconnecting = 4;//重连中
  public static final int ConnectionStateFailed = 5;//连接失败

  /**
   * 连接状态变化原因
   */
  public static final int kReasonConnectionChangedLeaveChannel =      1; //离开频道
  public static final int kReasonConnectionChangedChannelClosed   =   2; //频道关闭
  public static final int kReasonConnectionChangedBeKicked         =   3; //被踢出
  public static final int kReasonConnectionChangedTimeOut          =   4; //连接超时
  public static final int kReasonConnectionChangedJoinChannel      =   5; //加入频道
  public static final int kReasonConnectionChangedJoinSucceed      =   6; //加入成功
  public static final int kReasonConnectionChangedReJoinSucceed    =   7; //重加入成功
  public static final int kReasonConnectionChangedMediaConnectionDisconnected = 8; // 媒体连接断开
  public static final int kReasonConnectionChangedSignalDisconnected = 9; // 信令连接断开
  public static final int kReasonConnectionChangedRequestChannelFailed = 10; // channel 请求失败
  public static final int kReasonConnectionChangedJoinChannelFailed = 11; // 加入频道失败
  public static final int kReasonConnectionChangedReDispatch = 12; // 重新调度
}
