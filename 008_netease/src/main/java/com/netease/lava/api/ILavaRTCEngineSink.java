/*
 * Declares the callbacks an RTC engine sink implements for room entry and exit, per-user audio and
 * video start, stop and mute, first-data milestones, relay, network probe, device, bitrate and
 * permission-key events. Each method carries @Keep and @CalledByNative and returns void, so
 * anything learned from an event lives only in the arguments and in state the implementation keeps
 * itself. Most events name the channel with a long channelId, but several omit it and
 * onFirstAudioDataSent takes it as a String.
 */
package com.netease.lava.api;

import com.netease.lava.api.model.RTCAudioProcessingParam;
import com.netease.lava.api.model.RTCReportTimeInfo;
import com.netease.lava.api.model.RTCUrlParam;
import com.netease.lava.api.model.RTCUserInfo;
import com.netease.lava.api.model.RtcPreDecodeFrameInfo;
import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/**
 *  rtc引擎事件回调接口
 */
@Keep
public interface ILavaRTCEngineSink {

    /**
     * 入房成功
     *
     * @param channelId 房间ID
     * @param elapsed   连接时间
     * @param state     用户角色
     * @param myUid     用户ID
     * @param uid       房间内uid
     * @param joinChannelElapsed 加入房间所使用的时间
     * @param userList  已经在房间中的用户列表
     * @param extraInfo 入房扩展信息
     * @param isVideoOn 房间是否开启视频
     * @param muteAll   房间内音频是否禁止
     * @param timeInfo  启动各流程耗时接口
     *
     */
    @Keep
    @CalledByNative
    void onJoinRoom(long channelId, int elapsed, int state, int myUid, long uid,
        long joinChannelElapsed, RTCUserInfo[] userList, String extraInfo, boolean isVideoOn, boolean muteAll, RTCReportTimeInfo timeInfo);

    /**
     * Takes state before channelId, the reverse of onJoinRoom where channelId comes first, so
     * argument handling must follow each signature rather than a shared order.
     */
    @Keep
    @CalledByNative
    void onLeaveRoom(int state, long channelId);

    @Keep
    @CalledByNative
    void onUserJoin(long uid, String userName, long channelId,
        String extraInfo);

    /**
     * Pairs with onUserJoin: both carry uid, channelId and an extraInfo string, but only leave
     * reports an int reason and only join supplies a userName.
     */
    @Keep
    @CalledByNative
    void onUserLeave(long uid, int reason, long channelId, String extraInfo);

    @Keep
    @CalledByNative
    void onUserAudioStart(long uid, boolean muteAll, long channelId,
        int elapsed);

    /**
     * Unlike onUserAudioStart, this carries no muteAll flag or elapsed time, only uid, channelId
     * and an int useid.
     */
    @Keep
    @CalledByNative
    void onUserAudioStop(long uid, long channelId, int useid);

    /**
     * Video start, stop, profile and mute callbacks identify media by uid plus a streamID string,
     * whereas the audio counterparts use uid alone.
     */
    @Keep
    @CalledByNative
    void onUserVideoStart(long uid, String streamID, int maxProfile,
        long channelId);

    @Keep
    @CalledByNative
    void onUserVideoStop(long uid, String streamID, long channelId);

    @Keep
    @CalledByNative
    void onUserVideoProfileUpdate(long uid, String streamID, int profile, long channelId);

    /**
     * Audio mute and unmute carry an int reason, while the video mute and unmute pair carries
     * none.
     */
    @Keep
    @CalledByNative
    void onUserAudioMute(long uid, long channelId, int reason);

    @Keep
    @CalledByNative
    void onUserAudioUnMute(long uid, long channelId, int reason);

    @Keep
    @CalledByNative
    void onUserVideoMute(long uid, String streamID, long channelId);

    @Keep
    @CalledByNative
    void onUserVideoUnMute(long uid, String streamID, long channelId);

    @Keep
    @CalledByNative
    void onDisconnect(int state, long channelId);

