package com.netease.lava.webrtc;

/** MediaCodec naming facts. */
class MediaCodecUtils {
  /** Name prefixes of the platform's software codecs. */
  static final String[] SOFTWARE_IMPLEMENTATION_PREFIXES = {"OMX.google.", "OMX.SEC.", "c2.android"};
}
