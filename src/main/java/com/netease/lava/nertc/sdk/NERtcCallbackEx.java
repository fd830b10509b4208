package com.netease.lava.nertc.sdk;

import android.graphics.Rect;

import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;

import java.nio.ByteBuffer;

/**
 * RTC回调
 */
public interface NERtcCallbackEx extends NERtcCallback {

    /**
     * 对端用户开启辅流回调
     * @param userID 用户id
     */
    void onUserSubStreamVideoStart(long userID, int maxProfile);

    /**
     * 对端用户关闭辅流回调
     * @param userID 用户id
     */
    void onUserSubStreamVideoStop(long userID);

    /**
     * 订阅用户音频流时，远端用户音频Mute状态发生变化。
     *
     * @param uid     用户id
     * @param muted 音频Mute状态 true：Mute状态，false：非Mute
     */
    void onUserAudioMute(long uid, boolean muted);

    /**
     * 订阅用户视频流时，远端用户视频Mute状态发生变化。
     *
     * @param uid     用户id
     * @param muted 视频Mute状态 true：Mute状态，false：非Mute
     */
    void onUserVideoMute(long uid, boolean muted);

    /*
      视频Mute状态发生变化回调 加入房间后如果视频流有变化时 会触发该回调
     */
    void onUserVideoMute(NERtcVideoStreamType type,long userID, boolean mute);
    /*
      对端用户开启视频采集及发送回调
     */
    void onUserVideoStart(long userID,NERtcVideoStreamType type,int maxProfile);


    /*
      对端用户结束视频采集及发送回调
     */
    void onUserVideoStop(long userID,NERtcVideoStreamType type);

    /**
     * 第一帧音频解包回调
     *
     * @param userID 用户id
     */
    void onFirstAudioDataReceived(long userID);

    /**
     * 本地音频首包发送回调
     *
     * @param type 音频流类型
     */
    void onLocalAudioFirstPacketSent(NERtcAudioStreamType type);

    /**
     * 第一帧音频解码回调
     *
     * @param userID 用户id
     */
    void onFirstAudioFrameDecoded(long userID);

    /**
     * 第一帧视频解包回调
     *
     * @param userID 用户id
     */
    void onFirstVideoDataReceived(long userID);

    /**
     * 第一帧视频解包回调
     *
     * @param userID 用户id
     */
    void onFirstVideoDataReceived(NERtcVideoStreamType type,long userID);

    /**
     * 收到对端视频的第一帧解码数据
     *
     * @param userID 用户的 userID
     * @param width  视频图像的宽度
     * @param height 视频图像的高度
     */
    void onFirstVideoFrameDecoded(long userID, int width, int height);

    /*
      收到远端用户首帧视频解码数据。
     */
    void onFirstVideoFrameDecoded(NERtcVideoStreamType type, long userId, int width, int height);

    /*
      首帧解码画面已渲染。
     */
    void onFirstVideoFrameRender(long userId, NERtcVideoStreamType streamType, int width, int height, long elapsed);

    /**
     * 对端用户视频质量变化
     * @param userID 对端用户id
     * @param maxProfile 视频质量
     */
    void onUserVideoProfileUpdate(long userID, int maxProfile);


    /**
     * 音频设备改变回调
     */
    void onAudioDeviceChanged(int device);

    /**
     * 音频设备状态变更回调
     * @param deviceState 设备状态{@link com.netease.lava.nertc.sdk.audio.NERtcAudioDeviceState}
     * @param deviceError error info
     */
    void onAudioDeviceStateChange(int deviceState, int deviceError);

    /**
     * 视频设备状态通知，通知视频设备状态变更。该回调是异步回调
     * @param state {@link com.netease.lava.nertc.sdk.video.NERtcVideoDeviceState}
     */
    void onVideoDeviceStageChange(int state);

    /**
     * 网络连接类型变更回调
     * @param newConnectionType 当前连接类型
     */
    void onConnectionTypeChanged(int newConnectionType);

