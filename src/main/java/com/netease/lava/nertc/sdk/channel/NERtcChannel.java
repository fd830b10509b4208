package com.netease.lava.nertc.sdk.channel;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Handler;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.nertc.sdk.NERtcDataExternalFrame;
import com.netease.lava.nertc.sdk.NERtcExternalVideoRenderer;
import com.netease.lava.nertc.sdk.NERtcFeatureType;
import com.netease.lava.nertc.sdk.NERtcJoinChannelOptions;
import com.netease.lava.nertc.sdk.NERtcMediaRelayParam;
import com.netease.lava.nertc.sdk.ai.NERtcLLMRequestCallback;
import com.netease.lava.nertc.sdk.ai.NERtcLLMRequestParams;
import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType;
import com.netease.lava.nertc.sdk.audio.NERtcDistanceRolloffModel;
import com.netease.lava.nertc.sdk.audio.NERtcPositionInfo;
import com.netease.lava.nertc.sdk.audio.NERtcRangeAudioMode;
import com.netease.lava.nertc.sdk.audio.NERtcSpatializerRenderMode;
import com.netease.lava.nertc.sdk.audio.NERtcSpatializerRoomProperty;
import com.netease.lava.nertc.sdk.encryption.NERtcEncryptionConfig;
import com.netease.lava.nertc.sdk.live.AddLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.DeleteLiveTaskCallback;
import com.netease.lava.nertc.sdk.live.NERtcLiveStreamTaskInfo;
import com.netease.lava.nertc.sdk.live.UpdateLiveTaskCallback;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.video.NERtcCameraCaptureConfig;
import com.netease.lava.nertc.sdk.video.NERtcRemoteVideoStreamType;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcTakeSnapshotCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamLayerCount;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;

import java.util.HashMap;

/**
 * 频道对象，用于在单个频道内控制音视频功能。
 */
@SuppressWarnings("unused")
public abstract class NERtcChannel {

    //--------------------------callback begin--------------------------

    /**
     * 设置回调
     */
    public abstract void setChannelCallback(NERtcChannelCallback cb);

    /**
     * 如果不设置，默认是callback在内部线程被回调
     * 设置后，callback将会在指定Handler中被回调
     */
    public abstract void setChannelCallbackHandler(Handler handler);

    /**
     * 设置统计信息回调
     */
    public abstract void setStatsObserver(NERtcStatsObserver observer);

    //------------------------callback end--------------------------

    //-------------------------频道 start--------------------

    /**
     * 频道名
     */
    public abstract String getChannelName();

    /**
     * 设置频道场景
     */
    public abstract int setChannelProfile(int profile);

    /**
     * 根据传入的频道名加入频道。
     */
    public abstract int joinChannel(String channelName);

    /**
     * 根据传入的频道名 ChannelName 和 UID 加入频道。
     */
    public abstract int joinChannel(String channelName, long uid);

    /**
     * 根据传入的频道名 ChannelName、UID 和加入选项加入频道。
     */
    public abstract int joinChannel(String roomName, long uid, NERtcJoinChannelOptions options);

    /**
     * 离开频道
     */
    public abstract int leaveChannel();

    /**
     * 更新Key。主要用于Key 过期时提供新的Key，避免通信中断
     */
    public abstract int updatePermissionKey(String key);

    //-------------------------频道 end--------------------

    //--------------------音频 start---------------------

    /**
     * 开启或关闭本地音频采集
     *
     * @param enable 是否开启
     */
    public abstract int enableLocalAudio(boolean enable);


    /**
     * 控制当前用户是否发布indexType指定的媒体流。
     * *发布该媒体流后，房间内其他用户即可订阅此音视频流。
     *
     * @param mediaType 媒体类型。
     * @param enable    是否发布。 <p>
     * - true：上行发布。  <br>
     * - false：取消发布。
     *
     * @return 0: 方法调用成功<br>
     * 1: 常规错误
     */
    public abstract int enableMediaPub(int mediaType, boolean enable);

    /**
     * 停止或恢复发送本地音频。
     *
     * @param mute 是否停止
     *             <p>
     *             true - 停止发送本地音频流。
     *             <p>
     *             false - 继续发送本地音频流。
     */
    public abstract int muteLocalAudioStream(boolean mute);

    /**
     * 订阅指定人的语音流
     *
     * @param uid       用户 ID
     * @param subscribe
     *                  <p>
     *                  true - 订阅。
     *                  <p>
     *                  false - 取消订阅。
     */
    public abstract int subscribeRemoteAudioStream(long uid, boolean subscribe);

