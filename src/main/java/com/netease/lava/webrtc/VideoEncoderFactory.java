package com.netease.lava.webrtc;

/** Supplies video encoders to the engine. */
public interface VideoEncoderFactory {}
