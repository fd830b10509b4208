/*
 * Callback contract with two methods: one takes a response code plus header and body text, the
 * other a ByteBuffer with its length.
 */
package com.netease.lava.api.http3;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.nio.ByteBuffer;

@Keep
public interface Http3Callback {

    @CalledByNative
    @Keep
    void callback(int resCode, String respHeaders, String respBody);

    @CalledByNative
    @Keep
    void sessResumeInfoCallback(ByteBuffer sessInfo, int length);
}
