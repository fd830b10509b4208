package com.netease.lava.webrtc;

import javax.annotation.Nullable;

/**
 * Factory that creates platform software MediaCodec decoders only.
 */
public class PlatformSoftwareVideoDecoderFactory extends MediaCodecVideoDecoderFactory {

  /**
   * The software prefixes are the only allowed names and nothing is excluded, so only those
   * platform decoders are created.
   */
  public PlatformSoftwareVideoDecoderFactory(@Nullable EglBase.Context sharedContext) 
  {
    super(sharedContext, 
          MediaCodecUtils.SOFTWARE_IMPLEMENTATION_PREFIXES,//only create platform software decoders
          new String[0]);
  }
}