    /**
     * 重连开始事件回调。 该回调是在网络连接断开后，经过一段时间后触发的，在此段异常时间内 sdk 会自动重试连接， 如果重试连接超过最大次数
     * 还是没成功， 则就不再重连
     */
    void onReconnectingStart();

    /**
     * ReJoin回调事件,此回调可能会在onReconnectingStart回调之后回调
     * @param result 错误码 0 表示重连成功，其他的为错误码
     * @param cid  房间的cid
     */
    void onReJoinChannel(int result, long cid);

    /**
     *  音乐播放状态回调
     */
    void onAudioMixingStateChanged(int state);

    /**
     * 音乐播放和/或者耳返时间戳回调
     * @param timestampMs ms，已经当前音乐有效
     */
    void onAudioMixingTimestampUpdate(long timestampMs);

    /**
     * 单个Effect播放时间戳回调
     * @param id effect 的 id
     * @param timestampMs ms
     */
    void onAudioEffectTimestampUpdate(long id, long timestampMs);

    /**
     * 停止播放音效回调
     * @param effectId 音效ID
     */
    void onAudioEffectFinished(int effectId);

    /**
     * 本地用户音量回调
     *  @param volume 音量大小
     */
    void onLocalAudioVolumeIndication(int volume);
    /**
     * 本地用户音量回调
     *  @param volume 音量大小
     *  @param vad 语音检测状态
     */
    void onLocalAudioVolumeIndication(int volume, boolean vad);

