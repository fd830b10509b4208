package com.netease.lava.api.model;

import com.netease.lava.base.annotation.Keep;

/** Socks proxy settings; read by native code. */
@Keep
public class RTCSocksProxyOptions {
}
