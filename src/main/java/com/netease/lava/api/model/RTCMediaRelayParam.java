package com.netease.lava.api.model;

import com.netease.lava.base.annotation.Keep;

/** Destination channel of a media relay; read by native code. */
@Keep
public class RTCMediaRelayParam {
}
