/*
 * Receives the engine's events from native code: every method is marked @CalledByNative, and an
 * implementation is the sink passed to ILavaRtcEngine.create, so joinRoom's outcome arrives later
 * through onJoinRoom rather than as a return value. The events cover connection and signaling
 * state, joining and leaving a room, remote users' audio and video starting, stopping and muting,
 * device state, first-packet and first-frame milestones, media relay, live streaming and audio
 * levels. Remote users are identified in different ways depending on the event: audio start, stop
 * and leave pass an int uid, video events pass a String uid, and first-data and first-frame events
 * pass an ssrcId instead. Only the two audio level callbacks return an int, which goes back to the
 * native caller; every other callback returns nothing.
 */
package com.netease.lava.api;

import com.netease.lava.api.model.LavaRtcUserInfo;
import com.netease.lava.api.model.RTCAudioLevelInfo;
import com.netease.lava.api.model.RTCAudioProcessingParam;
import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/**
 * 引擎 ILavaRtcEngine 的事件回调接口。这里提供的事件表明底层引擎的运行状态和其他相关信息。
 */
@Keep
public interface ILavaRTCEngineSink {
    /**
     * 连接状态更新回调。
     */
    @Keep
    @CalledByNative
    void onConnectUpdate(int state);

    /**
     * 加入房间回调。
     */
    @Keep
    @CalledByNative
    void onJoinRoom(long cid, int ecode, int elapsed, int uid, long roomId, long sid, LavaRtcUserInfo[] userInfo, String oob);

    /**
     * 离开房间回调。
     */
    @Keep
    @CalledByNative
    void onLeaveRoom(int reason);

    /**
     * 媒体流转发开始回调。
     */
    @Keep
    @CalledByNative
    void onMediaRelayStart(long liveId, long modifyTime, String liveUrl, int ecode, String info);

    /**
     * 媒体流转发停止回调
     */
    @Keep
    @CalledByNative
    void onMediaRelayStop(long liveId, long modifyTime, String liveUrl, int ecode, String info);

    /**
     * 媒体流转发推流成功回调
     */
    @Keep
    @CalledByNative
    void onMediaRelayPubSucc(long liveId, long timestamp, String liveUrl, int suc);

    /**
     * 收到一个用户加入房间。
     */
    @Keep
    @CalledByNative
    void onUserJoin(long roomId, String userId);

    /**
     * 收到一个用户离开房间。
     */
    @Keep
    @CalledByNative
    void onUserLeave(long roomId, int uid);


    /**
     * 远端音频开始
     */
    @Keep
    @CalledByNative
    void onUserAudioStart(long roomId, int uid, boolean preMute);

    /**
     * 远端音频结束
     */
    @Keep
    @CalledByNative
    void onUserAudioStop(long roomId, int uid);

    /**
     * 远端视频开始
     */
    @Keep
    @CalledByNative
    void onUserVideoStart(long roomId, String uid, int maxProfile);

    /**
     * 远端视频结束
     */
    @Keep
    @CalledByNative
    void onUserVideoStop(long roomId, String uid);

     /**
     * 收到远端流更改分辨率。
     */
    @Keep
    @CalledByNative
    void onUserVideoProfileUpdate(long roomId, String uid, int maxProfile);

    /**
     * 对方禁言
     */
    @Keep
    @CalledByNative
    void onUserAudioMute(long roomId, int cid);

    /**
     * 对方解禁
     */
    @Keep
    @CalledByNative
    void onUserAudioUnMute(long roomId, int cid);

    /**
     * 远端禁视频流
     */
    @Keep
    @CalledByNative
    void onUserVideoMute(long roomId, String uid);

    /**
     * 远端解视频流
     */
    @Keep
    @CalledByNative
    void onUserVideoUnMute(long roomId, String uid);

    /**
     * 音频设备状态变更回调。
     */
    @Keep
    @CalledByNative
    void onAudioDeviceStateChange(String deviceName, int deviceId, int deviceState);

    /**
     * 音频设备错误回调。
     */
    @Keep
    @CalledByNative
    void onAudioDeviceErr(String deviceName, int deviceId, int deviceState, int deviceChannel, String deviceSampleRate);

    /**
     * 视频输入输出设备状态变更回调。
     */
    @Keep
    @CalledByNative
    void onVideoDeviceStageChange(String deviceName, int deviceId, int deviceState);

    /**
     * SDK 与服务器断开连接的回调。
     */
    @Keep
    @CalledByNative
    void onDisconnect(int reason);

    /**
     * 服务端数据同步完成回调
     */
    @Keep
    @CalledByNative
    void onSyncFinished(int elapsed);

