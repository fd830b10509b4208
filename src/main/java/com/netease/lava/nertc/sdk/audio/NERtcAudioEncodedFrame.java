/*
 * Plain holder for one encoded audio frame whose public fields callers fill; invalid checks them
 * and the nested enum pairs each payload type with an integer code.
 */
package com.netease.lava.nertc.sdk.audio;

public class NERtcAudioEncodedFrame {
  public byte[] data;

  /** 时间戳，单位 us */
  public long timeStampUs;

  /** 采样率 */
  public int sampleRate;

  /** 声道数 */
  public int channels;

  /** 采样点数 */
  public int samplesPerChannel;

  /** data字节长度 */
  public int encodedLen;
  /** data rtp时间戳 */
  public int encodedTimestamp;

  /** 编码格式 */
  public NERtcAudioPayLoadType payloadType;

  /** 音量 */
  public int rmsLevel = 100;

  /**
   * data prints as an array reference, not its bytes.
   */
  @Override
  public String toString() {
    return "NERtcAudioEncodedFrame{"
        + "data="
        + data
        + ", timeStamp="
        + timeStampUs
        + ", sampleRate="
        + sampleRate
        + ", channels="
        + channels
        + ", samplesPerChannel="
        + samplesPerChannel
        + ", encodedLen="
        + encodedLen
        + ", encodedTimestamp="
        + encodedTimestamp
        + ", payloadType="
        + payloadType
        + ", rmsLevel="
        + rmsLevel
        + '}';
  }

  /**
   * Any missing or non-positive field marks the frame invalid; otherwise it fails only when data
   * is shorter than encodedLen, so encodedLen 160 with a 120-byte array is invalid while 200 bytes
   * passes.
   */
  public boolean invalid() {
    if (data == null
        || sampleRate <= 0
        || channels <= 0
        || samplesPerChannel <= 0
        || encodedLen <= 0
        || payloadType == null) {
      return true;
    } else {
      return data.length < encodedLen;
    }
  }

  public enum NERtcAudioPayLoadType {
    AUDIO_PAY_LOAD_TYPE_OPUS(111);

    public final int intValue;

    NERtcAudioPayLoadType(final int newValue) {
      intValue = newValue;
    }
  }
}
