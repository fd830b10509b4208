/*
 * Bundles five strings, an app key, app name, SDK version, platform and network, all set together
 * by the single constructor. Getters are marked @Keep and @CalledByNative while setters are plain,
 * and toString quotes each value.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

public class RtcDispatchProbeInfo {
    private String appKey;
    private String appName;
    private String sdkVer;
    private String platform;
    private String netWork;

    /**
     * This is the only constructor, so every instance starts with all five values exactly as
     * passed, null included, since nothing is checked.
     */
    public RtcDispatchProbeInfo(String appKey, String appName, String sdkVer, String platform, String netWork) {
        this.appKey = appKey;
        this.appName = appName;
        this.sdkVer = sdkVer;
        this.platform = platform;
        this.netWork = netWork;
    }

    @Keep
    @CalledByNative
    public String getAppKey() {
        return appKey;
    }

    /**
     * Each setter replaces one value after construction, again with no validation.
     */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    @Keep
    @CalledByNative
    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    @Keep
    @CalledByNative
    public String getSdkVer() {
        return sdkVer;
    }

    public void setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
    }

    @Keep
    @CalledByNative
    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Keep
    @CalledByNative
    public String getNetWork() {
        return netWork;
    }

    public void setNetWork(String netWork) {
        this.netWork = netWork;
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes, so a null field prints as appKey='null'.
        return "RtcDispatchProbeInfo{" +
                "appKey='" + appKey + '\'' +
                ", appName='" + appName + '\'' +
                ", sdkVer='" + sdkVer + '\'' +
                ", platform='" + platform + '\'' +
                ", netWork='" + netWork + '\'' +
                '}';
    }
}
