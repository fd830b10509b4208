/*
 * Maps each audio data type to an int code, and find scans values() in order, giving null for any
 * code not listed, so callers must check the result.
 */
package com.netease.lava.nertc.sdk.audio;

/**
 * 音频数据类型。
 */
public enum NERtcAudioType {
    /** 16 位 PCM */
    PCM16(0);

    private final int value;

    NERtcAudioType(int value) {
        this.value = value;
    }

    /**
     * 按数值查找类型，未知数值返回 null。
     */
    public static NERtcAudioType find(int value) {
        for (NERtcAudioType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
