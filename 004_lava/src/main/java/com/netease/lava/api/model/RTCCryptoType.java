package com.netease.lava.api.model;

/**
 * 0 is also the start value of cryptoType in RTCLoginParam, so SM4 ECB applies when no type is
 * set.
 */
public interface RTCCryptoType {
    /**
     * SM4 ECB 算法加密
     */
    int kGMCryptoSM4ECB = 0;

    /**
     * SM2 算法加密
     */
    int kGMCryptoSM2 = 1;
}
