/*
 * Describes one server address, with its type, round-trip time and URL. Native code creates it
 * with create(), fills it through the annotated setters and reads it back through the annotated
 * getters. The accessor names differ from the field names; getType, for example, returns
 * addressType. The IPv6 flag has plain accessors without the native annotations.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

public class  RTCUrlParam {
    /**
     * Zero until setType is called, so zero can mean unset as well as a real type.
     */
    private int addressType;
    private int addressRtt;
    private String addressUrl;
    private boolean isIpv6;

    @CalledByNative
    @Keep
    public static RTCUrlParam create() {
        return new RTCUrlParam();
    }

    @CalledByNative
    @Keep
    public int getType() {
        return addressType;
    }

    @CalledByNative
    @Keep
    public int getRtt() {
        return addressRtt;
    }

    @CalledByNative
    @Keep
    public String getUrl() {
        return addressUrl;
    }

    @CalledByNative
    @Keep
    public void setType(int type) {
        this.addressType = type;
    }

    @CalledByNative
    @Keep
    public void setRtt(int rtt) {
        this.addressRtt = rtt;
    }

    @CalledByNative
    @Keep
    public void setUrl(String url) {
        this.addressUrl = url;
    }

    /**
     * Starts false and changes only through setIpv6, which is not among the native-annotated
     * setters.
     */
    public boolean isIpv6() {
        return isIpv6;
    }

    public void setIpv6(boolean ipv6) {
        isIpv6 = ipv6;
    }
}
