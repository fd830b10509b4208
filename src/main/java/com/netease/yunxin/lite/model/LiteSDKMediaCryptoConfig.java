/*
 * Media encryption settings read by native code through getters. By default it is disabled, the
 * key is null, the mode is 0 and there is no packet observer.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKMediaCryptoConfig {

  public boolean enable = false;
  public String key;
  public int mode = 0;
  public LiteSDKPacketObserver packetObserver = null;

  @CalledByNative
  public boolean isEnable() {
    return enable;
  }

  @CalledByNative
  public String getKey() {
    return key;
  }

  @CalledByNative
  public int getMode() {
    return mode;
  }

  @CalledByNative
  public LiteSDKPacketObserver getPacketObserver() {
    return this.packetObserver;
  }

}
