/*
 * Callback contract with a boolean check step taking error code, sequence number, name and IP, and
 * a completion step taking code, headers, body and debug text.
 */
package com.netease.lava.api.httpdns;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

@Keep
public interface HttpDnsCallback {

    @CalledByNative
    @Keep
    boolean checkCallback(int errorCode, int seqNum, String nickName, String ip);

    @CalledByNative
    @Keep
    void completeCallback(int resCode, String respHeaders, String respBody, String debugInfo);

}
