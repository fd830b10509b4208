/*
 * Mutable settings bag whose public fields can be written directly and are read back through
 * annotated getters; nothing validates them, so whatever is assigned is returned as is.
 */
package com.netease.lava.api.httpdns;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

public class HttpDnsConfig {

    public  boolean httpDnsEnable = false;

    public int httpDnsClientType = 2;

    /**
     * Null unless assigned, and the getter then returns null.
     */
    public String httpDnsDataPath;

    public String httpDnsAppkey;

    public boolean isDevEnv = false;

    @Keep
    @CalledByNative
    public boolean isHttpDnsEnable() {
        return httpDnsEnable;
    }

    @Keep
    @CalledByNative
    public int getHttpDnsClientType() {
        return httpDnsClientType;
    }

    @Keep
    @CalledByNative
    public String getHttpDnsDataPath() {
        return httpDnsDataPath;
    }

    @Keep
    @CalledByNative
    public String getHttpDnsAppkey() {
        return httpDnsAppkey;
    }

    @Keep
    @CalledByNative
    public boolean isDevEnv() {
        return isDevEnv;
    }
}
