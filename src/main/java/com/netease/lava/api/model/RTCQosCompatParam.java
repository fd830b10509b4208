package com.netease.lava.api.model;

import com.netease.lava.base.annotation.Keep;

/** QoS compatibility settings; read by native code. */
@Keep
public class RTCQosCompatParam {
}
