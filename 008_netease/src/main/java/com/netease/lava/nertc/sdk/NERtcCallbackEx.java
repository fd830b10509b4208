package com.netease.lava.nertc.sdk;

import android.graphics.Rect;

import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;

import java.nio.ByteBuffer;

/**
 * Extends NERtcCallback, so an implementer must supply every abstract method here as well as the
 * base ones. Only the push-streaming callbacks and clearPkAndSeat have empty defaults. Adding a
 * new method without a default breaks every existing implementer.
 */
public interface NERtcCallbackEx extends NERtcCallback {


    /**
     * 远端视频暂停回调 参考{@link #onUserVideoMute(long, boolean)}
     *
     * @param uid        远端用户ID
     * @param type       视频流类型
     * @param videoMuted 当前的视频暂停状态
     */
    void onUserVideoMute(NERtcVideoStreamType type, long uid, boolean videoMuted);

    /**
     * 第一帧解码成功回调
     *
     * @param uid userId
     */
    void onFirstVideoFrameDecoded(NERtcVideoStreamType type, long uid, int width, int height);

    /**
     * 远端子流推流开启回调
     *
     * @param uid userId
     * @param maxProfile 最大分辨率
     */
    void onUserSubStreamVideoStart(long uid, int maxProfile);

    /**
     * 远端子流推流关闭回调
     *
     * @param uid userId
     */
    void onUserSubStreamVideoStop(long uid);

    /**
     * 远端用户音频暂停状态回调
     */
    void onUserAudioMute(long uid, boolean muted);

    /**
     * 远端用户视频暂停状态回调
     */
    void onUserVideoMute(long uid, boolean muted);

    /**
     * Several callbacks come in two forms, one with a stream type and one without. Both forms are
     * abstract, so an implementer must handle each of them.
     */
    void onFirstAudioDataReceived(long uid);

    /**
     * 本地音频首包发送回调
     */
    void onLocalAudioFirstPacketSent(NERtcAudioStreamType type);

    void onFirstVideoDataReceived(long uid);

    /**
     * Argument order differs between callbacks. Here and in onUserVideoMute and
     * onFirstVideoFrameDecoded the type comes before the uid. In onFirstVideoFrameRender and
     * onRemoteVideoSizeChanged the uid comes first.
     */
    void onFirstVideoDataReceived(NERtcVideoStreamType type, long uid);

    void onFirstAudioFrameDecoded(long uid);

    void onFirstVideoFrameDecoded(long uid, int width, int height);

    void onUserVideoProfileUpdate(long uid, int maxProfile);

    /**
     * final on an interface parameter places no rule on implementers, who may declare it either
     * way.
     */
    void onAudioDeviceChanged(final int selected);

    void onAudioDeviceStateChange(int deviceType, int deviceState);

    void onVideoDeviceStageChange(int deviceState);

    void onConnectionTypeChanged(int newConnectionType);

    void onReconnectingStart();

    void onReJoinChannel(int result, long channelId);

    void onAudioMixingStateChanged(int reason);

    void onAudioMixingTimestampUpdate(long timestampMs);

    void onAudioEffectTimestampUpdate(long effectId, long timestampMs);

    /**
     * effectId arrives as an int here but as a long in onAudioEffectTimestampUpdate, so match the
     * two with that in mind.
     */
    void onAudioEffectFinished(int effectId);

    void onLocalAudioVolumeIndication(int volume);

    /**
     * An overload of the single-argument form that adds vadFlag. Both must be implemented.
     */
    void onLocalAudioVolumeIndication(int volume, boolean vadFlag);

