/*
 * Declares the events that native code reports to a listener for one room: joining and leaving,
 * remote users' audio and video starting, stopping and muting, first data and frames, connection
 * and network state, live streaming, media relay, fallbacks and probe results. Each method returns
 * void and receives its data only as primitives, Strings, an Object or arrays of model objects.
 * The interface holds no state of its own, and these declarations fix no order in which the
 * callbacks arrive.
 */
package com.netease.lava.api;

import com.netease.lava.api.model.RTCUrlParam;
import com.netease.lava.api.model.RTCUserInfo;
import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

/**
 *
 * Event Interface definition.
 *
 */
@Keep
public interface ILavaRtcChannelSink {
    /**
     * The optionalData array is passed together with the separate optionalDataSize count, so when
     * indexing, use the array's own length.
     */
    @Keep
    @CalledByNative
    void onJoinRoom(long channel, int result, int elapsed,
                    int uid, long reserved0, long optionalDataSize,
                    RTCUserInfo [] optionalData, String optionsData, boolean enableAudio, boolean enableVideo);

    @Keep
    @CalledByNative
    void onLeaveRoom(int result, long reserved);

    /**
     * Here uid is a long, while onJoinRoom and onUserLeave pass it as an int, so any
     * implementation that keys users by one type must widen the int form to match.
     */
    @Keep
    @CalledByNative
    void onUserJoin(long channel, String vInfo, long uid);

    @Keep
    @CalledByNative
    void onUserLeave(long channel, int uid, long reserved);

    @Keep
    @CalledByNative
    void onUserAudioStart(long channel, boolean admin, long reserved0, int sid);

    /**
     * The audio callbacks identify the user with a long userId, while the video callbacks pass
     * userId as a String, so a user map shared by both must convert one form.
     */
    @Keep
    @CalledByNative
    void onUserAudioStop(long channel, long userId, int sid);

    @Keep
    @CalledByNative
    void onUserVideoStart(long channel, String userId, int gId, long reserved);

    @Keep
    @CalledByNative
    void onUserVideoStop(long channel, String userId, long reserved0);

    @Keep
    @CalledByNative
    void onUserVideoProfileUpdate(long channel, String userId, int profile, long reserved0);

    @Keep
    @CalledByNative
    void onUserAudioMute(long channel, long userId, int muted);

    @Keep
    @CalledByNative
    void onUserAudioUnMute(long channel, long userId, int unmuted);

    @Keep
    @CalledByNative
    void onUserVideoMute(long channel, String userId, long muted);

    @Keep
    @CalledByNative
    void onUserVideoUnMute(long channel, String userId, long unmuted);

    @Keep
    @CalledByNative
    void onDisconnect(int result, long reserved);

    @Keep
    @CalledByNative
    void onSyncFinished(int result, long reserved);

    @Keep
    @CalledByNative
    void onFirstAudioDataReceived(long channel, long userId, long reserved0);

    @Keep
    @CalledByNative
    void onFirstVideoDataReceived(long channel, String userId, long reserved0);

    @Keep
    @CalledByNative
    void onFirstAudioFrameDecoded(long channel, long userId, long reserved0, long reserved1);

    /**
     * Here width and height arrive as int, while onFirstVideoFrameToRender passes them as long, so
     * code that compares the two must cast.
     */
    @Keep
    @CalledByNative
    void onFirstVideoFrameDecoded(long channel, String userId, long reserved0, int width, int height, long reserved1, long reserved2);

    @Keep
    @CalledByNative
    void onFirstVideoCompleteFrameReceived(long channel, String userId, long reserved0, long reserved1);

    @Keep
    @CalledByNative
    void onFirstVideoFrameToRender(long channel, String userId, long width, long height, long reserved0);

    @Keep
    @CalledByNative
    void onRecvSEIMsg(long channel, String userId, long reserved);

    @Keep
    @CalledByNative
    void onFirstAudioDataSent(long channel, long reserved0, String reserved1);

    @Keep
    @CalledByNative
    void onFirstVideoDataSent(long channel, String reserved0, long reserved1);

    @Keep
    @CalledByNative
    void onConnectUpdate(int connected, long reserved0);

    @Keep
    @CalledByNative
    void onLiveStreamState(String streamID, String pushUrl, int operation, long errorCode);

    /**
     * reserved1 is typed Object and is the only untyped argument in the interface, so check its
     * runtime type before using it.
     */
    @Keep
    @CalledByNative
    void onAsyncCallFinish(int apiId, int code, long reserved0, Object reserved1, long reserved2);

    @Keep
    @CalledByNative
    void onMediaConnectionStatusUpdate(int connectionStatus, long reserved0, int networkTypeChanged, long reserved1);

    @Keep
    @CalledByNative
    void onSignalRestart(long reserved);

    @Keep
    @CalledByNative
    void onUserRoleChanged(int newRole, long reserved0);

    @Keep
    @CalledByNative
    void onMediaRelayStart(long channel, long reserved0, String reserved1, int reserved2, String reserved3, long reserved4);

    @Keep
    @CalledByNative
    void onMediaRelayStop(long channel, long reserved0, String reserved1, int reserved2, String reserved3, long reserved4);

    @Keep
    @CalledByNative
    void onMediaRelayPubSucc(long channel, long reserved0, String reserved1, int reserved2, long reserved3);

    @Keep
    @CalledByNative
    void onAbilityNotMatchNotify(int nsapAbility, String reserved0, long reserved1);

    @Keep
    @CalledByNative
    void onLocalPublishFallbackToAudioOnly(boolean isFallback, int streamType, long reserved0);

    @Keep
    @CalledByNative
    void onRemoteSubscribeFallbackToAudioOnly(long channel, boolean isFallback, int streamType, long reserved0);

    @Keep
    @CalledByNative
    void onLastmileProbeQuality(int quality, long reserved);

    /**
     * All thirteen arguments are positional and most are ints, so swapping two of them in an
     * implementation still compiles without warning.
     */
    @Keep
    @CalledByNative
    void onLastmileProbeTestResult(int result, int reserved, boolean isDown, int delay, int jitter,
                                   int upLosePacketRate, int downLosePacketRate, boolean bwIsEstimated, int upBw, int downBw,
                                   int cpuApp, int cpuTotal, long reserved0);

    @Keep
    @CalledByNative
    void onChangeMediaRight(long channel, boolean enableAudio, boolean enableVideo);

    @Keep
    @CalledByNative
    void onASLFallback(long channel, int type);

    @Keep
    @CalledByNative
    void onRedirectNotify(long reserved);

    @Keep
    @CalledByNative
    void onICEMessage(long type, String message, int len, long reserved);

    @Keep
    @CalledByNative
    void onVirtualBackgroundSourceEnabled(boolean enabled, int reason);

    /**
     * forward and backward are separate arrays, so check each one's length on its own before
     * pairing their entries.
     */
    @Keep
    @CalledByNative
    void onPingResult(long channel, RTCUrlParam [] forward, RTCUrlParam [] backward, long reserved);
}
