/*
 * Pairs a format with the PCM buffer that native code passes in; both references are fixed, while
 * the buffer's bytes and the timestamp can change.
 */
package com.netease.lava.api.model;

import com.netease.lava.base.annotation.CalledByNative;
import com.netease.lava.base.annotation.Keep;

import java.nio.ByteBuffer;

/** One block of PCM audio handed to the audio frame observers; the data may be changed in place. */
@Keep
public class RTCAudioFrame {
    private final RTCAudioFormat format;
    private final ByteBuffer data;
    /**
     * The constructor does not set it, so it reads 0 until setSyncTimestamp runs; native code
     * reads it back through the getter.
     */
    private long syncTimestamp;

    @CalledByNative
    public RTCAudioFrame(RTCAudioFormat format, ByteBuffer data) {
        this.format = format;
        this.data = data;
    }

    public RTCAudioFormat getFormat() {
        return format;
    }

    public ByteBuffer getData() {
        return data;
    }

    @CalledByNative
    public long getSyncTimestamp() {
        return syncTimestamp;
    }

    public void setSyncTimestamp(long syncTimestamp) {
        this.syncTimestamp = syncTimestamp;
    }
}
