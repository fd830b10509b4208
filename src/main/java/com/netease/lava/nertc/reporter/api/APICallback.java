/*
 * Holds the request id that links a pending call to its answer; the id stays 0 until it is set.
 */
package com.netease.lava.nertc.reporter.api;

/** A pending API call; keeps the request id of its ApiEvent for the CallbackEvent that answers it. */
public class APICallback {
    private long requestId;

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }
}
