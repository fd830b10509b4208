/*
 * Two callbacks: completeCallback returns nothing and carries a code, header, body and url, while
 * checkCallback also gets a timeout and returns a boolean.
 */
package com.netease.lava.api.httpdns;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

@Keep
public interface HttpDnsCallback {

    @Keep
    @CalledByNative
    void completeCallback(int ret, String headerString, String body, String url);

    @Keep
    @CalledByNative
    boolean checkCallback(int ret, int timeout, String headerString, String body);
}