    @Keep
    @CalledByNative
    void onSyncFinished(int elapsed, long videoLogInfo);

    /**
     * First-data callbacks pass two separate numeric identities, a long uid and a long userId, so
     * handlers must not treat them as interchangeable.
     */
    @Keep
    @CalledByNative
    void onFirstAudioDataReceived(long uid, long channelId, long userId);

    @Keep
    @CalledByNative
    void onFirstVideoDataReceived(long uid, String streamID, long channelId, long userId);

    /**
     * Elapsed time and channelCount are longs here; the video decoded variant adds width and
     * height as ints.
     */
    @Keep
    @CalledByNative
    void onFirstAudioFrameDecoded(long uid, long channelId, long elapsed, long channelCount);

    @Keep
    @CalledByNative
    void onFirstVideoFrameDecoded(
        long uid, String streamID, long channelId, int width, int height, long elapsed, long channelCount);

    @Keep
    @CalledByNative
    void onFirstVideoCompleteFrameReceived(long uid, String streamID, long elapsed, long channelId, long userId);

    /**
     * Unlike onFirstVideoFrameDecoded, the dimensions arrive as longs, preceded by a boolean
     * isVideo.
     */
    @Keep
    @CalledByNative
    void onFirstVideoFrameToRender(
        long uid, String streamId, boolean isVideo, long videoWidth, long videoHeight, long elapsed, long channelId, long userId);

    /**
     * userId is a String here, whereas the first-data callbacks take it as a long.
     */
    @Keep
    @CalledByNative
    void onRecvSEIMsg(long uid, String userId, long channelId);

    /**
     * channelId arrives as a String here rather than the long used by onFirstVideoDataSent and the
     * other channel callbacks, so any lookup keyed on the long form needs a conversion.
     */
    @Keep
    @CalledByNative
    void onFirstAudioDataSent(long uid, long elapsed, String channelId);

    @Keep
    @CalledByNative
    void onFirstVideoDataSent(long uid, String streamId, long channelId);

    @Keep
    @CalledByNative
    void onConnectUpdate(final int count, final long total);

    @Keep
    @CalledByNative
    void onLiveStreamState(final String url, final String videoID, int ts, long channelId);

    /**
     * result is typed only as Object, so a handler has to check and cast it before use.
     */
    @Keep
    @CalledByNative
    void onAsyncCallFinish(int callType, int err, long channelId,
        Object result, long taskId);

    @Keep
    @CalledByNative
    void onMediaConnectionStatusUpdate(int status, long channelId, int error,
        long duration);

    @Keep
    @CalledByNative
    void onSignalRestart(long channelId);

    @Keep
    @CalledByNative
    void onUserRoleChanged(int res, long uid);

    @Keep
    @CalledByNative
    void onMediaRelayStart(long channelId, long server_errCode, String mediaUrl,
        int stateCode, String stateDesc, long timestamp);

    @Keep
    @CalledByNative
    void onMediaRelayStop(long channelId, long server_errCode, String mediaUrl, int stateCode, String stateDesc, long timestamp);

    /**
     * Puts server_errCode before channelId, the reverse of relay start and stop, and has no
     * stateDesc argument.
     */
    @Keep
    @CalledByNative
    void onMediaRelayPubSucc(long server_errCode, long channelId, String mediaUrl,
        int stateCode, long timestamp);

    @Keep
    @CalledByNative
    void onAbilityNotMatchNotify(int type, String msg, long logId);

    @Keep
    @CalledByNative
    void onLocalPublishFallbackToAudioOnly(boolean isFallbackOrRecover, int streamType, long channelId);


    @Keep
    @CalledByNative
    void onRemoteSubscribeFallbackToAudioOnly(
            long uid, boolean isFallbackOrRecover, int streamType, long channelId);

    @Keep
    @CalledByNative
    void onLastmileProbeQuality(int quality, long channelId);

