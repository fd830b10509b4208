/*
 * Exposes System.nanoTime as the monotonic frame clock, in nanoseconds.
 */
package com.netease.lava.webrtc;

/** The clock the media engine stamps frames with. */
public class TimestampAligner {
  /** Monotonic time in nanoseconds. */
  public static long getRtcTimeNanos() {
    return System.nanoTime();
  }
}
