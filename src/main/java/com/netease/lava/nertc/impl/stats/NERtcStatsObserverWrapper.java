/*
 * Adapts a NERtcStatsObserver to LiteSDKMediaStatsObserver, dropping null or empty stats and
 * posting the rest through ThreadUtils.runOnUiThread to the matching observer method. Audio
 * receive stats are the only kind released after delivery: each entry and its layers are passed to
 * their release methods once the observer returns, so the observer must not keep references to
 * them.
 */
package com.netease.lava.nertc.impl.stats;

import com.netease.lava.nertc.sdk.stats.NERtcAudioLayerRecvStats;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsAudioLayerRecv;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsAudioRecv;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsAudioSend;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsCommon;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsNetworkQuality;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsObserver;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsVideoRecv;
import com.netease.yunxin.lite.model.LiteSDKMediaStatsVideoSend;
import com.netease.yunxin.lite.util.ThreadUtils;

public class NERtcStatsObserverWrapper implements LiteSDKMediaStatsObserver {
  private final NERtcStatsObserver observer;

  public NERtcStatsObserverWrapper(NERtcStatsObserver observer) {
    this.observer = observer;
  }

  @Override
  public void onCommonStats(LiteSDKMediaStatsCommon commonStats) {
    // Null common stats are dropped before any post.
    if (commonStats == null) return;
    ThreadUtils.runOnUiThread(() -> observer.onRtcStats(commonStats));
  }

  @Override
  public void onAudioSendStats(LiteSDKMediaStatsAudioSend audioSend) {
    // Send stats are posted only when at least one audio layer exists; audioLayers must be
    // non-null or this check throws.
    if (audioSend != null && !audioSend.audioLayers.isEmpty())
      ThreadUtils.runOnUiThread(() -> observer.onLocalAudioStats(audioSend));
  }

  @Override
  public void onAudioRecvStats(LiteSDKMediaStatsAudioRecv[] audioRecv) {
    if (audioRecv == null || audioRecv.length == 0) return;
    ThreadUtils.runOnUiThread(() -> {
      // The observer runs before the release loop, so it sees the stats while they are still
      // valid.
      observer.onRemoteAudioStats(audioRecv);
      for (LiteSDKMediaStatsAudioRecv stats : audioRecv) {
        // Each layer is cast back to LiteSDKMediaStatsAudioLayerRecv for release, so every layer
        // in the list must be an instance of that type or the cast throws.
        if (!stats.layers.isEmpty()) for (NERtcAudioLayerRecvStats layerRecvStats : stats.layers)
          LiteSDKMediaStatsAudioLayerRecv.release((LiteSDKMediaStatsAudioLayerRecv) layerRecvStats);
        // The entry is released after its layers, once every layer has been handled.
        LiteSDKMediaStatsAudioRecv.release(stats);
      }
    });
  }

  @Override
  public void onVideoSendStats(LiteSDKMediaStatsVideoSend videoSend) {
    // The same non-empty layer rule as audio send stats applies to video send stats.
    if (videoSend != null && !videoSend.videoLayers.isEmpty())
      ThreadUtils.runOnUiThread(() -> observer.onLocalVideoStats(videoSend));
  }

  @Override
  public void onVideoRecvStats(LiteSDKMediaStatsVideoRecv[] videoRecv) {
    if (videoRecv == null || videoRecv.length == 0) return;
    // Video receive arrays are posted as is; no release step follows here.
    ThreadUtils.runOnUiThread(() -> observer.onRemoteVideoStats(videoRecv));
  }

  @Override
  public void onNetworkQuality(LiteSDKMediaStatsNetworkQuality[] networkQuality) {
    // Network quality is posted only when the array has at least one entry.
    if (networkQuality == null || networkQuality.length == 0) return;
    ThreadUtils.runOnUiThread(() -> observer.onNetworkQuality(networkQuality));
  }
}