    /**
     * The flat list runs state and rtt, then the uplink group of flag, loss rate, jitter,
     * available bandwidth and extra, then the same five for downlink, then channelId.
     */
    @Keep
    @CalledByNative
    void onLastmileProbeTestResult(int state, int rtt, boolean hasUplink, int uplinkPacketLossRate,
        int uplinkJitter, int uplinkAvailableBandwidth, int uplinkExtra, boolean hasDownlink,
        int downlinkPacketLossRate, int downlinkJitter, int downlinkAvailableBandwidth, int downlinkExtra,
        long channelId);

    @Keep
    @CalledByNative
    void onChangeMediaRight(long uid, boolean isLeaveChannel, boolean join);

    @Keep
    @CalledByNative
    void onASLFallback(long uid, int flag);

    @Keep
    @CalledByNative
    void onRedirectNotify(long logId);

    @Keep
    @CalledByNative
    void onICEMessage(long uid, String iceMessage, int type, long channelId);

    @Keep
    @CalledByNative
    void onVirtualBackgroundSourceEnabled(boolean enabled, int reason);

    /**
     * Receives two RTCUrlParam arrays together with a separate long cnt after the logId.
     */
    @Keep
    @CalledByNative
    void onPingResult(long logId, RTCUrlParam[] data, RTCUrlParam[] dataLen,
                      long cnt);

    @Keep
    @CalledByNative
    void onPreDecodeFrame(RtcPreDecodeFrameInfo info, long channelId);

    @Keep
    @CalledByNative
    void onBitrateUpdated(int videoBitrateKbps, int audioBitrateKbps, long result, boolean isSuss, long channelId);

    @Keep
    @CalledByNative
    void onRequestSendKeyFrame(boolean active, long channelId);

    @Keep
    @CalledByNative
    void onVideoCodecSelected(int type, boolean useSoftFallback, long channelId);

    @Keep
    @CalledByNative
    void onAudioDeviceStateChange(String deviceId, int deviceType, int deviceState);

    /**
     * logId is a String here, an int in onVideoDeviceStageChange and onAudioRecording, and a long
     * in most other callbacks; uid is an int here as well.
     */
    @Keep
    @CalledByNative
    void onAudioDeviceErr(String deviceId, int deviceType, int deviceError, int uid, String logId);

    /**
     * The device callbacks in this group carry no channelId; stage and errCode are plain ints.
     */
    @Keep
    @CalledByNative
    void onVideoDeviceStageChange(String deviceId, int stage, int errCode, int logId);

    @Keep
    @CalledByNative
    void onAudioMixTaskStateChanged(long logId, int reason);

    @Keep
    @CalledByNative
    void onTimestampUpdate(long uid, long vts);

    /**
     * volume arrives as a String rather than a number, so handlers must parse it themselves.
     */
    @Keep
    @CalledByNative
    void onAudioRecording(int logId, final String volume);

    @Keep
    @CalledByNative
    void onAudioProcessingParamUpdate(RTCAudioProcessingParam param);

    @Keep
    @CalledByNative
    void onLocalVideoWatermarkState(int type, int resultCode);

    /**
     * Uses a boxed Integer array, so elements may be null and must be checked before unboxing.
     */
    @Keep
    @CalledByNative
    void onAuthBeautyStats(Integer[] resultMap);

    @Keep
    @CalledByNative
    void onPermissionKeyWillExpire(long logId);

    /**
     * uid and ts are ints here, unlike the long uid used by the user join and leave callbacks.
     */
    @Keep
    @CalledByNative
    void onUpdatePermissionKey(String streamId, int uid, int ts, long logId);

    /**
     * Publish and subscribe errors share one shape: an int uid, an int errorCode and a long logId.
     */
    @Keep
    @CalledByNative
    void onMediaPublishError(int uid, final int errorCode, final long logId);

    @Keep
    @CalledByNative
    void onMediaSubscribeError(int uid, final int errorCode, final long logId);
}
