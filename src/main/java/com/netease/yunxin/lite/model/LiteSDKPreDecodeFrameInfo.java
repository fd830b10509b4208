/*
 * Describes one frame before it is decoded, filled by native code. The private constructor makes
 * the object, and the plain setters copy the fields common to every frame. setAudioInfo or
 * setVideoInfo then adds details for the frame's kind, held in a nested object.
 */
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

  @CalledByNative
  private void setData(ByteBuffer buffer) {
    // Stores the buffer reference passed in; the bytes are not copied, so later writes to that
    // buffer show through here.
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

  /** Audio frames carry audioInfo, made here on first use. */
  @CalledByNative
  private void setAudioInfo(long perTimeMs, int toc) {
    // If this object is filled again, the existing audioInfo is overwritten in place, and any
    // videoInfo set earlier stays as it was.
    if (this.audioInfo == null) this.audioInfo = new PreDecodeAudioInfo();
    this.audioInfo.perTimeMs = perTimeMs;
    this.audioInfo.toc = toc;
  }

  /** Video frames carry videoInfo, made here on first use. */
  @CalledByNative
  private void setVideoInfo(int w, int h, boolean isKeyFrame) {
    if (this.videoInfo == null) this.videoInfo = new PreDecodeVideoInfo();
    this.videoInfo.width = w;
    this.videoInfo.height = h;
    this.videoInfo.isKeyFrame = isKeyFrame;
  }
}
