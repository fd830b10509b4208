/*
 * Bundles the media encryption choice: SM4-128-ECB with a key string by default, or custom mode,
 * in which the observer handles packets.
 */
package com.netease.lava.nertc.sdk.encryption;

/**
 * 媒体流加密配置。
 */
public class NERtcEncryptionConfig {
    /** 加密模式 */
    public EncryptionMode mode = EncryptionMode.EncryptionModeSM4128ECB;
    /** 加密密钥 */
    public String key;
    /** 自定义加密时的数据包观测器 */
    public NERtcPacketObserver observer;

    /**
     * 加密模式，按枚举序号下发，顺序不可调整。
     */
    public enum EncryptionMode {
        /** 128 位 SM4 ECB 加密 */
        EncryptionModeSM4128ECB,
        /** 自定义加密，通过 observer 处理数据包 */
        EncryptionModeCustom
    }

    @Override
    public String toString() {
        // Prints only the mode and the observer; the key is left out of the log string.
        return "{mode=" + mode + ", observer=" + observer + '}';
    }
}
