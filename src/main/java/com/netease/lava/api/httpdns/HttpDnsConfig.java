/*
 * Holds HTTP DNS settings in public fields that callers assign directly, since there are no
 * setters, and getters marked CalledByNative read them. Until assigned, the feature flag and
 * isDevEnv are false, the client type is 2, and the data path and appkey are null.
 */
package com.netease.lava.api.httpdns;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

public class HttpDnsConfig {
    public boolean httpDnsEnable = false;    // httpdns 是否使能
    public int httpDnsClientType = 2;  // httpdns 解析client类型
    public String httpDnsDataPath;     // httpdns 数据存储缓存路径
    public String httpDnsAppkey;
    public boolean isDevEnv = false;  // 是否使用测试环境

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
