/*
 * Wraps one media packet as a ByteBuffer plus a length kept apart from it. setData never changes
 * size, so writing processed data needs a matching setSize call. Only subclasses and classes in
 * this package can construct it.
 */
package com.netease.lava.nertc.sdk.encryption;

import java.nio.ByteBuffer;

/**
 * 一个音视频数据包。自定义加密时可读出数据并写回处理后的数据与长度。
 */
public class NERtcPacket {
    private ByteBuffer data;
    private int size;

    protected NERtcPacket(ByteBuffer data, int size) {
        this.data = data;
        this.size = size;
    }

    public ByteBuffer getData() {
        return data;
    }

    public void setData(ByteBuffer data) {
        this.data = data;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
