package com.netease.lava.api.model;

import com.netease.lava.base.annotation.Keep;

/** An API call event reported from native code. */
@Keep
public class NativeAPIEvent {
}
