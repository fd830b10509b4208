/*
 * Declares the callbacks through which native engine code reports events back to Java. They cover
 * channel join, leave, reconnect and role changes; remote users' audio, video and data streams;
 * devices and routing; volume indications; mixing and effects; relay; push and play streaming;
 * permission keys; and captions. Native code finds each method by its exact name and JNI
 * signature. Renaming a method, changing a parameter type or reordering parameters still compiles
 * in Java but breaks the native lookup.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.nertc.sdk.NERtcAsrCaptionResult;
import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

import java.nio.ByteBuffer;

@Keep
public interface LiteSDKEngineSink {

    @CalledByNative
    void onJoin(int reason, long cid, long uid, int role, long joinUid, long joinCid, String offlineRecordInfo);

    @CalledByNative
    void onLeave(int reason, long cid);

    @CalledByNative
    void onDisconnect(int reason);

    @CalledByNative
    void onUserJoin(long uid, String userName, String extension);

    @CalledByNative
    void onUserLeave(long uid, int reason, String extension);

    @CalledByNative
    void onUserAudioStart(long uid, boolean remoteMuted, int reason);

    @CalledByNative
    void onUserAudioMute(long uid, boolean mute, int reason);

    @CalledByNative
    void onUserAudioStop(long uid, int reason);

    @CalledByNative
    void onLocalAudioFirstPacketSent(int mediaType);

    @CalledByNative
    void onUserFirstAudioDataReceived(long uid, int mediaType);

    @CalledByNative
    void onUserFirstAudioFrameDecoded(long uid, int mediaType);

    @CalledByNative
    void onAudioDeviceRoutingChanged(int deviceType);

    /**
     * This method and OnAudioDeviceError start with a capital O, unlike most callbacks here. So do
     * OnRejoinStart, OnRejoin, OnVideoReceiveSizeChanged, OnLocalVideoRenderSizeChanged and the
     * two OnMediaRelay methods. Native code binds to that exact spelling, so keep it.
     */
    @CalledByNative
    void OnAudioDeviceStateChanged(String deviceName, int rcmdType, int eventType);

    @CalledByNative
    void OnAudioDeviceError(String deviceName, int rcmdType, int errorCode);

    @CalledByNative
    void onAudioRecording(int code, String filePath);

    @CalledByNative
    void onAudioHasHowling(boolean b);

    @CalledByNative
    void onLocalAudioVolumeIndication(int volume, boolean vad);

    /**
     * speakers is an array of LiteSDKAudioVolumeInfo objects built on the native side. The total
     * comes separately as a long, while the local indication above uses an int volume.
     */
    @CalledByNative
    void onRemoteAudioVolumeIndication(LiteSDKAudioVolumeInfo[] speakers, long totalVolume);

    /**
     * The six arguments are bound by position, including avsyncDuration as an int and the final
     * boolean named flag. Adding or moving one changes the JNI signature.
     */
    @CalledByNative
    void onUserVideoStart(long uid, int maxprofile, int subStreamType, boolean remoteMuted, int avsyncDuration, boolean flag);

    @CalledByNative
    void onUserVideoMute(long uid, boolean mute, int mediaType);

    @CalledByNative
    void onUserVideoStop(long uid, int mediaType);

    @CalledByNative
    void onUserFirstVideoDataReceived(long uid, int mediaType);

    @CalledByNative
    void onUserFirstVideoFrameDecoded(long uid, int mediaType, int width, int height);

    @CalledByNative
    void onUserFirstVideoFrameRender(long uid, int mediaType, int width, int height, long elapsedTime);

    @CalledByNative
    void onChannelStateChanged(int connectionState, int reason);

    @CalledByNative
    void onVideoDeviceStateChanged(String deviceName, int deviceState);

    @CalledByNative
    void onVideoDeviceError(String deviceName, int errorCode);

    @CalledByNative
    void onCameraFocusChanged(int x, int y, int w, int h);

    @CalledByNative
    void onCameraExposureChanged(int x, int y, int w, int h);

    @CalledByNative
    void onNetworkTypeChanged(int networkType);

    @CalledByNative
    void onAudioMixingStateChanged(int reason, int errorCode);

    @CalledByNative
    void onAudioMixingTimestampUpdate(long timestampMs);

    @CalledByNative
    void onAudioEffectFinished(int effectId);

    @CalledByNative
    void onAudioEffectTimestampUpdate(int effectId, long timestampMs);

    @CalledByNative
    void onLiveStreamState(String event, String taskId, int errorCode);

    @CalledByNative
    void onError(int errorCode);

    @CalledByNative
    void onWarning(int warnCode);

    @CalledByNative
    void onApiCallExecuted(String methodName, int result, String extra);

    @CalledByNative
    void OnRejoinStart(long cid, long uid);

    @CalledByNative
    void OnRejoin(int reason, long cid, long elapsedTime);

    @CalledByNative
    void onUserRoleChanged(int oldRole, int newRole);

    @CalledByNative
    void onPublishFallbackToAudioOnly(boolean isFallback, int mediaType);

    @CalledByNative
    void onSubscribeFallbackToAudioOnly(long uid, boolean isFallback, int mediaType);

    /**
     * The channel id arrives as a String here, whereas onJoin, onLeave and the rejoin callbacks
     * pass cid as a long.
     */
    @CalledByNative
    void onSwitchChannel(String cid, int state, String extra);

    @CalledByNative
    void OnVideoReceiveSizeChanged(long uid, int width, int height, int type);

    @CalledByNative
    void OnLocalVideoRenderSizeChanged(int width, int height, int mirrorModel);

    @CalledByNative
    void onReceiveSEIMessage(long uid, String message);

    @CalledByNative
    void OnMediaRelayStateDidChange(int state, String channel, long reason);

    @CalledByNative
    void OnMediaRelayDidReceiveEvent(int event, int mediaType, String channel, long elapsedTime);

    @CalledByNative
    void onMediaRightDidChanged(boolean audio, boolean video);

    @CalledByNative
    void onVirtualBackgroundSourceEnabled(boolean enable, int reason);

    @CalledByNative
    void onLocalVideoEncoderWatermarkState(int type, int state);

    @CalledByNative
    void onUserDataStart(long uid);

    @CalledByNative
    void onUserDataStop(long uid);

    /**
     * The payload arrives as a ByteBuffer, and its size comes as a separate long. A direct
     * ByteBuffer has no backing array and array() throws on it, so read the data with get methods.
     */
    @CalledByNative
    void onUserDataReceiveMessage(long uid, ByteBuffer data, long length);

    @CalledByNative
    void onUserDataStateChanged(long state);

    /**
     * Here the amount comes before uid, the reverse of most callbacks, which lead with the user
     * id.
     */
    @CalledByNative
    void onUserDataBufferedAmountChanged(long amount, long uid);

    @CalledByNative
    void onPermissionKeyWillExpire();

    @CalledByNative
    void onUpdatePermissionKey(int error, String context, long elapsed);

    @CalledByNative
    void onLabFeatureCallback(String key, String content);

    @CalledByNative
    void onAiData(String userID, String content);

    @CalledByNative
    void onStartPushStreaming(int code, long cid);

    @CalledByNative
    void onStopPushStreaming(int code);

    @CalledByNative
    void onPushStreamingReconnecting(int code);

    @CalledByNative
    void onPushStreamingReconnectedSuccess();

    /**
     * uid is an int here, whereas the other callbacks pass user ids as long.
     */
    @CalledByNative
    void onAsrCaptionStateChanged(int asrState, int uid, String message);

    /**
     * The array and subtitlesCount arrive as two separate values supplied by native code.
     */
    @CalledByNative
    void onAsrCaptionResult(NERtcAsrCaptionResult[] subtitles, int subtitlesCount);

    /**
     * The play-streaming callbacks identify the stream by its URL string rather than by a uid.
     * This matches the streamingUrl field of LiteSDKPlayStreamingConfig.
     */
    @CalledByNative
    void onPlayStreamingStateChange(String streamingUrl, int state, int resultCode);

    @CalledByNative
    void onPlayStreamingReceiveSeiMessage(String streamingUrl, String message);

    @CalledByNative
    void onPlayStreamingFirstAudioFramePlayed(String streamingUrl, long elapsed);

    @CalledByNative
    void onPlayStreamingFirstVideoFrameRender(String streamingUrl, long elapsed, int width, int height);

    @CalledByNative
    void onPlayStreamingDuration(String streamingUrl, long duration, long timeStamp);
}
