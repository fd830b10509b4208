/*
 * Holder for one frame before decoding: common fields for sender, timing and bytes, plus nested
 * audio and video detail objects and a toString for logs.
 */
package com.netease.lava.nertc.sdk.predecoder;

import java.nio.ByteBuffer;

/**
 * Nothing here ties length to data's limit or picks which detail object is set; callers fill the
 * public fields.
 */
public class NERtcPreDecodeFrameInfo {

  /** 媒体类型 */
  public int mediaType = 100;
  /** 用户uid */
  public long uid;

  /** 时间戳 ms. */
  public long timestampMs;

  /** 数据. */
  public ByteBuffer data;

  /** data的长度. */
  public int length;

  /** 音频详细信息. */
  public PreDecodeAudioInfo audioInfo;

  /** 是否主流 */
  public boolean isMainStream = true;
  /** 视频信息. */
  public PreDecodeVideoInfo videoInfo;
  /** 编解码器 */
  public String codec;

  /** 音频预解码信息 */
  public static class PreDecodeAudioInfo {
    /** 帧时间 ms. */
    public long perTimeMs;

    /** Opus TOC 配置信息 */
    public int toc;

    @Override
    public String toString() {
      return "PreDecodeAudioInfo{" + "perTimeMs=" + perTimeMs + ", toc=" + toc + '}';
    }
  }

  /** 视频预解码信息 */
  public static class PreDecodeVideoInfo {

    /** 宽 */
    public int width;
    /** 高 */
    public int height;
    /** 是否关键帧 */
    public boolean isKeyFrame;

    @Override
    public String toString() {
      return "PreDecodeVideoInfo{" + "width=" + width + ", height=" + height + '}';
    }
  }

  @Override
  public String toString() {
    // data appears through ByteBuffer's own toString, which shows position, limit and capacity
    // rather than the bytes.
    return "NERtcPreDecodeFrameInfo{"
        + "mediaType="
        + mediaType
        + ", uid="
        + uid
        + ", timestampMs="
        + timestampMs
        + ", data="
        + data
        + ", length="
        + length
        + ", codec='"
        + codec
        + '\''
        + ", isMainStream="
        + isMainStream
        + ", videoInfo="
        + videoInfo
        + ", audioInfo="
        + audioInfo
        + '}';
  }
}
