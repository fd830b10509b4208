/*
 * Declares, as abstract methods only, the operations a single RTC channel object offers. These
 * cover joining and leaving with a permission key, publishing and muting local audio and video,
 * and subscribing to remote streams. They also cover screen and loopback capture, live stream
 * tasks, SEI messages, snapshots, media relay and fallback options. Nearly every method returns an
 * int, while stopScreenCapture, setStatsObserver, setChannelCallback and release return nothing
 * and getChannelName returns a String. The NERtcChannelCallback passed to setChannelCallback
 * declares the matching event methods, such as onJoinChannel and onLeaveChannel. No shared state
 * or call order is fixed here; both belong to the concrete subclass.
 */
package com.netease.lava.nertc.sdk.channel;

import android.content.Intent;
import android.media.projection.MediaProjection;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.nertc.sdk.NERtcJoinChannelOptions;
import com.netease.lava.nertc.sdk.NERtcMediaRelayParam;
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
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.lava.nertc.sdk.watermark.NERtcCanvasWatermarkConfig;

import java.util.HashMap;

/** NERtc 房间业务接口类 */
public abstract class NERtcChannel {

  /**
   * Has an overload that also takes NERtcJoinChannelOptions; being abstract, both must be
   * implemented, and nothing here makes one call the other.
   */
  public abstract int joinChannel(String permissionKey);

  public abstract int joinChannel(String permissionKey, NERtcJoinChannelOptions aOptions);

  public abstract int updatePermissionKey(String permissionKey);

  public abstract int enableLocalAudio(boolean enable);

  public abstract int enableMediaPub(int mediaType, boolean on);

  public abstract int muteLocalAudioStream(boolean mute);

  /**
   * Its boolean is named mute, as in subscribeRemoteSubStreamAudio, whereas
   * subscribeAllRemoteAudioStreams names its flag subscribe; check the subclass for which value
   * turns a stream on.
   */
  public abstract int subscribeRemoteAudioStream(long uid, boolean mute);

  public abstract int subscribeAllRemoteAudioStreams(boolean subscribe);

  public abstract int setCameraCaptureConfig(NERtcCameraCaptureConfig config);

  public abstract int setLocalVideoConfig(NERtcVideoConfig config);

  public abstract int enableDualStreamMode(boolean enable);

  public abstract int setupLocalVideoCanvas(IVideoRender render);

  public abstract int setupRemoteVideoCanvas(IVideoRender render, long uid);

  public abstract int enableLocalVideo(boolean enable);

  public abstract int muteLocalVideoStream(boolean mute);

  public abstract int setupLocalSubStreamVideoCanvas(IVideoRender render);

  public abstract int setupRemoteSubStreamVideoCanvas(IVideoRender render, long uid);

  /**
   * Takes the result Intent of Android's MediaProjection permission request and a
   * MediaProjection.Callback, the same pair enableLoopbackRecording takes; stopScreenCapture takes
   * nothing and returns void.
   */
  public abstract int startScreenCapture(
      final NERtcScreenConfig config,
      final android.content.Intent mediaProjectionPermissionResultData,
      final android.media.projection.MediaProjection.Callback callback);

  public abstract void stopScreenCapture();

  public abstract int enableLoopbackRecording(
      boolean enable, Intent mediaProjectionPermissionResultData, MediaProjection.Callback callback);

  public abstract int adjustLoopBackRecordingSignalVolume(int volume);

  public abstract int subscribeRemoteVideoStream(
      long uid, NERtcRemoteVideoStreamType streamType, boolean subscribe);

  public abstract int subscribeRemoteSubStreamVideo(long uid, boolean subscribe);

  public abstract int setClientRole(int role);

  public abstract int getConnectionState();

  public abstract int addLiveStreamTask(
      NERtcLiveStreamTaskInfo taskInfo, AddLiveTaskCallback callback);

  public abstract int updateLiveStreamTask(
      NERtcLiveStreamTaskInfo taskInfo, UpdateLiveTaskCallback callback);

  public abstract int removeLiveStreamTask(String taskId, DeleteLiveTaskCallback callback);

  /**
   * The two SEI overloads differ only in the stream type: this one chooses it, the next leaves it
   * out.
   */
  public abstract int sendSEIMsg(String seiMsg, NERtcVideoStreamType channelType);

  public abstract int sendSEIMsg(String seiMsg);

  @Deprecated
  public abstract int setLocalCanvasWatermarkConfigs(
      NERtcVideoStreamType type, NERtcCanvasWatermarkConfig config);

  @Deprecated
  public abstract int setRemoteCanvasWatermarkConfigs(
      long uid, NERtcVideoStreamType type, NERtcCanvasWatermarkConfig config);

  /**
   * Both snapshot methods take a NERtcTakeSnapshotCallback besides returning an int; the remote
   * one also needs the user's uid.
   */
  public abstract int takeLocalSnapshot(
      NERtcVideoStreamType type, NERtcTakeSnapshotCallback callback);

  public abstract void setStatsObserver(NERtcStatsObserver observer);

  public abstract int takeRemoteSnapshot(
      long uid, NERtcVideoStreamType type, NERtcTakeSnapshotCallback callback);

  public abstract int setLocalMediaPriority(int priority, boolean preemptive);

  /**
   * Relay start and update take the same ChannelMediaRelayConfiguration type, while
   * stopChannelMediaRelay takes none.
   */
  public abstract int startChannelMediaRelay(
      NERtcMediaRelayParam.ChannelMediaRelayConfiguration config);

  public abstract int updateChannelMediaRelay(
      NERtcMediaRelayParam.ChannelMediaRelayConfiguration config);

  public abstract int stopChannelMediaRelay();

  public abstract int adjustUserPlaybackSignalVolume(long uid, int volume);

  /**
   * Takes a HashMap rather than a Map, so callers holding another Map type must copy it into a
   * HashMap first.
   */
  public abstract int reportCustomEvent(
      String eventName, String eventDesc, HashMap<String, Object> params);

  public abstract int setLocalPublishFallbackOption(
      int option);

  public abstract int setRemoteSubscribeFallbackOption(
      int option);

  public abstract int setRemoteHighPriorityAudioStream(boolean enabled, long uid);

  public abstract String getChannelName();

  public abstract int setAudioSubscribeOnlyBy(long[] allowUidList);

  public abstract int enableLocalSubStreamAudio(boolean enable);

  public abstract int muteLocalSubStreamAudio(boolean mute);

  public abstract int subscribeRemoteSubStreamAudio(long uid, boolean mute);

  public abstract void setChannelCallback(NERtcChannelCallback callback);

  public abstract void release();

  /**
   * From here on, overloads of earlier methods add an NERtcVideoStreamType; mind the order, since
   * enableLocalVideo puts the type first while the other three put it last.
   */
  public abstract int setCameraCaptureConfig(NERtcCameraCaptureConfig config, NERtcVideoStreamType streamType);

  public abstract int setLocalVideoConfig(NERtcVideoConfig config, NERtcVideoStreamType streamType);

  public abstract int enableLocalVideo(NERtcVideoStreamType streamType, boolean enable);

  public abstract int muteLocalVideoStream(boolean mute, NERtcVideoStreamType streamType);

  public abstract int leaveChannel();
}
