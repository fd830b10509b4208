package com.netease.lava.api.model;

import com.netease.lava.base.annotation.Keep;

/** Relay (ICE) server list; an empty one clears the relay servers. Read by native code. */
@Keep
public class RTCIceServerParam {
}