    /**
     * 订阅所有语音流
     *
     * @param subscribe
     *                  <p>
     *                  true - 订阅。
     *                  <p>
     *                  false - 取消订阅。
     */
    public abstract int subscribeAllRemoteAudioStreams(boolean subscribe);


    //--------------------音频 end----------------------

    //--------------------视频 start---------------------

    /**
     * 设置摄像头采集参数
     */
    public abstract int setCameraCaptureConfig(NERtcCameraCaptureConfig config);

    /**
     * 设置指定的视频流类型视频属性
     *
     * @param streamType 视频流类型
     */
    public abstract int setCameraCaptureConfig(NERtcCameraCaptureConfig config, NERtcVideoStreamType streamType);

    /**
     * 设置本地视频配置
     */
    public abstract int setLocalVideoConfig(NERtcVideoConfig config);

    /**
     * 设置指定的视频流类型视频配置
     *
     * @param config     视频配置
     * @param streamType 视频流类型
     */
    public abstract int setLocalVideoConfig(NERtcVideoConfig config, NERtcVideoStreamType streamType);

    /**
     * 开启或关闭视频大小流的发送
     *
     * @param enable
     *               <p>
     *               true - 开启。
     *               <p>
     *               false - 关闭。
     */
    @Deprecated
    public abstract int enableDualStreamMode(boolean enable);

    /**
     * 设置视频流层数
     *
     * @param layerCount 视频流层数
     */
    public abstract int setVideoStreamLayerCount(NERtcVideoStreamLayerCount layerCount);

    /**
     * 设置本地用户的视频画布
     *
     * @param canvas 画布 view
     */
    public abstract int setupLocalVideoCanvas(IVideoRender canvas);

    /**
     * 查询指定功能的支持情况
     *
     * @param type 功能类型 {@link NERtcFeatureType}
     */
    public abstract int getFeatureSupportedType(NERtcFeatureType type);

    /**
     * 设置远端用户的视频画布
     *
     * @param canvas 画布 view
     * @param uid    远端用户 ID。
     */
    public abstract int setupRemoteVideoCanvas(IVideoRender canvas, long uid);

    /**
     * 开启或关闭本地视频采集。
     * 在视频开启后，可以通过调用 {@link #setupLocalVideoCanvas } 方法设置本地视图。
     *
     * @param enable
     *               <p>
     *               True - 开启摄像头预览和视频发送。
     *               <p>
     *               False - 关闭摄像头预览和视频发送。
     */
    public abstract int enableLocalVideo(boolean enable);


    /**
     * 开启或关闭指定视频流类型的本地视频采集。
     * 在视频开启后，可以通过调用 {@link #setupLocalVideoCanvas } 方法设置本地视图。
     *
     * @param streamType 视频流类型，可以指定打开大小流/辅流的采集
     * @param enable
     *               <p>
     *               True - 开启摄像头预览和视频发送。
     *               <p>
     *               False - 关闭摄像头预览和视频发送。
     */
    public abstract int enableLocalVideo(NERtcVideoStreamType streamType,boolean enable);

    /**
     * 停止发送本地视频
     *
     * @param mute 是否停止
     *             <p>
     *             true - 停止发送本地视频流。
     *             <p>
     *             false - 继续发送本地视频流。
     */
    public abstract int muteLocalVideoStream(boolean mute);

    /**
     * 设置是否发送指定视频流类型的视频
     *
     * @param mute     是否静音，true:不发，false:正常发送
     * @param streamType 视频流类型
     */
    public abstract int muteLocalVideoStream(boolean mute, NERtcVideoStreamType streamType);

    /**
     * 设置本地用户的辅流视频画布
     *
     * @param canvas 画布 view
     */
    public abstract int setupLocalSubStreamVideoCanvas(IVideoRender canvas);

    /**
     * 设置远端用户的辅流视频画布
     *
     * @param canvas 画布 view
     * @param uid    远端用户 ID。
     */
    public abstract int setupRemoteSubStreamVideoCanvas(IVideoRender canvas, long uid);

    /**
     * 设置本地用户接收并渲染指定视频流类型的外部视频解码渲染
     *
     * @param streamType 视频流类型
     * @param renderer   外部渲染器
     */
    public abstract int setLocalExternalVideoRenderer(NERtcVideoStreamType streamType, NERtcExternalVideoRenderer renderer);