    void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] volumeArray, int totalVolume);

    void onLiveStreamState(String taskId, String pushUrl, int liveState);

    void onConnectionStateChanged(int state, int reason);

    void onCameraFocusChanged(Rect rect);

    void onCameraExposureChanged(Rect rect);

    void onRecvSEIMsg(long uid, String seiMsg);


    /**
     * 某个用户的子流音频过来了
     *
     * @param uid 用户id
     */
    void onUserSubStreamAudioStart(final long uid);

    /**
     * 某个用户的子流音频没有了
     *
     * @param uid 用户id
     */
    void onUserSubStreamAudioStop(final long uid);

    /**
     * 某个用户的子流音频被关闭或者被解封了
     *
     * @param uid  用户id
     * @param mute 是否关闭
     */
    void onUserSubStreamAudioMute(final long uid, final boolean mute);


    /**
     * 视频第一帧上屏回调
     *
     * @param uid                 远端用户ID
     * @param type                视频流类型
     * @param width               视频宽度
     * @param height              视频高度
     * @param elapsedMilliseconds 本地收到用户视频流到视频渲染出图的延迟
     */
    void onFirstVideoFrameRender(long uid, NERtcVideoStreamType type, int width, int height, long elapsedMilliseconds);

    /**
     * 视频权限通知
     */
    void onMediaRightChange(boolean isRight, boolean isMandatoryRequest);

    /**
     * 网路质量回调
     *
     * @param quality 网络质量
     */
    void onLastmileQuality(int quality);

    /**
     * 网络探测结果回调
     */
    void onLastmileProbeResult(LastmileProbeResult result);

    /**
     * 本地视频水印状态回调
     *
     * @param profile 水印状态
     */
    void onLocalVideoWatermarkState(NERtcVideoStreamType type, int profile);

    /**
     * 远程视频的宽高发生变化的回调
     *
     * @param uid    用户id
     * @param width  宽度
     * @param height 高度
     */
    void onRemoteVideoSizeChanged(long uid, NERtcVideoStreamType type, int width, int height);

    /**
     * 本地视频的宽高发生变化的回调
     *
     * @param width  宽度
     * @param height 高度
     */
    void onLocalVideoRenderSizeChanged(NERtcVideoStreamType type, int width, int height);

    /**
     * 虚拟背景开关状态的回调
     *
     * @param enabled 是否开启
     * @param reason  状态变更原因
     */
    void onVirtualBackgroundSourceEnabled(boolean enabled, int reason);

    /**
     * 音频录制状态回调
     */
    void onAudioRecording(final int code, final String filePath);

    /**
     * Only a numeric code is passed, with no message text. Any description has to be looked up
     * from the code.
     */
    void onError(int code);

    void onWarning(int code);

    void onApiCallExecuted(String apiName, int result, String message);

    void onMediaRelayStatesChange(int state, String channelName);

    void onMediaRelayReceiveEvent(int event, int code, String channelName);

    void onLocalPublishFallbackToAudioOnly(boolean isFallback, NERtcVideoStreamType streamType);

    void onRemoteSubscribeFallbackToAudioOnly(long uid, boolean isFallback, NERtcVideoStreamType streamType);

    /**
     * 权限key即将过期回调
     */
    void onPermissionKeyWillExpire();

    /**
     * 权限key变更结果回调通知
     */
    void onUpdatePermissionKey(String key, int errorCode, int timeoutSec);

    /**
     * 远端用户开启数据通道
     */
    void onUserDataStart(long uid);


    /**
     * 远端用户关闭数据通道
     */
    void onUserDataStop(long uid);

    /**
     * 收到远端用户通过数据通道发送的消息
     */
    void onUserDataReceiveMessage(long uid, ByteBuffer str, long size);

    /**
     * 数据通道状态变更通知
     *
     * @param uid   数据通道变更对端用户 id
     */
    void onUserDataStateChanged(long uid);


    /**
     * 用户输入数据缓冲区变化回调
     *
     * @param userId 变化通道对应用户 id
     * @param amout  当前可以发数据量，单位字节(非KB)
     */
    void onUserDataBufferedAmountChanged(long userId, long amout);

    /**
     * value is typed Object, so an implementer has to check its runtime type before casting it.
     */
    void onLabFeatureCallback(String key, Object value);

    /**
     * 开启旁路推流结果回调
     *
     * @param result    旁路推流结果通知码
     * @param channelId 频道 id
     */
    default void onStartPushStreaming(int result, long channelId) {}

    /**
     * server 强制结束PK或者连麦
     */
    default void  clearPkAndSeat() {}

    /**
     * 停止旁路推流回调
     *
     * @param result 停止旁路推流结果通知码
     */
    default void onStopPushStreaming(int result) {}

    /**
     * 旁路推流暂停、开始重连回调
     *
     * @param reason 旁路推流暂停时通知码
     */
    default void onPushStreamingReconnecting(int reason) {}

    /**
     * 旁路推流重连成功回调
     */
    default void onPushStreamingReconnectedSuccess() {}
}
