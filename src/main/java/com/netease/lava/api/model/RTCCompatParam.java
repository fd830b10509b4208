package com.netease.lava.api.model;

import com.netease.lava.base.annotation.Keep;

/** Compatibility settings converted from a server JSON config by native code. */
@Keep
public class RTCCompatParam {
}