    /**
     * 设置订阅者接收并渲染指定视频流类型的外部视频解码渲染
     *
     * @param streamType 视频流类型
     * @param uid        远端用户 ID。
     * @param renderer   外部渲染器
     */
    public abstract int setRemoteExternalVideoRenderer(NERtcVideoStreamType streamType, long uid, NERtcExternalVideoRenderer renderer);

    /**
     * 切换摄像头
     */
    public abstract int switchCamera();

    /**
     * 切换摄像头
     *
     * @param cameraPos 摄像头前后置
     */
    public abstract int switchCameraWithPosition(int cameraPos);

    /**
     * 开始屏幕录制
     *
     * @param data 录屏时权限申请的 Intent Data，目的是为了申请屏幕录制权限。
     * @param cb   录屏时权限申请的返回结果回调
     */
    public abstract int startScreenCapture(NERtcScreenConfig config, Intent data, MediaProjection.Callback cb);

    /**
     * 停止屏幕录制
     */
    public abstract void stopScreenCapture();

    /**
     * @param enable 是否开启内录
     * @param data    录屏时权限申请的 Intent Data，目的是为了申请屏幕录制权限。
     * @param cb      录屏时权限申请的返回结果回调
     */
    public abstract int enableLoopbackRecording(boolean enable, Intent data,  MediaProjection.Callback cb);

    /**
     * 调节内录信号音量。
     *
     * @param volume  音量
     */
    public abstract int adjustLoopBackRecordingSignalVolume(int volume);

    /**
     * 订阅指定用户的视频流
     *
     * @param uid       用户 ID
     * @param streamType 视频流类型
     * @param subscribe
     *                  <p>
     *                  true - 订阅。
     *                  <p>
     *                  false - 取消订阅。
     */
    public abstract int subscribeRemoteVideoStream(long uid, NERtcRemoteVideoStreamType streamType, boolean subscribe);

    /**
     * 订阅指定用户的辅流视频
     *
     * @param uid       用户 ID
     * @param subscribe
     *                  <p>
     *                  true - 订阅。
     *                  <p>
     *                  false - 取消订阅。
     */
    public abstract int subscribeRemoteSubStreamVideo(long uid, boolean subscribe);


    /**
     * 启动或关闭外部视频源
     *
     * @param enable
     *               true - 启动外部视频源。
     *               <p>
     *               false - 关闭外部视频源。
     */
    public abstract int setExternalVideoSource(boolean enable);

    /**
     * 启动或关闭外部视频源
     *
     * @param enable
     *               true - 启动外部视频源。
     *               <p>
     *               false - 关闭外部视频源。
     * @param streamType 视频流类型
     */
    public abstract int setExternalVideoSource(NERtcVideoStreamType streamType, boolean enable);
    /**
     * 外部视频帧输入，仅用于外部视频源模式
     *
     * @param frame 外部视频源帧
     */
    public abstract boolean pushExternalVideoFrame(NERtcVideoFrame frame);

    /**
     *  外部视频帧输入，仅用于外部视频源模式
     * @param streamType 视频流类型
     * @param frame 外部视频源帧
     */
    public abstract boolean pushExternalVideoFrame(NERtcVideoStreamType streamType,NERtcVideoFrame frame);

    /**
     * 	切换直播频道权限切换至观众和主播，仅在直播模式下生效。
     *
     * @param clientRole 观众、主播角色切换。<br>
     *                   - 0：直播观众，无法在直播频道中发布音视频流。如果要发布，需要切换为直播主播。
     *                   - 1：直播主播，可以在直播频道中发布音视频流。
     * @return  client role 状态
     *           - 0：方法调用成功。 <br>
     *           - 1:常规错误
     */
    public abstract int setClientRole(int clientRole);

    /**
     * 返回 NERTC 连接状态
     */
    public abstract int getConnectionState();

    /**
     * 向机器人发起大模型请求。
     *
     * @param uid    用户 ID。
     * @param param 机器人请求参数
     * @param callback 机器人请求回调
     */
    public abstract int requestLLM(long uid, NERtcLLMRequestParams param,NERtcLLMRequestCallback callback);

    /**
     * 增加旁路直播推流任务
     *
     * @param taskInfo 任务信息
     * @param cb       {@link AddLiveTaskCallback}
     */
    public abstract int addLiveStreamTask(NERtcLiveStreamTaskInfo taskInfo, AddLiveTaskCallback cb);

