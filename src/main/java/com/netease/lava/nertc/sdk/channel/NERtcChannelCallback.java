/*
 * Declares every event one channel reports to the application: join and leave results, remote
 * users arriving and leaving, their audio, video, sub-stream and data-channel activity,
 * first-frame milestones, volume levels, reconnection, relay and live-stream states, and errors
 * and warnings. Several events come as overloads, an older form and a form that adds a stream type
 * or an extra-info object. The interface has no default methods, so an implementation must supply
 * every declaration, deprecated ones included.
 */
package com.netease.lava.nertc.sdk.channel;

import com.netease.lava.nertc.sdk.NERtcUserJoinExtraInfo;
import com.netease.lava.nertc.sdk.NERtcUserLeaveExtraInfo;
import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;

import java.nio.ByteBuffer;

public interface NERtcChannelCallback {
    void onJoinChannel(int result, long roomId, long elapsed, long uid);

    void onLeaveChannel(int result);

    /**
     * Deprecated form; the overload below adds an NERtcUserJoinExtraInfo argument.
     */
    @Deprecated
    void onUserJoined(long rtcUid);

    void onUserJoined(long rtcUid, NERtcUserJoinExtraInfo extraInfo);

    /**
     * Deprecated form; the overload below adds an NERtcUserLeaveExtraInfo argument.
     */
    @Deprecated
    void onUserLeave(long rtcUid, int reason);

    void onUserLeave(long rtcUid, int reason, NERtcUserLeaveExtraInfo elaveExtraInfo);

    void onUserAudioStart(long userId);

    void onUserAudioStop(long userId);

    /**
     * Carries only the maximum profile; the next overload also names the stream type.
     */
    void onUserVideoStart(long uid, int maxProfile);

    void onUserVideoStart(long uid, NERtcVideoStreamType videoStreamType, int maxProfile);

    void onUserVideoStop(long uid);

    /**
     * Stream-typed overload of the stop event above.
     */
    void onUserVideoStop(long uid, NERtcVideoStreamType videoStreamType);

    void onDisconnect(int reason);

    void onClientRoleChange(int oldRole, int newRole);

    void onUserSubStreamVideoStart(long uid, int maxProfile);

    void onUserSubStreamVideoStop(long uid);

    void onLocalAudioFirstPacketSent(NERtcAudioStreamType audioStreamType);

    void onUserAudioMute(long uid, boolean muted);

    void onUserVideoMute(long uid, boolean muted);

    /**
     * Stream-typed overload; note the stream type comes before the uid here.
     */
    void onUserVideoMute(NERtcVideoStreamType videoStreamType, long uid, boolean muted);

    void onFirstAudioDataReceived(long uid);

    void onFirstVideoDataReceived(long uid);

    void onFirstVideoDataReceived(NERtcVideoStreamType videoStreamType, long uid);

    void onFirstAudioFrameDecoded(long userID);

    void onFirstVideoFrameDecoded(long nUid, int width, int height);

    /**
     * width and height are final, which only stops an implementation from reassigning the
     * parameters.
     */
    void onFirstVideoFrameRender(long nUid, NERtcVideoStreamType streamType, final int width, final int height, long timestampUs);

    void onFirstVideoFrameDecoded(NERtcVideoStreamType videoStreamType, long nUid, int width, int height);

    void onRemoteVideoSizeChanged(long userId, NERtcVideoStreamType streamType, int width, int height);

    void onLocalVideoRenderSizeChanged(NERtcVideoStreamType streamType, int width, int height);

    void onReconnectingStart(long cid, long uid);

    void onReJoinChannel(int cid, long uid);

    void onLocalAudioVolumeIndication(int volume);

    void onLocalAudioVolumeIndication(int volume, boolean vad);

    /**
     * Per-user volume entries arrive together with one combined totalVolume value.
     */
    void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] volumeList, int totalVolume);

    void onLiveStreamState(String taskId, String pushUrl, int liveState);

    void onConnectionStateChanged(int state, int reason);

    void onRecvSEIMsg(long userId, String seiMsg);

    void onMediaRelayStatesChange(int state, String channelName);

    void onMediaRelayReceiveEvent(int event, int code, String channelName);

    /**
     * Publish and subscribe fallbacks each report the affected stream type with the flag.
     */
    void onLocalPublishFallbackToAudioOnly(boolean isFallback, NERtcVideoStreamType stream_type);

    void onRemoteSubscribeFallbackToAudioOnly(long uid, boolean isFallback, NERtcVideoStreamType stream_type);

    void onMediaRightChange(boolean isAudioBanned, boolean isVideoBanned);

    void onUserSubStreamAudioStart(long uid);

    void onUserSubStreamAudioStop(long uid);

    void onUserSubStreamAudioMute(long uid, boolean muted);

    void onUserDataStart(long userId);

    void onUserDataStop(long userId);

    /**
     * 收到用户数据
     *
     * @param userId       远端用户 ID
     * @param directBuffer DirectByteBuffer 对象， 关联的 DirectByteBuffer 仅在该函数内有效
     * @param length       数据长度
     */
    void onUserDataReceiveMessage(long userId, ByteBuffer directBuffer, long length);

    /**
     * 发送方 dataChannel state 变化回调
     *
     * @param state 状态
     */
    void onUserDataStateChanged(long state);

    /**
     * 被 dataChannel buffer 变化回调
     *
     * @param userId         用户id。
     * @param bufferedAmount 待发送消息大小。
     */
    void onUserDataBufferedAmountChanged(long userId, long bufferedAmount);

    /**
     * Error and warning codes are plain ints; nothing in this interface restricts their values.
     */
    void onError(int errorCode);

    void onWarning(int warnCode);

    /**
     * Reports an API call's outcome by function name, an int code and a message string.
     */
    void onApiCallExecuted(String functionName, int code, String msg);

    /**
     * message is typed Object, so an implementation must check its runtime type before using it.
     */
    void onLabFeatureCallback(String key, Object message);
}
