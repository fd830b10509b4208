package com.netease.lava.nertc.sdk;

/**
 * NERtc Callback Interface (API 层面定义的核心回调)
 */
public interface NERtcCallback {
    /**
     * 加入房间回调
     *
     * @param code 错误码 0: 正常
     * @param channelId 频道 ID
     * @param elapsed 加入耗时，单位毫秒
     * @param uid 本端用户 ID
     *
     */
    void onJoinChannel(int code, long channelId, long elapsed, long uid);

    /**
     * 离开频道回调
     *
     * @param code 错误码 0: 正常
     *
     */
    void onLeaveChannel(int code);

    /**
     * 其他用户加入当前房间回调
     *
     * @param userId 用户ID
     *
     */
    void onUserJoined(long userId);

    /**
     * 其他用户加入当前房间回调，带额外信息
     */
    void onUserJoined(long userId, NERtcUserJoinExtraInfo joinExtraInfo);

    /**
     * 其他用户离开当前房间回调
     *
     * @param userId 用户ID
     * @param ret 0: 正常
     *
     */
    void onUserLeave(long userId, int ret);

    /**
     * 其他用户离开当前房间回调，带额外信息
     */
    void onUserLeave(long userId, int ret, NERtcUserLeaveExtraInfo leaveExtraInfo);

    /**
     * 远端用户开启音频回调
     *
     * @param userId 用户ID
     *
     */
    void onUserAudioStart(long userId);

    /**
     * 远端用户关闭音频回调
     *
     * @param userId 用户ID
     *
     */
    void onUserAudioStop(long userId);


    /**
     * 远端用户开启视频回调
     *
     * @param userId 用户ID
     * @param maxProfile 用户视频最大分辨率和最大帧率档位
     *
     */
    void onUserVideoStart(long userId, int maxProfile);

    /**
     * 远端用户关闭视频回调
     *
     * @param userId 用户ID
     *
     */
    void onUserVideoStop(long userId);

    /**
     * 网络连接断开回调
     *
     * @param reason 断开原因 0: 正常退出 其他: 请点击查看 {@link com.netease.lava.nertc.error.ErrorCode.Disconnect}
     *
     */
    void onDisconnect(int reason);

    /**
     * 本端用户角色变化回调
     *
     * @param oldRole 原角色
     * @param newRole 新角色
     */
    void onClientRoleChange(int oldRole, int newRole);
}
