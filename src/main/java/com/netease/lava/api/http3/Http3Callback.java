/*
 * Two callback hooks: callback receives an int code with header and body strings, and
 * sessResumeInfoCallback receives a ByteBuffer with an int size.
 */
package com.netease.lava.api.http3;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.nio.ByteBuffer;

@Keep
public interface Http3Callback {
    @Keep
    @CalledByNative
    void callback(int code, String header, String body);
    @Keep
    @CalledByNative
    void sessResumeInfoCallback(ByteBuffer sessionTicket, int sessionTicketSize);
}
