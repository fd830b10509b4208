/*
 * Adapts a NERtcAudioFrameObserver to the LiteSDKAudioFrameObserver interface by forwarding each
 * LiteSDK audio frame callback, unchanged, to a differently named observer method on the calling
 * thread. There is no thread switch, copy or filtering, so observer methods run wherever LiteSDK
 * invokes them.
 */
package com.netease.lava.nertc.impl.audio;

import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameObserver;
import com.netease.yunxin.lite.model.LiteSDKAudioFrame;
import com.netease.yunxin.lite.model.LiteSDKAudioFrameObserver;

public class NERtcAudioFrameObserverWrapper implements LiteSDKAudioFrameObserver {
  /**
   * Must be non-null: every callback dereferences it without a check.
   */
  private final NERtcAudioFrameObserver observer;

  public NERtcAudioFrameObserverWrapper(NERtcAudioFrameObserver observer) {
    this.observer = observer;
  }

  @Override
  public void onRecordedFrame(LiteSDKAudioFrame audioFrame) {
    // Recorded frames map to onRecordFrame and, below, playout frames map to onPlaybackFrame, so
    // the names differ between the two interfaces.
    observer.onRecordFrame(audioFrame);
  }

  @Override
  public void onPlayoutFrame(LiteSDKAudioFrame audioFrame) {
    observer.onPlaybackFrame(audioFrame);
  }

  @Override
  public void onMixedAudioFrame(LiteSDKAudioFrame audioFrame) {
    observer.onMixedAudioFrame(audioFrame);
  }

  @Override
  public void onPlaybackAudioFrameBeforeMixing(
      long uid, LiteSDKAudioFrame audioFrame, long roomID) {
    // One pre-mix frame triggers both overloads, first without and then with roomID, so an
    // observer that implements both sees each frame twice.
    observer.onPlaybackAudioFrameBeforeMixingWithUserID(uid, audioFrame);
    observer.onPlaybackAudioFrameBeforeMixingWithUserID(uid, audioFrame, roomID);
  }

  @Override
  public void OnRecordedSubstreamFrame(LiteSDKAudioFrame audioFrame) {
    observer.onRecordSubStreamAudioFrame(audioFrame);
  }

  @Override
  public void OnPlaybackSubstreamFrameBeforeMixing(
      long uid, LiteSDKAudioFrame audioFrame, long roomID) {
    // Unlike the main stream above, substream frames reach only the overload that takes roomID.
    observer.onPlaybackSubStreamAudioFrameBeforeMixingWithUserID(uid, audioFrame, roomID);
  }

  @Override
  public void onPlaybackAudioFrameBeforeMixingForPlayStreaming(
      String playStreamId, LiteSDKAudioFrame audioFrame) {
    observer.onPlaybackAudioFrameBeforeMixingForPlayStreaming(playStreamId, audioFrame);
  }
}
