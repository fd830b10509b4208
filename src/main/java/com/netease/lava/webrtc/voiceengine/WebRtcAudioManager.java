/*
 * Holds two process-wide stereo flags, false until set, written by the application and read by
 * native code through the annotated getters; synchronized access makes a write on one thread
 * visible to later reads on another.
 */
package com.netease.lava.webrtc.voiceengine;

import com.netease.lava.webrtc.CalledByNative;

/** Audio device settings the engine reads when it opens the devices. */
public class WebRtcAudioManager {
  private static boolean useStereoInput;
  private static boolean useStereoOutput;

  public static synchronized void setStereoInput(boolean enable) {
    useStereoInput = enable;
  }

  public static synchronized void setStereoOutput(boolean enable) {
    useStereoOutput = enable;
  }

  @CalledByNative
  public static synchronized boolean getStereoInput() {
    return useStereoInput;
  }

  @CalledByNative
  public static synchronized boolean getStereoOutput() {
    return useStereoOutput;
  }
}
