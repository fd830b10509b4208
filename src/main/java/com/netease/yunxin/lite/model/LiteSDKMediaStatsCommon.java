/*
 * Fills an NERtcStats object one field at a time from native code. The private constructor creates
 * the instance, and each private setter marked @CalledByNative copies one value into an inherited
 * field. No setter reads another field, so native code can call them in any order, and any field
 * it never sets keeps whatever value the base class gave it. Several setter names differ from the
 * fields they fill, for example the memory usage values going into ratio fields. JNI finds each
 * method by its name and signature, so renaming a setter here also needs the matching native
 * lookup changed.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.nertc.sdk.stats.NERtcStats;
import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKMediaStatsCommon extends NERtcStats {
  /**
   * Private, so Java code outside this class cannot create one; the object is built from native
   * code and then filled through the setters below.
   */
  @CalledByNative
  private LiteSDKMediaStatsCommon() {}

  @CalledByNative
  private void setCpuAppUsage(int appUsage) {
    cpuAppUsage = appUsage;
  }

  @CalledByNative
  private void setCpuIdleUsage(int idleUsage) {
  }

  @CalledByNative
  private void setCpuTotalUsage(int totalUsage) {
    cpuTotalUsage = totalUsage;
  }

  @CalledByNative
  private void setMemoryAppUsage(int appUsage) {
    // The native memory "usage" value goes into the ratio field, while the kilobyte figure has its
    // own setter below.
    memoryAppUsageRatio = appUsage;
  }

  @CalledByNative
  private void setMemoryTotalUsage(int totalUsage) {
    memoryTotalUsageRatio = totalUsage;
  }

  @CalledByNative
  private void setMemoryAppKbytes(int appKbytes) {
    memoryAppUsageInKBytes = appKbytes;
  }

  @CalledByNative
  private void setBatteryCapacity(int capacity) {
  }

  @CalledByNative
  private void setBatteryCurrent(int current) {
  }

  @CalledByNative
  private void setBatteryVoltage(int voltage) {
  }

  @CalledByNative
  private void setBatteryTemperature(int temperature) {
  }

  @CalledByNative
  private void setBatteryIsCharging(int isCharging) {
  }

  @CalledByNative
  private void setTotalDuration(int duration) {
    totalDuration = duration;
  }

  @CalledByNative
  private void setTxBytes(long bytes) {
    // Byte counters take long, unlike the int rates and kbitrates, so totals past
    // Integer.MAX_VALUE (about 2.1 billion bytes) still fit.
    txBytes = bytes;
  }

  @CalledByNative
  private void setRxBytes(long bytes) {
    rxBytes = bytes;
  }

  @CalledByNative
  private void setTxAudioBytes(long bytes) {
    txAudioBytes = bytes;
  }

  @CalledByNative
  private void setTxVideoBytes(long bytes) {
    txVideoBytes = bytes;
  }

  @CalledByNative
  private void setRxAudioBytes(long bytes) {
    rxAudioBytes = bytes;
  }

  @CalledByNative
  private void setRxVideoBytes(long bytes) {
    rxVideoBytes = bytes;
  }

  @CalledByNative
  private void setTxAudioKbitrate(int kbitrate) {
    txAudioKBitRate = kbitrate;
  }

  @CalledByNative
  private void setRxAudioKbitrate(int kbitrate) {
    rxAudioKBitRate = kbitrate;
  }

  @CalledByNative
  private void setTxVideoKbitrate(int kbitrate) {
    txVideoKBitRate = kbitrate;
  }

  @CalledByNative
  private void setRxVideoKbitrate(int kbitrate) {
    rxVideoKBitRate = kbitrate;
  }

  @CalledByNative
  private void setUpRtt(int rtt) {
    // Up and down RTT are kept apart, and neither setter derives one from the other.
    upRtt = rtt;
  }

  @CalledByNative
  private void setDownRtt(int rtt) {
    downRtt = rtt;
  }

  @CalledByNative
  private void setTxAudioPacketLossRate(int rate) {
    // The loss rate and the loss sum arrive through separate calls, and the Java side computes
    // neither from the other.
    txAudioPacketLossRate = rate;
  }

  @CalledByNative
  private void setTxVideoPacketLossRate(int rate) {
    txVideoPacketLossRate = rate;
  }

  @CalledByNative
  private void setTxAudioPacketLossSum(int sum) {
    txAudioPacketLossSum = sum;
  }

  @CalledByNative
  private void setTxVideoPacketLossSum(int sum) {
    txVideoPacketLossSum = sum;
  }

  @CalledByNative
  private void setTxAudioJitter(int jitter) {
    txAudioJitter = jitter;
  }

  @CalledByNative
  private void setTxVideoJitter(int jitter) {
    txVideoJitter = jitter;
  }

  @CalledByNative
  private void setRxAudioPacketLossRate(int rate) {
    rxAudioPacketLossRate = rate;
  }

  @CalledByNative
  private void setRxVideoPacketLossRate(int rate) {
    rxVideoPacketLossRate = rate;
  }

  @CalledByNative
  private void setRxAudioPacketLossSum(int sum) {
    rxAudioPacketLossSum = sum;
  }

  @CalledByNative
  private void setRxVideoPacketLossSum(int sum) {
    rxVideoPacketLossSum = sum;
  }

  @CalledByNative
  private void setRxAudioJitter(int jitter) {
    rxAudioJitter = jitter;
  }

  @CalledByNative
  private void setRxVideoJitter(int jitter) {
    rxVideoJitter = jitter;
  }
}
