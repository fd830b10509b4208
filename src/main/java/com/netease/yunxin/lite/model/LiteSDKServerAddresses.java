/*
 * Carries a set of server addresses as public string fields plus an IPv6 flag. Java code assigns
 * the fields directly, and native code reads them back through getters marked @CalledByNative.
 * Each getter returns its field unchanged, so a field that was never assigned reaches native code
 * as null.
 */
package com.netease.yunxin.lite.model;

import com.netease.lava.webrtc.CalledByNative;
import com.netease.yunxin.lite.annotation.Keep;

@Keep
public class LiteSDKServerAddresses {
  public String lbsServer;
  public String channelServer;
  public String statisticsServer;
  public String statisticsDispatchServer;
  public String statisticsBackupServer;
  public String roomServer;
  public String compatServer;
  public String nosLbsServer;
  public String nosUploadSever;
  public String nosTokenServer;
  public String cloudProxyServer;
  public String webSocketProxyServer;
  public String quicProxyServer;
  public String mediaProxyServer;
  /**
   * Starts as false; isUseIPv6 passes this value to native code as it is.
   */
  public boolean useIPv6 = false;

  /**
   * These getters are public but are there for native reads; JNI finds them by name and signature,
   * so renaming one also needs the matching native lookup changed.
   */
  @CalledByNative
  public String getLbsServer() {
    return lbsServer;
  }

  @CalledByNative
  public String getChannelServer() {
    return channelServer;
  }

  @CalledByNative
  public String getStatisticsServer() {
    return statisticsServer;
  }

  @CalledByNative
  public String getStatisticsDispatchServer() {
    return statisticsDispatchServer;
  }

  @CalledByNative
  public String getStatisticsBackupServer() {
    return statisticsBackupServer;
  }

  @CalledByNative
  public String getRoomServer() {
    return roomServer;
  }

  @CalledByNative
  public String getCompatServer() {
    return compatServer;
  }

  @CalledByNative
  public String getNosLbsServer() {
    return nosLbsServer;
  }

  @CalledByNative
  public String getNosUploadSever() {
    return nosUploadSever;
  }

  @CalledByNative
  public String getNosTokenServer() {
    return nosTokenServer;
  }

  @CalledByNative
  public String getCloudProxyServer() {
    return cloudProxyServer;
  }

  @CalledByNative
  public String getWebSocketProxyServer() {
    return webSocketProxyServer;
  }

  @CalledByNative
  public String getQuicProxyServer() {
    return quicProxyServer;
  }

  @CalledByNative
  public String getMediaProxyServer() {
    return mediaProxyServer;
  }

  @CalledByNative
  public boolean isUseIPv6() {
    return useIPv6;
  }
}
