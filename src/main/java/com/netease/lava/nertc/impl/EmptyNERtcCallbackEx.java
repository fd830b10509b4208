/*
 * Implements every callback of NERtcCallbackEx with an empty body, so any event delivered to it is
 * dropped on whatever thread calls it, and no argument is read. If NERtcCallbackEx gains another
 * abstract method, an empty body must be added here or the class stops compiling.
 */
package com.netease.lava.nertc.impl;

import android.graphics.Rect;

import com.netease.lava.nertc.sdk.LastmileProbeResult;
import com.netease.lava.nertc.sdk.NERtcAsrCaptionResult;
import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.lava.nertc.sdk.NERtcUserJoinExtraInfo;
import com.netease.lava.nertc.sdk.NERtcUserLeaveExtraInfo;
import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;

import java.nio.ByteBuffer;

/**
 * Callback that ignores every event; stands in for a null callback so the channel never holds null.
 */
public class EmptyNERtcCallbackEx implements NERtcCallbackEx {
    public void onJoinChannel(int result, long channelId, long elapsed, long uid) {}
    public void onLeaveChannel(int result) {}
    public void onUserJoined(long uid) {}
    /**
     * The plain and the extra-info overloads are both empty, so dispatch through either form has
     * the same effect.
     */
    public void onUserJoined(long uid, NERtcUserJoinExtraInfo joinExtraInfo) {}
    public void onUserLeave(long uid, int reason) {}
    public void onUserLeave(long uid, int reason, NERtcUserLeaveExtraInfo leaveExtraInfo) {}
    public void onUserAudioStart(long uid) {}
    public void onUserAudioStop(long uid) {}
    public void onUserVideoStart(long uid, int maxProfile) {}
    public void onUserVideoStop(long uid) {}
    public void onDisconnect(int reason) {}
    public void onClientRoleChange(int oldRole, int newRole) {}
    public void onUserSubStreamVideoStart(long uid, int maxProfile) {}
    public void onUserSubStreamVideoStop(long uid) {}
    public void onUserAudioMute(long uid, boolean muted) {}
    public void onUserVideoMute(long uid, boolean muted) {}
    /**
     * The stream-typed overloads of the video events are covered as well, and they ignore the type
     * like every other argument.
     */
    public void onUserVideoMute(NERtcVideoStreamType type, long uid, boolean muted) {}
    public void onUserVideoStart(long uid, NERtcVideoStreamType type, int maxProfile) {}
    public void onUserVideoStop(long uid, NERtcVideoStreamType type) {}
    public void onFirstAudioDataReceived(long uid) {}
    public void onLocalAudioFirstPacketSent(NERtcAudioStreamType type) {}
    public void onFirstAudioFrameDecoded(long uid) {}
    public void onFirstVideoDataReceived(long uid) {}
    public void onFirstVideoDataReceived(NERtcVideoStreamType type, long uid) {}
    public void onFirstVideoFrameDecoded(long uid, int width, int height) {}
    public void onFirstVideoFrameDecoded(NERtcVideoStreamType type, long uid, int width, int height) {}
    public void onFirstVideoFrameRender(long uid, NERtcVideoStreamType type, int width, int height, long elapsed) {}
    public void onUserVideoProfileUpdate(long uid, int maxProfile) {}
    public void onAudioDeviceChanged(int device) {}
    public void onAudioDeviceStateChange(int deviceType, int deviceState) {}
    public void onVideoDeviceStageChange(int state) {}
    public void onConnectionTypeChanged(int newConnectionType) {}
    public void onReconnectingStart() {}
    public void onReJoinChannel(int result, long channelId) {}
    public void onAudioMixingStateChanged(int state) {}
    public void onAudioMixingTimestampUpdate(long timestampMs) {}
    public void onAudioEffectTimestampUpdate(long effectId, long timestampMs) {}
    public void onAudioEffectFinished(int effectId) {}
    public void onLocalAudioVolumeIndication(int volume) {}
    public void onLocalAudioVolumeIndication(int volume, boolean vad) {}
    /**
     * The speakers array is never read, so null or empty input does nothing here.
     */
    public void onRemoteAudioVolumeIndication(NERtcAudioVolumeInfo[] speakers, int totalVolume) {}
    public void onLiveStreamState(String taskId, String url, int state) {}
    public void onConnectionStateChanged(int state, int reason) {}
    public void onCameraFocusChanged(Rect rect) {}
    public void onCameraExposureChanged(Rect rect) {}
    public void onRecvSEIMsg(long uid, String seiMsg) {}
    public void onAudioRecording(int code, String filePath) {}
    public void onError(int code) {}
    public void onWarning(int code) {}
    public void onApiCallExecuted(String apiName, int result, String message) {}
    public void onMediaRelayStatesChange(int state, String channelName) {}
    public void onMediaRelayReceiveEvent(int event, int code, String channelName) {}
    public void onAsrCaptionStateChanged(int asrState, int code, String message) {}
    /**
     * Neither the array nor resultCount is used, so a count that differs from the array length
     * does nothing.
     */
    public void onAsrCaptionResult(NERtcAsrCaptionResult[] result, int resultCount) {}
    public void onPlayStreamingStateChange(String streamId, int state, int reason) {}
    public void onPlayStreamingReceiveSeiMessage(String streamId, String message) {}
    public void onPlayStreamingFirstAudioFramePlayed(String streamId, long timeMs) {}
    public void onPlayStreamingFirstVideoFrameRender(String streamId, long timeMs, int width, int height) {}
    public void onPlayStreamingDuration(String streamId, long totalMs, long currentMs) {}
    public void onLocalPublishFallbackToAudioOnly(boolean isFallback, NERtcVideoStreamType type) {}
    public void onRemoteSubscribeFallbackToAudioOnly(long uid, boolean isFallback, NERtcVideoStreamType type) {}
    public void onLastmileQuality(int quality) {}
    public void onLastmileProbeResult(LastmileProbeResult result) {}
    public void onMediaRightChange(boolean isAudioBannedByServer, boolean isVideoBannedByServer) {}
    public void onRemoteVideoSizeChanged(long uid, NERtcVideoStreamType type, int width, int height) {}
    public void onLocalVideoRenderSizeChanged(NERtcVideoStreamType type, int width, int height) {}
    public void onVirtualBackgroundSourceEnabled(boolean enabled, int reason) {}
    public void onUserSubStreamAudioStart(long uid) {}
    public void onUserSubStreamAudioStop(long uid) {}
    public void onUserSubStreamAudioMute(long uid, boolean muted) {}
    public void onPermissionKeyWillExpire() {}
    public void onUpdatePermissionKey(String key, int error, int timeout) {}
    public void onLocalVideoWatermarkState(NERtcVideoStreamType type, int state) {}
    public void onUserDataStart(long uid) {}
    public void onUserDataStop(long uid) {}
    /**
     * The buffer is not touched, so its position and contents stay as the caller passed them.
     */
    public void onUserDataReceiveMessage(long uid, ByteBuffer data, long length) {}
    public void onUserDataStateChanged(long uid) {}
    public void onUserDataBufferedAmountChanged(long uid, long bufferedAmount) {}
    /**
     * param is ignored whatever its runtime type.
     */
    public void onLabFeatureCallback(String key, Object param) {}
    public void onAiData(String type, String data) {}
}
