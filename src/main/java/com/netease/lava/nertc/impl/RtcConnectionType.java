/*
 * Maps a connection type code to a fixed name for log output.
 */
package com.netease.lava.nertc.impl;

import com.netease.lava.nertc.sdk.NERtcConstants;

/**
 * Readable names of the SDK connection types, for logs.
 */
public class RtcConnectionType {

    public static String toString(int type) {
        // Case labels must be compile-time constants with distinct values, so these NERtcConstants
        // fields cannot share a value; any code not listed prints "UNKNOWN".
        switch (type) {
            case NERtcConstants.ConnectionType.CONNECTION_ETHERNET:
                return "ETHERNET";
            case NERtcConstants.ConnectionType.CONNECTION_WIFI:
                return "WIFI";
            case NERtcConstants.ConnectionType.CONNECTION_2G:
                return "2G";
            case NERtcConstants.ConnectionType.CONNECTION_3G:
                return "3G";
            case NERtcConstants.ConnectionType.CONNECTION_4G:
                return "4G";
            case NERtcConstants.ConnectionType.CONNECTION_5G:
                return "5G";
            case NERtcConstants.ConnectionType.CONNECTION_BLUETOOTH:
                return "BLUETOOTH";
            case NERtcConstants.ConnectionType.CONNECTION_NONE:
                return "NONE";
            default:
                return "UNKNOWN";
        }
    }
}
