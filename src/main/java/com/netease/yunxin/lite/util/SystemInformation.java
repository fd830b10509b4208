/*
 * Fetches the device id from DeviceUtils, using the context held by ContextUtils.
 */
package com.netease.yunxin.lite.util;

import com.netease.lava.nertc.base.device.DeviceUtils;

public class SystemInformation {

    /** The device id kept for this app install, created on first use. */
    public static String getDeviceId() {
        return DeviceUtils.getDeviceId(ContextUtils.getContext());
    }
}
