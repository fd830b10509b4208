package com.netease.lava.api.model;

import com.netease.lava.base.annotation.Keep;

/** Audio API settings; read by native code. */
@Keep
public class RTCAudioSDKAPIConfig {
}
