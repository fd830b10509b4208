/*
 * Holds the EGL context and compat info that native code reads through the two getters when it
 * sets up hardware encoders.
 */
package com.netease.lava.webrtc;

import javax.annotation.Nullable;

/**
 * Encoder factory over hardware MediaCodec encoders, tuned by compatInfo. Encoders take input
 * textures of sharedContext when it is set, else byte buffers.
 */
public class HardwareVideoEncoderFactory implements VideoEncoderFactory {
  @Nullable private final EglBase.Context sharedContext;
  /**
   * Passed through unchanged; the factory itself never reads it.
   */
  private final CompatVideoCodecInfo compatInfo;

  public HardwareVideoEncoderFactory(
      @Nullable EglBase.Context sharedContext, CompatVideoCodecInfo compatInfo) {
    this.sharedContext = sharedContext;
    this.compatInfo = compatInfo;
  }

  @Nullable
  @CalledByNative
  EglBase.Context getSharedContext() {
    return sharedContext;
  }

  @CalledByNative
  CompatVideoCodecInfo getCompatInfo() {
    return compatInfo;
  }
}
