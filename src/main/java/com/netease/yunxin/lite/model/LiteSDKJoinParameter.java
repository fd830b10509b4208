/*
 * Join request whose public fields the caller sets and native code reads through matching getters.
 * Strings left unset come back as null.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKJoinParameter {

  public String channelName;
  /**
   * Stays 0 unless the caller assigns a user ID.
   */
  public long userId = 0;
  public String userName;
  public String token;
  public String customInfo;
  /**
   * 权限密钥
   */
  public String permissionKey;
  /**
   * 低延迟参数
   */
  public LiteSDKLowLatencyParameter lowLatencyParam;

  @CalledByNative
  public String getChannelName() {
    return channelName;
  }

  @CalledByNative
  public long getUserId() {
    return userId;
  }

  @CalledByNative
  public String getUserName() {
    return userName;
  }

  @CalledByNative
  public String getToken() {
    return token;
  }

  @CalledByNative
  public String getCustomInfo() {
    return customInfo;
  }

  @CalledByNative
  public String getPermissionKey() {
    return permissionKey;
  }

  @CalledByNative
  public LiteSDKLowLatencyParameter getLowLatencyParam() {
    return lowLatencyParam;
  }
}