    /**
     * 远端用户音量指示回调
     * @param speakers 用户及用户音量
     * @param totalVolume 混音后的总音量
     */
    void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] speakers, int totalVolume);

    /**
     * 直播推流回调
     *
     * @param url       推流地址
     * @param messageId 任务ID，一般传入taskId
     * @param errorCode 错误码。
     */
    void onLiveStreamState(String url, String messageId, int errorCode);

    /**
     * 网络连接状态回调
     *
     * @param state 网络连接状态；1表示已连接；2表示重新连接中
     * @param cid   房间cid
     */
    void onConnectionStateChanged(int state, int cid);

    /**
     * 相机对焦回调
     *
     * @param rect 对焦区域 参考rect
     */
    void onCameraFocusChanged(Rect rect);

    /*
    相机曝光回调
    */
    void onCameraExposureChanged(Rect rect);


    /*
    通话时收到SEI
     */
    void onRecvSEIMsg(long userId, String seiMsg);


    /**
     * 音频录制状态回调。
     *
     * @param code     状态码
     * @param filePath 录音文件路径
     */
    void onAudioRecording( int code, String filePath);


    /**
     * [错误回调]  SDK捕获到错误事件通知应用程序。错误描述理应是给开发者调试用的。 当错误回调发生的时候需要检测音视频权限以及网络状况
     *
     * @param code 具体错误说明
     */
    void onError(int code);

    /**
     * [警告回调]  SDK为调试目的捕获到事件时通知应用程序。 警告描述理应是给开发者调试用的。 当警告回调发生的时候需要检测音视频权限以及网络状况
     *
     * @param code 具体警告说明
     */
    void onWarning(int code);

    /**
     * [api调用执行结果回调] API 调用时的错误回调
     * @param funcName 方法名
     * @param code 错误码
     * @param desc 描述
     */
    void onApiCallExecuted(String funcName, int code, String desc);



    /**
     * 跨房间媒体转发状态改变的回调
     * @param state 目前的跨房间媒体转发状态 NERtcMediaRelayState
     * @param desc 有关 state 的详细说明
     */
    void onMediaRelayStatesChange(int state,
        String desc);

    /**
     * 跨房间媒体转发过程中接收到事件回调
     * @param event NertcMediaRelayEvent的事件类型
     * @param code 错误码
     * @param desc 有关 event 的详细说明
     */
    void onMediaRelayReceiveEvent(int event, int code,
        String desc);

    /**
     * 实时音视频连麦ASR字幕任务状态变化回调
     * <p>
     *
     * @param asrState    字幕状态
     * @param errorDetail 错误码
     * @param errMsg      错误信息
     */
    void onAsrCaptionStateChanged(int asrState, int errorDetail, String errMsg);

    /**
     * 实时音视频连麦ASR字幕结果回调
     * <p>
     *
     * @param captionResultArray 变化后结果
     * @param length 结果数量
     */
    void onAsrCaptionResult(NERtcAsrCaptionResult[] captionResultArray, int length);


    /**
     * 播放状态回调
     *
     * @param url          音视频地址
     * @param PlayerState  播放状态
     * @param PlayerErrorcode 播放状态码
     */
    void onPlayStreamingStateChange(String url, int PlayerState, int PlayerErrorcode);

    /**
     * 从音频流中接收到SEI的回调
     *
     * @param url     音视频地址
     * @param message SEI数据
     */
    void onPlayStreamingReceiveSeiMessage(String url, String message);


    /**
     * 音乐播放回调
     *
     * @param url       音乐播放地址
     * @param timestamp 第一帧时间戳
     */
    void onPlayStreamingFirstAudioFramePlayed(String url, long timestamp);


    /**
     * 视频首帧渲染回调
     *
     * @param url       音乐播放地址
     * @param timestamp 视频首帧渲染时间戳
     * @param width    视频宽度
     * @param height  视频高度
     */
    void onPlayStreamingFirstVideoFrameRender(String url, long timestamp, int width, int height);


    /**
     * 音视频总时长/实时进度回调
     *
     * @param url      音视频地址
     * @param totalMs     总时长
     * @param currentMs 当前进度
     */
    void onPlayStreamingDuration(String url, long totalMs, long currentMs);


    /**
     * 本端上行降级为纯音频的通知
     *
     * @param isFallback 是否降级为纯音频
     * @param type 流类型 NERtcVideoStreamType
     */
    void onLocalPublishFallbackToAudioOnly(boolean isFallback, NERtcVideoStreamType type);

    /**
     * 订阅中的大流降级为小流或恢复，或者订阅中的小流因带宽恢复而中断的通知
     *
     * @param userID 远端流的用户 ID
     * @param isFallback 是否发生降级
     * @param type 是否为小流。只有当为小流时，才输出。
     */
    void onRemoteSubscribeFallbackToAudioOnly(long userID, boolean isFallback, NERtcVideoStreamType type);

    /**
     * 通话中质量回调
     *
     * @param level 网络数据
     */
    void onLastmileQuality(int level);

    /**
     * 网络探测回调
     */
    void onLastmileProbeResult(LastmileProbeResult result);

    /**
     * 用户音视频权限发生更改时发生通知

     * @param isAudioDisabled 音频是否被禁用 0 可以使用
     * @param isVideoDisabled 视频是否被禁用 1 禁用
     */
    void onMediaRightChange(boolean isAudioDisabled, boolean isVideoDisabled);

    /**
     * 首帧解码后，视频尺寸发生变化回调
     * @param userID 远端用户的ID
     * @param streamType 视频流类型
     * @param width 视频图像的宽度
     * @param height 视频图像的高度
     */
    void onRemoteVideoSizeChanged(long userID, NERtcVideoStreamType streamType,
        int width, int height);

    /**
     * 本地视频流尺寸变化的回调
     * @param streamType 视频流类型
     * @param width 新的视频图像宽度
     * @param height 新的视频图像高度
     */
    void onLocalVideoRenderSizeChanged(NERtcVideoStreamType streamType,
        int width, int height);

    /**
     * 虚拟背景使能状态
     * @param enabled true 虚拟背景使能成功 false 虚拟背景不使能
     * @param reason 其它原因
     */
    void onVirtualBackgroundSourceEnabled(boolean enabled,
        int reason);

    /**
     * 辅流音频采集被打开, 其它人可以收听自己的声音
     * @param userId 用户ID
     */
    void onUserSubStreamAudioStart(long userId);

    /**
     * 辅流音频采集被关闭, 其它人无法收听自己的声音
     * @param userId 用户ID
     */
    void onUserSubStreamAudioStop(long userId);

    /**
     * 辅流采集发声状态回调
     * @param userId 用户id
     * @param on true 辅流采集开始发声 false 辅流采集停止发声
     */
    void onUserSubStreamAudioMute(long userId,boolean on);

    /**
     * 权限码签权临近过期的回调，过期前30s回调，之后收到过期后回调。
     */
    void onPermissionKeyWillExpire();

    /**
     * 权限标识过期信息回调
     * @param code 0：成功，403:失败，401 超出限制失败，414 参数错误
     * @param permissionMagic 权限标识签名
     * @param expireSec 过期时间（UTC秒数）
     */
    void onUpdatePermissionKey(String code, int permissionMagic, int expireSec);

    /**
     * 通知应用侧图像水印图片状态变化
     * @param videoStreamType 当前水印图片的视频流类型
     * @param stateCode       错误码，详见 {@link VideoWaterMarkErrorCode}
     */
    void onLocalVideoWatermarkState(NERtcVideoStreamType videoStreamType, int stateCode);

    /**
     * 数据通道开启回调。
     *
     * @param userId 对端用户 ID
     */
    void onUserDataStart(long userId);

    /**
     * 数据通道关闭回调。
     *
     * <p>自从成功开启数据通道后，收到下列某一种或多种情况时将停止数据通道:
     * <ul>
     *   <li>调用了 {@link NERtcEx#enableUserData} 或
     *       {@link NERtcEx#disableUserData} 停止使用数据通道。
     *   </li>
     *   <li>20 秒没有收到数据包。
     *   </li>
     *   <li>对端用户不再使用数据通道。
     *   </li>
     *   <li>对端用户离开了频道。
     *   </li>
     * </ul>
     *
     * @param userId 对端用户 ID
     */
    void onUserDataStop(long userId);

    /**
     * 用户发来的数据流可以读回调。
     *
     * <p>通道开始后才会触发该回调。
     *
     * @param userId  对端用户 ID
     * @param data    收到用户发来的信息。可多次创建 ByteBuffer 复用 droid 的 native 缓存区
     * @param length  数据长度
     */
    void onUserDataReceiveMessage(long userId, ByteBuffer data, long length);

    /**
     * 确保应用层发来的所有数据全部发送出去。
     *
     * <p>用户调用 {@link NERtcEx#sendUserData} 发送数据时，数据将等待在队列中。调用数据流通道状态改变回调报告消息队列是否为空。
     *
     * @param waitingSendSId  等待发送所有数据的 client ID
     */
    void onUserDataStateChanged(long waitingSendSId);

    /**
     * 数据流缓冲改变回调。
     *
     * <p>调用 {@link NERtcEx#sendUserData} 接口发送数据会立即返回，SDK 内部会缓冲用户的数据流，直到建立连接之后将数据发送出去。
     *
     * @param userId  接收发来的信息的用户 ID
     * @param bufferedAmount  等待发送的数据的大小
     */
    void onUserDataBufferedAmountChanged(long userId, long bufferedAmount);

  /**
   * lab特性功能回调
   * @param key 功能key
   */
  void onLabFeatureCallback(String key,Object param);

  /**
   * ai数据消息
   * @param key 标识符
   * @param payload json数据源
   */
   void onAiData(String key,String payload);


  /**
   * Unlike the other methods in this interface, the push-streaming callbacks have empty default
   * bodies. Implementers therefore compile without them and override only the ones they need. Any
   * method added here without a default breaks every existing implementation.
   */
  default void onStartPushStreaming(int result,long cid) {}

  /**
   * By default the stop result is dropped unless this is overridden.
   */
  default void onStopPushStreaming(int result) {}

  /**
   * By default the reconnect attempt count is ignored.
   */
  default void onPushStreamingReconnecting(int count){};

  /**
   * Signals a successful reconnect without a result code, and does nothing unless overridden.
   */
  default void onPushStreamingReconnectedSuccess(){}

}