    /**
     * 第一次收到远端的音频包。
     */
    @Keep
    @CalledByNative
    void onFirstAudioDataReceived(long ssrcId, long elapsed);

    /**
     * 第一次收到远端的视频数据。
     */
    @Keep
    @CalledByNative
    void onFirstVideoDataReceived(long ssrcId, String streamType);

    /**
     * 第一帧远端音频解码完成。
     */
    @Keep
    @CalledByNative
    void onFirstAudioFrameDecoded(long ssrcId, long elapsed, long diffTime);

    /**
     * 第一帧远端视频解码完成。
     */
    @Keep
    @CalledByNative
    void onFirstVideoFrameDecoded(long ssrcId, String streamType, long elapsed, int width, int height, long diffTime);

    /**
     * 第一次收到远端完整的视频帧。
     */
    @Keep
    @CalledByNative
    void onFirstVideoCompleteFrameReceived(long ssrcId, String streamType, long elapsed);

    /**
     * 第一帧远端视频即将渲染。
     */
    @Keep
    @CalledByNative
    void onFirstVideoFrameToRender(long ssrcId, String streamType, long elapsed, long renderReason);

    /**
     * 接收到对方的 SEI。
     *
     * @param sendRole 发送方标识
     * @param data SEI 数据
     */
    @Keep
    @CalledByNative
    void onRecvSEIMsg(long sendRole, String data);

    /**
     * 第一次发送音频数据的回调。
     */
    @Keep
    @CalledByNative
    void onFirstAudioDataSent(long handle, String owner);

    /**
     * 第一次发送视频数据的回调。
     */
    @Keep
    @CalledByNative
    void onFirstVideoDataSent(long handle, String owner);

    /**
     * 混音任务状态变化
     */
    @Keep
    @CalledByNative
    void onAudioMixTaskStateChanged(long cid, int mixerId);

    /**
     * SDK 回调时间戳
     */
    @Keep
    @CalledByNative
    void onTimestampUpdate(long avgWifiDelay, long maxWifiDelay);

    /**
     *
     * 本地采集音量回调
     *
     * @param level
     *        录音音量的信息。
     *
     * @return 处理结果
     */
    @Keep
    @CalledByNative
    int onRecordingAudioLevelStats(int level);

    /**
     *
     * 定时提供出远端播放的音频音量
     *
     * @param levelInfos
     *        各远端用户的音量信息。
     * @param total
     *        音量信息的个数。
     * @param mixedLevel
     *        混音后的音量值。
     */
    @Keep
    @CalledByNative
    int onPlayoutAudioLevelStats(RTCAudioLevelInfo[] levelInfos, int total, int mixedLevel);

    /**
     * 直播推流状态回调
     */
    @Keep
    @CalledByNative
    void onLiveStreamState(String nrtpCid, String urlId, int stream);

    /**
     * Reports that an asynchronous call has finished, paired by cid and callId with an infoCode.
     * Its last argument is a plain Object, the only untyped payload in this interface, so an
     * implementation has to check its runtime type before using it; nothing here says what that
     * type will be.
     */
    @Keep
    @CalledByNative
    void onAsyncCallFinish(int cid, int infoCode, long callId, Object obj);

    /**
     * Delivers the media connection status and the signaling status together in one call, along
     * with udpBreakTime as a long, so an implementation sees both states at the same moment
     * instead of tracking them from separate events.
     */
    @Keep
    @CalledByNative
    void onMediaConnectionStatusUpdate(int status, long udpBreakTime, int sigStatus);

    /**
     * 提示重连信息
     */
    @Keep
    @CalledByNative
    void onSignalRestart();

    /**
     * 上下麦回调
     */
    @Keep
    @CalledByNative
    void onUserRoleChanged(int code);

    /**
     * 开启录制音频流的响应。
     */
    @Keep
    @CalledByNative
    void onAudioRecording(int code, String path);


    /**
     * asl开关
     */
    @Keep
    @CalledByNative
    void onASLEnable(boolean flag);

    /**
     * 美颜鉴权状态
     */
    @Keep
    @CalledByNative
    void onAuthBeautyStats(Integer[] args);

    /**
     * ICE消息回调
     */
    @Keep
    @CalledByNative
    void onICEMessage(long uid, String msg, int msgType);

    /**
     * AudioProcessing参数发生变更的回调
     */
    @Keep
    @CalledByNative
    void onAudioProcessingParamUpdate(RTCAudioProcessingParam param);

    /**
     * 能力不匹配回调
     */
    @Keep
    @CalledByNative
    void onAbilityNotMatchNotify(int notifyType, String ability);
}
