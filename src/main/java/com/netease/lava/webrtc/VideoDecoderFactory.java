package com.netease.lava.webrtc;

/** Supplies video decoders to the engine. */
public interface VideoDecoderFactory {}
