/*
 * Carries network statistics that native code reads through the annotated getters. The fields are
 * public and have no setters, so they are filled by direct assignment and read 0 until assigned.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

public class RTCStatsMiscellaneousInfo {
    ///当前网络信号强度
    public int netSignalStrength;

    ///当前下行网络带宽质量
    public int netLinkDownBandwidthKbps;

    ///当前上行网络带宽质量
    public int netUpBandwidthKbps;

    @CalledByNative
    @Keep
    public int getNetSignalStrength() {
        return netSignalStrength;
    }

    @CalledByNative
    @Keep
    public int getNetLinkDownBandwidthKbps() {
        return netLinkDownBandwidthKbps;
    }

    @CalledByNative
    @Keep
    public int getNetUpBandwidthKbps() {
        return netUpBandwidthKbps;
    }
}
