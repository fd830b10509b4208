/*
 * Holds descriptive strings shared by statistics reports, such as server addresses, device,
 * session, app key, SDK version and platform. Native code reads them through the annotated
 * getters. The fields are public and there are no setters, so they are filled by direct
 * assignment. Any field never assigned stays null and is passed to the caller unchanged.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

@Keep
public class RTCStatsReportCommonInfo {
    public String serverUrl;
    public String deviceId;
    public String sessionId;
    public String appKey;
    public String sdkVersion;
    public String platform;
    /**
     * Set separately from serverUrl, so a report can hold a primary address, this backup and a
     * dispatch address all at once.
     */
    public String backupServerUrl;
    public String dispatchServerUrl;

    @CalledByNative
    @Keep
    public String getServerUrl() {
        return serverUrl;
    }

    @CalledByNative
    @Keep
    public String getDeviceId() {
        return deviceId;
    }

    @CalledByNative
    @Keep
    public String getSessionId() {
        return sessionId;
    }

    @CalledByNative
    @Keep
    public String getAppKey() {
        return appKey;
    }

    @CalledByNative
    @Keep
    public String getSdkVersion() {
        return sdkVersion;
    }

    @CalledByNative
    @Keep
    public String getPlatform() {
        return platform;
    }

    @CalledByNative
    @Keep
    public String getBackupServerUrl() {
        return backupServerUrl;
    }

    @CalledByNative
    @Keep
    public String getDispatchServerUrl() {
        return dispatchServerUrl;
    }
}
