package com.netease.lava.api.model;

import com.netease.lava.base.annotation.Keep;

/** Server recording settings; read by native code. */
@Keep
public class RTCRecordParam {
}