    /**
     * 更新旁路直播推流任务
     *
     * @param taskInfo 任务信息
     * @param cb       {@link UpdateLiveTaskCallback}
     */
    public abstract int updateLiveStreamTask(NERtcLiveStreamTaskInfo taskInfo, UpdateLiveTaskCallback cb);

    /**
     * 移除旁路直播推流任务
     *
     * @param taskId 任务ID
     * @param cb     {@link DeleteLiveTaskCallback}
     */
    public abstract int removeLiveStreamTask(String taskId, DeleteLiveTaskCallback cb);

    /**
     * 通过指定视频流类型发送 SEI 消息
     *
     * @param message 发送信息
     * @param streamType 视频流类型
     */
    public abstract int sendSEIMsg(String message, NERtcVideoStreamType streamType);

    /**
     * 发送 SEI 消息
     *
     * @param message 发送信息
     */
    public abstract int sendSEIMsg(String message);

    /**
     * 截取本地视频快照。
     *
     * @param videoType 视频类型
     * @param callback  截屏回调
     */
    public abstract int takeLocalSnapshot(NERtcVideoStreamType videoType, NERtcTakeSnapshotCallback callback);


    /**
     * 截取远端视频快照
     *
     * @param uid       用户ID
     * @param videoType 视频类型
     * @param callback  截屏回调
     */
    public abstract int takeRemoteSnapshot(long uid, NERtcVideoStreamType videoType, NERtcTakeSnapshotCallback callback);

    /**
     * 设置本地媒体流优先级
     *
     * @param priority 优先级
     * @param streamType 是否是小流
     */
    public abstract int setLocalMediaPriority(int priority, boolean streamType);


    /**
     * 开始跨房间媒体流转发
     *
     * @param configuration 转发配置
     */
    public abstract int startChannelMediaRelay(NERtcMediaRelayParam.ChannelMediaRelayConfiguration configuration);

    /**
     * 更新跨房间媒体流转发
     *
     * @param configuration 转发配置
     */
    public abstract int updateChannelMediaRelay(NERtcMediaRelayParam.ChannelMediaRelayConfiguration configuration);


    /**
     * 停止跨房间媒体流转发
     */
    public abstract int stopChannelMediaRelay();

    /**
     * 暂停跨房间媒体流转发
     */
    public abstract int pauseChannelMediaRelay();

    /**
     * 恢复跨房间媒体流转发
     */
    public abstract int resumeChannelMediaRelay();


    /**
     * 设置语音音量提示
     *
     * @param enable 是否启用
     * @param interval 时间间隔
     * @param vadEnable 是否启用本地语音状态检测
     */
    public abstract int enableAudioVolumeIndication(boolean enable, int interval, boolean vadEnable);

    /**
     * 调节播放指定远端用户信号音量。
     *
     * @param uid    远端用户 ID。
     * @param volume 播放音量。取值范围为 0 到 100：
     *               100为原始音量
     *               0为静音
     * @return 方法调用结果：
     * - 0：方法调用成功 <br>
     * - <0：方法调用失败
     */
    public abstract int adjustUserPlaybackSignalVolume(long uid, int volume);

    /**
     * 调节音频播放音量。
     *
     * @param volume 播放音量。取值范围为 0 到 100：
     *               100为原始音量
     *               0为静音
     * @return 方法调用结果：
     * - 0：方法调用成功 <br>
     * - <0：方法调用失败
     */
    public abstract int adjustChannelPlaybackSignalVolume(int volume);

    /**
     * 设置发送fallback的方式
     * @param option 降级Fallback方案
     */
    public abstract int setLocalPublishFallbackOption(int option);

    /**
     * 设置订阅端收到fallback通知的大小流
     * @param option 降级Fallback方案
     */
    public abstract int setRemoteSubscribeFallbackOption(int option);

    /**
     * 设置是否开启数据加密
     * @param enable 是否开启
     * @param config 加密配置
     */

    public abstract int enableEncryption(boolean enable,NERtcEncryptionConfig config);

    /**
     * 设置是否开启音频主流优先接收
     * @param enable 是否开启音频主流优先接收
     * @param radio_priority  音频订阅优先比例
     */
    public abstract int setRemoteHighPriorityAudioStream(boolean enable, long radio_priority);

    /**
     * 指定订阅用户列表
     * @param uids 用户 ID 列表
     */
    public abstract int setAudioSubscribeOnlyBy(long[] uids);

