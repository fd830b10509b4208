/*
 * Holds the settings that native code reads when it chooses and creates MediaCodec decoders: the
 * shared EGL context, optional compat info, and the prefix lists that isCodecAllowed applies.
 */
package com.netease.lava.webrtc;

import javax.annotation.Nullable;

/**
 * Decoder factory over MediaCodec: a codec may be used when its name starts with an allowed
 * prefix and with no blocked prefix. Decoders render into textures of sharedContext when it is
 * set, else into byte buffers.
 */
class MediaCodecVideoDecoderFactory implements VideoDecoderFactory {
  @Nullable private final EglBase.Context sharedContext;
  private final String[] prefixAllowlist;
  private final String[] prefixBlocklist;
  @Nullable private final CompatVideoCodecInfo compatInfo;

  MediaCodecVideoDecoderFactory(@Nullable EglBase.Context sharedContext, String[] prefixAllowlist,
      String[] prefixBlocklist) {
    // The three-argument form leaves compatInfo null.
    this(sharedContext, prefixAllowlist, prefixBlocklist, null);
  }

  MediaCodecVideoDecoderFactory(@Nullable EglBase.Context sharedContext, String[] prefixAllowlist,
      String[] prefixBlocklist, @Nullable CompatVideoCodecInfo compatInfo) {
    this.sharedContext = sharedContext;
    this.prefixAllowlist = prefixAllowlist;
    this.prefixBlocklist = prefixBlocklist;
    this.compatInfo = compatInfo;
  }

  /** Whether the codec of this name passes the allow and block lists. */
  @CalledByNative
  boolean isCodecAllowed(String codecName) {
    // The blocklist is checked first, so a name that matches both lists is refused. For example,
    // allowing "OMX." and blocking "OMX.google." rejects "OMX.google.h264.decoder". An empty
    // allowlist refuses every codec.
    for (String prefix : prefixBlocklist) {
      if (codecName.startsWith(prefix)) {
        return false;
      }
    }
    for (String prefix : prefixAllowlist) {
      if (codecName.startsWith(prefix)) {
        return true;
      }
    }
    return false;
  }

  @Nullable
  @CalledByNative
  EglBase.Context getSharedContext() {
    return sharedContext;
  }

  @Nullable
  @CalledByNative
  CompatVideoCodecInfo getCompatInfo() {
    return compatInfo;
  }
}
