/*
 * Only declares the ConnectionType enum, listing the kinds of connection the engine can report,
 * from unknown through none.
 */
package com.netease.lava.webrtc;

/** Network connection kinds the engine reports. */
public class NetworkMonitorAutoDetect {
  public enum ConnectionType {
    CONNECTION_UNKNOWN,
    CONNECTION_ETHERNET,
    CONNECTION_WIFI,
    CONNECTION_4G,
    CONNECTION_3G,
    CONNECTION_2G,
    CONNECTION_UNKNOWN_CELLULAR,
    CONNECTION_BLUETOOTH,
    CONNECTION_VPN,
    CONNECTION_NONE
  }
}
