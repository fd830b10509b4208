package com.netease.lava.api.model;

import com.netease.lava.base.annotation.Keep;

/** A user already in the room when joining, handed over by native code. */
@Keep
public class LavaRtcUserInfo {
}
