/*
 * Adapts lite-SDK frame callbacks to the public NERtcFrameObserver. Each incoming frame is copied
 * field by field into a new NERtcVideoFrameInfo, and its numeric media type is mapped to a
 * NERtcVideoStreamType. The result then goes to either the play-streaming callback or the
 * remote-frame callback.
 */
package com.netease.lava.nertc.impl.wrapper;

import com.netease.lava.nertc.sdk.video.NERtcFrameObserver;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrameInfo;
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType;
import com.netease.yunxin.lite.model.LiteSDKFrameObserver;
import com.netease.yunxin.lite.model.LiteSDKVideoFrameInfo;

public class NERtcFrameObserverWrapper implements LiteSDKFrameObserver {
  /**
   * May be null; onFrame then drops every frame without building anything.
   */
  private final NERtcFrameObserver observer;

  public NERtcFrameObserverWrapper(NERtcFrameObserver observer) {
    this.observer = observer;
  }

  @Override
  public void onFrame(LiteSDKVideoFrameInfo videoFrame) {
    if (observer != null) {
      NERtcVideoFrameInfo frameInfo = new NERtcVideoFrameInfo();
      // These are plain assignments, so object fields such as the data buffer are shared with the
      // lite frame rather than copied.
      frameInfo.data = videoFrame.data;
      frameInfo.uid = videoFrame.uid;
      frameInfo.streamId = videoFrame.streamId;
      frameInfo.height = videoFrame.height;
      frameInfo.width = videoFrame.width;
      frameInfo.length = videoFrame.length;
      frameInfo.offset = videoFrame.offset;
      frameInfo.PlaneCount = videoFrame.PlaneCount;
      frameInfo.stride = videoFrame.stride;
      frameInfo.timestampMs = videoFrame.timestampMs;
      frameInfo.rotation = videoFrame.rotation;
      frameInfo.isPlayStreaming = videoFrame.isPlayStreaming;
      // map the lite SDK media type values to the public stream type
      if (videoFrame.mediaType == 2) {
        frameInfo.mediaType = NERtcVideoStreamType.kNERtcVideoStreamTypeMain;
      } else if (videoFrame.mediaType == 3) {
        frameInfo.mediaType = NERtcVideoStreamType.kNERtcVideoStreamTypeSub;
      } else if (videoFrame.mediaType == 4) {
        frameInfo.mediaType = NERtcVideoStreamType.kNERtcVideoStreamTypeThird;
      } else if (videoFrame.mediaType == 5) {
        frameInfo.mediaType = NERtcVideoStreamType.kNERtcVideoStreamTypeFourth;
      }
      // A mediaType outside 2 to 5 matches no branch and leaves frameInfo.mediaType at the value a
      // new NERtcVideoFrameInfo starts with, but the frame is still delivered; exactly one
      // callback fires per frame, chosen by the copied isPlayStreaming flag.
      if (frameInfo.isPlayStreaming) {
        observer.onPlayStreamingVideoFrame(frameInfo);
      } else {
        observer.onRemoteVideoFrame(frameInfo);
      }
    }
  }
}
