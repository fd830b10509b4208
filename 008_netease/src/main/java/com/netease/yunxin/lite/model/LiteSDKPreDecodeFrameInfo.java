package com.netease.yunxin.lite.model;

import com.netease.lava.nertc.sdk.predecoder.NERtcPreDecodeFrameInfo;
import com.netease.lava.webrtc.CalledByNative;

import java.nio.ByteBuffer;

public class LiteSDKPreDecodeFrameInfo extends NERtcPreDecodeFrameInfo {

  @CalledByNative
  private LiteSDKPreDecodeFrameInfo() {}

  @CalledByNative
  private void setMediaType(int mediaType) {
    this.mediaType = mediaType;
  }

  @CalledByNative
  private void setUid(long uid) {
    this.uid = uid;
  }

  @CalledByNative
  private void setTimestampMs(long timestamp) {
    this.timestampMs = timestamp;
  }

  /**
   * The buffer is stored by reference, not copied. The number of valid bytes comes from setLength,
   * not from the buffer.
   */
  @CalledByNative
  private void setData(ByteBuffer buffer) {
    this.data = buffer;
  }

  @CalledByNative
  private void setLength(int len) {
    this.length = len;
  }

  @CalledByNative
  private void setCodec(String codec) {
    this.codec = codec;
  }

  @CalledByNative
  private void setMainStream(boolean isMain) {
    this.isMainStream = isMain;
  }

  /**
   * This writes into the existing audioInfo object, so audioInfo must already be non-null.
   */
  @CalledByNative
  private void setAudioInfo(long perTimeMs, int toc) {
    this.audioInfo.perTimeMs = perTimeMs;
    this.audioInfo.toc = toc;
  }

  /**
   * This writes into the existing videoInfo object, so videoInfo must already be non-null.
   */
  @CalledByNative
  private void setVideoInfo(int w, int h, boolean isKeyFrame) {
    this.videoInfo.width = w;
    this.videoInfo.height = h;
    this.videoInfo.isKeyFrame = isKeyFrame;
  }
}
