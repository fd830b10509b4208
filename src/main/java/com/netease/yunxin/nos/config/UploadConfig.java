/*
 * Holds upload settings with defaults, in bytes and milliseconds, and picks a chunk size from the
 * network type code that NetworkUtil reports for the component's context. Unlisted codes or any
 * exception during the lookup fall back to 128 KiB.
 */
package com.netease.yunxin.nos.config;

import com.netease.yunxin.nos.util.NetworkUtil;
import com.netease.yunxin.nos.sdk.NosFacade;

/**
 * 上传配置对象，内存中存储了上传相关的配置数据
 */
public final class UploadConfig {
    /**
     * 上传开关
     */
    public static boolean enabled = true;

    /**
     * 分块大小
     */
    private int chunkSize = 131072;

    /**
     * 连接超时
     */
    public int connectTimeout = 30000;

    /**
     * 读超时
     */
    public int readTimeout = 30000;

    /**
     * 最大重试次数
     */
    public int maxRetries = 2;

    /**
     * 上传并发数量
     */
    public int maxConcurrency = 2;

    /**
     * 过期时间
     */
    private long expireMillis = 7200000;

    /**
     * 获取网络块大小
     */
    public static int getChunkSizeForNetwork() {
        // Default of 128 KiB, returned for every type code not matched below and when the lookup
        // throws.
        int chunkSize = 131072;
        try {
            switch (NetworkUtil.getNetworkType(NosFacade.getNosComponent().getContext())) {
                case 0:
                case 10:
                case 3: {
                    chunkSize = 131072; // use 128k
                    break;
                }
                // Code 2 gives 64 KiB, half the default.
                case 2: {
                    chunkSize = 65536;
                    break;
                }
                // Code 1 gives 16 KiB, one eighth of the default.
                case 1: {
                    chunkSize = 16384;
                    break;
                }
            }
        } catch (Exception e) {
            // The error is only printed, so callers always receive a usable size.
            e.printStackTrace();
        }
        return chunkSize;
    }
}
