package com.netease.lava.nertc.sdk;

import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;

/**
 * NERtc Extension Callback Interface (API 层面定义的扩展回调接口)
 */
public interface NERtcCallbackEx extends NERtcCallback {
    /**
     * SDK初始化完毕,入会前调用
     *
     * @param code 错误码 0: 正常
     * @param channelId 频道ID
     *
     */
    void onPreCreateChannel(int code, long channelId);


    /**
     * 远端用户音频禁用状态回调
     * (广播禁用状态)
     *
     * @param userId 用户ID
     * @param mute true:禁用 false:恢复音频
     *
     */
    void onUserAudioMute(long userId, boolean mute);

    /**
     * 远端用户视频禁用状态回调
     * (广播视频禁用状态)
     *
     * @param userId 用户ID
     * @param mute true:禁用 false:恢复视频
     *
     */
    void onUserVideoMute(long userId, boolean mute);

    /**
     * SDK接收远端用户音频首帧解码成功回调
     *
     * @param userId 用户ID
     *
     */
    void onFirstAudioDataReceived(long userId);

    /**
     * SDK接收远端用户视频数据首帧解码成功回调
     * 回调中需绑定远端视频流，显示远端用户的视频画面。
     *
     * @param userId 用户ID
     *
     */
    void onFirstVideoDataReceived(long userId);

    /**
     * 用户视频最大分辨率和最大帧率档位变化回调
     * @param userId 用户ID
     * @param profile 用户最大分辨率和最大帧率档位
     */
    void onUserVideoProfileUpdate(long userId, int profile);

    /**
     * 本地通话音频设备回调
     *
     * @param deviceType 本地音频设备类型
     *
     */
    void onAudioDeviceChanged(int deviceType);

    /**
     * 音频设备播放/录制状态回调
     *
     * @param deviceType 音频设备类型
     * @param deviceState 设备播放/录制状态
     */
    void onAudioDeviceStateChange(int deviceType, int deviceState);

    /**
     * 捕获状态通知回调
     * @param captureState 视频设备捕获状态
     */
    void onVideoDeviceStageChange(int captureState);

    /**
     * 网络连接类型改变回调
     *
     * @param type 网络类型
     *
     */
    void onConnectionTypeChanged(int type);

    /**
     * 重连成功回调
     *
     * @param code  0: 正常
     * @param channelId 频道 ID
     *
     */
    void onReJoinChannel(int code, long channelId);


    /**
     * 音乐文件播放状态回调
     * @param state 播放状态
     */
    void onAudioMixingStateChanged(int state);

    /**
     * 音乐文件播放进度回调
     * @param timeStampMS 当前播放进度
     */
    void onAudioMixingTimestampUpdate(long timeStampMS);

    /**
     * 音效播放结束回调
     * @param effectId 音效ID
     */
    void onAudioEffectFinished(int effectId);

    /**
     * 回调本地说话人音量信息的提示
     * @param volume 说话人音量
     */
    void onLocalAudioVolumeIndication(int volume);


    /**
     * 回调远端说话人音量的提示
     *
     * @param volumeArray 各说话者的音量信息 {@link NERtcAudioVolumeInfo}
     * @param totalVolume 总音量
     */
    void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] volumeArray, int totalVolume);

    /**
     * 错误回调
     *
     * @param code 错误码 请点击查看 {@link com.netease.lava.nertc.error.ErrorCode.Error}
     *
     */
    void onError(int code);

    /**
     * 警告信息回调
     *
     * @param code 警告码 请点击查看 {@link com.netease.lava.nertc.error.ErrorCode.Warning}
     *
     */
    void onWarning(int code);

}
