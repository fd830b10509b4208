/*
 * Maps the active network to a coarse type code: Wi-Fi, a mobile generation from 2G to 5G, or
 * unknown. getNetworkType reads the active NetworkInfo from ConnectivityManager and, for mobile
 * links, passes its subtype to getMobileType.
 */
package com.netease.yunxin.nos.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkUtil {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_2G = 1;
    public static final int TYPE_3G = 2;
    public static final int TYPE_4G = 3;
    public static final int TYPE_5G = 4;
    /**
     * TYPE_WIFI stands apart from the mobile codes 1 to 4, which count up by generation.
     */
    public static final int TYPE_WIFI = 10;

    /**
     * One of the TYPE_ values; TYPE_UNKNOWN also when there is no connection.
     */
    public static int getNetworkType(Context context) {
        // A missing ConnectivityManager, no active network or one not yet connected all give
        // TYPE_UNKNOWN.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_UNKNOWN;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        // Any transport other than Wi-Fi or mobile, such as ethernet, is reported as unknown.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_UNKNOWN;
        }
        return getMobileType(info.getSubtype());
    }

    /** TYPE_2G..TYPE_5G for a TelephonyManager network type, else TYPE_UNKNOWN. */
    public static int getMobileType(int subtype) {
        // For example, NETWORK_TYPE_HSPAP returns TYPE_3G (2) and NETWORK_TYPE_LTE returns TYPE_4G
        // (3); subtypes not listed, NETWORK_TYPE_UNKNOWN included, fall to the default.
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_5G;
            default:
                return TYPE_UNKNOWN;
        }
    }
}
