package com.netease.lava.nertc.utillity.nos.protocol;

/**
 * Upload settings: block size, timeouts in milliseconds and retry counts.
 */
public class NosUploadConf {

    /**
     * Upload server addresses are used with the https scheme.
     */
    public static final boolean USE_HTTPS = true;

    private int suggestChunkSize = 262144;
    private int connectionTimeout = 10000;
    private int soTimeout = 30000;
    private int queryRetryCount = 2;
    private int chunkRetryCount = 2;

    public int getSuggestChunkSize() {
        return suggestChunkSize;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public int getSoTimeout() {
        return soTimeout;
    }

    public int getQueryRetryCount() {
        return queryRetryCount;
    }

    public int getChunkRetryCount() {
        return chunkRetryCount;
    }
}
