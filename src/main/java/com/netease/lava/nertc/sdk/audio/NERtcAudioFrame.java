package com.netease.lava.nertc.sdk.audio;

import java.nio.ByteBuffer;

/**
 * 音频帧数据,包含音频格式{@link NERtcAudioFormat}及PCM具体的数据{@link #getData() getData}
 */
public abstract class NERtcAudioFrame {
    /**
     * 获取音频格式信息
     * @return {@link NERtcAudioFormat}
     */
    public abstract NERtcAudioFormat getFormat();

    /**
     * 获取pcm数据
     * @return ByteBuffer
     */
    public abstract ByteBuffer getData();

    /**
     * 设置初始时间戳
     * @param SyncTimestamp 时间戳，单位毫秒
     */
    public abstract void setSyncTimestamp(long SyncTimestamp);
}
