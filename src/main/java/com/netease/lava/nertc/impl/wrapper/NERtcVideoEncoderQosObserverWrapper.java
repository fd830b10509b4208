/*
 * Adapts the engine's encoder QoS observer to the public one, converting only the stream type.
 */
package com.netease.lava.nertc.impl.wrapper;

import com.netease.lava.nertc.sdk.video.NERtcVideoEncoderQosObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.yunxin.lite.model.LiteSDKMediaStreamType;
import com.netease.yunxin.lite.model.LiteSDKVideoEncoderQosObserver;

/**
 * Passes encoder QoS events to the public observer on the calling thread, turning the engine's
 * video stream type (2 to 5) into the public one. The observer must be non-null.
 */
public class NERtcVideoEncoderQosObserverWrapper implements LiteSDKVideoEncoderQosObserver {
  private final NERtcVideoEncoderQosObserver observer;

  public NERtcVideoEncoderQosObserverWrapper(NERtcVideoEncoderQosObserver observer) {
    this.observer = observer;
  }

  @Override
  public void onRequestSendKeyFrame(int videoStreamType) {
    observer.onRequestSendKeyFrame(toStreamType(videoStreamType));
  }

  @Override
  public void onBitrateUpdated(int bitrateBps, int videoStreamType) {
    // The bitrate is forwarded without any unit change.
    observer.onBitrateUpdated(bitrateBps, toStreamType(videoStreamType));
  }

  private static NERtcVideoStreamType toStreamType(int liteType) {
    // Only the sub, third and fourth constants map to their own types; the main constant and any
    // unexpected value fall to default and are reported as main rather than failing.
    switch (liteType) {
      case LiteSDKMediaStreamType.kLiteSDKVideoStreamSub:
        return NERtcVideoStreamType.kNERtcVideoStreamTypeSub;
      case LiteSDKMediaStreamType.kLiteSDKVideoStreamThird:
        return NERtcVideoStreamType.kNERtcVideoStreamTypeThird;
      case LiteSDKMediaStreamType.kLiteSDKVideoStreamFourth:
        return NERtcVideoStreamType.kNERtcVideoStreamTypeFourth;
      default:
        return NERtcVideoStreamType.kNERtcVideoStreamTypeMain;
    }
  }
}
