/*
 * Configures MediaCodecVideoDecoderFactory with a one-element array holding the empty string as
 * its second argument and the platform software implementation prefixes as its third. The
 * deprecated no-argument constructor passes a null shared EGL context.
 */
package com.netease.lava.webrtc;

import javax.annotation.Nullable;

/**
 * Factory that creates MediaCodec decoders, excluding software implementations.
 */
public class HardwareVideoDecoderFactory extends MediaCodecVideoDecoderFactory {
  @Deprecated
  public HardwareVideoDecoderFactory() {
    this(null);
  }

  public HardwareVideoDecoderFactory(@Nullable EglBase.Context sharedContext) 
  {
    super(sharedContext, 
          new String[] {""},//DONOT CREATE any somftware encoder/decoder
          MediaCodecUtils.SOFTWARE_IMPLEMENTATION_PREFIXES);
  }

  /**
   * Same prefix arguments as the constructor above, with the compatibility info also passed to the
   * superclass.
   */
  public HardwareVideoDecoderFactory(@Nullable EglBase.Context sharedContext, CompatVideoCodecInfo compatInfo) {
    super(sharedContext, new String[] {""}, MediaCodecUtils.SOFTWARE_IMPLEMENTATION_PREFIXES, compatInfo);
  }
}
