package com.netease.lava.api.model;

/**
 * 加密类型
 */
/* enum */public interface RTCCryptoType {
    /**
     *  SM4-ECB
     */
    int kGMCryptoSM4ECB = 0;

    /**
     *  SM2
     */
    int kGMCryptoSM2 = 1;
}