    /**
     *	启动或关闭辅流音频采集，并发送音频辅流到频道中。
     *
     * @param enable 是否开启辅流音频采集。 <p>
     * - true：开启辅流音频采集。<br>
     * - false：关闭辅流音频采集。
     *
     * @return
     *         - 0：方法调用成功;  <br>
     *         - 1:常规错误
     */
    public abstract int enableLocalSubStreamAudio(boolean enable);

    /**
     * 停止发送本地音频辅流。
     *
     * @param mute 是否静音。 <p>
     * - true：静音。<br>
     * - false：发送本地音频辅流。
     *
     * @return
     *        - 0：方法调用成功;  <br>
     *        - 1:常规错误
     */
    public abstract int muteLocalSubStreamAudio(boolean mute);

    /**
     * 订阅或取消订阅指定用户的音频辅流。
     *
     * @param uid 用户 ID。
     * @param subscribe 是否订阅远端音频辅流。<br>
     * - true：订阅远端音频辅流。<br>
     * - false：取消订阅远端音频辅流。
     *
     * @return
     *          - 0：方法调用成功;  <br>
     *          - 1:常规错误
     */
    public abstract int subscribeRemoteSubStreamAudio(long uid, boolean subscribe);

    /**
     * 控制当前用户是否发布数据流。
     *
     * @param enable 是否发布数据流。 <p>
     * - true：发布数据流。 <br>
     * - false：取消发布数据流。
     *
     * @return
     *             - 0：方法调用成功;  <br>
     *             - 1:常规错误
     */

    public abstract int enableLocalData(boolean enable);


    /**
     * 订阅或取消订阅指定用户的数据流。
     *
     * @param subscribe 是否订阅数据流。 <p>
     * - true：订阅数据流。 <br>
     * - false：取消订阅数据流。
     * @param uid 用户 ID。
     *
     * @return
     *             - 0：方法调用成功;  <br>
     *             - 1:常规错误
     */
    public abstract int subscribeRemoteData(boolean subscribe, long uid);

    /**
     * 发送数据流的接口
     */
    public abstract int sendData(NERtcDataExternalFrame frame);


    /**
     * 上报自定义事件
     */
    public abstract int reportCustomEvent(String name, String event, HashMap<String, Object> map);

    /**
     * 释放频道资源
     */
    public abstract void release();

    /**
     * 设置空间音频范围和衰减系数
     *
     * @param min_range 设定空间音频最近衰减距离
     * @param max_range 设定空间音频衰减距离
     * @param model 设定空间音频模型衰减系数
     */
    public abstract int setAudioRecvRange(int min_range, int max_range, NERtcDistanceRolloffModel model);

    /**
     * 更新空间音频位置
     *
     * @param positionInfo 位置信息
     */
    public abstract int updateSelfPosition(NERtcPositionInfo positionInfo);

    /**
     * 开启或关闭空间音频房间效果
     *
     * @param enable true启用；false禁用
     */
    public abstract int enableSpatializerRoomEffects(boolean enable);


    /**
     * 设置房间属性
     *
     * @param property 房间属性
     */
    public abstract int setSpatializerRoomProperty(NERtcSpatializerRoomProperty property);

    /**
     * 设置空间音频渲染模式
     *
     * @param mode 渲染模式
     */
    public abstract int setSpatializerRenderMode(NERtcSpatializerRenderMode mode);

    /**
     * 设置是否启动空间音频
     *
     * @param enableSpatAudio   true启动空间音频；false关闭空间音频
     * @param enableAudioDataObserver   是否开启音频数据回调
     */
    public abstract int enableSpatializer(boolean enableSpatAudio, boolean enableAudioDataObserver);

    /**
     * 初始化Spatializer算法
     */
    public abstract int initSpatializer();

    /**
     * 设置范围语音模式
     *
     * @param mode 范围语音模式
     */
    public abstract int setRangeAudioMode(NERtcRangeAudioMode mode);

    /**
     * 设置范围语音队伍ID
     *
     * @param teamID 队伍ID
     */
    public abstract int setRangeAudioTeamID(int teamID);

    /**
     * 设置需要屏蔽听到或者解除屏蔽听到的用户列表
     *
     * @param uids 需要屏蔽听到或者解除屏蔽听到的用户列表
     * @param stream_type 音频流的类型
     */
    public abstract int setSubscribeAudioBlocklist(long[] uids, NERtcAudioStreamType stream_type);

    /**
     *	指定只接收其音频的用户列表
     *
     * @param uids 允许听到的用户列表
     */
    public abstract int setSubscribeAudioAllowlist(long[] uids);


    //--------------------视频 end---------------------
}
