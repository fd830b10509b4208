/*
 * Holds one process-wide default sample rate, 16000 Hz until set, read by native code through the
 * synchronized getter; the setter stores any value without checking it.
 */
package com.netease.lava.webrtc.voiceengine;

import com.netease.lava.webrtc.CalledByNative;

/** Audio defaults shared by capture and playout. */
public final class WebRtcAudioUtils {
  private static int defaultSampleRateHz = 16000;

  public static synchronized void setDefaultSampleRateHz(int sampleRateHz) {
    defaultSampleRateHz = sampleRateHz;
  }

  @CalledByNative
  public static synchronized int getDefaultSampleRateHz() {
    return defaultSampleRateHz;
  }
}
