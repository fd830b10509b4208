package com.netease.lava.api.model.stats;

import com.netease.lava.base.annotation.Keep;

/** Network quality of one user, handed over by native code. */
@Keep
public class RTCNetworkStatus {
}
